/*
 * Collects the recipient, phones, zip code, default flag and a space-separated region plus street,
 * checks the required fields, and posts them with the stored credentials. Subclasses reuse the
 * whole flow through four hooks: getPath picks the endpoint, putAddressId adds an id parameter,
 * saved sets the returned Address's id and putResult adds extras to the result Intent. A progress
 * dialog covers the request, and failures keep the form open with a toast.
 */
package com.velmelio.mimo.order.address;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.commom.bean.Address;
import com.velmelio.mimo.util.CustomProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建地址: a delivery-address form saved with UserCenter/AddDeliveryAddress. On success it
 * returns RESULT_OK with the new "Address" (its Id from the server). The address text is the
 * region parts and the street joined by "$", as AcquireDeliveryAddress returns it.
 */
public class CreateAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-visible so that subclasses such as the edit screen can prefill them after
     * super.onCreate.
     */
    EditText etName, etPhone, etTelphone, etRegion, etDetail, etZipCode;
    CheckBox cbDefault;
    TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_address);
        mTitle = findViewById(R.id.middle_tv);
        mTitle.setText("新建地址");
        TextView save = findViewById(R.id.right_tv);
        save.setText("保存");
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        etName = findViewById(R.id.address_name);
        etPhone = findViewById(R.id.address_phone);
        etTelphone = findViewById(R.id.address_telphone);
        etRegion = findViewById(R.id.address_region);
        etDetail = findViewById(R.id.address_detail);
        etZipCode = findViewById(R.id.address_zipcode);
        cbDefault = findViewById(R.id.address_default);
    }

    @Override
    public void onClick(View v) {
        // Any other click, which here can only be the save button, goes on to validate and post.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        final Address address = new Address();
        address.setName(etName.getText().toString().trim());
        address.setPhoneNum(etPhone.getText().toString().trim());
        address.setTelphone(etTelphone.getText().toString().trim());
        address.setZipCode(etZipCode.getText().toString().trim());
        address.setCommonAddress(cbDefault.isChecked());
        // Each run of whitespace becomes one "$", so "Guangdong Shenzhen  Nanshan" becomes
        // "Guangdong$Shenzhen$Nanshan" before the street is appended.
        String region = etRegion.getText().toString().trim().replaceAll("\\s+", "\\$");
        String detail = etDetail.getText().toString().trim();
        // The landline and zip code may be empty; the name, mobile, region and street may not, and
        // they are checked after trimming, so spaces alone count as empty.
        if (TextUtils.isEmpty(address.getName()) || TextUtils.isEmpty(address.getPhoneNum())
                || TextUtils.isEmpty(region) || TextUtils.isEmpty(detail)) {
            showToast("请填写收货人、手机号码和地址");
            return;
        }
        // Region and street are joined by one more "$", so the street is the segment after the
        // last "$".
        address.setAddress(region + "$" + detail);

        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        RequestParams ps = new RequestParams();
        ps.addBodyParameter("consumer_key", MIMO.Consumer_key);
        ps.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        ps.addBodyParameter("oauth_token", sp.getString("token", ""));
        ps.addBodyParameter("user_id", sp.getString("uid", ""));
        ps.addBodyParameter("versionName", GetApp.versionName);
        ps.addBodyParameter("mobileType", "1");
        ps.addBodyParameter("user_name", address.getName());
        ps.addBodyParameter("address", address.getAddress());
        ps.addBodyParameter("zip_code", address.getZipCode());
        ps.addBodyParameter("phone", address.getPhoneNum());
        ps.addBodyParameter("telphone", address.getTelphone());
        // The default checkbox is sent as sort 1 when checked and 0 otherwise.
        ps.addBodyParameter("sort", address.isCommonAddress() ? "1" : "0");
        // A no-op in this class; the edit subclass adds address_id before the request is sent.
        putAddressId(ps);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, MIMO.BETAURL + getPath(), ps,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Shown when the request starts and dismissed in both onSuccess and
                        // onFailure.
                        CustomProgress.show(CreateAddressActivity.this, "保存中...", false, true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CustomProgress.disms();
                        try {
                            JSONObject json = new JSONObject(response.result);
                            // Only Success true ends the screen; otherwise the server's Msg is
                            // shown and the form stays filled for another try.
                            if (json.getBoolean("Success")) {
                                Intent data = new Intent();
                                // saved runs before setResult, so the returned Address already
                                // carries its id; a missing Data.Id throws into the catch below,
                                // which shows 保存失败 and keeps the screen open.
                                data.putExtra("Address", saved(json, address));
                                putResult(data);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                showToast(json.optString("Msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("保存失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CustomProgress.disms();
                        showNetError();
                    }
                });
    }

    protected String getPath() {
        return "UserCenter/AddDeliveryAddress";
    }

    /** A new address has no id yet. */
    protected void putAddressId(RequestParams ps) {
    }

    /** The new address takes the id the server gave it (Data.Id). */
    protected Address saved(JSONObject json, Address address) throws JSONException {
        // getJSONObject and getString throw when Data or Id is absent, and onSuccess turns that
        // into the save-failed toast.
        address.setAddressID(json.getJSONObject("Data").getString("Id"));
        return address;
    }

    /**
     * Empty in this class; the edit subclass adds the list position so that its caller knows which
     * row to replace.
     */
    protected void putResult(Intent data) {
    }
}
