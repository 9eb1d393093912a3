/*
 * Shows two persisted toggles, image loading over Wi-Fi and automatic update, and reports result
 * code 2 to the caller when the user leaves. onCreate opens the "config" preferences before
 * initUpdate and initWIFI, and each of those reads its key to set the initial checked state and
 * writes it back on every click. The on-screen back button and the hardware back key both set the
 * result before finishing.
 */
package com.velmelio.mimo.order;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.ui.SettingItemView;

/**
 * 设置界面 处理WIFI加载和自动更新的点击事件 也进行初始化
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    // 返回上一个界面时的结果码
    final int ORDER = 2;
    private SettingItemView siv_update, siv_wifi;
    private SharedPreferences sharedPreferences;
    // 返回按钮
    private LinearLayout back;
    private TextView middle_tv;

    GetApp application;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        application = (GetApp) getApplicationContext();
        mTracker = application.getDefaultTracker();
        // 初始化sharedPreferences
        sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        // The preferences are assigned on the line above because initUpdate and initWIFI read them
        // as soon as they run.
        initialView();
        initUpdate();
        initWIFI();
    }

    /**
     * 上报页面浏览统计
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("设置");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * 初始化wifi状态、布局对象
     */
    private void initWIFI() {
        // 设置界面wifi下加载图片状态
        siv_wifi = findViewById(R.id.siv_wifi);
        // 设置是否在wifi下加载图片，为实现数据持久化 先读取sharedPreferences
        boolean wifi = sharedPreferences.getBoolean("wifi", false);
        // 如果已经设置了，就设置为true
        if (wifi) {
            // The wifi key defaults to false when it was never saved, so a fresh install shows
            // this toggle unchecked.
            siv_wifi.setChecked(true);
        } else {
            siv_wifi.setChecked(false);
        }
        // 为按钮注册点击事件
        siv_wifi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click flips the current checked state and saves the new value with a
                // synchronous commit, keeping the view and the stored value in step.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // 如果已经打开则关闭
                if (siv_wifi.isChecked()) {
                    siv_wifi.setChecked(false);
                    edit.putBoolean("wifi", false);
                } else {
                    // 勾选
                    siv_wifi.setChecked(true);
                    edit.putBoolean("wifi", true);
                }
                edit.commit();
            }
        });
    }

    /**
     * 自动更新
     */
    private void initUpdate() {
        siv_update = findViewById(R.id.siv_update);
        // 设置是否自动更新
        // 先去看看sharedpreference是否有相应的数据
        boolean update = sharedPreferences.getBoolean("update", true);

        // 如果开启了自动升级则选中
        if (update) {
            // The update key defaults to true, so unlike the wifi toggle a fresh install shows it
            // checked.
            siv_update.setChecked(true);
        } else {
            // 否则取消选中
            siv_update.setChecked(false);
        }
        // 注册点击事件
        siv_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // 点击后切换选中状态并保存
                if (siv_update.isChecked()) {
                    siv_update.setChecked(false);
                    edit.putBoolean("update", false);
                } else {
                    siv_update.setChecked(true);
                    edit.putBoolean("update", true);
                }
                edit.commit();
            }
        });
    }

    /**
     * 给布局对象赋值
     */
    private void initialView() {
        // 返回按钮
        back = findViewById(R.id.back);
        // 标题
        middle_tv = findViewById(R.id.middle_tv);
        middle_tv.setText("设置");
        back.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                // ORDER, which is 2, is reported to the caller without a data intent.
                setResult(ORDER);
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果按下了物理返回键

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(ORDER);
            finish();
        }
        // Every key is reported as unhandled, including back, which has already set the result and
        // finished the activity.
        return false;
    }
}
