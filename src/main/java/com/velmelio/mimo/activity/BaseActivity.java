/*
 * Provides a shared base for the app's AppCompat screens. It hides the action bar, starts push and
 * analytics session tracking across onCreate, onResume and onPause, and fills the static Utils
 * resource and application fields. One reused Toast and one lazily built ProgressDialog back the
 * helper methods, so the show, progress and hide calls all act on the same dialog field until
 * hideProgressDialog clears it. The Back key and the home menu item both end the activity unless a
 * progress dialog is showing.
 */
package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.velmelio.mimo.R;
import com.velmelio.mimo.common.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends AppCompatActivity {
	/**
     * Toast消息提示
     */
    Toast mToast;

 
    
    /**
     * Shared by every dialog helper. Null means no dialog has been built yet or the last one was
     * hidden, so the next show call builds a new one.
     */
    protected ProgressDialog mProgressDialog;

 
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        //启动统计
        PushAgent.getInstance(this).onAppStart();

        //设置返回按钮图标
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Built once with empty text; showToast and showLongToast rewrite this one object's text
        // and duration on every call.
        mToast = Toast.makeText(BaseActivity.this, "", Toast.LENGTH_LONG);
        // Only the first activity to reach here fills these static fields; later activities leave
        // the existing values in place.
        if (Utils.res == null) {
        	Utils.res = getResources();
		}
        if (Utils.app == null) {
        	Utils.app = getApplication();
		}

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Sets 30 * 1000 = 30000 ms as the session continuation window before the pause is
		// reported.
		MobclickAgent.setSessionContinueMillis(30 * 1000);
		MobclickAgent.onPause(this);
	}
	
	
    /**
     * show toast msg
     * @param str
     */
    public void showToast(String str){
        mToast.setText(str);
        mToast.setDuration(Toast.LENGTH_SHORT);

        mToast.show();
    }
	

    public void showLongToast(String str){
        mToast.setText(str);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }
    

    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// The up button finishes the screen, and the method returns true to mark the event
		// handled.
		if (i == android.R.id.home) {
			finish();

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	

	/**
	 * 确认框
	 * @param message
	 */
	public void showDialog(String message){
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   builder.setMessage(message);
	   AlertDialog dialog =  builder.create();
	   dialog.show();
		
	}

	/**
	 * 进度滚动条
	 * @param message
	 */
	public void showProcessDialogWithBar(String message){
 
		// An existing dialog, for example one made by showCannotCacenlProgressDialog, is reused
		// with its original cancel settings; only its message, style and max change.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(true);// 进度框外点击可取消
		}
		mProgressDialog.setMessage(message);
		
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress runs from 0 to 100 to match the percent passed to setDialogProgress, so 45
        // fills 45 of 100.
        mProgressDialog.setMax(100);
		
		if (mProgressDialog.isShowing() == false){
			mProgressDialog.show();
		}

		
	}
	
	public void setCannotCacenlProcessDialogmsg(String msg){
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(msg);
		}
		 
	}

	public void showNetError(){
		showLongToast("\u7f51\u7edc\u5f02\u5e38");
		
	}
	
	public void showNetErrorMsg(String msg){
		
		showLongToast(msg);
	}
	
	
	/**
     * 设置ProgressDialog进度
     * @param percent
     */
    public void setDialogProgress(int percent){
        if(mProgressDialog != null)
            mProgressDialog.setProgress(percent);
    }

	
	/**
	 * 不可取消的进度框
	 * @param message
	 */
	public void showCannotCacenlProgressDialog(String message){
		 // The message and cancel flags are set only when the dialog is built. An existing dialog
		 // keeps its old text, which setCannotCacenlProcessDialogmsg can change.
		 if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCanceledOnTouchOutside(false);// 进度框外点击无法取消
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage(message);
		 }
		if (mProgressDialog != null &&mProgressDialog.isShowing() == false){
			mProgressDialog.show();
		}
		
	}
 	
 	/**
     * 隐藏进度
     */
    public void hideProgressDialog() {

    	try {
    		// Nothing is dismissed while the activity is finishing. Otherwise the field is cleared
    		// so the next show call builds a fresh dialog.
    		if (isFinishing()||mProgressDialog==null || mProgressDialog.isShowing() == false) {
        		return;
    		}else{
    			mProgressDialog.dismiss();
    			mProgressDialog = null;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

    }
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		// Back dismisses a showing progress dialog, otherwise it finishes the activity. Back
		// returns false, and every other key returns what the superclass returned.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            } else {
                finish();

            }

            return false;
		}
		return handled;
	}
    
}
