/*
 * Bound Android service that fingerprints local photo files by content hash, asks the server which
 * hashes it already has, and uploads only the rest as multipart POSTs. It has two entry paths.
 * uploadPhotos tracks a batch in mCurUploadList and reports through UploadFinishCallback.
 * startUploadPhoto runs a "pay" or "select" check and reports through the FinishUploadCallback set
 * by checkUploadCallback. Both paths share upLoadList, the files queued or in flight, and skip
 * hashes already in it. Each uploadFile result removes its hash from that list and feeds
 * onUploadFinish. onUnbind cancels any pending check requests.
 */
package com.velmelio.mimo.util;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.velmelio.callback.FinishUploadCallback;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends Service {

	private static final String TAG = "UploadService";
	/**
	 * Oauth_token and userid are reloaded from the "data" preferences before each availability
	 * check and are then passed on to uploadFile.
	 */
	String Oauth_token;
	String userid;
	/**
	 * Receives the pay-mode result of checkPhotoIsUploaded, which calls it without a null check,
	 * so checkUploadCallback must be called before a "pay" check returns.
	 */
	FinishUploadCallback callback;
	/**
	 * Files hashed by the latest startUploadPhoto call, minus those already queued; read again
	 * when that call's check response arrives, so a newer call replaces what an older response
	 * sees.
	 */
	ArrayList<MdFile> mD5List = new ArrayList<MdFile>();
	/**
	 * Files whose upload has been queued or started; uploadFile removes every entry with the
	 * finished hash on both success and failure.
	 */
	ArrayList<MdFile> upLoadList;
	/**
	 * Handle of the check request started by uploadPhotos, kept so onUnbind can cancel it.
	 */
	private HttpHandler<String> send;
	String u;
	HashMap<String, String> map;
	/**
	 * Lets a client that binds to the service reach the instance directly and call its public
	 * methods.
	 */
	public class MyBinder extends Binder {
		public UploadService getService() {
			return UploadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private final IBinder binder = new MyBinder();

	public void checkUploadCallback(FinishUploadCallback callback) {
		this.callback = callback;
	}

	public void setData() {

	}

	/**
	 * Callback of the batch currently tracked by onUploadFinish; set to null when the batch ends,
	 * after which batch results are no longer reported.
	 */
	UploadFinishCallback mUploadFinishCallback;
	/**
	 * Callback passed to the last uploadPhotos call; onLoading copies it back into
	 * mUploadFinishCallback on each upload progress event.
	 */
	private UploadFinishCallback Getcallback;
	/**
	 * Entries of the current batch still waiting for a result; null when no batch is tracked.
	 */
	ArrayList<MdFile> mCurUploadList;// 当前上传队列
	/**
	 * Guards mCurUploadList and the batch callback inside onUploadFinish.
	 */
	Object mLock = new Object();
	@Override
	public void onCreate() {
		super.onCreate();
		// upLoadList exists only from onCreate on, so the upload methods rely on the normal
		// service lifecycle.
		upLoadList = new ArrayList<UploadService.MdFile>();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "onDestroy");
	}
	/**
	 * 单个文件上传回调
	 * 
	 * boolean为是否上传成功
	 */
	private void onUploadFinish(String md5, boolean succ){	
		// Finds the batch entry with this hash and ignores hashes outside the batch. A success
		// removes it and reports success only when the list empties; one failure ends the whole
		// batch. Example: in a batch of three, two successes leave one entry, and the third
		// success empties the list and fires onFinish(true).
		synchronized (mLock) {
			if(mCurUploadList!=null){
				MdFile mdFile=null;
				for(int i=0;i<mCurUploadList.size();i++){
					MdFile tmp = mCurUploadList.get(i);
					// getMd5ByFile returns null when a file cannot be read, so such entries can
					// never match.
					if(tmp.mD5==null)
						continue;

					if(tmp.mD5.equals(md5)){
						mdFile = tmp;
						break;
					}					
				}
				if(mdFile!=null){
					if(succ){
						mCurUploadList.remove(mdFile);
						if(mCurUploadList.size()==0){
							mUploadFinishCallback.onFinish(true, "上传成功");
							mCurUploadList=null;
							mUploadFinishCallback=null;							
						}
					}else{
						if(mUploadFinishCallback!=null){
							mUploadFinishCallback.onFinish(false, "上传失败");
							mCurUploadList=null;
							mUploadFinishCallback=null;
						}
					}				
				}
			}
		}
		
	}

	/**
	 * 
	 * @param pathList 需要上传的文件队列
	 * @param callback 上传结果回调
	 */
	public void uploadPhotos(ArrayList<String> pathList,
			UploadFinishCallback callback) {

		// Hashes every path before sending anything, then replaces the tracked batch. It drops
		// hashes already queued, asks the server about the rest and uploads only those reported as
		// not uploaded.
		boolean ret;
		String path = null;
		ArrayList<MdFile> md5FileList = new ArrayList<MdFile>();

		Getcallback = callback;
		for (int i = 0; i < pathList.size(); i++) {
			try {
				URLEncoder.encode(pathList.get(i), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			path = pathList.get(i);
			Log.e("xxxx", "path====="+path);
			ret = Utils.checkFileExists(path);
			// A missing file fails the call before any request; the message gives its 1-based
			// position, so the third path reports 第3张.
			if(!ret){
				mUploadFinishCallback = callback;
				mUploadFinishCallback.onFinish(false, "找不到第"+(i+1)+"张图片，请返回作品查询");
				return;	
			}
			Log.e("xxxx", "hasPhoto==="+ret);
			String name;
			name = com.velmelio.mimo.commom.utils.FileUtil.getFileName(path);
			File file = new File(path);
			String uniqueValue = getMd5ByFile(file);

			Log.e(TAG, "name:::" + name);
			Log.e(TAG, "file:::" + file);
			Log.e(TAG, "uniqueValue:::" + uniqueValue);

			md5FileList.add(new MdFile(file, uniqueValue,name));

		}

		Log.e(TAG, "md5FileList:::" + md5FileList);

		//如果有新任务，而且有回调，则替换为新队列
		if(callback!=null){
			// The batch keeps every hash, including ones dropped below as already queued, so their
			// pending uploads still count toward this batch's completion.
			mUploadFinishCallback = callback;
			mCurUploadList=new ArrayList<UploadService.MdFile>();			
			for(int i=0;i<md5FileList.size();i++)
				mCurUploadList.add(md5FileList.get(i));
		}

		// Removes only the first matching entry per queued file, so a photo listed twice keeps one
		// copy.
		for (int i = 0; i < upLoadList.size(); i++) {
			for (int j = 0; j < md5FileList.size(); j++) {
				if (upLoadList.get(i).mD5.equals(md5FileList.get(j).mD5)) {
					md5FileList.remove(j);
					break;
				}
			}
		}
		// When every file is already queued, no request is sent, and the batch completes through
		// those pending uploads.
		if (md5FileList.size() != 0) {

			ArrayList<String> md5List = new ArrayList<String>();
			for (int i = 0; i < md5FileList.size(); i++) {
				md5List.add(md5FileList.get(i).mD5);
			}
			Log.e(TAG, "md5List:::" + md5List);
			SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
			Oauth_token = sp.getString("token", "");
			userid = sp.getString("uid", "");
			Log.i(TAG, " userid: " + userid);
			path = MIMO.BETAURL + "UserCenter/CheckPhotoIsUploaded";
			RequestParams ps = new RequestParams();
			// The server receives the hashes as one JSON array string in the photoList field.
			JSONArray json = new JSONArray(md5List);
			Log.e(TAG, "json:::" + json);
			ps.addBodyParameter("consumer_key", MIMO.Consumer_key);
			Log.e(TAG, "Consumer_key"+MIMO.Consumer_key);
			ps.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
			ps.addBodyParameter("oauth_token", Oauth_token);
			ps.addBodyParameter("user_id", userid);
			Log.e(TAG, "user_id"+userid);
			ps.addBodyParameter("photoList", json.toString());
			Log.e(TAG, "photoList:" + json.toString());
			
			ps.addBodyParameter("versionName", GetApp.versionName);
			ps.addBodyParameter("mobileType", "1");

			HttpUtils http = new HttpUtils();
			send = http.send(HttpRequest.HttpMethod.POST, path, ps,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String msg) {
							Log.d(TAG, "checkUploadphoto = " + msg);
							// A failed check ends the batch at once and clears it, so later upload
							// results are not reported for it.
							if(mUploadFinishCallback!=null){
								mUploadFinishCallback.onFinish(false, "检查上传图片失败");
								mCurUploadList=null;
								mUploadFinishCallback=null;							
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> msg) {
							// The reply must be an object whose Data array holds UniqueValue and
							// IsUploaded pairs; IsUploaded counts as true only as the exact string
							// "true".
							String result = msg.result;
							JSONObject results;
							try {
								results = new JSONObject(result);
								JSONArray dataJsonArray = results.getJSONArray("Data");

								for (int i = 0; i < dataJsonArray.length(); i++) {
									JSONObject item = dataJsonArray
											.getJSONObject(i);
									String md5 = item.getString("UniqueValue");
									boolean isUploaded;
									if (item.getString("IsUploaded").equals(
											"true")) {
										isUploaded = true;
									} else {
										isUploaded = false;
									}

									// A not-uploaded hash starts an upload for its local file; an
									// uploaded hash counts as a success for the batch right away.
									if (!isUploaded) {
										// 强所有需要u上传的数据重新装置列表，并且上传
										
										for (int j = 0; j < md5FileList.size(); j++) {
											MdFile mdFile = md5FileList.get(j);
											if (md5.equals(mdFile.mD5)) {
																						
										File f = mdFile.file;
										String uValue = mdFile.mD5;
										String name = mdFile.name;
										// Queued before uploadFile starts, so calls made meanwhile
										// skip this hash.
										upLoadList
										.add(new MdFile(f,
												uValue,name));
												uploadFile(f, Oauth_token, userid,
												uValue, name);
												break;
											}
										}
									}else{
										onUploadFinish(md5, isUploaded);
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Malformed JSON ends the batch the same way as a failed request.
								if(mUploadFinishCallback!=null){
									mUploadFinishCallback.onFinish(false, "检查上传图片失败");
									mCurUploadList=null;
									mUploadFinishCallback=null;
								}
							}

						}
					});
		}

	}

	/**
	 * Hashes the paths into mD5List, drops hashes already in upLoadList, publishes the remaining
	 * hashes on the application object, then checks them with the server in the given mode.
	 */
	public void startUploadPhoto(ArrayList<String> pathList, final String check) {

		Log.i(TAG, "IntoInto___startUploadPhoto");
		String path = null;
		mD5List.clear();
		for (int i = 0; i < pathList.size(); i++) {
			path = pathList.get(i);
			String name;
			name = com.velmelio.mimo.commom.utils.FileUtil.getFileName(path);
			File file = new File(path);
			String uniqueValue = getMd5ByFile(file);
			mD5List.add((new MdFile(file, uniqueValue,name)));
		}

		// The j-- re-examines the shifted index, so every copy of a queued hash is removed, unlike
		// in uploadPhotos.
		for (int i = 0; i < upLoadList.size(); i++) {
			for (int j = 0; j < mD5List.size(); j++) {
				if (upLoadList.get(i).mD5.equals(mD5List.get(j).mD5)) {
					mD5List.remove(j);
					j--;

				}
			}
		}

		ArrayList<String> md5 = new ArrayList<String>();
		for (int i = 0; i < mD5List.size(); i++) {
			md5.add(mD5List.get(i).mD5);
		}

		// The cast requires the application class to be GetApp.
		GetApp app = ((GetApp) getApplicationContext());
		app.setMd5List(md5);

		checkPhotoIsUploaded(md5,check);

	}

	private HttpHandler<String> httpHandler;

	/**
	 * Sends the same check request as uploadPhotos. With "pay", the reply tells callback whether
	 * every listed hash is uploaded. With "select", hashes marked false are queued and uploaded.
	 * It returns null; results arrive only through callbacks.
	 */
	private String checkPhotoIsUploaded(ArrayList<String> List, final String check) {

		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		Oauth_token = sp.getString("token", "");
		userid = sp.getString("uid", "");
		Log.i(TAG, "userid:" + userid);
		String path = MIMO.BETAURL + "UserCenter/CheckPhotoIsUploaded";

		RequestParams ps = new RequestParams();
		JSONArray json = new JSONArray(List);
		ps.addBodyParameter("consumer_key", MIMO.Consumer_key);
		Log.e(TAG, "consumer_key:"+MIMO.Consumer_key);
		ps.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		ps.addBodyParameter("oauth_token", Oauth_token);
		ps.addBodyParameter("user_id", userid);
		Log.e(TAG, "user_id:"+userid);
		ps.addBodyParameter("photoList", json.toString());
		
		ps.addBodyParameter("versionName", GetApp.versionName);
		ps.addBodyParameter("mobileType", "1");
		Log.e(TAG, "PhotoList:::::::" + json.toString());
		HttpUtils http = new HttpUtils();
		httpHandler = http.send(HttpRequest.HttpMethod.POST, path, ps,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						// A failed request is only logged, so a "pay" caller gets no callback.
						Log.d(TAG, msg+"上传照片失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {
						String t = msg.result;
						JSONObject j;
						try {
							j = new JSONObject(t);
							u = j.get("Data").toString();
							JSONArray arr = new JSONArray(u);

							// Maps each returned hash to its IsUploaded string for lookup against
							// mD5List.
							map = new HashMap<String, String>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = (JSONObject) arr.get(i);
								String exsitUV = obj.getString("UniqueValue");
								String IsUploaded = obj
										.getString("IsUploaded");
								map.put(exsitUV, IsUploaded);
							}

							boolean flag = true; 
							// flag stays true unless some entry is "false", so an empty Data array
							// reports true.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = (JSONObject) arr.get(i);
								String IsUploaded = obj.getString("IsUploaded");
								if(check.equals("pay")){
									if (IsUploaded.equals("false")) {
										flag = false;
										break;
									}
								}
							}
							if(check.equals("pay")){
								callback.finishUpload(flag);							
							}
							
							// A local hash missing from the reply ends onSuccess, which also skips
							// the select uploads below.
							for (int y = 0; y < mD5List.size(); y++) {

								if (map.get(mD5List.get(y).mD5) == null) {					
									return;
								}
								// Not-uploaded files are queued in every mode, but only "select"
								// starts uploads below.
								if (map.get(mD5List.get(y).mD5).equals(
										"false")) {
									File f = mD5List.get(y).file;
									String uValue = mD5List.get(y).mD5;
									String name = mD5List.get(y).name;
									upLoadList.add(new MdFile(f,uValue, name));
								} else {                                                     
									Log.i(TAG,
											"是否已上传"
													+ map.get(mD5List.get(y).mD5));
								}
							}
							Log.i(TAG, "上传列队" + upLoadList.size());
							if (check.equals("select")) {

								// Starts an upload for every entry in upLoadList, not only those
								// added by this reply.
								for (int i = 0; i < upLoadList.size(); i++) {
									File f = upLoadList.get(i).file;
									String uValue = upLoadList.get(i).mD5;
									String name = upLoadList.get(i).name;
									uploadFile(f, Oauth_token, userid,
											uValue, name);

								}

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							// For "pay", malformed JSON is reported as not all uploaded.
							if(check.equals("pay")){
								callback.finishUpload(false);
							}
						}

					}

				});
		return null;

	}

	// 文件上传
	public interface UploadFinishCallback {
		/**
		 * success is true only once every file in the batch has succeeded; msg is user-facing
		 * text.
		 */
		void onFinish(Boolean success, String msg);
		/**
		 * Called after each successful upload with the number of entries still in upLoadList.
		 */
		void onSurplus(int surplus);
		/**
		 * Byte counts reported by the HTTP library while the request body is being sent.
		 */
		void onProgressChange(long total, long current);
		
	}

	/**
	 * Maps the whole file read-only and hashes it. The 128-bit digest becomes lowercase hex,
	 * left-padded to 32 digits and split 8-4-4-4-12. Returns null if opening, mapping or hashing
	 * fails. Example: a digest whose first byte is 0x0a prints 31 digits, so one "0" is prepended.
	 */
	public static String getMd5ByFile(File file) {
		String value = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			MappedByteBuffer byteBuffer = in.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			BigInteger bi = new BigInteger(1, md5.digest());
			value = bi.toString(16);
			if (value.length() < 32) {
				int sum = 32 - value.length();
				for (int i = 0; i < sum; i++) {
					value = "0" + value;
				}
			}
			// 8-4-4-4-12
			value = value.substring(0, 8) + "-" + value.substring(8, 12) + "-"
					+ value.substring(12, 16) + "-" + value.substring(16, 20)
					+ "-" + value.substring(20, 32);

			if (value.equals("D41D8CD9-8F00-B204-E980-0998ECF8427E"
					.toLowerCase())
					|| value.equals("D41D8CD9-8F00-B204-E980-0998ECF8427E")) {
				Log.e("xxxx","aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
			}

			Log.i(TAG, "result:" + value);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * Posts the file as multipart with its hash, name and last-modified time. On failure it first
	 * reports to the batch and then drops the hash from upLoadList. On success it drops the hash,
	 * reports the remaining count, then reports to the batch.
	 */
	public void uploadFile(File file, String auth_token, String userid,
			String uniqueValue, String name) {

		RequestParams params = new RequestParams();

		String urlPath = MIMO.BETAURL + "UserCenter/UploadPhoto";
		params.addBodyParameter("path", file);
		params.addBodyParameter("oauth_token", auth_token);

		params.addBodyParameter("user_id", userid);
		Log.e(TAG, "userid : " + userid);
		params.addBodyParameter("uniqueValue", uniqueValue);
		Log.e(TAG, "uniqueValue : " + uniqueValue);

		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		String desc = "";
		// A null or empty name is sent as an empty fileName.
		params.addBodyParameter("fileName", TextUtils.isEmpty(name) ? desc
				: name);
		Log.e(TAG, " fileName : " + name);

		params.addBodyParameter("source", "1");

		// Sent as local time text such as 2020-01-31 13:05:00, using the device's default time
		// zone.
		params.addBodyParameter("fileLastModifyTime",
				getTime(file.lastModified()));
		Log.i(TAG, "fileLastModifyTime" + getTime(file.lastModified()));
		
		params.addBodyParameter("versionName", GetApp.versionName);
		params.addBodyParameter("mobileType", "1");

		HttpUtils http = new HttpUtils();
		Log.d(TAG, params + "");
		http.send(HttpRequest.HttpMethod.POST, urlPath, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						Log.i(TAG, "fail上传文件到服务器");

						Log.i(TAG, arg0 + "");
						Log.i(TAG, "fail:" + msg);
						
						onUploadFinish(uniqueValue, false);
						// 从上传队列中移除该文件
						for (int i = 0; i < upLoadList.size(); i++) {

							if (upLoadList.get(i).mD5
									.equals(uniqueValue)) {
								upLoadList.remove(i);
								// Stepping back keeps the index on the element shifted into place,
								// so every entry with this hash is removed.
								i--;
							}
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {
						Log.i(TAG, "success上传文件到服务器");
						Log.i(TAG, "success:" + msg.result);

						// 从上传队列中移除该文件
						for (int i = 0; i < upLoadList.size(); i++) {

							if (upLoadList.get(i).mD5
									.equals(uniqueValue)) {
								upLoadList.remove(i);
								i--;
							}
						}

						Log.i(TAG, "上传成功剩余" + upLoadList.size() + "张");

						// The count covers all queued files, including those from other calls.
						if(mUploadFinishCallback!=null)					
							mUploadFinishCallback.onSurplus(upLoadList.size());

						onUploadFinish(uniqueValue, true);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						Log.d(TAG, "isUpload:"+isUploading+","+current+"/"+total);
						
						// Only request-body progress is forwarded; response download progress is
						// ignored.
						if(isUploading){
							mUploadFinishCallback =Getcallback;
							if(mUploadFinishCallback!=null){
								mUploadFinishCallback.onProgressChange(total, current);	
							}
						}
						
					}
				});
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone; 0 in a UTC zone
	 * gives 1970-01-01 00:00:00.
	 */
	public static String getTime(long time) {
		Date date = new Date(time);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(date);
	}

	/**
	 * Pairs a local file with its content hash and display name; the hash is the key for all
	 * matching and removal.
	 */
	class MdFile {
		public File file;
		public String mD5;
		public String name;

		public MdFile() {
		}

		public MdFile(File file, String md5,String name) {
			super();
			this.file = file;
			this.mD5 = md5;
			this.name = name;
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public String getmD5() {
			return mD5;
		}

		public void setmD5(String mD5) {
			this.mD5 = mD5;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.e("xxxx", "onUnbind");
		// Only the two check handles are cancelled; uploads started by uploadFile are not stored
		// and keep running.
		if(send!=null&& !send.isCancelled()){
			send.cancel();
			Log.e("xxxx", "关闭send");
		}
		
		if(httpHandler!=null && !httpHandler.isCancelled()){
			httpHandler.cancel();
			Log.e("xxxx", "关闭httpHandler");
		}
		return super.onUnbind(intent);
	}

}
