/*
 * Shows the list of binding types for a product and forwards the tapped type to the next step. The
 * productType read from the launching intent decides the route: types 4, 5 and 6 go to
 * ChoosePaper, and any other value goes to IntroActivity. Each route passes the tapped type as the
 * TYPE extra and INTRO as the request code. The adapter reaches onclik only after
 * onClickCallback(this) registers this activity, and each resume reports a screen view to the
 * Google Analytics tracker.
 */
package com.velmelio.mimo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.callback.OnClickInAdaterCallback;
import com.velmelio.mimo.R;
import com.velmelio.mimo.adapter.BindingListAdapter;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.handbook.ChoosePaper;
import com.velmelio.mimo.util.Utils;

/**
 * 选择装订类型
 * 
 *
 */
public class ChooseBinding extends BaseActivity implements OnClickInAdaterCallback{
	private static final String TAG="ChooseBinding";
	private BindingListAdapter mAdapter;
	private ListView mListView;
	// 新的intent
	private Intent intent;
	//产品类别，用于判断选择装订及内页
	private int productType;
	
	private TextView mTitle;
	private LinearLayout mBack;
	private TextView right_tv;//右上角按钮
	GetApp  application ;
	Tracker mTracker ; // Google分析
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_choosebinding);
        // The cast requires the application class to be GetApp. The tracker it hands out is used
        // in onResume, which runs after onCreate.
        application = (GetApp)getApplicationContext();
        mTracker = application.getDefaultTracker();
		
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName("\u9009\u62e9\u88c5\u8ba2\u7c7b\u578b");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * Request code passed with every screen this activity starts.
	 */
	final int INTRO=1;

	/**
	 * 初始化方法
	 */
	private void initView() {
		// 获取产品类别
		intent = getIntent();
		// Defaults to 1 when the extra is absent, which routes taps to IntroActivity.
		productType = intent.getIntExtra("productType", 1);
		Log.i(TAG, "productType"+productType);
		mTitle=findViewById(R.id.middle_tv);
		mTitle.setText("\u9009\u62e9\u88c5\u8ba2\u7c7b\u578b");
		
		right_tv=findViewById(R.id.mRightBtn);
		right_tv.setVisibility(View.VISIBLE);
		right_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.setCustomService(ChooseBinding.this);
			}
		});
		
		// This layout's own back view finishes the screen, since the base class hides the action
		// bar.
		mBack=findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 适配器
		mAdapter = new BindingListAdapter(ChooseBinding.this);
		mListView=findViewById(R.id.bindingListView);
		// 列表为空时初始化数据
		if (mAdapter.getDatas().size()==0) {
			initBook();
		}
		mListView.setAdapter(mAdapter);
		// Registering this activity is what makes list taps reach onclik.
		mAdapter.onClickCallback(this);
	}
 
 	private void initBook() {
			if (productType == 1||productType == 4 || productType == 5) {
			}else  if (productType == 6){
			}
	}
	
 	/**
 	 *  点击监听回调
 	 */
	@Override
	public void onclik(String prinType) {
		// This local intent shadows the field. Example: with productType 5 a tapped type opens
		// ChoosePaper, and with productType 2 it opens IntroActivity.
		Intent intent = new Intent();
		if (productType == 6) {
			intent.setClass(ChooseBinding.this, ChoosePaper.class);
			intent.putExtra("TYPE", prinType);
			startActivityForResult(intent, INTRO);
		 
		}else if (productType==4||productType==5) {
			intent.setClass(ChooseBinding.this, ChoosePaper.class);
			intent.putExtra("TYPE", prinType);
			startActivityForResult(intent, INTRO);
			
		}else {
			//正常打印
			intent.setClass(ChooseBinding.this, IntroActivity.class);
			intent.putExtra("TYPE", prinType);
			startActivityForResult(intent, INTRO);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
}
