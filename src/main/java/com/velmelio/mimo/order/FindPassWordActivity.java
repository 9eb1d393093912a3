/*
 * Starts password recovery by email. The entered address is checked locally, then a background
 * task posts it to the server while a progress dialog is shown. When the server answers "true",
 * the flow moves to `FindPassWordCActivity` with the address as the "emailTV" extra and this
 * screen closes; otherwise a toast is shown.
 */
package com.velmelio.mimo.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 找回密码Activity
 */

public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private TextView middle_tv;
    private Button commitBtn;
    private EditText e_mail_edt;
    Tracker mTracker;
    GetApp application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findpw);
        application= (GetApp)getApplicationContext();
        mTracker=application.getDefaultTracker();
        back = findViewById(R.id.back);
        middle_tv = findViewById(R.id.middle_tv);
        middle_tv.setText("找回密码");
        commitBtn = findViewById(R.id.commitBtn);
        e_mail_edt = findViewById(R.id.e_mail_edt);

        commitBtn.setOnClickListener(this);
        back.setOnClickListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics on every resume.
        mTracker.setScreenName("找回密码");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.commitBtn:
                // The task runs only if the field is non-empty and passes `emailFormat`; otherwise
                // the user is asked for a valid address.
                if(!e_mail_edt.getText().toString().equals("")&&emailFormat(e_mail_edt.getText().toString())){
                    new FindPasswordTask().execute(e_mail_edt.getText().toString());
                }else {
                    android.widget.Toast.makeText(this,"请输入正确的邮箱地址",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Returns false at once without '@'; otherwise the result depends on the regex match below.
     */
    private boolean emailFormat(String email) {
        boolean tag = true;
        if(!email.contains("@")){
            return false;
        }
        final String pattern1 = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(email);
        if (!mat.find()) {
            tag = false;
            return false;
        }
        return tag;
    }
    /**
     * The argument is the email address; only `params[0]` is read.
     */
    class FindPasswordTask extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {
            String url=MIMO.BETAURL+"UserInfo/FindPwd";
            RequestParams pa=new RequestParams();
            pa.addBodyParameter("consumer_key",MIMO.Consumer_key);
            pa.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
            pa.addBodyParameter("email",params[0]);
            pa.addBodyParameter("versionName", GetApp.versionName);
            pa.addBodyParameter("mobileType", "1");
            // `doInBackground` runs off the UI thread, so showing the dialog is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomProgress.show(FindPassWordActivity.this,"发送中...", false, true,null);
                }
            });
            HttpUtils http=new HttpUtils();
            // The dialog is dismissed in both the failure and success callbacks, so either outcome
            // clears it.
            http.send(HttpRequest.HttpMethod.POST, url, pa,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String msg) {
                    Log.i("RegisterActivity", msg);
                    Toast.makeText(FindPassWordActivity.this, "网络故障，请稍候再试!", Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomProgress.disms();
                        }
                    });
                }
                @Override
                public void onSuccess(ResponseInfo<String> msg) {
                    // The dismissal runs first, so the dialog closes even if parsing below fails.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomProgress.disms();
                        }
                    });
                    try {
                        JSONObject jsonObject = new JSONObject(msg.result);
                        String successString = jsonObject.getString("Success");
                        // The value is discarded. A missing "Msg" still throws, and the catch
                        // below then skips navigation and shows an error toast.
                        jsonObject.getString("Msg");
                        // "Success" is read as a string and compared to "true", so a boolean true
                        // in the JSON also matches.
                        if (successString.equals("true")) {
                            Intent intent = new Intent();
                            // The next screen reads this extra under the same "emailTV" key to
                            // show the address.
                            intent.putExtra("emailTV",e_mail_edt.getText().toString());
                            intent.setClass(FindPassWordActivity.this, FindPassWordCActivity.class);
                            startActivity(intent);//跳转到Activity
                            Log.d("RegisterActivity", "登录成功");
                            finish();
                        } else {
                            Log.d("RegisterActivity", "后台返回false失败");
                            android.widget.Toast.makeText(FindPassWordActivity.this,"账号不存在",Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FindPassWordActivity.this, "网络故障，请稍候再试!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        // The task returns its input unchanged; the outcome is handled in the callbacks above.
        return params[0];
        }
    }
}
