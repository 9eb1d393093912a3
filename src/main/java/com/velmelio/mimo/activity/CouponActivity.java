/*
 * Lists the signed-in user's coupons and lets them redeem a code in a popup. onCreate wires the
 * views, then initData posts the stored uid and token to the promotion list endpoint and either
 * fills the list through CouponAdapter or shows the empty panel with the server message. The popup
 * built by showExchangeCoupon assigns the views that ActivatePromotion's callback writes into, so
 * it has to be open before a code is submitted. A redeemed coupon is appended to the shared
 * coupons list, and the adapter is notified when the popup closes. With the Type extra "used",
 * picking a coupon from the list or from the popup returns its code and name as the activity
 * result.
 */
package com.velmelio.mimo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.Coupon;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.widget.TextChange;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Filled by initData and appended to by ActivatePromotion. The CouponAdapter holds this same
	 * list object, so appended coupons show up after notifyDataSetChanged, and the item-click
	 * position indexes the rows that are shown.
	 */
	private ArrayList<Coupon> coupons;
	private ImageView couponback;
	private LinearLayout notcoupon, ll_coupon,ll_nullcoupon;
	private TextView tv_couponerror,exchangecoupon, backmsg, jh_name, jhtv_discount, jh_discount, jh_endtime;
	private ListView lv_coupon;
	private EditText ed_coupon;
	private String type;
	private CouponAdapter couponAdapter;
	GetApp application;
	Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		application=(GetApp)getApplicationContext();
		mTracker=application.getDefaultTracker();
		initView();
		initData();
	}

	@Override
	public void onResume(){		
		super.onResume();
		// Runs on every resume, so returning to this screen from another one sends a further
		// screen-view hit.
		mTracker.setScreenName("优惠券");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

	private void initView() {
		ll_nullcoupon=findViewById(R.id.ll_nullcoupon);
		tv_couponerror=findViewById(R.id.tv_couponerror);
		couponback = findViewById(R.id.couponback);
		couponback.setOnClickListener(this);

		exchangecoupon = findViewById(R.id.exchangecoupon);
		exchangecoupon.setOnClickListener(this);

		lv_coupon = findViewById(R.id.lv_coupon);
		// Decides the mode: a null, empty or unrecognised value leaves the list read-only, and
		// only "used" makes a tapped item a result for the caller.
		type = getIntent().getStringExtra("Type");
		if (type == null || type.equals("")) {

		} else {
			if (type.equals("used")) {
				// In "used" mode, picking a coupon returns it to the caller
				lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// The position maps straight into coupons because the adapter was built on
						// that same list and returns position as the item id.
						intent.putExtra("coupon", coupons.get(position)
								.getPromotionCode());
						intent.putExtra("name", coupons.get(position).getName());
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		}
	}

	/**
	 * Loading needs a stored uid, which is read from the "data" preferences. A blank or
	 * whitespace-only uid shows a toast and finishes the activity before any request is sent.
	 */
	private void initData() {

		SharedPreferences sp = getSharedPreferences("data",
				CouponActivity.MODE_PRIVATE);
		if (sp.getString("uid", "") == null
				|| sp.getString("uid", "").trim().equals("")) {
			Toast.makeText(this, "未登录，请登录！", Toast.LENGTH_SHORT).show();
			finish();
			// Returning here stops the request from being built after finish() has been called.
			return;
		}
		RequestParams pa = new RequestParams();
		pa.addBodyParameter("consumer_key", MIMO.Consumer_key);
		pa.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		// A missing token is sent as an empty string, so the server, not this code, decides
		// whether the session is still valid.
		pa.addBodyParameter("oauth_token", sp.getString("token", ""));
		pa.addBodyParameter("user_id", sp.getString("uid", ""));
		pa.addBodyParameter("versionName", GetApp.versionName);
		pa.addBodyParameter("mobileType", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/AcquirePromotionList", pa,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.show(CouponActivity.this, "请稍候...", false,
								false, null);
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {
						try {
							// The reply must hold Success, Msg and Level. If any of them is
							// missing, a JSONException skips the view updates, but the progress
							// dialog is still dismissed below.
							JSONObject jsonObject = new JSONObject(msg.result);							
							String successString = jsonObject.getString("Success");
							String msgString = jsonObject.getString("Msg");
							String levelString = jsonObject.getString("Level");
							// Success is compared as text, so a JSON boolean true and the string
							// "true" both count as success.
							if (successString.equals("true")) {
								JSONObject datajsonObject = jsonObject.getJSONObject("Data");
								JSONArray array = datajsonObject.getJSONArray("PromotionList");
								coupons = Getcoupon(array);
								// A new adapter is set on every load, wrapping the freshly parsed
								// list that is also stored in the field.
								couponAdapter=new CouponAdapter(coupons,CouponActivity.this);
								lv_coupon.setAdapter(couponAdapter);
								// An empty PromotionList is treated like a failure for display:
								// the list is hidden and the empty panel is shown, but without an
								// error message.
								if(coupons.size()>0){
									lv_coupon.setVisibility(View.VISIBLE);
								}else{
									lv_coupon.setVisibility(View.GONE);
									ll_nullcoupon.setVisibility(View.VISIBLE);
								}
							} else {
								lv_coupon.setVisibility(View.GONE);
								ll_nullcoupon.setVisibility(View.VISIBLE);
								// On a server-side refusal, the server's Msg becomes the text of
								// the empty panel.
								tv_couponerror.setText(msgString);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
						// Placed after the try/catch so the dialog opened in onStart is closed on
						// both the parse-success and the parse-error paths.
						CustomProgress.disms();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						lv_coupon.setVisibility(View.GONE);
						ll_nullcoupon.setVisibility(View.VISIBLE);
						tv_couponerror.setText("网络连接失败请重试");
						CustomProgress.disms();
					}
				});
	}

	/**
	 * Redeems a code typed into the popup. The callback writes into ll_coupon, notcoupon, backmsg
	 * and the jh_ views, which only showExchangeCoupon assigns, so that popup must already be
	 * showing.
	 */
	public void ActivatePromotion(String promotion_code) {
		SharedPreferences sp = getSharedPreferences("data",
				CouponActivity.MODE_PRIVATE);
		if (sp.getString("uid", "") == null
				|| sp.getString("uid", "").trim().equals("")) {
			Toast.makeText(this, "未登录，请登录！", Toast.LENGTH_SHORT).show();
			finish();
		}
		RequestParams pa = new RequestParams();
		pa.addBodyParameter("consumer_key", MIMO.Consumer_key);
		pa.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		pa.addBodyParameter("oauth_token", sp.getString("token", ""));
		pa.addBodyParameter("user_id", sp.getString("uid", ""));
		// The code is trimmed again here, so whitespace around the code never reaches the server.
		pa.addBodyParameter("promotion_code", promotion_code.trim());
		pa.addBodyParameter("versionName", GetApp.versionName);
		pa.addBodyParameter("mobileType", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/ActivatePromotion", pa,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.show(CouponActivity.this, "请稍候...", false,
								false, null);
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {
						try {
							JSONObject jsonObject = new JSONObject(msg.result);
							Log.e("xxxx", "jsonObject==" + jsonObject.toString());
							String successString = jsonObject.getString("Success");
							String msgString = jsonObject.getString("Msg");
							if (successString.equals("true")) {
								// On success the popup swaps its error panel for a card that
								// describes the first coupon in the returned PromotionList.
								ll_coupon.setVisibility(View.VISIBLE);
								notcoupon.setVisibility(View.GONE);
								JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
								JSONArray array = dataJsonObject
										.getJSONArray("PromotionList");
								ArrayList<Coupon> getcoupon = Getcoupon(array);
								// The tag stores the redeemed code, so a tap on the card can
								// return it in "used" mode without parsing the reply again.
								ll_coupon.setTag(getcoupon.get(0)
										.getPromotionCode());
								// The first and last branches fill the card the same way; only
								// type "2" differs, because it hides the discount label and
								// reformats the value.
								if (getcoupon.get(0).getType().equals("8")
										|| getcoupon.get(0).getType()
												.equals("3")
										|| getcoupon.get(0).getType()
												.equals("4")) {
									jh_name.setText(getcoupon.get(0).getName());
									jh_discount.setText(getcoupon.get(0)
											.getDiscount());
									jh_endtime.setText(getcoupon.get(0)
											.getEndTime());

								} else if (getcoupon.get(0).getType()
										.equals("2")) {
									// Type "2" is a percentage discount, shown as tenths
									jh_name.setText(getcoupon.get(0).getName());
									jhtv_discount.setVisibility(View.GONE);
									// The raw discount is divided by ten and the suffix is
									// appended. For example, "85" becomes 8.5 and the card reads
									// "8.5折", while "80" gives "8.0折" because a double is
									// concatenated.
									jh_discount
											.setText((Double.parseDouble(getcoupon
													.get(0).getDiscount())) / 10
													+ "折");
									jh_endtime.setText(getcoupon.get(0)
											.getEndTime());
								} else {
									jh_name.setText(getcoupon.get(0).getName());
									jh_discount.setText(getcoupon.get(0)
											.getDiscount());
									jh_endtime.setText(getcoupon.get(0)
											.getEndTime());
								}

								// If the initial load failed or has not finished, there is no list
								// yet, so an empty one and its adapter are created here so the new
								// coupon has somewhere to go.
								if (coupons == null) {
									coupons = new ArrayList<Coupon>();
									couponAdapter = new CouponAdapter(coupons, CouponActivity.this);
									lv_coupon.setAdapter(couponAdapter);
								}
								// Only the first coupon of the reply is appended, and the list
								// underneath the popup becomes visible even if it was showing the
								// empty panel before.
								coupons.add(getcoupon.get(0));
								lv_coupon.setVisibility(View.VISIBLE);
								ll_nullcoupon.setVisibility(View.GONE);
							} else {
								// A rejected code keeps the popup open, hides the card (keeping
								// its space with INVISIBLE) and shows the server's Msg, so the
								// user can try another code.
								ll_coupon.setVisibility(View.INVISIBLE);
								notcoupon.setVisibility(View.VISIBLE);
								backmsg.setText(msgString);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
						CustomProgress.disms();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Two toasts are queued, a generic one followed by the library's error
						// text, and the popup's error panel is set as well.
						Toast.makeText(CouponActivity.this, "失败",
								Toast.LENGTH_LONG).show();
						Toast.makeText(CouponActivity.this,
								s.toString(), Toast.LENGTH_LONG).show();

						ll_coupon.setVisibility(View.INVISIBLE);
						notcoupon.setVisibility(View.VISIBLE);
						backmsg.setText("网络连接失败");
						CustomProgress.disms();
					}
				});
	}

	/**
	 * Turns each PromotionList element into a Coupon. A null or empty array gives an empty list
	 * rather than null, so callers can call size() directly.
	 */
	private ArrayList<Coupon> Getcoupon(JSONArray jsoncoupon) {
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		if(jsoncoupon==null||jsoncoupon.length()==0){
			return coupons;
		}else{
			for (int i = 0; i < jsoncoupon.length(); i++) {
				Coupon item = new Coupon();
				// The try sits inside the loop, so an element missing any of these keys is skipped
				// alone and the rest are still returned, which can make the result shorter than
				// the array.
				try {
					JSONObject data = jsoncoupon.getJSONObject(i);
					item.setUserId(data.getString("UserId"));
					item.setName(data.getString("Name"));
					item.setPromotionId(data.getString("PromotionId"));
					item.setPromotionCode(data.getString("PromotionCode"));
					item.setStartTime(data.getString("StartTime"));
					item.setEndTime(data.getString("EndTime"));
					item.setUseTime(data.getString("UseTime"));
					item.setStatus(data.getString("Status"));
					item.setCode(data.getString("Code"));
					item.setCreaterId(data.getString("CreaterId"));
					item.setCreateTime(data.getString("CreateTime"));
					item.setDiscount(data.getString("Discount"));
					item.setIntroduce(data.getString("Introduce"));
					item.setPages(data.getString("Pages"));
					item.setPrintType(data.getString("PrintType"));
					item.setProductType(data.getString("ProductType"));
					item.setRemark(data.getString("Remark"));
					item.setRepeat(data.getString("Repeat"));
					item.setType(data.getString("Type"));
					item.setUpdateTime(data.getString("UpdateTime"));
					item.setWorksId(data.getString("WorksId"));
					coupons.add(item);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		
		}
		return coupons;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.couponback:
			finish();
			break;
		case R.id.exchangecoupon:
			showExchangeCoupon();
			break;
		}

	}

	/**
	 * Builds a new full-screen popup on each call and reassigns the shared view fields to its
	 * freshly inflated views, so ActivatePromotion always writes into the popup that is currently
	 * open.
	 */
	public void showExchangeCoupon() {
		RelativeLayout couponmain = findViewById(R.id.couponmain);
		View view = View.inflate(this, R.layout.exchangecoupon, null);
		final PopupWindow popupWindow = new PopupWindow(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation);
		// 0xb0000000 is black at alpha 0xb0 (176 of 255), which dims the screen behind the popup.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);

		TextView submit = view.findViewById(R.id.submit);
		ed_coupon = view.findViewById(R.id.ed_coupon);
		ed_coupon.addTextChangedListener(new TextChange(ed_coupon,this));
		// These fields are replaced each time the popup opens; earlier popups keep no link to
		// them.
		ll_coupon = view.findViewById(R.id.ll_coupon);
		jh_name = view.findViewById(R.id.jh_name);
		jhtv_discount = view.findViewById(R.id.jhtv_discount);
		jh_endtime = view.findViewById(R.id.jh_endtime);
		jh_discount = view.findViewById(R.id.jh_discount);
		// Tapping the redeemed-coupon card closes the popup. In "used" mode it hands the tagged
		// code back, and otherwise it refreshes the list so an appended coupon becomes visible.
		ll_coupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				if ("used".equals(type)) {
					Intent intent = new Intent();
					intent.putExtra("coupon", ll_coupon.getTag().toString());
					intent.putExtra("name", jh_name.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				} else if (couponAdapter != null) {
					couponAdapter.notifyDataSetChanged();
				}
			}
		});
		notcoupon = view.findViewById(R.id.notcoupon);
		backmsg = view.findViewById(R.id.msg);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String str = ed_coupon.getText().toString().trim();
				// An input that is empty after trimming is refused locally with a toast, and no
				// request is made.
				if (TextUtils.isEmpty(str)) {
					Toast.makeText(CouponActivity.this, "兑换码不能为空",
							Toast.LENGTH_LONG).show();
				} else {
					ActivatePromotion(ed_coupon.getText()
							.toString().trim());
				}
			}
		});
		ImageView exhangecouponback = view
				.findViewById(R.id.exhangecouponback);
		// Closing by the back icon also notifies the adapter, so a coupon redeemed before closing
		// appears in the list.
		exhangecouponback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				popupWindow.dismiss();
				if (couponAdapter != null) {
					couponAdapter.notifyDataSetChanged();
				}
			}
		});

		// The anchor view only supplies a window token and a reference point; with MATCH_PARENT
		// for both sizes, the popup covers the whole window.
		popupWindow.showAtLocation(couponmain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Displays a list of Coupon objects, one row each. It reads the list it was given at
	 * construction, so changes to that list need notifyDataSetChanged to show.
	 */
	public class CouponAdapter extends BaseAdapter {
		private Context context;
		private List<Coupon> list;

		public CouponAdapter(List<Coupon> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, matching the index that the item-click handler uses.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call, so hiding tv_discount for one row cannot carry
			// over into another row.
			View view = View.inflate(context, R.layout.item_coupon, null);
			TextView tv_discount = view
					.findViewById(R.id.tv_discount);
			TextView discount = view.findViewById(R.id.discount);
			TextView name = view.findViewById(R.id.name);
			TextView endTime = view.findViewById(R.id.endtime);
			Coupon coupon = list.get(position);
			if (coupon.getType().equals("8") || coupon.getType().equals("3")
					|| coupon.getType().equals("4")) {
				discount.setText(coupon.getDiscount());
				name.setText(coupon.getName());
				endTime.setText(coupon.getEndTime());

			} else if (coupon.getType().equals("2")) {
				// Same tenths rule as the popup card: a discount of "75" becomes 7.5 and is shown
				// as "7.5折".
				double z = (Double.parseDouble(coupon.getDiscount())) / 10;
				discount.setText(z + "折");
				tv_discount.setVisibility(View.GONE);
				name.setText(coupon.getName());
				endTime.setText(coupon.getEndTime());

			} else {
				discount.setText(coupon.getDiscount());

				name.setText(coupon.getName());
				endTime.setText(coupon.getEndTime());

			}
			return view;
		}
	}
}
