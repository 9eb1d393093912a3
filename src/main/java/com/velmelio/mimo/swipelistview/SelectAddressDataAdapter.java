/*
 * Serves the address picker: each row shows one Address and marks the preselected one from a
 * position-to-boolean map. Tapping a row returns that Address as the "address" extra with
 * RESULT_OK and finishes the hosting activity.
 */
package com.velmelio.mimo.swipelistview;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.bean.Address;
import com.velmelio.mimo.order.address.SelectAddressActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectAddressDataAdapter extends BaseAdapter {

	private ArrayList<Address> mDatas;

	private LayoutInflater mInflater;
	
	private BaseActivity context ;
	private HashMap<Integer,Boolean> isCheckHashMap;
	

	public SelectAddressDataAdapter(BaseActivity context, ArrayList<Address> datas, HashMap<Integer,Boolean> isCheckHashMap) {

		this.context = context;
		this.mDatas = datas;
		mInflater = LayoutInflater.from(context);
		this.isCheckHashMap = isCheckHashMap;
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
		View view = mInflater.inflate(R.layout.address_item, null);

		TextView name = view.findViewById(R.id.name);
		TextView phoneNum = view.findViewById(R.id.phoneNum);
		TextView isCommonAddress = view.findViewById(R.id.isCommonAddress);
		TextView address = view.findViewById(R.id.address);

		ImageView createIV = view.findViewById(R.id.createIV);
	
		name.setText(mDatas.get(position).getName());
		phoneNum.setText(mDatas.get(position).getPhoneNum());

		// The address must be non-null here; '$' separators are shown as spaces.
		address.setText(mDatas.get(position).getAddress().replaceAll("[$]", " "));
		if(mDatas.get(position).isCommonAddress()){
			isCommonAddress.setVisibility(View.VISIBLE);
		}else{
			isCommonAddress.setVisibility(View.INVISIBLE);
		}
		// The map needs an entry for every position, as myHandler provides. Only a checked row
		// changes the icon, and unchecked rows keep the layout's image.
		if(isCheckHashMap.get(position)){
			createIV.setImageResource(R.mipmap.address_down_bg);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, SelectAddressActivity.class);
				// The cast needs Address to be Serializable to travel as an extra.
				intent.putExtra("address", (Serializable) mDatas.get(position));
				// Setting the result before finish delivers it to the activity that started the
				// picker; the class set on the intent does not change where it goes.
				context.setResult(Activity.RESULT_OK, intent);
				context.finish();
			}
		});
		return view;
	}



}
