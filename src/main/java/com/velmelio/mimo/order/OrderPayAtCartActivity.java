/*
 * Shows a cart order prepared by the previous screen, lets the user pick a payment method and
 * optionally spend points, then submits the order and starts payment. Order data arrives as Intent
 * extras. getOrderInfo fills the views, and addOrderInfoItems adds one row per item while
 * collecting thumbnail URLs. On the first submit tap the activity binds UploadService to upload
 * those URLs. A successful upload runs PostOrdersTask, whose SubmitOrders reply sets OrderId and
 * payOrderCode; Payment is then called, going through OrderByIntegral first when points are on.
 * The tag on payment_LL is the shared state that picks the route: "0" none, "1" Alipay, "2"
 * WeChat, "3" prepaid balance, and "4" or "5" prepaid plus an Alipay or WeChat top-up.
 */
package com.velmelio.mimo.order;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AliPayManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.callback.FinishUploadCallback;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.OrderItem;
import com.velmelio.mimo.common.SmallImageManager;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.NetWorkUtil;
import com.velmelio.mimo.util.UploadService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

//提交订单(确认订单)
public class OrderPayAtCartActivity extends BaseActivity implements
		View.OnClickListener, FinishUploadCallback {
	private static final String TAG = "OrderPayAtCartActivity";
	LinearLayout backIV;
	TextView rightTV;
	TextView middleTV;
	ViewGroup orderinfo_items;
	TextView addressTV,
			nameTV,
			phoneNumTV,
			orderCodeTV,
			isUseTV,
			optionTV,
			deliveryPriceTV,
			remarkTV,
			totalPriceTV,
			balanceTV, mPromot_TV;
	Button postOrderBtn;

	private TextView gift_balance_TV;// 送礼余额
	CheckBox integral_CB;
	private TextView order_TV;
	private RadioGroup payment_RG;
	private RadioButton alipay_RB, wechatpay_RB, yucunpay_RB;
	private TextView more_money_TV;// 超出额度
	LinearLayout payment_money_LL;// 支付属性
	private PopupWindow popupWindow; // 底部弹出框
	private double yucun_money, gift_money;// 预存金额，赠送金额
	RelativeLayout payment_LL;// 支付
	LinearLayout choose_payment_LL;// 选择支付框
	private TextView payment_TV;// 支付方式文本
	private LinearLayout tips_LL;
	LinearLayout gift_balance_LL;
	private LinearLayout checkbox_ll;

	TextView balance_tipsTV, remain_TV;// 提示：需要补缴的余额、积分抵用

	/**
	 * Toggles the payment chooser panel: true means the next tap on payment_LL opens it, false
	 * means that tap closes it.
	 */
	boolean isShow = true;
	String deliveryString = "1";// 配送方式
	String addressID = "";// 地址ID
	String promoCode = ""; // 优惠码
	/**
	 * Increased by addOrderInfoItems with each item's undiscounted price times count; the points
	 * handler resets it to totalBookMoney when points are turned off.
	 */
	double totalMoney = 0.00;// 订单金额

	GetApp application;
	NetWorkUtil checkNetwork;
	SharedPreferences sp;
	DecimalFormat df;
	/**
	 * Becomes true only after the photo upload reports success through finishCallback; onClick
	 * uses it to choose between starting the upload and submitting or paying.
	 */
	boolean hasCheckPhoto = false;

	/**
	 * Holds the same undiscounted sum as totalMoney but is only ever added to, so it is the value
	 * totalMoney is restored from.
	 */
	double totalBookMoney;
	UploadService uploadService;

	private SharedPreferences mShare;
	private IWXAPI api;
	/**
	 * Empty until SubmitOrders succeeds. Afterwards it is sent with every payment request and
	 * saved to the "orderId" preferences by Payment, and onClick pays instead of submitting again.
	 */
	String OrderId = "";
	/**
	 * Code from the SubmitOrders reply that Alipay payments are made against.
	 */
	String payOrderCode = "";
	/**
	 * Set from the submitted order's TotalMoney, or from the OrderByIntegral reply when points are
	 * used; the submit button pays this once the photo check has passed.
	 */
	String mPrice = "";
	/**
	 * Delivery fee as display text from the Intent. It may carry a ￥ sign, which the points
	 * handler strips before parsing.
	 */
	String delivery_price;
	/**
	 * True while this activity holds a binding to UploadService, so onDestroy unbinds only when a
	 * binding exists.
	 */
	boolean isBind = false;
	/**
	 * Parsed delivery fee. It is set only when points are turned on, so it is 0 before that.
	 */
	double deliveryPrice;
	/**
	 * Mirrors the points checkbox; read after SubmitOrders to decide whether OrderByIntegral runs
	 * before Payment.
	 */
	boolean isChecked = false;
	/**
	 * Points balance as a string from the "data" preferences, defaulting to "0".
	 */
	String remain;
	/**
	 * Set by getYuCunMoney to the part not covered by the gift and prepaid balances. The radio
	 * handler shows it when switching from prepaid ("3") to the mixed routes "4" or "5".
	 */
	double realPayMoney;// 真正需要支付的金额
	/**
	 * Amount currently payable, as a plain number string without the ￥ sign. It is reduced by
	 * points, restored from money, and overwritten by the OrderByIntegral reply.
	 */
	String totalMoney_tv;
	String promot_money;
	/**
	 * Original order amount from the Intent, kept unchanged so that turning points off can restore
	 * totalMoney_tv.
	 */
	String money;

	/* Google分析 */
	Tracker mTracker;
	// 上传实例
	UploadService.UploadFinishCallback finishCallback = new UploadService.UploadFinishCallback() {// 回调接口，用于上传完成后的返回事件处理
				// 上传完成回调，更新交互状态
				@Override
				public void onFinish(Boolean succ, String msg) {
					// On success the photo check is marked done and the service binding is
					// dropped. isBind is cleared so onDestroy does not unbind a second time. The
					// order is then submitted with the extras the previous screen passed.
					if (succ) {
						hasCheckPhoto = true;
						hideProgressDialog();
						unbindService(sc);
						isBind = false;
						Toast.makeText(
								OrderPayAtCartActivity.this, "检查图片上传成功!",
								Toast.LENGTH_SHORT).show();
						Intent intent = getIntent();
						String remark = intent.getStringExtra("Remark");
						String promoCode = intent.getStringExtra("PromoCode");
						String deliveryFeeDiscount = intent
								.getStringExtra("deliveryFeeDiscount");
						String deliveryType = intent
								.getStringExtra("deliveryType");
						String addressId = intent.getStringExtra("addressId");
						String orderInfos = intent.getStringExtra("OrderInfos");
						Log.e("xxxx", "orderInfos===" + orderInfos.toString());
						new PostOrdersTask().execute(remark, promoCode,
								deliveryType, addressId, orderInfos,
								deliveryFeeDiscount);
					} else {
						// On failure hasCheckPhoto stays false, so the next tap on the submit
						// button binds the service and uploads again.
						showNetError();
						hideProgressDialog();
						hasCheckPhoto = false;
					}
				}

				// 上传进度回调
				@Override
				public void onProgressChange(long sum, long now) {
					// Checking both values keeps the division away from zero. The percentage uses
					// long arithmetic: sum 200 and now 50 give 50 * 100 / 200 = 25.
					if (sum > 0 && now > 0) {
						final int progress = (int) (now * 100 / sum);
						// The dialog is a view, so the update is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setDialogProgress(progress);
							}
						});
					}
				}

				@Override
				public void onSurplus(int sum) {

				}
			};
	/**
	 * Thumbnail URLs collected by addOrderInfoItems, one per order item in list order. They are
	 * handed to UploadService when the service connects.
	 */
	ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_order_pay);

		application = (GetApp) getApplicationContext();
		mTracker = application.getDefaultTracker();

		mShare = getSharedPreferences("config", MODE_PRIVATE);

		// The WeChat API object is created and registered once here; WechatPay registers it again
		// with the app id the server returns before sending a request.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// initialView must run first, because getOrderInfo writes into the views it looks up and
		// reads sp, which it sets.
		initialView();
		getOrderInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a screen view to Google Analytics each time the screen comes to the front.
		mTracker.setScreenName("订单信息（确认信息）");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void initialView() {
		sp = getSharedPreferences("data", MODE_PRIVATE);
		// finish() only schedules closing. When the user id is missing, the rest of this setup and
		// getOrderInfo still run.
		if (sp.getString("uid", "") == null
				|| sp.getString("uid", "").trim().equals("")) {
			Toast.makeText(OrderPayAtCartActivity.this, "未登录，请登录！",
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// Two decimals with a dot separator whatever the device locale. DecimalFormat rounds
		// half-even, so 12.5 becomes "12.50" and 0.125 becomes "0.12".
		df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));

		backIV = findViewById(R.id.back);
		// 设置右边的显示
		rightTV = findViewById(R.id.right_tv);
		middleTV = findViewById(R.id.middle_tv);
		middleTV.setText("提交订单");

		orderinfo_items = this
				.findViewById(R.id.orderinfo_items);
		addressTV = findViewById(R.id.addressTV);
		nameTV = findViewById(R.id.nameTV);
		phoneNumTV = findViewById(R.id.phoneNumTV);
		orderCodeTV = findViewById(R.id.orderCodeTV);
		optionTV = findViewById(R.id.optionTV);
		deliveryPriceTV = findViewById(R.id.deliveryPriceTV);
		remarkTV = findViewById(R.id.remarkTV);
		totalPriceTV = findViewById(R.id.totalPriceTV);
		isUseTV = findViewById(R.id.isUseTV);
		postOrderBtn = findViewById(R.id.postOrderBtn);
		balanceTV = findViewById(R.id.balance_tv);
		balance_tipsTV = findViewById(R.id.balance_tips);
		tips_LL = findViewById(R.id.tips_11);
		payment_LL = findViewById(R.id.payment_ll);
		choose_payment_LL = findViewById(R.id.choose_payment_ll);
		alipay_RB = findViewById(R.id.alipay_rb);
		order_TV = findViewById(R.id.order_tv);
		gift_balance_TV = findViewById(R.id.gift_balance_tv);
		gift_balance_LL = findViewById(R.id.gift_balance_ll);
		integral_CB = findViewById(R.id.integral_cb);

		order_TV.setText("订单信息");
		alipay_RB.setCompoundDrawablePadding(25);
		wechatpay_RB = findViewById(R.id.wechatpay_rb);
		wechatpay_RB.setCompoundDrawablePadding(25);
		yucunpay_RB = findViewById(R.id.yucunpay_rb);
		yucunpay_RB.setCompoundDrawablePadding(25);
		payment_RG = findViewById(R.id.payment_rg);
		payment_TV = findViewById(R.id.payment_tv);
		payment_money_LL = findViewById(R.id.payment_money_ll);
		more_money_TV = findViewById(R.id.more_money);
		mPromot_TV = findViewById(R.id.disprice);
		remain_TV = findViewById(R.id.remain_tv);

		checkbox_ll = findViewById(R.id.checkbox_ll);

		isUseTV.setVisibility(View.GONE);
		orderCodeTV.setVisibility(View.GONE);
		postOrderBtn.setVisibility(View.VISIBLE);
		rightTV.setVisibility(View.INVISIBLE);
		rightTV.setText("撤销");
		// Clicks for the submit button, the back area, the right-hand text and the payment row all
		// go to onClick.
		postOrderBtn.setOnClickListener(this);
		rightTV.setOnClickListener(this);
		backIV.setOnClickListener(this);
		payment_LL.setOnClickListener(this);
		// 使用积分
		integral_CB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						if (checked) {// 使用积分
							// The fee text may carry a ￥ sign, so it is removed before parsing.
							deliveryPrice = Double.parseDouble(delivery_price.replace("￥", ""));// 运费
							remain_TV.setVisibility(View.VISIBLE);
							// 结算积分
							Log.e(TAG, "remain: " + remain);
							Log.e(TAG, "totalMoney:" + totalMoney);
							Log.e(TAG, "totalMoney_tv: " + totalMoney_tv);
							// 可转换金额(积分 / 50)
							double allRemove_Money = Double.parseDouble(remain) / 50;
							Log.e(TAG, "allRemove_Money:" + allRemove_Money);
							Log.e(TAG, "delivery_price:" + "邮费 " + delivery_price);
							// 实际转换金额
							double realRemove_Money = (Double.parseDouble(totalMoney_tv) - deliveryPrice) * 0.2; // 不能包含邮费
							Log.e(TAG, "realRemove_Money:" + realRemove_Money);

							// Points cover at most 20% of the goods amount, fee excluded. For
							// example, 1000 points give 1000 / 50 = 20.00; with a total of 120 and
							// a fee of 10 the cap is (120 - 10) * 0.2 = 22, so the else branch
							// spends all 1000 points and the total becomes 100.00. With 2000
							// points (40.00) the cap applies: (int)(22 * 50) = 1100 points are
							// used and the total becomes 98.00.
							if (allRemove_Money > realRemove_Money) {// 积分有剩
								remain_TV.setText("使用"
										+ (int) (realRemove_Money * 50) + "积分抵用"
										+ df.format(realRemove_Money) + "元");
								double useRemain_totalMoney = Double.parseDouble(totalMoney_tv) - realRemove_Money;
								Log.e(TAG, "使用积分，积分有剩:" + useRemain_totalMoney);
								totalMoney_tv = String.valueOf(useRemain_totalMoney);
								totalPriceTV.setText("￥" + df.format(Double.parseDouble(totalMoney_tv)));
							} else {// 积分用尽
								remain_TV.setText("使用"
										+ (int) (allRemove_Money * 50) + "积分抵用"
										+ df.format(allRemove_Money) + "元");
								double useRemain_totalMoney = Double.parseDouble(totalMoney_tv) - allRemove_Money;
								Log.e(TAG, "使用积分，积分用尽:" + useRemain_totalMoney);
								totalMoney_tv = String
										.valueOf(useRemain_totalMoney);
								totalPriceTV.setText("￥" + df.format(Double.parseDouble(totalMoney_tv)));
							}
							// Read after SubmitOrders to route payment through OrderByIntegral.
							isChecked = true;
						} else {
							// Unchecking restores the amount from money rather than adding the
							// discount back, so repeated toggling never stacks reductions.
							totalMoney_tv = money;
							totalPriceTV.setText("￥" + df.format(Double.parseDouble(totalMoney_tv)));
							totalMoney = totalBookMoney;
							remain_TV.setVisibility(View.INVISIBLE);
							isChecked = false;
						}
					}
				});
		payment_RG
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case writes the payment route into the tag on payment_LL, which
						// excutePostOrders and Payment read later.
						switch (checkedId) {
						case R.id.alipay_rb:// 支付宝
							Log.e(TAG, "getTag: "
									+ payment_LL.getTag().toString());
							// Tag "3" means prepaid was the current choice, and in the top-up case
							// the chooser stays open. Alipay then becomes the mixed route "4" and
							// the shown total is the top-up realPayMoney. Otherwise plain Alipay
							// "1" shows the full payable amount.
							if (payment_LL.getTag().toString().equals("3")) {// 有补缴
								payment_LL.setTag("4");
								String realMoney = df.format(realPayMoney);
								totalPriceTV.setText("￥" + realMoney);
							} else {
								payment_LL.setTag("1");
								String realMoney = df.format(Double
										.parseDouble(totalMoney_tv));
								totalPriceTV.setText("￥" + realMoney);
							}
							payment_TV.setVisibility(View.VISIBLE);
							payment_TV.setText("支付宝");
							choose_payment_LL.setVisibility(View.GONE);
							payment_money_LL.setVisibility(View.INVISIBLE);
							gift_balance_LL.setVisibility(View.INVISIBLE);
							break;
						case R.id.wechatpay_rb:// 微信
							Log.e(TAG, "getTag: "
									+ payment_LL.getTag().toString());
							// Same rule as the Alipay case: "3" turns into the mixed WeChat route
							// "5", otherwise the tag becomes plain WeChat "2".
							if (payment_LL.getTag().toString().equals("3")) {// 有补缴
								payment_LL.setTag("5");
								String realMoney = df.format(realPayMoney);
								totalPriceTV.setText("￥" + realMoney);
							} else {
								payment_LL.setTag("2");
								String realMoney = df.format(Double
										.parseDouble(totalMoney_tv));
								totalPriceTV.setText("￥" + realMoney);
							}
							payment_TV.setVisibility(View.VISIBLE);
							payment_TV.setText("微信支付");
							choose_payment_LL.setVisibility(View.GONE);
							payment_money_LL.setVisibility(View.INVISIBLE);
							gift_balance_LL.setVisibility(View.INVISIBLE);
							break;
						case R.id.yucunpay_rb:// 预存
							payment_TV.setVisibility(View.VISIBLE);
							payment_TV.setText("预存支付");
							// Set before the balance request, so its reply can reset it to "0"
							// when both balances are zero or the request fails.
							payment_LL.setTag("3");
							getYuCunMoney();
							break;
						default:
							break;
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.postOrderBtn:
			// Tag "0" means no method is chosen; tapping the payment row always resets to it.
			if (payment_LL.getTag().equals("0")) {
				Toast.makeText(OrderPayAtCartActivity.this, "请选择其中一种支付方式",
						Toast.LENGTH_SHORT).show();
			} else {

				// Only the first tap uploads; once the photo check succeeded, later taps submit the
				// order again if none was created, or else go straight to payment for it.
				if (hasCheckPhoto) {
					Log.e(TAG, "payOrderCode===" + payOrderCode + "---" + "mPrice===" + mPrice);
					if (OrderId.equals("")) {
						Intent orderIntent = getIntent();
						new PostOrdersTask().execute(orderIntent.getStringExtra("Remark"),
								orderIntent.getStringExtra("PromoCode"),
								orderIntent.getStringExtra("deliveryType"),
								orderIntent.getStringExtra("addressId"),
								orderIntent.getStringExtra("OrderInfos"),
								orderIntent.getStringExtra("deliveryFeeDiscount"));
					} else {
						Payment(mPrice);
					}
				} else {
					// 开启后台服务,上传数据
					Intent intent = new Intent(OrderPayAtCartActivity.this, UploadService.class);
					// Binding only opens the service connection. The upload itself begins in
					// sc.onServiceConnected, and the order is submitted from finishCallback once
					// the upload succeeds. BIND_AUTO_CREATE creates the service if it is not
					// running.
					bindService(intent, sc, Context.BIND_AUTO_CREATE);
					isBind = true;
				}
			}
			break;
		case R.id.payment_ll:
			// Opening or closing the chooser clears every radio button and resets the tag to "0".
			// The user has to pick a method again, and the prepaid option is shown again even if a
			// top-up had hidden it.
			payment_LL.setTag("0");
			alipay_RB.setChecked(false);
			wechatpay_RB.setChecked(false);
			yucunpay_RB.setChecked(false);
			tips_LL.setVisibility(View.INVISIBLE);
			payment_money_LL.setVisibility(View.INVISIBLE);
			gift_balance_LL.setVisibility(View.INVISIBLE);
			payment_TV.setVisibility(View.INVISIBLE);
			if (isShow) {
				choose_payment_LL.setVisibility(View.VISIBLE);
				yucunpay_RB.setVisibility(View.VISIBLE);
				isShow = false;
			} else {
				choose_payment_LL.setVisibility(View.GONE);
				isShow = true;
			}
			break;
		case R.id.right_tv:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Adds one row per item, priced by quantity tier. Each item's undiscounted price times count
	 * is added to totalMoney and totalBookMoney, and its thumbnail is queued for upload.
	 */
	private void addOrderInfoItems(ArrayList<OrderItem> orderItems) {
		// 固定布局，直接添加数据

		double totalMoney = 0;
		for (int i = 0; i < orderItems.size(); i++) {
			Integer page = orderItems.get(i).mPage;
			// 卡片按双面计页
			if (orderItems.get(i).mType == 1003) {
				// Cards (type 1003) show twice their page count; for example, 10 pages are shown
				// as 20.
				page = page * 2;
			}
			String transform_money = null;
			double hejitotal_Moeny = 0;
			// 按数量折扣计算合计金额
			if (orderItems.get(i).mCount < 10) {// 原价
				transform_money = df.format(orderItems.get(i).mPrice * orderItems.get(i).mCount);
			} else if (orderItems.get(i).mCount >= 10 && orderItems.get(i).mCount <= 29) {// 八折
				transform_money = df.format(orderItems.get(i).mPrice * orderItems.get(i).mCount * 0.8);
			} else if (orderItems.get(i).mCount >= 30 && orderItems.get(i).mCount <= 50) {// 七五折
				transform_money = df.format(orderItems.get(i).mPrice * orderItems.get(i).mCount * 0.75);
			} else if (orderItems.get(i).mCount >= 51 && orderItems.get(i).mCount <= 100) {// 七折
				transform_money = df.format(orderItems.get(i).mPrice * orderItems.get(i).mCount * 0.7);
			} else if (orderItems.get(i).mCount > 100) {// 六七折
				transform_money = df.format(orderItems.get(i).mPrice * orderItems.get(i).mCount * 0.67);
			}
			
			// Every int count falls into one tier, and anything below 10 (zero and negatives
			// included) takes the first. transform_money is therefore always set here.
			// hejitotal_Moeny restarts at 0 for each item, so it holds only this item's tiered
			// total.
			hejitotal_Moeny += Double.parseDouble(transform_money);
			addOrderInfoItem(orderItems.get(i).mThumbnail,
					Integer.toString(orderItems.get(i).mType),
					Integer.toString(page), orderItems.get(i).mName,
					hejitotal_Moeny + "", Integer.toString((orderItems.get(i).mCount)),
					Integer.toString(orderItems.get(i).mColor),
	    			orderItems.get(i).mr_type,
	    			orderItems.get(i).paper);
			
			// 计算各种不同类型的产品总价格
			this.totalMoney += (orderItems.get(i).mPrice)
					* (orderItems.get(i).mCount);
			this.totalBookMoney += (orderItems.get(i).mPrice)
					* (orderItems.get(i).mCount);
			// 上传
			urls.add(orderItems.get(i).mThumbnail);
		}
		Log.e(TAG, "每本书加起来的价格：" + totalMoney);
	}

	/**
	 * Fills one order row and appends it. Items with mr_type 1 are labelled with the paper's
	 * product name and a 张 page unit. All others map their type code to a fixed product label and
	 * use a p unit; a code not in the list leaves the label as inflated.
	 */
	public void addOrderInfoItem(String url, String type, String page,
			String bookName, String totalPrice, String count, String color,
			int mr_type, Paper paper) {

		// Passing the parent with attachToRoot false gives the row the parent's layout params
		// without adding it; addView does that once the row is filled.
		ViewGroup order = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.order_detail_item, orderinfo_items, false);
		ImageView imageview = order.findViewById(R.id.imageView);
		TextView typeTV = order.findViewById(R.id.typeTV);
		TextView pageTV = order.findViewById(R.id.pageTV);
		TextView bookNameTV = order.findViewById(R.id.bookNameTV);
		TextView book_count = order.findViewById(R.id.book_count);
		TextView totalPriceTV = order
				.findViewById(R.id.totalPriceTV);
		TextView colorTV = order.findViewById(R.id.colorTV);
		imageview.setImageDrawable(SmallImageManager.getInstance().loadImage(
				url));
		if(mr_type == 1){
			typeTV.setText("   " + paper.getProductName());
			pageTV.setText("   " + page + "张");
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
			pageTV.setText("  " + page + "p");
			bookNameTV.setText(bookName);
			book_count.setText(count);
			totalPriceTV.setText("￥" + totalPrice);
			Log.e(TAG, "商品单价："+ totalPrice);
			totalPriceTV.setTextColor(getResources().getColor(R.color.orange2));
			// Only colour values 4 and 6 get a label; any other value leaves the colour text as
			// inflated.
			if (color.equals("4"))
				colorTV.setText("四色");
			else if (color.equals("6"))
				colorTV.setText("六色");
			orderinfo_items.addView(order);
		}
	}

	private void getOrderInfo() {
		Intent intent = getIntent();
		intent.getStringExtra("Remark");
		intent.getStringExtra("PromoCode");
		intent.getStringExtra("deliveryType");
		intent.getStringExtra("addressId");
		intent.getStringExtra("OrderInfos");
		addressTV.setText(intent.getStringExtra("addressTV"));
		nameTV.setText(intent.getStringExtra("nameTV"));
		phoneNumTV.setText(intent.getStringExtra("phoneNumTV"));
		delivery_price = intent.getStringExtra("deliveryPriceTV");
		promot_money = intent.getStringExtra("promot_money");

		deliveryPriceTV.setText(delivery_price);
		remain = sp.getString("remain", "0");// 积分
		// 积分不足，点击提示积分不足
		if (Integer.parseInt(remain) < 50) {
			integral_CB.setClickable(false);
			checkbox_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Toast.makeText(OrderPayAtCartActivity.this, "没有足够积分", Toast.LENGTH_SHORT).show();
				}
			});
		}

		Log.e(TAG, "邮费：" + intent.getStringExtra("deliveryPriceTV"));
		deliveryPriceTV.setTextColor(getResources().getColor(R.color.orange2));
		optionTV.setText(intent.getStringExtra("optionTV"));
		remarkTV.setText(intent.getStringExtra("Remark"));
		//订单总金额
		money = intent.getStringExtra("totalMoneyTV");
		// The amount arrives as display text. The ￥ sign is stripped so that money and
		// totalMoney_tv hold a plain number for the later Double.parseDouble calls.
		money = money.replace("￥", "");
		Log.e(TAG, "money :" + money);
		totalMoney_tv = money;
		totalMoney_tv = totalMoney_tv.replace("￥", "");
		
		totalPriceTV.setText("￥" + totalMoney_tv);
		Log.e(TAG, "totleMoney=" + totalMoney_tv);
		// A coupon amount turns prepaid payment off: the prepaid radio is disabled and the user is
		// told the two cannot be combined. The string "null" is treated the same as a missing
		// value.
		if (promot_money == null || promot_money.equals("null") || promot_money.equals("")) {
			mPromot_TV.setText("");
			mPromot_TV.setTextColor(getResources().getColor(R.color.orange2));
		} else {
			yucunpay_RB.setEnabled(false);
			mPromot_TV.setText("￥" + "-" + promot_money);
			mPromot_TV.setTextColor(getResources().getColor(R.color.orange2));
			Toast.makeText(this, "优惠券与预存支付不能同时使用", Toast.LENGTH_LONG).show();
		}
		// The item list is read as a Serializable extra and cast to ArrayList<OrderItem>. Building
		// the rows also fills urls for the later upload.
		addOrderInfoItems((ArrayList<OrderItem>) intent
				.getSerializableExtra("orderItems"));
	}

	// 获取预存金钱
	private void getYuCunMoney() {
		// Posts the user's credentials to AcquireBalance. The reply holds the prepaid Balance and
		// GiftBalance, which decide how much of the payable amount is still left to pay.
		String url = MIMO.BETAURL + "UserCenter/AcquireBalance";
		RequestParams params = new RequestParams();
		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// A blocking progress dialog is shown for the request, and both outcomes dismiss
				// it.
				CustomProgress.show(OrderPayAtCartActivity.this, "请稍候...",
						false, false, null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgress.disms();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Log.e(TAG, "jsonObject，红包: " + jsonObject);
					String successString = jsonObject.getString("Success");
					String msgString = jsonObject.getString("Msg");
					// When Success is not "true" nothing on screen changes and the tag stays "3".
					if (successString.equals("true")) {
						payment_LL.getTag().toString();// 支付方式
						Log.e(TAG, "getTag: "+ payment_LL.getTag().toString());
						payment_money_LL.setVisibility(View.VISIBLE);
						gift_balance_LL.setVisibility(View.VISIBLE);
						JSONObject data = jsonObject.getJSONObject("Data");
						String balance = data.getString("Balance");
						String giftBalance = data.getString("GiftBalance");
						yucun_money = Double.parseDouble(balance);
						Log.e(TAG, "yucun_money=" + yucun_money);
						gift_money = Double.parseDouble(giftBalance);
						Log.e(TAG, "gift_money=" + gift_money);
						// With both balances at zero, prepaid cannot pay anything, so the tag
						// drops back to "0" and submit will ask for a method.
						if (yucun_money == 0 && gift_money == 0) {
							payment_LL.setTag("0");
						}
						Log.e(TAG, "四个价格 " + totalMoney_tv + totalMoney + "---" + deliveryPrice + "---" + yucun_money + "---" + gift_money);
						gift_balance_TV.setText(giftBalance);
						balanceTV.setText(balance);
						double useGiftBalance = Double.parseDouble(totalMoney_tv) - gift_money;
						Log.e(TAG, "useGiftBalance=" + useGiftBalance);
						// The gift balance is used first, then the prepaid balance. For example,
						// payable 100, gift 30 and balance 50 give 100 - 30 = 70 and 70 - 50 = 20.
						// A top-up of 20.00 is shown, the prepaid radio is hidden, and the tag
						// stays "3" until Alipay or WeChat turns it into "4" or "5". If the gift
						// alone covers the amount, the remainder is clamped to 0.
						if (useGiftBalance < 0) {
							useGiftBalance = 0;
							realPayMoney = useGiftBalance - yucun_money;
							df.format(realPayMoney);
							// When the balances cover everything, the total reads 0 and the
							// chooser closes, leaving prepaid ("3") as the route.
							if (realPayMoney <= 0) {
								realPayMoney = 0;
								totalPriceTV.setText("￥" + realPayMoney);
								choose_payment_LL.setVisibility(View.GONE);
								balance_tipsTV.setVisibility(View.INVISIBLE);
							} else {
								realPayMoney = useGiftBalance- yucun_money;
								String realMoney = df.format(realPayMoney);
								balance_tipsTV.setVisibility(View.VISIBLE);
								tips_LL.setVisibility(View.VISIBLE);
								yucunpay_RB.setVisibility(View.GONE);
								more_money_TV.setText("￥" + realMoney);
								totalPriceTV.setText("￥" + realMoney);
								more_money_TV.setTextColor(getResources()
										.getColor(R.color.orange2));
							}
						} else {// 需要补缴
							// The gift part leaves something here, and the prepaid balance is
							// checked against it; when the balance covers the rest, the display
							// shows 0.00.
							if ((useGiftBalance - yucun_money) <= 0) {
								totalPriceTV.setText("￥0.00");
								choose_payment_LL.setVisibility(View.GONE);
								balance_tipsTV.setVisibility(View.INVISIBLE);
							} else {
								realPayMoney = useGiftBalance- yucun_money;
								String realMoney = df.format(realPayMoney);
								Log.e(TAG, "realMoney= " + realMoney);
								balance_tipsTV.setVisibility(View.VISIBLE);
								tips_LL.setVisibility(View.VISIBLE);
								yucunpay_RB.setVisibility(View.GONE);
								more_money_TV.setText("￥" + realMoney);
								totalPriceTV.setText("￥" + realMoney);
								more_money_TV.setTextColor(getResources()
										.getColor(R.color.orange2));
							}
						}
						Toast.makeText(OrderPayAtCartActivity.this, msgString,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				CustomProgress.disms();
				// On failure prepaid is dropped (tag "0") and the full payable amount is shown
				// again.
				payment_LL.setTag("0");
				realPayMoney = Double.parseDouble(totalMoney_tv);
				String realMoney = df.format(realPayMoney);
				totalPriceTV.setText("￥" + realMoney);
				Toast.makeText(OrderPayAtCartActivity.this, "获取余额失败!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Submits the order through SubmitOrders, then pays it. On success it records OrderId and
	 * payOrderCode. It runs OrderByIntegral first when points are on, otherwise it pays the
	 * TotalMoney from the reply, and then it clears the local shopping_cart table. HttpUtils.send
	 * is asynchronous, so this method returns before any reply.
	 */
	public void excutePostOrders(String remark, String promoCode,
			String deliveryType, String addressId, String orderInfos,
			String deliveryFeeDiscount) {

		Log.e("xxxx", "excutePostOrders");
		String url = MIMO.BETAURL + "UserCenter/SubmitOrders";
		RequestParams pa = new RequestParams();

		pa.addBodyParameter("consumer_key", MIMO.Consumer_key);
		pa.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		pa.addBodyParameter("oauth_token", sp.getString("token", ""));
		pa.addBodyParameter("user_id", sp.getString("uid", ""));
		pa.addBodyParameter("OrderInfos", orderInfos);
		pa.addBodyParameter("Remark", remark);
		pa.addBodyParameter("PromoCode", promoCode);
		// PayType is chosen from the tag: Alipay and WeChat both send "2", and the prepaid routes
		// "3", "4" and "5" send "5". With tag "0" no PayType is added.
		if (payment_LL.getTag().toString().equals("1")) {// 支付宝
			pa.addBodyParameter("PayType", "2");
		} else if (payment_LL.getTag().toString().equals("2")) {// 微信支付
			pa.addBodyParameter("PayType", "2");
		} else if (payment_LL.getTag().toString().equals("3")
				|| payment_LL.getTag().toString().equals("4")
				|| payment_LL.getTag().toString().equals("5")) {// 混合支付
			pa.addBodyParameter("PayType", "5");
		}
		pa.addBodyParameter("deliveryFeeDiscount", deliveryFeeDiscount);
		pa.addBodyParameter("deliveryType", deliveryType);
		pa.addBodyParameter("addressId", addressId);
		pa.addBodyParameter("mobileType", "1");
		pa.addBodyParameter("versionName", GetApp.versionName);

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, pa,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String msg) {
						Log.i("OrderPayAtCartActivity", "注册失败onFailure " + msg);
						Toast.makeText(OrderPayAtCartActivity.this, "网络错误，提交失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {
						Log.i("OrderPayAtCartActivity", "注册成功onSuccess "
								+ msg.result);
						try {
							JSONObject jsonObject = new JSONObject(msg.result);
							String successString = jsonObject
									.getString("Success");
							String msgString = jsonObject.getString("Msg");
							if (successString.equals("true")) {
								JSONObject data = jsonObject
										.getJSONObject("Data");
								String Id = data.getString("Id");
								String orderCode = data.getString("PayOrderCode");
								String price = data.getString("TotalMoney");
								// Storing OrderId makes later taps on the submit button go to
								// Payment instead of submitting again.
								OrderId = Id;
								payOrderCode = orderCode;
								if (isChecked == true) {
									Toast.makeText(OrderPayAtCartActivity.this, "使用积分", Toast.LENGTH_SHORT).show();
									// Points are applied to the created order on the server. The
									// reply's TotalMoney replaces both mPrice and totalMoney_tv
									// and hides the checkbox, and this happens before Success is
									// checked.
									String url = MIMO.BETAURL + "UserCenter/OrderByIntegral";
									RequestParams pa = new RequestParams();
									pa.addBodyParameter("consumer_key", MIMO.Consumer_key);
									pa.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
									pa.addBodyParameter("oauth_token", sp.getString("token", ""));
									pa.addBodyParameter("user_id", sp.getString("uid", ""));
									pa.addBodyParameter("OrderId", OrderId);
									HttpUtils utils = new HttpUtils();
									utils.send(HttpRequest.HttpMethod.POST, url, pa, new RequestCallBack<String>() {
												@Override
												public void onSuccess(
														ResponseInfo<String> msg) {
													Log.e(TAG, "获取积分成功 " + msg.result);
													try {
														JSONObject jsonObj = new JSONObject(msg.result);
														String successString = jsonObj.getString("Success");
														String msgString = jsonObj.getString("Msg");
														JSONObject data = jsonObj.getJSONObject("Data");
														String realMoney = data.getString("TotalMoney");
														mPrice = realMoney;
														totalMoney_tv = realMoney;
														integral_CB.setVisibility(View.INVISIBLE);
														if (successString.equals("true")) {
															// Payment goes ahead only after the server accepts
															// the points. Otherwise its message is shown, and
															// the next submit tap calls Payment with mPrice.
															Payment(realMoney);
														} else {
															Toast.makeText(OrderPayAtCartActivity.this, msgString, Toast.LENGTH_SHORT).show();
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(
														HttpException e,
														String msg) {
													Toast.makeText(OrderPayAtCartActivity.this, msg,
															Toast.LENGTH_SHORT).show();
												}
											});
								} else {
									Toast.makeText(OrderPayAtCartActivity.this, "不使用积分", Toast.LENGTH_SHORT).show();
									// 没有使用积分
									mPrice = price;
									Payment(price);
								}

								// The cart table is cleared as soon as the order exists, whichever
								// payment path follows and without waiting for it. A failure to
								// clear is only printed.
								DBManager db = DBManager.getInstance(OrderPayAtCartActivity.this);
								db.open();
								try {
									db.deleteAll("shopping_cart");
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// With Success not "true", OrderId stays empty, so the next tap
								// submits the order again.
								Toast.makeText(OrderPayAtCartActivity.this, msgString,
										Toast.LENGTH_SHORT).show();

							}
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				});
	}

	/**
	 * Saves OrderId to the "orderId" preferences, then starts payment by tag. "1" calls AliPay
	 * with the given amount and payOrderCode, and "2" asks the server for WeChat data. "3", "4"
	 * and "5" first book the order against the prepaid balance through OrderByStoreValue. Tag "0"
	 * starts nothing after the save.
	 */
	public void Payment(String realMoney) {
		SharedPreferences sharedPreferences = getSharedPreferences("orderId", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("OrderId", OrderId);
		// commit() writes synchronously, so the id is stored before any payment screen opens.
		editor.commit();
		
		if (payment_LL.getTag().toString().equals("1")) {
			// 支付宝
			String callBackUrl = MIMO.BETAURL.substring(0,
					MIMO.BETAURL.length() - 7)
					+ "Order/AlipayBASDKNotify";
			AliPay(realMoney, callBackUrl, payOrderCode);
		} else if (payment_LL.getTag().toString().equals("2")) {
			// 微信
			String path = MIMO.BETAURL + "UserCenter/PrepareWeChatPayData";
			// The realMoney argument is not sent on this route; the server prepares the WeChat
			// data from OrderId.
			WechatPay(path);
		} else if (payment_LL.getTag().toString().equals("3")
				|| payment_LL.getTag().toString().equals("4")
				|| payment_LL.getTag().toString().equals("5")) {// 从预存
			Log.e(TAG, "调用OrderByStoreValue");
			RequestParams params = new RequestParams();
			params.addBodyParameter("consumer_key", MIMO.Consumer_key);
			params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
			params.addBodyParameter("oauth_token", sp.getString("token", ""));
			params.addBodyParameter("user_id", sp.getString("uid", ""));
			params.addBodyParameter("OrderId", OrderId);
			params.addBodyParameter("Promotion", "");
			String url = MIMO.BETAURL + "UserCenter/OrderByStoreValue";
			HttpUtils utils = new HttpUtils();
			utils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							CustomProgress.show(OrderPayAtCartActivity.this,
									"请稍候...", false, false, null);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							CustomProgress.disms();
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								Log.e(TAG, "OrderByStoreValue,onSuccess: "
										+ jsonObject);
								String successString = jsonObject
										.getString("Success");
								String msg = jsonObject.getString("Msg");
								if (successString.equals("true")) {
								JSONObject data = jsonObject.getJSONObject("Data");
								JSONObject orderList = data.getJSONObject("OrderList");
								// realOrderMoeny is the amount the server reports for the order
								// after the prepaid step, and the mixed Alipay route charges
								// exactly this amount.
								String realOrderPrice = orderList.getString("realOrderMoeny");
								Log.e(TAG, "realOrderPrice:=== " + realOrderPrice);
									// For tag "3", BalancePay settles the order with an empty
									// password, and the result screen opens with the reply's
									// Success flag.
									if (payment_LL.getTag().toString().equals("3")) {
										RequestParams params = new RequestParams();
										params.addBodyParameter("consumer_key",
												MIMO.Consumer_key);
										params.addBodyParameter(
												"consumer_secret",
												MIMO.Consumer_secret);
										params.addBodyParameter("oauth_token",
												sp.getString("token", ""));
										params.addBodyParameter("user_id",
												sp.getString("uid", ""));
										params.addBodyParameter("orderId",
												OrderId);
										params.addBodyParameter("password", "");
										String url = MIMO.BETAURL
												+ "UserCenter/BalancePay";
										HttpUtils utils = new HttpUtils();
										utils.send(HttpRequest.HttpMethod.POST, url,
												params,
												new RequestCallBack<String>() {

													@Override
													public void onStart() {
														super.onStart();
														CustomProgress
																.show(OrderPayAtCartActivity.this,
																		"请稍候",
																		false,
																		false,
																		null);
													}

													@Override
													public void onSuccess(
															ResponseInfo<String> responseInfo) {
														CustomProgress.disms();
														try {
															JSONObject jsonObject = new JSONObject(
																	responseInfo.result);
															Log.e(TAG,"result: "+ jsonObject);
															String msg = jsonObject
																	.getString("Msg");
															Intent intent = new Intent();
															// optBoolean gives false when Success is missing, so
															// the result screen opens either way.
															intent.putExtra("Success", jsonObject.optBoolean("Success"));
															intent.setClass(OrderPayAtCartActivity.this, PaySuccessActivity.class);
															startActivity(intent);
															Toast.makeText(
																	OrderPayAtCartActivity.this,
																	msg,
																	Toast.LENGTH_SHORT)
																	.show();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onFailure(
															HttpException e,
															String s) {
														CustomProgress.disms();
														Toast.makeText(
																OrderPayAtCartActivity.this,
																"连接失败请重试！！！",
																Toast.LENGTH_SHORT)
																.show();
													}
												});
									} else if (payment_LL.getTag().toString().equals("4")) { // 混合支付(有补缴的支付宝支付)
										Log.e(TAG,"realOrderPrice: "+ realOrderPrice);
										// Mixed routes use their own notify path and charge
										// realOrderPrice from this reply rather than the amount
										// passed into Payment.
										String callBackUrl =MIMO.BETAURL.substring(0,MIMO.BETAURL.length() - 7)+ "Order/MixAlipayBASDKNotify";
										AliPay(realOrderPrice, callBackUrl, payOrderCode);
									} else if (payment_LL.getTag().toString().equals("5")) {// 混合支付（有补缴的微信支付）
										// Mixed WeChat asks MixturePay for the payment data
										// instead of PrepareWeChatPayData.
										String path = MIMO.BETAURL+ "UserCenter/MixturePay";
										WechatPay(path);
									}
								} else {
									Toast.makeText(OrderPayAtCartActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							CustomProgress.disms();
							Toast.makeText(OrderPayAtCartActivity.this,
									"连接失败请重试！！！", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	// 支付宝付款接口
	public void AliPay(String realOrderprice, String callBackUrl,
			String mOrderCode) {
		// The name and the description sent to Alipay are both the fixed app label, and the price
		// is sent as the string received.
		AliPayManager
				.getInstance(this)
				.pay(mOrderCode, "米莫打印", // 商品名
						"米莫打印", // 商品描述
						realOrderprice, // 商品价格
						callBackUrl, new AliPayManager.OnPayFinishListener() {

							@Override
							public void onPayFinish(final int resultCode) {
								final int result = resultCode;
								// The result handling touches views and starts activities, so it
								// is posted to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent();
										// Result 0 opens the success screen and closes this one
										// with RESULT_OK. Result 1 (pending) opens the same screen
										// with Success true but keeps this activity. Any other
										// code opens it with Success false and closes this one.
										if (result == 0) {// 支付成功
											intent.putExtra("Success", true);
											intent.setClass(
													OrderPayAtCartActivity.this,
													PaySuccessActivity.class);
											startActivity(intent);
											setResult(RESULT_OK);
											finish();
										} else if (result == 1) {// 支付结果确认中
											showToast("支付结果确认中");
											intent.putExtra("Success", true);
											intent.setClass(
													OrderPayAtCartActivity.this,
													PaySuccessActivity.class);
											startActivity(intent);
										} else {// 支付失败
											showToast("支付失败");
											intent.putExtra("Success", false);
											intent.setClass(
													OrderPayAtCartActivity.this,
													PaySuccessActivity.class);
											startActivity(intent);
											finish();
										}
									}
								});
							}
						});

	}

	/**
	 * Posts the order id to the given endpoint, turns the reply into a PayReq and hands it to the
	 * WeChat app through the SDK; the payment outcome is not handled here. It serves both plain
	 * WeChat (PrepareWeChatPayData) and the mixed route (MixturePay).
	 */
	private void WechatPay(String pathUrl) {
		RequestParams params = new RequestParams();
		Log.e(TAG, "OrderId===" + OrderId);
		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		params.addBodyParameter("orderId", OrderId);
		params.addBodyParameter("versionName", GetApp.versionName);
		params.addBodyParameter("mobileType", "1");
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, pathUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.show(OrderPayAtCartActivity.this,
								"请稍候...", false, false, null);
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {
						CustomProgress.disms();
						try {
							String jsonObject = msg.result;
							// Every backslash is removed from the reply before parsing, which
							// turns escaped quotes into plain ones.
							String backlogJsonStrTmp = jsonObject.replace("\\",
									"");
							JSONObject fmJsonObject = new JSONObject(
									backlogJsonStrTmp);
							Log.e("xxxx", "backlogJsonStrTmp==="
									+ backlogJsonStrTmp);
							String Success = fmJsonObject.getString("Success");
							// When Success is not "true", the dialog closes and no message is
							// shown.
							if (Success.equals("true")) {
								JSONObject datas = fmJsonObject
										.getJSONObject("Data");
								String appid = datas.getString("appid");
								String partnerid = datas.getString("partnerid");
								String prepayid = datas.getString("prepayid");
								// The package value is read, and getString throws if it is
								// missing, but the request always sends the fixed value
								// "Sign=WXPay".
								datas.getString("package");
								String noncestr = datas.getString("noncestr");
								String timestamp = datas.getString("timestamp");
								String sign = datas.getString("sign");

								// 微信客户端支持支付的最低 API 版本
								boolean isPaySupported = api
										.getWXAppSupportAPI() >= 570425345;
								if (isPaySupported) {
									PayReq req = new PayReq();
									req.appId = appid;
									req.partnerId = partnerid;
									req.prepayId = prepayid;
									req.nonceStr = noncestr;
									req.timeStamp = timestamp + "";
									req.packageValue = "Sign=WXPay";
									req.sign = sign;
									api.registerApp(appid);

									api.sendReq(req);

								} else {
									Toast.makeText(OrderPayAtCartActivity.this,
											"请安装微信客户端", Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						CustomProgress.disms();
						Toast.makeText(OrderPayAtCartActivity.this,
								"连接失败请重试！！！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Entry point for FinishUploadCallback, registered on the service through checkUploadCallback.
	 * On success it submits the order with the same Intent extras as finishCallback, but it
	 * neither sets hasCheckPhoto nor unbinds. A false result does nothing.
	 */
	@Override
	public void finishUpload(boolean isSuccess) {
		if (isSuccess) {
			hideProgressDialog();
			Toast.makeText(this, "检查图片上传成功!", Toast.LENGTH_SHORT).show();
			Intent intent = getIntent();
			String remark = intent.getStringExtra("Remark");
			String promoCode = intent.getStringExtra("PromoCode");
			String deliveryFeeDiscount = intent
					.getStringExtra("deliveryFeeDiscount");
			String deliveryType = intent.getStringExtra("deliveryType");
			String addressId = intent.getStringExtra("addressId");
			String orderInfos = intent.getStringExtra("OrderInfos");
			Log.i("OrderPayAtCartActivity", "OrderInfos：" + orderInfos);
			new PostOrdersTask().execute(remark, promoCode, deliveryType,
					addressId, orderInfos, deliveryFeeDiscount);
		}
	}

	// 上传服务连接对象
	private ServiceConnection sc = new ServiceConnection() {
		// Once bound, the activity registers itself for finishUpload and shows the progress dialog
		// on the UI thread. It then starts uploading urls, with finishCallback reporting progress
		// and the result.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			uploadService = ((UploadService.MyBinder) service).getService();
			if (uploadService != null) {
				uploadService.checkUploadCallback(OrderPayAtCartActivity.this);
				if (urls != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProcessDialogWithBar("检测中...");
						}
					});
					uploadService.uploadPhotos(urls, finishCallback);
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called when the service's process goes away unexpectedly; the binding itself remains
			// until unbindService.
			uploadService = null;
		}
	};

	/**
	 * Calls excutePostOrders off the UI thread with six strings in this order: remark, promo code,
	 * delivery type, address id, order infos, delivery fee discount. Fewer than six arguments
	 * throw ArrayIndexOutOfBoundsException, and the returned string is unused.
	 */
	class PostOrdersTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			excutePostOrders(params[0], params[1], params[2], params[3],
					params[4], params[5]);
			return "";
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unbindService throws IllegalArgumentException for a connection that is not bound, so
		// isBind gates the call. It is already false after a successful upload has unbound.
		if (isBind) {
			if (sc != null) {
				unbindService(sc);
				isBind = false;
			}
		}
	}
}
