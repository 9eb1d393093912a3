/*
 * Collects phone or email account details for the user whose nickname and stored picture are
 * shown, checks them locally, and posts them to the server to register an account bound to the
 * current login. onCreate reads the "type" and "nickName" extras and the "data" preferences, finds
 * the views, then routes clicks through onClick. onClick switches between the phone and email
 * panels, or validates input before calling getCode, phoneRegisterAndBinding or RegisterEmail. The
 * registration calls send the stored token, uid and unionid with the form values; on success they
 * overwrite uid and token in preferences and finish. getCode starts a countdown thread that posts
 * ticks to handler, and the shared isRunning flag ends it.
 */
package com.velmelio.mimo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velmelio.mimo.R;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述:手机注册and邮箱注册 <br/>
 */
public class RegisterAndBindingActivity extends Activity implements View.OnClickListener {

	/**
	 * The phone panel uses et_phone_user, et_code, et_phone_pw and et_phone_cm_pw; the email panel
	 * uses et_email_user, et_email_pw and et_email_cm_pw, as wired in initViews.
	 */
	private EditText et_code, et_phone_user, et_phone_cm_pw, et_phone_pw, et_email_pw, et_email_user, et_email_cm_pw;
	private TextView tv_Get_Code, tv_name;
	private TextView tv_Phone, tv_Email, middletv;
	private LinearLayout back, ll_Phone, ll_Email;
	private Button btn_Email_RS, btn_Phone_RS;
	/**
	 * Shared between the UI thread and the countdown thread. It is set when the code request
	 * returns ret 0 and cleared by handler once a tick reaches zero, which ends the thread's loop.
	 */
	private Boolean isRunning = false;
	private SharedPreferences sp;
	/**
	 * Passed unchanged as the "type" field of both registration requests; it is null when the
	 * extra is absent.
	 */
	private String type;
	private ImageView iv_Head;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerandbinding_activity);
		// The "data" file supplies picturePath, token, uid and unionid here, and a successful
		// registration writes new uid and token back into it.
		sp = getSharedPreferences("data", MODE_PRIVATE);

		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		nickName = intent.getStringExtra("nickName");
		// Must run before the Glide and setText calls below, which use iv_Head, tv_name, tv_Phone
		// and tv_Email assigned there.
		initViews();
		Glide.with(this).load(sp.getString("picturePath", "")).into(iv_Head);
		tv_name.setText(nickName);
		tv_Phone.setText(Html.fromHtml("<u>用手机注册</u>"));
		tv_Email.setText(Html.fromHtml("<u>用邮箱注册</u>"));

		// Comes after initViews because every registered view must already be assigned.
		setListeners();
	}

	private void setListeners() {
		tv_Email.setOnClickListener(this);
		tv_Phone.setOnClickListener(this);
		back.setOnClickListener(this);
		btn_Email_RS.setOnClickListener(this);
		btn_Phone_RS.setOnClickListener(this);
		tv_Get_Code.setOnClickListener(this);
	}

	private void initViews() {
		middletv=findViewById(R.id.middle_tv);
		back = findViewById(R.id.back);
		ll_Phone = findViewById(R.id.ll_phone_rs_and_binding);
		ll_Email = findViewById(R.id.ll_email_rs);
		tv_Phone = findViewById(R.id.tv_phone_rs);
		tv_Email = findViewById(R.id.tv_email_rs);
		btn_Phone_RS = findViewById(R.id.phone_Register);
		btn_Email_RS = findViewById(R.id.email_Register);
		et_phone_user = findViewById(R.id.phone_User); // 手机注册账号
		et_code = findViewById(R.id.phone_Code); // 验证码
		et_phone_pw = findViewById(R.id.phone_PassWord); // 手机注册密码
		et_phone_cm_pw = findViewById(R.id.phone_confirm_PW); // 手机确认密码

		et_email_user = findViewById(R.id.regist_EMedt); // 邮箱注册账号
		et_email_pw = findViewById(R.id.regist_PWedt); // 邮箱注册密码
		et_email_cm_pw = findViewById(R.id.confirmPW); // 邮箱重复密码
		iv_Head = findViewById(R.id.iv_Head);
		tv_name = findViewById(R.id.tv_Name);
		tv_Get_Code = findViewById(R.id.tv_Get_Code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_phone_rs: // 切换手机注册页面
			ll_Phone.setVisibility(View.VISIBLE);
			ll_Email.setVisibility(View.GONE);

			break;
		case R.id.tv_email_rs: // 切换邮箱注册页面
			ll_Phone.setVisibility(View.GONE);
			ll_Email.setVisibility(View.VISIBLE);

			break;
		case R.id.tv_Get_Code: // 点击获取验证码
			// Stored in the field so the same trimmed value is passed on to getCode.
			phone = et_phone_user.getText().toString().trim();

			// Only length is checked here: a 10-character entry gets the toast and an 11-character
			// one goes to getCode, which repeats the same test.
			if (phone != null && !"".equals(phone)) {
				if (phone.length() < 11) {
					Toast.makeText(RegisterAndBindingActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				} else {
					// 请求验证码
					getCode(phone);
				}
			} else {
				Toast.makeText(RegisterAndBindingActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.phone_Register: // 手机注册
			//手机注册逻辑
			phone = et_phone_user.getText().toString().trim();
			String phone_Code = et_code.getText().toString().trim();
			String phone_pw = et_phone_pw.getText().toString().trim();
			String phone_cm_pw = et_phone_cm_pw.getText().toString().trim();

			// Checks run in order and only the first failing one shows a toast. The code itself is
			// never checked locally; it is only sent as verifyCode.
			if (phone_Code == null || "".equals(phone_Code)) {
				Toast.makeText(RegisterAndBindingActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (phone == null || "".equals(phone) || phone_pw == null || "".equals(phone_pw) || phone_cm_pw == null
					|| "".equals(phone_cm_pw)) {
				Toast.makeText(RegisterAndBindingActivity.this, "账号密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!phone_pw.equals(phone_cm_pw)) {
				Toast.makeText(RegisterAndBindingActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			} else {
				// At this point phone_cm_pw equals phone_pw, but both are sent as pass and
				// repeatPass.
				phoneRegisterAndBinding(phone, phone_Code, phone_pw, phone_cm_pw);
			}
			break;
		case R.id.email_Register: // 邮箱注册
			//邮箱注册逻辑
			String emailuser = et_email_user.getText().toString().trim();
			String emailpw = et_email_pw.getText().toString().trim();
			String emailcmpw = et_email_cm_pw.getText().toString().trim();

			// Order: empty fields first, then the Patterns.EMAIL_ADDRESS format, then the password
			// match.
			if ("".equals(emailuser) || emailuser == null || emailpw == null || "".equals(emailpw) || emailcmpw == null
					|| "".equals(emailcmpw)) {
				Toast.makeText(RegisterAndBindingActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!Patterns.EMAIL_ADDRESS.matcher(emailuser).matches()) {
				Toast.makeText(RegisterAndBindingActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
			} else if (!emailcmpw.equals(emailpw)) {
				Toast.makeText(RegisterAndBindingActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
			} else {
				// Only one password is passed, since the two are known to match here.
				RegisterEmail(emailuser, emailpw);
			}

			break;
		}
	}

	/**
	 * Disables the phone button so repeated taps cannot send duplicate requests; failure paths
	 * re-enable it, while success finishes the activity and leaves it disabled.
	 */
	private void phoneRegisterAndBinding(String phone, String phone_code, String phone_pw, String phone_cm_pw) {
		btn_Phone_RS.setEnabled(false);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String path = MIMO.BETAURL + "UserInfo/BindMimoRegisterByPhone";
		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("pass", phone_pw);
		params.addBodyParameter("repeatPass", phone_cm_pw);
		params.addBodyParameter("verifyCode", phone_code);
		params.addBodyParameter("type", type);
		params.addBodyParameter("from", "android");
		params.addBodyParameter("unionid", sp.getString("unionid", ""));
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog opens when the request starts and is dismissed at the top of
				// onSuccess or in onFailure.
				CustomProgress.show(RegisterAndBindingActivity.this, "绑定中...", false, true, null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgress.disms();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					Log.e("手机注册绑定", "Success=" + json.optBoolean("Success"));
					// getBoolean throws JSONException if "Success" is missing or not a boolean,
					// which lands in the catch below; the optBoolean in the log line just reports
					// false instead.
					boolean isSuccess = json.getBoolean("Success");
					if (isSuccess) {
						MobclickAgent.onEvent(RegisterAndBindingActivity.this, "Register_Successful");
						// Data must hold user_id and oauth_token; a missing key throws into the
						// catch after Register_Successful has already been sent.
						JSONObject data = json.getJSONObject("Data");
						String uid = data.getString("user_id");
						String token = data.getString("oauth_token");
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("uid", uid);
						edit.putString("token", token);
						// commit writes synchronously, so the new uid and token are stored before
						// finish is called.
						edit.commit();
						Toast.makeText(RegisterAndBindingActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						MobclickAgent.onEvent(RegisterAndBindingActivity.this, "Register_Failed");
						// A missing "Msg" also throws into the catch, which shows the generic
						// toast and re-enables the button.
						String msg = json.getString("Msg");
						btn_Phone_RS.setEnabled(true);
						CustomProgress.disms();
						Toast.makeText(RegisterAndBindingActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					MobclickAgent.onEvent(RegisterAndBindingActivity.this, "Register_Failed");
					e.printStackTrace();
					CustomProgress.disms();
					btn_Phone_RS.setEnabled(true);
					Toast.makeText(RegisterAndBindingActivity.this, "绑定失败，未知错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MobclickAgent.onEvent(RegisterAndBindingActivity.this, "Register_Failed");
				Log.e("绑定错误", msg);
				btn_Phone_RS.setEnabled(true);
				CustomProgress.disms();
				Toast.makeText(RegisterAndBindingActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Holds the last trimmed phone entry from onClick; both request methods take the number as a
	 * parameter instead of reading this field.
	 */
	private String phone;

	// 验证码倒计时：arg1 为剩余秒数
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created during field initialisation on the UI thread, so this runs on
			// the main thread and may change tv_Get_Code. For example, arg1 = 59 shows "(59s)后重试".
			int time;
			switch (msg.what) {
			case 0:
				time = msg.arg1;
				// Uses < 1 rather than == 0 because one more tick can follow zero. After 0 is
				// sent, the thread may already have looped again, dropped time to -1 and be
				// sleeping before this handler clears isRunning. The -1 tick then resets the label
				// once more, and the loop exits.
				if (time < 1) {
					isRunning = false;
					tv_Get_Code.setText("获取验证码");
					tv_Get_Code.setEnabled(true);
				} else {
					tv_Get_Code.setText("(" + time + "s)后重试");
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Repeats the length check from onClick, so a short number never leads to a request. The
	 * request always asks for the "register" code type.
	 */
	private void getCode(String phone) {
		if (phone.length() < 11) {
			Log.e("手机号号码长度", phone + ":" + phone.length());
			Toast.makeText(RegisterAndBindingActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("phone", phone);
			params.addBodyParameter("type", "register");
			String path = MIMO.VIRIFICATION_CODE;
			http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					Toast.makeText(RegisterAndBindingActivity.this, "对不起,验证码服务器错误。请稍候再试", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// isRunning is set only when ret is 0, so the countdown runs only when the
						// server accepted the request.
						String str = responseInfo.result;
						Log.e("验证码状态", str);
						JSONObject json = new JSONObject(str);
						// getInt throws if "ret" is missing; the catch then shows the error toast,
						// and control skips the thread start below.
						int code = json.getInt("ret");
						if (code == 0) {
							Toast.makeText(RegisterAndBindingActivity.this, "请稍候", Toast.LENGTH_SHORT).show();
							// Disabled so no second code request can start during the countdown;
							// handler re-enables it when the count reaches zero.
							tv_Get_Code.setEnabled(false);
							isRunning = true;
						} else {
							Toast.makeText(RegisterAndBindingActivity.this, "对不起,验证码服务器错误。请稍候再试", Toast.LENGTH_SHORT).show();
						}
						// The countdown thread starts whatever ret says, but it loops only while
						// isRunning is set. time drops before each
						// one-second sleep, so the first tick shows 59s and the label resets when
						// 0 arrives, about 60 seconds after the reply.
						new Thread() {
							// Each started thread has its own counter beginning at 60.
							int time = 60;

							public void run() {
								while (isRunning) {
									try {
										time--;
										sleep(1000);
										Message msg = new Message();
										msg.what = 0;
										msg.arg1 = time;
										handler.sendMessage(msg);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RegisterAndBindingActivity.this, "对不起,验证码服务器错误。请稍候再试", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

	}

	private void RegisterEmail(String emailuser, String emailpw) {
		// Follows the same flow as phoneRegisterAndBinding, but sends the email and no verifyCode,
		// and uses the email button for enabling and disabling.
		btn_Email_RS.setEnabled(false);
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		String path = MIMO.BETAURL + "UserInfo/BindMimoRegisterByEmail";
		params.addBodyParameter("consumer_key", MIMO.Consumer_key);
		params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
		params.addBodyParameter("oauth_token", sp.getString("token", ""));
		params.addBodyParameter("user_id", sp.getString("uid", ""));
		params.addBodyParameter("email", emailuser);
		params.addBodyParameter("pass", emailpw);
		// emailpw fills both pass and repeatPass, since onClick already confirmed the two entries
		// match.
		params.addBodyParameter("repeatPass", emailpw);
		params.addBodyParameter("type", type);
		params.addBodyParameter("from", "android");
		params.addBodyParameter("unionid", sp.getString("unionid", ""));
		http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				CustomProgress.show(RegisterAndBindingActivity.this, "绑定中...", false, true, null);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CustomProgress.disms();

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					Log.e("邮箱注册绑定", "Success=" + json.optBoolean("Success"));
					boolean isSuccess = json.getBoolean("Success");
					if (isSuccess) {
						MobclickAgent.onEvent(RegisterAndBindingActivity.this, "Register_Successful");
						// As in the phone flow, a missing user_id or oauth_token throws into the
						// catch after Register_Successful was sent, so nothing is written.
						JSONObject data = json.getJSONObject("Data");
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("uid", data.getString("user_id"));
						edit.putString("token", data.getString("oauth_token"));
						edit.commit();
						Toast.makeText(RegisterAndBindingActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						MobclickAgent.onEvent(RegisterAndBindingActivity.this, "Register_Failed");
						// A missing "Msg" throws into the catch, which shows the generic failure
						// toast and re-enables the email button.
						String msg = json.getString("Msg");
						btn_Email_RS.setEnabled(true);
						CustomProgress.disms();
						Toast.makeText(RegisterAndBindingActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					MobclickAgent.onEvent(RegisterAndBindingActivity.this, "Register_Failed");
					e.printStackTrace();
					CustomProgress.disms();
					btn_Email_RS.setEnabled(true);
					Toast.makeText(RegisterAndBindingActivity.this, "绑定失败，未知错误", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MobclickAgent.onEvent(RegisterAndBindingActivity.this, "Register_Failed");
				Log.e("绑定错误", msg);
				btn_Email_RS.setEnabled(true);
				CustomProgress.disms();
				Toast.makeText(RegisterAndBindingActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
