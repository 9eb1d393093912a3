/*
 * Lets the user edit one profile field at a time: the int extra "identification" picks which panel
 * is shown, and onClick checks the input before one of the request methods posts it to a server
 * endpoint. Every request sends consumer_key and consumer_secret from MIMO, plus the token and uid
 * read from the "data" preferences, except the code request. Nickname, birthday and gender edits
 * all post to EditUserInfo with the full profile taken from the intent extras, so the fields that
 * are not being edited are sent back unchanged. Phone binding uses the number stored when a code
 * was requested; getCode starts a countdown thread that posts ticks to handler and shares the
 * isRunning flag with it. Most requests disable their button and show CustomProgress; the
 * callbacks then dismiss the progress and either finish the activity or re-enable the button.
 */
package com.velmelio.mimo.order;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One OnClickListener serves every clickable view registered in setListeners, and onClick
 * dispatches on the view id.
 */
public class EditorUserInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "EditorUserInfoActivity";
	private LinearLayout back;
	private LinearLayout ll_Modify_Name;
	private LinearLayout ll_Modify_Gender;
	private LinearLayout ll_Modify_BirDay;
	private LinearLayout ll_Verification_Phone;
	private LinearLayout ll_Modify_Email;
	private LinearLayout ll_Modify_Password;
	private TextView middletv;
	private Button btn_Modify_Name;
	private RelativeLayout ll_Male;
	private RelativeLayout ll_Famele;
	private EditText et_Phone;
	private Button btn_Verification_Phone;
	private TextView tv_Get_code;
	private EditText et_Code;
	private EditText et_Email;
	private Button btn_Modify_Email;
	private EditText et_Used_PW;
	private EditText et_New_PW;
	private EditText et_Again_Used_PW;
	private Button btn_Midify_PW;
	private EditText et_Name;
	private TextView tv_Email;
	private LinearLayout ll_Send_Email;
	private Button btn_Return_Userinfo;
	private LinearLayout ll_Set_Birthday;
	private Button btn_Modify_Birthday;
	private TextView tv_Year;
	private TextView tv_Month;
	private TextView tv_Day;
	/**
	 * Loop condition of the countdown thread started in getCode. It is set true when the code
	 * response arrives and false by handler when the count reaches zero, or by the error paths.
	 */
	private boolean isRunning = false;
	Intent intent;
	/**
	 * Private "data" preferences. The token and uid are read from them for each request, with ""
	 * as the default when absent, and they are cleared entirely after a successful password
	 * change.
	 */
	SharedPreferences sp;
	/**
	 * Current profile values copied from the intent extras in Modify. The EditUserInfo requests
	 * resend them so that fields the user did not touch keep their values.
	 */
	private String email;
	private String name;
	/**
	 * Starts at 3 when the "gender" extra is absent. The gender clicks compare it against 1 and 2,
	 * and a successful gender change overwrites it.
	 */
	private int gender;
	private String phone;
	private String qq;
	private String wechat;
	private String brithday;
	/**
	 * Last trimmed email text taken from the email field when its button was clicked.
	 */
	private String etText_Email;
	/**
	 * Phone number captured in onCreate and again on each code request. The verify button sends
	 * this stored value, not whatever the phone field holds at the time of the click.
	 */
	String etText_Phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and setListeners and Modify both
		// need those view fields to be filled first.
		setContentView(R.layout.activity_editouserinfo);
		sp = getSharedPreferences("data", MODE_PRIVATE);
		initViews();
		setListeners();
		intent = getIntent();
		Modify(intent);
		// Snapshot of the phone field's starting text, so the verify click has a value even before
		// any code has been requested.
		etText_Phone = et_Phone.getText().toString().trim();
	}

	private void setListeners() {
		back.setOnClickListener(this);
		btn_Modify_Name.setOnClickListener(this);
		btn_Modify_Email.setOnClickListener(this);
		btn_Midify_PW.setOnClickListener(this);
		btn_Verification_Phone.setOnClickListener(this);
		ll_Famele.setOnClickListener(this);
		ll_Male.setOnClickListener(this);
		tv_Get_code.setOnClickListener(this);
		btn_Return_Userinfo.setOnClickListener(this);
		ll_Set_Birthday.setOnClickListener(this);
		btn_Modify_Birthday.setOnClickListener(this);
		
	}
	/**
	 * 根据identification显示对应的修改项
	 * @param intent
	 */
	private void Modify(Intent intent) {
		// A missing "identification" extra falls back to -1, which shows an error toast and no
		// edit panel.
		int identification = intent.getIntExtra("identification", -1);
		name = intent.getStringExtra("nickName");
		phone = intent.getStringExtra("phone");
		qq = intent.getStringExtra("qq");
		wechat = intent.getStringExtra("wechat");
		brithday = intent.getStringExtra("birthday");
		gender = intent.getIntExtra("gender", 3);
		email = intent.getStringExtra("email");
		// Each known value sets the title text and makes one edit panel visible. Any value outside
		// -1..5 changes nothing.
		switch (identification) {
		case -1:
			Toast.makeText(this,"参数错误", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			middletv.setText("昵称");
			ll_Modify_Name.setVisibility(View.VISIBLE);
			// Pre-fills the nickname field, so an unchanged submit can be detected in onClick by
			// comparing against name.
			et_Name.setText(name);
			break;
		case 1:
			middletv.setText("性别");
			ll_Modify_Gender.setVisibility(View.VISIBLE);
			break;
		case 2:
			middletv.setText("生日");
			ll_Modify_BirDay.setVisibility(View.VISIBLE);
			break;
		case 3:
			middletv.setText("手机号码");
			ll_Verification_Phone.setVisibility(View.VISIBLE);
			break;
		case 4:
			middletv.setText("邮箱");
			ll_Modify_Email.setVisibility(View.VISIBLE);
			// Shows the current email address, which ModifyEmail sends as the "email" parameter.
			tv_Email.setText(email);
			break;
		case 5:
			middletv.setText("密码");
			ll_Modify_Password.setVisibility(View.VISIBLE);
			break;

	
		default:
			break;
		}
		
	}
	
	/**
	 * 修改名称
	 * @param intent
	 */
	private void ModifyName( final String intent){
		// Blocks repeat submits while the request is in flight. The failure and JSON-error paths
		// turn the button back on; success finishes the activity instead.
		btn_Modify_Name.setEnabled(false);
		final HttpUtils http = new HttpUtils();
		// EditUserInfo receives the whole profile. Only nickName carries the new value; the others
		// are the intent values, and gender is sent as text, for example 2 becomes "2".
		String path = MIMO.BETAURL + "UserCenter/EditUserInfo";
		final RequestParams params = new RequestParams();
		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		params.addBodyParameter("nickName", intent);
		params.addBodyParameter("birthDay", brithday);
		params.addBodyParameter("qq", qq);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("wechat", wechat);
		params.addBodyParameter("gender", "" + gender);
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				CustomProgress.show(EditorUserInfoActivity.this, "更改中...", false, true, null);
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e("更改个人资料", responseInfo.result);
					// getBoolean throws JSONException when "Success" is missing or is not a
					// boolean, which lands in the catch below with no toast.
					boolean isSuccess = data.getBoolean("Success");
					if (isSuccess) {
						Toast.makeText(EditorUserInfoActivity.this, "更改昵称成功", Toast.LENGTH_SHORT).show();
						CustomProgress.disms();
						// The success path closes the screen without calling setResult.
						finish();
					}else {
						btn_Modify_Name.setEnabled(false);
						Toast.makeText(EditorUserInfoActivity.this, "更改昵称失败", Toast.LENGTH_SHORT).show();
						btn_Modify_Name.setEnabled(true);
						CustomProgress.disms();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					btn_Modify_Name.setEnabled(true);
					CustomProgress.disms();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(EditorUserInfoActivity.this, "更改昵称失败", Toast.LENGTH_SHORT).show();
				btn_Modify_Name.setEnabled(true);
				CustomProgress.disms();
			}
		});
		
	}
	
	
	/**
	 * 初始化
	 */
	private void initViews() {
		ll_Modify_Name = findViewById(R.id.ll_Modify_Name);
		ll_Modify_Gender = findViewById(R.id.ll_Modify_Gender);
		ll_Modify_BirDay = findViewById(R.id.ll_Modify_BirthDay);
		ll_Verification_Phone = findViewById(R.id.ll_Verification_Phone);
		ll_Modify_Email = findViewById(R.id.ll_Modify_Email);
		ll_Modify_Password = findViewById(R.id.ll_Modify_Password);
		et_Name = findViewById(R.id.et_Name);
		btn_Modify_Name = findViewById(R.id.btn_Modify_Name);
		ll_Male = findViewById(R.id.ll_Male);
		ll_Famele = findViewById(R.id.ll_Female);
		et_Phone = findViewById(R.id.et_phone);
		et_Code = findViewById(R.id.phone_Code);
		tv_Get_code = findViewById(R.id.tv_Get_Code);
		btn_Verification_Phone = findViewById(R.id.btn_Verification_Phone);
		et_Email = findViewById(R.id.et_Email);
		btn_Modify_Email = findViewById(R.id.btn_Modify_Email);
		et_Used_PW = findViewById(R.id.et_Used_PW);
		et_New_PW = findViewById(R.id.et_New_PW);
		et_Again_Used_PW = findViewById(R.id.et_Again_New_PW);
		btn_Midify_PW = findViewById(R.id.btn_Modify_Password);
		middletv = findViewById(R.id.middle_tv);
		back = findViewById(R.id.back);
		tv_Email = findViewById(R.id.tv_email);
		ll_Send_Email = findViewById(R.id.send_Email_Success);
		btn_Return_Userinfo = findViewById(R.id.btn_Return_UserInfo);
		ll_Set_Birthday = findViewById(R.id.ll_Set_Birthday);
		btn_Modify_Birthday = findViewById(R.id.btn_Modify_BirthDay);
		tv_Year = findViewById(R.id.tv_Year);
		tv_Month = findViewById(R.id.tv_Month);
		tv_Day = findViewById(R.id.tv_Day);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		// Ids not listed below fall through the switch and do nothing.
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_Modify_Name:
			String newName = et_Name.getText().toString().trim();
			// Three outcomes from the trimmed text. A non-empty, different name is sent; a name
			// equal to the current one just closes the screen, so name "Tom" with " Tom " typed
			// finishes with no request; anything else is empty and gets a toast.
			if (newName != null && !"".equals(newName)&& !name.equals(newName)) {
				ModifyName(newName);
			}else if(name.equals(newName)){
				finish();
			}else {
				Toast.makeText(EditorUserInfoActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_Male:
			// Clicking the gender that is already set only shows a toast and sends no request.
			if (gender == 1) {
				Toast.makeText(EditorUserInfoActivity.this, "您的性别已经是男无需更改", Toast.LENGTH_SHORT).show();
			}else {
				modifyGender(1);
			}
			break;
		case R.id.ll_Female:
		
			if (gender == 2) {
				Toast.makeText(EditorUserInfoActivity.this, "您的性别已经是女无需更改", Toast.LENGTH_SHORT).show();
			}else {
				modifyGender(2);
			}
			break;
		case R.id.ll_Set_Birthday:
			// The picker opens on today's date, not on the stored birthday.
			Calendar c = Calendar.getInstance();
			  new DatePickerDialog(EditorUserInfoActivity.this,
			   new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					tv_Year.setText(year + "年");
					// DatePicker months are zero-based, so picking March delivers 2 and the label
					// reads "3月".
					tv_Month.setText((monthOfYear + 1)+"月");
					tv_Day.setText(dayOfMonth + "日");
				}
			   }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
			   c.get(Calendar.DAY_OF_MONTH)).show();
			
			break;
		case R.id.btn_Modify_BirthDay:
			// The 年/月/日 suffixes are stripped to get the numbers back: "1990年" becomes "1990".
			String year = tv_Year.getText().toString().replace("年", "").trim();
			String month = tv_Month.getText().toString().replace("月", "").trim();
			String day = tv_Day.getText().toString().replace("日", "").trim();
			// An empty year is treated as no date having been picked yet.
			if ("".equals(year) || year == null) {
				Toast.makeText(EditorUserInfoActivity.this, "请先选择生日", Toast.LENGTH_SHORT).show();
			}else {
			
				ModifyBirthday(year, month, day);
			}
			
			break;
		case R.id.tv_Get_Code:
			// The number is re-read and stored here, so the later verify click binds this exact
			// number. Numbers shorter than 11 characters are rejected before getCode.
			etText_Phone = et_Phone.getText().toString().trim();
			if (etText_Phone != null && !"".equals(etText_Phone)) {
				
				if (etText_Phone.length() < 11) {
					Toast.makeText(EditorUserInfoActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else {
					getCode(etText_Phone);
				}
			}else {
				Toast.makeText(EditorUserInfoActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_Verification_Phone:
			String et_code = et_Code.getText().toString().trim();
			// Both the stored number and the typed code must be non-empty before bindingPhone is
			// called.
			if (etText_Phone != null && !etText_Phone.equals("")&& !et_code.equals("") && et_code != null) {
				bindingPhone(etText_Phone,et_code);
			}else {
				Toast.makeText(EditorUserInfoActivity.this, "手机或者验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btn_Modify_Email:
			// Empty input is stopped here with a toast, so ModifyEmail is only called from this
			// click with non-empty text.
			etText_Email = et_Email.getText().toString().trim();
			if (TextUtils.isEmpty(etText_Email)) {
				Toast.makeText(EditorUserInfoActivity.this, "邮箱不能为空", Toast.LENGTH_SHORT).show();
			}else {
				
				ModifyEmail(etText_Email);
			}
			break;
		case R.id.btn_Modify_Password:
			String usedPW = et_Used_PW.getText().toString().trim();
			String NewPW = et_New_PW.getText().toString().trim();
			String againNewPW = et_Again_Used_PW.getText().toString().trim();
			// All three password fields must be non-empty. The checks then run in order: new
			// equals old, confirmation mismatch, length under 6. For example, old "abc123" with
			// new and confirm "abc1234" passes all three.
			if (usedPW != null && !usedPW.equals("") && NewPW != null && !NewPW.equals("") && againNewPW != null && !againNewPW.equals("")) {
				if (usedPW.equals(NewPW)) {
					Toast.makeText(EditorUserInfoActivity.this, "不能和旧密码一样", Toast.LENGTH_SHORT).show();
				}else if (!NewPW.equals(againNewPW)) {
					Toast.makeText(EditorUserInfoActivity.this, "两次密码输入不一致密码一样", Toast.LENGTH_SHORT).show();
				}else if(NewPW.length() < 6){
					Toast.makeText(EditorUserInfoActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
				}else{
					// The button is disabled here rather than inside modifyPassword. Its callbacks
					// re-enable it on failure.
					btn_Midify_PW.setEnabled(false);	
					modifyPassword(usedPW,NewPW);
				}
				
			}else {
				Toast.makeText(EditorUserInfoActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
				
			}
			
			break;
		case R.id.btn_Return_UserInfo:
			finish();
			break;
		}
	}
	
	
	/**
	 * 修改生日
	 * @param day 
	 * @param month 
	 * @param year 
	 */
	private void ModifyBirthday( String year, String month, String day) {
		btn_Modify_Birthday.setEnabled(false);
		// Parts are joined without zero padding: year 1990, month 3, day 5 become "1990-3-5".
		String brithdayText = year + "-" + month + "-" + day;
		HttpUtils http = new HttpUtils();
		
		String path = MIMO.BETAURL + "UserCenter/EditUserInfo";
		RequestParams params = new RequestParams();
		params.addBodyParameter("consumer_key",MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		// Name, qq, phone, wechat and gender are the values from the intent, so only birthDay
		// differs from what the server already holds.
		params.addBodyParameter("nickName", name);
		params.addBodyParameter("birthDay", brithdayText);
		params.addBodyParameter("qq", qq);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("wechat", wechat);
		params.addBodyParameter("gender", gender+"");
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				CustomProgress.show(EditorUserInfoActivity.this, "更改中...", false, true, null);
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e("更改个人资料", responseInfo.result);
					boolean isSuccess = data.getBoolean("Success");
					if (isSuccess) {
						Toast.makeText(EditorUserInfoActivity.this, "修改生日成功", Toast.LENGTH_SHORT).show();
						CustomProgress.disms();
						// Closes the screen after the toast.
						finish();
					}else {
						btn_Modify_Birthday.setEnabled(true);
						Toast.makeText(EditorUserInfoActivity.this, "修改生日失败", Toast.LENGTH_SHORT).show();
						CustomProgress.disms();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					btn_Modify_Birthday.setEnabled(true);
					CustomProgress.disms();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(EditorUserInfoActivity.this, "修改生日失败", Toast.LENGTH_SHORT).show();
				CustomProgress.disms();
				btn_Modify_Birthday.setEnabled(true);
			}
		});
	}

	
	/**
	 * 更换手机号码
	 * @param et_code
	 * @param etText_phone
	 */
	private void bindingPhone(String etText_phone, String et_code) {
		btn_Verification_Phone.setEnabled(false);
		HttpUtils http = new HttpUtils();
		
		// Binding uses the separate BindPhone endpoint, not EditUserInfo.
		String path = MIMO.BETAURL + "UserCenter/BindPhone";
		RequestParams params = new RequestParams();
		params.addBodyParameter("consumer_key",MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		params.addBodyParameter("phone", etText_phone);
		params.addBodyParameter("verifyCode", et_code);
		// "binding" matches the type getCode sends when it requests the code.
		params.addBodyParameter("type", "binding");
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				CustomProgress.show(EditorUserInfoActivity.this, "验证中...", false, true, null);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					boolean isSuccess = json.getBoolean("Success");
					Log.e("验证手机号码", json.toString());
					// getString throws when "Msg" is missing, so a response without it goes to the
					// catch block even if Success was true.
					String msg = json.getString("Msg");
					if (isSuccess) {
						// The server's own Msg text is shown for both success and failure.
						Toast.makeText(EditorUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
						CustomProgress.disms();
						finish();
					}else {
						Toast.makeText(EditorUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
						btn_Verification_Phone.setEnabled(true);
						CustomProgress.disms();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					btn_Verification_Phone.setEnabled(true);
					CustomProgress.disms();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(EditorUserInfoActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				btn_Verification_Phone.setEnabled(true);
				CustomProgress.disms();
			}
		});
	}
	
	/**
	 * 更改密码
	 * @param usedPW
	 * @param newPW
	 */
	private void modifyPassword(final String usedPW, final String newPW) {
		final HttpUtils http = new HttpUtils();
		String path = MIMO.BETAURL + "UserCenter/UpdatePassword";
		RequestParams params = new RequestParams();
		params.addBodyParameter("consumer_key",MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		// Sends the current password along with the new one.
		params.addBodyParameter("current_pwd", usedPW);
		params.addBodyParameter("new_password", newPW);
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				CustomProgress.show(EditorUserInfoActivity.this, "更改中...", false, true, null);
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e("更改密码", responseInfo.result);
					boolean isSuccess = data.getBoolean("Success");
					String msg = data.getString("Msg");
					if (isSuccess) {
						Toast.makeText(EditorUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
						CustomProgress.disms();
						// Clears every stored preference, including the token and uid that later
						// requests read, before closing the screen.
						sp.edit().clear().commit();
						finish();
					}else {
						Toast.makeText(EditorUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
						btn_Midify_PW.setEnabled(true);
						CustomProgress.disms();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(EditorUserInfoActivity.this, "出现了未知的错误", Toast.LENGTH_SHORT).show();
					btn_Midify_PW.setEnabled(true);
					CustomProgress.disms();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(EditorUserInfoActivity.this, "更改密码失败", Toast.LENGTH_SHORT).show();
				btn_Midify_PW.setEnabled(true);
				CustomProgress.disms();
			}
		});
	}

	/**
	 * 更改邮箱
	 * @param etText_email
	 */
	private void ModifyEmail(String etText_email) {
		btn_Modify_Email.setEnabled(false);
		// Two modes: empty text asks the server to send a verification mail to the current
		// address, and non-empty text requests a change to a new address.
		if ("".equals(etText_email) || etText_email == null) {
			 // Current addresses in either of these two domains are refused locally with a toast,
			 // and no request is sent.
			 if (email.contains("@photoprint.example") || email.contains("@shop.example")) {
				 Toast.makeText(EditorUserInfoActivity.this, "该邮箱是系统邮箱无法验证请输入您的正确邮箱", Toast.LENGTH_SHORT).show();
				
				 btn_Modify_Email.setEnabled(true);
			}else{
				final HttpUtils http = new HttpUtils();
				String path = MIMO.BETAURL + "UserCenter/SendEmailByVerifyLoginEmail";
				RequestParams params = new RequestParams();
				params.addBodyParameter("consumer_key",MIMO.Consumer_key);
				params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
				params.addBodyParameter("oauth_token", sp.getString("token", ""));
				params.addBodyParameter("user_id", sp.getString("uid", ""));
				// The verification mail targets the current address held in email, not the typed
				// text.
				params.addBodyParameter("email", email);
				http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.show(EditorUserInfoActivity.this, "发送中...", false, true, null);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Log.e("验证邮箱", json.toString());
							boolean isSuccess = json.getBoolean("Success");
							String msg = json.getString("Msg");
							// The server message is shown whether the request succeeded or not.
							Toast.makeText(EditorUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
							
							if (isSuccess) {
								CustomProgress.disms();
								// On success, the edit panel is swapped for the confirmation
								// panel, whose button finishes the activity.
								ll_Modify_Email.setVisibility(View.GONE);
								ll_Send_Email.setVisibility(View.VISIBLE);
								
							}
							// In this mode the button is re-enabled whatever the outcome.
							btn_Modify_Email.setEnabled(true);
							CustomProgress.disms();
						} catch (JSONException e) {
							e.printStackTrace();
							btn_Modify_Email.setEnabled(true);
							CustomProgress.disms();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(EditorUserInfoActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
						btn_Modify_Email.setEnabled(true);
						CustomProgress.disms();
						Log.e("错误信息",s);
					}
				});
			}
		}else {
			// Patterns.EMAIL_ADDRESS checks the format locally before any request is made.
			if (Patterns.EMAIL_ADDRESS.matcher(etText_email).matches()) {
				
				final HttpUtils http = new HttpUtils();
				String path = MIMO.BETAURL + "UserCenter/SendEmailByUpdateEmail";
				RequestParams params = new RequestParams();
				params.addBodyParameter("consumer_key",MIMO.Consumer_key);
				params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
				params.addBodyParameter("oauth_token", sp.getString("token", ""));
				params.addBodyParameter("user_id", sp.getString("uid", ""));
				// "email" carries the current address and "update" carries the requested new one.
				params.addBodyParameter("email", email);
				params.addBodyParameter("update", etText_email);
				http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						super.onStart();
						CustomProgress.show(EditorUserInfoActivity.this, "发送中...", false, true, null);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							Log.e("修改邮箱", json.toString());
							boolean isSuccess = json.getBoolean("Success");
							String msg = json.getString("Msg");
							Toast.makeText(EditorUserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
							if (isSuccess) {
								CustomProgress.disms();
								ll_Modify_Email.setVisibility(View.GONE);
								ll_Send_Email.setVisibility(View.VISIBLE);
								
							}else {
								// In the update mode the button is re-enabled only when the server
								// reports failure; after success it stays disabled behind the
								// confirmation panel.
								btn_Modify_Email.setEnabled(true);
							}
							CustomProgress.disms();
						} catch (JSONException e) {
							e.printStackTrace();
							btn_Modify_Email.setEnabled(true);
							CustomProgress.disms();
						}
					}
					
					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(EditorUserInfoActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
						btn_Modify_Email.setEnabled(true);
						Log.e("错误信息",s);
						CustomProgress.disms();
					}
				});
			}else {
				Toast.makeText(EditorUserInfoActivity.this, "请输入正确的邮箱格式", Toast.LENGTH_SHORT).show();
				btn_Modify_Email.setEnabled(true);
			}
			
		}
		
		
	}

	/**
	 * 更改性别
	 * @param gender
	 */
	private void modifyGender(final int gender) {
		// The gender rows are never disabled, so repeated clicks can each send a request.
		HttpUtils http = new HttpUtils();
		
		String path = MIMO.BETAURL + "UserCenter/EditUserInfo";
		RequestParams params = new RequestParams();
		params.addBodyParameter("consumer_key",MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		// All the other profile fields come from the intent values, so only gender changes on the
		// server.
		params.addBodyParameter("nickName", name);
		params.addBodyParameter("birthDay", brithday);
		params.addBodyParameter("qq", qq);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("wechat", wechat);
		params.addBodyParameter("gender", gender + "");
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				CustomProgress.show(EditorUserInfoActivity.this, "更改中...", false, true, null);
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject data = new JSONObject(responseInfo.result);
					Log.e("更改个人资料", responseInfo.result);
					boolean isSuccess = data.getBoolean("Success");
					if (isSuccess) {
						// The parameter shadows the field, so the field is updated through the
						// qualified this before the screen closes.
						EditorUserInfoActivity.this.gender = gender;
						Toast.makeText(EditorUserInfoActivity.this, "更改性别成功", Toast.LENGTH_SHORT).show();
						CustomProgress.disms();
						finish();
					}else {
						Toast.makeText(EditorUserInfoActivity.this, "更改性别失败", Toast.LENGTH_SHORT).show();
						CustomProgress.disms();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CustomProgress.disms();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(EditorUserInfoActivity.this, "更改性别失败", Toast.LENGTH_SHORT).show();
				CustomProgress.disms();
			}
		});
	}
	
	
	
	/**
	 * 获取验证码
	 * @param phone
	 */
	public void getCode(String phone) {
		// Repeats the length check from onClick so that other callers of this public method are
		// checked too.
		if (phone.length() < 11) {
			Log.e("手机号号码长度", phone+":" +phone.length());
			Toast.makeText(EditorUserInfoActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(EditorUserInfoActivity.this, "请稍候", Toast.LENGTH_SHORT).show();
			// The code button stays disabled until the countdown ends or the request fails.
			tv_Get_code.setEnabled(false);
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			// Only the phone and type are sent here, with no consumer or user credentials, and the
			// path comes from MIMO.VIRIFICATION_CODE.
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("type", "binding");
			String path = MIMO.VIRIFICATION_CODE;
			http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// The flag is raised before parsing, so any failure below has to lower it
						// again to keep the thread from starting or looping.
						isRunning = true;
						String str = responseInfo.result;
						Log.e("验证码状态", str);
						JSONObject json = new JSONObject(str);
						int code = json.getInt("ret");
						// Only a "ret" value of 0 continues to the countdown; any other value
						// re-enables the button and returns.
						if (code != 0) {
							Toast.makeText(EditorUserInfoActivity.this, "对不起,验证码服务器错误。请稍候再试", Toast.LENGTH_SHORT).show();
							isRunning = false;
							tv_Get_code.setEnabled(true);
							return;
						}
						// 60秒倒计时，每秒通知handler刷新按钮文字
						new Thread() {

							// Counts down from 60. The first message arrives after one second
							// carrying 59, and the loop keeps going while isRunning stays true.
							int time = 60;

							public void run() {
								while (isRunning) {
									try {
										Thread.sleep(1000);
										time--;
										Message msg = new Message();
										msg.arg1 = time;
										msg.what = 0;
										// The thread cannot touch views itself, so each tick goes
										// through handler, which runs on the thread that built the
										// activity.
										handler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
						isRunning = false;
						tv_Get_code.setEnabled(true);
					}
					
				}

				@Override
				public void onFailure(HttpException e, String s) {
					// A network failure only re-enables the button, with no toast and no
					// countdown.
					tv_Get_code.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Turns countdown ticks (what 0) into button text. It ends the countdown by clearing
	 * isRunning, which stops the thread's loop.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int time = msg.arg1;
			switch (msg.what) {
			case 0:
				// Any tick below 1 restores the original label and re-enables the button.
				// Otherwise the label shows the seconds left, for example "(59s)后重试".
				if (time < 1) {
					isRunning = false;
					tv_Get_code.setText("获取验证码");
					tv_Get_code.setEnabled(true);

				} else {
					tv_Get_code.setText("(" + time + "s)后重试");
				}

				break;
			default:
				break;
			}
		};
	};
	

}
