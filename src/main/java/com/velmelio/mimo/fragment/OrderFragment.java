/*
 * Builds the account tab: on each start it binds views through the host activity and reads the
 * saved uid and token from the "data" preferences. With a uid it shows the signed-in panel and
 * fetches the profile over HTTP; without one it shows the login prompt and the default avatar. The
 * profile callback fills in the balances, nickname, avatar and membership badge, stores the
 * remaining amount, and may offer a third-party binding prompt. One shared click listener sends
 * each entry to an activity or a web page, and the cart badge counts rows in the local
 * shopping_cart table. Logout clears the "COOKIE" preferences and posts a logout request; on
 * success it removes the session keys and opens the login screen.
 */
package com.velmelio.mimo.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velmelio.mimo.R;
import com.velmelio.mimo.activity.CouponActivity;
import com.velmelio.mimo.activity.ThridLoginBindingActivity;
import com.velmelio.mimo.activity.WebViewActivity;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.MIMO;
import com.velmelio.mimo.order.LoginActivity;
import com.velmelio.mimo.order.OrderConsultActivity;
import com.velmelio.mimo.order.SettingActivity;
import com.velmelio.mimo.order.UserInfoActivity;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.order.address.EditAddressActivity;
import com.velmelio.mimo.util.CustomProgress;
import com.velmelio.mimo.util.Utils;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment {
    private static String TAG = "OrderFragment";
    //点击登录
    private TextView click_tv;
    private LinearLayout msg_LL;
    private TextView idtv, versionCode;
    private LinearLayout account_cancel_layout;
    private LinearLayout setting, share, contact, ShoppingCart;
    private LinearLayout proCycle;
    private LinearLayout Mimo;
    private LinearLayout orderCheck, address, Coupon, preferential_activity;
    private RelativeLayout id;
    private TextView order_num, cart_num, offer_num;
    private TextView yucun_tv, remain_TV, balance_TV, giftBalance_TV;
    private Button mRightbtn;
    private ImageView head_image;
    ImageView level_vip_IV;
    /**
     * sp is the "data" preferences file opened in init; editor is its single editor, which getInfo
     * and exit both use to write to it.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * token and uid are read from preferences once per init and reused by getInfo and
     * onHiddenChanged, while exit and the click handler read fresh values.
     */
    String token, uid;
    String remain, balance, giftBalance, level, headImgUrl;
    //绑定
    private String phone = "haha";
    private String email;
    String nickName;

    /**
     * Request code passed to every startActivityForResult call made from the click listener.
     */
    final int ORDER = 2;
    public OnClick onClick;
    private boolean isThrid = false;
    DBManager mDbManager;
    Tracker mTracker;
    GetApp app;
    /**
     * Boxed flag read in init (default true when the key is absent); getInfo uses it to choose
     * between the locally saved picture and the server avatar.
     */
    Boolean isThirdLogin;
    /**
     * Share results only produce a toast naming the platform; errors also log the throwable's
     * message when one is given.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only inflates the layout and fetches the analytics tracker; views are bound later in init,
     * and onResume relies on mTracker being set here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_order, container, false);

        app = (GetApp) getActivity().getApplication();
        mTracker = app.getDefaultTracker();

        return view;
    }

    /**
     * 绑定第三方登录
     */
    private void binding() {
        // The binding prompt is offered only when the account has no login phone (null, the text
        // "null", or empty).
        if (phone == null || "null".equals(phone) || "".equals(phone)) {

            // These email suffixes mark third-party accounts, and the same suffixes pick the
            // binding type below.
            if (email.contains("_qq") || email.contains("_wb") || email.contains("_wc")) {
                // GetApp.isDialog is a static gate: Cancel sets it false, so later profile
                // refreshes stop prompting, while Bind leaves it set, so the prompt can return on
                // the next refresh.
                if (GetApp.isDialog) {

                    // The dialog is shown before its window content is replaced, so the custom
                    // layout's buttons are looked up from the window rather than from a builder
                    // view.
                    final AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.dialog).create();
                    dlg.show();
                    Window window = dlg.getWindow();
                    window.setContentView(R.layout.promptbinding);
                    Button btn_Binding = window.findViewById(R.id.btn_Binding);
                    Button btn_Cancel = window.findViewById(R.id.btn_Cancel);
                    btn_Cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                            GetApp.isDialog = false;
                        }
                    });
                    btn_Binding.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Maps the suffix to the binding type, e.g. an email containing "_wb"
                            // gives "weibo"; if no suffix matches, type stays empty.
                            String type = "";
                            if (email.contains("_qq")) {
                                type = "qq";
                            } else if (email.contains("_wb")) {
                                type = "weibo";
                            } else if (email.contains("_wc")) {
                                type = "wechat";
                            }
                            Intent intent = new Intent(getActivity(), ThridLoginBindingActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("nickName", nickName);
                            Log.e("thridCode", type);
                            dlg.dismiss();
                            getActivity().startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen-view hit is sent each time the fragment resumes, not just on first display.
        mTracker.setScreenName("订单管理");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
        // init runs on every start, so views, listeners, the DB handle and the cart count are all
        // refreshed whenever the fragment comes back from being stopped.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Views are found through the activity rather than the fragment's own view, which works
        // because the inflated layout is attached by the time onStart runs.
        idtv = getActivity().findViewById(R.id.id_tv);
        click_tv = getActivity().findViewById(R.id.click_login_tv);
        msg_LL = getActivity().findViewById(R.id.msg_ll);
        id = getActivity().findViewById(R.id.id);
        account_cancel_layout = getActivity().findViewById(R.id.account_cancel_layout);
        orderCheck = getActivity().findViewById(R.id.orderCheck);
        ShoppingCart = getActivity().findViewById(R.id.shoppingCart);
        address = getActivity().findViewById(R.id.address);
        Coupon = getActivity().findViewById(R.id.coupon);
        share = getActivity().findViewById(R.id.share);
        Mimo = getActivity().findViewById(R.id.Mimo);
        preferential_activity = getActivity().findViewById(R.id.preferential_activity);
        proCycle = getActivity().findViewById(R.id.ProCycle);
        contact = getActivity().findViewById(R.id.contact);
        setting = getActivity().findViewById(R.id.settings);
        order_num = getActivity().findViewById(R.id.order_num);
        cart_num = getActivity().findViewById(R.id.cart_num);
        offer_num = getActivity().findViewById(R.id.offer_num);
        mRightbtn = getActivity().findViewById(R.id.mRightBtn);
        versionCode = getActivity().findViewById(R.id.text_versionCode);
        // Label is "V" + versionName + "版本", e.g. "1.2.0" becomes "V1.2.0版本"; an empty name gives
        // "V版本".
        versionCode.setText("V" + getVersionName() + "版本");
        head_image = getActivity().findViewById(R.id.head_image);
        yucun_tv = getActivity().findViewById(R.id.yucun_h5_tv);
        remain_TV = getActivity().findViewById(R.id.remain);
        balance_TV = getActivity().findViewById(R.id.balance);
        giftBalance_TV = getActivity().findViewById(R.id.gift_balance);
        level_vip_IV = getActivity().findViewById(R.id.level_vip_iv);
        sp = getActivity().getSharedPreferences("data", getActivity().MODE_PRIVATE);
        uid = sp.getString("uid", "");
        token = sp.getString("token", "");
        editor = sp.edit();
        Log.e(TAG, "-uid" + uid);
        /**
         * 判断是否是三方登入
         * */
        isThirdLogin = sp.getBoolean("isThirdLogin", true);
        Log.e(TAG, "isThirdLogin=" + isThirdLogin);

        // Signed in means a non-null uid with non-blank content; a uid of only spaces counts as
        // signed out and shows the login prompt.
        if (uid != null && !uid.trim().equals("")) {
            msg_LL.setVisibility(View.VISIBLE);
            click_tv.setVisibility(View.GONE);
            account_cancel_layout.setVisibility(View.VISIBLE);
            getInfo();
        } else {
            click_tv.setVisibility(View.VISIBLE);
            click_tv.setText("点击登录");
            msg_LL.setVisibility(View.GONE);
            account_cancel_layout.setVisibility(View.GONE);
            head_image.setImageDrawable(getResources().getDrawable(R.drawable.umeng_socialize_default_avatar));
        }

        // A fresh listener is created and attached on each init, replacing the one set on the
        // previous start.
        onClick = new OnClick();
        id.setOnClickListener(onClick);
        account_cancel_layout.setOnClickListener(onClick);
        orderCheck.setOnClickListener(onClick);
        ShoppingCart.setOnClickListener(onClick);
        address.setOnClickListener(onClick);
        Coupon.setOnClickListener(onClick);
        share.setOnClickListener(onClick);
        Mimo.setOnClickListener(onClick);
        preferential_activity.setOnClickListener(onClick);
        proCycle.setOnClickListener(onClick);
        contact.setOnClickListener(onClick);
        setting.setOnClickListener(onClick);
        yucun_tv.setOnClickListener(onClick);
        level_vip_IV.setOnClickListener(onClick);
        // The DB must be opened before updateCartNum at the end of init queries the shopping_cart
        // table.
        mDbManager = DBManager.getInstance(getActivity());
        mDbManager.open();
        mRightbtn = getActivity().findViewById(R.id.mRightBtn);
        // The top-right button opens the customer-service screen through Utils.
        mRightbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.setCustomService(getActivity());
            }
        });
        updateCartNum();
    }

    /**
     * Runs on both hide and show, since hidden is not checked, and reuses the uid cached by the
     * last init instead of re-reading preferences; the cart count refreshes only when signed in.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged");
        if (uid != null && !uid.trim().equals("")) {
            msg_LL.setVisibility(View.VISIBLE);
            click_tv.setVisibility(View.GONE);
            account_cancel_layout.setVisibility(View.VISIBLE);
            getInfo();
            updateCartNum();
        } else {
            click_tv.setText("点击登录");
            click_tv.setVisibility(View.VISIBLE);
            msg_LL.setVisibility(View.GONE);
            account_cancel_layout.setVisibility(View.GONE);
            head_image.setImageDrawable(getResources().getDrawable(R.drawable.umeng_socialize_default_avatar));
        }
    }

    /**
     * 获取用户信息
     */
    private void getInfo() {
        // Posts the consumer credentials, the cached token and uid, the app version and mobileType
        // "1"; the response must carry a boolean Success and a Data field.
        String path = MIMO.BETAURL + "UserCenter/AcquireUserInfo";
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", token);
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("mobileType", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

            // Network failures are only logged, so the panel keeps whatever values it showed
            // before.
            @Override
            public void onFailure(HttpException arg0, String msg) {
                Log.e(TAG, "userinfo.error:" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> msg) {
                try {
                    JSONObject userInfo = new JSONObject(msg.result);
                    Log.e(TAG, "userinfo.result:=" + userInfo.toString());
                    if (userInfo.getBoolean("Success")) {
                        // Data is read as a string and parsed again into an object; a missing key
                        // in it throws JSONException, which skips every update after that point.
                        JSONObject json = new JSONObject(userInfo.getString("Data"));
                        balance = json.getString("balance");
                        giftBalance = json.getString("giftBalance");
                        remain = json.getString("remain");
                        phone = json.getString("loginPhone");
                        email = json.getString("email");
                        level = json.getString("level");
                        headImgUrl = json.getString("headImgUrl");
                        nickName = json.getString("nickName");
                        // remain is saved before the attachment check, so it is stored even if the
                        // fragment has been detached by the time the response arrives.
                        editor.putString("remain", remain);
                        editor.commit();
                        // The response can arrive after the fragment leaves its activity;
                        // returning here avoids touching Glide, resources or views without a
                        // context.
                        if (getActivity() == null) {
                            return;
                        }
                        binding();
                        Log.e(TAG, "balance " + balance + "giftBalance" + giftBalance + "remain" + remain + "level" + level + "headImgUrl" + headImgUrl);
                        String picturePath = sp.getString("picturePath", "");
                        Log.e(TAG, "picturePath:= " + picturePath);
                        Log.e(TAG, "balance====" + balance + "remain=" + remain + "giftBalance=" + giftBalance + "level" + level + "nickName" + nickName + "headImgUrl" + headImgUrl);
                        // Third-party accounts show the locally saved picturePath; other accounts
                        // load headImgUrl from the server.
                        if (isThirdLogin.equals(true)) {
                            Glide.with(getActivity()).load(picturePath).into(head_image);
                        } else if (isThirdLogin.equals(false)) {
                            Glide.with(getActivity()).load(headImgUrl).into(head_image);
                        }

                        idtv.setText(nickName);
                        remain_TV.setText(remain);
                        giftBalance_TV.setText(giftBalance);
                        balance_TV.setText(balance);
                        // The four known level names each map to a badge drawable; any other value
                        // leaves the current badge image unchanged.
                        if (level.equals("普通会员")) {
                            level_vip_IV.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.putong_vip_iv));
                        } else if (level.equals("银卡会员")) {
                            level_vip_IV.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.yin_vip_iv));
                        } else if (level.equals("金卡会员")) {
                            level_vip_IV.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.jin_vip_iv));
                        } else if (level.equals("钻石会员")) {
                            level_vip_IV.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.zuanshi_vip_iv));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * update cart num
     */
    public void updateCartNum() {
        new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the row count is used: 3 rows show "3" on the badge, 0 rows hide it, and a null
            // cursor leaves the badge as it was.
            cursor = mDbManager.findAll("shopping_cart",
                    new String[]{"xml_text", "type", "name", "page",
                            "binding", "thumbnail", "cover", "photo_list", "_id",
                            "allphoto_list", "papertype", "_workid",
                            "print_photo_count", "_printworkid"});
            if (cursor != null) {
                int cartCount = cursor.getCount();
                if (cartCount > 0) {
                    cart_num.setText("" + cartCount);
                    cart_num.setVisibility(View.VISIBLE);
                } else {
                    cart_num.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally so it is released even when updating the badge
            // throws; errors while closing are ignored.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 账号退出确认弹窗
     */
    public void accountExit() {
        // Shows a confirmation dialog with one message line; the second message view is hidden.
        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.createdialog2);
        TextView message = window.findViewById(R.id.message);
        TextView message2 = window.findViewById(R.id.message2);
        message2.setVisibility(View.GONE);
        LinearLayout cancel = window.findViewById(R.id.cancel);
        LinearLayout confirm = window.findViewById(R.id.confirm);
        message.setText("确定注销账号？");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "COOKIE" preferences are cleared before the logout request is sent, so they
                // are gone even if that request later fails.
                SharedPreferences preference = getActivity().getSharedPreferences("COOKIE", getActivity().MODE_PRIVATE);
                SharedPreferences.Editor edit = preference.edit();
                edit.clear();
                edit.commit();
                dlg.dismiss();
                exit();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Opens the in-app browser, passing the page address and title as the "URL" and "title"
     * extras.
     */
    public void startWebView(String url, String title) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("title", title);
        startActivity(intent);

    }

    /**
     * 退出
     */
    public void exit() {
        // Uses MIMO.Path rather than the BETAURL base used by getInfo, and reads token and uid
        // straight from preferences instead of the cached fields.
        String path = MIMO.Path + "Logout";
        RequestParams params = new RequestParams();
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("mobileType", "1");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // A non-cancelable progress dialog covers the request; it is dismissed on failure
                // and after the response parses.
                CustomProgress.show(getActivity(), "请稍候...", false, true, null);
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(getActivity(), "注销失败请重试", Toast.LENGTH_LONG).show();
                CustomProgress.disms();

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    CustomProgress.disms();
                    // When Success is false nothing is removed and the screen stays as it is.
                    if (json.getBoolean("Success")) {
                        // Removes every session key this fragment and the login flow use, so the
                        // next init sees an empty uid and shows the login prompt.
                        editor.remove("token");
                        editor.remove("uid");
                        editor.remove("islogin");
                        editor.remove("email");
                        editor.remove("password");
                        editor.remove("picturePath");
                        editor.remove("isThirdLogin");
                        editor.commit();
                        account_cancel_layout.setVisibility(View.GONE);
                        CustomProgress.disms();
                        // Sets a static flag on MyWorksFragment so it can detect that the account
                        // was logged out.
                        MyWorksFragment.isCancellation = true;
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Single listener shared by every entry on the tab; it dispatches on the clicked view's id,
     * and ids it doesn't list do nothing.
     */
    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.id:
                    // Reads uid fresh from preferences, so a login finished elsewhere takes effect
                    // at once: signed out opens LoginActivity, signed in opens UserInfoActivity.
                    if (sp.getString("uid", "") == null || sp.getString("uid", "").trim().equals("")) {
                        intent.setClass(getActivity(), LoginActivity.class);
                    } else {
                        intent.setClass(getActivity(), UserInfoActivity.class);
                    }
                    startActivityForResult(intent, ORDER);
                    break;
                case R.id.yucun_h5_tv:
                    startWebView("http://r.xiumi.us/board/v5/2ae8j/27738220", "什么是预存");
                    break;
                case R.id.level_vip_iv:
                    // The membership page receives the current level as a query parameter, taken
                    // from the last successful getInfo.
                    startWebView("http://i.photoprint.example/musercenter/welfarelevel?level=" + level + "#app", "会员等级");
                    break;
                case R.id.orderCheck:
                    intent.setClass(getActivity(), OrderConsultActivity.class);
                    startActivityForResult(intent, ORDER);
                    break;
                case R.id.address:
                    intent.setClass(getActivity(), EditAddressActivity.class);
                    startActivityForResult(intent, ORDER);
                    break;
                case R.id.shoppingCart:
                    intent.setClass(getActivity(), CartActivity.class);
                    startActivityForResult(intent, ORDER);

                    break;
                case R.id.settings:
                    intent.setClass(getActivity(), SettingActivity.class);
                    startActivityForResult(intent, ORDER);
                    break;
                case R.id.coupon:
                    // Coupons need a signed-in user; otherwise a toast asks the user to log in and
                    // no activity starts.
                    if (sp.getString("uid", "") == null || sp.getString("uid", "").trim().equals("")) {
                        Toast.makeText(getActivity(), "未登录，请登录！", Toast.LENGTH_SHORT).show();
                    } else {
                        intent.setClass(getActivity(), CouponActivity.class);
                        // Type "see" is passed to CouponActivity when it is opened from this tab.
                        intent.putExtra("Type", "see");
                        startActivity(intent);
                    }
                    break;
                case R.id.preferential_activity:
                    startWebView("http://www.photoprint.example/apppage/activity#app", "优惠活动");
                    break;

                case R.id.share:
                    // Opens the share panel with one fixed image and four platforms; results are
                    // reported through umShareListener.
                    UMImage image = new UMImage(
                            getActivity(),
                            "http://cdn1.photoprint.example/apk/appshare1201.jpg");
                    new ShareAction(getActivity())
                            .withMedia(image)
                            .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                                    SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener).open();
                    break;
                case R.id.Mimo:
                    startWebView("http://www.photoprint.example/static/app/page/about.html#app", "光影冲印");
                    break;
                case R.id.ProCycle:
                    startWebView("http://www.photoprint.example/static/app/page/period.html#app", "制作周期");
                    break;
                case R.id.contact:
                    startWebView("http://www.photoprint.example/static/app/page/contact.html#app", "联系我们");
                    break;
                case R.id.account_cancel_layout:
                    accountExit();
                    break;
            }
        }

    }

    /**
     * Reads the app's own versionName from the PackageManager and returns an empty string if the
     * package lookup fails.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        String versionName = "";
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
