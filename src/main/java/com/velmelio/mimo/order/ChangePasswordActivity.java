/*
 * Lets a logged-in user change the password. On the confirm button, the two new-password fields
 * are compared; if they match, the old and new passwords are posted to the server with the token
 * and user id stored in the "data" preferences. When the server reports success, its message is
 * shown, the app is marked logged out, all "data" preferences are cleared and the screen closes.
 * Every resume sends a screen view to the analytics tracker.
 */
package com.velmelio.mimo.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{

    EditText oldpassword, newpassword, npaswSecond;
    Button sure;
    LinearLayout back;
    TextView middleTv;
    Tracker mTracker;
    GetApp application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepw);
        // The cast relies on the application class being `GetApp`, which also supplies the
        // analytics tracker.
        application = (GetApp) getApplicationContext();
        mTracker = application.getDefaultTracker();
        init();
        sure.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is sent on each resume, not only on creation, so returning to this
        // screen counts again.
        mTracker.setScreenName("修改密码");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    private void init() {
        oldpassword= findViewById(R.id.oldpw);
        newpassword =findViewById(R.id.newpwfirst);
        npaswSecond =findViewById(R.id.newpwsecond);
        middleTv= findViewById(R.id.middle_tv);
        sure=findViewById(R.id.sure);
        back=findViewById(R.id.back);
        middleTv.setText("修改密码");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.sure:
                // Only the two new entries are compared, so two empty fields also match and go on
                // to the request.
                if (newpassword.getText().toString().equals(npaswSecond.getText().toString()))
                    changepw();
                else {
                    showToast("请输入两次相同的密码");

                }
                break;
            default:
                break;
        }

    }

    private void changepw(){
        // Builds a POST form with the app keys, both passwords, and the token and user id saved at
        // login.
        String path=MIMO.BETAURL+"UserCenter/UpdatePassword";
        RequestParams params=new RequestParams();
        SharedPreferences sp=getSharedPreferences("data", Context.MODE_PRIVATE);
        params.addBodyParameter("consumer_key",MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
        params.addBodyParameter("current_pwd", oldpassword.getText().toString());
        params.addBodyParameter("new_password", newpassword.getText().toString());
        // A missing token or user id is sent as an empty string rather than blocking the request.
        params.addBodyParameter("oauth_token",sp.getString("token", ""));
        //设置uid
        params.addBodyParameter("user_id",sp.getString("uid",""));
        params.addBodyParameter("versionName", GetApp.versionName);
        // The value 1 is sent for every request from this app as the device type field.
        params.addBodyParameter("mobileType", "1");
        HttpUtils utils=new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST,path,params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                showToast("密码修改失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> msg) {

                try {
                    JSONObject json=new JSONObject(msg.result);
                    // `getBoolean` throws if "Success" is absent, which leads to the catch block
                    // with no toast.
                    if (json.getBoolean("Success"))
                    {   GetApp app= (GetApp) getApplication();
                        showToast(json.getString("Msg"));

                    //退出账号
                        app.setISLOGIN(false);
                        // Clearing all of "data" removes the token and user id, so the user must
                        // log in again with the new password; `commit` writes synchronously before
                        // the activity finishes.
                        getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
                        finish();
                    }
                    else showToast("密码修改失败");
                } catch (JSONException e) {
                    // A malformed reply is only logged; the user sees no message in this case.
                    e.printStackTrace();
                }

            }
        });


    }
}
