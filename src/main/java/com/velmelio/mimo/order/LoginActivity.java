/*
 * Signs a user in either with email and password or through a QQ, Sina Weibo or WeChat account
 * obtained from UMShareAPI, posting to the backend's UserInfo/Login or UserInfo/ThirdParty
 * endpoint with xUtils HttpUtils. Third-party sign-in runs in two steps: login2 asks UMShareAPI
 * for the platform profile, then umAuthListener maps that profile into excuteThirdLogin's
 * positional arguments. A successful JSON reply on either path writes the token, user id, expiry
 * and login flags into the "data" SharedPreferences. It then saves the request's cookies under SID
 * through getCookie, sets result code ORDER and finishes. onActivityResult must forward results to
 * UMShareAPI, or the platform callbacks never arrive.
 */
package com.velmelio.mimo.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.velmelio.mimo.util.DoutResponse;
import com.velmelio.mimo.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen that handles the click events of its own buttons.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText Email_edt, password_edt;
    private Button Login_btn;
    private LinearLayout back;
    String email, password;
    /**
     * Result code handed back to the caller after a login. RegisterActivity is also expected to
     * return it, which makes onActivityResult close this screen too.
     */
    final int ORDER = 2;
    /**
     * Used only by LoginTask's success callback; the third-party path uses its own local editor.
     */
    SharedPreferences.Editor editor;
    private TextView forgetPW, tvRegister;
    private ImageView QQ_iv, weibo_iv, wechat_iv;
    UMShareAPI mShareAPI;
    Tracker mTracker;
    /**
     * COOKIE is the preferences file written by savePreference and read by getPreference; COOKID
     * is a separate file read only by isCookId; SID is the key in both.
     */
    private static final String COOKIE = "COOKIE";
    private static final String COOKID = "COOKID";
    private static final String SID = "SID";
    GetApp application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Kept for login2; onActivityResult fetches the instance again with UMShareAPI.get.
        mShareAPI = UMShareAPI.get(LoginActivity.this);
        application = (GetApp) getApplicationContext();
        // onResume relies on this tracker being set, which holds because onCreate always runs
        // before it.
        mTracker = application.getDefaultTracker();

        init();
        OnClick();
    }

    public void onResume() {
        super.onResume();
        // Sent on every resume, so coming back from the register or password screens records
        // another screen view.
        mTracker.setScreenName("登录");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void OnClick() {

        weibo_iv.setOnClickListener(this);
        QQ_iv.setOnClickListener(this);
        wechat_iv.setOnClickListener(this);
        forgetPW.setOnClickListener(this);
        back.setOnClickListener(this);
        Login_btn.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
    }

    private void init() {

        back = findViewById(R.id.back);
        Email_edt = findViewById(R.id.e_mail_edt);
        password_edt = findViewById(R.id.password_edt);
        Login_btn = findViewById(R.id.login_btn);

        weibo_iv = findViewById(R.id.weibo_iv);
        QQ_iv = findViewById(R.id.qq_iv);
        wechat_iv = findViewById(R.id.wechat_iv);

        forgetPW = findViewById(R.id.forgetpw);
        tvRegister = findViewById(R.id.tvRegister);
        // Html.fromHtml turns the <u> tag into an underline span, so the register link reads as a
        // hyperlink.
        tvRegister.setText(Html.fromHtml("<u>马上注册</u>"));
    }

    /**
     * One timestamp shared by all three social buttons, so a tap on any of them blocks the others
     * for MIN_CLICK_DELAY_TIME. Example: WeChat at t=10000 and QQ at t=11500 gives 1500, which is
     * not greater than 2000, so QQ is ignored; QQ at t=12001 goes through. Starting from 0 lets
     * the first tap pass.
     */
    private long lastClickTime = 0;
    public static final int MIN_CLICK_DELAY_TIME = 2000;

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        long currentTime = Calendar.getInstance().getTimeInMillis();

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.login_btn:

                // Email login has no debounce; only the network check guards it.
                if (Utils.isNetworkAvailable(this)) {

                    // Cancellable dialog; Login dismisses it itself when a field is empty,
                    // otherwise the HTTP callbacks do.
                    CustomProgress.show(this, "登录中...", false, true, null);
                    Login();

                } else {
                    Toast.makeText(this, "请检查网络", Toast.LENGTH_LONG).show();

                }

                break;
            case R.id.tvRegister:
                // 注册按钮
                intent.setClass(this, RegisterActivity.class);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            case R.id.forgetpw:
                // 忘记密码按钮，找回密码
                intent.setClass(this, FindPassWordActivity.class);
                startActivity(intent);

                break;
            case R.id.weibo_iv:
                // The difference must be strictly greater than 2000 ms; exactly 2000 is rejected.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    login2(SHARE_MEDIA.SINA);
                }

                break;
            case R.id.qq_iv:
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;

                    login2(SHARE_MEDIA.QQ);
                }
                break;
            case R.id.wechat_iv:
                Log.d(TAG, "omg\nbegin");
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;

                    login2(SHARE_MEDIA.WEIXIN);
                }
                break;
            default:
                break;
        }
    }

    private void Login() {

        // Emptiness is tested before trimming, so a field of only spaces passes the check and is
        // sent as an empty string once trimmed.
        String EMAIL = Email_edt.getText().toString();
        String PASSWORD = password_edt.getText().toString();

        if (EMAIL.equals("") || PASSWORD.equals("")) {
            Toast.makeText(LoginActivity.this, "邮箱或密码不能为空", Toast.LENGTH_LONG)
                    .show();
            CustomProgress.disms();
        } else {
            email = EMAIL.trim();
            password = PASSWORD.trim();

            // The trimmed values reach the task through the email and password fields, not through
            // execute arguments.
            new LoginTask().execute();
        }

    }

    private boolean EmailFormat(String Email) {

        Pattern pattern = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

        Matcher mc = pattern.matcher(Email);
        return mc.matches();

    }

    /**
     * Joins every cookie with a non-empty name and value as "name=value;". Example: cookies a=1
     * and b=2 give "a=1;b=2;". The string overwrites any earlier SID entry. The cast requires an
     * AbstractHttpClient, which the DefaultHttpClient from both callers is.
     */
    private void getCookie(HttpClient httpClient) {
        List<Cookie> cookies = ((AbstractHttpClient) httpClient)
                .getCookieStore().getCookies();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            if (!TextUtils.isEmpty(cookieName)
                    && !TextUtils.isEmpty(cookieValue)) {
                sb.append(cookieName + "=");
                sb.append(cookieValue + ";");
            }
        }
        savePreference(this, SID, sb.toString());
    }

    /**
     * doInBackground only starts the asynchronous HttpUtils send and returns null, so the login
     * outcome is handled inside the RequestCallBack rather than in onPostExecute.
     */
    class LoginTask extends AsyncTask<String, Void, String[]> {
        String value = "";

        @Override
        protected String[] doInBackground(String... params) {
            String action = MIMO.BETAURL + "UserInfo/Login";
            RequestParams pa = new RequestParams();
            pa.addBodyParameter("consumer_key", MIMO.Consumer_key);
            pa.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
            pa.addBodyParameter("email", email);
            pa.addBodyParameter("pwd", password);
            pa.addBodyParameter("from", "Android");
            pa.addBodyParameter("versionName", GetApp.versionName);
            pa.addBodyParameter("mobileType", "1");
            // This HttpUtils instance is the one whose client getCookie reads after success, so it
            // must stay the same object that sent the request.
            final HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, action, pa,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> msg) {

                            try {
                                JSONObject json = new JSONObject(msg.result);//登录返回的信息
                                // getString throws JSONException when Success, Msg or Data is
                                // missing; the catch below then only prints the stack trace.
                                String success = json.getString("Success");
                                // Read only to require that the Msg key exists.
                                json.getString("Msg");
                                String data = json.getString("Data");     //Data里面装着登陆成功后的详细信息
                                // Compared as text; getString turns a JSON boolean true into
                                // "true", so either form passes.
                                if (success.equals("true")) {
                                    MobclickAgent.onEvent(LoginActivity.this,
                                            "Login_Successful");
                                    // Data was read as a string above and is parsed again here
                                    // into an object.
                                    JSONObject dataJosn = new JSONObject(data);
                                    //存储token
                                    String buildDate = dataJosn.getString("token_expire_time");
                                    String uid = dataJosn.getString("user_id");
                                    String token = dataJosn.getString("oauth_token");
                                    String remain = dataJosn.getString("remain"); //存储账号余额
                                    // Same keys as the third-party path, except this one stores
                                    // remain and marks isThirdLogin false.
                                    editor = getSharedPreferences("data",
                                            Context.MODE_PRIVATE).edit();

                                    editor.putString("token", token);
                                    editor.putString("uid", uid);
                                    editor.putString("buildDate", buildDate);
                                    editor.putBoolean("islogin", true);
                                    editor.putString("email", email);
                                    editor.putBoolean("isThirdLogin", false); //注册邮箱登录
                                    editor.putString("remain", remain);

                                    // commit writes synchronously, so the values are saved before
                                    // the screen closes.
                                    editor.commit();

                                    setResult(ORDER);
                                    finish();
                                    // finish only schedules destruction, so reading the cookies
                                    // after it still works within this callback.
                                    DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
                                    getCookie(dh);
                                    Log.i(TAG, "登录成功");
                                    CustomProgress.disms();

                                } else {
                                    MobclickAgent.onEvent(LoginActivity.this,
                                            "Login_Failed");

                                    CustomProgress.disms();
                                    showLongToast("账号或密码不正确");
                                    Log.i(TAG, "登录失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(HttpException error,
                                              String message) {

                            // Network failure only logs the event and closes the dialog; no
                            // message is shown.
                            MobclickAgent.onEvent(LoginActivity.this,
                                    "Login_Failed");
                            CustomProgress.disms();
                        }
                    });

            return null;
        }

        /**
         * Expects result[0] to be DoutResponse text. Header code 0 with non-empty data finishes;
         * any other case shows "(code) desc", e.g. code 3 with desc "x" shows "(3) x". A null
         * result skips everything.
         */
        @Override
        protected void onPostExecute(String[] result) {
            if (result != null && result.length > 0) {
                DoutResponse dp = new DoutResponse(result[0]);
                if (dp.getHeader().getCode() == 0) {
                    List<Object> lo = dp.getData();
                    if (lo != null && lo.size() > 0) {
                        finish();
                    } else {
                        showToast("(" + dp.getHeader().getCode() + ") "
                                + dp.getHeader().getDesc());
                    }
                } else {
                    showToast("(" + dp.getHeader().getCode() + ") "
                            + dp.getHeader().getDesc());
                }

            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Synchronous write into the COOKIE preferences file, shared by all callers through this
     * static helper.
     */
    public static void savePreference(Context context, String key, String value) {
        SharedPreferences preference = context.getSharedPreferences(COOKIE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getPreference(Context context, String key) {
        SharedPreferences preference = context.getSharedPreferences(COOKIE,
                Context.MODE_PRIVATE);
        // Returns "" when the key was never saved.
        return preference.getString(key, "");
    }

    /**
     * True only when SID in the COOKID file is non-empty and not the literal text "null". Example:
     * "a=1;" gives true; "" or "null" gives false.
     */
    public static boolean isCookId(Context context) {
        SharedPreferences preference = context.getSharedPreferences(COOKID,
                Context.MODE_PRIVATE);
        Log.d("cook", preference.getString(SID, ""));
        return preference.getString(SID, "") != null
                && !preference.getString(SID, "").equals("")
                && !preference.getString(SID, "").equals("null") ? true : false;
    }


    /**
     * The dialog shown here is dismissed first thing in each umAuthListener callback.
     */
    private void login2(SHARE_MEDIA platform) {
        if (Utils.isNetworkAvailable(this)) {

            CustomProgress.show(this, "请稍候...", false, true, null);
            mShareAPI.getPlatformInfo(this, platform, umAuthListener);
        } else {
            Toast.makeText(this, "请检查网络", Toast.LENGTH_LONG).show();

        }


    }

    /**
     * Each platform maps its profile map to the seven excuteThirdLogin arguments. The id comes
     * from openid for QQ and WeChat and from uid for Sina, and the type codes are 5, 2 and 6.
     * Gender and unionid are empty except for WeChat. A null map only shows a retry toast, and a
     * platform other than these three does nothing.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int i,
                               Map<String, String> data) {
            // Closed here because excuteThirdLogin's onStart shows its own non-cancellable dialog.
            CustomProgress.disms();

            String type = "";
            String gender = "";
            if (platform.equals(SHARE_MEDIA.QQ)) {

                if (data == null) {
                    Toast.makeText(LoginActivity.this, "登录失败请重试", Toast.LENGTH_LONG).show();
                } else {

                    type = "5";
                    excuteThirdLogin(data.get("openid"), type, data.get("screen_name"), data.get("profile_image_url"), gender, data.get("access_token"), "");
                }

            } else if (platform.equals(SHARE_MEDIA.SINA)) {
                if (data == null) {
                    Toast.makeText(LoginActivity.this, "登录失败请重试", Toast.LENGTH_LONG).show();
                } else {
                    type = "2";
                    excuteThirdLogin(data.get("uid"), type, data.get("screen_name"), data.get("profile_image_url"), gender, data.get("access_token"), "");
                }

            } else if (platform.equals(SHARE_MEDIA.WEIXIN)) {


                if (data == null) {
                    Toast.makeText(LoginActivity.this, "登录失败请重试", Toast.LENGTH_LONG).show();
                } else {


                    type = "6";
                    excuteThirdLogin(data.get("openid"), type, data.get("screen_name"), data.get("profile_image_url"), data.get("gender"), data.get("access_token"), data.get("unionid"));
                }

            }


        }

        @Override
        public void onError(SHARE_MEDIA platform, int i, Throwable throwable) {
            CustomProgress.disms();
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {
            // Cancelling authorization only closes the dialog, with no message.
            CustomProgress.disms();
        }
    };

    /**
     * doOauthVerify authorizes with the same umAuthListener, so a result still arrives in
     * onComplete and goes through its platform mapping.
     */
    private void addQZoneQQPlatform() {
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, umAuthListener);

    }

    private void addWEIXINPlatform() {
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);

    }

    private void addSINAPlatform() {
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, umAuthListener);

    }

    /**
     * Arguments are positional: 0 openId, 1 type, 2 nickName, 3 picturePath, 4 gender, 5
     * accessToken, 6 unionid. Fewer than seven throws ArrayIndexOutOfBoundsException while the
     * request is built. Both the request and the success branch read them.
     */
    private void excuteThirdLogin(String... params) {

        final String url = MIMO.BETAURL + "UserInfo/ThirdParty";
        RequestParams pa = new RequestParams();
        pa.addBodyParameter("consumer_key", MIMO.Consumer_key);
        pa.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        pa.addBodyParameter("openId", params[0]);
        pa.addBodyParameter("type", params[1]);
        pa.addBodyParameter("nickName", params[2]);
        pa.addBodyParameter("picturePath", params[3]);
        pa.addBodyParameter("gender", params[4]);
        pa.addBodyParameter("accessToken", params[5]);
        pa.addBodyParameter("unionid", params[6]);
        pa.addBodyParameter("versionName", GetApp.versionName);
        pa.addBodyParameter("mobileType", "1");
        final HttpUtils http = new HttpUtils();
        // 10-second socket timeout for this path only; email login keeps the HttpUtils default.
        http.configSoTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, pa,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Not cancellable, unlike the email login dialog, so the user cannot
                        // dismiss it while the request runs.
                        CustomProgress.show(LoginActivity.this, "登录中...", false, false, null);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MobclickAgent.onEvent(LoginActivity.this,
                                "Login_Failed");
                        Log.i(TAG, "onFailure " + msg);
                        Toast.makeText(LoginActivity.this, "网络错误，登录失败",
                                Toast.LENGTH_SHORT).show();
                        // Dismissal is posted to the UI thread through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomProgress.disms();

                            }
                        });
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> msg) {
                        Log.i("RegisterActivity", "onSuccess " + msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg.result);
                            String successString = jsonObject.getString("Success");
                            String msgString = jsonObject.getString("Msg");
                            // Read only to require that the Level key exists; a missing key goes
                            // to the catch.
                            jsonObject.getString("Level");
                            if (successString.equals("true")) {
                                MobclickAgent.onEvent(LoginActivity.this,
                                        "Login_Successful");
                                JSONObject data = jsonObject.getJSONObject("Data");
                                SharedPreferences.Editor editor =
                                        getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                                editor.putString("token", data.getString("oauth_token"));
                                editor.putString("uid", data.getString("user_id"));
                                editor.putString("buildDate", data.getString("token_expire_time"));
                                editor.putBoolean("islogin", true);
                                // The nickname is stored under the email key, so screens reading
                                // "email" get it for third-party users.
                                editor.putString("email", params[2]);
                                editor.putString("picturePath", params[3]);
                                Log.e(TAG, "headPhoto: " + params[3]);
                                editor.putBoolean("isThirdLogin", true);
                                // "".equals(null) is false, so a null unionid reaches the null
                                // test and falls back as well. Example: QQ passes "", so unionid
                                // is stored as the openid.
                                if (!"".equals(params[6]) && params[6] != null) {
                                    editor.putString("unionid", params[6]);
                                } else {
                                    editor.putString("unionid", params[0]);
                                }
                                // apply writes asynchronously, unlike commit in the email path;
                                // the in-memory values are visible at once.
                                editor.apply();
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this,
                                        MimoActivity.class);
                                Toast.makeText(LoginActivity.this,
                                        "登录成功!将跳转到主页",
                                        Toast.LENGTH_SHORT);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomProgress.disms();

                                    }
                                });

                                // Result is set and the cookies saved before finish, matching the
                                // email path's result code.
                                setResult(ORDER);
                                DefaultHttpClient dh = (DefaultHttpClient) http.getHttpClient();
                                getCookie(dh);
                                finish();
                            } else {
                                MobclickAgent.onEvent(LoginActivity.this,
                                        "Login_Failed");
                                CustomProgress.disms();
                                Toast.makeText(LoginActivity.this, msgString,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CustomProgress.disms();
                            Toast.makeText(LoginActivity.this, "登录失败请重试", Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }


    /**
     * Picks result 1 when the launching intent carries the CART_FOR_LOGIN extra equal to
     * "CART_FOR_LOGIN", and ORDER otherwise.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        String cartForLogin = getIntent().getStringExtra("CART_FOR_LOGIN");
        if (cartForLogin != null && cartForLogin.equals("CART_FOR_LOGIN")) {
            setResult(1);
        } else {
            setResult(ORDER);
        }

    }

    /**
     * Back finishes the screen; every key, Back included, returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to UMShareAPI so the platform SDK can complete authorization and
        // call umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A registration that returns ORDER means the user is already signed in, so this screen
        // closes as well.
        if (requestCode == 1 && resultCode == ORDER) {
            finish();
        }
    }


}
