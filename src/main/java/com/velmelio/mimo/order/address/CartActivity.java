/*
 * Shows the shopping cart. It loads the saved works from the local "shopping_cart" table into
 * OrderItem rows, prices each row and lists the rows with a running total. Rows with a type of
 * 7000 or more are photo prints priced per photo from a paper found in the "printpaper" table; the
 * other rows are books priced from the application's price map. Submitting needs a non-blank "uid"
 * in the "data" preferences. It then binds UploadService to upload every photo gathered in
 * mAll_photolist, and a reported success opens OrderDetailActivity with the adapter's list. The
 * shared intent field is reused for the login, order-detail and service launches.
 */
package com.velmelio.mimo.order.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.activity.PrintPreviewActivity;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.OrderItem;
import com.velmelio.mimo.common.Utils;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.order.LoginActivity;
import com.velmelio.mimo.order.OrderDetailActivity;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.NetWorkUtil;
import com.velmelio.mimo.util.UploadService;
import com.velmelio.mimo.util.UploadService.MyBinder;
import com.velmelio.mimo.util.UploadService.UploadFinishCallback;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车界面
 */
public class CartActivity extends BaseActivity implements OnClickListener {

	private LinearLayout back;// 返回按钮
	private Button postOrderBtn;// 提交订单按钮
	ListView mListView;// 列表
	private TextView totalPriceTV;// 总金额
	DBManager mDbManager;// 数据库管理类
	/**
	 * One Intent object shared by the login launch, the order-detail launches and the upload
	 * service binding; each of these retargets it, so extras put by an earlier launch stay on it.
	 */
	private Intent intent;
	private static final String TAG = "CartActivity";
	ArrayList<OrderItem> orderList;
	MyListAdapter mAdapter;
	/** 在已登陆的情况下跳转到OrderDetailActivity */
	public static final int REQUEST_CODE_ORDER_DETAIL = 0;

	/** 在未登陆的情况下跳转到Login界面进行登陆,此时需要带一个参数CART_FOR_LOGIN到LoginActivity里 */
	public static final int REQUST_LOGINACTIVITY = 1;
	/**
	 * Extra key and value sent to LoginActivity so that screen can tell it was opened from the
	 * cart.
	 */
	public static final String CART_FOR_LOGIN = "CART_FOR_LOGIN";
	private SharedPreferences mShare;
	private LayoutInflater inflater;
	private ViewGroup addOrder;
	private ViewGroup orderContainer;
	private ViewGroup addOrderCenter;
	ViewGroup bottom_layout;
	ViewGroup list2;
	private TextView middle_tv;
	private TextView delcar_tv;
	ViewGroup addbtn;
	/**
	 * ORDER is the result code this screen returns to its caller when it closes through back or a
	 * finished order, and the code it expects from LoginActivity after a login.
	 */
	final int INTRO = 1;
	final int ORDER = 2;
	private SharedPreferences sp;
	/**
	 * The activity itself, used where the back button and the clear-cart dialog need a context or
	 * need to finish the screen.
	 */
	CartActivity ca;
	/**
	 * Static copy of the application object, set in onCreate before mTracker is read from it.
	 */
	private static GetApp getApp;
	private TextView cancel;// 取消
	private TextView surplus;// 剩余量
	private TextView netspeed;// 当前进度百分比
	private ProgressBar uploadprogressbar;// 上传进度条
	/**
	 * The upload progress dialog built by showCannotCacenlProcessDialogWithBar and closed by
	 * uploaddismiss; the adapter keeps a separate dialog field of its own for editing.
	 */
	private AlertDialog dialog;
	/**
	 * Raw photo-list text of the most recent row read by initData; book rows strip it further
	 * before storing it on the item.
	 */
	public String allphotoList;
	// 把浮点精度改成两位
	DecimalFormat df;

	/**
	 * The order matters: initialView must run before initData, because initData fills
	 * mAll_photolist and mAdapter, both created there, and formats the total with df, which is set
	 * earlier in this method.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		CartActivity.getApp = (GetApp) this.getApplicationContext();
		mTracker = getApp.getDefaultTracker();
		inflater = LayoutInflater.from(this);
		getApp = (GetApp) getApplication();
		// 把浮点精度改成两位
		df = new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
		sp = getSharedPreferences("data", MODE_PRIVATE);
		// The price request is asynchronous, so initData below runs before the map is filled. Book
		// prices computed on this first pass find no prices. The application loads them at start;
		// this asks again when that has not (yet) filled the map.
		if (getApp.mProductPriceMap.isEmpty()) {
			getPrice();
		}
		mShare = getSharedPreferences("config", Activity.MODE_PRIVATE);
		orderContainer = findViewById(R.id.orderContainer);
		ca = this;
		scrollView = findViewById(R.id.scrollview);
		initialView();
		initData();

	}

	Tracker mTracker;

	/**
	 * Reports a screen view to analytics each time the cart comes to the front, including the
	 * return from another screen.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mTracker.setScreenName("购物车");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Value of the "activity" extra; when it is "PhotoBooksActivity" the back button is hidden in
	 * initialView.
	 */
	private String activityString;
	ScrollView scrollView;

