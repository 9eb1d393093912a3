package com.velmelio.mimo.order.address;

import android.content.Intent;
import android.os.Bundle;

import com.velmelio.mimo.commom.bean.Address;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 编辑地址: the create form filled from extra "Address" and saved with
 * UserCenter/UpdateDeliveryAddress under extra "address_id". It returns RESULT_OK with the edited
 * "Address" and the "position" it was started with, which EditAddressActivity replaces.
 */
public class AddressEditActivity extends CreateAddressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText("编辑地址");
        Address address = (Address) getIntent().getSerializableExtra("Address");
        etName.setText(address.getName());
        etPhone.setText(address.getPhoneNum());
        etTelphone.setText(address.getTelphone());
        etZipCode.setText(address.getZipCode());
        cbDefault.setChecked(address.isCommonAddress());
        // "region$parts$street": the street is after the last "$", the region parts before it.
        String text = address.getAddress();
        int cut = text.lastIndexOf("$");
        etRegion.setText(cut < 0 ? "" : text.substring(0, cut).replace("$", " "));
        etDetail.setText(text.substring(cut + 1));
    }

    @Override
    protected String getPath() {
        return "UserCenter/UpdateDeliveryAddress";
    }

    @Override
    protected void putAddressId(RequestParams ps) {
        ps.addBodyParameter("address_id", getIntent().getStringExtra("address_id"));
    }

    @Override
    protected Address saved(JSONObject json, Address address) {
        address.setAddressID(getIntent().getStringExtra("address_id"));
        return address;
    }

    @Override
    protected void putResult(Intent data) {
        data.putExtra("position", getIntent().getIntExtra("position", -1));
    }
}
