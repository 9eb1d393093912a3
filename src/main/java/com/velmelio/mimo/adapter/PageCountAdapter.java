/*
 * Lists page-count choices with their four-colour and six-colour prices for one book, binding and
 * paper type. The constructor reads the book's price JSON once from the local bookprice table and
 * flattens it into a string map. getView then looks up both prices for each page count through
 * getPrice. If no row is found or reading fails, the map stays null and every price shows as an
 * empty string.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.DBManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageCountAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;// 这是一个布局设置器
	private int data[];// 存储页数的
	private Context context;
	private int paperType,binding,bookID;
	private HashMap<String,HashMap<String,String>> mPriceMap;

	public PageCountAdapter(Context context, int[] data,int bookID,int binding,int paperType) {
		mInflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
		this.bookID = bookID;
		this.binding = binding;
		this.paperType = paperType;
		DBManager formatDB = new DBManager(context);
		formatDB.open();
		Cursor cs = null;
		try{
			Log.e("PageCountAdapter", "bookID="+bookID);
			// Rows are matched on product_id equal to bookID as a string, and only the price
			// column of the returned row is used.
			cs = formatDB.find("bookprice", new String[]{"product_id"}, new String[]{bookID+""}, null, null, null);
			if(cs.getCount()>0){
				String pri = cs.getString(cs.getColumnIndex("price"));
				JSONObject price = new JSONObject(pri);
				JSONArray keys = price.names(); 
				HashMap<String,String> subPriceMap = new HashMap<String,String>();
				// Every top-level key of the price JSON is copied with its value as a string, so
				// the map holds whatever keys the stored JSON uses.
				for(int j=0;j<keys.length();j++){
					String key = keys.getString(j);
					String value = price.getString(key);
					subPriceMap.put(key, value);
				}
				mPriceMap = new HashMap<String,HashMap<String,String>>();
				mPriceMap.put("price", subPriceMap);
				Log.e("PageCountAdapter", pri);
				Log.e("PageCountAdapter", "binding: "+binding+"----paperType"+paperType);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The cursor and the database are closed in finally, so they are released whether
			// parsing succeeds or throws.
			if(cs!=null){
				cs.close();
			}
			formatDB.close();
		}
	}

	@Override
	public int getCount() {// 几个数据就显示几个
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call and convertView is not reused, so this holder lives
		// only for this bind.
		convertView = mInflater.inflate(R.layout.item_pagecount, null);

		holder.pageCount = convertView.findViewById(R.id.pagecount);
		holder.price_Four_Color = convertView
				.findViewById(R.id.price_four_color);
		holder.price_Six_Color = convertView
				.findViewById(R.id.price_six_color);
		holder.pageCount.setText("" + data[position]);
		String price_four = getPrice(binding, paperType, 
				data[position],4);
		String price_six = getPrice(binding, paperType, 
				data[position],6);
		
		holder.price_Four_Color.setText(price_four);
		holder.price_Six_Color.setText(price_six);
		return convertView;
	}
	/**
	 * @Description:获取四六色价格
	 * @param binding
	 *            装订
	 * @param paperType
	 *            纸型
	 * @param page
	 *            	页数
	 * @param color
	 *            四色或是6色
	 */
	public String getPrice(int binding, int paperType, 
			int page,int color) {
		// The key joins the four values with underscores: binding 1, paper type 2, 20 pages and
		// colour 4 give "1_2_20_4". A key absent from the stored JSON yields null.
		if(mPriceMap!=null){
			return mPriceMap.get("price").get((binding + "_" + paperType
					+ "_" + page + "_" + color));
		}else{
			return "";
		}
	}

	class ViewHolder {
		TextView pageCount;
		TextView price_Four_Color;
		TextView price_Six_Color;

	}

}
