/*
 * Shows ProcessType items in a list using the row layout id passed to the constructor. It reuses
 * convertView and caches the row's image and two text views in a ViewHolder stored as the view
 * tag. Each row shows the item's image, name and type, and the type label is hidden on position 1
 * only.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.ProcessType;

import java.util.List;

public class ProcessAdater extends ArrayAdapter<ProcessType>{
	private int mResourcId;
	public ProcessAdater(Context context, int resourceId,
			List<ProcessType>objects) {
		super(context, resourceId, objects);
		mResourcId =resourceId;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProcessType mType=getItem(position);
		ViewHolder vHolder;
		View view;
		// A row is inflated only when no recycled view is offered; a recycled row brings its
		// holder back through the tag.
		if(convertView==null){
			vHolder=new ViewHolder();
			view=LayoutInflater.from(getContext()).inflate(mResourcId, null);
			vHolder.itemImg=view.findViewById(R.id.itemImg);
			vHolder.ProcessName=view.findViewById(R.id.processName);
			vHolder.Processtype=view.findViewById(R.id.typeName);
			view.setTag(vHolder);
		}else{
			view=convertView;
			vHolder=(ViewHolder) view.getTag();
		}
		// Visibility is set in both branches because a recycled row may still carry GONE from
		// position 1.
		if(position==1){
			vHolder.Processtype.setVisibility(View.GONE);
		}else{
			vHolder.Processtype.setVisibility(View.VISIBLE);
		}
		// getItemImgId must return a drawable resource id, since it goes straight to
		// setImageResource.
		vHolder.itemImg.setImageResource(mType.getItemImgId());
		vHolder.ProcessName.setText(mType.getProcessName());
		vHolder.Processtype.setText(mType.getProcesstype());
		return view;
	}
		class ViewHolder{
		ImageView itemImg;
		TextView ProcessName,Processtype;
	}
}
