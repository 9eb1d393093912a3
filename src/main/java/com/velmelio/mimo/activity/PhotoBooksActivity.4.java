package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.handbook.PreviewAdapter;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.util.Utils;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Editor screen for one photo book: loads the page format for the product type, checks pages for
 * missing content, and writes the finished book to the shopping_cart table.
 */
public class PhotoBooksActivity extends BaseActivity implements View.OnClickListener, PhotoBooksAdapter.PbCallBack,
         ViewPager.OnPageChangeListener {
	
	GridView pbGV = null;
	private ArrayList<String> fileTraversal;
	PreviewAdapter adapter;
	private ArrayList<PhotoBookBean> list;
	private ArrayList<ImageAction> statusList;

	/**
	 * Static, so the value is shared by every instance and survives from one launch of this screen
	 * to the next within the process.
	 */
	public static int warningCount = 0;
	int lostPhoto_num = 0;
	boolean hasmodify;
	boolean haschecked;
	AlertDialog alertDialog;
	 
	private String bookName, worksType, sizeType, paperType, coverType;
	private int cover, worksPage,workId, mPaperType;
	int ID;
	private int count;

	private ArrayList<String> bitMapList,allMD5;
	private ArrayList<String> allPhoto;
	private TextView worksNameText;
	boolean isUpData;

	private int mBinding;// 书本装订
	private int bookType;// 书本类型
	
	private Gson gson;
	private TextView addpage_iv;

	GetApp app;
	Intent intent;
	ArrayList<Page> all_page_list;
	ArrayList<PhotoBook> photoBookArrayList;
	ArrayList<String> mMd5list;
	ArrayList<Page> page;
	private PhotoBook photoBook;
	private DBManager mDbManager;
	
	ArrayList<String> mAllPhotos;
	
	private SharedPreferences sp ;
	
	/**
	 * Returns with request code 13. The list goes in as a parcelable list and photoBook as a
	 * Serializable.
	 */
	private void preview() {
		Intent intent = new Intent(this, PreviewActivity.class);
		intent.putExtra("bookType", bookType);
		intent.putExtra("pageCount", worksPage);
		intent.putExtra("mPaperType", mPaperType);
		intent.putParcelableArrayListExtra("list", list);
		intent.putExtra("id", ID);
		 Bundle bundle = new Bundle();
		 bundle.putSerializable("photoBook",photoBook);
		 intent.putExtras(bundle); 
		 Log.e("PhotoBooksActivity", "photoBook==="+photoBook);
		intent.putExtra("bitMapList", bitMapList);
		startActivityForResult(intent, 13);
		 
	}
	
	public void initData() {
		fileTraversal = new ArrayList<String>();
		list = new ArrayList<PhotoBookBean>();
		statusList = new ArrayList<ImageAction>();
		bitMapList = new ArrayList<String>();
		allPhoto = new ArrayList<String>();
		allMD5 = new ArrayList<String>();
		all_page_list = new ArrayList<Page>();
		photoBookArrayList = new ArrayList<PhotoBook>();
		mAllPhotos = new ArrayList<String>();
		page = new ArrayList<Page>();
		mMd5list = new ArrayList<String>();
		sp = this.getSharedPreferences("data",MODE_PRIVATE);

		pbGV = (GridView) findViewById(R.id.pbgridView);

		mDbManager = new DBManager(this);
		mDbManager.open();
		intent = getIntent();
		// 作品id
		workId = intent.getIntExtra("workId", 0);
		// 页码
		worksPage = intent.getIntExtra("worksPage", 24);
		// 作品是否更新
		isUpData = intent.getBooleanExtra("isUpData", false);
		// 书本装订
		mBinding = intent.getIntExtra("binding", 1);
		Log.i("PhotoBooksActivity", "书本装订："+mBinding);
		Bundle bundle = intent.getExtras();
		fileTraversal = bundle.getStringArrayList("files");
		ID = bundle.getInt("id");

		// 本名
		bookName = intent.getStringExtra("bookName");
		Log.i("PhotoBooksActivity", "书名是:"+bookName);

		// 本类型
		worksType = intent.getStringExtra("worksType");
		Log.i("PhotoBooksActivity", "书本类型:"+worksType);
		
		// 本类型
		int bt = intent.getIntExtra("product_type",0);
		// 0 means no product_type was passed. bookType then keeps its previous value, and if that
		// is still 0, sel() loads nothing.
		if(bt!=0){
			bookType = bt ;
		}
		Log.i("PhotoBooksActivity", "书本类型id:"+bookType);
		
		// 尺寸类型
		sizeType = intent.getStringExtra("sizeType");
		Log.i("PhotoBooksActivity", "尺寸类型:"+sizeType);
		// 纸张类型
		paperType = intent.getStringExtra("paperType");
		Log.i("PhotoBooksActivity", "纸张类型:"+paperType);
		// 封面类型
		coverType = intent.getStringExtra("coverType");
		Log.i("PhotoBooksActivity", "封面类型:"+coverType);
		mPaperType  = intent.getIntExtra("paperType_id",11);
		Log.i("PhotoBooksActivity", "纸张id:"+mPaperType);
		worksNameText = (TextView) findViewById(R.id.workname);
		worksNameText.setText(bookName);
		addpage_iv.setText(worksPage+"页");

		
		app = (GetApp) this.getApplication();
		sel();
	}
	

	/**
	 * Maps bookType to a cover code: 1, 2 or 6. A type outside these lists leaves cover unchanged.
	 * The page format JSON is then read from bookformat, made the current page set, and cached
	 * under "book" + bookType for getTypeName(). Any exception is only printed, so mCurImagePages
	 * keeps its earlier value.
	 */
	private void sel(){
		
		if(bookType!=0){
			if(bookType==1000 || bookType==1001 ||bookType==1005|| bookType==3600 ||bookType==3601||bookType==3602){
				cover = 1;
			}else if (bookType==1004 || bookType==3100||bookType==3102) {
				cover = 2 ;
			}else if (bookType==1009 || bookType==3200||bookType==3201||bookType==3202) {
				cover = 6;
			}
			try {
				Cursor cs = mDbManager.find("bookformat", new String[]{"product_id"}, new String[]{bookType+""},
						null, null, null);
				String format = cs.getString(cs.getColumnIndex("format"));
				Log.e("PhotoBooksActivity", "product_id"+format);
				ArrayList<ImagePage> formatlist = ImagePage.createBookList(new JSONObject(format));
				Log.e("PhotoBooksActivity", "formatlist"+formatlist.toString());
				app.mCurImagePages = formatlist;
				Log.e("PhotoBooksActivity", "app.mCurImagePages"+app.mCurImagePages.toString());
				app.mImagePages.put("book"+bookType, formatlist);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	/**
	 * Reads the cache that sel() fills. An unlisted bookType changes neither mCurImagePages nor
	 * worksType.
	 */
	private void getTypeName(){
		if(bookType == 1000){
			app.mCurImagePages = app.mImagePages.get("book1000");
			worksType = "软皮映画本-小方册";
		}else if(bookType == 1001){
			app.mCurImagePages = app.mImagePages.get("book1001");
			worksType = "软皮映画本-小横册";
		}else if(bookType == 1005){
			app.mCurImagePages = app.mImagePages.get("book1005");
			worksType = "软皮映画本-小竖册";
		}else if(bookType == 1004){
			app.mCurImagePages = app.mImagePages.get("book1004");
			worksType = "精装书衣本-大横册";
		}else if(bookType == 3100){
			app.mCurImagePages = app.mImagePages.get("book3100");
			worksType = "精装书衣本-超大方册";
		}else if(bookType == 3102){
			app.mCurImagePages = app.mImagePages.get("book3102");
			worksType = "精装书衣本-超大横册";
		}else if(bookType == 1009){
			app.mCurImagePages = app.mImagePages.get("book1009");
			worksType = "精装海绵本-大横册";
		}else if(bookType == 3200){
			app.mCurImagePages = app.mImagePages.get("book3200");
			worksType = "精装海绵本-超大方册";
		}else if(bookType == 3201){
			app.mCurImagePages = app.mImagePages.get("book3201");
			worksType = "精装海绵本-超大横册";
		}else if(bookType == 3202){
			app.mCurImagePages = app.mImagePages.get("book3202");
			worksType = "精装海绵本-大竖册";
		}else if(bookType == 3600){
			app.mCurImagePages = app.mImagePages.get("book3600");
			worksType = "对裱写真本-小方册";
		}else if(bookType == 3601){
			app.mCurImagePages = app.mImagePages.get("book3601");
			worksType = "对裱写真本-方册";
		}else if(bookType == 3602){
			app.mCurImagePages = app.mImagePages.get("book3602");
			worksType = "对裱写真本-竖册";
		}
	}
	
	public void print(){
		all_page_list.clear();
		lostPhoto_num = 0;
		
		all_page_list.add(photoBook.getFront_cover());
		all_page_list.add(photoBook.getTitle_page());

		for (int i = 0; i < photoBook.getPage_list().size(); i++) {
			all_page_list.add(photoBook.getPage_list().get(i));
		}
		all_page_list.add(photoBook.getCopyright());
		count = 0;
		// Counts non-null, non-empty thumbnails. With none, no page is checked and only the toast
		// is shown.
		for(int i = 0 ;i<bitMapList.size();i++){
			if(bitMapList.get(i) != null && !bitMapList.get(i).equals("")){
				count++;
			}
		}
		
		if (count > 0) {
			for (int i = 0; i < all_page_list.size(); i++) {
				// A page with no image boxes and no text boxes at all counts as empty.
				if (all_page_list.get(i).getImagebox_list().size() == 0
						&& all_page_list.get(i).getTextbox_list().size() == 0) {
					list.get(i).setUrl(null);
					lostPhoto_num++;
					warningCount =1;
				} else {
					// sum_i counts image boxes with no image or whose file is missing on disk.
					// sum_t counts text boxes with empty content. For example, 3 image boxes with
					// 2 missing plus 1 filled text box is not empty. It would be empty only if all
					// 3 images and the text were missing.
					int sum_i = 0;
					int sum_t = 0;
					for (int j = 0; j < all_page_list.get(i).getImagebox_list()
							.size(); j++) {
						if (all_page_list.get(i).getImagebox_list().get(j)
								.getImage() == null) {
							sum_i++;
						} else if (all_page_list.get(i).getImagebox_list()
								.get(j).getImage() != null) {
							String fileName = all_page_list.get(i)
									.getImagebox_list().get(j).getImage()
									.getFileName();
							Log.e("PhotoBooksActivity","fileName="+ fileName);
							boolean hasPhoto = Utils.checkFileExists(fileName);
							if (!hasPhoto) {
								sum_i++;
							}
						}else{
							warningCount = 0 ;
						}

					}
					for (int k = 0; k < all_page_list.get(i).getTextbox_list()
							.size(); k++) {
						String str = all_page_list.get(i).getTextbox_list()
								.get(k).getContent();
						if (TextUtils.isEmpty(str)) {
							sum_t++;
						}else{
							// A filled text box sets warningCount back to 0. So the value tested
							// after the loop depends on whether an empty page or a filled text box
							// came last in page order.
							warningCount = 0 ;
						}
					}
					if (all_page_list.get(i).getImagebox_list().size() == sum_i
							&& all_page_list.get(i).getTextbox_list().size() == sum_t) {
						list.get(i).setUrl(null);
						lostPhoto_num++;
						warningCount =1;
					}
				}
			}
			onWindowFocusChanged(true);
			// The confirm dialog, and with it the cart write, is reached only when warningCount is
			// 0.
			if(warningCount == 0){
				View inflate  = View.inflate(this, R.layout.warning_dialog, null) ;
				TextView tv = (TextView) inflate.findViewById(R.id.warning_empty_tv);
				tv.setText("自动生成的照片书，重要部位可能被裁剪，请仔细检查再加入购物车。");
				
				Button button = (Button) inflate.findViewById(R.id.warning_confirm_btn);
				final Dialog dialog = new Dialog(this, R.style.alertDialog);
				dialog.setContentView(inflate);
				dialog.show();
				 button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Runs before the cart row is built, since both insert and update write
						// mMd5list into photo_list.
						getMd5List();
						Gson gson = new Gson();
						final String Json =  gson.toJson(photoBook);
						try {
							String[] strname = { "name" };
							String[] strjson = { bookName };
							Cursor shopping_cart = mDbManager.find(
									"shopping_cart", strname, strjson,
									null, null, null);
							// Cart rows are matched by book name. An existing row with the same
							// name is overwritten rather than a second one added.
							if (shopping_cart.getCount() > 0) {
								updateShopCart(Json);
							} else {
								insertShopCart(Json);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						intent.putExtra("activity", "PhotoBooksActivity");
						intent.setClass(PhotoBooksActivity.this,
								CartActivity.class);
						intent.putStringArrayListExtra("files", mAllPhotos);
						startActivity(intent);
						dialog.dismiss();
					}
				});
			}
		} else {
			showToast("没有作品，请添加作品再预览");
		}
	}
	
	public void updateShopCart(String textXml) {
		String[] strname = { "name" };
		String[] strjson = { bookName };
		ContentValues conentValues = new ContentValues();
		// photo_list is stored as a JSON array string.
		conentValues.put("photo_list", new JSONArray(mMd5list).toString());
		conentValues.put("xml_text", textXml);
		conentValues.put("type", bookType);
		conentValues.put("name", bookName);
		conentValues.put("page", worksPage);
		conentValues.put("binding", mBinding);
		conentValues.put("cover", cover);
		conentValues.put("papertype", mPaperType);
		conentValues.put("_workid", workId);
		// String.valueOf on the list gives the "[a, b]" form, not JSON like photo_list.
		conentValues.put("allphoto_list", String.valueOf(mAllPhotos));

		// bitMapList.get(0) needs a non-empty list. print() only gets here when count > 0.
		conentValues.put("thumbnail", bitMapList.get(0));
		try {
			boolean shopping_cart = mDbManager.update(
					"shopping_cart", strname, strjson,
					conentValues);
			com.umeng.socialize.utils.Log.e("PhotoBooksActivity", "shopping_cart.updata" + shopping_cart);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void insertShopCart(String textXml) {
		
		ContentValues conentValues = new ContentValues();
		conentValues.put("photo_list", new JSONArray(mMd5list).toString());
		conentValues.put("xml_text", textXml);
		conentValues.put("type", bookType);
		conentValues.put("name", bookName);
		conentValues.put("page", worksPage);
		conentValues.put("binding", mBinding);
		conentValues.put("cover", cover);
		conentValues.put("papertype", mPaperType);
		conentValues.put("_workid", workId);
		conentValues.put("thumbnail", bitMapList.get(0));
		conentValues.put("allphoto_list", String.valueOf(mAllPhotos));
		try {
			mDbManager.insert("shopping_cart", null, conentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWarning() {
		View inflate  = View.inflate(this, R.layout.warning_dialog, null) ;
		TextView titleDialog = (TextView) inflate.findViewById(R.id.warning_empty_tv);
		titleDialog.setText("有"+lostPhoto_num+"个空页面");
		Button button = (Button) inflate.findViewById(R.id.warning_confirm_btn);
		final Dialog dialog = new Dialog(this, R.style.alertDialog);
		dialog.setContentView(inflate);
		dialog.show();
		 button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming the empty-page notice lowers warningCount, marks the book as checked
				// and clears the modified flag.
				warningCount-- ;
				adapter.notifyDataSetChanged();
				haschecked = true;
				hasmodify = false;
				dialog.dismiss();
			}
		});
		
		
	}

	/**
	 * Writes one cardstate row. Column names carry a leading underscore, unlike the shopping_cart
	 * columns.
	 */
	private void insertBookData(String statusStr, int cover, String bookName,
			String cropimg, int bookType, int binding, int paperType,
			int workId, int userId) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("_statuslist", statusStr);
		cv.put("_cover", cover);
		cv.put("_cardname", bookName);
		cv.put("_cropimg", cropimg);
		cv.put("_type", bookType);
		cv.put("_binding", binding);
		cv.put("_papertype", paperType);
		cv.put("_workid", workId);
		long cardstate = mDbManager.insert("cardstate", null, cv);
		Log.e("xxxx", "cardstate====" + cardstate);
	}
	private Cursor findbyid(int id) throws Exception {
		return mDbManager.findById("cardstate", "_id", id, null);
	}

	private Cursor check() throws Exception {
		return mDbManager.findAll("cardstate", null);
	}
}
