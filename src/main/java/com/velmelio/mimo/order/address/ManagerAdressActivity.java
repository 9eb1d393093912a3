/*
 * Lists the signed-in user's delivery addresses in a swipe list and offers controls to create a
 * new address. onCreate wires the header clicks, finds the list and calls initDatas, which POSTs
 * the stored credentials and parses the "Data" array into Address objects. The parsed list passes
 * through myHandler to initSwipe, which builds a ManagerAddressDataAdapter. Taps on the list do
 * nothing, and a list change only closes open items. Both create controls start
 * CreateAddressActivity and finish this screen.
 */
package com.velmelio.mimo.order.address;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.Address;
import com.velmelio.mimo.swipelistview.BaseSwipeListViewListener;
import com.velmelio.mimo.swipelistview.ManagerAddressDataAdapter;
import com.velmelio.mimo.swipelistview.SwipeListView;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerAdressActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout back;
	private TextView middle_tv;
	private ImageView createIV;
	private TextView createTV;
	private TextView right_tv;
	protected static final String TAG = "Activity";
	
	private SwipeListView mSwipeListView;
	private ManagerAddressDataAdapter mAdapter;
	/**
	 * Replaced by myHandler with each list loaded from the server.
	 */
	private List<Address> mDatas = new ArrayList<Address>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manager_adress);
		initViewClick();
		// Must be found before initDatas, because the loaded data ends in initSwipe, which sets
		// the adapter on this view.
		mSwipeListView = findViewById(R.id.id_swipelistview);
		initDatas();
	}

	private void initViewClick() {
		back = findViewById(R.id.back);
		right_tv = findViewById(R.id.right_tv);
		middle_tv = findViewById(R.id.middle_tv);
		middle_tv.setText("管理地址");
		createIV = findViewById(R.id.createIV);
		createTV = findViewById(R.id.createTV);
		back.setOnClickListener(ManagerAdressActivity.this);
		createIV.setOnClickListener(ManagerAdressActivity.this);
		createTV.setOnClickListener(ManagerAdressActivity.this);
	}

	/**
	 * 初始化地址读取信息
	 */
	private void initDatas() {
		String consumer_key = MIMO.Consumer_key;
		String consumer_secret = MIMO.Consumer_secret;
		String url = MIMO.BETAURL + "UserCenter/AcquireDeliveryAddress";
		RequestParams ps = new RequestParams();
		ps.addBodyParameter("consumer_key", consumer_key);
		ps.addBodyParameter("consumer_secret",consumer_secret);
		ps.addBodyParameter("versionName", GetApp.versionName);
		 ps.addBodyParameter("mobileType", "1");
		SharedPreferences sp = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		if (sp.getBoolean("islogin", false) == false) {// 没有登陆
			Toast.makeText(this, "未登录，请进行登录!", Toast.LENGTH_SHORT).show();
			ManagerAdressActivity.this.finish();
			return;
		} else {
			Log.d("initialAddress", "islogin");
			String oauth_token = sp.getString("token", "");
			String user_id = sp.getString("uid", "");
			ps.addBodyParameter("oauth_token", oauth_token);
			ps.addBodyParameter("user_id", user_id);

			Log.d("initialAddress", "consumer_key:" + consumer_key
					+ "\nuser_id:"
					+ user_id);

		}
		// Called from onCreate on the main thread, so the progress dialog is shown at once.
		ManagerAdressActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				CustomProgress.show(ManagerAdressActivity.this, "加载地址中...", false, true, null);
			}
		});
		HttpUtils http = new HttpUtils();
		http.configTimeout(10000);
		http.send(HttpRequest.HttpMethod.POST, url, ps,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ManagerAdressActivity.this.runOnUiThread(new Runnable() {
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
							// A missing key in any entry throws JSONException; the progress is then
							// dismissed and a message is shown.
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
								
								// A Sort value of 1 marks the common address, and any other value,
								// such as 0, clears the mark.
								if(jsonArray.getJSONObject(i).getInt("Sort") == 1){
									address.setCommonAddress(true);
								}else{
									address.setCommonAddress(false);
								}
								addresses.add(address);
							}
							// what 0 hands the list to myHandler, which builds the adapter on its
							// own thread.
							Message msg = new Message();
							msg.obj = addresses;
							msg.what = 0;
							myHandler.sendMessage(msg);
							ManagerAdressActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									CustomProgress.disms();
								}
							});
							
						} catch (JSONException e) {
							e.printStackTrace();
							// Dismissal and the toast are posted to the UI thread, because this
							// runs in the network callback.
							ManagerAdressActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									CustomProgress.disms();
									Toast.makeText(ManagerAdressActivity.this, "加载地址失败", Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
					
					
				});
	}
	
	/**
	 * Both what 0 and what 1 store the list and rebuild the adapter, and the handler is also
	 * handed to the adapter.
	 */
	private Handler myHandler =  new Handler(){  
        
        public void handleMessage(Message msg) {
        	Log.d("initialAddress", "handleMessage");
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
     * Builds a new adapter on every call, replacing any previous one; of the listener methods,
     * only onListChanged does any work.
     */
    private void initSwipe(ArrayList<Address> mDatas) {
        mAdapter = new ManagerAddressDataAdapter(this, mDatas, mSwipeListView,myHandler);
         mSwipeListView.setAdapter(mAdapter);
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
            }
            
            @Override
            public void onClickBackView(int position) {
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }
            
            @Override
            public void onListChanged(){
            	mSwipeListView.closeOpenedItems();
            }

        });
    }

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.createTV:
			intent.setClass(ManagerAdressActivity.this,
					CreateAddressActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.createIV:
			intent.setClass(ManagerAdressActivity.this,
					CreateAddressActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	

}
