/*
 * Supplies a base for FragmentActivity screens: a title-less window, one reused Toast for string
 * or resource-id messages, and a single ProgressDialog field that the show and hide helpers
 * replace and clear. The Back key first dismisses a showing dialog and otherwise calls the
 * overridable back() hook.
 */
package com.velmelio.mimo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.velmelio.mimo.R;

public class BaseFragmentActivity extends FragmentActivity {
	/**
     * Toast消息提示
     */
    Toast mToast;

 
    
    protected ProgressDialog mProgressDialog;

 
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before a subclass calls setContentView, which subclasses do after this super
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
 		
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
     * show toast msg
     * @param str
     */
    public void showToast(String str){
        mToast.setText(str);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }
    
    /**
     * The int overloads treat the argument as a string resource id, as showNetError does.
     */
    public void showToast(int str){
        mToast.setText(str);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void showLongToast(String str){
        mToast.setText(str);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }
    public void showLongToast(int str){
        mToast.setText(str);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }
    
    public void showProcessDialog(String msg){
    	try {
			// Hiding first clears the field when a dialog is showing, so each call shows a fresh
			// dialog with only the new message. Any failure here is swallowed without logging.
			hideProgressDialog();
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
			}
			mProgressDialog.setMessage(msg);
			if (!isFinishing()) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
		}
	}
	
    /**
     * 隐藏进度
     */
	public void hideProgressDialog() {
		try {
			// While the activity is finishing the dialog is left alone; otherwise it is dismissed
			// and the field is nulled.
			if (isFinishing() || mProgressDialog == null
					|| mProgressDialog.isShowing() == false) {
				return;
			} else {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 返回监听方法
	 */
	public void back() {
		// Default back action. Subclasses override back() to change what the Back key does when no
		// dialog is showing.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = super.onKeyDown(keyCode, event);
		// Back dismisses a showing dialog first, otherwise it calls back(), which subclasses may
		// override. Back returns false and other keys return what the superclass returned.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            } else {
                back();
            }

            return false;
		}
		return handled;
	}
    
    /**
     * 网络异常提示
     */
	public void showNetError() {
		showLongToast(R.string.net_error);
	}
 
}
