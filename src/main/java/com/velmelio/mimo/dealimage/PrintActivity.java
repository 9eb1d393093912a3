/*
 * Shows a print preview grid for one photo book passed in through the Intent, and on the print
 * button saves that book to a local shopping cart table before opening the cart screen. onCreate
 * runs init, which opens the database, binds the views and sets up the lists, and then initData.
 * initData reads the Intent extras, loads the card settings from the cardstate table, walks the
 * book's pages to collect image file names and ids, and builds the grid adapter. The database
 * connection opened in init serves both the card lookup and the cart writes, and onDestroy closes
 * it.
 */
package com.velmelio.mimo.dealimage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.adapter.PrintAdapter;
import com.velmelio.mimo.bean.PhotoBookBean.Imagebox;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.common.Utils;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.util.PagesJson;
import com.velmelio.mimo.util.UploadService;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PrintActivity extends BaseActivity implements
		View.OnClickListener {
	
	private static final String TAG = "PrintActivity";
	private ArrayList<Page> page;
	/** 所有的图片 */
	private ArrayList<String> mAllPhotos;
	List<ImageView> mImageViews;
	int pages;
	/**
	 * Card settings read from the cardstate row by getName and written unchanged into the cart
	 * row; if that lookup fails, the Integer fields stay null, workId stays 0 and name stays null.
	 */
	private Integer cover;
	private Integer binding;
	private Integer paperType;
	private Integer type;
	private int workId;
	private String name;
	/**
	 * Display label chosen by getType from the type code; a code with no case leaves it as it was.
	 */
	private String Types;
	GridView print_gv = null;
	ArrayList<Integer> numList;
	PagesJson pj;
	GetApp app;
	private ArrayList<PhotoBook> photoBookArrayList;
	private ArrayList<PhotoBookBean> list;
	PrintAdapter adapter;
	private int Id;
	DBManager mdManager;
	TextView price_tv;
	private LinearLayout warning_ll;
	boolean isBook;
	UploadService ups;
	private static final int OVER = 1;
	PhotoBook photoBook;
	/**
	 * Gson serialization of the photo book, stored in the cart's xml_text column.
	 */
	String Json;
	SharedPreferences sp;
	String Oauth_token, userid, price_six;
	ArrayList<String> bmpList;
	ArrayList<ImageAction> statuList;
	Context context;
	/**
	 * Image ids collected in the same order as mAllPhotos, so index i in both lists refers to the
	 * same image box; saved to the cart as a JSON array in photo_list.
	 */
	ArrayList<String> mMd5list;
	private int mBookType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print);
		init();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The database is opened in init, so this guard only matters if onCreate did not get that
		// far.
		if (mdManager != null) {
			mdManager.close();
		}
	}

	private void init() {
		context = this;
		// The connection has to be open before initData looks up the card, and it stays open for
		// the cart writes until onDestroy.
		mdManager = new DBManager(PrintActivity.this);
		mdManager.open();
		ImageView mBack = findViewById(R.id.back);
		LinearLayout print_ll = findViewById(R.id.print_ll);

		price_tv = ((TextView) findViewById(R.id.price_tv));
		warning_ll = findViewById(R.id.warning_ll);

		mBack.setOnClickListener(this);
		print_ll.setOnClickListener(this);

		// bmpList, statuList and numList are replaced in initData by whatever the Intent carries,
		// which is null when an extra is absent.
		bmpList = new ArrayList<String>();
		statuList = new ArrayList<ImageAction>();
		numList = new ArrayList<Integer>();
		page = new ArrayList<Page>();
		photoBookArrayList = new ArrayList<PhotoBook>();
		ups = new UploadService();
		pj = new PagesJson();
		print_gv = findViewById(R.id.print_gv);
	}

	@SuppressWarnings("unchecked")
	protected void initData() {

		// A missing token or uid reads as an empty string.
		sp = getSharedPreferences("data", MODE_PRIVATE);
		Oauth_token = sp.getString("token", "");
		userid = sp.getString("uid", "");

		mAllPhotos = new ArrayList<String>();
		mMd5list = new ArrayList<String>();

		Intent it = getIntent();
		bmpList = (ArrayList<String>) it.getSerializableExtra("bitmaplist");
		statuList = (ArrayList<ImageAction>) it.getSerializableExtra("statu");
		numList = it.getIntegerArrayListExtra("numList");
		photoBook = (PhotoBook) it.getSerializableExtra("photoBook");
		mBookType = it.getIntExtra("bookType", 0);
		price_six = it.getStringExtra("price_six");
		// The price label is set only for a non-empty price; otherwise it keeps its layout text.
		if (price_six != null && !price_six.equals("")) {
			price_tv.setText("¥ " + price_six);
		}
		// The list holds just this one book, so each of the four section loops below makes a
		// single outer pass.
		photoBookArrayList.add(photoBook);
		Log.e(TAG, "photoBookArrayList==" + photoBookArrayList);
		Gson gson = new Gson();
		Json = gson.toJson(photoBook);
		list = it.getExtras().getParcelableArrayList("list");
		isBook = it.getBooleanExtra("is_book", false);
		Id = it.getExtras().getInt("ID");
		pages = it.getExtras().getInt("pages");
		// The cursor is closed in finally even when getName throws; the exception is only printed,
		// so the activity continues with the card fields unset.
		Cursor cursor = null;
		try {
			cursor = mdManager.findById("cardstate", "_workid", Id, null);
			getName(cursor);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 依次收集封面、扉页、内页和版权页及其上的图片
		page.clear();
		// For each image box on the cover, a box with no image is skipped; for example, a cover
		// with 3 boxes of which 2 are filled adds 2 file names and 2 ids.
		for (int i = 0; i < photoBookArrayList.size(); i++) {
			page.add(photoBookArrayList.get(i).getFront_cover());
			for (int j = 0; j < photoBookArrayList.get(i).getFront_cover()
					.getImagebox_list().size(); j++) {
				if (photoBookArrayList.get(i).getFront_cover()
						.getImagebox_list().get(j).getImage() != null
						&& !photoBookArrayList.get(i).getFront_cover()
								.getImagebox_list().get(j).getImage()
								.equals("")) {
					String fileName = photoBookArrayList.get(i)
							.getFront_cover().getImagebox_list().get(j)
							.getImage().getFileName();
					mAllPhotos.add(fileName);
					mMd5list.add(photoBookArrayList.get(i).getFront_cover()
							.getImagebox_list().get(j).getImage().getId());
				}
			}
		}

		// The title page comes second, so its images follow the cover's in mAllPhotos and
		// mMd5list.
		for (int i = 0; i < photoBookArrayList.size(); i++) {
			page.add(photoBookArrayList.get(i).getTitle_page());
			for (int j = 0; j < photoBookArrayList.get(i).getTitle_page()
					.getImagebox_list().size(); j++) {
				if (photoBookArrayList.get(i).getTitle_page()
						.getImagebox_list().get(j).getImage() != null
						&& !photoBookArrayList.get(i).getTitle_page()
								.getImagebox_list().get(j).getImage()
								.equals("")) {
					String fileName = photoBookArrayList.get(i)
							.getTitle_page().getImagebox_list().get(j)
							.getImage().getFileName();
					mAllPhotos.add(fileName);
					mMd5list.add(photoBookArrayList.get(i).getTitle_page()
							.getImagebox_list().get(j).getImage().getId());
				}
			}
		}

		for (int i = 0; i < photoBookArrayList.size(); i++) {
			for (int j = 0; j < photoBookArrayList.get(i).getPage_list().size(); j++) {
				page.add(photoBookArrayList.get(i).getPage_list().get(j));
				for (int k = 0; k < photoBookArrayList.get(i).getPage_list()
						.get(j).getImagebox_list().size(); k++) {
					if (photoBookArrayList.get(i).getPage_list().get(j)
							.getImagebox_list().get(k).getImage() != null
							&& !photoBookArrayList.get(i).getPage_list()
									.get(j).getImagebox_list().get(k).getImage()
									.equals("")) {
						String fileName = photoBookArrayList.get(i)
								.getPage_list().get(j).getImagebox_list()
								.get(k).getImage().getFileName();
						mAllPhotos.add(fileName);
						mMd5list.add(photoBookArrayList.get(i).getPage_list()
								.get(j).getImagebox_list().get(k).getImage()
								.getId());
					}
				}
			}
		}

		for (int i = 0; i < photoBookArrayList.size(); i++) {
			page.add(photoBookArrayList.get(i).getCopyright());
			for (int j = 0; j < photoBookArrayList.get(i).getCopyright()
					.getImagebox_list().size(); j++) {
				if (photoBookArrayList.get(i).getCopyright().getImagebox_list()
						.get(j).getImage() != null
						&& !photoBookArrayList.get(i).getCopyright()
								.getImagebox_list().get(j).getImage()
								.equals("")) {
					String fileName = photoBookArrayList.get(i)
							.getCopyright().getImagebox_list().get(j)
							.getImage().getFileName();
					mAllPhotos.add(fileName);
					mMd5list.add(photoBookArrayList.get(i).getCopyright()
							.getImagebox_list().get(j).getImage().getId());
				}
			}
		}
		Log.e(TAG, "page=" + page.size());

		// The column width comes from initValue, and the page width and height come from the first
		// entry of app.mCurImagePages.
		adapter = new PrintAdapter(context, list, pages,
				app.mCurImagePages.get(0).mWidth,
				app.mCurImagePages.get(0).mHeight, initValue(), mBookType);
		print_gv.setAdapter(adapter);
	}

	/**
	 * Overwrites the cart row whose name column equals this card's name, with the same columns
	 * insertShopCart writes; the update result is logged and any exception is only printed.
	 */
	public void updateShopCart(String xml_text) {
		String[] strname = { "name" };
		String[] strjson = { name };
		ContentValues conentValues = new ContentValues();
		conentValues.put("photo_list", new JSONArray(mMd5list).toString());
		conentValues.put("xml_text", xml_text);
		conentValues.put("type", type);
		conentValues.put("name", name);
		conentValues.put("page", pages);
		conentValues.put("binding", binding);
		conentValues.put("cover", cover);
		conentValues.put("papertype", paperType);
		conentValues.put("_workid", workId);
		// Stored in List.toString form, such as "[a.jpg, b.jpg]", and not as JSON like photo_list.
		conentValues.put("allphoto_list", mAllPhotos + "");
		// The thumbnail is the first bitmap path, so bmpList must be non-empty.
		conentValues.put("thumbnail", bmpList.get(0));
		try {
			boolean shopping_cart = mdManager.update("shopping_cart", strname,
					strjson, conentValues);
			Log.e(TAG, "shopping_cart.updata" + shopping_cart);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adds a new cart row for this card from the fields set by getName and the lists built in
	 * initData.
	 */
	private void insertShopCart(String xml_text) {
		ContentValues conentValues = new ContentValues();
		conentValues.put("photo_list", new JSONArray(mMd5list).toString());
		conentValues.put("xml_text", xml_text);
		conentValues.put("type", type);
		conentValues.put("name", name);
		conentValues.put("page", pages);
		conentValues.put("binding", binding);
		conentValues.put("cover", cover);
		conentValues.put("papertype", paperType);
		conentValues.put("_workid", workId);
		conentValues.put("thumbnail", bmpList.get(0));
		conentValues.put("allphoto_list", mAllPhotos + "");
		try {
			mdManager.insert("shopping_cart", null, conentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps six known product type codes to a display name in Types; any other code, for example
	 * 1002, leaves Types unchanged.
	 */
	private void getType() {
		switch (type) {
		case 1000:
			Types = "软皮手掌书";
			break;
		case 1001:
			Types = "软皮写真书";
			break;
		case 1003:
			Types = "单张卡片";
			break;
		case 1004:
			Types = "硬皮书衣本";
			break;
		case 1005:
			Types = "软皮故事书";
			break;
		case 1009:
			Types = "硬皮海绵本";
			break;
		}
	}

	/**
	 * Reads only the first row of the cursor; on an empty cursor the getString call throws, and
	 * initData catches that.
	 */
	private void getName(Cursor cursor) {
		cursor.moveToFirst();
		name = cursor.getString(cursor.getColumnIndex("_cardname"));
		type = cursor.getInt(cursor.getColumnIndex("_type"));
		cover = cursor.getInt(cursor.getColumnIndex("_cover"));
		binding = cursor.getInt(cursor.getColumnIndex("_binding"));
		paperType = cursor.getInt(cursor.getColumnIndex("_papertype"));
		workId = cursor.getInt(cursor.getColumnIndex("_workid"));
		// Runs after type is read, because getType switches on it.
		getType();
	}

	/**
	 * Hands out views from the front of mImageViews one at a time and removes each one so it is
	 * not returned twice; when the list is empty it returns null.
	 */
	public ImageView findImageView() {
		ImageView imageView = null;
		if (mImageViews.size() > 0) {
			imageView = mImageViews.remove(0);
		}
		return imageView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:

			finish();
			break;
		// Looks for a cart row with the same name and updates it if found, otherwise inserts a new
		// one, so saving the same card again reuses its row.
		case R.id.print_ll:
			try {
				String[] strname = { "name" };
				String[] strjson = { name };
				Cursor shopping_cart = mdManager.find("shopping_cart", strname,
						strjson, null, null, null);
				if (shopping_cart.getCount() > 0) {
					updateShopCart(Json);
				} else {
					insertShopCart(Json);
				}
				shopping_cart.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cart screen opens even when saving failed, because any exception above is caught
			// before this point.
			Intent intent = new Intent();
			intent.setClass(PrintActivity.this, CartActivity.class);
			// Passes every image file name collected in initData to the cart.
			intent.putStringArrayListExtra("files", mAllPhotos);
			startActivity(intent);
			break;
		}
	}

	/**
	 * This computes the width of one grid column for a four-column layout. For example, with an
	 * hspace of 10 and a padding of 5, sum is 30. These are already pixels, so on a 1080 px
	 * screen each item is (1080 - 30) / 4 = 262 px.
	 */
	private int initValue() {
		Display display = this.getWindowManager().getDefaultDisplay();

		int mItemPadding = getResources().getDimensionPixelOffset(
				R.dimen.eman_photobook_gvitem_padding);
		int mItemHSpace = getResources().getDimensionPixelOffset(
				R.dimen.eman_photobook_gv_hspace);
		// The padding is counted four times, once per column, and the horizontal spacing once.
		int sum = mItemHSpace + mItemPadding * 4;
		// Integer division drops the remainder; in the Javadoc example 1050 / 4 leaves 2 px
		// unused.
		return (display.getWidth() - sum) / 4;
	}
}