	/**
	 * Looks up the views and wires the click listeners. Each call installs a new empty
	 * mAll_photolist and a new adapter, so a later call (initData offline, getTotalPrice offline)
	 * leaves the list empty until setData is called again.
	 */
	private void initialView() {
		mAll_photolist = new ArrayList<Object>();
		back = findViewById(R.id.back);
		middle_tv = findViewById(R.id.middle_tv);
		// 中间大title
		middle_tv.setText("购物车");

		delcar_tv = findViewById(R.id.delcar_tv);
		delcar_tv.setVisibility(View.VISIBLE);
		postOrderBtn = findViewById(R.id.postOrderBtn);
		mListView = findViewById(R.id.list);
		mAdapter = new MyListAdapter();
		mListView.setAdapter(mAdapter);
		totalPriceTV = findViewById(R.id.totalPriceTV);
		list2 = findViewById(R.id.list2);
		addOrderCenter = findViewById(R.id.addOrderCenter);
		bottom_layout = findViewById(R.id.bottom_layout);
		addbtn = findViewById(R.id.addbtn);
		// A fresh Intent for later launches; onClick's login branch and onActivityResult retarget
		// this object.
		intent = new Intent();
		back.setOnClickListener(this);
		postOrderBtn.setOnClickListener(this);
		addOrderCenter.setOnClickListener(this);
		delcar_tv.setOnClickListener(this);
		activityString = getIntent().getStringExtra("activity");
		if (activityString != null
				&& activityString.trim().equals("PhotoBooksActivity")) {
			back.setVisibility(View.GONE);
		} else {
			back.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A row counts as already present when its mXmlText equals that of a listed row. Only book
	 * rows go through this check, and by then the duplicate's photos are already in
	 * mAll_photolist.
	 */
	public boolean hasAdd(ArrayList<OrderItem> list, OrderItem Item) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).mXmlText.equals(Item.mXmlText)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every photo of every loaded row, in row order. It is the list handed to UploadService, and
	 * its size drives the progress bar and the analytics count. Print rows add the elements of a
	 * JSON array; book rows add strings.
	 */
	protected ArrayList mAll_photolist;

	/** Takes a removed row's photos out of mAll_photolist, which the order uploads and counts. */
	private void removePhotos(OrderItem item) {
		try {
			// Print rows keep the photo list as JSON array text. Book rows keep a comma list,
			// already stripped of brackets and spaces by initData, so it is split and wrapped in a
			// JSONArray of strings.
			JSONArray jar = item.mr_type == 1 ? new JSONArray(item.mAllPhotoList)
					: new JSONArray(Arrays.asList(item.mAllPhotoList.split(",")));
			for (int i = 0; i < jar.length(); i++) {
				// remove(Object) drops only the first equal entry, so a photo shared by two rows
				// keeps one copy for the row that stays: [a, b, a] minus a row holding [a] gives
				// [b, a].
				mAll_photolist.remove(jar.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds orderList and mAll_photolist from the database, hands the list to the adapter and
	 * shows the total. It runs from onCreate, from onRestart and after the price request succeeds,
	 * so each run must start from cleared lists.
	 */
	public void initData() {
		mDbManager = DBManager.getInstance(this);
		mDbManager.open();
		orderList = new ArrayList<OrderItem>();
		// 查询购物车中的所有作品
		Cursor c = null;
		try {
			// Cursor columns are read by index below, so the indices follow this array's order: 0
			// xml_text, 1 type, 2 name … 12 print_photo_count, 13 _printworkid.
			c = mDbManager.findAll("shopping_cart",
					new String[] { "xml_text", "type", "name", "page",
							"binding", "thumbnail", "cover", "photo_list",
							"_id", "allphoto_list", "papertype", "_workid",
							"print_photo_count", "_printworkid" });

			if (c != null) {
				// Cleared before refilling so that a repeated call does not upload the same photos
				// twice.
				mAll_photolist.clear();
				// On an empty table the cursor reports isAfterLast at once, the loop does not run
				// and the empty-cart state is shown below.
				c.moveToFirst();
				boolean skipped = false;
				while (!c.isAfterLast()) {
					// Size before this row; if the row throws, its own additions are cut back to
					// this mark. For example, with 5 photos already listed and a row that adds 3
					// and then fails, subList(5, 8) is cleared.
					int photoMark = mAll_photolist.size();
					try {
					int column_id = c.getInt(8);
					String xmlText = c.getString(0);
					String name = c.getString(2);
					String thumbnail = c.getString(5);
					String photoList = c.getString(7);
					allphotoList = c.getString(9);
					String print_photo_count = c.getString(12);
					int type = c.getInt(1);
					int page = c.getInt(3);
					int binding = c.getInt(4);
					int cover = c.getInt(6);
					int papertype = c.getInt(10);
					int _workid = c.getInt(11);
					int _printworkid = c.getInt(13);
					com.umeng.socialize.utils.Log.i(TAG, "纸张ID:" + papertype);
					com.umeng.socialize.utils.Log.i(TAG, "装订类型:" + binding);
					// Types of 7000 or more are photo prints. Their paper is looked up in
					// "printpaper" by product_id equal to the type and paper_id equal to the paper
					// type, and its JSON "paper" column is parsed with Gson.
					if (type >= 7000) {
						Cursor d_cursor = mDbManager.find("printpaper",
								new String[] { "product_id", "paper_id" },
								new String[] { String.valueOf(type), String.valueOf(papertype) },
								null, null, null);
						String paperStr = d_cursor.getString(d_cursor.getColumnIndex("paper"));
						Gson gson = new Gson();
						com.umeng.socialize.utils.Log.e("游标长度",d_cursor.getCount()+paperStr);
						Paper paper = gson.fromJson(paperStr, Paper.class);
						
						// For prints, the stored photo list is JSON array text, and each of its
						// elements goes into the upload list as is.
						JSONArray jar = new JSONArray(allphotoList);
						if (mAll_photolist == null) {
							mAll_photolist = new ArrayList<Object>();
						}
						for (int i = 0; i < jar.length(); i++) {
							mAll_photolist.add(jar.get(i));
						}
						OrderItem item = new OrderItem(column_id);
						item.print_photo_count = print_photo_count;
						item.mId = column_id;
						item.mName = name;
						item.mXmlText = xmlText;
						item.mPhotoList = photoList;
						// A print row takes its thumbnail from the first photo. An empty array
						// throws here, and the row is then skipped.
						item.mThumbnail = jar.get(0)+"";
						item.mAllPhotoList = allphotoList;
						item.mType = type;
						item.mPage = page;
						// The paper's unit price for now; getView replaces it with the photo count
						// times this price once the row is drawn.
						item.mPrice = paper.getPrice();
						item.mBinding = binding;
						item.mPaperType = papertype;
						item.mWorkid = _workid;
						item.mPrintWorkid = _printworkid;
						item.paper = paper;
						// mr_type selects the print layout in the adapter and the JSON form of the
						// photo list in removePhotos.
						item.mr_type = 1;
						d_cursor.close();
						orderList.add(item);
					} else {
						// Book rows store the list as bracketed text such as "[/a/1.jpg,
						// /a/2.jpg]". Removing brackets and every space gives "/a/1.jpg,/a/2.jpg",
						// two entries. "[]" becomes "", which splits to one empty entry, which the
						// check below skips.
						String p_photolist = allphotoList;
						String p_photolist1 = p_photolist.replace("[", "");
						String p_photolist2 = p_photolist1.replace("]", "");
						String p_photolist3 = p_photolist2.replace(" ", "");
						ArrayList<String> photolist_string = new ArrayList<String>(
								Arrays.asList(p_photolist3.split(",")));
						if (mAll_photolist == null) {
							mAll_photolist = new ArrayList<Object>();
						}
						for (int i = 0; i < photolist_string.size(); i++) {
							if (!photolist_string.get(i).equals("")) {
								mAll_photolist.add(photolist_string.get(i));
							}
						}
						OrderItem item = new OrderItem(column_id);
						item.mXmlText = xmlText;
						item.mName = name;
						item.mThumbnail = thumbnail;
						item.mPhotoList = photoList;
						// The stripped comma form is what removePhotos later splits.
						item.mAllPhotoList = p_photolist3;
						item.mType = type;
						item.mPage = page;
						item.mBinding = binding;
						item.mCover = cover;
						item.mPaperType = papertype;
						item.mWorkid = _workid;
						// Book pricing uses the mColor the new OrderItem holds, since this method
						// does not set it.
						item.mr_type = 0;
						// Double.parseDouble throws when getPrice finds no price, and the row is
						// then skipped.
						item.mPrice = Double.parseDouble(getPrice(item.mType,
								item.mPaperType, item.mBinding, item.mPage,
								item.mColor));

						// Book rows whose xml text matches an already listed row are dropped;
						// print rows skip this check.
						if (!hasAdd(orderList, item)) {
							orderList.add(item);
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
						// A row that fails to load is skipped, with the photos it had added.
						mAll_photolist.subList(photoMark, mAll_photolist.size()).clear();
						skipped = true;
					}
					c.moveToNext();
				}
				if (skipped) {
					Toast.makeText(this, "部分作品加载失败", Toast.LENGTH_SHORT).show();
				}
			}
			// A row that fails to load is skipped. Any other exception above skips this, and the
			// adapter keeps its previous list.
			mAdapter.setData(orderList);
			mAdapter.notifyDataSetChanged();
			// No rows: the total bar and add button are hidden and list2, the empty-cart view, is
			// shown.
			if (orderList.size() <= 0) {
				bottom_layout.setVisibility(View.INVISIBLE);
				addbtn.setVisibility(View.GONE);
				list2.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// When offline, initialView runs again, which swaps in an empty adapter, so nothing is
		// listed and no total is shown; online, the total comes from the adapter's tiered sum.
		if (!Utils.isNetConnect(this)) {// 判断是否联网
			Utils.showLongThoast(this, "请联网后使用!");
			initialView();
		} else {
			// 显示合计金额
			totalPriceTV.setText("￥" + df.format(mAdapter.getTotalPrice()));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ORDER tells the caller the order flow has ended. LoginActivity answers a login with ORDER:
		// the cart then submits again, now logged in (upload, then order details).
		if (requestCode == REQUST_LOGINACTIVITY && resultCode == ORDER) {
			onClick(postOrderBtn);
		}
		// RESULT_OK from the order details means the order went through: the cart closes and tells
		// its caller ORDER.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_ORDER_DETAIL) {
				this.setResult(ORDER);
				CartActivity.this.finish();
			}
			// A login answered with RESULT_OK goes straight to the order details, without the
			// upload that the submit button runs.
			if (requestCode == REQUST_LOGINACTIVITY) {
				// 跳到OrderDetailActivity界面
				intent.setClass(CartActivity.this, OrderDetailActivity.class);
				intent.putExtra("order_data", mAdapter.getData());
				startActivityForResult(intent, REQUEST_CODE_ORDER_DETAIL);
			}
		}
	}

	/**
	 * Builds the key binding_paper_page_color and reads it from the product's inner map in the
	 * application price map. For example, binding 1, paper 11, 20 pages and color 4 give
	 * "1_11_20_4" under "1000". A type not listed in the switch returns "".
	 */
	public String getPrice(int type, int paperType, int binding, int page,
			int color) {
		GetApp getApp = (GetApp) this
				.getApplication();
		com.umeng.socialize.utils.Log.i(TAG, "type======" + type);
		com.umeng.socialize.utils.Log.i(TAG, "paperType======" + paperType);
		com.umeng.socialize.utils.Log.i(TAG, "page======" + page);
		com.umeng.socialize.utils.Log.i(TAG, "color======" + color);
		com.umeng.socialize.utils.Log.i(TAG, "binding======" + binding);
		String key = "";
		String result = "";
		// Each case breaks only inside its null check. With no map, control falls through into
		// every later case, each of which skips too, so "" is returned; only type 1000 shows the
		// network toast.
		switch (type) {
		case 1000:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("1000").get(key);
				break;
			}
			Toast.makeText(this, "当前网络连接不可用，无法获取价格",
					Toast.LENGTH_SHORT).show();
		case 1001:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("1001").get(key);
				break;
			}
		case 1005:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("1005").get(key);
				break;
			}
		case 1004:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("1004").get(key);
				break;
			}
		case 3100:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("3100").get(key);
				break;
			}
		case 3102:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("3102").get(key);
				break;
			}
		case 1009:// 精装海绵本-大横
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("1009").get(key);
				break;
			}
		case 3200:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("3200").get(key);
				break;
			}
		case 3201:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("3201").get(key);
				break;
			}
		case 3202:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("3202").get(key);
				break;
			}
		case 3600:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("3600").get(key);
				break;
			}
		case 3601:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("3601").get(key);
				break;
			}
		case 3602:
			if (getApp.mProductPriceMap != null) {
				key = "" + binding + "_" + paperType + "_" + page + "_"
						+ color;
				result = getApp.mProductPriceMap.get("3602").get(key);
				break;
			}
		}

		return result;
	}

	/**
	 * Reloads the rows from the database when the screen comes back, for example after
	 * PrintPreviewActivity has been used to edit a print.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
	}

	/**
	 * Back hands ORDER to the caller. The add button opens the main screen on fragment 1 and
	 * closes the cart. Submit checks the login first, and the "wifi" flag in the "config"
	 * preferences decides whether the connection is checked before uploading.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			this.setResult(ORDER);
			ca.finish();
			break;
		case R.id.addOrderCenter:
			intent = new Intent();
			intent.setClass(CartActivity.this, MimoActivity.class);
			intent.putExtra("fragid", 1);
			startActivity(intent);
			CartActivity.this.finish();
			break;

		case R.id.postOrderBtn:
			if (isLogin()) {
				boolean isWifi = mShare.getBoolean("wifi", false);
				if (isWifi) {
					startUpload();
				} else {
					UsingMobile();
				}
			} else {
				// Not logged in: the login screen is opened for a result, and onActivityResult
				// continues the submit once it answers.
				Toast.makeText(this, "未登录，请进行登录！", Toast.LENGTH_SHORT).show();
				intent.setClass(CartActivity.this, LoginActivity.class);
				intent.putExtra(CART_FOR_LOGIN, CART_FOR_LOGIN);
				startActivityForResult(intent, REQUST_LOGINACTIVITY);
			}

			break;
		case R.id.delcar_tv:
			// 弹出alertDialog 对话框
			saveAndBack();
			break;
		default:
			break;
		}
	}

	// 弹出清空购物车的确认框
	private void saveAndBack() {
		// 利用自定义dialog显示确认框
		final AlertDialog dlg = new AlertDialog.Builder(CartActivity.this)
				.create();
		// The dialog is shown first and its window content replaced afterwards, because
		// AlertDialog installs its own layout when it is shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.createdialog4);
		TextView message = window.findViewById(R.id.message);
		TextView message_title = window
				.findViewById(R.id.message_title);
		LinearLayout cancel = window.findViewById(R.id.cancel);
		LinearLayout confirm = window.findViewById(R.id.confirm);
		message_title.setText("提示");
		message.setText("是否清空购物车？");
		// The view with id cancel is the one that empties the cart; the confirm view below only
		// closes the dialog.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				DBManager mDb = DBManager.getInstance(ca);
				mDb.open();
				// 将购物车数据清空
				try {
					// Only when rows were actually deleted does the screen move on; both branches
					// open the main screen and close the cart. An already empty table only closes
					// the dialog.
					if (mDb.deleteAll("shopping_cart") > 0) {
						Toast.makeText(CartActivity.this, "清空成功", Toast.LENGTH_LONG).show();
						if (activityString != null
								&& activityString.trim().equals(
										"PhotoBooksActivity")) {
							startActivity(new Intent(CartActivity.this,
									MimoActivity.class));
							CartActivity.this.finish();
						} else {
							startActivity(new Intent(CartActivity.this,
									MimoActivity.class));
							CartActivity.this.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	// 判断用户是否登陆
	public boolean isLogin() {
		// Logged in means the "uid" stored in the "data" preferences is not blank after trimming;
		// a missing key reads as "".
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		if ((sp.getString("uid", "") != null)
				&& !(sp.getString("uid", "").trim().equals(""))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adapter for the cart rows. It holds the same list object as orderList, so removals through
	 * mDatas also change orderList, and getData is what goes to the order details.
	 */
	class MyListAdapter extends BaseAdapter implements OnClickListener {
		ArrayList<OrderItem> mDatas;

		public void setData(ArrayList<OrderItem> orderList) {
			mDatas = orderList;
		}

		public ArrayList<OrderItem> getData() {
			return mDatas;
		}

		@Override
		public int getCount() {
			return mDatas != null ? mDatas.size() : 0;
		}

		@Override
		public OrderItem getItem(int position) {
			return mDatas != null ? mDatas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private static final int TYPE_PhotoBooks = 0;// 相册
		private static final int TYPE_PhotoPrint = 1;// 照片冲印

		/**
		 * mr_type 1 selects the print layout and every other value the book layout. getView
		 * inflates a new row on each call, so this value only chooses the branch.
		 */
		@Override
		public int getItemViewType(int position) {
			return mDatas.get(position).mr_type == 0 ? TYPE_PhotoBooks
					: 1 == mDatas.get(position).mr_type ? TYPE_PhotoPrint : TYPE_PhotoBooks;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_PhotoBooks:
				// A new row view is inflated each time; convertView is not reused.
				convertView = View.inflate(CartActivity.this,
						R.layout.order_item, null);
				OrderItem item = mDatas.get(position);
				ImageView image = convertView
						.findViewById(R.id.imageView);
				TextView typeTV = convertView
						.findViewById(R.id.typeTV);
				TextView numTV = convertView
						.findViewById(R.id.numTV);
				TextView priceTV = convertView
						.findViewById(R.id.price);
				TextView noOptimizeTV = convertView
						.findViewById(R.id.noOptimizeTV);
				TextView orderpaper = convertView
						.findViewById(R.id.paper);
				TextView princeTV = convertView
						.findViewById(R.id.princeTV);
				TextView bookNameTV = convertView
						.findViewById(R.id.bookNameTV);
				Button subtractBtn = convertView
						.findViewById(R.id.subtractBtn);
				TextView num = convertView.findViewById(R.id.number);
				Button numBtn = convertView.findViewById(R.id.numAddBtn);
				Button orderdel = convertView.findViewById(R.id.del);
				LinearLayout card_update = convertView.findViewById(R.id.card_update);
				LinearLayout goshopping_ll = convertView.findViewById(R.id.goshopping_ll);
				Glide.with(CartActivity.this)
						.load(item.mThumbnail)
						.into(image);

				//前往购物
				if (position == (mDatas.size()-1)) {
					goshopping_ll.setVisibility(View.VISIBLE);
				}
				// Opens the main screen with the extra "CartActivity" set to 2, leaving the cart
				// open underneath.
				goshopping_ll.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						intent = new Intent();
						intent.putExtra("CartActivity", 2);
						intent.setClass(CartActivity.this, MimoActivity.class);
						startActivity(intent);
					}
				});
				// Paper type ids mapped to display names; any other id leaves the text as the
				// layout has it.
				switch (item.mPaperType) {
				case 13:
					orderpaper.setText("厚磅艺术纸");
					break;
				case 11:
					orderpaper.setText("触感艺术纸");
					break;
				case 3:
					orderpaper.setText("德国古楼纸");
					break;
				case 4:
					orderpaper.setText("美国全景纸");
					break;
				case 21:
					orderpaper.setText("日本耐撕纸");
					break;

				}
				// Product type ids mapped to display labels; an unlisted type leaves the layout's
				// text.
				switch (item.mType) {
				case 1000:
					typeTV.setText("  软皮映画本-小方册: ");
					break;
				case 1001:

					typeTV.setText("  软皮映画本-小横册: ");
					break;
				case 1005:

					typeTV.setText("  软皮映画本-小竖册: ");
					break;
				case 1003:

					typeTV.setText("卡片：");
					break;
				case 1004:

					typeTV.setText("  精装书衣本-大横册: ");
					break;
				case 3100:

					typeTV.setText("  精装书衣本-超大方册: ");
					break;
				case 3102:

					typeTV.setText("  精装书衣本-超大横册: ");
					break;
				case 1009: // 精装海绵本-大横

					typeTV.setText("  精装海绵本-大横册: ");
					break;
				case 3200:

					typeTV.setText("  精装海绵本-超大方册: ");
					break;
				case 3201:

					typeTV.setText("  精装海绵本-超大横册: ");
					break;
				case 3202:

					typeTV.setText("  精装海绵本-大竖册: ");
					break;
				case 3600:

					typeTV.setText("  对裱写真本-小方册: ");
					break;
				case 3601:

					typeTV.setText("  对裱写真本-方册: ");
					break;
				case 3602:

					typeTV.setText("  对裱写真本-竖册: ");
					break;
				}
				numTV.setText("  " + item.mPage + "页");
				// Quantity discounts: under 10 at full price, 10–29 at 0.8, 30–50 at 0.75, 51–100
				// at 0.7, over 100 at 0.67. For example, a price of 50 with 12 copies gives 600 ×
				// 0.8 = 480.00. getTotalPrice uses the same tiers.
				String item_Price = df.format(item.mPrice	* item.mCount);
				if (item.mCount < 10) {
					priceTV.setText("￥"+ item_Price);
				} else if (item.mCount >= 10 && item.mCount <= 29) {
					priceTV.setText("￥"	+ df.format(item.mPrice * item.mCount * 0.8));
				} else if (item.mCount >= 30 && item.mCount <= 50) {
					priceTV.setText("￥"+ df.format(item.mPrice * item.mCount * 0.75));
				} else if (item.mCount >= 51 && item.mCount <= 100) {
					priceTV.setText("￥"+ df.format(item.mPrice * item.mCount * 0.7));
				} else if (item.mCount > 100) {
					priceTV.setText("￥"	+ df.format(item.mPrice * item.mCount * 0.67));
				}

				// A color of 4 shows four-color printing; any other value shows six-color.
				princeTV.setText(item.mColor == 4 ? "四色印刷" : "六色印刷");
				noOptimizeTV.setText(item.mIsOptimize > 0 ? " 系统优化"
						: "  不优化");
				bookNameTV.setText(item.mName);
				num.setText(item.mCount + "");

				// Each clickable view carries its row position as a tag, which the adapter's
				// onClick reads back to find the row.
				princeTV.setTag(position);
				noOptimizeTV.setTag(position);
				subtractBtn.setTag(position);
				numBtn.setTag(position);
				orderdel.setTag(position);
				card_update.setTag(position);
				princeTV.setOnClickListener(this);
				noOptimizeTV.setOnClickListener(this);
				subtractBtn.setOnClickListener(this);
				numBtn.setOnClickListener(this);
				orderdel.setOnClickListener(this);
				card_update.setOnClickListener(this);
				// The footer total is recomputed each time a row is bound, so it follows count and
				// paper changes after notifyDataSetChanged.
				totalPriceTV.setText("￥" + df.format(getTotalPrice()));
				break;
			case TYPE_PhotoPrint:
				convertView = inflater.inflate(R.layout.cart_listview_new_item,
						null);
				final OrderItem item1 = mDatas.get(position);
				try {
					// The first photo of the print's JSON list is the thumbnail; an empty or
					// unparsable list throws, and the catch returns the bare inflated row.
					JSONArray jar = new JSONArray(item1.mAllPhotoList);
					String path = jar.getString(0);
					TextView tvName = convertView
							.findViewById(R.id.tvName);
					TextView tvCount = convertView
							.findViewById(R.id.tvCount);
					TextView tvType = convertView
							.findViewById(R.id.tvType);
					TextView tvPrice = convertView
							.findViewById(R.id.tvPrice);
					ImageView image1 = convertView
							.findViewById(R.id.imageView);
					ImageView ivDel = convertView
							.findViewById(R.id.ivDel);
					ImageView ivSet = convertView
							.findViewById(R.id.ivSet);

					Glide.with(CartActivity.this).load(path)
							.into(image1);
					LinearLayout goshopping_ll1 = convertView.findViewById(R.id.goshopping_ll1);
					if (position == (mDatas.size()-1)) {
						goshopping_ll1.setVisibility(View.VISIBLE);
					}
					goshopping_ll1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							intent = new Intent();
							intent.putExtra("CartActivity", 2);
							intent.setClass(CartActivity.this, MimoActivity.class);
							startActivity(intent);
						}
					});
					tvName.setText("《" + item1.mName + "》");
					mDbManager.open();
					// 处理张数
					JSONArray jsonArray = new JSONArray(item1.print_photo_count);
					// print_photo_count is a JSON array of copies per photo. The price is their
					// sum times the paper's unit price, multiplied as BigDecimal to avoid binary
					// rounding: [2, 1, 3] at 0.99 gives 6 × 0.99 = 5.94. The text and mPrice are
					// set on each step, so the last step's value stays; an empty array leaves
					// mPrice at the unit price.
					int count = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						count += jsonArray.getInt(i);
						BigDecimal bd1 = new BigDecimal(Integer.toString(count));
						BigDecimal bd2 = new BigDecimal(Double.toString(item1.paper.getPrice()));
						double money = bd1.multiply(bd2).doubleValue();
						tvPrice.setText("￥" + money);
						item1.mPrice = money;
					}
					tvCount.setText("照片张数:" + count + "张");
					tvType.setText(item1.paper.getPaperName());

					totalPriceTV.setText("￥" + df.format(getTotalPrice()));
					// Opens the print preview with the paper, work ids, photo list and counts; the
					// cart reloads from the database in onRestart when it returns.
					ivSet.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CartActivity.this,
									PrintPreviewActivity.class);
							intent.putExtra("isCartActivity", true);
							intent.putExtra("paper", item1.paper);
							intent.putExtra("workid", item1.mWorkid);
							intent.putExtra("printworkid", item1.mPrintWorkid);
							intent.putExtra("photolist", item1.mAllPhotoList);
							intent.putExtra("print_photo_count",
									item1.print_photo_count);
							CartActivity.this.startActivity(intent);
						}
					});
					// Confirming removes the row by object from the list, takes its photos out of
					// the upload list and deletes its database row by _id.
					ivDel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 利用自定义dialog显示确认框

							final AlertDialog dlg = new AlertDialog.Builder(
									CartActivity.this).create();
							dlg.show();
							Window window = dlg.getWindow();
							window.setContentView(R.layout.createdialog2);
							TextView message = window
									.findViewById(R.id.message);
							TextView message2 = window
									.findViewById(R.id.message2);
							LinearLayout cancel = window
									.findViewById(R.id.cancel);
							LinearLayout confirm = window
									.findViewById(R.id.confirm);
							message.setText("作品将从购物车移除");
							message2.setText("是否继续？");
							confirm.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									mDatas.remove(item1);
									removePhotos(item1);
									notifyDataSetChanged();
									try {
										mDbManager.delete("shopping_cart",
												"_id", item1.mId);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (mDatas.size() <= 0) {
										bottom_layout
												.setVisibility(View.INVISIBLE);
										addbtn.setVisibility(View.GONE);
										list2.setVisibility(View.VISIBLE);
									}
									dlg.dismiss();
								}
							});

							if (mDatas.size() <= 0) {
								bottom_layout.setVisibility(View.INVISIBLE);
								addbtn.setVisibility(View.GONE);
								list2.setVisibility(View.VISIBLE);
							}
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});

						}
					});
				} catch (Exception e) {
					// A failure here leaves the print row shown without names, counts or price.
					e.printStackTrace();
				}
				break;
			}

			return convertView;
		}

		/**
		 * The count does not go below 1. Counts live only on the OrderItem and are not written to
		 * the database, so the new items that initData builds on a reload do not keep them.
		 */
		public void onSubtractBtnClick(int position) {
			OrderItem item = mDatas.get(position);
			if (item.mCount > 1) {
				item.mCount--;
				notifyDataSetChanged();
			}

		}

		/**
		 * Adds one copy with no upper limit; a redraw moves the row into its discount tier.
		 */
		public void onNumBtnClick(int position) {
			OrderItem item = mDatas.get(position);
			item.mCount++;
			notifyDataSetChanged();
		}

		/**
		 * The position is taken when the dialog opens and used when it is confirmed, so the row
		 * removed is whichever sits at that index then.
		 */
		public void onDelClick(final int position) {
			// 利用自定义dialog显示确认框
			final AlertDialog dlg = new AlertDialog.Builder(CartActivity.this)
					.create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.createdialog2);
			TextView message = window.findViewById(R.id.message);
			TextView message2 = window.findViewById(R.id.message2);
			LinearLayout cancel = window
					.findViewById(R.id.cancel);
			LinearLayout confirm = window
					.findViewById(R.id.confirm);
			message.setText("作品将从购物车移除");
			message2.setText("是否继续？");
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove(int) returns the removed item, whose photos and database row are then
					// removed too.
					OrderItem item = mDatas.remove(position);
					removePhotos(item);
					notifyDataSetChanged();
					try {
						mDbManager.delete("shopping_cart", "_id", item.mId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mDatas.size() <= 0) {
						bottom_layout.setVisibility(View.INVISIBLE);
						addbtn.setVisibility(View.GONE);
						list2.setVisibility(View.VISIBLE);
					}
					dlg.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

		}

		/**
		 * Dispatches the row buttons by view id, using the position tag set in getView. The total
		 * is refreshed afterwards; for a delete this happens while the dialog is still open, and
		 * the redraw after confirming refreshes it again.
		 */
		@Override
		public void onClick(View v) {
			int id = v.getId();
			int position = (Integer) v.getTag();
			switch (id) {
			case R.id.subtractBtn:
				onSubtractBtnClick(position);
				break;
			case R.id.card_update:
				card_update(position);
				break;
			case R.id.numAddBtn:
				onNumBtnClick(position);
				break;
			case R.id.del:
				onDelClick(position);
				break;
			}
			// 更新合计金额
			totalPriceTV.setText("￥" + df.format(getTotalPrice()));
		}

		/**
		 * Dialog controls kept as fields so the OK handler and getmaxpage can read the views of
		 * the most recent card_update call.
		 */
		private RadioButton color1;
		private RadioButton color2;
		private RadioButton paper1;
		private RadioButton paper2;
		private RadioButton paper3;
		private RadioButton paper4;
		private RadioButton paper5;
		private RadioButton optimization1;
		private RadioButton optimization2;
		/**
		 * The edit dialog; it hides the activity's upload dialog field inside this adapter.
		 */
		private AlertDialog dialog;
		private LinearLayout ll_genuine;//证书
		private RadioButton genuine1;//公版
		private RadioButton genuine2;//私版
		/**
		 * 修改作品的印刷、优化与纸张选项
		 */
		public void card_update(int p) {
			// Builds the edit dialog. It preselects the row's current color, optimization and
			// paper, disables papers not offered for the type and page count, and on OK saves the
			// choice and reprices the row.
			final int position = p;
			View view = View.inflate(CartActivity.this, R.layout.cardupdate,
					null);
			final OrderItem item = mDatas.get(position);
			color1 = view.findViewById(R.id.color1);
			color2 = view.findViewById(R.id.color2);
			paper1 = view.findViewById(R.id.paper1);
			paper2 = view.findViewById(R.id.paper2);
			paper3 = view.findViewById(R.id.paper3);
			paper4 = view.findViewById(R.id.paper4);
			paper5 = view.findViewById(R.id.paper5);
			optimization1 = view.findViewById(R.id.optimization1);
			optimization2 = view.findViewById(R.id.optimization2);
			ll_genuine = view.findViewById(R.id.ll_genuine);
			genuine1 = view.findViewById(R.id.genuine1);
			genuine2 = view.findViewById(R.id.genuine2);
			// The ll_genuine section is shown only for types 1004, 3100 and 3102.
			if (item.mType == 1004 || item.mType == 3100 || item.mType == 3102) {
				ll_genuine.setVisibility(View.VISIBLE);
			} else {
				ll_genuine.setVisibility(View.GONE);
			}
			// Colors other than 4 or 6, and optimization values other than 0 or 1, leave both
			// options unchecked.
			if (item.mColor == 4) {
				color1.setChecked(true);
				color2.setChecked(false);
			} else if (item.mColor == 6) {
				color1.setChecked(false);
				color2.setChecked(true);
			}

			if (item.mIsOptimize == 0) {
				optimization1.setChecked(true);
				optimization2.setChecked(false);
			} else if (item.mIsOptimize == 1) {
				optimization1.setChecked(false);
				optimization2.setChecked(true);
			}

			// 如果品种是 3200 3100 3102 3201
			if (item.mType == 3200 || item.mType == 3100
					|| item.mType == 3102 || item.mType == 3201) {
				// 3200 3201 只在页数不超过48页时勾选
				if (item.mType == 3200 || item.mType == 3201) {
					// For 3200 and 3201, a book of over 48 pages gets no paper preselected. In
					// this family paper2 stands for both id 3 and id 13.
					if (item.mPage <= 48) {
						if (item.mPaperType == 3) {
							paper2.setChecked(true);
						} else if (item.mPaperType == 4) {
							paper3.setChecked(true);
						} else if (item.mPaperType == 11) {
							paper1.setChecked(true);
						} else if (item.mPaperType == 13) {
							paper2.setChecked(true);
						} else if (item.mPaperType == 21) {
							paper5.setChecked(true);
						}
					}
				} else {
					if (item.mPaperType == 3) {
						paper2.setChecked(true);
					} else if (item.mPaperType == 4) {
						paper3.setChecked(true);
					} else if (item.mPaperType == 11) {
						paper1.setChecked(true);
					} else if (item.mPaperType == 13) {
						paper2.setChecked(true);
					} else if (item.mPaperType == 21) {
						paper5.setChecked(true);
					}
				}
			} else {
				// Outside that family, paper4 stands for id 13 and paper2 for id 3 alone.
				if (item.mPaperType == 3) {
					paper2.setChecked(true);
				} else if (item.mPaperType == 4) {
					paper3.setChecked(true);
				} else if (item.mPaperType == 11) {
					paper1.setChecked(true);
				} else if (item.mPaperType == 13) {
					paper4.setChecked(true);
				} else if (item.mPaperType == 21) {
					paper5.setChecked(true);
				}
			}

			// 设置超过页数阈值的
			getmaxpage(item.mType, item.mPage);

			TextView ok = view.findViewById(R.id.ok);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CartActivity.this);
			builder.setView(view);
			dialog = builder.show();
			// Binding follows the paper: 4 for types 3600–3602, 2 for panorama (paper3), otherwise
			// 1. In the 3100/3102/3200/3201 family paper2 saves id 13, and 3200/3201 over 48 pages
			// keep their old paper and binding.
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// 4色印刷
					if (color1.isChecked()) {

						item.mColor = 4;
					}
					// 6色印刷
					else if (color2.isChecked()) {
						item.mColor = 6;
					}
					// 不优化
					if (optimization1.isChecked()) {
						item.mIsOptimize = 0;
					}
					// 优化
					else if (optimization2.isChecked()) {
						item.mIsOptimize = 1;
					}
					// 触感纸
					if (paper1.isChecked()) {
						item.mPaperType = 11;
						if (item.mType == 3600 || item.mType == 3601
								|| item.mType == 3602) {
							item.mBinding = 4;
						} else {
							item.mBinding = 1;
						}
						// 古楼纸
					} else if (paper2.isChecked()) {
						if (item.mType == 3200 || item.mType == 3100
								|| item.mType == 3102 || item.mType == 3201) {
							if (item.mType == 3200 || item.mType == 3201) {
								if (item.mPage <= 48) {
									item.mPaperType = 13;
									item.mBinding = 1;
								}
							} else {
								item.mPaperType = 13;
								item.mBinding = 1;
							}
						} else {
							item.mPaperType = 3;
							if (item.mType == 3600 || item.mType == 3601
									|| item.mType == 3602) {
								item.mBinding = 4;
							} else {
								item.mBinding = 1;
							}
						}
						// 全景纸
					} else if (paper3.isChecked()) {
						item.mPaperType = 4;
						item.mBinding = 2;
						// 厚磅纸
					} else if (paper4.isChecked()) {
						item.mPaperType = 13;
						if (item.mType == 3600 || item.mType == 3601
								|| item.mType == 3602) {
							item.mBinding = 4;
						} else {
							item.mBinding = 1;
						}
						// 日本纸
					} else if (paper5.isChecked()) {
						item.mPaperType = 21;
						item.mBinding = 1;
					}

					// Only paper type and binding are written to the database; color and
					// optimization stay on the in-memory item.
					boolean isUpdate = false;
					ContentValues vale = new ContentValues();
					vale.put("papertype", item.mPaperType);
					vale.put("binding", item.mBinding);
					try {
						isUpdate = mDbManager.update("shopping_cart",
								new String[] { "_id" },
								new String[] { item.mId + "" }, vale);
						if (isUpdate) {
							// If no price is found, parseDouble throws: the database row is
							// already updated, the item keeps its old price and the dialog stays
							// open.
							item.mPrice = Double.parseDouble(getPrice(item.mType,
									item.mPaperType, item.mBinding, item.mPage,
									item.mColor));
							notifyDataSetChanged();
							dialog.dismiss();
						} else {
							Toast.makeText(CartActivity.this, "请重试", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		/**
		 * 判断阈值
		 * 
		 * @param Type
		 *            品种
		 * @param page
		 *            页数
		 */
		public void getmaxpage(int Type, int page) {
			// 软皮1000
			if (Type == 1000) {
				// 古楼纸
				paper2.setClickable(false);
				// Options are disabled by making them unclickable and graying their text. A
				// checked state set by card_update is left as is, so a disabled option can still
				// be the one read on OK.
				paper2.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 全景纸
				paper3.setClickable(false);
				paper3.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 厚磅纸
				paper4.setClickable(false);
				paper4.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 日本纸
				paper5.setClickable(false);
				paper5.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 软皮1001
			} else if (Type == 1001) {
				// 小册64页 ，只有触感纸和古楼纸可选

				if (page <= 64) {
					// 全景纸
					paper3.setClickable(false);
					// Type 1001 up to 64 pages offers touch and old-library paper (paper1,
					// paper2); above 64 pages only paper2 stays selectable.
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 日本纸
					paper5.setClickable(false);
					paper5.setTextColor(getResources().getColor(
							R.color.gray_rbnull));

				} else {
					// 触感纸
					paper1.setClickable(false);
					paper1.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 日本纸
					paper5.setClickable(false);
					paper5.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				}
				// 软皮1005
			} else if (Type == 1005) {
				// 古楼纸
				paper2.setClickable(false);
				paper2.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 全景纸
				paper3.setClickable(false);
				paper3.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 厚磅纸
				paper4.setClickable(false);
				paper4.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 日本纸
				paper5.setClickable(false);
				paper5.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 精装本1004
			} else if (Type == 1004) {
				// For 1004 and 1009, and likewise 3200 and 3201 below, both page branches disable
				// the same options, so the page count does not change what is offered.
				if (page <= 48) {
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));

				} else {
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				}
				// 3100
			} else if (Type == 3100) {
				// 古楼纸
				paper2.setClickable(false);
				paper2.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 全景纸
				paper3.setClickable(false);
				paper3.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 厚磅纸
				paper4.setClickable(false);
				paper4.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 3102
			} else if (Type == 3102) {
				// 古楼纸
				paper2.setClickable(false);
				paper2.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 全景纸
				paper3.setClickable(false);
				paper3.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 厚磅纸
				paper4.setClickable(false);
				paper4.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 精装海绵1009
			} else if (Type == 1009) {
				if (page <= 48) {
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));

				} else {
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				}
				// 3200
			} else if (Type == 3200) {
				if (page <= 48) {
					// 古楼纸
					paper2.setClickable(false);
					paper2.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				} else {
					// 古楼纸
					paper2.setClickable(false);
					paper2.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				}
				// 3201
			} else if (Type == 3201) {
				if (page <= 48) {
					// 古楼纸
					paper2.setClickable(false);
					paper2.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				} else {
					// 古楼纸
					paper2.setClickable(false);
					paper2.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				}
				// 3202
			} else if (Type == 3202) {
				// 古楼纸
				paper2.setClickable(false);
				paper2.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 全景纸
				paper3.setClickable(false);
				paper3.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 厚磅纸
				paper4.setClickable(false);
				paper4.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 日本纸
				paper5.setClickable(false);
				paper5.setTextColor(getResources().getColor(R.color.gray_rbnull));
				// 3600 对裱写真本-小方册
			} else if (Type == 3600) {
				// Types 3600–3602 offer only paper1 above 28 pages, and paper1 and paper2 up to
				// 28. Types with no branch here keep every option enabled.
				if (page > 28) {
					// 古楼纸
					paper2.setClickable(false);
					paper2.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 日本纸
					paper5.setClickable(false);
					paper5.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				} else {
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 日本纸
					paper5.setClickable(false);
					paper5.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				}
				// 3601 对裱写真本-方册
			} else if (Type == 3601) {
				if (page > 28) {
					// 古楼纸
					paper2.setClickable(false);
					paper2.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 日本纸
					paper5.setClickable(false);
					paper5.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				} else {
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 日本纸
					paper5.setClickable(false);
					paper5.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				}
				// 3602 对裱写真本-竖册
			} else if (Type == 3602) {
				if (page > 28) {
					// 古楼纸
					paper2.setClickable(false);
					paper2.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 日本纸
					paper5.setClickable(false);
					paper5.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				} else {
					// 全景纸
					paper3.setClickable(false);
					paper3.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 厚磅纸
					paper4.setClickable(false);
					paper4.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
					// 日本纸
					paper5.setClickable(false);
					paper5.setTextColor(getResources().getColor(
							R.color.gray_rbnull));
				}
			}
		}

		/**
		 * Adds up each row's price times count with its quantity discount, rounding each row to
		 * two decimals before summing: rows of 50 × 12 and 3.3 × 1 give 480.00 + 3.30 = 483.30.
		 * totalPrice stays 0, so each term is that row's own amount.
		 */
		public double getTotalPrice() {
			// 先进行判断是否联网
			double hejitotal_Moeny = 0;
			// Offline, it shows a toast, runs initialView again and returns 0.
			if (Utils.isNetConnect(CartActivity.this)) {
				double totalPrice = 0;
				String total_Moeny = null;
				if (mDatas != null) {
					hejitotal_Moeny = 0;
					for (int i = 0; i < mDatas.size(); i++) {
						if (mDatas.get(i).mCount < 10) {
							total_Moeny = df.format((mDatas.get(i).mPrice
									* mDatas.get(i).mCount + totalPrice));
						} else if (mDatas.get(i).mCount >= 10
								&& mDatas.get(i).mCount <= 29) {
							total_Moeny = df.format((mDatas.get(i).mPrice
									* mDatas.get(i).mCount + totalPrice) * 0.8);
						} else if (mDatas.get(i).mCount >= 30
								&& mDatas.get(i).mCount <= 50) {
							total_Moeny = df.format((mDatas.get(i).mPrice
									* mDatas.get(i).mCount + totalPrice) * 0.75);
						} else if (mDatas.get(i).mCount >= 51
								&& mDatas.get(i).mCount <= 100) {
							total_Moeny = df.format((mDatas.get(i).mPrice
									* mDatas.get(i).mCount + totalPrice) * 0.7);
						} else if (mDatas.get(i).mCount > 100) {
							total_Moeny = df.format((mDatas.get(i).mPrice
									* mDatas.get(i).mCount + totalPrice) * 0.67);
						}
						// A count that matches no tier leaves total_Moeny as the previous row set
						// it.
						hejitotal_Moeny += Double.parseDouble(total_Moeny);
					}
				} else {
					Utils.showLongThoast(CartActivity.this, "网络不顺畅");
				}
			} else {// 未联网
				Utils.showLongThoast(CartActivity.this, "请联网后使用!");
				initialView();
			}
			return hejitotal_Moeny;
		}
	}

	// 是否已绑定上传服务
	boolean isBind = false;

	UploadService uploadService;

	/*
	 * Service连接对象
	 */
	private ServiceConnection sc = new ServiceConnection() {
		// Binding has finished. The bar is restored from the "progress" preferences that onSurplus
		// saves, so an upload that was cut off shows where it stopped; a saved remainder of 0
		// shows the whole list as remaining. The upload then starts on mAll_photolist.
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("xxxx", "onServiceConnected");
			uploadService = ((MyBinder) service).getService();
			if (uploadService != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						SharedPreferences sp = getSharedPreferences("progress",
								Context.MODE_PRIVATE);
						int sum = 0;
						int progress = 0;
						if (sp != null) {
							sum = sp.getInt("sum", 0);
							progress = sp.getInt("progress", 0);
							if (sum == 0) {
								setUploadprogressbar(progress,
										mAll_photolist.size());
							} else {
								setUploadprogressbar(progress, sum);
							}
						} else {
							setUploadprogressbar(0, mAll_photolist.size());
						}
					}
				});
				if (mAll_photolist != null) {
					uploadService.uploadPhotos(mAll_photolist, finishCallback);
					com.umeng.socialize.utils.Log.i("CartActivity", "mAll_photolist：" + mAll_photolist);
				}
			}
		}

		// Cleared so no call goes to a service that has dropped its connection.
		public void onServiceDisconnected(ComponentName name) {
			Log.e("xxxx", "onServiceDisconnected");
			uploadService = null;
		}
	};

	/**
	 * Receives the upload service's results: the final outcome, per-file percent and photos
	 * remaining.
	 */
	UploadService.UploadFinishCallback finishCallback = new UploadFinishCallback() {

		@Override
		public void onFinish(Boolean succ, String msg) {
			Log.e("xxxx", "succ====" + succ + "===msg===" + msg);
			// Only a success flag together with the exact text "上传成功" counts as done; anything
			// else takes the failure path.
			if (succ && msg.equals("上传成功")) {
				// Order details open only while the binding is still held. The cancel button
				// unbinds and clears isBind first, so a result arriving after a cancel does not
				// move on.
				if (isBind) {
					if (sc != null) {
						unbindService(sc);
					}
					isBind = false;
					uploaddismiss();
					// The adapter's list goes to the order details; the shared intent, last aimed
					// at the service, is retargeted with setClass.
					if (mAdapter.getData() != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("photo_page", mAll_photolist.size() + "张");
						MobclickAgent.onEvent(CartActivity.this,
								"Uploadphotos_Success", map);
						intent.setClass(CartActivity.this,
								OrderDetailActivity.class);
						intent.putExtra("order_data", mAdapter.getData());
						startActivityForResult(intent,
								REQUEST_CODE_ORDER_DETAIL);
					} else {
						MobclickAgent.onEvent(CartActivity.this,
								"Uploadphotos_Fail_Web");
						Toast.makeText(CartActivity.this, "请检查网络是否可用",
								Toast.LENGTH_SHORT).show();
					}
				}
				// 清除保存的上传进度
				SharedPreferences preferences = getSharedPreferences("progress",
						Activity.MODE_PRIVATE);
				// Saved progress is cleared only on success, so after a failure the next bind
				// starts the bar from the stored values.
				Editor edit = preferences.edit();
				edit.clear();
				edit.commit();
			} else {
				// On failure the binding is released. A message starting with the missing-photo
				// text gets its own dialog pointing back to the user's works; other messages go to
				// showNetErrorMsg.
				if (isBind) {
					if (sc != null) {
						unbindService(sc);
					}
					isBind = false;
					Log.e("xxxx", "msg====" + msg);
					// Matched by the start of the text the upload service sends for a missing photo.
					if (msg.startsWith("找不到第")) {

						Builder dialog = new AlertDialog.Builder(
								CartActivity.this);
						MobclickAgent.onEvent(CartActivity.this,
								"Uploadphotos_Fail_Nofind");
						dialog.setTitle("有照片在相册丢失,请返回我的作品检查");
						dialog.setNegativeButton("我知道了",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					} else {
						showNetErrorMsg(msg);
					}
					uploaddismiss();
				} else {
					Log.e("xxxx", "msg====" + msg);
					showNetErrorMsg(msg);
					uploaddismiss();
				}

			}
		}

		@Override
		public void onProgressChange(long total, long current) {
			// Guards the division and skips the zero start; 512 of 2048 bytes shows 25.
			if (total > 0 && current > 0) {
				final int progress = (int) (current * 100 / total);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setNetspeed("" + progress);
					}
				});
			}
		}

		@Override
		public void onSurplus(int sum) {
			Log.e("CartActivity", "sum====" + sum);
			// A remaining count of 0 switches the upload dialog to the retry message instead of
			// moving the bar.
			if (sum == 0) {
				surplus.setText("正在重试上传失败的照片，请稍候..");
			} else {
				// Percent of photos already sent, in integer arithmetic: 20 photos with 5
				// remaining gives (20 − 5) × 100 / 20 = 75. The values are saved so
				// onServiceConnected can restore the bar.
				int progress = (mAll_photolist.size() - sum) * 100
						/ mAll_photolist.size();
				setUploadprogressbar(progress, sum);
				SharedPreferences sp = getSharedPreferences("progress",
						Context.MODE_PRIVATE);
				Editor edit = sp.edit();
				edit.putInt("sum", sum);
				edit.putInt("progress", progress);
				edit.commit();
			}

		}
	};

	/**
	 * Shows the upload dialog and binds the service. The upload itself starts in
	 * onServiceConnected, and isBind is set at once so that cancel and onDestroy release the
	 * binding.
	 */
	private void actionUpload() {// 单张上传所有照片
		showCannotCacenlProcessDialogWithBar();
		setUploadprogressbar(0, mAll_photolist.size());
		intent = new Intent(CartActivity.this, UploadService.class);// 获取上传服务
		bindService(intent, sc, Context.BIND_AUTO_CREATE);// 绑定服务
		isBind = true;

	}

	/**
	 * Releases the upload binding if the screen closes while it is still held.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isBind && sc != null) {
			unbindService(sc);
			isBind = false;
		}

	}

	/**
	 * Back opens the main screen and closes the cart; both branches do the same. false is returned
	 * for every key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (activityString != null
					&& activityString.trim().equals("PhotoBooksActivity")) {
				startActivity(new Intent(CartActivity.this, MimoActivity.class));
				CartActivity.this.finish();
			} else {
				startActivity(new Intent(CartActivity.this, MimoActivity.class));
				CartActivity.this.finish();
			}
		}
		return false;
	}

	/**
	 * When NetWorkUtil reports a usable connection, the upload starts at once. Otherwise a dialog
	 * offers to upload anyway or to open the Wi-Fi settings.
	 */
	private boolean UsingMobile() {
		boolean wifi = NetWorkUtil.checkNetWork(CartActivity.this);
		if (wifi) {

			startUpload();
			return true;
		}
		View inflate = View.inflate(CartActivity.this, R.layout.dialog_wifi_tips, null);
		Button start_upload_btn = inflate.findViewById(R.id.start_upload_btn);
		Button openwifi_btn = inflate.findViewById(R.id.openwifi_btn);
		final Dialog dialog = new Dialog(CartActivity.this, R.style.alertDialog);
		dialog.setContentView(inflate);
		dialog.show();
		start_upload_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startUpload();
				dialog.dismiss();
			}
		});
		openwifi_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiIntent);
			}
		});
		return false;
	}

	private void startUpload() {
		actionUpload();
	}

	/**
	 * 显示不可取消的上传进度对话框（uploadprogressbar.xml）
	 */
	public void showCannotCacenlProcessDialogWithBar() {
		// The upload dialog cannot be closed with back; its cancel view unbinds the service and
		// closes it. The surplus, netspeed and bar views are stored in fields for the callbacks to
		// update.
		Builder builder = new AlertDialog.Builder(CartActivity.this);
		View view = View.inflate(CartActivity.this, R.layout.uploadproressbar,
				null);
		cancel = view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindService(sc);
				isBind = false;
				uploaddismiss();
			}
		});
		surplus = view.findViewById(R.id.surplus);
		netspeed = view.findViewById(R.id.netspeed);
		uploadprogressbar = view
				.findViewById(R.id.uploadprogressbar);
		builder.setView(view);
		builder.setCancelable(false);
		dialog = builder.show();

	}

	/**
	 * 当前上传文件进度百分比
	 * 
	 * @param msg
	 *            进度
	 */

	public void setNetspeed(String msg) {
		// Shows the percent of the file being sent now.
		netspeed.setText("单张进度" + msg + "%");
	}

	/**
	 * 进度条设置当前进度
	 * 
	 * @param progress
	 *            所有的进度
	 * @param sur
	 *            剩余张数
	 */
	public void setUploadprogressbar(int progress, int sur) {
		// Does nothing until the upload dialog has created the bar. sur is shown as the number of
		// photos left.
		if (uploadprogressbar != null) {
			uploadprogressbar.setProgress(progress);
			surplus.setText("剩余" + sur + "张");
		}
	}

	public void uploaddismiss() {
		// Closes the upload dialog field, whether upload finished, failed or was cancelled.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Requests the product price table. A blocking progress view is shown on start and closed in
	 * each outcome; on success the application stores the "Data" array and initData runs again so
	 * book rows get priced.
	 */
	public void getPrice() {
		final String path = MIMO.BETAURL + "UserInfo/AcquireProductPrice";
		RequestParams params = new RequestParams();
		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		params.addBodyParameter("versionName", GetApp.versionName);
		params.addBodyParameter("mobileType", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				CustomProgress.show(CartActivity.this, "请稍候...", false,
						false, null);

			}

			@Override
			public void onFailure(HttpException e, String json) {
				CustomProgress.disms();
				Toast.makeText(CartActivity.this, "无法获取价格请重试",
						Toast.LENGTH_LONG).show();
				Log.i(CartActivity.class.getSimpleName(), "getPriceFail:" + json);
			}

			@Override
			public void onSuccess(ResponseInfo<String> json) {

				try {
					// A reply without a boolean "Success" or a "Data" array throws JSONException
					// and is reported like a failed request.
					JSONObject jobj = new JSONObject(json.result);
					boolean isSuccess = jobj.getBoolean("Success");
					if (isSuccess) {
						CustomProgress.disms();
						JSONArray jsonArray= jobj.getJSONArray("Data");
						Log.i(CartActivity.class.getSimpleName(), "Data:" + jsonArray.toString());
						GetApp.putPrices(CartActivity.this, jsonArray);
						initData();
					} else {
						CustomProgress.disms();
						Toast.makeText(CartActivity.this, "无法获取价格请重试",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomProgress.disms();
					Toast.makeText(CartActivity.this, "无法获取价格请重试",
							Toast.LENGTH_LONG).show();
				}

			}

		});
	}
	
}
