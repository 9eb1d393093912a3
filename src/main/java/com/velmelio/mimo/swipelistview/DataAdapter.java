/*
 * Renders a list of Address objects into address_item rows and lets callers add or remove entries
 * in place. getView reads straight from the stored list, so addAddress and delAddress change that
 * list and call notifyDataSetChanged to redraw. The SwipeListView, the delete handler and the
 * positions list are stored and exposed through getters and setters but are not read by the
 * rendering code.
 */
package com.velmelio.mimo.swipelistview;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.bean.Address;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter extends BaseAdapter {

	private List<Address> mDatas;


	private LayoutInflater mInflater;
	private SwipeListView mSwipeListView;
	
	private Handler handlerDel;
	
	private BaseActivity context ;
	private ArrayList<Integer> positions = new ArrayList<Integer>();

	public DataAdapter(BaseActivity context, List<Address> datas, SwipeListView swipeListView, Handler handlerDel) {
		
		this.context = context;
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
		mSwipeListView = swipeListView;
		this.handlerDel = handlerDel;
		
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no state carries
		// over between rows.
		View view = mInflater.inflate(R.layout.address_item, null);
		TextView name = view.findViewById(R.id.name);
		TextView phoneNum = view.findViewById(R.id.phoneNum);
		TextView isCommonAddress = view.findViewById(R.id.isCommonAddress);
		TextView address = view.findViewById(R.id.address);

		ViewGroup frontView = view.findViewById(R.id.id_front);
		
		TextView delTV = view.findViewById(R.id.delTV);
		ImageView createIV = view.findViewById(R.id.createIV);
	
		name.setText(mDatas.get(position).getName());
		phoneNum.setText(mDatas.get(position).getPhoneNum());
		// Null, empty or the literal text "null" shows a blank address; otherwise each '$' becomes
		// a space, so "A$B" shows as "A B".
		if(mDatas.get(position).getAddress()!=null&&!mDatas.get(position).getAddress().equals("")&&!mDatas.get(position).getAddress().equals("null")){
			address.setText(mDatas.get(position).getAddress().replaceAll("[$]", " "));
		}else{
			address.setText("");
		}
		
		// The edit icon is hidden in every row of this list.
		createIV.setVisibility(View.GONE);
		if(mDatas.get(position).isCommonAddress()){
			isCommonAddress.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the badge's space, so rows line up whether or not they are the
			// default.
			isCommonAddress.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	public void addAddress(Address addr){
		if(addr != null){
			// Adding a default entry first clears the flag on all existing entries, so the new one
			// is the only default.
			if(addr.isCommonAddress()){
				for(int i=0; i<mDatas.size(); i++){
					if(mDatas.get(i).isCommonAddress()){
						mDatas.get(i).setCommonAddress(false);
					}
				}
			}
			mDatas.add(addr);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A null or out-of-range position removes nothing but still triggers a redraw; an empty list
	 * skips both.
	 */
	public void delAddress(Integer position){
		if(mDatas.size()>0){
			// 按下标删除，而不是按对象删除
			if(position != null && position >= 0 && position < mDatas.size()){
				mDatas.remove(position.intValue());
			}
			notifyDataSetChanged();
		}
	}
	
	
	
	public List<Address> getmDatas() {
		return mDatas;
	}

	/**
	 * Swapping the list does not call notifyDataSetChanged, so the caller must do it.
	 */
	public void setmDatas(List<Address> mDatas) {
		this.mDatas = mDatas;
	}

	public LayoutInflater getmInflater() {
		return mInflater;
	}

	public void setmInflater(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	public SwipeListView getmSwipeListView() {
		return mSwipeListView;
	}

	public void setmSwipeListView(SwipeListView mSwipeListView) {
		this.mSwipeListView = mSwipeListView;
	}


	public Handler getHandlerDel() {
		return handlerDel;
	}


	public void setHandlerDel(Handler handlerDel) {
		this.handlerDel = handlerDel;
	}


	public BaseActivity getContext() {
		return context;
	}


	public void setContext(BaseActivity context) {
		this.context = context;
	}



	public ArrayList<Integer> getPositions() {
		return positions;
	}


	public void setPositions(ArrayList<Integer> positions) {
		this.positions = positions;
	}

	
}
