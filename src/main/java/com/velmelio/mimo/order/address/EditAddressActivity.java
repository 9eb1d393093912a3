/*
 * Shows the signed-in user's delivery addresses in a swipe list, where the user can open an entry
 * to edit it, delete it after a confirmation dialog, or create a new one. onCreate fetches the
 * list with a POST request, and the parsed entries pass through myHandler to initSwipe, which
 * builds the DataAdapter and wires the tap handlers. The edit and create screens return their
 * Address to onActivityResult, which patches the adapter's list in place instead of fetching it
 * again. When opened with isFromSelect, leaving by the back button or the back key starts
 * SelectAddressActivity with the remembered addressID; otherwise result code ORDER is set before
 * finishing.
 */
package com.velmelio.mimo.order.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.Address;
import com.velmelio.mimo.swipelistview.BaseSwipeListViewListener;
import com.velmelio.mimo.swipelistview.DataAdapter;
import com.velmelio.mimo.swipelistview.SwipeListView;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code for CreateAddressActivity; onActivityResult uses it to add the returned address
	 * to the list.
	 */
	public static final int CREATE_ADDRESS_REQUEST = 0;
	/**
	 * Request code for AddressEditActivity; its result replaces the entry at the returned
	 * position.
	 */
	public static final int EDIT_ADDRESS_RETUEST = 1;
	private LinearLayout back;
	private LinearLayout layout_create;
	private TextView middle_tv;
	private TextView right_tv;
	protected static final String TAG = "EditAddressActivity";
	//是否来自地址选择界面
	private boolean isFromSelect = false;
	/**
	 * Address id handed in by the caller, read only when isFromSelect is true and passed back to
	 * SelectAddressActivity on leaving; otherwise it stays 0.
	 */
	private int addressID = 0;
	private SwipeListView mSwipeListView;
	private DataAdapter mAdapter;
	/**
	 * Replaced by myHandler with each loaded list; later edits go through mAdapter.getmDatas().
	 */
	private List<Address> mDatas = new ArrayList<Address>();
	GetApp application;
	 /**
	  * Taken from the application in onCreate and used in onResume to report a screen view each
	  * time the screen comes to the front.
	  */
	 Tracker mTracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		application = (GetApp) getApplicationContext();
        mTracker = application.getDefaultTracker();
		// initViewClick reads the intent extras, so isFromSelect and addressID are set before any
		// click can arrive.
		initViewClick();
		
		mSwipeListView = findViewById(R.id.id_swipelistview);
        // Must run after mSwipeListView is found, because the loaded data ends in initSwipe, which
        // sets the adapter on that view.
        initDatas();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName("管理地址");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	private void initViewClick(){
		back = findViewById(R.id.back);
		right_tv = findViewById(R.id.right_tv);
		middle_tv = findViewById(R.id.middle_tv);
		middle_tv.setText("管理地址");
		layout_create = findViewById(R.id.layout_create);
		//点击事件监听
		back.setOnClickListener(EditAddressActivity.this);
		layout_create.setOnClickListener(EditAddressActivity.this);
		Intent intent = getIntent();
	    isFromSelect = intent.getBooleanExtra("isFromSelect", false);
	    if(isFromSelect){
	    	addressID = intent.getIntExtra("addressID", 0);
	    }
	}
	
	/**
	 * Builds the swipe list from an Address list passed in the "mdatas" intent extra instead of
	 * from the server.
	 */
	private void getDatas(){
		Intent intent = getIntent();
		
		ArrayList<Address> mDatas = (ArrayList<Address>) intent.getSerializableExtra("mdatas");
		initSwipe(mDatas);
	}
	
	/**
	 * Result code set when the screen closes without going back to the selection screen, including
	 * when the user is not logged in.
	 */
	final int ORDER=2;
	/**
	 * 初始化地址读取信息
	 */
	private void initDatas(){
		String consumer_key = MIMO.Consumer_key;
		String consumer_secret = MIMO.Consumer_secret;
		String url = MIMO.BETAURL + "UserCenter/AcquireDeliveryAddress";
		RequestParams ps = new RequestParams();
		ps.addBodyParameter("consumer_key", consumer_key);
		ps.addBodyParameter("consumer_secret",consumer_secret);
		ps.addBodyParameter("versionName", GetApp.versionName);
		 ps.addBodyParameter("mobileType", "1");
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		if (sp.getBoolean("islogin", false) == false) {// 没有登陆
			Log.d("initialAddress", "notlogin");
			Toast.makeText(this, "未登录，请进行登录！", Toast.LENGTH_SHORT).show();
			this.setResult(ORDER);
			finish();
		} else {
			Log.d("initialAddress", "islogin");
			String oauth_token = sp.getString("token", "");
			String user_id = sp.getString("uid", "");
			ps.addBodyParameter("oauth_token", oauth_token);
			ps.addBodyParameter("user_id", user_id);
			HttpUtils http = new HttpUtils();
			// The timeout is 10000 ms, so a slow server ends in onFailure after about 10 seconds.
			http.configTimeout(10000);
			runOnUiThread(new Runnable() {
				public void run() {
					CustomProgress.show(EditAddressActivity.this, "加载中...", false, true, null);
				}
			});
			
			http.send(HttpRequest.HttpMethod.POST, url, ps, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException exception, String msg) {
					// On failure a toast is shown, the progress dialog is dismissed and the list
					// stays empty.
					Toast.makeText(EditAddressActivity.this, "网络加载超时，请稍候重试！", Toast.LENGTH_SHORT).show();
					EditAddressActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							CustomProgress.disms();
						}
					});
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					String json = response.result;
					Log.d("initialAddress", json);
					JSONArray jsonArray;
					try {
						// Each element of "Data" becomes one Address. A Sort value of 1 marks it
						// as the common address, and any other value clears the mark; for example,
						// Sort 0 gives false.
						jsonArray = new JSONObject(json).getJSONArray("Data");
						ArrayList<Address> addresses = new ArrayList<Address>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Address address = new Address();
							address.setAddressID(jsonArray.getJSONObject(i).getString("Id"));
							address.setName(jsonArray.getJSONObject(i).getString("UserName"));
							address.setAddress(jsonArray.getJSONObject(i).getString("Address"));
							address.setZipCode(jsonArray.getJSONObject(i).getString("ZipCode"));
							address.setPhoneNum(jsonArray.getJSONObject(i).getString("Phone"));
							address.setTelphone(jsonArray.getJSONObject(i).getString("Telphone"));
							if(jsonArray.getJSONObject(i).getInt("Sort") == 1){
								address.setCommonAddress(true);
							}else{
								address.setCommonAddress(false);
							}
							addresses.add(address);
							
						}
						// what 0 routes the list to initSwipe on the handler's thread rather than
						// on the callback's thread.
						Message msg = new Message();
						msg.obj = addresses;
						msg.what = 0;
						myHandler.sendMessage(msg);
						
						EditAddressActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								CustomProgress.disms();

							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing key in the reply or any entry lands here, which dismisses the
						// progress dialog and shows a failure toast.
						CustomProgress.disms();
						Toast.makeText(EditAddressActivity.this, "加载失败，请稍候重试！", Toast.LENGTH_SHORT).show();

					}

				}
				
				
			});
		}
	}
	
	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 * Both what 0 and what 1 store the list and rebuild the swipe list, and the handler is also
	 * handed to each DataAdapter.
	 */
	private Handler myHandler =  new Handler(){  
         
        public void handleMessage(Message msg) {
        	Log.d(TAG, "handleMessage");
            super.handleMessage(msg);  
            if (msg.what == 0) {  
            	 mDatas = (List<Address>) msg.obj;
            	initSwipe((ArrayList<Address>)msg.obj);
            } else if (msg.what == 1) {
            	mDatas = (List<Address>) msg.obj;
            	initSwipe((ArrayList<Address>)msg.obj);
            }
                                          
        }  
  
    };
    
    /**
     * Creates a new adapter on every call, replacing the previous one. A tap on the front view
     * opens AddressEditActivity for a result with the entry, its position and its id. A tap on the
     * back view asks for confirmation before deleting.
     */
    private void initSwipe(ArrayList<Address> mDatas) {
        mAdapter = new DataAdapter(this, mDatas, mSwipeListView,myHandler);
         mSwipeListView.setAdapter(mAdapter);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                Intent intent = new Intent();
                intent.setClass(EditAddressActivity.this, AddressEditActivity.class);
                intent.putExtra("position", position);
				// The position travels along so that onActivityResult can remove the old entry at
				// that index.
				intent.putExtra("Address", (Serializable) mAdapter.getmDatas().get(position));
				intent.putExtra("address_id", mAdapter.getmDatas().get(position).getAddressID());
                startActivityForResult(intent,EDIT_ADDRESS_RETUEST);    
            }
            
            @Override
            public void onClickBackView(final int position) {
            	// The dialog is shown before its window content is swapped for the custom layout,
            	// and the second message line is hidden.
            	final AlertDialog dlg = new AlertDialog.Builder(EditAddressActivity.this).create();
            	dlg.show();
        		Window window = dlg.getWindow();
        		window.setContentView(R.layout.createdialog2);
        		TextView message = window.findViewById(R.id.message);
        		TextView message2 = window.findViewById(R.id.message2);
        		LinearLayout cancel = window.findViewById(R.id.cancel);
        		LinearLayout confirm = window.findViewById(R.id.confirm);
        		message2.setVisibility(View.GONE);
        		message.setText("确定删除收货地址？");
        		confirm.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				// The entry is captured when the user confirms, so the success callback
        				// removes that object rather than whatever then sits at the position.
        				final Address target = mAdapter.getmDatas().get(position);
        				String consumer_key = MIMO.Consumer_key;
        				String consumer_secret = MIMO.Consumer_secret;
        				String url = MIMO.BETAURL + "UserCenter/RemoveDeliveryAddress";
        				RequestParams ps = new RequestParams();
        				ps.addBodyParameter("consumer_key", consumer_key);
        				ps.addBodyParameter("consumer_secret",consumer_secret);
        				ps.addBodyParameter("versionName", GetApp.versionName);
        				ps.addBodyParameter("mobileType", "1");
        				SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        				if (sp.getBoolean("islogin", false) == false) {// 没有登陆
        					Log.d("initialAddress", "notlogin");
        				} else {
        					Log.d("initialAddress", "islogin");
        					String oauth_token = sp.getString("token", "");
        					String user_id = sp.getString("uid", "");
        					ps.addBodyParameter("oauth_token", oauth_token);
        					ps.addBodyParameter("user_id", user_id);
        					// ---------要发送的数据----------
        					ps.addBodyParameter("address_id", mAdapter.getmDatas().get(position).getAddressID());
        					// ----------end------------
        					Log.d("initialAddress", "consumer_key:" + consumer_key
        							+ "\nuser_id:" + user_id);
        				}
        				
        				HttpUtils http = new HttpUtils();
        				http.send(HttpRequest.HttpMethod.POST, url, ps,
        						new RequestCallBack<String>() {

        					@Override
        					public void onFailure(HttpException exception, String msg) {
        						Toast.makeText(EditAddressActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
        						Log.d("initialAddress", msg);

        					}

        					@Override
        					public void onSuccess(ResponseInfo<String> response) {
        						Log.d("initialAddress", response.result);
        						Boolean success = false;
        						String msg = "";
        						try {
        							JSONObject json = new JSONObject(response.result);
        							success = json.getBoolean("Success");
        							msg = json.getString("Msg");
        						} catch (JSONException e) {
        							e.printStackTrace();
        							msg = "删除失败!";
        						}
        						// If the JSON cannot be parsed, success stays false and "删除失败!" is
        						// toasted. On success only the confirmed entry is removed locally, and
        						// the list is not reloaded from the server.
        						if (success == true) {
        							Toast.makeText(EditAddressActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
        							
        							// Removal, the refresh and closing of the open swipe item run
        							// together on the UI thread.
        							EditAddressActivity.this.runOnUiThread(new Runnable() {
        								public void run() {
        									mAdapter.getmDatas().remove(target);
        									mAdapter.notifyDataSetChanged();
        									mSwipeListView.closeOpenedItems();
        								}
        							});
        							
        						}else{
        							Toast.makeText(EditAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
        						}
        					}
        				});
        				// The dialog closes as soon as the request is sent, without waiting for
        				// the reply.
        				dlg.dismiss();
        			}
        		});
        		cancel.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				dlg.dismiss();
        			}
        		});
            }
        });
    }
    
    	@Override
	public void onClick(View v) {
		Intent intent  = new Intent();
		switch (v.getId()) {
		case R.id.back:
			if(isFromSelect){
				intent.putExtra("addressID", addressID);
				intent.setClass(EditAddressActivity.this, SelectAddressActivity.class);
				startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			}else{
				this.setResult(ORDER);
			}
			EditAddressActivity.this.finish();
			break;
		case R.id.layout_create:
			startCreateAddressActivity(CREATE_ADDRESS_REQUEST);
			
			break;
		}
	}
	
	/**
	 * The result of the create screen comes back under CREATE_ADDRESS_REQUEST.
	 */
	public void startCreateAddressActivity(int requestCode){
		Intent intent  = new Intent();
		intent.setClass(EditAddressActivity.this, CreateAddressActivity.class);
		this.startActivityForResult(intent, CREATE_ADDRESS_REQUEST);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    if(resultCode == RESULT_OK){  
	    	if(data == null){
	    		return;
	    	}
	    	switch (requestCode) {
	    	  
	    	case CREATE_ADDRESS_REQUEST:
	    		Address address = (Address) data.getSerializableExtra("Address");
	    		if(address !=null){
	    			 if (mAdapter == null) {
	    				 initDatas();
	    			 } else {
	    				 mAdapter.addAddress(address); 
	    			 }
	    		}
	    		break;
	    		  
	    	case EDIT_ADDRESS_RETUEST:
	    		Address newAddress = (Address) data.getSerializableExtra("Address");
	    		mAdapter.getmDatas().remove(data.getIntExtra("position", -1));
	    		mAdapter.addAddress(newAddress);
	    		
	    		break;
	    	
	    	}
	    }  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(isFromSelect){
				Intent intent  = new Intent();
				intent.putExtra("addressID", addressID);
				intent.setClass(EditAddressActivity.this, SelectAddressActivity.class);
				startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			}else{
				this.setResult(ORDER);
			}
			finish();
			
		}
		return false;
	}
}
