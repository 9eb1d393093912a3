/*
 * Shows the signed-in user's profile as label-plus-value rows, fetched with the token and uid kept
 * in the "data" preferences. onCreate draws the rows once from the empty defaults; the request
 * posted in onResume fills the fields on success and redraws them. A tap on any profile row passes
 * every field, plus that row's index, to EditorUserInfoActivity, so the editor receives the whole
 * profile whichever row opened it.
 */
package com.velmelio.mimo.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料: the profile from UserCenter/AcquireUserInfo, one row per field. Row i opens
 * EditorUserInfoActivity with identification i and the current profile; the last row opens
 * ChangePasswordActivity. The profile is reloaded on every resume, so edits show on return.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserInfoActivity";
    /** Row i edits what EditorUserInfoActivity shows for identification i. */
    private static final int[] ROWS = {R.id.userinfo_nickname, R.id.userinfo_gender, R.id.userinfo_birthday,
            R.id.userinfo_phone, R.id.userinfo_email, R.id.userinfo_password};
    /**
     * LABELS[i] titles ROWS[i]; showInfo indexes both arrays with one counter, so they must stay
     * the same length.
     */
    private static final String[] LABELS = {"昵称", "性别", "生日", "手机号码", "邮箱", "密码"};

    SharedPreferences sp;
    /**
     * Empty until the first successful response; qq and wechat are never displayed, only passed on
     * to the editor.
     */
    private String nickName = "", phone = "", qq = "", wechat = "", birthday = "", email = "";
    /**
     * 3 means unset: showInfo prints an empty value for any gender other than 1 or 2.
     */
    private int gender = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        sp = getSharedPreferences("data", MODE_PRIVATE);
        ((TextView) findViewById(R.id.middle_tv)).setText("个人资料");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.userinfo_change_password).setOnClickListener(this);
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
        // Draws the labels at once with empty values, so the rows are not blank while the request
        // is pending.
        showInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first load happens here rather than in onCreate.
        getInfo();
    }

    private void getInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("mobileType", "1");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + "UserCenter/AcquireUserInfo", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> msg) {
                        try {
                            JSONObject userInfo = new JSONObject(msg.result);
                            // A response with Success false is dropped silently, and the rows keep
                            // their previous values.
                            if (userInfo.getBoolean("Success")) {
                                // Keys the server may leave out read as "" (gender as 3, unset),
                                // the names EditUserInfo sends them under.
                                JSONObject json = new JSONObject(userInfo.getString("Data"));
                                nickName = json.optString("nickName");
                                phone = json.optString("loginPhone");
                                email = json.optString("email");
                                birthday = json.optString("birthDay");
                                qq = json.optString("qq");
                                wechat = json.optString("wechat");
                                gender = json.optInt("gender", 3);
                                showInfo();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing Success or Data key, ends here with the
                            // old values left on screen.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        Log.e(TAG, "userinfo.error:" + msg);
                        showNetError();
                    }
                });
    }

    private void showInfo() {
        // The values line up with ROWS and the password is always masked; for example, gender 2
        // shows as 性别    女.
        String[] values = {nickName, gender == 1 ? "男" : gender == 2 ? "女" : "", birthday, phone, email, "******"};
        for (int i = 0; i < ROWS.length; i++) {
            ((TextView) findViewById(ROWS[i])).setText(LABELS[i] + "    " + values[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and change-password are handled first and return, so the loop below only sees the
        // profile rows.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        if (v.getId() == R.id.userinfo_change_password) {
            startActivity(new Intent(this, ChangePasswordActivity.class));
            return;
        }
        for (int i = 0; i < ROWS.length; i++) {
            if (ROWS[i] == v.getId()) {
                Intent intent = new Intent(this, EditorUserInfoActivity.class);
                // i is the row's place in ROWS; for example, the birthday row sends 2.
                intent.putExtra("identification", i);
                intent.putExtra("nickName", nickName);
                intent.putExtra("phone", phone);
                intent.putExtra("qq", qq);
                intent.putExtra("wechat", wechat);
                intent.putExtra("birthday", birthday);
                intent.putExtra("gender", gender);
                intent.putExtra("email", email);
                // Started without asking for a result; the edit shows up because onResume reloads
                // the profile from the server.
                startActivity(intent);
            }
        }
    }
}
