package com.velmelio.mimo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.Decoration;
import com.velmelio.mimo.bean.PhotoBookBean.Imagebox;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.bean.PhotoBookBean.Shading;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Opens a photo book work for editing. With fileTraversal null it restores the work from its
 * "cardstate" row. Otherwise it builds one thumbnail per page from bookType and worksPage.
 */
public class PhotoBooksActivity extends BaseActivity implements
		View.OnClickListener, PhotoBooksAdapter.PbCallBack, ViewPager.OnPageChangeListener {
	private int mBinding;

	int ID;
	private TextView right_tv_price;
	private TextView worksNameText;
	private String bookName;

	private String coverType;
	private String sizeType;
	private int mPaperType;
	private Gson gson;
	private TextView addpage_iv;
	GetApp app;
	private ArrayList<String> bitMapList;
	String bitmapStr;
	private int bookType;
	private int cover;
	public String currenturl;
	private ArrayList<String> decorationid;
	private ArrayList<String> decorationpath;
	private ArrayList<String> fileTraversal;
	GetApp getApp;
	private JSONArray jarPhotoList;
	private ArrayList<PhotoBookBean> list;
	private DBManager mDbManager;
	private PhotoBook photoBook;
	public ArrayList<String> photoid;
	String price_six;
	private ArrayList<String> shadingid;
	private ArrayList<String> shadingpath;
	private SharedPreferences sp;
	String status;
	private ArrayList<ImageAction> statusList;
	private int workId;
	private int worksPage;
	private Context context = this;
	public int downloadsum;
	boolean isUpData;
	private boolean isdownloaddecoration;
	private boolean isdownloadshading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photosbook);

		gson = new Gson();
		init();
		initData();
		getTypeName();
		// Start the three lists empty so the filling below does not add to earlier entries.
		list.clear();
		bitMapList.clear();
		statusList.clear();
		if (fileTraversal == null) {
			CustomProgress.show(this, "初始化图片中...", false, true, null);
			try {
				Cursor cur = mDbManager.find("cardstate",
						new String[] { "_workid" },
						new String[] { String.valueOf(ID) }, null, null, null);
				if (cur.moveToFirst()) {
					status = cur.getString(cur
							.getColumnIndex("_statuslist"));
					Log.e("PhotoBooksActivity", "status==" + status);
					// Gson returns null for a null _statuslist, so the next line throws and the
					// catch below finishes the activity.
					photoBook = gson.fromJson(status, PhotoBook.class);
					Log.e("xxxx", "photoBook====" + photoBook.toString());
					worksPage = photoBook.getPage_count();
					addpage_iv.setText(worksPage + "页");
					bookName = cur.getString(cur
							.getColumnIndex("_cardname"));
					worksNameText.setText(bookName);
					mBinding = cur.getInt(cur
							.getColumnIndex("_binding"));
					cover = cur.getInt(cur
							.getColumnIndex("_cover"));
					workId = cur.getInt(cur.getColumnIndex("_workid"));
					getIsCanEdit();
					// A cover value other than 2 or 6 leaves coverType unchanged.
					if (cover == 2) {
						coverType = "书衣本";
					} else if (cover == 6) {
						coverType = "海绵本";
					}

					bookType = cur.getInt(cur
							.getColumnIndex("_type"));
					// Several codes share a size. An unlisted code, including 3600 to 3602 used in
					// the thumbnail switch below, leaves sizeType unchanged.
					if (bookType == 1000) {

						sizeType = "14.2x14.2cm";
					} else if (bookType == 1001) {
						sizeType = "20x14.2cm";
					} else if (bookType == 1005) {
						sizeType = "18x25cm";
					} else if (bookType == 1004) {
						sizeType = "28x21cm";
					} else if (bookType == 3100) {
						sizeType = "30x30cm";
					} else if (bookType == 3102) {
						sizeType = "33x25cm";
					} else if (bookType == 1009) {
						sizeType = "28x21cm";
					} else if (bookType == 3200) {
						sizeType = "30x30cm";
					} else if (bookType == 3201) {
						sizeType = "33x25cm";
					} else if (bookType == 3202) {
						sizeType = "21x28cm";
					}
					mPaperType = cur.getInt(cur
							.getColumnIndex("_papertype"));
					
					bitmapStr = cur
							.getString(cur
									.getColumnIndex("_cropimg"));
					// Called again because the call in onCreate ran before bookType, mPaperType,
					// mBinding and cover were read from the row.
					getTypeName();
					sel();
					// A non-empty _cropimg is reused as the thumbnail list unless isUpData is set.
					// An empty or null value, or isUpData, takes the rebuild path that checks
					// local files.
					if (bitmapStr != null && !bitmapStr.equals("")
							 && !isUpData) {
						JSONArray bitArray = new JSONArray(bitmapStr);

						for (int i = 0; i < bitArray.length(); i++) {
							bitMapList.add(bitArray.getString(i));
							PhotoBookBean pbBean = new PhotoBookBean(bitArray
									.getString(i), i, false);
							list.add(pbBean);

						}
						// Pads bitMapList and list with empty entries up to statusList.size(). If
						// _cropimg already has more entries, nothing is added and the lists stay
						// longer than statusList.
						for (int i = bitArray.length(); i < statusList.size(); i++) {
							bitMapList.add("");
							PhotoBookBean pbBean = new PhotoBookBean("", i,
									false);
							list.add(pbBean);
						}
						price_six = getPrice(bookType, mPaperType,
								mBinding, worksPage, 6);
						handler.sendEmptyMessage(1);

					} else {
						photoid = new ArrayList<String>();
						decorationid = new ArrayList<String>();
						decorationpath = new ArrayList<String>();
						shadingid = new ArrayList<String>();
						shadingpath = new ArrayList<String>();
						jarPhotoList = new JSONArray();
						price_six = getPrice(bookType, mPaperType,
								mBinding, worksPage, 6);
						for (int i = 0; i < photoBook.getFront_cover()
								.getImagebox_list().size(); i++) {
							Imagebox imagebox = photoBook.getFront_cover()
									.getImagebox_list().get(i);
							// Only image boxes whose image has a file name are checked or listed.
							if (imagebox.getImage() != null
									&& imagebox.getImage().getFileName() != null) {
								String path = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+ imagebox.getImage().getId() + "_edit.jpg";
								boolean b = Utils.checkFileExists(path);
									boolean o = Utils.checkFileExists(
											imagebox.getImage().getFileName());
									// A present original file keeps its name. Otherwise the name
									// becomes the local _edit.jpg copy. When that copy is also
									// missing, the id is queued and the name still points where
									// the download will be saved.
									if(!o){
									if(b){
										imagebox.getImage().setFileName(path);
									}else{
										// 这里去下载
										this.photoid.add(imagebox.getImage()
												.getId());
										imagebox.getImage().setFileName(path);
									}
									}
									jarPhotoList
											.put(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "myfile/"
													+ imagebox.getImage()
															.getId()
													+ "_edit.jpg");
							}
						}
						for (int i = 0; i < photoBook.getFront_cover()
								.getDecoration_list().size(); i++) {
							Decoration decoration = photoBook.getFront_cover()
									.getDecoration_list().get(i);
									// Decorations are looked up as myfile/decoration<id>.jpg.
									// Missing ones queue both the id and the src. An id used on
									// several pages is queued once per use, because nothing
									// removes duplicates.
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"decoration"
										+decoration.getDecoration_id()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
										// 这里去下载
										this.decorationid.add(decoration.getDecoration_id());
										this.decorationpath.add(decoration.getSrc());
									}
						}
						for (int i = 0; i < photoBook.getFront_cover()
								.getShadingbox_list().size(); i++) {
							Shading shading = photoBook.getFront_cover()
									.getShadingbox_list().get(i);
									// Shadings are looked up as myfile/shading<id>.jpg. A missing
									// one queues its id and edit URL.
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"shading"+
										shading.getId()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
										// 这里去下载
										this.shadingid.add(shading.getId());
										this.shadingpath.add(shading.getEditUrl());
									}
						}
						for (int i = 0; i < photoBook.getTitle_page()
								.getImagebox_list().size(); i++) {
							Imagebox imagebox = photoBook.getTitle_page()
									.getImagebox_list().get(i);
							if (imagebox.getImage() != null
									&& imagebox.getImage().getFileName() != null) {
								String path = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+ imagebox.getImage().getId() + "_edit.jpg";
								boolean b = Utils.checkFileExists(path);
									boolean o = Utils.checkFileExists(imagebox.getImage().getFileName());
									if(!o){
									if(b){
										imagebox.getImage().setFileName(path);
									}else{
										// 这里去下载
										this.photoid.add(imagebox.getImage()
												.getId());
										imagebox.getImage().setFileName(path);
									}
									}
									jarPhotoList
											.put(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "myfile/"
													+ imagebox.getImage()
															.getId()
													+ "_edit.jpg");
							}
						}
						for (int i = 0; i < photoBook.getTitle_page()
								.getDecoration_list().size(); i++) {
							Decoration decoration = photoBook.getTitle_page()
									.getDecoration_list().get(i);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"decoration"
										+decoration.getDecoration_id()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
										// 这里去下载
										this.decorationid.add(decoration.getDecoration_id());
										this.decorationpath.add(decoration.getSrc());
									}
						}
						for (int i = 0; i < photoBook.getTitle_page()
								.getShadingbox_list().size(); i++) {
							Shading shading = photoBook.getTitle_page()
									.getShadingbox_list().get(i);

									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"shading"+
										shading.getId()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.shadingid.add(shading.getId());
										this.shadingpath.add(shading.getEditUrl());
									}
						}
						for (int i = 0; i < photoBook.getPage_list().size(); i++) {
							for (int j = 0; j < photoBook.getPage_list().get(i)
									.getImagebox_list().size(); j++) {
								Imagebox imagebox = photoBook.getPage_list()
										.get(i).getImagebox_list().get(j);
								if (imagebox.getImage() != null
										&& imagebox.getImage().getFileName() != null) {
									String path = Environment
											.getExternalStorageDirectory()
											+ File.separator
											+ "myfile/"
											+ imagebox.getImage().getId() + "_edit.jpg";
									boolean b = Utils.checkFileExists(path);
									boolean o = Utils.checkFileExists(imagebox.getImage().getFileName());
									if(!o){
									if(b){
										imagebox.getImage().setFileName(path);
									}else{
										// 这里去下载
										this.photoid.add(imagebox.getImage()
												.getId());
										imagebox.getImage().setFileName(path);
									}
									}
									jarPhotoList
											.put(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "myfile/"
													+ imagebox.getImage()
															.getId()
													+ "_edit.jpg");
								}

							}
							for (int w = 0; w < photoBook.getPage_list().get(i)
									.getDecoration_list().size(); w++) {
								Decoration decoration = photoBook
										.getPage_list().get(i)
										.getDecoration_list().get(w);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"decoration"
										+decoration.getDecoration_id()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.decorationid.add(decoration.getDecoration_id());
										this.decorationpath.add(decoration.getSrc());
									}
							}
							for (int k = 0; k < photoBook.getPage_list().get(i)
									.getShadingbox_list().size(); k++) {
								Shading shading = photoBook
										.getPage_list().get(i)
										.getShadingbox_list().get(k);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"shading"+
										shading.getId()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.shadingid.add(shading.getId());
										this.shadingpath.add(shading.getEditUrl());
									}
							}
						}

						for (int i = 0; i < photoBook.getCopyright()
								.getImagebox_list().size(); i++) {
							Imagebox imagebox = photoBook.getCopyright()
									.getImagebox_list().get(i);
							if (imagebox.getImage() != null
									&& imagebox.getImage().getFileName() != null) {
								String path = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+ imagebox.getImage().getId() + "_edit.jpg";
								boolean b = Utils.checkFileExists(path);
									boolean o = Utils.checkFileExists(imagebox.getImage().getFileName());
									if(!o){
									if(b){
										imagebox.getImage().setFileName(path);
									}else{
										// 这里去下载
										this.photoid.add(imagebox.getImage()
												.getId());
										imagebox.getImage().setFileName(path);
									}
									}
									jarPhotoList
											.put(Environment
													.getExternalStorageDirectory()
													+ File.separator
													+ "myfile/"
													+ imagebox.getImage()
															.getId()
													+ "_edit.jpg");
							}

						}

						for (int w = 0; w < photoBook.getCopyright()
								.getDecoration_list().size(); w++) {
							Decoration decoration = photoBook.getCopyright()
									.getDecoration_list().get(w);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"decoration"
										+decoration.getDecoration_id()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.decorationid.add(decoration.getDecoration_id());
										this.decorationpath.add(decoration.getSrc());
									}
							}

						for (int k = 0; k < photoBook.getCopyright()
								.getShadingbox_list().size(); k++) {
							Shading shading = photoBook
									.getCopyright().getShadingbox_list().get(k);
									String path=Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ "myfile/"
										+"shading"+
										shading.getId()+".jpg";
									boolean b = Utils.checkFileExists(path);
									if(!b){
									//这里去下载
										this.shadingid.add(shading.getId());
										this.shadingpath.add(shading.getEditUrl());
									}
							}
							// The progress dialog is dismissed here, before either thumbnail
							// generation or the download prompt.
							CustomProgress.disms();
						// With nothing missing, thumbnails are generated straight away. Otherwise
						// the user confirms the download first.
						if (photoid.size() <= 0 && decorationpath.size() <= 0
								&& shadingpath.size() <= 0) {
							shengchengsuoluetu();

						} else {
							final AlertDialog dlg = new AlertDialog.Builder(
									context).create();
							// Not cancelable, so the user must pick download or cancel.
							dlg.setCancelable(false);
							dlg.show();
							Window window = dlg.getWindow();
							// 设置窗口的内容页面,createdialog2.xml文件中定义view内容
							window.setContentView(R.layout.createdialog2);
							TextView message = (TextView) window
									.findViewById(R.id.message);
							TextView message2 = (TextView) window
									.findViewById(R.id.message2);
							LinearLayout cancel = (LinearLayout) window
									.findViewById(R.id.cancel);
							LinearLayout confirm = (LinearLayout) window
									.findViewById(R.id.confirm);
							message.setText("该作品有" + photoid.size() + "张图片,"
									+ decorationpath.size() + "个挂件,"
									+ shadingpath.size() + "个底纹不在本地");
							message2.setText("是否下载？");

							confirm.setOnClickListener(new View.OnClickListener() {

								public void onClick(View arg0) {

									// Network access runs off the UI thread. Only one download
									// starts here. Photos come before decorations, and decorations
									// before shadings. The photo index comes from downloadsum,
									// while decorations and shadings start at index 0.
									new Thread() {
										public void run() {
											super.run();
											if (photoid.size() > 0) {
												String uid = sp.getString(
														"uid", "");
												// With no stored uid, no download starts and the
												// dialog stays open.
												if (!uid.equals("")) {
													int down = Integer
															.parseInt(uid);
													// photos are stored under (uid % 1000)/uid/
													int num = down % 1000;
													// Example: uid 123456 gives num 456, so the URL ends
													// in /photos/456/123456/<photo id>_edit.jpg.
													final String url = "http://photo-cdn.example/photos/"
															+ num
															+ "/"
															+ down
															+ "/"
															+ photoid
																	.get(downloadsum)
															+ "_edit.jpg";
													dlg.dismiss();
													currenturl = url;
													downloadFile(url);
												}

											} else if (decorationpath.size() > 0) {
												// These flags record whether the file being fetched
												// is a decoration or a shading.
												isdownloaddecoration = true;
												isdownloadshading = false;
												final String url = "http://asset-cdn.example"
														+ decorationpath.get(0);
												dlg.dismiss();
												downloadshadinganddecoration(url);
											} else if (shadingpath.size() > 0) {
												isdownloaddecoration = false;
												isdownloadshading = true;
												String url = "http://asset-cdn.example"
														+ shadingpath.get(0);
												dlg.dismiss();
												downloadshadinganddecoration(url);
											} else {
												dlg.dismiss();
												handler.sendEmptyMessage(10);
											}

										}
									}.start();
								}
							});

							// Declining the download closes the activity.
							cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dlg.dismiss();
									finish();

								}
							});

						}
					}

				}
			} catch (Exception e) {
				finish();
				e.printStackTrace();
			}
		} else {
			CustomProgress.show(this, "初始化图片中...", false, false, null);
			Log.e("PhotoBooksActivity", "getApp.mProductPriceMap====="
					+ GetApp.mProductPriceMap);
			price_six = getPrice(bookType, mPaperType,
					mBinding, worksPage, 6);
			// Builds worksPage + 1 thumbnails. Index 0 uses kind 1 and index 1 uses kind 2. The
			// last index uses kind 5, other odd indices kind 3, and even ones kind 4. Index 1 is
			// tested before the last index, so with worksPage 1 it gets kind 2, and with worksPage
			// 0 only index 0 is built.
			for (int i = 0; i < worksPage + 1; i++) {
				if (i == 0) {
					// The second argument depends on bookType. A code missing from the switch adds
					// no thumbnail at that index, but the last index still gets kind 5.
					switch (bookType) {
					case 1000:

						setThumbs(i, 0, 1);
						break;
					case 1001:

						setThumbs(i, 0, 1);
						break;
					case 1004:

						setThumbs(i, 1, 1);
						break;
					case 1005:

						setThumbs(i, 3, 1);
						break;
					case 1009:

						setThumbs(i, 0, 1);
						break;
					case 3100:

						setThumbs(i, 0, 1);

						break;
					case 3102:

						setThumbs(i, 1, 1);
						break;
					case 3200:

						setThumbs(i, 0, 1);
						break;
					case 3201:

						setThumbs(i, 1, 1);
						break;
					case 3202:

						setThumbs(i, 4, 1);
						break;
					case 3600:

						setThumbs(i, 0, 1);
						break;
					case 3601:

						setThumbs(i, 0, 1);
						break;
					case 3602:

						setThumbs(i, 4, 1);
						break;
					}
				} else if (i == 1) {
					switch (bookType) {
					case 1000:

						setThumbs(i, 4, 2);
						break;
					case 1001:

						setThumbs(i, 1, 2);
						break;
					case 1004:

						setThumbs(i, 2, 2);
						break;
					case 1005:

						setThumbs(i, 1, 2);
						break;
					case 1009:

						setThumbs(i, 7, 2);
						break;
					case 3100:
						setThumbs(i, 0, 2);
						break;
					case 3102:
						setThumbs(i, 0, 2);
						break;
					case 3200:
						setThumbs(i, 0, 2);
						break;
					case 3201:
						setThumbs(i, 6, 2);
						break;
					case 3202:
						setThumbs(i, 9, 2);
						break;
					case 3600:
						setThumbs(i, 0, 2);
						break;
					case 3601:
						setThumbs(i, 1, 2);
						break;
					case 3602:
						setThumbs(i, 7, 2);
						break;
					}
				} else if (i == worksPage) {
					setThumbs(i, 0, 5);
				} else if (i % 2 == 1) {
					switch (bookType) {
					case 1000:

						setThumbs(i, 4, 3);
						break;
					case 1001:

						setThumbs(i, 1, 3);
						break;
					case 1004:

						setThumbs(i, 2, 3);
						break;
					case 1005:

						setThumbs(i, 1, 3);
						break;
					case 1009:

						setThumbs(i, 7, 3);
						break;
					case 3100:
						setThumbs(i, 0, 3);
						break;
					case 3102:
						setThumbs(i, 0, 3);
						break;
					case 3200:
						setThumbs(i, 0, 3);
						break;
					case 3201:
						setThumbs(i, 6, 3);
						break;
					case 3202:
						setThumbs(i, 9, 3);
						break;
					case 3600:
						setThumbs(i, 0, 3);
						break;
					case 3601:
						setThumbs(i, 1, 3);
						break;
					case 3602:
						setThumbs(i, 7, 3);
						break;
					}
				} else {
					switch (bookType) {
					case 1000:
						setThumbs(i, 1, 4);
						break;
					case 1001:
						setThumbs(i, 0, 4);
						break;
					case 1004:
						setThumbs(i, 6, 4);
						break;
					case 1005:
						setThumbs(i, 0, 4);
						break;
					case 1009:
						setThumbs(i, 7, 4);
						break;
					case 3100:
						setThumbs(i, 0, 4);
						break;
					case 3102:
						setThumbs(i, 0, 4);
						break;
					case 3200:
						setThumbs(i, 0, 4);
						break;
					case 3201:
						setThumbs(i, 6, 4);
						break;
					case 3202:
						setThumbs(i, 9, 4);
						break;
					case 3600:
						setThumbs(i, 0, 4);
						break;
					case 3601:
						setThumbs(i, 1, 4);
						break;
					case 3602:
						setThumbs(i, 7, 4);
						break;
					}

				}
			}
			initThumb();
			getIsCanEdit();
		}
		// A null or empty price shows the fixed label instead of an amount.
		if (price_six != null && !price_six.equals("")) {
			right_tv_price.setText("¥ " + price_six);
		} else {
			right_tv_price.setText("印刷");
		}
	}

}
