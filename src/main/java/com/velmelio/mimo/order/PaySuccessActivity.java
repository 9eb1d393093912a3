/*
 * Shows the result screen after an order payment, driven by the "Success" intent extra and the
 * order id saved in the "orderId" preferences. On success it posts that id with the user's token
 * to the order-info endpoint, fills the price and points rows from the JSON reply, and then shows
 * either an upgrade dialog or a share dialog in one shared Dialog. On failure it hides those rows
 * and only relabels the screen. The buttons, the back view and the Back key each finish this
 * screen after starting the main or order-consult activity, and the stored order id is cleared
 * when the screen is destroyed.
 */
package com.velmelio.mimo.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.bean.ShowOrderInfo;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.fragment.MimoActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.DecimalFormat;

public class PaySuccessActivity extends BaseActivity {
    TextView title, success_tips, btn_left_TV, btn_right_TV, order_price_tv, total_remain_tv, can_use_tv;
    TextView title_Upgrade_TV, detail_Upgrade_TV, go_Center_TV, start_Share_TV;
    LinearLayout back, order_price_ll, total_remain_ll, can_use_ll;
    ImageView icon;
    /**
     * orderId comes from preferences in onCreate and activityString from the intent; TotalMoney,
     * Amount, Upgrade and Level are set only inside a successful reply, and showUpgradeDialog
     * reads Level after it is set there.
     */
    String orderId, activityString,TotalMoney, Amount, Upgrade, Level;
    /**
     * Read with a default of true, so an intent without the "Success" extra takes the success
     * path.
     */
    Boolean isSuccess;
    /**
     * The pattern gives at least one integer digit and exactly two decimals, so 2.5 becomes "2.50"
     * and 0.4 becomes "0.40".
     */
    DecimalFormat df;
    GetApp application;
    Dialog dialog;
    Context context;
    SharedPreferences.Editor editor;
    Tracker mTracker;
    private static final String TAG = "PaySuccessActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        // The order id is read here, before initData runs, because getOrderInfos sends it in its
        // request; a missing key yields an empty string, which is still sent.
        SharedPreferences sharedOrderPreferences = getSharedPreferences("orderId", Activity.MODE_PRIVATE);
        editor = sharedOrderPreferences.edit();
        orderId = sharedOrderPreferences.getString("OrderId", "");
        Log.e(TAG,"orderId: " + orderId);
        df = new DecimalFormat("######0.00");
        application = (GetApp) getApplicationContext();
        // The tracker is fetched here because onResume uses it right after onCreate returns.
        mTracker = application.getDefaultTracker();
        // initView must run before initData, which writes to these views and registers listeners
        // that use the context field set in initView.
        initView();
        initData();
    }

    public void initView() {
        title = findViewById(R.id.middle_tv);
        back = findViewById(R.id.back);
        icon = findViewById(R.id.success_icon);
        btn_left_TV = findViewById(R.id.btn_left);
        btn_right_TV = findViewById(R.id.btn_right);
        success_tips = findViewById(R.id.success_tips);
        order_price_tv = findViewById(R.id.order_price_tv);
        total_remain_tv = findViewById(R.id.total_remain_tv);
        can_use_tv = findViewById(R.id.can_use_tv);
        order_price_ll = findViewById(R.id.order_price_ll);
        total_remain_ll = findViewById(R.id.total_remain_ll);
        can_use_ll = findViewById(R.id.can_use_ll);
        // One Dialog serves both the upgrade and the share content; each show call replaces its
        // content view before showing it.
        dialog = new Dialog(this,R.style.alertDialog);
        context = this;
    }

    private void initData() {
        isSuccess = getIntent().getBooleanExtra("Success", true);
        activityString = getIntent().getStringExtra("activity");
        // Only the success branch starts the network request; the failure branch makes no call and
        // sets no order data.
        if (isSuccess) {
            getOrderInfos();
            title.setText("支付成功");
            icon.setImageDrawable(getResources().getDrawable(R.mipmap.pay_success_iv));
            success_tips.setText("您的订单已经支付成功");
            btn_left_TV.setText("继续逛逛");
            btn_right_TV.setText("查看订单");
        } else {
            // INVISIBLE rather than GONE keeps the three rows' space, so the layout below them
            // does not shift.
            order_price_ll.setVisibility(View.INVISIBLE);
            total_remain_ll.setVisibility(View.INVISIBLE);
            can_use_ll.setVisibility(View.INVISIBLE);
            title.setText("支付失败");
            icon.setImageDrawable(getResources().getDrawable(R.mipmap.pay_fail_iv));
            success_tips.setText("您的订单已经支付失败");
            btn_left_TV.setText("取消支付");
            btn_right_TV.setText("重新支付");
        }
        // Both buttons go to the same targets in either state; only their labels differ between
        // success and failure.
        btn_left_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MimoActivity.class));
                finish();
            }
        });
        btn_right_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, OrderConsultActivity.class));
                finish();
            }
        });
        // The back view is hidden here, and its handler applies the same target rule as onKeyDown.
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activityString != null && activityString.trim().equals("OrderPayActivity")) {
                    Intent intent = new Intent();
                    // With CLEAR_TOP, if the target activity is already in the task, the
                    // activities above it are removed instead of a new copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(PaySuccessActivity.this, OrderConsultActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(PaySuccessActivity.this, MimoActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Credentials come from MIMO constants, and the token and uid come from the "data"
     * preferences, where a missing value becomes an empty string. The reply arrives in the
     * callback, not in this method.
     */
    private void getOrderInfos() {
        SharedPreferences sp = getSharedPreferences("data", Activity.MODE_PRIVATE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("orderId", orderId);

        String url = MIMO.BETAURL + "UserCenter/ShowOrderInfo";
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (isFinishing()) {
                    return;
                }
                String result = responseInfo.result;
                Log.e(TAG,"onSuccess: " + result);
                Gson gson = new Gson();
                ShowOrderInfo orderInfo = gson.fromJson(result, ShowOrderInfo.class);
                // Views are filled only when success is the string "true". Otherwise, in
                // onFailure, and once the screen is left, they keep their layout defaults and no
                // dialog is shown.
                if (orderInfo.getSuccess().equals("true")) {
                    TotalMoney = orderInfo.getData().getTotalMoney();
                    Log.e(TAG,"TotalMoney: " + TotalMoney);
                    order_price_tv.setText("￥" + TotalMoney);
                    // A reply without integral data shows zero points and zero money without
                    // parsing anything.
                    if(orderInfo.getData().getIntegral() == null){
                        total_remain_tv.setText("0");
                        can_use_tv.setText("￥0.0");
                    } else {
                        Amount = orderInfo.getData().getIntegral().getAmount();
                        Log.e(TAG,"Amount: " + Amount);
                        total_remain_tv.setText(Amount);
                        // For example, an Amount of "125" gives 125 / 50 = 2.5, which df formats
                        // as "2.50" and is shown with the yuan sign.
                        double d = Double.parseDouble(Amount);
                        // points are shown as money at 50 points per yuan
                        can_use_tv.setText("￥" + df.format(d / 50));
                    }
                    Upgrade = orderInfo.getData().getUpgrade();
                    Log.e(TAG,"Upgrade: " + Upgrade);
                    Level = orderInfo.getData().getLevel();
                    Log.e(TAG,"Level: " + Level);
                    // Only the exact string "true" picks the upgrade dialog; any other value shows
                    // the share dialog, so each successful reply opens exactly one of the two.
                    if(Upgrade.equals("true")){
                        showUpgradeDialog();
                    }else{
                        showShareDialog();
                    }
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    private void showUpgradeDialog() {
        View contentView = View.inflate(this, R.layout.upgrade_dialog, null);
        title_Upgrade_TV = contentView.findViewById(R.id.title_upgrade_tv);
        detail_Upgrade_TV = contentView.findViewById(R.id.detail_upgrade_tv);
        go_Center_TV = contentView.findViewById(R.id.go_center_tv);
        go_Center_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra "PaySuccessActivity" is passed to the main activity with the value 3.
                // The dialog is dismissed before finish so it does not outlive this screen.
                Intent i = new Intent(PaySuccessActivity.this.context, MimoActivity.class);
                i.putExtra("PaySuccessActivity", 3);
                startActivity(i);
                dialog.dismiss();
                finish();
            }
        });
        // Three level names are matched; for any other level the title and detail views keep the
        // texts from the upgrade_dialog layout.
        if(Level.equals("银卡会员")){
            title_Upgrade_TV.setText("恭喜您，成功升级为\n示例商城" + Level + "!");
            detail_Upgrade_TV.setText("您的会员升级礼：\n1、 价值18元的个性印品\n2、 50元抵用礼包\n" +
                    "    （30元抵用券和20元抵用券各1张）\n3、 300个积分");
        }else if(Level.equals("金卡会员")){
            title_Upgrade_TV.setText("恭喜您，成功升级为\n示例商城" + Level + "!");
            detail_Upgrade_TV.setText("您的会员升级礼：\n1、 价值28元的个性印品\n2、 100元抵用礼包\n" +
                    "    （50元抵用券、30元抵用券和\n       20元抵用券各1张）\n3、 500个积分");
        }else if(Level.equals("钻石会员")){
            title_Upgrade_TV.setText("恭喜您，成功升级为\n示例商城" + Level + "!");
            detail_Upgrade_TV.setText("您的会员升级礼：\n1、 价值58元的个性印品\n2、 200元抵用礼包\n" +
                    "    （100元抵用券、50元抵用券、\n       30元抵用券和20元抵用券各1张）\n3、 1000个积分");
        }
        dialog.setContentView(contentView);
        dialog.show();
    }

    private void showShareDialog() {
        View contentView = View.inflate(this, R.layout.share_dialog, null);
        start_Share_TV = contentView.findViewById(R.id.start_share_tv);
        start_Share_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the share panel opens limited to four
                // platforms, and its outcome is reported by umShareListener. The cast to Activity
                // holds because context is this activity.
                dialog.dismiss();
                UMImage image = new UMImage(context,"http://cdn1.shop.example/apk/appshare1201.jpg");
                new ShareAction((Activity) context).withMedia(image)
                        .setDisplayList(SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(umShareListener).open();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set on every resume, so each return to this screen sends another
        // screen-view hit.
        mTracker.setScreenName("支付成功");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each callback only shows a short toast that names the platform; none of them changes any
     * state on this screen.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(context, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, pressed once, leaves this screen by the same rule as the back view; other keys and
        // repeats go on to the system. Returning false reports the event as not consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() > 0) {
            return super.onKeyDown(keyCode, event);
        }
        if (activityString != null && activityString.trim().equals("OrderPayActivity")) {
            Intent intent = new Intent();
            // The target depends only on whether the caller passed the "activity" extra equal to
            // OrderPayActivity after trimming; a missing extra leads to the main activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(PaySuccessActivity.this, OrderConsultActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, MimoActivity.class);
            startActivity(intent);
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // drop the stored order id once this screen is gone
        editor.clear();
        // commit writes synchronously. Because clear empties the whole "orderId" preferences file,
        // any other key stored there is removed as well.
        editor.commit();
    }
}
