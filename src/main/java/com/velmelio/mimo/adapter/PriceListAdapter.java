/*
 * Shows one list row per Pricetype. Each getView call inflates pricelist_item, initView points the
 * four shared TextView fields at that row, and getView then fills them: the paper code and the
 * four/six colour code become fixed Chinese labels, the page count gets a trailing P, and the
 * price gets a leading ￥.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.Pricetype;

import java.util.List;

public class PriceListAdapter extends BaseAdapter{
	private Context content;
	private List<Pricetype>  data;
	/**
	 * These refer only to the row currently being built, and every getView call rebinds them
	 * through initView before writing to them.
	 */
	private TextView  pager,page,foursixcolors,price;
	public PriceListAdapter(Context content,List<Pricetype> data){
		this.content=content;
		this.data=data;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so initView must
		// run before any setText below.
		View view=View.inflate(content, R.layout.pricelist_item, null);
		initView(view);
		Pricetype type= data.get(position);
		// equals is called on the returned paper code, so it must not be null; any code other than
		// 3, 11 or 13 shows the fallback label.
		if(type.getPaper().equals("3")){
			pager.setText("德国古楼纸");
		}else if(type.getPaper().equals("11")){
		    pager.setText("触感艺术纸");
		}else if(type.getPaper().equals("13")){
			pager.setText("厚磅艺术纸");
		}else{
			pager.setText("其他");
		}
		page.setText(type.getPage()+"P");
		// A value other than 4 or 6 leaves this text as the layout defines it.
		if(type.getFoursixcolors().equals("4")){
			foursixcolors.setText("四色");
		}else if(type.getFoursixcolors().equals("6")){
			foursixcolors.setText("六色");
		}
		price.setText("￥"+type.getPrice());
		return view;
	}

	private void initView(View convertView) {
		pager= convertView. findViewById(R.id.pager);
		page=convertView. findViewById(R.id.page);
		foursixcolors=convertView. findViewById(R.id.foursixcolors);
		price= convertView. findViewById(R.id.price);
	}

}
