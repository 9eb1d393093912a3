/*
 * Sends POST requests through a caller-supplied HttpUtils after a connectivity check. It wraps the
 * caller's callback so an optional loading dialog is shown before the request and dismissed on
 * success or failure, while start and progress events pass straight through. A separate helper
 * only warns when there is no network.
 */
package com.velmelio.mimo.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.velmelio.mimo.common.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AjaxAndroid {
	boolean isShowProgress = true;
	protected ProgressDialog progressDialog;

	public void post(Context context,HttpUtils httpUtils, String url, RequestParams params, RequestCallBack<String> callBack) {

		// With no connection the request is never sent and callBack gets no event at all, so
		// callers must not wait on it.
		if (!Utils.isNetConnect(context)) { // 没有网络的情况下
			Utils.showLongThoast(context, "请检查网络!");
			return;
		}

		if (isShowProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加载中");
			progressDialog.show();
		}
		// Captured per call so each request dismisses its own dialog, even if a later post
		// replaces the progressDialog field.
		final ProgressDialog dialog = isShowProgress ? progressDialog : null;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			private void dismissDialog() {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}

			@Override
			public void onStart() {
				callBack.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				callBack.onLoading(total, current, isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				callBack.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				callBack.onFailure(error, msg);
			}
		});
	}
	public void network(Context context){
		if (!Utils.isNetConnect(context)) { // 没有网络的情况下
			Utils.showLongThoast(context, "请联网后使用!");
			return;
		}
	}
}
