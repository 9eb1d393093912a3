/*
 * Links a third-party login to an existing account. The screen shows the avatar path from the
 * "data" preferences and the nickname passed in the intent. It then posts the entered account and
 * password to the BindMimoAccount endpoint, together with the stored token, uid, unionid and the
 * login type. On success it saves the returned user_id and oauth_token over the stored ones and
 * finishes. The register link passes the type and nickname on to RegisterAndBindingActivity.
 */
package com.velmelio.mimo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ThridLoginBindingActivity extends Activity implements View.OnClickListener{

    private LinearLayout back;
    private Button btnBinding;
    private EditText et_Password;
    private EditText et_UserName;
    private TextView register;
    private TextView tv_Name;
    private ImageView iv_Head;
    private SharedPreferences sp;
    TextView middletv;
    private String nickName;
    private String type;
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thrid_login_binding_activity);
        initViews();

        intent = getIntent();
        // The login type goes to the server as "type" and is forwarded when the user chooses to
        // register.
        type = intent.getStringExtra("type");

        // Private "data" preferences supply picturePath, token, uid and unionid, and receive the
        // new uid and token after binding.
        sp = getSharedPreferences("data",MODE_PRIVATE);
        Glide.with(this).load(sp.getString("picturePath","")).into(iv_Head);

        nickName = intent.getStringExtra("nickName");
        tv_Name.setText(nickName);
        middletv.setText("绑定账号");
        // Html.fromHtml renders the link text underlined.
        register.setText(Html.fromHtml("<u>注册一个</u>"));
        setListeners();

    }



    private void setListeners() {
        back.setOnClickListener(this);
        register.setOnClickListener(this);
        btnBinding.setOnClickListener(this);
    }



    private void initViews() {
        middletv = findViewById(R.id.middle_tv);
        back = findViewById(R.id.back);
        register = findViewById(R.id.tvRegister);
        et_Password = findViewById(R.id.et_Password);
        et_UserName = findViewById(R.id.et_UserName);
        iv_Head = findViewById(R.id.iv_Head);
        tv_Name = findViewById(R.id.tv_Name);
        btnBinding = findViewById(R.id.login_btn);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.login_btn:
                String  username = et_UserName.getText().toString().trim();
                String  password = et_Password.getText().toString().trim();

                // The values are trimmed first, so input that is only spaces counts as empty and
                // no request is sent.
                if(username!=null&& !"".equals(username)&&password!=null&&!"".equals(password)){
                    login(username,password);
                }else{
                    Toast.makeText(this,"账号或密码不能为空",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.tvRegister:
                Intent intent = new Intent(this,RegisterAndBindingActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("nickName",nickName);
                startActivity(intent);
                break;
        }
    }

    private void login(String username, String password) {

        // Disabled so a second tap cannot start another request. The failure and error paths
        // enable it again; on success the activity finishes.
        btnBinding.setEnabled(false);

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        String path=MIMO.BETAURL + "UserInfo/BindMimoAccount";

        params.addBodyParameter("consumer_key",MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret",MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token",sp.getString("token",""));
        params.addBodyParameter("user_id",sp.getString("uid",""));
        params.addBodyParameter("account",username);
        params.addBodyParameter("pass",password);
        params.addBodyParameter("type",type);
        // Each stored value falls back to an empty string when it is absent from the preferences.
        params.addBodyParameter("unionid",sp.getString("unionid",""));

        http.send(HttpRequest.HttpMethod.POST,path,params,new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opens when the request starts. Every callback branch
                // dismisses it.
                CustomProgress.show(ThridLoginBindingActivity.this, "绑定中...", false, true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {

                    JSONObject json = new JSONObject(responseInfo.result);
                    // The response must have a boolean "Success", a "Data" object with user_id and
                    // oauth_token on success, and a "Msg" string on failure.
                    boolean isSuccess = json.getBoolean("Success");
                    Log.e("返回的结果",String.valueOf(isSuccess));
                    if (isSuccess){
                        JSONObject data = json.getJSONObject("Data");
                        Toast.makeText(ThridLoginBindingActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                        CustomProgress.disms();
                        // Overwrites the third-party uid and token, so later requests that read
                        // these keys use the bound account; commit writes synchronously.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("uid",data.getString("user_id") );
                        editor.putString("token",data.getString("oauth_token") );
                        editor.commit();
                        finish();
                    }else {
                        CustomProgress.disms();
                        String msg = json.getString("Msg");
                        Toast.makeText(ThridLoginBindingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        btnBinding.setEnabled(true);
                    }

                } catch (JSONException e) {
                    CustomProgress.disms();
                    Toast.makeText(ThridLoginBindingActivity.this, "发生了未知的错误", Toast.LENGTH_SHORT).show();
                    btnBinding.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("绑定错误",s);
                btnBinding.setEnabled(true);
                CustomProgress.disms();
                Toast.makeText(ThridLoginBindingActivity.this,"服务器错误",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
