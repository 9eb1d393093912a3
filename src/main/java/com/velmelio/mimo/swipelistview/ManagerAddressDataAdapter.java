package com.velmelio.mimo.swipelistview;

import android.os.Handler;

import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.bean.Address;

import java.util.List;

/**
 * The address rows of the manage screen: the same rows as DataAdapter.
 */
public class ManagerAddressDataAdapter extends DataAdapter {

	public ManagerAddressDataAdapter(BaseActivity context, List<Address> datas, SwipeListView swipeListView, Handler handler) {
		super(context, datas, swipeListView, handler);
	}
}
