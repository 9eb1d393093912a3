/*
 * Shows the confirmation screen for the items passed in the "order_data" extra, prices them with
 * quantity discounts, and lets the user pick an address, a courier type and a coupon before
 * handing everything to OrderPayAtCartActivity. On start it renders the item rows, requests
 * postage for courier type 2, then fetches the saved addresses and, once a default address is
 * found, requests postage again for that address. Successful coupon activation, coupon removal,
 * address selection and courier changes each trigger a new AcquirePostages request, whose response
 * rewrites the postage and grand-total views from totalMoney, promot_money and the returned
 * postage. The shared fields addressID, deliveryString, promoCode and promot_money feed every
 * request body, and submission waits until hasAddress and hasDelivery have both been set by
 * successful responses.
 */
package com.velmelio.mimo.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.activity.CouponActivity;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.Address;
import com.velmelio.mimo.commom.bean.OrderItem;
import com.velmelio.mimo.common.SmallImageManager;
import com.velmelio.mimo.order.address.CreateAddressActivity;
import com.velmelio.mimo.order.address.SelectAddressActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick, which dispatches on the view id.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "OrderDetailActivity";

	GetApp application;
	// widgets
	LinearLayout backIV;
	TextView middleTV;
	TextView rightTV;

	TextView addressTV;
	TextView nameTV;
	TextView phoneNumTV;

	TextView optionTV;
	TextView deliveryPriceTV;
	ImageView couponIV;
	RelativeLayout usedcoupon;

	TextView totalMoneyTV;
	Button postOrderBtn;
	ViewGroup addressInfo;

	ViewGroup optionViewGroup;

	ViewGroup orderinfo_items;

	TextView couponTextView;
	TextView disprice;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each must
	 * stay distinct.
	 */
	final public static int SELECT_ADDRESS_REQUEST = 1;

	final public static int CREATE_ADDRESS_REQUEST = 2;

	final public static int USED_COUPON_REQUEST = 3;

	/**
	 * Courier type sent as deliveryType: "1", "2" or "3" for the three chooser entries in order.
	 * It must change together with optionTV's text, because coupon removal and activation pick the
	 * postage type from that text, not from this field.
	 */
	String deliveryString = "1";

	/**
	 * Cart from the "order_data" extra; read by row rendering, by the work lists in every request
	 * body and by the payment intent.
	 */
	ArrayList<OrderItem> orderItems;

	/**
	 * Server id of the chosen address, empty until the address list or the address picker supplies
	 * one; sent as addressId in postage, coupon and payment data.
	 */
	String addressID = "";
	/**
	 * Set only after a successful activation; an empty value makes a postage response take its
	 * non-coupon branch.
	 */
	String promoCode = "";
	String promoName = "";
	/**
	 * Postage discount text from the last successful coupon activation, forwarded to the payment
	 * screen.
	 */
	String deliveryFeeDis="";
	String remarkString = "";

	/**
	 * Sum of the quantity-discounted item prices, each already rounded to two decimals. Postage
	 * and coupon amounts are never folded into it; they are applied to a copy whenever the total
	 * view is written.
	 */
	Double totalMoney = 0.0;

	/**
	 * Set once an address id is known; together with hasDelivery it gates the submit button.
	 */
	private boolean hasAddress = false;

	/**
	 * Set by a successful postage response and never cleared afterwards.
	 */
	private boolean hasDelivery = false;

	/**
	 * Decides whether a tap on the coupon row removes the applied coupon or opens the coupon list.
	 */
	private boolean hasPromoCode = false;

	Tracker mTracker;

	/**
	 * Two-decimal formatter pinned to Locale.US so its output always uses a dot, which
	 * Double.valueOf in addOrderInfoItems needs to read it back.
	 */
	DecimalFormat df;

	/**
	 * Coupon discount text as returned by the server, null until the first activation and emptied
	 * on removal; sent as activityDiscount, with "0" used when it is null or empty.
	 */
	String promot_money;

	/**
	 * Handles message 0 carrying a List of Address: shows the first address flagged common, or a
	 * toast when none is. It only replaces mDatas and writes the three text views; addressID,
	 * hasAddress and the postage stay as they were.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mDatas = (List<Address>) msg.obj;
				Integer index = hasCommomAddress(mDatas);
				if (index == -1) {
					Toast.makeText(OrderDetailActivity.this, "没有地址",
							Toast.LENGTH_SHORT).show();
				} else {
					addressTV.setText(mDatas.get(index).getAddress());
					nameTV.setText(mDatas.get(index).getName());
					// Falls back to the Telphone value when the Phone value is null or empty.
					if (mDatas.get(index).getPhoneNum() == null
							|| mDatas.get(index).getPhoneNum().equals("")) {
						phoneNumTV.setText(mDatas.get(index).getTelphone());
					} else {
						phoneNumTV.setText(mDatas.get(index).getPhoneNum());
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_order_detail);
		// The cast requires the application object to be a GetApp, otherwise it throws
		// ClassCastException.
		application = (GetApp) getApplicationContext();
		mTracker = application.getDefaultTracker();
		// Created before initialView because addOrderInfoItems formats every row price with it.
		df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		// Must run before setListener and the address fetch: it binds the views both of them use
		// and loads orderItems, which every request serializes.
		initialView();
		setListener();
		// The postage request made in initialView goes out with an empty addressID; this fetch
		// requests postage again once a default address is found.
		excuteGetAddress();
	}
	
	@Override 
	public void onResume() {
	    super.onResume();  
		// Reports a screen view on each resume, so returning from the address or coupon screens
		// counts again.
		mTracker.setScreenName("订单信息(选择信息)");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Renders the cart rows before the first postage request, since that request serializes
	 * orderItems.
	 */
	public void initialView() {
		backIV = findViewById(R.id.back);
		middleTV = findViewById(R.id.middle_tv);
		rightTV = findViewById(R.id.right_tv);

		addressTV = findViewById(R.id.addressTV);
		nameTV = findViewById(R.id.nameTV);
		phoneNumTV = findViewById(R.id.phoneNumTV);

		optionTV = findViewById(R.id.optionTV);
		deliveryPriceTV = findViewById(R.id.deliveryPriceTV);
		couponIV = findViewById(R.id.couponIV);
		usedcoupon = findViewById(R.id.usedcoupon);
		totalMoneyTV = findViewById(R.id.totalMoneyTV);
		postOrderBtn = findViewById(R.id.postOrderBtn);
		addressInfo = findViewById(R.id.addressInfo);
		orderinfo_items = findViewById(R.id.orderinfo_items);
		optionViewGroup = findViewById(R.id.optionViewGroup);

		middleTV.setText("订单信息");
		rightTV.setVisibility(View.INVISIBLE);
		rightTV.setText("撤销");
		// The extra must be an ArrayList of OrderItem; a null value makes addOrderInfoItems throw
		// on size().
		orderItems = (ArrayList<OrderItem>) getIntent()
				.getSerializableExtra("order_data");
		// The only place totalMoney is accumulated, so it is summed once per screen.
		addOrderInfoItems(orderItems);

		Log.e("xxxx", "orderItems===" + orderItems);
		
		disprice = findViewById(R.id.disprice);
		couponTextView = findViewById(R.id.couponTextView);

		optionTV.setText("顺丰快递");
		// Type "2" is the default courier; the label and deliveryString are set before the request
		// because excuteGetPostages puts deliveryString into OrderInfos.
		deliveryString = "2";
		excuteGetPostages(2, true);

	}

	public void setListener() {
		backIV.setOnClickListener(this);
		rightTV.setOnClickListener(this);
		deliveryPriceTV.setOnClickListener(this);
		usedcoupon.setOnClickListener(this);
		postOrderBtn.setOnClickListener(this);
		optionTV.setOnClickListener(this);
		addressInfo.setOnClickListener(this);
		optionViewGroup.setOnClickListener(this);
	}

	/**
	 * Items of type 1003 show twice their page count; getWorkList and getWorksJSON apply the same
	 * doubling, so the shown and sent page counts agree.
	 */
	private void addOrderInfoItems(ArrayList<OrderItem> orderItems) {
		for (int i = 0; i < orderItems.size(); i++) {

			Integer page = orderItems.get(i).mPage;
			if (orderItems.get(i).mType == 1003) {
				page = orderItems.get(i).mPage * 2;
			}
			// quantity discounts
			String transform_money = null;
			// Every integer count lands in exactly one tier, so transform_money is never null
			// below; zero or negative counts fall into the full-price tier. Example: price 20.0
			// and count 12 give 20.0 × 12 × 0.8 = 192.0, formatted "192.00".
			if (orderItems.get(i).mCount < 10) {
				transform_money = df.format(orderItems.get(i).mPrice
						* orderItems.get(i).mCount);
			} else if (orderItems.get(i).mCount >= 10
					&& orderItems.get(i).mCount <= 29) {
				transform_money = df.format(orderItems.get(i).mPrice
						* orderItems.get(i).mCount * 0.8);
			} else if (orderItems.get(i).mCount >= 30
					&& orderItems.get(i).mCount <= 50) {
				transform_money = df.format(orderItems.get(i).mPrice
						* orderItems.get(i).mCount * 0.75);
			} else if (orderItems.get(i).mCount >= 51
					&& orderItems.get(i).mCount <= 100) {
				transform_money = df.format(orderItems.get(i).mPrice
						* orderItems.get(i).mCount * 0.7);
			} else if (orderItems.get(i).mCount > 100) {
				transform_money = df.format(orderItems.get(i).mPrice
						* orderItems.get(i).mCount * 0.67);
			}

			addOrderInfoItem(orderItems.get(i).mThumbnail,
					Integer.toString(orderItems.get(i).mType),
					Integer.toString(page), orderItems.get(i).mName,
					transform_money, Integer.toString(orderItems.get(i).mCount),
					Integer.toString(orderItems.get(i).mColor),
					orderItems.get(i).mr_type, orderItems.get(i).paper

					);
			// Adds the rounded text back as a number, so the total is a sum of two-decimal
			// amounts: rows "192.00" and "35.70" give 227.7.
			totalMoney += Double.valueOf(transform_money);
		}
		totalMoneyTV.setTextColor(getResources().getColor(R.color.orange2));
	}

	/**
	 * Inflates one row without attaching it, fills it, then adds it to orderinfo_items. Rows with
	 * mr_type 1 take their label from paper.getProductName, so paper must be non-null for them,
	 * and hide the color line. Other rows map the type code to a fixed label and keep the layout's
	 * own text when the code or the color matches none of the listed values.
	 */
	public void addOrderInfoItem(String url, String type, String page,
			String bookName, String totalPrice, String count, String color,
			int mr_type, Paper paper) {
		ViewGroup order = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.order_detail_item, orderinfo_items, false);
		ImageView imageview = order.findViewById(R.id.imageView);
		TextView typeTV = order.findViewById(R.id.typeTV);
		TextView pageTV = order.findViewById(R.id.pageTV);
		TextView bookNameTV = order.findViewById(R.id.bookNameTV);
		TextView book_count = order.findViewById(R.id.book_count);
		TextView totalPriceTV = order.findViewById(R.id.totalPriceTV);
		TextView colorTV = order.findViewById(R.id.colorTV);
		imageview.setImageDrawable(SmallImageManager.getInstance().loadImage(
				url));

		if(mr_type==1){
			typeTV.setText("  "+paper.getProductName());

			pageTV.setText("   " + page+"张");
			bookNameTV.setText(bookName);
			book_count.setText(count);
			totalPriceTV.setText("￥" + totalPrice);
			totalPriceTV.setTextColor(getResources().getColor(R.color.orange2));
			colorTV.setVisibility(View.GONE);
			orderinfo_items.addView(order);
			
		}else{
			
			if (type.equals("1000")) {
				typeTV.setText("  软皮映画本-小方册");
			} else if (type.equals("1001")) {
				typeTV.setText("  软皮映画本-小横册");
			} else if (type.equals("1005")) {
				typeTV.setText("  软皮映画本-小竖册");
			} else if (type.equals("1004")) {
				typeTV.setText("  书衣精装摄影集-大横册");
			} else if (type.equals("3100")) {
				typeTV.setText("  书衣精装摄影集-超大方册");
			} else if (type.equals("3102")) {
				typeTV.setText("  书衣精装摄影集-超大横册");
			} else if (type.equals("1009")) {
				typeTV.setText("  海绵精装摄影集-大横册");
			} else if (type.equals("3200")) {
				typeTV.setText("  海绵精装摄影集-超大方册");
			} else if (type.equals("3201")) {
				typeTV.setText("  海绵精装摄影集-超大横册");
			} else if (type.equals("3202")) {
				typeTV.setText("  海绵精装摄影集-大竖册");
			} else if (type.equals("3600")) {
				typeTV.setText("  对裱写真本-小方册");
			} else if (type.equals("3601")) {
				typeTV.setText("  对裱写真本-方册");
			} else if (type.equals("3602")) {
				typeTV.setText("  对裱写真本-竖册");
			} else if (type.equals("1003")) {
				typeTV.setText("卡片");
			}
			pageTV.setText(":  " + page + "页");
			bookNameTV.setText(bookName);
			book_count.setText(count);
			totalPriceTV.setText("￥" + totalPrice);
			totalPriceTV.setTextColor(getResources().getColor(R.color.orange2));
			if (color.equals("4")) {
				colorTV.setText("四色");
			} else if (color.equals("6")) {
				colorTV.setText("六色");
			}
			orderinfo_items.addView(order);
			
		}

	}

	/**
	 * Back and right_tv both just close the screen; optionTV and its surrounding group open the
	 * same courier chooser.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.right_tv:
			finish();
			break;
		case R.id.optionTV:
			deliveryDilogShow();
			break;
		case R.id.optionViewGroup:
			deliveryDilogShow();
			break;
		case R.id.addressInfo:
			Intent intent = new Intent();

			// An empty addressID is passed as 0; any other value must be a decimal integer string,
			// since parseInt throws NumberFormatException otherwise.
			int addressid = 0;
			if (!addressID.equals("")) {
				addressid = Integer.parseInt(addressID);
			}
			intent.putExtra("addressID", addressid);
			intent.setClass(OrderDetailActivity.this,
					SelectAddressActivity.class);
			startActivityForResult(intent, SELECT_ADDRESS_REQUEST);

			break;
		case R.id.usedcoupon:
			if (hasPromoCode) {
				// a second tap removes the coupon
				hasPromoCode=false;
				// Clearing promoCode makes the next postage response take its non-coupon branch,
				// which writes totalMoney plus postage to the total view; the postage type is
				// recovered from optionTV's text.
				promoCode = "";
				promot_money="";
				double youfei = getDeliveryPrice();
				disprice.setVisibility(View.GONE);
				couponTextView.setText("使用优惠券");
				if(optionTV.getText().toString().equals("申通快递")){
					excuteGetPostages(1, true);
				}else if(optionTV.getText().toString().equals("顺丰快递")){
					excuteGetPostages(2, true);
				}else if(optionTV.getText().toString().equals("EMS")){
					excuteGetPostages(3, true);
				}

				break;
			}
			// With no coupon applied, opens the coupon list; its "coupon" and "name" results
			// arrive in onActivityResult under USED_COUPON_REQUEST.
			Intent coupon = new Intent(this, CouponActivity.class);
			coupon.putExtra("Type", "used");
			startActivityForResult(coupon, USED_COUPON_REQUEST);
			break;
		case R.id.postOrderBtn:

			// Both flags are only ever set to true by successful responses, so submission waits
			// until an address and a postage value have each loaded at least once.
			if (hasAddress && hasDelivery) {
				Intent intentInfo = new Intent();
				intentInfo.setClass(OrderDetailActivity.this,
						OrderPayAtCartActivity.class);
				intentInfo.putExtra("PromoCode", promoCode);
				intentInfo.putExtra("deliveryFeeDiscount", deliveryFeeDis);
				
				// The values that build OrderInfos are also sent one by one, along with the
				// displayed texts, so the payment screen can show them without recomputing.
				intentInfo.putExtra("deliveryType", deliveryString);
				intentInfo.putExtra("addressId", addressID);
				intentInfo.putExtra("Remark", remarkString);
				intentInfo
						.putExtra(
								"OrderInfos",
								getOrderInfosJSON(remarkString, promoCode,
										deliveryString, addressID, orderItems)
										.toString());

				// content
				intentInfo.putExtra("addressTV", addressTV.getText().toString());
				intentInfo.putExtra("nameTV", nameTV.getText().toString());
				intentInfo.putExtra("phoneNumTV", phoneNumTV.getText()
						.toString());
				intentInfo.putExtra("deliveryPriceTV", deliveryPriceTV
						.getText().toString());
				intentInfo.putExtra("optionTV", optionTV.getText().toString());
				intentInfo.putExtra("totalMoneyTV", totalMoneyTV.getText()
						.toString());
				intentInfo.putExtra("orderItems", orderItems);
				intentInfo.putExtra("promot_money", promot_money);
				Log.e(TAG, "promot_money "+promot_money);

				startActivity(intentInfo);
			} else {
				Toast.makeText(this, "地址或快递费网络读取错误！请重新获取", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Returns the index of the first address flagged common, or -1 for an empty list or when none
	 * is flagged; flags false, true, true give 1.
	 */
	public Integer hasCommomAddress(List<Address> list) {
		Integer index = -1;
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isCommonAddress()) {
					index = i;
					return index;
				}
			}

			return index;
		} else {
			return index;
		}
	}

	/**
	 * When the address text contains any of the three region names checked, only a toast appears
	 * and the courier stays as it is. Otherwise a chooser opens where entries 0, 1 and 2 set
	 * deliveryString to "1", "2" and "3", relabel optionTV and request postage for that type.
	 */
	public void deliveryDilogShow() {
		if((addressTV.getText().toString().indexOf("澳门特别行政区")!=-1)||(addressTV.getText().toString().indexOf("香港特别行政区")!=-1)||(addressTV.getText().toString().indexOf("台湾省")!=-1))
		{
			Toast.makeText(this,"港澳台只支持顺丰快递",Toast.LENGTH_SHORT).show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择:")
					.setItems(new String[] { "申通快递", "顺丰快递", "EMS" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										deliveryString = "1";
										optionTV.setText("申通快递");
										excuteGetPostages(1, true);
									} else if (which == 1) {
										deliveryString = "2";
										optionTV.setText("顺丰快递");
										excuteGetPostages(2, true);
									} else if (which == 2) {
										deliveryString = "3";
										optionTV.setText("EMS");
										excuteGetPostages(3, true);
									}

								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

	/**
	 * Reads the postage back from the displayed text by stripping "￥" and parsing the rest, so
	 * "￥12.0" gives 12.0. An empty view or text that fails to parse yields 0.
	 */
	private double getDeliveryPrice() {
		double youfei = 0;

		if (deliveryPriceTV.getText() != null && !String.valueOf(deliveryPriceTV.getText()).trim().equals("")){
			String tmpdeliveryPriceTV=deliveryPriceTV.getText().toString();
			if(tmpdeliveryPriceTV!=null)
			  tmpdeliveryPriceTV=tmpdeliveryPriceTV.replace("￥", "");
			try{
			youfei = Double.parseDouble(String.valueOf(tmpdeliveryPriceTV));
			}catch(Exception e)
			{
				
			}
		}
		return youfei;
	}

	/**
	 * 获取收件人
	 */
	private List<Address> mDatas = new ArrayList<Address>();

	/**
	 * Fetches the saved addresses. The token and uid are added only when the "islogin" preference
	 * is true. A response with Success false only hides the progress dialog.
	 */
	public void excuteGetAddress() {
		String consumer_key = MIMO.Consumer_key;
		String consumer_secret = MIMO.Consumer_secret;
		String url = MIMO.BETAURL + "UserCenter/AcquireDeliveryAddress";
		RequestParams ps = new RequestParams();

		// Every request in this class starts with these four body parameters; the token and user
		// id follow only when logged in.
		ps.addBodyParameter("consumer_key", consumer_key);
		ps.addBodyParameter("consumer_secret", consumer_secret);
		ps.addBodyParameter("versionName", GetApp.versionName);
		ps.addBodyParameter("mobileType", "1");

		SharedPreferences sp = this.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		boolean islogin = sp.getBoolean("islogin", false);
		if (!islogin) {
			Log.d(TAG, "notlogin");
		} else {
			Log.d(TAG, "islogin");
			String oauth_token = sp.getString("token", "");
			String user_id = sp.getString("uid", "");
			ps.addBodyParameter("oauth_token", oauth_token);
			ps.addBodyParameter("user_id", user_id);
			Log.d(TAG, "user_id:" + user_id);
		}

		// Posted through runOnUiThread so the method can be called from any thread; every outcome
		// handled below hides the dialog again.
		runOnUiThread(new Runnable() {
			public void run() {
				showCannotCacenlProgressDialog("加载中...");
			}
		});

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, url, ps,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Toast.makeText(OrderDetailActivity.this, arg1,
								Toast.LENGTH_SHORT).show();
						hideProgressDialog();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						JSONObject jsonObject;
						try {
							Boolean
							state = false;
							jsonObject = new JSONObject(json);
							// getBoolean throws JSONException when Success is missing or not a
							// boolean, which lands in the catch below and only hides the dialog.
							state = jsonObject.getBoolean("Success");
							if (state) {

								JSONArray jsonArray = jsonObject
										.getJSONArray("Data");
								// A local list shadows the mDatas field and is handed to the field
								// only inside the runOnUiThread block, so the field is replaced
								// whole. An entry missing any of the read keys throws and discards
								// the whole list.
								final ArrayList<Address> mDatas = new ArrayList<Address>();
								for (int i = 0; i < jsonArray.length(); i++) {
									Address address = new Address();
									address.setAddressID(jsonArray
											.getJSONObject(i).getString("Id"));
									address.setName(jsonArray.getJSONObject(i)
											.getString("UserName"));
									address.setAddress(jsonArray
											.getJSONObject(i).getString(
													"Address"));
									address.setZipCode(jsonArray
											.getJSONObject(i).getString(
													"ZipCode"));
									address.setPhoneNum(jsonArray
											.getJSONObject(i).getString("Phone"));
									address.setTelphone(jsonArray
											.getJSONObject(i).getString(
													"Telphone"));

									int sort = jsonArray.getJSONObject(i).getInt(
											"Sort");
									// Only Sort equal to 1 marks the common address;
									// hasCommomAddress later picks the first such entry.
									if (sort == 1) {
										address.setCommonAddress(true);
									} else {
										address.setCommonAddress(false);
									}
									mDatas.add(address);
								}

								runOnUiThread(new Runnable() {
									public void run() {
										OrderDetailActivity.this.mDatas = mDatas;
										Integer index = hasCommomAddress(OrderDetailActivity.this.mDatas);
										// Empty list offers to create an address; entries without
										// a common one offer to pick one; otherwise the first
										// common entry is shown and becomes the order address.
										if (OrderDetailActivity.this.mDatas
												.size() <= 0) {
											createAddressDialog();
											hideProgressDialog();
										} else if (index == -1) {
											addCommentAddressDialog();
											hideProgressDialog();
										} else {
											addressTV
													.setText(OrderDetailActivity.this.mDatas
															.get(index)
															.getAddress().replaceAll("[$]"," "));
											nameTV
													.setText(OrderDetailActivity.this.mDatas
															.get(index).getName());
											if (OrderDetailActivity.this.mDatas
													.get(index).getPhoneNum() == null
													|| OrderDetailActivity.this.mDatas
															.get(index)
															.getPhoneNum()
															.equals("")) {
												phoneNumTV
														.setText(OrderDetailActivity.this.mDatas
																.get(index)
																.getTelphone());
											} else {
												phoneNumTV
														.setText(OrderDetailActivity.this.mDatas
																.get(index)
																.getPhoneNum());
											}
											addressID = OrderDetailActivity.this.mDatas
													.get(index).getAddressID();
											hasAddress=true;
											hideProgressDialog();

											// A loaded default address resets the courier to type
											// 2 and requests postage for the new addressID.
											deliveryString = "2";
											excuteGetPostages(2, true);
											optionTV.setText("顺丰快递");
										}
									}
								});
							} else {
								hideProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideProgressDialog();

						}

					}
				});

	}

	/**
	 * Shows the shared two-button layout with the second message hidden. Confirming opens
	 * CreateAddressActivity tagged "OrderDetailAddress"; its RESULT_OK makes onActivityResult
	 * fetch the address list again.
	 */
	public void createAddressDialog() {
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(
				this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 加载布局
		window.setContentView(R.layout.createdialog2);

		TextView message = window.findViewById(R.id.message);
		TextView message2 = window.findViewById(R.id.message2);
		message2.setVisibility(View.GONE);
		LinearLayout cancel = window.findViewById(R.id.cancel);
		LinearLayout confirm = window
				.findViewById(R.id.confirm);
		message.setText("您还没有任何地址哦，请新建一个吧！");
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderDetailActivity.this,
						CreateAddressActivity.class);
				intent.putExtra("Activity", "OrderDetailAddress");
				startActivityForResult(intent, CREATE_ADDRESS_REQUEST);
				dlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Same dialog as createAddressDialog, but confirming opens SelectAddressActivity with
	 * addressID 0, and the picked address returns under SELECT_ADDRESS_REQUEST.
	 */
	public void addCommentAddressDialog() {
		final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(
				this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 加载布局
		window.setContentView(R.layout.createdialog2);

		TextView message = window.findViewById(R.id.message);
		TextView message2 = window.findViewById(R.id.message2);
		message2.setVisibility(View.GONE);
		LinearLayout cancel = window.findViewById(R.id.cancel);
		LinearLayout confirm = window
				.findViewById(R.id.confirm);
		message.setText("您还没有默认的地址哦，请选择一个吧！");
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("addressID", 0);
				intent.setClass(OrderDetailActivity.this,
						SelectAddressActivity.class);
				startActivityForResult(intent, SELECT_ADDRESS_REQUEST);
				dlg.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 配送费用
	 */
	public void excuteGetPostages(Integer deliveryType,
			final boolean showdialog) {
		// The response is written to the postage and total views and sets hasDelivery; a failed
		// request shows the error text and closes the screen.
		String consumer_key = MIMO.Consumer_key;
		String consumer_secret = MIMO.Consumer_secret;
		String url = MIMO.BETAURL + "UserCenter/AcquirePostages";
		RequestParams ps = new RequestParams();

		ps.addBodyParameter("consumer_key", consumer_key);
		ps.addBodyParameter("consumer_secret", consumer_secret);
		ps.addBodyParameter("versionName", GetApp.versionName);
		ps.addBodyParameter("mobileType", "1");

		SharedPreferences sp = this.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		boolean islogin = sp.getBoolean("islogin", false);
		if (!islogin) {

		} else {
			// Without the login flag only the four common parameters go out, so the request
			// carries no courier type, address or cart.
			String oauth_token = sp.getString("token", "");
			String user_id = sp.getString("uid", "");

			ps.addBodyParameter("oauth_token", oauth_token);
			ps.addBodyParameter("user_id", user_id);
			ps.addBodyParameter("deliveryType", deliveryType.toString());
			ps.addBodyParameter("addressId", addressID);
			ps.addBodyParameter("worksList", getWorkList(orderItems)
					.toString());
			// A null or empty promot_money is sent as "0".
			if(promot_money!=null&&!promot_money.equals(""))
			   ps.addBodyParameter("activityDiscount", promot_money);
			else
				 ps.addBodyParameter("activityDiscount", "0");
			// Built with a null remark; org.json's put drops a key whose value is null, so Remark
			// is absent from this copy.
			ps.addBodyParameter("OrderInfos",
					getOrderInfosJSON(null, promoCode, deliveryString,
							addressID, orderItems).toString());
		}

		runOnUiThread(new Runnable() {
			public void run() {
				showCannotCacenlProgressDialog("正在获取邮费...");
			}
		});

		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, url, ps,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						Toast.makeText(OrderDetailActivity.this, arg1,
								Toast.LENGTH_SHORT).show();
						// Any network failure closes the screen after the toast.
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						JSONObject jsonObject;
						try {
							Boolean
							state = false;
							jsonObject = new JSONObject(json);
							state = jsonObject.getBoolean("Success");
							if (state) {

								JSONObject data = jsonObject
										.getJSONObject("Data");

								final Double OriginalPostage = data
										.getDouble("OriginalPostage");
								final Double CurrentPostage = data
										.getDouble("CurrentPostage");

								runOnUiThread(new Runnable() {
									public void run() {
										// With a coupon applied, the total is the goods total
										// minus promot_money, floored at zero, plus the new
										// postage. Example: 192.0 minus 200 is negative, so only a
										// postage of 12.0 shows as "￥12.00"; 192.0 minus 20 plus
										// 12.0 shows "￥184.00". promot_money must be a numeric
										// string here.
										if (!promoCode.equals("")) {
											disprice.setVisibility(View.VISIBLE);
											disprice.setText("-￥"
													+ promot_money);
											disprice.setTextColor(getResources().getColor(
													R.color.orange2));

											// The postage is shown with Double.toString, such as
											// "￥12.0", and getDeliveryPrice later parses this text
											// back.
											deliveryPriceTV.setText("￥"
													+ CurrentPostage
															.toString());
											deliveryPriceTV.setTextColor(getResources().getColor(
													R.color.orange2));

											Double t = totalMoney
													- Double.parseDouble(promot_money);
											if(t>0){
											totalMoneyTV
													.setText("￥"
															+ df.format(t+ CurrentPostage));
											}else{
												totalMoneyTV
												.setText("￥"
														+ df.format(0+ CurrentPostage));
											}
											totalMoneyTV.setTextColor(getResources().getColor(
													R.color.orange2));

											hideProgressDialog();
											hasDelivery = true;
										} else {

											// Without a coupon: 192.0 plus a postage of 12.0 shows
											// "￥204.00".
											deliveryPriceTV.setText("￥"
													+ CurrentPostage
															.toString());
											deliveryPriceTV.setTextColor(getResources().getColor(
													R.color.orange2));

											Double t = totalMoney
													+ CurrentPostage;
											totalMoneyTV.setText("￥"
													+ df.format(t));
											totalMoneyTV.setTextColor(getResources().getColor(
													R.color.orange2));

											hideProgressDialog();
											hasDelivery = true;

										}

									}
								});

								// A non-empty Hint opens a one-button dialog after the view update
								// has been posted; a missing Hint key throws into the catch below,
								// which does not undo that update.
								final String Hint = data.getString("Hint");
								if (Hint != null && !Hint.equals("")) {
									View view = View
											.inflate(
													OrderDetailActivity.this,
													R.layout.warning_dialog,
													null);
									TextView title = view
											.findViewById(R.id.warning_empty_tv);
									title.setText(Hint);
									Button btn = view
											.findViewById(R.id.warning_confirm_btn);
									final Dialog dialog = new Dialog(
											OrderDetailActivity.this,
											R.style.alertDialog);
									dialog.setContentView(view);

									dialog.show();

									btn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});

								}

							} else {
								hideProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							hideProgressDialog();
						}

					}
				});

	}

	/**
	 * 激活优惠券并计算抵扣价格
	 */
	public void excuteGetPromoCode(final String name, final String promoCod,
			final Boolean showdialog) {
		// OrderInfos carries the previously applied promoCode field, not the new code; the new
		// code travels only as promotionCode, added only when logged in. A 10-second socket
		// timeout applies.
		String consumer_key = MIMO.Consumer_key;
		String consumer_secret = MIMO.Consumer_secret;
		String url = MIMO.BETAURL + "UserCenter/ActivatePromoCode";
		RequestParams ps = new RequestParams();

		ps.addBodyParameter("consumer_key", consumer_key);
		ps.addBodyParameter("consumer_secret", consumer_secret);
		ps.addBodyParameter("versionName", GetApp.versionName);
		ps.addBodyParameter("mobileType", "1");

		SharedPreferences sp = this.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		ps.addBodyParameter("OrderInfos",
				getOrderInfosJSON(null, promoCode, deliveryString,
						addressID, orderItems).toString()); 
		boolean islogin = sp.getBoolean("islogin", false);
		if (!islogin) {

		} else {
			String oauth_token = sp.getString("token", "");
			String user_id = sp.getString("uid", "");
			ps.addBodyParameter("oauth_token", oauth_token);
			ps.addBodyParameter("user_id", user_id);
			ps.addBodyParameter("promotionCode", promoCod);
		}

		if (showdialog) {
			runOnUiThread(new Runnable() {
				public void run() {
					showCannotCacenlProgressDialog("获取优惠券抵扣价格中...");
				}
			});
		}

		HttpUtils http = new HttpUtils();
		http.configSoTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, ps,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(OrderDetailActivity.this, arg1,
								Toast.LENGTH_SHORT).show();
						// A network failure drops the coupon display and restores totalMoney plus
						// the displayed postage, with no coupon discount.
						disprice.setVisibility(View.GONE);
						couponTextView.setText("使用优惠券");
						hasPromoCode = false;
						double youfei = getDeliveryPrice();
						totalMoneyTV.setText("￥"
								+ df.format(totalMoney.doubleValue() + youfei));
						totalMoneyTV.setTextColor(getResources().getColor(
								R.color.orange2));

						hideProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String json = arg0.result;
						JSONObject jsonObject;
						try {
							Boolean state = false;
							jsonObject = new JSONObject(json);
							state = jsonObject.getBoolean("Success");
							// Msg is read before the Success check, so a response without it fails
							// as a JSON error on either path.
							final String Msg = jsonObject.getString("Msg");
							if (!state) {

								// A rejection shows the server's Msg and resets the coupon display
								// the same way as a network failure.
								hasPromoCode = false;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										
										Toast.makeText(OrderDetailActivity.this,
												Msg, Toast.LENGTH_SHORT)
												.show();
										disprice.setVisibility(View.GONE);
										couponTextView.setText("使用优惠券");
										hasPromoCode = false;
										double youfei = getDeliveryPrice();
										totalMoneyTV.setText("￥"
												+ df.format(totalMoney.doubleValue()
														+ youfei));
										totalMoneyTV.setTextColor(getResources()
												.getColor(R.color.orange2));

										hideProgressDialog();

									}
								});

							} else {

								JSONObject data = jsonObject
										.getJSONObject("Data");

								final String upgradePrice = data.getString("UpgradePrice");
								// promot_money is assigned from UpgradePrice before the check
								// below.
								promot_money=upgradePrice;
								final String deliveryFeeDiscount = data.getString("deliveryFeeDiscount");
								Log.e("xxxx","upgradePrice"+upgradePrice);
								// The text "null" is tested too, because org.json's getString
								// turns a JSON null into that four-letter string.
								if (upgradePrice != null
										&& !upgradePrice.equals("null")
								&&!upgradePrice.equals("")) {

									disprice.setVisibility(View.VISIBLE);
									couponTextView.setText("使用优惠劵：" + name);
									disprice.setText("-￥" + upgradePrice);
									disprice.setTextColor(getResources()
											.getColor(R.color.orange2));

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// neither the goods total nor the postage goes below zero
											double youfei = getDeliveryPrice();
											// Example: totalMoney 192.0, UpgradePrice "20",
											// displayed postage 12.0 and deliveryFeeDiscount "15"
											// give 172.0 plus a postage floored to 0, shown as
											// "￥172.00". The follow-up postage request then
											// rewrites the total through its coupon branch.
											Double t = totalMoney
													- new Double(upgradePrice);
											if(t<=0) t=0.0;
											youfei=youfei-new Double(deliveryFeeDiscount);
											if(youfei<=0) youfei=0.0;
											t=t+youfei;
											
											totalMoneyTV.setText("￥" + df.format(t));
											hideProgressDialog();

											// The coupon state is stored before the postage
											// request, because excuteGetPostages reads promoCode
											// and promot_money to choose its branch and build its
											// body.
											hasPromoCode = true;
											promoCode = promoCod;
											promoName = name;
											deliveryFeeDis=deliveryFeeDiscount;
											if(optionTV.getText().toString().equals("申通快递")){
												excuteGetPostages(1, true);
											}else if(optionTV.getText().toString().equals("顺丰快递")){
												excuteGetPostages(2, true);
											}else if(optionTV.getText().toString().equals("EMS")){
												excuteGetPostages(3, true);
											}
										}
									});

								} else {
									// A successful response without a usable UpgradePrice is
									// handled like a rejection.
									Toast.makeText(OrderDetailActivity.this,
											Msg, Toast.LENGTH_SHORT).show();
									disprice.setVisibility(View.GONE);
									couponTextView.setText("使用优惠券");
									hasPromoCode = false;
									double youfei = getDeliveryPrice();
									totalMoneyTV.setText("￥"
											+ df.format(totalMoney.doubleValue()
													+ youfei));
									totalMoneyTV.setTextColor(getResources()
											.getColor(R.color.orange2));

									hideProgressDialog();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}
				});

	}

	/**
	 * Mirrors a broadcast "size" value into pd: 0 dismisses it, any other value becomes its
	 * progress; nothing happens while pd is null.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// A missing "size" reads as 0 and so dismisses pd.
			int size = bundle.getInt("size");
			if (pd != null) {
				if (size == 0) {
					pd.dismiss();
				} else {
					pd.setProgress(size);
				}

			}
		}

	}

	/**
	 * Stays null unless assigned; MyReceiver checks for that before using it.
	 */
	public ProgressDialog pd;

	
	/**
	 * Builds the worksList sent with postage requests: type, count, empty Size, page count
	 * (doubled for type 1003) and color. An item that throws is skipped, since its object is only
	 * added after all puts succeed.
	 */
	public JSONArray getWorkList(ArrayList<OrderItem> orderItems) {

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < orderItems.size(); i++) {

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ProductId",
						Integer.toString(orderItems.get(i).mType));
				jsonObject.put("Count",
						Integer.toString(orderItems.get(i).mCount));
				jsonObject.put("Size", "");

				if (orderItems.get(i).mType == 1003)
					jsonObject.put("Page",
							Integer.toString(orderItems.get(i).mPage * 2));
				else
					jsonObject.put("Page",
							Integer.toString(orderItems.get(i).mPage));

				jsonObject.put("Color", orderItems.get(i).mColor);

				jsonArray.put(jsonObject);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		return jsonArray;
	}

	/**
	 * Uses fall-through: types 1000 and 1005 with binding 1 give "11", while other bindings fall
	 * into the next case, so 1000 gives "3" and 1005 gives "6". Types 1004 and 1009 give "3" for
	 * binding 1, else "4"; unlisted types give an empty string. A null type throws
	 * NullPointerException at the switch.
	 */
	public String getPaper(Integer type, Integer binding) {

		String s = "";

		switch (type) {
		case 1000:
			if (binding == 1) {
				s = "11";
				break;
			}
			// other bindings fall through
		case 1001:
			s = "3";
			break;

		case 1005:
			if (binding == 1) {
				s = "11";
				break;
			}
			// other bindings fall through
		case 1003:
			s = "6";
			break;

		case 1004:
			if (binding == 1)
				s = "3";
			else
				s = "4";
			break;
		case 1009:
			if (binding == 1)
				s = "3";
			else
				s = "4";

			break;
		default:
			break;
		}
		return s;

	}

	/**
	 * Any argument passed as null is left out, since org.json's put removes a key given a null
	 * value; errors are printed and the object built so far is returned.
	 */
	public JSONObject getOrderInfosJSON(String remark, String promoCode,
			String deliveryType, String addressId,
			ArrayList<OrderItem> orderItems) {
		JSONObject orderInfos = new JSONObject();
		try {
			orderInfos.put("Works", getWorksJSON(orderItems));
			orderInfos.put("Remark", remark);
			orderInfos.put("PromoCode", promoCode);
			orderInfos.put("deliveryType", deliveryType);
			orderInfos.put("addressId", addressId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return orderInfos;
	}

	/**
	 * Items with mr_type 1 send a fixed Count 1, Color 20, Cover 0, Binding 10 and Page 1, the
	 * design under designData and the id from mPrintWorkid. Other items send their own count,
	 * color, cover, binding and pages (doubled for type 1003), the design under XmlText and the id
	 * from mWorkid. An item that throws while being built is skipped.
	 */
	public JSONArray getWorksJSON(ArrayList<OrderItem> orderItems) {

		JSONArray works = new JSONArray();
		for (int i = 0; i < orderItems.size(); i++) {

			try {
				if (orderItems.get(i).mr_type == 1) {
					JSONObject item = new JSONObject();
					JSONArray photolist = new JSONArray(
							orderItems.get(i).mPhotoList);
					item.put("ProductId",
							Integer.toString(orderItems.get(i).mType));
					item.put("Count", 1);
					item.put("Size", "");
					item.put("Color", 20);
					item.put("Cover", 0);
					item.put("Paper", orderItems.get(i).mPaperType);
					item.put("Binding", 10);
					item.put("Page", 1);
					item.put("PhotoList", photolist);
					item.put("designData", orderItems.get(i).mXmlText);
					item.put("WorkId", orderItems.get(i).mPrintWorkid);
					item.put("Name", orderItems.get(i).mName);
					item.put("IsOptimize",
							Integer.toString(orderItems.get(i).mIsOptimize));
					works.put(item);
				} else {
					JSONObject item = new JSONObject();
					JSONArray photolist = new JSONArray(
							orderItems.get(i).mPhotoList);
					item.put("ProductId",
							Integer.toString(orderItems.get(i).mType));
					item.put("Count",
							Integer.toString(orderItems.get(i).mCount));
					item.put("Size", "");
					item.put("Color",
							Integer.toString(orderItems.get(i).mColor));
					item.put("Cover",
							Integer.toString(orderItems.get(i).mCover));
					item.put("Paper", orderItems.get(i).mPaperType);
					item.put("Binding",
							Integer.toString(orderItems.get(i).mBinding));
					
					if(orderItems.get(i).mType==1003)
						item.put("Page", Integer.toString(orderItems.get(i).mPage*2));
					else
						item.put("Page", Integer.toString(orderItems.get(i).mPage));
					item.put("PhotoList", photolist);
					item.put("XmlText", orderItems.get(i).mXmlText);
					item.put("WorkId", orderItems.get(i).mWorkid);
					item.put("Name", orderItems.get(i).mName);
					item.put("IsOptimize",
							Integer.toString(orderItems.get(i).mIsOptimize));
					works.put(item);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
		return works;

	}

	/**
	 * onActivityResult 新建地址/选择地址/使用优惠券的返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled returns leave the address, courier and coupon
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_ADDRESS_REQUEST: {
				// A picked address replaces the shown one, sets addressID and hasAddress, and
				// resets the courier to type 2 with a new postage request, as the address list
				// response does.
				final Address address = (Address) data.getSerializableExtra("address");
				if (data != null && address != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							addressTV.setText(address.getAddress().replaceAll("[$]", " "));
							nameTV.setText(address.getName());
							if (address.getPhoneNum() == null
									|| address.getPhoneNum().equals("")) {
								phoneNumTV.setText(address.getTelphone());
							} else {
								phoneNumTV.setText(address.getPhoneNum());
							}
							hasAddress = true;

							addressID = address.getAddressID();
							deliveryString = "2";
							excuteGetPostages(2, true);
							optionTV.setText("顺丰快递");
						}
					});

				}
				break;
			}
			case CREATE_ADDRESS_REQUEST:
				// The new address is not read from the result; the whole list is fetched again, so
				// the dialogs or the default-address path run anew.
				excuteGetAddress();
				break;
			case USED_COUPON_REQUEST:
				if(data!=null){
				String coupon = data.getStringExtra("coupon");
				String name = data.getStringExtra("name");
				// The code and display name from the coupon list go to activation with the
				// progress dialog shown.
				excuteGetPromoCode(name, coupon, true);
				}
				break;
			default:
				break;
			}
		}
	}
}
