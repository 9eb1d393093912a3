/*
 * Shows the signed-in user's delivery addresses so one can be picked for an order. onCreate binds
 * the views and reads the preselected addressID from the Intent. initDatas then checks the stored
 * login flag, posts the credentials to the AcquireDeliveryAddress endpoint and parses the reply
 * into Address objects. The parsed list reaches myHandler as a message, which marks the row whose
 * id equals addressID and installs a SelectAddressDataAdapter; tapping a row there returns that
 * address to the caller. The footer opens the address editor instead and this screen finishes.
 */
package com.velmelio.mimo.order.address;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.Address;
import com.velmelio.mimo.swipelistview.SelectAddressDataAdapter;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 * @Description:地址选择列表
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private TextView middle_tv;
	private ListView listview;
	private LinearLayout address_layout; // 底部布局
	private TextView createTV;

	private SelectAddressDataAdapter mAdapter;
	/**
	 * Replaced by myHandler with each parsed list; the adapter built there holds the same list
	 * object.
	 */
	private ArrayList<Address> mDatas = new ArrayList<Address>();
    /**
     * 0 means no address is preselected, and myHandler then marks every row unchecked.
     */
    private int addressID; //选中地址的id
    protected static final String TAG = "Activity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_manager_adress);
		// initViewClick must run first because it sets listview and addressID, which the response
		// handler reads later.
		initViewClick();
		initDatas();
	}

	private void initViewClick() {
		back = findViewById(R.id.back);
		middle_tv = findViewById(R.id.middle_tv);
		middle_tv.setText("选择地址");
		createTV = findViewById(R.id.createTV);

		// 设置ListView模式
		listview = findViewById(R.id.listview);
		listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// 底部
		address_layout = findViewById(R.id.address_layout);

		createTV.setText("管理地址");
		address_layout.setOnClickListener(this);
		back.setOnClickListener(this);
		
		Intent intent = getIntent();
		// A missing extra yields 0, the value myHandler treats as no preselection.
		addressID = intent.getIntExtra("addressID", 0);
	}

	/**
	 * 请求当前用户的收货地址列表
	 */
	private void initDatas() {
		 final String consumer_key = MIMO.Consumer_key;
	     final String consumer_secret = MIMO.Consumer_secret;
	     String versionName = GetApp.versionName;
	     String mobileType = "1";
	     String url = MIMO.BETAURL + "UserCenter/AcquireDeliveryAddress";
	     RequestParams ps = new RequestParams();
	     ps.addBodyParameter("consumer_key", consumer_key);
	     ps.addBodyParameter("consumer_secret", consumer_secret);
	     ps.addBodyParameter("versionName", versionName);
	     ps.addBodyParameter("mobileType", mobileType);
	     SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);  //私有数据
		 boolean isLogin = sharedPreferences.getBoolean("islogin", false);
		 // Without the stored login flag the screen closes before any request is sent or the
		 // progress dialog is shown, so the token and uid fields are only added for a signed-in
		 // user.
		 if(isLogin ==false){
			 Toast.makeText(this, "未登录，请进行登录!", Toast.LENGTH_SHORT).show();
			 finish();
			 return;
		 }else{
			 // A missing token or uid is sent as an empty string rather than left out.
			 String oauth_token = sharedPreferences.getString("token", "");
		     String user_id = sharedPreferences.getString("uid", "");
		     ps.addBodyParameter("oauth_token", oauth_token);
		     ps.addBodyParameter("user_id", user_id);
		     Log.d("initialAddress", "user_id:" + user_id);
		 }
	     runOnUiThread(new Runnable(){
			@Override
			public void run() {
				CustomProgress.show(SelectAddressActivity.this, "加载地址中...", false, true, null);
			}
		 });
			HttpUtils http = new HttpUtils();
			// 10000 ms gives a 10 second connection timeout.
			http.configTimeout(10000);    //配置连接超时时间
			http.send(HttpRequest.HttpMethod.POST,url,ps,new RequestCallBack<String>() {
			    // A network or HTTP error only dismisses the dialog and shows a toast, so the list
			    // keeps whatever it showed before, which on first load is nothing.
			    @Override
			    public void onFailure(HttpException error, String msg) {
			    	runOnUiThread(new Runnable(){
						@Override
						public void run() {
							CustomProgress.disms();
							Toast.makeText(SelectAddressActivity.this, "地址加载失败，请稍候重试", Toast.LENGTH_LONG).show();
						}
			    	 });
			}
		            @Override
		            public void onSuccess(ResponseInfo<String> responseInfo) {
		            	String json = responseInfo.result; 
		            	// Any missing key or a non-integer Sort throws JSONException and discards
		            	// the whole reply, so one malformed entry leaves no addresses shown at
		            	// all.
		            	try {
					    	 JSONObject jsonObject = new JSONObject(json);
					    	 JSONArray jsonArray = jsonObject.getJSONArray("Data");
					    	 // This local list shadows the field; the field is only updated when
					    	 // myHandler receives the message.
					    	 ArrayList<Address> mDatas = new ArrayList<Address>();
					    	 for(int i=0; i<jsonArray.length(); i++){
					    		 Address address = new Address();
					    		 address.setAddressID(jsonArray.getJSONObject(i).getString("Id"));
					    		 address.setName(jsonArray.getJSONObject(i).getString("UserName"));
					    		 address.setAddress(jsonArray.getJSONObject(i).getString("Address"));
					    		 address.setZipCode(jsonArray.getJSONObject(i).getString("ZipCode"));
					    		 address.setPhoneNum(jsonArray.getJSONObject(i).getString("Phone"));
					    		 address.setTelphone(jsonArray.getJSONObject(i).getString("Telphone"));
					    		 // Sort equal to 1 marks the default address; any other value,
					    		 // such as 0 or 2, does not.
					    		 if(jsonArray.getJSONObject(i).getInt("Sort")==1){
					    			 address.setCommonAddress(true);
					    		 }else{
					    			 address.setCommonAddress(false);
					    		 }
					    		 mDatas.add(address);
					    	 }
					    	 Message msg = new Message();
				             msg.obj = mDatas;
				             // what=0 is one of the two codes handleMessage accepts.
				             msg.what=0;
				             myHandler.sendMessage(msg);  
				            runOnUiThread(new Runnable(){
								@Override
								public void run() {
									CustomProgress.disms();
								}
			
					    	 });
						} catch (JSONException e) {
							e.printStackTrace();
							runOnUiThread(new Runnable(){
								@Override
								public void run() {
									CustomProgress.disms();
									Toast.makeText(SelectAddressActivity.this, "地址加载失败，请稍候重试", Toast.LENGTH_LONG).show();
								}
							});
						}
		            }
        });
	}
	
	

	/** handler发送数据给activity*/
    private Handler myHandler = new Handler(){
       @Override
       public void handleMessage(Message msg){
           super.handleMessage(msg);
           // Codes 0 and 1 are handled alike and others are ignored. Each row's Id string is
           // parsed as an int and compared to addressID: with addressID 12 and rows "5" and "12"
           // the map becomes {0:false, 1:true}. When addressID is non-zero every Id must parse as
           // an integer.
           if(msg.what==0||msg.what==1){
        	   HashMap<Integer, Boolean> isCheckHashMap = new HashMap<Integer, Boolean>();
               mDatas = (ArrayList<Address>) msg.obj;
               for(int i=0; i<mDatas.size(); i++){
            	   if(addressID == 0){
            		   isCheckHashMap.put(i, false);
            	   }else{
            		   if(Integer.parseInt(mDatas.get(i).getAddressID()) == addressID){
            			   isCheckHashMap.put(i, true);
            		   }else{
            			   isCheckHashMap.put(i, false);
            		   }
            	   }
               }
               // A new adapter is built for every message, so earlier check state is replaced.
               initListView(mDatas, isCheckHashMap);
           }
       }
    };

	private void initListView(ArrayList<Address> mDatas, HashMap<Integer, Boolean> isCheckHashMap) {
		mAdapter = new SelectAddressDataAdapter( this, mDatas,isCheckHashMap);
		listview.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishing without setResult gives the caller RESULT_CANCELED.
		case R.id.back:
			finish();
			break;
		// 底部管理地址按钮
		case R.id.address_layout:
			// The current addressID and the isFromSelect flag are passed on. This screen then
			// finishes and hands its caller's result on (back from the edit screen starts a new one).
			Intent intent = new Intent(SelectAddressActivity.this,EditAddressActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.putExtra("isFromSelect", true);
			intent.putExtra("addressID", addressID);
			startActivity(intent);
			finish();
			break;
		default:
			break;

		}
	}
}
