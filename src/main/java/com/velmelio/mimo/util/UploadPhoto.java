/*
 * Uploads one photo per call to the UserCenter/UploadPhoto endpoint as a POST. Each request
 * carries the file, the user's token and id, app credentials, the caller's unique value, the file
 * name, the last-modified time and the app version. One shared instance holds one callback, which
 * gets upload progress and then either success or error with the file, unique value and name.
 * setCallback must run before uploadFile, and because the callback is shared, the most recently
 * set one gets the results of every pending upload.
 */
package com.velmelio.mimo.util;

import android.text.TextUtils;
import android.util.Log;

import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 照片上传
 *
 * 调用方法：
 * 1、实现UploadCallback接口后：
 * UploadPhoto.getInstance().setCallback(this);
 * UploadPhoto.getInstance().uploadFile(file, token, userId, uv, fileName);
 *
 * 注解：
 * 1、uv值为本地唯一标识，成功或者失败的回调将带回此uv值;
 * 2、UploadCallback中有照片成功后操作，当失败后有失败回调
 */
public class UploadPhoto{

    private static final String TAG = "UploadPhoto";
    private UploadCallback callback;
    /**
     * Created lazily by getInstance and kept afterwards, so the callback field is shared by all
     * callers.
     */
    private static UploadPhoto uploadUtil;
    ArrayList<String> uvList = new ArrayList<String>();

    private UploadPhoto() {}

    public static UploadPhoto getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadPhoto();
        }
        return uploadUtil;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * android上传文件到服务器
     *
     * @param file 需要上传的文件
     * @param auth_token
     * @param userid
     * @param uniqueValue
     * @param fileName
     */
    public void uploadFile(final File file, String auth_token, String userid, final String uniqueValue, final String fileName) {
        RequestParams params = new RequestParams();
        String urlPath =  MIMO.BETAURL + "UserCenter/UploadPhoto";

        params.addBodyParameter("path", file);
        params.addBodyParameter("oauth_token", auth_token);
        // Only whether a token is present is logged, as *** or an empty string; the other fields
        // are logged as given.
        Log.e(TAG, "auth_token : " + (TextUtils.isEmpty(auth_token) ? "" : "***"));
        params.addBodyParameter("user_id", userid);
        Log.e(TAG, "userid : " + userid);
        params.addBodyParameter("uniqueValue", uniqueValue);
        Log.e(TAG, "uniqueValue : " + uniqueValue);
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        // A null or empty name is sent as an empty string, while the callbacks still get the
        // original value.
        params.addBodyParameter("fileName", TextUtils.isEmpty(fileName) ? "" : fileName);
        Log.e(TAG, " fileName : " + fileName);
        params.addBodyParameter("source", "1");          // 0:web端   1:手机端
        // lastModified is 0 for a missing file, which getTime turns into the epoch time.
        params.addBodyParameter("fileLastModifyTime", getTime(file.lastModified()));//文件最后修改时间
        params.addBodyParameter("versionName", GetApp.versionName);//版本名
        params.addBodyParameter("mobileType", "1");//手机类型1：安卓
        Log.i(TAG, "fileLastModifyTime"+ getTime(file.lastModified()));

        HttpUtils http = new HttpUtils();
        Log.d(TAG,""+params);
        http.send(HttpRequest.HttpMethod.POST, urlPath, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                Log.d(TAG,"isUpload:"+isUploading+","+current+"/"+total);

                // Only request-body progress reaches the callback; download progress of the
                // response is only logged.
                if(isUploading){
                    callback.onProgress(total, current);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "fail" + "上传文件到服务器");
                Log.i(TAG, "" + error);
                Log.i(TAG, "fail:" + msg);

                callback.onError(file, uniqueValue,fileName);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "success" + "上传文件到服务器");
                Log.i(TAG, "success:" + responseInfo.result);

                // Success is reported for any response the library accepts; the body in
                // responseInfo.result is logged but not parsed.
                callback.onSuccess(file, uniqueValue,fileName);
            }

        });
    }
    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone; for
     * example, 0 gives 1970-01-01 00:00:00 where that zone is UTC.
     */
    public static String getTime(long time){
        Date date=new Date(time);
        DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(date);
    }
}
