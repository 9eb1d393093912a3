package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.adapter.PageCountAdapter;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.common.Constants;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.handbook.PhotoBooksAdapter;
import com.velmelio.mimo.handbook.PreviewAdapter;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.FileUtil;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;

public class PhotoBooksActivity extends BaseActivity implements View.OnClickListener, PhotoBooksAdapter.PbCallBack,
		ViewPager.OnPageChangeListener {

	int ID;
	GridView pbGV = null;
	PreviewAdapter adapter;
	private ArrayList<PhotoBookBean> list;
	AlertDialog alertDialog;
	GetApp app;
	private int workId;
	private JSONArray jarPhotoList;
	String newCropImg;
	private PhotoBook photoBook;
	private Gson gson;
	String bList;
	ArrayList<Page> page;
	private DBManager mDbManager;
	private SharedPreferences sp;
	private int bookType;

	private ProgressDialog progressDialog;
	private int targetWidth;
	private int targetHeight;
	private int mPaperType;
	private int worksPage;
	private int mBinding;
	private ArrayList<String> bitMapList;
	ArrayList<Page> page_list;
	String photoBookJson;
	private ArrayList<String> decorationid;
	private ArrayList<String> shadingid;

	//下载分页背景
	public int downloadshading;
	//下载装饰
	public int downloaddecoration;

	int fileSize;
	int downloadSize;

	/**
	 * Progress is reported through the handler with these codes: 0 start, 1 per chunk, 2 done, 3
	 * failure. A content length below 1, such as an unknown or empty length, counts as a failure
	 * before anything is written.
	 */
	private void downloadshadinganddecoration(String loadpath) {
		try {
			URL url = new URL(loadpath);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();

			fileSize = conn.getContentLength();// 根据响应获取文件大小

			if (fileSize >= 1 && is != null) {
				sendsdMessage(0);

				File f = new File(Environment.getExternalStorageDirectory() + File.separator + "myfile/");// 在SD卡根目录建立一个myfile的文件夹。
				if (!f.exists())// 如果这个文件夹还没有被创建过
					f.mkdir();// 执行创建命令
				try {
					File f1 = new File(
							(Environment.getExternalStorageDirectory()
									+ File.separator + loadpath).trim());// 下载路径对应的文件
					String fileName = f1.getName(); //取得这个文件的名字
					String sName=""; 
					String filename="";
					// The saved name comes from the id at the current download counter. A URL
					// containing "decoration" picks decorationid, and any other URL picks
					// shadingid. Both counters must be valid indexes into their lists.
					if(loadpath.contains("decoration")){
						sName="decoration";
						filename=sName+	decorationid.get(downloaddecoration);
					}else{
						sName="shading";
						filename=sName+	shadingid.get(downloadshading);
					}
					File f2 = new File( Environment.getExternalStorageDirectory() + File.separator + "myfile/"+filename+".jpg");// 保存下载内容的文件
					// The file is opened with append set to false, so a second download with the
					// same id overwrites the earlier file.
					FileOutputStream out = new FileOutputStream(f2, false);
					byte[] bytes = new byte[1024];
					int len = 0;// 每次读取的字节数
					while ((len = is.read(bytes, 0, bytes.length)) != -1) {
						out.write(bytes, 0, len);
						out.flush();
						// downloadSize is never reset in this method, so it keeps growing across
						// downloads.
						downloadSize += len;// 计算目前已下载了的文件大小
						sendsdMessage(1);
					}
					out.close();
					is.close();
					sendsdMessage(2);
				} catch (FileNotFoundException e) {
					sendsdMessage(3);
					e.printStackTrace();
				} catch (IOException e) {
					sendsdMessage(3);
					e.printStackTrace();
				}
			} else {
				sendsdMessage(3);
			}

		} catch (Exception e) {
			sendsdMessage(3);
			e.printStackTrace();
		}

	}

	private String getPath() throws IOException {
		String path;
		// The list is chosen by the isdownloaddecoration flag, not by the URL, so the flag must
		// match the download that is running.
		if (isdownloaddecoration) {
			path = FileUtil.setMkdir(PhotoBooksActivity.this) + "/decoration"+ decorationid.get(downloaddecoration)+ ".jpg";
		} else {
			path = FileUtil.setMkdir(PhotoBooksActivity.this) + "/shading"+shadingid.get(downloadshading) + ".jpg";
		}
		return path;
	}

	private void sendsdMessage(int what) {
		Message m = new Message();
		m.what = what;
		// downloadshadinganddecorationhandler must be assigned before any download starts sending
		// messages.
		downloadshadinganddecorationhandler.sendMessage(m);
	}

	//是否在下载装饰
	private boolean isdownloaddecoration;
	private Handler downloadshadinganddecorationhandler;
	public void shengchengsuoluetu() {// 生成缩略图并显示到gridview

		CustomProgress.show(this, "正在生成缩略图...", false, false, null);

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... param) {
				// Book types that are not listed here leave the thumbnail size at 0 x 0.
				int targetWidth = 0;
				int targetHeight = 0;
				if (bookType == 1000
						|| bookType == 3100
						|| bookType == 3200
						|| bookType == 3600
						|| bookType == 3601) {
					targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
					targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
				} else if (bookType == 1001
						|| bookType == 1004
						|| bookType == 3102|| bookType == 1009
						|| bookType == 3201) {
					targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
					targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
				} else if (bookType == 1005
						|| bookType == 3202
						|| bookType == 3602) {
					targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
					targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
				}

				//封面
				File coverdir = Constants.getDirByName(PhotoBooksActivity.this, Constants.tmp);
				String coverfileName = "mimo_" + System.currentTimeMillis();
				String coverpath = new File(coverdir, coverfileName).getAbsolutePath();
				String coverimageUrls = generateImageUrls(photoBook.getFront_cover(), coverpath,
						targetWidth, targetHeight);
				bitMapList.add(coverimageUrls);
				list.add(new PhotoBookBean(coverimageUrls,0,false));

				//扉页
				File Title_pagedir = Constants.getDirByName(PhotoBooksActivity.this, Constants.tmp);
				String Title_pagefileName = "mimo_" + System.currentTimeMillis();
				String Title_pagepath = new File(Title_pagedir, Title_pagefileName).getAbsolutePath();
				String Title_pageimageUrls = generateImageUrls(photoBook.getTitle_page(), Title_pagepath,
						targetWidth, targetHeight);
				bitMapList.add(Title_pageimageUrls);
				list.add(new PhotoBookBean(Title_pageimageUrls,0,false));

				//内页
				for(int i = 0;i<photoBook.getPage_list().size();i++){
					File dir = Constants.getDirByName(PhotoBooksActivity.this, Constants.tmp);
					String fileName = "mimo_" + System.currentTimeMillis();
					String path = new File(dir, fileName).getAbsolutePath();
					String imageUrls = generateImageUrls((Page)photoBook.getPage_list().get(i), path,
							targetWidth, targetHeight);
					bitMapList.add(imageUrls);
					list.add(new PhotoBookBean(imageUrls,i+2,false));
				}

				//版权
				File Copyrightdir = Constants.getDirByName(PhotoBooksActivity.this, Constants.tmp);
				String CopyrightfileName = "mimo_" + System.currentTimeMillis();
				String Copyrightpath = new File(Copyrightdir, CopyrightfileName).getAbsolutePath();
				String CopyrightimageUrls = generateImageUrls(photoBook.getCopyright(), Copyrightpath,
						targetWidth, targetHeight);
				bitMapList.add(CopyrightimageUrls);
				list.add(new PhotoBookBean(CopyrightimageUrls,0,false));

				JSONArray js = new JSONArray(bitMapList);
				ContentValues cValues = new ContentValues();
				bList = js.toString();
				cValues.put("_cropimg", bList);
				try {
					boolean cardState = mDbManager.update("cardstate",
							new String[] { "_workid" }, new String[] { ID + "" },
							cValues);
					Log.e("xxxx", "cardstate===" + cardState + "====ID===="
							+ ID);
					Cursor cursor = mDbManager.find(
							"photocache", new String[] { "workid" },
							new String[] { workId + "" }, null, null, null);
					ContentValues contentValues = new ContentValues();
					contentValues.put("photolist", jarPhotoList.toString());
					contentValues.put("workid", workId);

					// This is an upsert: the photocache row for workId is updated if it exists and
					// inserted otherwise.
					if (cursor.getCount() > 0) {
						mDbManager.update("photocache", new String[] { "workid" },
								new String[] { workId + "" }, contentValues);
					} else {
						mDbManager.insert("photocache", null, contentValues);
					}
					cursor.close();

				} catch (Exception e1) {
					e1.printStackTrace();

				}

				// The upload runs even when the database writes above have failed. A failed upload
				// only shows a toast with the message.
				Gson gson = new Gson();
				String photoBookJson = gson.toJson(photoBook);
				RequestParams params = new RequestParams();
				params.addBodyParameter("consumer_key", MIMO.Consumer_key);
				params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
				params.addBodyParameter("oauth_token", sp.getString("token", ""));
				params.addBodyParameter("user_id", sp.getString("uid", ""));
				params.addBodyParameter("XmlText", photoBookJson);
				params.addBodyParameter("WorkId", ID+"");
				params.addBodyParameter("Name", photoBook.getName() + "");
				params.addBodyParameter("versionName", GetApp.versionName);
				params.addBodyParameter("mobileType", "1");
				HttpUtils_2 utils = new HttpUtils_2();
				utils.send(HttpRequest.HttpMethod.POST, MIMO.BETAURL
						+ "UserCenter/UpdateXmlText", params,
						new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {

					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(PhotoBooksActivity.this,
								msg.toString(), Toast.LENGTH_LONG).show();
					}
				});
				return null;

			}

			@Override
			protected void onPostExecute(Void result) {

				// The preview is sized from the first entry of app.mCurImagePages, so that list
				// must not be empty when the thumbnails finish.
				double page_width = app.mCurImagePages.get(0).mWidth;
				double page_height = app.mCurImagePages.get(0).mHeight;
				adapter = new PreviewAdapter(PhotoBooksActivity.this, PhotoBooksActivity.this, list, worksPage, PhotoBooksActivity.this,
						page_width,page_height,initValue(), bookType);
				pbGV.setAdapter(adapter);
				handler.sendEmptyMessage(15);
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				CustomProgress.disms();

			};
		}.execute();

	};

	public void changeStatusList(int index,int newIndex,ArrayList<PhotoBookBean> datas) {// 交换
		Page leftPage = null;
		Page rightPage = null;
		Page leftPage2 = null;
		Page rightPage2 = null;
		//改变json字符串
		page_list = photoBook.getPage_list();

		// A spread index maps to two page_list slots, index*2-4 and index*2-3, so index 3 covers
		// slots 2 and 3. Each slot is read only when it lies between 0 and datas.size()-1,
		// otherwise its page stays null.
		if(index*2-4<datas.size()&&index*2-4>-1){
			leftPage =  page_list.get(index*2-4);
		}
		if(index*2-3<datas.size()&&index*2-3>-1){
			rightPage =  page_list.get(index*2-3);
		}
		if(newIndex*2-4<datas.size()&&newIndex*2-4>-1){
			leftPage2 =  page_list.get(newIndex*2-4);
		}
		if(newIndex*2-3<datas.size()&&newIndex*2-3>-1){
			rightPage2 =  page_list.get(newIndex*2-3);
		}

		// All four pages are read before any slot is written, so the swap moves the original
		// pages. These sets run without a range check, so both index and newIndex must give slots
		// inside page_list.
		page_list.set(newIndex*2-4,leftPage);
		page_list.set(index*2-4, leftPage2);
		page_list.set(newIndex*2-3, rightPage);
		page_list.set(index*2-3, rightPage2);

		// The thumbnail paths are copied from datas in its order, so bitMapList must hold at least
		// datas.size() entries.
		for(int i =0;i<datas.size();i++){
			bitMapList.set(i, datas.get(i).getUrl());
		}

		Log.e("PhotoBooksActivity","pageList=="+page_list);

		// The reordered book JSON and the thumbnail list are saved to the same cardstate row, so
		// the stored pages and previews stay in the same order. A database failure is only logged.
		String newJson = gson.toJson(photoBook);
		JSONArray jos = new JSONArray(bitMapList);
		newCropImg = jos.toString();

		ContentValues cv = new ContentValues();
		cv.put("_statuslist",newJson);
		cv.put("_cropimg",newCropImg);
		try {
			boolean update = mDbManager.update("cardstate", new String[] {"_workid"}, new String[] {ID+""}, cv);
			Log.e("PhotoBooksActivity","update=="+update);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void changePage(final int[] page) { // 修改书本页数
		View inflate = View.inflate(this, R.layout.pagecount_dialog, null);
		ListView pageCountLv = (ListView) inflate
				.findViewById(R.id.pagecount_lv);
		TextView message = (TextView) inflate.findViewById(R.id.message);
		message.setText("请选择书本页数");
		PageCountAdapter addPagesAdapter = new PageCountAdapter(this, page,
				bookType, mBinding, mPaperType);
		pageCountLv.setAdapter(addPagesAdapter);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(inflate);
		alertDialog = dialog.show();
		alertDialog.show();
		pageCountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row position indexes the page array, so the adapter rows must follow the same
				// order as that array.
				int pageCount = page[position];
				selectPage(pageCount);

			}
		}); 

	}

	private void selectPage(int pageCount) {
		// Choosing the current page count only closes the dialog.
		if(worksPage==pageCount){
			alertDialog.dismiss();
		}else{
			// worksPage takes the new count before the confirmation dialog is answered.
			worksPage = pageCount;
			alertDialog.dismiss();

			page_list = photoBook.getPage_list();  

			// Confirmation is asked only when the new count is lower than page_list.size()-1. For
			// example, with 22 pages and a choice of 20, 21 > 20 asks first. With 21 pages and a
			// choice of 20, the change is applied at once.
			if(page_list.size()-1>worksPage){
				AlertDialog dlg;
				dlg = new AlertDialog.Builder(PhotoBooksActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.createdialog2);
				TextView message = (TextView) window.findViewById(R.id.message);
				TextView message2 = (TextView) window.findViewById(R.id.message2);
				LinearLayout cancel = (LinearLayout) window.findViewById(R.id.cancel);
				LinearLayout confirm = (LinearLayout) window.findViewById(R.id.confirm);
				message.setVisibility(View.GONE);
				message2.setText("所选页数比现有页数少,多出页面将被删除");
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pageChange(worksPage);
						dlg.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});	
			}else{
				pageChange(worksPage);
			}

		}
	}

	/**
	 * This uses the same book type to size mapping as the thumbnail task. For unlisted types,
	 * targetWidth and targetHeight keep their previous values.
	 */
	public void getTarget_WH(){
		if(bookType == 1000 || bookType == 3100 || bookType == 3200 || bookType == 3600 || bookType == 3601){
			targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
			targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
		}else{
			if(bookType == 1001 || bookType == 1004 || bookType == 3102 || bookType == 1009 || bookType == 3201){
				targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_width);
				targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem2_height);
			}else{
				if(bookType == 1005 || bookType == 3202 || bookType == 3602){
					targetWidth = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
					targetHeight = getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
				}
			}
		}
	}

}
