/*
 * Registers a new account either by email and password or by phone number with an SMS verification
 * code, and two input panels are swapped to choose the path. On the email path, register()
 * validates the input and GetDataTask posts it to UserInfo/Register. On the phone path, getCode()
 * requests a code and starts a 60-second countdown thread that reports to the handler, then
 * phoneRegister() posts to UserInfo/RegisterByPhone. Both successful paths store the token, user
 * id, expiry and an islogin flag in the "data" preferences, set result code 2 with an intent
 * naming MimoActivity, and finish. The isRunning flag is shared by the countdown thread, the
 * handler and onDestroy.
 */
package com.velmelio.mimo.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 用户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keeps the countdown thread looping. It is set true when getCode gets a successful response,
     * and cleared by the handler when the count reaches zero or by onDestroy.
     */
    private boolean isRunning = false;
    private EditText Email_edt, Password_edt, email_Password_CM;
    private LinearLayout back, llEmailRS, llPhoneRS;
    private TextView middle_tv, right_tv, useEmail_tv, tvEmailRS,
            tvPhoneRS, tvGetCode;
    private Button btn_Email_RS, btn_Phone_RS;

    private EditText ed_Phone_User, ed_Phone_Code, ed_Phone_PW,
            ed_Phone_CMPW;

    GetApp application;
    /**
     * Analytics tracker taken from the application object in onCreate; onResume uses it to report
     * a screen view.
     */
    Tracker mTracker;

    private static String TAG = "RegisterActivity";
    /**
     * Copies of the email and password GetDataTask was started with, kept so the request callback
     * can still store the email after doInBackground has returned.
     */
    private String pwd;
    private String email;

    @Override
    protected void onDestroy() {
        // Clearing the flag ends the countdown thread's while loop, so it stops posting messages
        // once the screen is gone.
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Receives countdown ticks from the thread started in getCode, with arg1 carrying the seconds
     * left; messages whose what is not 0 are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int time = msg.arg1;
            switch (msg.what) {
                case 0:

                    // A count of 0 restores the label, re-enables the button and clears the flag;
                    // any other count shows it, e.g. arg1 of 59 shows "(59s)后重试".
                    if (time < 1) {
                        isRunning = false;
                        tvGetCode.setText("获取验证码");
                        tvGetCode.setEnabled(true);
                    } else {
                        tvGetCode.setText("(" + time + "s)后重试");
                    }
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The application context is cast to GetApp, so this cast throws unless GetApp is the
        // running application class.
        application = (GetApp) getApplicationContext();
        mTracker = application.getDefaultTracker();
        // initViews must run first, because setListeners uses the views it looks up.
        initViews();
        setListeners();
    }

    private void setListeners() {
        back.setOnClickListener(this);
        middle_tv.setText("注册");
        right_tv.setOnClickListener(this);
        // The right title text gets a listener but is hidden, so while it stays GONE it receives
        // no clicks.
        right_tv.setVisibility(View.GONE);
        right_tv.setText("登录");
        btn_Email_RS.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvPhoneRS.setOnClickListener(this);
        tvEmailRS.setOnClickListener(this);
        btn_Phone_RS.setOnClickListener(this);

    }

    private void initViews() {
        back = findViewById(R.id.back);
        middle_tv = findViewById(R.id.middle_tv);
        Email_edt = findViewById(R.id.regist_EMedt);
        right_tv = findViewById(R.id.right_tv);
        Password_edt = findViewById(R.id.regist_PWedt);
        btn_Email_RS = findViewById(R.id.email_Register);
        llEmailRS = findViewById(R.id.ll_email_rs);
        llPhoneRS = findViewById(R.id.ll_phone_rs);
        tvGetCode = findViewById(R.id.tv_Get_Code);
        // 获取邮箱注册
        tvEmailRS = findViewById(R.id.tv_email_rs);
        // 获取手机号注册
        tvPhoneRS = findViewById(R.id.tv_phone_rs);
        btn_Phone_RS = findViewById(R.id.phone_Register);
        // 确认密码
        email_Password_CM = findViewById(R.id.confirmPW);
        // 手机号码
        ed_Phone_User = findViewById(R.id.phone_User);
        // 验证码
        ed_Phone_Code = findViewById(R.id.phone_Code);
        // 密码
        ed_Phone_PW = findViewById(R.id.phone_PassWord);
        // 确认密码
        ed_Phone_CMPW = findViewById(R.id.phone_confirm_PW);
        // 添加下划线
        tvPhoneRS.setText(Html.fromHtml("<u>手机号注册</u>"));
        tvEmailRS.setText(Html.fromHtml("<u>邮箱注册</u>"));
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("注册");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Validates the email panel and starts GetDataTask. The checks run in order: all three fields
     * non-empty, then email format, then password equal to confirmation. Unlike the phone path, no
     * minimum password length is enforced and input is not trimmed.
     */
    private void register() {
        // 输入的邮箱
        EMAIL = Email_edt.getText().toString();
        // 输入的密码
        PASSWORD = Password_edt.getText().toString();
        // 确认密码
        String email_CMPW = email_Password_CM.getText().toString();
        if (!(EMAIL.equals("")) && !(PASSWORD.equals("")) && !(email_CMPW.equals(""))) {
            if (!EmailFormat(EMAIL)) {
                Toast.makeText(RegisterActivity.this, "账号不为邮箱或格式不正确", Toast.LENGTH_LONG).show();

            } else if (!PASSWORD.equals(email_CMPW)) {
                Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
            } else {
                // The values arrive as params[0] and params[1], the order doInBackground reads
                // them in.
                new GetDataTask().execute(EMAIL, PASSWORD);
            }

        } else {
            Toast.makeText(RegisterActivity.this, "邮箱或密码不能为空", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Filled by register() on each attempt before the values are handed to GetDataTask.
     */
    String EMAIL, PASSWORD;

    // 判断输入的邮箱格式是否正确
    private boolean EmailFormat(String email) {
        boolean flag = false;
        if (!(email.contains("@"))) {
            flag = false;
        } else {
            String EMAIL = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
            Pattern patEmail = Pattern.compile(EMAIL);
            Matcher matEmail = patEmail.matcher(email);
            flag = matEmail.find();
        }

        return flag;
    }

    /**
     * Joins the cookies held by the HTTP client after email registration into one string and
     * stores it under "SID". Pairs with an empty name or value are skipped, so cookies A=1 and B=2
     * yield "A=1;B=2;", and no cookies yield an empty string.
     */
    private void getCookie(HttpClient client) {
        List<Cookie> cookies = ((AbstractHttpClient) client).getCookieStore()
                .getCookies();
        Log.e("xxxx", "cookies====" + cookies.size());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
                sb.append(cookieName + "=");
                sb.append(cookieValue + ";");
            }
        }
        Log.e("xxxx", "SB===" + sb.length());
        savePreference(RegisterActivity.this, "SID", sb.toString());
    }

    /**
     * Writes one string into the "COOKIE" preference file; commit() writes synchronously on the
     * calling thread.
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(
                "COOKIE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Requests an SMS code for registration. Only the length is checked: input shorter than 11
     * characters is rejected with a toast, and anything of 11 or more characters is sent.
     */
    public void getCode(String phone) {
        if (phone.length() < 11) {
            Log.e("手机号号码长度", phone + ":" + phone.length());
            Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            // 传入参数是手机号码和注册类型
            params.addBodyParameter("phone", phone);
            params.addBodyParameter("type", "register");
            String path = MIMO.VIRIFICATION_CODE;
            http.send(HttpRequest.HttpMethod.POST, path, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(RegisterActivity.this,
                                    "网络错误，获取验证码失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            try {
                                String str = responseInfo.result;
                                Log.e("验证码状态", str);
                                JSONObject json = new JSONObject(str);
                                // A ret of 0 means the code was sent. Any other value shows an
                                // error and returns before the countdown starts, leaving the
                                // button enabled.
                                int code = json.getInt("ret");
                                // 成功返回
                                if (code == 0) {
                                    Toast.makeText(RegisterActivity.this,
                                            "请稍候", Toast.LENGTH_SHORT).show();
                                    // 验证码发送成功，点击控件不可用
                                    tvGetCode.setEnabled(false);
                                    // 设置为可以运行
                                    isRunning = true;
                                } else {
                                    Toast.makeText(RegisterActivity.this,
                                            "对不起,验证码服务器错误。请稍候再试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // 新建线程，通过Handler来更新倒计时
                                new Thread() {
                                    // Starts at 60 and is decremented before each one-second
                                    // sleep. The handler therefore sees 59, 58 and so on roughly
                                    // once per second, and 0 arrives after about 60 seconds and
                                    // ends the countdown.
                                    int time = 60;

                                    @Override
                                    public void run() {

                                        // The loop re-reads the shared flag on each pass, so
                                        // clearing it in the handler or in onDestroy ends the
                                        // thread.
                                        while (isRunning) {

                                            try {
                                                time--;
                                                Thread.sleep(1000);
                                                // The label is changed only through the handler,
                                                // which was created on the main thread, because
                                                // views must not be touched from this background
                                                // thread.
                                                Message msg = new Message();
                                                msg.arg1 = time;
                                                msg.what = 0;
                                                handler.sendMessage(msg);

                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }
                                }.start();
                            } catch (Exception e) {
                                // A response that is not JSON or lacks "ret" lands here and shows
                                // a generic failure.
                                e.printStackTrace();
                                Toast.makeText(RegisterActivity.this,
                                        "获取验证码失败，请稍候再试", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_Get_Code:
                String phone = ed_Phone_User.getText().toString().trim();
                Log.e("phone", phone);
                // Empty input is ignored without feedback; a number that is too short is reported
                // by getCode.
                if (phone != null && !phone.equals("")) {
                    //手机号不为空
                    getCode(phone);
                }
                break;
            case R.id.phone_Register:
                // All four phone fields are trimmed before validation, so surrounding spaces do
                // not count toward the password length.
                String iphone = ed_Phone_User.getText().toString().trim();
                String code = ed_Phone_Code.getText().toString().trim();
                String password = ed_Phone_PW.getText().toString().trim();
                String cmPasswork = ed_Phone_CMPW.getText().toString().trim();
                phoneRegister(iphone, code, password, cmPasswork);
                break;
            // Only one panel is visible at a time; tv_email_rs and tv_phone_rs swap which one is
            // shown.
            case R.id.tv_email_rs:
                // 点击了邮箱注册按钮
                llEmailRS.setVisibility(View.VISIBLE);
                llPhoneRS.setVisibility(View.GONE);
                break;
            case R.id.email_Register:
                // 点击了确认注册按钮
                register();
                break;
            case R.id.tv_phone_rs:
                // 点击了手机号注册按钮
                llEmailRS.setVisibility(View.GONE);
                llPhoneRS.setVisibility(View.VISIBLE);
                break;
            case R.id.right_tv:
                finish();
                break;
        }
    }

    /**
     * Validates the phone panel and posts it to RegisterByPhone. The checks run in order: no field
     * empty, then password equal to confirmation, then password at least 6 characters; e.g.
     * "abc12" fails the last check. The register button is disabled before the request and
     * re-enabled on each failure path (false Success, unparsable response, network error), so
     * repeated taps cannot send another request while one is pending.
     */
    private void phoneRegister(String iphone, String code, String password,
                               String cmPasswork) {
        if (iphone.equals("") || code.equals("") || password.equals("")
                || cmPasswork.equals("")) {
            Toast.makeText(RegisterActivity.this, "账号密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (!password.equals(cmPasswork)) {
                Toast.makeText(RegisterActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
            } else {
                if (password.length() < 6) {
                    Toast.makeText(RegisterActivity.this, "密码长度不能小于6位", Toast.LENGTH_SHORT)
                            .show();

                } else {
                    /**
                     * 注册前,先将按钮置为不可用
                     */
                    btn_Phone_RS.setEnabled(false);
                    HttpUtils http = new HttpUtils();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("phone", iphone);
                    params.addBodyParameter("pass", password);
                    params.addBodyParameter("repeatPass", cmPasswork);
                    params.addBodyParameter("verifyCode", code);
                    params.addBodyParameter("from", "android");
                    params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                    params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                    // The endpoint is built from the shared base URL, and the consumer key and
                    // secret are sent as form fields alongside the user's input.
                    String path = MIMO.BETAURL + "UserInfo/RegisterByPhone";
                    http.send(HttpRequest.HttpMethod.POST, path, params,
                            new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> responseInfo) {

                                    try {
                                        String str = responseInfo.result;
                                        JSONObject js = new JSONObject(str);
                                        // 判断是否成功返回
                                        boolean isCorrect = js
                                                .getBoolean("Success");
                                        // On success the returned token, user id and expiry are
                                        // stored with the phone number in the "data" preferences,
                                        // and islogin is set true.
                                        if (isCorrect) {
                                            // 获取Data对象
                                            JSONObject data = js.getJSONObject("Data");
                                            String oauth_token = data.getString("oauth_token");
                                            String token_expire_time = data.getString("token_expire_time");
                                            String user_id = data.getString("user_id");
                                            SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            // 成功返回数据获取值
                                            editor.putString("token", oauth_token);
                                            editor.putString("uid", user_id);
                                            editor.putString("phone", iphone);
                                            editor.putString("buildDate", token_expire_time);
                                            editor.putBoolean("islogin", true);
                                            editor.commit();
                                            // The intent is not started. It goes back as result
                                            // data with code 2 to whichever activity started this
                                            // one for a result, and then this screen finishes.
                                            Intent intent = new Intent(
                                                    RegisterActivity.this,
                                                    MimoActivity.class);
                                            Toast.makeText(RegisterActivity.this,
                                                    "注册成功!将跳转到主页", Toast.LENGTH_SHORT)
                                                    .show();
                                            RegisterActivity.this.setResult(2,
                                                    intent);
                                            finish();
                                        } else {
                                            Toast.makeText(RegisterActivity.this,
                                                    "参数错误", Toast.LENGTH_SHORT).show();
                                            btn_Phone_RS.setEnabled(true);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(RegisterActivity.this,
                                                "未知的错误发生了", Toast.LENGTH_SHORT).show();
                                        btn_Phone_RS.setEnabled(true);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    // A network failure shows the same toast as a rejected request
                                    // and re-enables the button.
                                    Toast.makeText(RegisterActivity.this,
                                            "参数错误", Toast.LENGTH_SHORT).show();
                                    btn_Phone_RS.setEnabled(true);
                                }
                            });
                }

            }

        }
    }

    /**
     * Performs email registration. doInBackground only builds the form and dispatches an
     * asynchronous request, then returns params without waiting. Since onPostExecute is not
     * overridden, the returned array is not used, and the outcome is handled entirely in the
     * request callbacks.
     */
    class GetDataTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected String[] doInBackground(final String... params) {

            String url = MIMO.BETAURL + "UserInfo/Register";
            RequestParams pa = new RequestParams();
            pa.addBodyParameter("consumer_key", MIMO.Consumer_key);
            pa.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
            // Saved to fields so the success callback can store the email after this method has
            // already returned.
            email = params[0];
            pwd = params[1];
            pa.addBodyParameter("email", params[0]);
            pa.addBodyParameter("pwd", params[1]);
            pa.addBodyParameter("from", "android");
            pa.addBodyParameter("versionName", GetApp.versionName);
            pa.addBodyParameter("mobileType", "1");
            final HttpUtils http = new HttpUtils();
            // The progress dialog is shown through runOnUiThread because doInBackground runs on a
            // worker thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CustomProgress.show(RegisterActivity.this, "注册中...", false, true, null);
                }
            });
            Log.i(TAG, "注册中...");
            http.send(HttpRequest.HttpMethod.POST, url, pa, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, final String msg) {
                    Log.i(TAG, "onFailure " + msg);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CustomProgress.disms();
                        }
                    });
                    Toast.makeText(RegisterActivity.this, "网络错误，注册失败", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(ResponseInfo<String> msg) {
                    Log.i(TAG, "onSuccess " + msg);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CustomProgress.disms();
                        }
                    });

                    try {
                        JSONObject jsonObject = new JSONObject(msg.result);
                        // Success is read as a string and compared with "true", so a JSON boolean
                        // true also passes. getString throws when Msg or Level is missing, which
                        // sends even a successful response into the catch block.
                        String successString = jsonObject.getString("Success");
                        String msgString = jsonObject.getString("Msg");
                        jsonObject.getString("Level");
                        if (successString.equals("true")) {

                            JSONObject data = jsonObject.getJSONObject("Data");
                            // 邮箱注册成功后,把所有的信息都放入SharedPreferences中
                            SharedPreferences preferences = getSharedPreferences("data", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("token", data.getString("oauth_token"));
                            editor.putString("uid", data.getString("user_id"));
                            editor.putString("email", email);
                            editor.putString("buildDate", data.getString("token_expire_time"));
                            editor.putBoolean("islogin", true);
                            editor.commit();
                            // Cookies are read from the same HttpUtils instance that sent the
                            // request, cast to DefaultHttpClient, and end up in the "COOKIE"
                            // preferences under SID.
                            DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
                            getCookie(dh);
                            Intent intent = new Intent(RegisterActivity.this, MimoActivity.class);
                            Toast.makeText(RegisterActivity.this, "注册成功!将跳转到主页", Toast.LENGTH_SHORT).show();
                            RegisterActivity.this.setResult(2, intent);
                            finish();
                        } else {
                            // On a rejected registration, the server's Msg text is shown as is.
                            Toast.makeText(RegisterActivity.this, msgString, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(RegisterActivity.this, "未知的错误发生了", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return params;
        }
    }
}
