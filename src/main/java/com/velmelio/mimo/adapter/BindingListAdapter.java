/*
 * Lists binding options as rows of a name and a background image, taking its context and data from
 * AbstractBaseAdapter. A tapped row's name goes to the callback registered through
 * onClickCallback. Rows reuse their inflated views through a ViewHolder kept in the view tag.
 */
package com.velmelio.mimo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.callback.OnClickInAdaterCallback;
import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.base.AbstractBaseAdapter;
import com.velmelio.mimo.commom.bean.BindPages;

public class BindingListAdapter extends AbstractBaseAdapter<BindPages> {
	private OnClickInAdaterCallback callback;

	public BindingListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vHolder;
		if (view == null) {
			vHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.intro_item,
					null);
			vHolder.bookName = view.findViewById(R.id.bingName);
			vHolder.btnPhoto = view.findViewById(R.id.btn_photo);

			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}
		final BindPages itemData = getDatas().get(position);

		vHolder.bookName.setText(itemData.getBookName());
		vHolder.btnPhoto.setBackgroundResource(itemData.getBtnPhoto());
		// The listener is replaced on every bind, so a recycled row reports the book name of its
		// current item. onClickCallback must have been called before any row is tapped, since the
		// listener calls callback directly.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callback.onclik(itemData.getBookName());
			}
		});
		return view;
	}

	public void onClickCallback(OnClickInAdaterCallback callback) {
		this.callback = callback;
	}

	class ViewHolder {

		TextView bookName;
		ImageView btnPhoto;

	}
}
