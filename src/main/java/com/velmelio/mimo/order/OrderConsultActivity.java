/*
 * Shows the logged-in user's order list and lets them open an order's payment page or track a
 * shipped order. On creation it builds the views and posts the order-list request; the JSON "Data"
 * array is parsed into OrderConsultItem objects, stored in mDatas and handed to the inner adapter,
 * and either the list or an empty-state view is shown. Tapping a row fetches that order's detail
 * and starts OrderPayActivity for a result carrying the row position, and that row is removed when
 * the activity returns. Login state, token and user id come from the "data" shared preferences.
 */
package com.velmelio.mimo.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.activity.LogisticsActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.OrderConsultItem;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConsultActivity extends BaseActivity implements OnClickListener{
	private static final String TAG = "OrderConsultActivity";
	TextView rightTV,middleTV;
	LinearLayout back;
	/**
	 * Parsed orders; after a successful load this is the same list object the adapter holds, so
	 * removals through the adapter change it too.
	 */
	ArrayList<OrderConsultItem> mDatas;
	TextView noneOrder;
	
	ListView mListView;
	MyListAdapter mAdapter;
	
	/**
	 * Result code set before each exit path here: the back view, the back key and the
	 * not-logged-in checks.
	 */
	final int ORDER = 2;
	
	GetApp application;
	Tracker mTracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_order_consult);
		// Views and the adapter must exist before the request starts, because its callback writes
		// to noneOrder, mListView and mAdapter.
		initializeVIew();
		excuteGetOrderList();
		application = (GetApp) getApplicationContext();
		mTracker = application.getDefaultTracker();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The screen name is sent on every resume, not only the first one.
		mTracker.setScreenName("订单查询");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	

	/**
	 * @Title: initializeVIew
	 * @Description: 初始化界面
	 * @return void
	 */
	public void initializeVIew(){
		back                = findViewById(R.id.back);
		rightTV             = findViewById(R.id.right_tv);
		middleTV            = findViewById(R.id.middle_tv);
		middleTV.setText("订单查询");
		noneOrder = findViewById(R.id.noneOrder);
		// Starts empty rather than null, so getOrderConsultItems appends parsed items into this
		// list.
		mDatas = new ArrayList<OrderConsultItem>();
		mListView = findViewById(R.id.list);
		back.setOnClickListener(this);
		// The adapter has no data until setData runs, and getCount returns 0 meanwhile.
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
		back.setOnClickListener(this);
	}
	
	/**
	 * @Title: excuteGetOrderList
	 * @Description: 访问接口，获取订单列表
	 * @return void
	 */
	public void excuteGetOrderList(){
		String consumer_key    = MIMO.Consumer_key;
		String consumer_secret = MIMO.Consumer_secret;
		String url             = MIMO.BETAURL + "UserCenter/AcquireOrderList";
		RequestParams ps       = new RequestParams();
		ps.addBodyParameter("consumer_key", consumer_key);
		ps.addBodyParameter("consumer_secret", consumer_secret);
		final SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		final boolean islogin = sp.getBoolean("islogin", false);
		// Without a login no request is sent; the activity finishes with result ORDER.
		if (!islogin) {
			Toast.makeText(OrderConsultActivity.this, "未登录，请进行登录!", Toast.LENGTH_SHORT).show();
			setResult(ORDER);
			finish();
		}else {
			//如果已经登录了
			String oauth_token = sp.getString("token", "");
			String user_id = sp.getString("uid", "");
			ps.addBodyParameter("oauth_token", oauth_token);
			ps.addBodyParameter("user_id", user_id);
			ps.addBodyParameter("beginPage", "0");
			ps.addBodyParameter("pageCount", "100");
			ps.addBodyParameter("versionName", GetApp.versionName); // 版本号
			ps.addBodyParameter("mobileType", "1"); // 移动端手机类型 ---1为android
			
			//加载圆形进度条
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CustomProgress.show(OrderConsultActivity.this, "加载中...",false, true,null);
				}
			});
			
			//创建连接并执行访问
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, 
					url, 
					ps, 
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							Toast.makeText(OrderConsultActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
							CustomProgress.disms();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							try {
								JSONObject data = new JSONObject(json);
								// getJSONArray throws if "Data" is missing or is not an array; the
								// catch below dismisses the progress dialog and shows a
								// load-failure toast.
								JSONArray datas = data.getJSONArray("Data");
								final ArrayList<OrderConsultItem> orderConsultItems = getOrderConsultItems(datas);
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										CustomProgress.disms();
										mDatas = orderConsultItems;
										// With no orders the empty-state text replaces the list;
										// otherwise the same list is given to the adapter and
										// redrawn.
										if (mDatas.size() == 0) {
											noneOrder.setVisibility(View.VISIBLE);
											mListView.setVisibility(View.GONE);
										}else {
											mListView.setVisibility(View.VISIBLE);
											noneOrder.setVisibility(View.GONE);
											mAdapter.setData(mDatas);
											mAdapter.notifyDataSetChanged();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								CustomProgress.disms();
								Toast.makeText(OrderConsultActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}
	
	/**
	 * @Title: excuteGetOrderDetail
	 * @Description: 获取订单具体信息，并跳转到订单支付页面
	 * @param position
	 * @param orderId
	 * @return void
	 */
	public void excuteGetOrderDetail(final Integer position,final String orderId){
		// Fetches one order's detail and opens OrderPayActivity with it; the row position travels
		// along so the row can be removed when that activity returns.
		String consumer_key    = MIMO.Consumer_key;
		String consumer_secret = MIMO.Consumer_secret;
		String url             = MIMO.BETAURL + "UserCenter/AcquireOrder";
		RequestParams ps       = new RequestParams();
		ps.addBodyParameter("consumer_key", consumer_key);
		ps.addBodyParameter("consumer_secret", consumer_secret);
		final SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		final boolean islogin = sp.getBoolean("islogin", false);
		if (!islogin) {
			setResult(ORDER);
			Toast.makeText(OrderConsultActivity.this, "未登录，请进行登录!", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			//如果已经登录了
			String oauth_token = sp.getString("token", "");
			String user_id = sp.getString("uid", "");
			ps.addBodyParameter("oauth_token", oauth_token);
			ps.addBodyParameter("user_id", user_id);
		}
		// These parameters are added whichever login branch ran above.
		ps.addBodyParameter("orderId", orderId);
		ps.addBodyParameter("versionName", GetApp.versionName); // 版本号
		ps.addBodyParameter("mobileType", "1"); // 移动端手机类型 ---1为android
		
		//加载圆形进度条
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomProgress.show(OrderConsultActivity.this, "加载中...",false, true,null);
			}
		});
		
		//创建连接并执行访问
		HttpUtils http = new HttpUtils();
		// A 10000 ms (10-second) timeout is set for this request only; the list request keeps the
		// library's default.
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, 
				url, 
				ps, 
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String msg) {
						// The toast shows the failure message supplied by the HTTP library.
						Toast.makeText(OrderConsultActivity.this, msg, Toast.LENGTH_SHORT).show();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								CustomProgress.disms();
								
							}
						});
						
						
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Log.i(TAG, json.toString());
						try {
							JSONObject json2= new JSONObject(json);
							// Here "Data" must be a JSON object, unlike the array in the list
							// response.
							final JSONObject data = json2.getJSONObject("Data");

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 进行页面的跳转
									Intent intent = new Intent();
									intent.putExtra("position", position);
									// The detail object is passed as its string form, since an
									// Intent extra cannot hold a JSONObject directly.
									intent.putExtra("data", data.toString());
									Log.e(TAG, "OrderId"+ orderId);
									intent.putExtra("orderId", orderId);
									intent.setClass(OrderConsultActivity.this,
											OrderPayActivity.class);
									// Request code 0 is the one onActivityResult checks for.
									startActivityForResult(intent, 0);
									CustomProgress.disms();
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							CustomProgress.disms();
							Toast.makeText(OrderConsultActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	
	/**
	 * @Title: getOrderConsultItems
	 * @Description: 根据JSONArray 进行数据的封装
	 * @param datas
	 * @return ArrayList<OrderConsultItem>    返回类型
	 */
	public ArrayList<OrderConsultItem> getOrderConsultItems(JSONArray datas){
		// When mDatas is set, items are appended to it; a new list is built only if mDatas is
		// null.
		ArrayList<OrderConsultItem> orderConsultItems = null;
		if (mDatas != null) {
			orderConsultItems = mDatas;
		}else {
			orderConsultItems = new ArrayList<OrderConsultItem>();
		}
		if (datas == null || datas.length() == 0) {
			return orderConsultItems;
		}
		for (int i = 0; i < datas.length(); i++) {
			OrderConsultItem item = new OrderConsultItem();
			// A JSONException on one element skips only that item: with three elements where the
			// second lacks "PayStatus", two items are added.
			try {
				JSONObject data = datas.getJSONObject(i);
				item.id = data.getString("Id");
				item.orderCode = data.getString("OrderCode");
				item.totalMoney = data.getString("TotalMoney");
				
				// getInt throws if the value is absent or cannot be read as a number, which drops
				// the item.
				item.DiliveryType = data.getInt("DiliveryType");
				item.DiliveryTypeName = data.getString("DiliveryTypeName");
				item.sendStatus = data.getInt("SendStatus");
				item.sendStatusName = data.getString("SendStatusName");
				item.payStatus = data.getInt("PayStatus");
				item.PayStatusName = data.getString("PayStatusName");
				
				orderConsultItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return orderConsultItems;
	}
	
	/* 
	 * 订单支付页面返回后，移除对应位置的订单项
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 0; a result code of 0 equals Activity.RESULT_CANCELED.
		if (resultCode == 0 && requestCode == 0) {
			if (data != null) {
				// The default of -1 means no position was returned, and nothing is removed.
				Integer position = data.getIntExtra("position", -1);
				if (position != -1) {
					mAdapter.removeItem(position);
					mAdapter.notifyDataSetChanged();
					// The removal can empty the list, so the empty-state view is restored here.
					if (mAdapter.mDatas.size() == 0) {
						noneOrder.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the back view is handled; other clicks do nothing.
		case R.id.back:
			        setResult(ORDER);
			        finish();break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			 setResult(ORDER);
		        finish();
		}
		// false is returned for every key, including back after finishing.
		return false;
	}
	
	/**
	 * Binds orders to rows and handles both row and logistics-button clicks itself, finding the
	 * row through the position stored in each view's tag.
	 */
	class MyListAdapter extends BaseAdapter implements OnClickListener{
		ArrayList<OrderConsultItem> mDatas;
		
		public void setData(ArrayList<OrderConsultItem> list){
			mDatas = list;
		}
		
		public ArrayList<OrderConsultItem> getData(){
			return mDatas;
		}

		public void removeItem(int position ){
			// Visibility is decided from the size before the removal. With size 3 and position 1
			// the list stays visible and one element is removed, leaving 2.
			if (mDatas.size() == 0) {
				noneOrder.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}else {
				mListView.setVisibility(View.VISIBLE);
				noneOrder.setVisibility(View.GONE);
				mAdapter.setData(mDatas);
				mAdapter.notifyDataSetChanged();
			}
			// An index at or beyond the size leaves the list unchanged.
			if (mDatas.size() > position) {
				mDatas.remove(position);
			}
			
		}
		
		@Override
		public int getCount() {
			return mDatas != null? mDatas.size():0;
		}

		@Override
		public OrderConsultItem getItem(int position) {
			return mDatas != null? mDatas.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, but its child views are looked up again on each call.
			if (convertView == null) {
				convertView = View.inflate(OrderConsultActivity.this, R.layout.order_consult_item, null);
			}
			final OrderConsultItem item = mDatas.get(position);
			ViewGroup orderID = convertView.findViewById(R.id.orderID);
			ImageView orderIDIV =convertView.findViewById(R.id.orderIDIV);
			TextView orderIDTV = convertView.findViewById(R.id.orderIDTV);
			TextView priceTV = convertView.findViewById(R.id.priceTV);
			TextView deliveryTV = convertView.findViewById(R.id.deliveryTV);
			TextView statusTV = convertView.findViewById(R.id.statusTV);
			TextView payTV = convertView.findViewById(R.id.payTV);
			Button btn_logistics = convertView.findViewById(R.id.btn_logistics);

			// The position stored here is read back in onClick to index mDatas.
			btn_logistics.setTag(position);

			// The logistics button appears only when sendStatus is 2.
			if (item.sendStatus == 2) { // 已发货
				btn_logistics.setVisibility(View.VISIBLE);
			}else {
				btn_logistics.setVisibility(View.GONE);
			}
			
			orderIDTV.setText(item.orderCode);
			priceTV.setText(item.totalMoney);
			deliveryTV.setText(item.DiliveryTypeName);
			statusTV.setText(item.sendStatusName);

			// The pay text colour follows sendStatus: -1 picks the notpay colour, and any other
			// value picks the pay colour.
			if (item.sendStatus == -1) { // 未支付
				payTV.setTextColor(getResources().getColor(R.color.notpay));
			}else {
				payTV.setTextColor(getResources().getColor(R.color.pay));
			}
			payTV.setText(item.PayStatusName);

			orderID.setOnClickListener(this);
			btn_logistics.setOnClickListener(this);
			orderID.setTag(position);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Both clickable views carry an Integer position tag set in getView.
			int position = (Integer)v.getTag();
			switch (id) {
				case R.id.orderID:
					// The order's id, not its code, is sent to fetch the detail.
					excuteGetOrderDetail(position, mDatas.get(position).id);
					break;
				case R.id.btn_logistics:
					Intent i = new Intent(OrderConsultActivity.this, LogisticsActivity.class);
					// The logistics page receives the order code rather than the id.
					i.putExtra("orderCode",mDatas.get(position).orderCode);
					startActivity(i);
			}
		}

	}

}
