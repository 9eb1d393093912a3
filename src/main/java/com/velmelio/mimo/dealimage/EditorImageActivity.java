/*
 * Runs a full-screen editor for one page image. onCreate reads an Image, a workid, the page size
 * and a pre-scale from the launch intent and hands them to EditImageDetailView; the buttons then
 * drive that view to rotate, adapt, fill or delete. When no image, or no file name, arrives, it
 * opens SelectSinglePhotosActivity for a result and adds the returned "image_url" to the view.
 * Confirming, or answering yes in the back-key dialog, returns the view's image and its change
 * flag with RESULT_OK; the other exits finish without setting a result.
 */
package com.velmelio.mimo.dealimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.activity.SelectSinglePhotosActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.bean.Image;
import com.velmelio.mimo.widget.EditImageDetailView;

/**
 * 编辑图片的页面
 */
public class EditorImageActivity extends BaseActivity implements OnClickListener {


	private static final String TAG = "EditorImageActivity";

	private EditImageDetailView mEditImageDetailView;

	private ImageView mTurnRight,changeImage,delImage,mAdaptImage,mTileImage;

	private Image image;
	/**
	 * Defaults to 0 when absent and is only passed on to the photo picker.
	 */
	private int workid;
	GetApp application;
	private RelativeLayout mBttomLayout;
	Tracker mTracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_editorimage);
		application=(GetApp) getApplicationContext();
		mTracker = application.getDefaultTracker();
		initUi();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Intent it = this.getIntent();
		if(it != null){
			image = (Image) it.getSerializableExtra("image");
			workid = it.getIntExtra("workid", 0);
			// The page size arrives as doubles and defaults to 0; pre_scale defaults to 1 when
			// absent.
			float mPageWidth = (float) it.getDoubleExtra("page_width", 0);
			float mPageHeight= (float) it.getDoubleExtra("page_height", 0);
			float mSrcale = it.getFloatExtra("pre_scale", 1);
			if(image != null){
				mEditImageDetailView.setImage(image,mPageWidth,mPageHeight,mSrcale);
			}

			if(image == null || TextUtils.isEmpty(image.getFileName())){
				// post runs addImage only after onCreate has finished, so the picker opens once
				// this screen is set up.
				mEditImageDetailView.post(new Runnable() {
					@Override
					public void run() {
						EditorImageActivity.this.addImage();
					}
				});
			}

		}
	}

	@Override
	public void onResume(){
		super.onResume();
	    mTracker.setScreenName("编辑照片详情");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void initUi() {
		ImageView mWrong = findViewById(R.id.wrong);
		ImageView mRight = findViewById(R.id.right_1);


		mEditImageDetailView = findViewById(R.id.src_pic);
		mBttomLayout=findViewById(R.id.bttomLayout);

		mAdaptImage = findViewById(R.id.adaptImage);
		mTileImage = findViewById(R.id.tileImage);
		mTurnRight = findViewById(R.id.turnRight);
		changeImage=findViewById(R.id.changeImage);
		delImage=findViewById(R.id.delImage);
		mWrong.setOnClickListener(this);
		mRight.setOnClickListener(this);
		mAdaptImage.setOnClickListener(this);
		mTileImage.setOnClickListener(this);
		mTurnRight.setOnClickListener(this);
		changeImage.setOnClickListener(this);
		delImage.setOnClickListener(this);
	}


	/**
	 * setResult must come before finish, or the caller never receives the extras.
	 */
	public void saveImageAndReturn() {
		Intent it = new Intent();

		it.putExtra("image", mEditImageDetailView.getImage());
		it.putExtra("imageischange", mEditImageDetailView.imageischange);
		setResult(Activity.RESULT_OK, it);
		finish();
	}



	/**
	 * Matched in onActivityResult to recognise the picker's reply.
	 */
	final int REQUEST_CODE_CHANGE_IMAGE = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reply is used only with RESULT_OK and this request code, and an empty "image_url" is
		// ignored. postInvalidate then redraws the view with the added image.
		if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHANGE_IMAGE){
			String url = data.getStringExtra("image_url");
			if(!TextUtils.isEmpty(url)){
				mEditImageDetailView.isClick=true;
				mEditImageDetailView.addImage(url);
				mEditImageDetailView.postInvalidate();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.wrong:
				finish();
				break;
			case R.id.right_1:
				saveImageAndReturn();
				break;
			
		case R.id.turnRight:
			mEditImageDetailView.turnRight();
			// Rotation is the only action here that also asks for a new layout; the other edit
			// buttons only redraw.
			mEditImageDetailView.requestLayout();
			mEditImageDetailView.invalidate();
			break;
		case R.id.adaptImage:
			mEditImageDetailView.adapt();
			mEditImageDetailView.invalidate();
			break;
		case R.id.tileImage:
			mEditImageDetailView.fill();
			mEditImageDetailView.invalidate();
			break;
			case R.id.changeImage:
				addImage();
				break;
			case R.id.delImage:
				mEditImageDetailView.deleteImage();
				mEditImageDetailView.invalidate();
				break;
		default:
			break;
		}
	}


	/**
	 * Asks the picker for a single photo and passes workid on to it.
	 */
	private void addImage(){
		Intent it = new Intent(this, SelectSinglePhotosActivity.class);
		it.putExtra("is_single", true);
		it.putExtra("workid", workid);
		this.startActivityForResult(it, REQUEST_CODE_CHANGE_IMAGE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (the method returns true), so the dialog decides between saving
		// and leaving. The dialog is shown first, so that its window content can then be replaced
		// with the custom layout.
		if (keyCode == KeyEvent.KEYCODE_BACK
				 ) {
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.createdialog2);
			TextView title = window.findViewById(R.id.message);
			TextView message = window.findViewById(R.id.message2);
			TextView Leftstr = window.findViewById(R.id.btncancel);
			TextView RightStr = window.findViewById(R.id.btnconfirm);
			LinearLayout btn_confirm = window.findViewById(R.id.confirm);
			LinearLayout btn_cancel = window.findViewById(R.id.cancel);
			title.setVisibility(View.GONE);
			message.setText("是否退出并保存？");
			Leftstr.setText("否");
			RightStr.setText("是");
			btn_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveImageAndReturn();
					dlg.dismiss();
				}
			});
			// Finishes without setResult, so the caller gets RESULT_CANCELED and no image.
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					EditorImageActivity.this.finish();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
