/*
 * Shows one order's details from JSON passed in the launching intent and lets the user pay for it
 * or cancel it. onCreate binds the views, parses the intent JSON into fields, then fills the
 * screen and adds one row per book, each cover image fetched on its own thread. A string tag on
 * the payment row holds the chosen payment mode; the radio listener, the balance lookup and the
 * submit button all read and rewrite it, and submit sends the order to Alipay, WeChat Pay or
 * stored-value requests made with xUtils HTTP. Stored-value and mixed payments first register the
 * order with the server, then pay whatever amount remains.
 */
package com.velmelio.mimo.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AliPayManager;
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
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single order's payment screen; the fields below are filled from the intent JSON
 * in initData and read by the display, balance and payment code.
 */
public class OrderPayActivity extends BaseActivity {

    private static final String TAG = "OrderPayActivity";

    LinearLayout backIV;
    TextView rightTV;
    TextView middleTV;

    ViewGroup orderinfo_items;
    LinearLayout payment_money_LL;

    TextView addressTV;
    TextView nameTV;
    TextView phoneNumTV;
    TextView orderCodeTV;
    TextView optionTV;
    TextView deliveryPriceTV;
    TextView remarkTV;
    TextView totalPriceTV;
    TextView isUseTV;

    Button postOrderBtn;

    String orderId;
    String payOrderCode;

    String promotionCode;
    String payStatusName;

    String payStatus;
    String totalMoney;
    String remark;
    String diliveryFee;
    String diliveryTypeName;
    String orderCode;
    String phone;
    String userName;
    String address;

    JSONArray worklist;
    JSONObject data;

    DecimalFormat df;
    double deliveryPrice;
    /**
     * Amount left to pay once stored and gift balance are used, in yuan; set by the balance lookup
     * and shown when switching from stored value to Alipay or WeChat.
     */
    double realPayMoney;
    private TextView payment_TV;
    private RadioGroup payment_RG;
    private RadioButton alipay_RB;
    private RadioButton wechatpay_RB;
    private RadioButton yucunpay_RB;
    TextView balanceTV;
    private TextView more_money_TV;
    private TextView gift_balance_TV;
    TextView mPromot_TV;
    LinearLayout choose_payment_LL;
    private LinearLayout tips_LL;
    LinearLayout gift_balance_LL;
    TextView balance_tipsTV;
    /**
     * Its tag is the payment mode: "0" none or must choose, "1" Alipay, "2" WeChat, "3" stored
     * value only, "4" stored value plus Alipay, "5" stored value plus WeChat.
     */
    RelativeLayout payment_LL;
    RelativeLayout integral_Rl;
    /**
     * Stored balance from the last AcquireBalance reply; gift_money below is the gifted balance
     * from the same reply.
     */
    private double yucun_money;
    /**
     * Toggles the payment chooser: true means the next tap on the payment row opens it, false
     * means the next tap closes it.
     */
    boolean isShow = true;

    private IWXAPI api;
    private double gift_money;

    GetApp application;
    Tracker mTracker;
    private LinearLayout main;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_order_pay);

        // 获取当前应用的Tracker对象
        application = (GetApp) getApplicationContext();
        mTracker = application.getDefaultTracker();


        // Registers once here; WechatPay registers again with the appid the server returns before
        // each pay request.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Order matters: initData formats with df and touches the radio and promotion views, so
        // initialView must run first, and getOrderdetail reads the fields initData fills.
        initialView();
        initData();
        getOrderdetail();

    }

    private void initData() {
        // The whole order arrives as one JSON string; every field below is read from it with
        // getString, so a missing key throws.
        String s = getIntent().getStringExtra("data");
        try {
            data = new JSONObject(s);
            worklist = data.getJSONArray("WorksList");
            address = data.getString("Address");
            userName = data.getString("UserName");
            phone = data.getString("Phone");
            orderCode = data.getString("OrderCode");
            diliveryTypeName = data.getString("DiliveryTypeName");
            diliveryFee = data.getString("DiliveryFee");
            remark = data.getString("Remark");
            totalMoney = data.getString("TotalMoney");
            payStatus = data.getString("PayStatus");

            payStatusName = data.getString("PayStatusName");
            promotionCode = data.getString("PromotionCode");
            payOrderCode = data.getString("PayOrderCode");
            orderId = data.getString("Id");
            Log.e("OrderPayActivity", "Id: "+ orderId);
            String promotionDiscount = data.getString("PromotionDiscount");

            // The fee may carry a currency sign, e.g. "￥12.00" parses to 12.0; this value is later
            // subtracted from the order total to get the book amount.
            deliveryPrice = Double.parseDouble(diliveryFee.replace("￥", ""));


            // The server may send the text "null" rather than omitting the key, so both that and
            // empty count as no discount. A discount of "5" shows as "￥-5.00" and blocks
            // stored-value payment.
            if (!(promotionDiscount == null) && !promotionDiscount.equals("null") && !promotionDiscount.equals("")) {
                String promot_money = df.format(Double.parseDouble(promotionDiscount));
                yucunpay_RB.setEnabled(false);
                mPromot_TV.setText("￥-" + promot_money);
                mPromot_TV.setTextColor(getResources().getColor(R.color.orange2));
                Toast.makeText(this, "优惠券与预存支付不能同时使用", Toast.LENGTH_LONG).show();
            } else {
                mPromot_TV.setText("");
                mPromot_TV.setTextColor(getResources().getColor(R.color.orange2));
            }
            // Picking a method rewrites the payment tag; a stored-value choice made earlier (tag
            // "3") turns Alipay into "4" or WeChat into "5" and shows the reduced amount instead
            // of the full total.
            payment_RG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.alipay_rb:
                            Log.e(TAG, "getTag: " + payment_LL.getTag().toString());
                            // Tag "3" here means stored value was just chosen and its balance
                            // fetched, so realPayMoney already holds the remainder; otherwise the
                            // full order total is shown.
                            if (payment_LL.getTag().toString().equals("3")) {
                                payment_LL.setTag("4");
                                String realMoney = df.format(realPayMoney);
                                totalPriceTV.setText("￥" + realMoney);
                            } else {
                                payment_LL.setTag("1");
                                String realMoney = df.format(Double.parseDouble(totalMoney));
                                totalPriceTV.setText("￥" + realMoney);
                            }

                            payment_TV.setText("支付宝");
                            choose_payment_LL.setVisibility(View.GONE);
                            payment_money_LL.setVisibility(View.INVISIBLE);
                            gift_balance_LL.setVisibility(View.INVISIBLE);
                            break;

                        case R.id.wechatpay_rb:
                            Log.e(TAG, "getTag: " + payment_LL.getTag().toString());
                            if (payment_LL.getTag().toString().equals("3")) {
                                payment_LL.setTag("5");
                                String realMoney = df.format(realPayMoney);
                                totalPriceTV.setText("￥" + realMoney);
                            } else {
                                payment_LL.setTag("2");
                                String realMoney = df.format(Double.parseDouble(totalMoney));
                                totalPriceTV.setText("￥" + realMoney);
                            }
                            payment_TV.setText("微信支付");
                            choose_payment_LL.setVisibility(View.GONE);
                            payment_money_LL.setVisibility(View.INVISIBLE);
                            gift_balance_LL.setVisibility(View.INVISIBLE);

                            break;
                        // Stored value sets tag "3" before fetching the balance; the reply handler
                        // recomputes the remainder and may reset the tag to "0" when both balances
                        // are zero.
                        case R.id.yucunpay_rb:
                            payment_TV.setText("预存支付");
                            payment_LL.setTag("3");
                            getYuCunMoney();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Any missing key or bad number stops parsing here, leaving later fields null and the
            // radio listener unattached.
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a screen-view hit on every resume, not just the first show.
        mTracker.setScreenName("订单信息(订单管理中的界面)");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void initialView() {
        // Pattern gives exactly two decimals and at least one integer digit: 0.5 becomes "0.50",
        // 12 becomes "12.00".
        df = new DecimalFormat("######0.00");
        main = findViewById(R.id.main);
        backIV = findViewById(R.id.back);
        rightTV = findViewById(R.id.right_tv);
        middleTV = findViewById(R.id.middle_tv);
        middleTV.setText("订单信息");

        orderinfo_items = findViewById(R.id.orderinfo_items);

        addressTV = findViewById(R.id.addressTV);
        nameTV = findViewById(R.id.nameTV);
        phoneNumTV = findViewById(R.id.phoneNumTV);
        orderCodeTV = findViewById(R.id.orderCodeTV);
        optionTV = findViewById(R.id.optionTV);
        deliveryPriceTV = findViewById(R.id.deliveryPriceTV);
        remarkTV = findViewById(R.id.remarkTV);
        totalPriceTV = findViewById(R.id.totalPriceTV);
        isUseTV = findViewById(R.id.isUseTV);

        postOrderBtn = findViewById(R.id.postOrderBtn);

        backIV.setOnClickListener(onClickListener);

        balanceTV = findViewById(R.id.balance_tv);
        balance_tipsTV = findViewById(R.id.balance_tips);
        payment_LL = findViewById(R.id.payment_ll);
        choose_payment_LL = findViewById(R.id.choose_payment_ll);
        alipay_RB = findViewById(R.id.alipay_rb);
        alipay_RB.setCompoundDrawablePadding(25);
        wechatpay_RB = findViewById(R.id.wechatpay_rb);
        wechatpay_RB.setCompoundDrawablePadding(25);
        yucunpay_RB = findViewById(R.id.yucunpay_rb);
        yucunpay_RB.setCompoundDrawablePadding(25);
        payment_RG = findViewById(R.id.payment_rg);
        payment_TV = findViewById(R.id.payment_tv);
        payment_money_LL = findViewById(R.id.payment_money_ll);
        // The payment row is clickable itself; its click resets the tag to "0" and toggles the
        // chooser.
        payment_LL.setOnClickListener(onClickListener);
        tips_LL = findViewById(R.id.tips_11);
        more_money_TV = findViewById(R.id.more_money);
        gift_balance_LL = findViewById(R.id.gift_balance_ll);
        gift_balance_TV = findViewById(R.id.gift_balance_tv);
        mPromot_TV = findViewById(R.id.disprice);
        integral_Rl = findViewById(R.id.integral_rl);
        integral_Rl.setVisibility(View.GONE);

    }

    /**
     * 记录那种打印书和打印费
     *
     * @param worklist
     */
    public void addOrderInfoItems(JSONArray worklist) {
        // Each work becomes one row; a failing entry is logged and skipped while the rest still
        // get added.
        for (int i = 0; i < worklist.length(); i++) {
            try {
                String url = worklist.getJSONObject(i).getString("CoverImgUrl");
                String type = worklist.getJSONObject(i).getString("ProductName");
                String page = worklist.getJSONObject(i).getString("Page");
                String BookName = worklist.getJSONObject(i).getString("Name");
                String totalPrice = worklist.getJSONObject(i).getString("TotalMoney");
                String count = worklist.getJSONObject(i).getString("Count");
                String color = worklist.getJSONObject(i).getString("Color");
                // CoverImgUrl is a path relative to the site root, which is prepended here.
                addOrderInfoItem(MIMO.BETAURL.substring(0, MIMO.BETAURL.length() - 7) + url, type, page, BookName,
                        totalPrice, count, color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加单个item
     */
    public void addOrderInfoItem(String url, String type, String page, String bookName, String totalPrice, String count, String color) {
        // Inflated without attaching so the row gets the container's layout params, then added by
        // addView at the end.
        ViewGroup order = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.order_detail_item, orderinfo_items, false);
        ImageView imageview = order.findViewById(R.id.imageView);
        TextView typeTV = order.findViewById(R.id.typeTV);
        TextView pageTV = order.findViewById(R.id.pageTV);
        TextView bookNameTV = order.findViewById(R.id.bookNameTV);
        TextView book_count = order.findViewById(R.id.book_count);
        TextView totalPriceTV = order.findViewById(R.id.totalPriceTV);
        TextView colorTV = order.findViewById(R.id.colorTV);

        // Loads asynchronously; the row is added and shown before its image arrives.
        getBitMapFromUrl(url, imageview);

        typeTV.setText("  " + type);
        pageTV.setText("  " + page + "p");
        bookNameTV.setText(bookName);
        book_count.setText(count);
        totalPriceTV.setText("￥" + totalPrice);
        totalPriceTV.setTextColor(getResources().getColor(R.color.orange2));

        //判断图片是四色还是六色
        if (color.equals("4")) {
            // Only "4" and "6" get a label; any other value hides the color field.
            colorTV.setText("四色");
        } else if (color.equals("6")) {
            colorTV.setText("六色");
        } else {
            colorTV.setVisibility(View.GONE);
        }

        orderinfo_items.addView(order);
    }

    /**
     * 从网络获取图片
     *
     * @param url
     */
    public void getBitMapFromUrl(final String url, final ImageView imageview) {
        // Network access runs on a plain thread, and only setImageBitmap is posted back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    URL myFileURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myFileURL
                            .openConnection();
                    //链接超时
                    conn.setConnectTimeout(6000);
                    // Only the connect timeout of six seconds is set; reads use the connection's
                    // default.
                    conn.setDoInput(true);//可调用getInputStream()
                    conn.setUseCaches(false);
                    InputStream is = conn.getInputStream();
                    // decodeStream returns null for data it cannot decode, and that null is still
                    // set on the image view.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    final Bitmap bitmap2 = bitmap;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageview.setImageBitmap(bitmap2);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取订单详细
     */
    public void getOrderdetail() {
        // Address parts are stored with "$" between them; each "$" becomes a space for display.
        String address1 = address.replace("$", " ");

        addressTV.setText(address1);
        nameTV.setText(userName);
        phoneNumTV.setText(phone);
        orderCodeTV.setText(orderCode);
        optionTV.setText(diliveryTypeName);
        deliveryPriceTV.setText("￥" + diliveryFee.replace("￥", ""));
        deliveryPriceTV.setTextColor(getResources().getColor(R.color.orange2));

        remarkTV.setText(remark);

        totalPriceTV.setText("￥" + totalMoney);
        // Parses the total as a number, so a non-numeric TotalMoney throws here.
        totleMoney_int = Double.parseDouble(totalMoney);


        if (promotionCode != null && !promotionCode.equals("") && !promotionCode.equals("null")) {
            isUseTV.setVisibility(View.VISIBLE);
        } else {
            isUseTV.setVisibility(View.GONE);
        }

        // PayStatus "1" is the only case that shows the submit button and cancel link and attaches
        // their listeners; otherwise the button just reads as paid and has no click handler.
        if (payStatus.equals("1")) {

            postOrderBtn.setVisibility(View.VISIBLE);
            rightTV.setVisibility(View.VISIBLE);
            rightTV.setText("撤销");
            postOrderBtn.setOnClickListener(onClickListener);
            rightTV.setOnClickListener(onClickListener);

        } else {
            rightTV.setVisibility(View.GONE);
            postOrderBtn.setText("已支付");
        }

        //book数组的添加
        addOrderInfoItems(worklist);

        // Dismisses any progress dialog still open from the screen that launched this one.
        CustomProgress.disms();

    }

    /**
     * 获取预存余额
     */
    private void getYuCunMoney() {

        // Fetches stored and gift balances so the payable remainder can be computed before
        // stored-value payment.
        String url = MIMO.BETAURL + "UserCenter/AcquireBalance";
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
            /*判断用户是否登录*/
        if (!(sp.getString("uid", "") != null) || sp.getString("uid", "").trim().equals("")) {

            // A blank user id closes the screen instead of requesting the balance.
            Toast.makeText(OrderPayActivity.this, "未登录，请登录！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        RequestParams params = new RequestParams();

        // The same four credentials (consumer key, secret, token, user id) go with every user
        // request in this class.
        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token", ""));
        params.addBodyParameter("user_id", sp.getString("uid", ""));
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                CustomProgress.show(OrderPayActivity.this, "请稍候...", false, false, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CustomProgress.disms();

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    Log.e("OrderPayActivity", "jsonObject，红包: " + jsonObject);
                    String Success = jsonObject.getString("Success");
                    String Msg = jsonObject.getString("Msg");

                    String Level = jsonObject.getString("Level");

                    // A reply whose Success is not "true" leaves the display and tag unchanged and
                    // shows no message.
                    if (Success.equals("true")) {
                            // Only logged; the tag decisions below read payment_LL directly.
                            String getTag = payment_LL.getTag().toString();
                            Log.e(TAG, "getTag: " + payment_LL.getTag().toString());
                            payment_money_LL.setVisibility(View.VISIBLE);
                            gift_balance_LL.setVisibility(View.VISIBLE);

                            JSONObject data = jsonObject.getJSONObject("Data");
                            String balance = data.getString("Balance");
                            String giftBalance = data.getString("GiftBalance");

                            //预存金额
                            yucun_money = Double.parseDouble(balance);
                            Log.e(TAG, "yucun_money=" + Double.parseDouble(balance));
                            // 获取用户当前余额赠送金额
                            gift_money = Double.parseDouble(giftBalance);
                            Log.e(TAG, "gift_money=" + gift_money);

                            // With nothing in either balance, the tag falls back to "0" so submit
                            // asks for another method, though the amounts below are still
                            // computed.
                            if (yucun_money == 0 && gift_money == 0) {
                                payment_LL.setTag("0");
                            }

                            //订单金额减去运费
                            Double bookMoney = Double.parseDouble(totalMoney) - (deliveryPrice);
                            // Worked case: total 50 and delivery 10 give book money 40; gift 15
                            // leaves 25; stored 20 gives 10 + 25 − 20 = 15 to pay, shown as
                            // "￥15.00".
                            Log.e(TAG, "四个价格 " + bookMoney + "---" + deliveryPrice + "---" + yucun_money + "---" + gift_money);

                            //赠送余额
                            gift_balance_TV.setText(giftBalance);
                            balanceTV.setText(balance);
                            //书款减去赠送余额
                            double useGiftBalance = bookMoney - gift_money;
                            // The gift balance only offsets book money, never the delivery fee;
                            // stored balance then offsets the rest.
                            Log.e(TAG, "useGiftBalance=" + useGiftBalance);

                            String realMoney;
                            //书款减去赠送余额小于0时，将其置为0进行运算
                            if (useGiftBalance < 0) {
                                // Gift covers all book money: with delivery 10 and stored 20, 10 +
                                // 0 − 20 = −10, so nothing is left and the chooser closes.
                                useGiftBalance = 0;
                                realPayMoney =  deliveryPrice + useGiftBalance - yucun_money;
                                realMoney = df.format(realPayMoney);
                                // realMoney was formatted before this clamp, so the positive
                                // branch shows the same unclamped value.
                                if (realPayMoney <= 0) {
                                    realPayMoney = 0;

                                    //要付款的金额为0
                                    totalPriceTV.setText("￥" + realPayMoney);
                                    choose_payment_LL.setVisibility(View.GONE);
                                    balance_tipsTV.setVisibility(View.INVISIBLE);
                                } else {
                                    // Positive remainder: the user must top up with Alipay or
                                    // WeChat, so the stored-value radio is hidden and the extra
                                    // amount is shown.
                                    realPayMoney = deliveryPrice + useGiftBalance -
                                            yucun_money;

                                    balance_tipsTV.setVisibility(View.VISIBLE);

                                    //设置布局
                                    tips_LL.setVisibility(View.VISIBLE);
                                    yucunpay_RB.setVisibility(View.GONE);

                                    more_money_TV.setText("￥"+ realMoney);
                                    totalPriceTV.setText("￥"+ realMoney);
                                    more_money_TV.setTextColor(getResources().getColor(
                                            R.color.orange2));
                                }
                            } else if ((deliveryPrice + useGiftBalance - yucun_money) <= 0){
                                // Gift did not cover everything but stored balance covers the
                                // rest, so the total reads zero and no other method is needed.
                                totalPriceTV.setText("￥0.00");
                                choose_payment_LL.setVisibility(View.GONE);
                                balance_tipsTV.setVisibility(View.INVISIBLE);
                            } else {
                                // Example: book money 40, gift 10 leaves 30; delivery 10 and
                                // stored 25 give 10 + 30 − 25 = 15.
                                realPayMoney = deliveryPrice + useGiftBalance - yucun_money;
                                realMoney = df.format(realPayMoney);
                                Log.e(TAG, "realMoney: " + realMoney);

                                balance_tipsTV.setVisibility(View.VISIBLE);
                                //设置布局
                                tips_LL.setVisibility(View.VISIBLE);
                                yucunpay_RB.setVisibility(View.GONE);

                                more_money_TV.setText("￥" + realMoney);
                                totalPriceTV.setText("￥" + realMoney);
                                more_money_TV.setTextColor(getResources().getColor(R.color.orange2));
                            }

                            // Shows the server message only after a successful balance reply.
                            Toast.makeText(OrderPayActivity.this, Msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                CustomProgress.disms();
                // Failing to fetch balances cancels the stored-value choice and restores the full
                // order total.
                payment_LL.setTag("0");
                totalPriceTV.setText("￥" + totalMoney);
                realPayMoney = Double.parseDouble(totalMoney);
                Toast.makeText(OrderPayActivity.this, "获取余额失败!", Toast.LENGTH_SHORT).show();

            }
        });
    }

    double totleMoney_int;

    /**
     * 撤销是弹出对话框
     *
     */

    public void excuteDelOrder() {

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // show() comes before setContentView so the custom layout replaces the dialog's default
        // content instead of being replaced when the dialog builds it.
        dlg.show();

        Window window = dlg.getWindow();

        window.setContentView(R.layout.createdialog2);

        TextView message = window.findViewById(R.id.message);

        TextView message2 = window.findViewById(R.id.message2);

        LinearLayout cancel = window.findViewById(R.id.cancel);
        LinearLayout confirm = window.findViewById(R.id.confirm);

        message.setText("订单即将撤销");
        message2.setText("是否继续？");

        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel request sends app version and mobileType "1" alongside the order id.
                String consumer_key = MIMO.Consumer_key;
                String consumer_secret = MIMO.Consumer_secret;
                String url = MIMO.BETAURL + "UserCenter/CancelOrderById";

                RequestParams ps = new RequestParams();

                ps.addBodyParameter("consumer_key", consumer_key);
                ps.addBodyParameter("consumer_secret", consumer_secret);
                ps.addBodyParameter("versionName", GetApp.versionName);
                ps.addBodyParameter("mobileType", "1");


                SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                // Token and user id are added only when the saved login flag is set; otherwise the
                // request carries just keys, version and order id.
                if (sp.getBoolean("islogin", false)) {

                    String oauth_token = sp.getString("token", "");
                    String user_id = sp.getString("uid", "");
                    ps.addBodyParameter("oauth_token", oauth_token);
                    ps.addBodyParameter("user_id", user_id);

                }
                ps.addBodyParameter("orderId", orderId);

                // Progress dialog is cancelable, unlike the ones used for payment requests.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        CustomProgress.show(OrderPayActivity.this, "加载中...", false, true, null);
                    }
                });
                HttpUtils http = new HttpUtils();
                // The dialog is dismissed right after this send, before any reply arrives.
                http.send(HttpRequest.HttpMethod.POST, url, ps, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        CustomProgress.disms();
                        Toast.makeText(OrderPayActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        String json = responseInfo.result;
                        try {

                            JSONObject object = new JSONObject(json);
                            // getBoolean requires Success to be a boolean or "true"/"false" text;
                            // otherwise it throws and the progress dialog stays open.
                            final Boolean isSuccess = object.getBoolean("Success");

                            OrderPayActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    CustomProgress.disms();

                                    if (isSuccess) {


                                        Intent intent = new Intent(OrderPayActivity.this, OrderConsultActivity.class);
                                        // Returns the row position received from the caller, or -1
                                        // if none was passed, with result code 0.
                                        intent.putExtra("position", getIntent().getIntExtra("position", -1));
                                        setResult(0, intent);

                                        Toast.makeText(OrderPayActivity.this, "撤销成功!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(OrderPayActivity.this, "撤销失败!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dlg.dismiss();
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
     * 按钮监听
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the back button, the cancel link, the submit button and the
            // payment row.
            switch (v.getId()) {

                case R.id.back:
                    finish();
                    break;
                case R.id.right_tv:
                    excuteDelOrder();
                    break;
                case R.id.postOrderBtn:

                    SharedPreferences sharedPreferences = getSharedPreferences("orderId", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    //存入支付的OrderId
                    editor.putString("OrderId", orderId);
                    // Saves the order id synchronously before any payment starts, so later screens
                    // can read it from the "orderId" preferences.
                    editor.commit();

                    // Dispatch on the payment tag; any tag other than "0" to "5" does nothing.
                    if (payment_LL.getTag().equals("0")) {
                        Toast.makeText(OrderPayActivity.this, "请选择其中一种支付方式", Toast.LENGTH_SHORT).show();
                    } else if (payment_LL.getTag().toString().equals("1")) {//支付宝

                            //发送支付宝请求
                        String callBackUrl = MIMO.BETAURL.substring(0, MIMO.BETAURL
                                .length() - 7) + "Order/AlipayBASDKNotify";
                        // Plain Alipay charges the full order total, not a remainder.
                        AliPay(totalMoney, callBackUrl);

                    }
                    else if (payment_LL.getTag().toString().equals("2")) {//微信
                        // Plain WeChat leaves the amount to the server, which prepares the pay
                        // data from the order id.
                        String url =  MIMO.BETAURL + "UserCenter/PrepareWeChatPayData";
                        WechatPay(url);

                    }
                    else if (payment_LL.getTag().toString().equals("3")
                            || payment_LL.getTag().toString().equals("4")
                            || payment_LL.getTag().toString().equals("5")) {

                        // Tags 3, 4 and 5 all start by registering the stored-value use; the
                        // second step depends on the tag.
                        Log.e(TAG, "调用OrderByStoreValue" );
                        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);

                        if (!(sp.getString("uid","") != null) ||  sp.getString("uid","").trim().equals("")){
                            Toast.makeText(OrderPayActivity.this,"未登录，请登录！",Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }

                        String url =  MIMO.BETAURL + "UserCenter/OrderByStoreValue";

                        RequestParams params = new RequestParams();
                        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                        params.addBodyParameter("oauth_token", sp.getString("token", ""));
                        params.addBodyParameter("user_id", sp.getString("uid", ""));

                        params.addBodyParameter("OrderId", orderId);
                        // Promotion is sent empty; a promotion already disables the stored-value
                        // radio.
                        params.addBodyParameter("Promotion","");


                        HttpUtils utils = new HttpUtils();
                        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                CustomProgress.show(OrderPayActivity.this, "请稍候...", false, false, null);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                CustomProgress.disms();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    Log.e(TAG, "OrderByStoreValue,onSuccess: " + jsonObject);
                                    String Success = jsonObject.getString("Success");
                                    String Msg = jsonObject.getString("Msg");
                                    // On failure the server message is shown and no payment step
                                    // follows.
                                    if (Success.equals("true")) {
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    JSONObject OrderList = data.getJSONObject("OrderList");
                                    // The remaining price comes from the server reply, not from
                                    // realPayMoney computed on the device; the key is spelled as
                                    // the server sends it.
                                    String realOrderPrice = OrderList.getString("realOrderMoeny");//实际支付总价
                                    Log.e(TAG, "realOrderPrice:=== "+ realOrderPrice);

                                        //使用余额支付的时候，请求到此处
                                        if (payment_LL.getTag().toString().equals("3")) {

                                            // Stored value alone: a second call, BalancePay,
                                            // settles the order with an empty password.
                                            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);

                                            if (!(sp.getString("uid","") != null) ||  sp.getString("uid","").trim().equals("")){
                                                Toast.makeText(OrderPayActivity.this,"未登录，请登录！",Toast.LENGTH_SHORT).show();
                                                finish();
                                                return;
                                            }

                                            String url =  MIMO.BETAURL + "UserCenter/BalancePay";

                                            RequestParams params = new RequestParams();
                                            params.addBodyParameter("consumer_key", MIMO.Consumer_key);
                                            params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
                                            params.addBodyParameter("oauth_token", sp.getString("token", ""));
                                            params.addBodyParameter("user_id", sp.getString("uid", ""));

                                            params.addBodyParameter("orderId", orderId);
                                            params.addBodyParameter("password","");

                                            HttpUtils utils = new HttpUtils();
                                            utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                                                @Override
                                                public void onStart() {
                                                    super.onStart();
                                                    CustomProgress.show(OrderPayActivity.this, "请稍候", false, false, null);
                                                }

                                                @Override
                                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                                    CustomProgress.disms();
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                                                        Log.e(TAG, "result: " + jsonObject);
                                                        String Msg = jsonObject.getString("Msg");

                                                        // The result screen opens on any parsed reply, with
                                                        // Success carried as a flag (false if absent); this
                                                        // screen stays open.
                                                        Intent intent = new Intent();
                                                        intent.putExtra("Success", jsonObject.optBoolean("Success"));
                                                        intent.setClass(OrderPayActivity.this, PaySuccessActivity.class);
                                                        startActivity(intent);
                                                        Toast.makeText(OrderPayActivity.this, Msg, Toast.LENGTH_SHORT).show();
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(HttpException e, String s) {

                                                    CustomProgress.disms();
                                                    Toast.makeText(OrderPayActivity.this, "连接失败请重试！！！", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                        //使用余额和支付宝
                                        else if (payment_LL.getTag().toString().equals("4"))
                                        {
                                            Log.e(TAG, "realOrderPrice: "+ realOrderPrice);
                                            //发送支付宝请求
                                            String callBackUrl = MIMO.BETAURL.substring(0, MIMO.BETAURL
                                                    .length() - 7) + "Order/MixAlipayBASDKNotify";

                                            // Mixed Alipay pays the server's remaining price and
                                            // uses a separate notify path from plain Alipay.
                                            AliPay(realOrderPrice, callBackUrl);
                                        }
                                        //使用余额和微信
                                        else if (payment_LL.getTag().toString().equals("5"))
                                        {
                                            // Mixed WeChat uses the MixturePay endpoint; the
                                            // amount again comes from the server.
                                            String url =  MIMO.BETAURL + "UserCenter/MixturePay";
                                            WechatPay(url);

                                        }
                                    }
                                    else {
                                        Toast.makeText(OrderPayActivity.this, Msg, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                                CustomProgress.disms();
                                Toast.makeText(OrderPayActivity.this, "连接失败请重试！！！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    break;
                case R.id.payment_ll:
                    // Tapping the payment row clears any choice: tag "0", both online radios
                    // unchecked and balance details hidden.
                    payment_LL.setTag("0");
                    alipay_RB.setChecked(false);
                    wechatpay_RB.setChecked(false);
                    tips_LL.setVisibility(View.INVISIBLE);
                    payment_money_LL.setVisibility(View.INVISIBLE);
                    gift_balance_LL.setVisibility(View.INVISIBLE);

                    // The stored-value radio is made visible again on open, since a positive
                    // remainder hides it.
                    if (isShow) {
                        choose_payment_LL.setVisibility(View.VISIBLE);
                        yucunpay_RB.setVisibility(View.VISIBLE);
                        isShow = false;
                    } else {
                        choose_payment_LL.setVisibility(View.GONE);
                        isShow = true;
                    }

                    break;
            }
        }
    };


    /**
     * Starts Alipay for payOrderCode with the given amount text and server notify URL, then routes
     * the result to PaySuccessActivity.
     */
    public void AliPay(String realOrderprice, String callBackUrl) {

        AliPayManager.getInstance(OrderPayActivity.this).pay(payOrderCode, "示例商店", "示例商店", realOrderprice, callBackUrl, new
                AliPayManager.OnPayFinishListener() {

                    @Override
                    public void onPayFinish(int resultCode) {
                        final int result = resultCode;
                        // One intent is built here and filled on the UI thread according to the
                        // result code.
                        final Intent intent = new Intent();

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // 0: 支付成功, 1: 支付结果确认中, 其他: 支付失败
                                if (result == 0) {
                                    intent.putExtra("Success", true);
                                    intent.setClass(OrderPayActivity.this, PaySuccessActivity.class);
                                    startActivity(intent);

                                    // Only a confirmed payment sets RESULT_OK for the caller
                                    // before closing.
                                    setResult(RESULT_OK);
                                    finish();
                                } else if (result == 1) {
                                    // A pending result is reported as success to the result screen
                                    // with the caller's name added, and this screen stays open.
                                    showToast("支付结果确认中");
                                    intent.putExtra("Success", true);
                                    intent.putExtra("activity", "OrderPayActivity");
                                    intent.setClass(OrderPayActivity.this, PaySuccessActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Failure still opens the result screen, with Success false,
                                    // and closes this one.
                                    showToast("支付失败");
                                    intent.putExtra("Success", false);
                                    intent.setClass(OrderPayActivity.this, PaySuccessActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });

                    }
                });
    }

    /**
     * Asks the given endpoint for signed WeChat pay parameters for orderId and hands them to the
     * WeChat client.
     */
    public void WechatPay(String url) {
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);

        // A blank user id calls finish(); the request below is still built and sent.
        if (!(sp.getString("uid","") != null) ||  sp.getString("uid","").trim().equals("")){
            Toast.makeText(OrderPayActivity.this,"未登录，请登录！",Toast.LENGTH_SHORT).show();
            finish();
        }

        RequestParams params = new RequestParams();
        Log.e("xxxx", "orderId===" + orderId);

        params.addBodyParameter("consumer_key", MIMO.Consumer_key);
        params.addBodyParameter("consumer_secret", MIMO.Consumer_secret);
        params.addBodyParameter("oauth_token", sp.getString("token",""));
        params.addBodyParameter("user_id", sp.getString("uid",""));
        // Only the order id is sent; the server decides the amount.
        params.addBodyParameter("orderId",orderId);

        params.addBodyParameter("versionName", GetApp.versionName);
        params.addBodyParameter("mobileType", "1");


        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart(){
                super.onStart();
                CustomProgress.show(OrderPayActivity.this, "请稍候...", false, false, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CustomProgress.disms();
                try {


                    String jsonObject = responseInfo.result;

                    // Removes every backslash so a reply with escaped quotes parses, e.g.
                    // {\"Success\":true} becomes {"Success":true}; backslashes inside values are
                    // lost too.
                    String backlogJsonStrTmp = jsonObject.replace("\\", "");

                    JSONObject fmJsonObject = new JSONObject(backlogJsonStrTmp);

                    Log.e("xxxx", "backlogJsonStrTmp===" + backlogJsonStrTmp);
                    String Success = fmJsonObject.getString("Success");
                    // If Success is not "true" nothing is shown to the user.
                    if (Success.equals("true")) {
                        JSONObject datas = fmJsonObject.getJSONObject("Data");
                        String appid = datas.getString("appid");
                        String partnerid = datas.getString("partnerid");
                        String prepayid = datas.getString("prepayid");
                        String packge = datas.getString("package");
                        String noncestr = datas.getString("noncestr");
                        String timestamp = datas.getString("timestamp");
                        String sign = datas.getString("sign");

                        // 微信客户端需支持支付接口
                        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
                        // The installed client's supported API level must reach a fixed minimum;
                        // older or missing clients get an install prompt.
                        if (isPaySupported) {

                            PayReq req = new PayReq();
                            req.appId = appid;
                            req.partnerId = partnerid;
                            req.prepayId = prepayid;
                            req.nonceStr = noncestr;
                            req.timeStamp = timestamp + "";
                            // The package value is the fixed "Sign=WXPay"; the package field read
                            // from the reply is not used.
                            req.packageValue = "Sign=WXPay";
                            req.sign = sign;
                            // Re-registers with the server's appid so the request matches the id
                            // used for signing.
                            api.registerApp(appid);
                            api.sendReq(req);
                        } else {
                            Toast.makeText(OrderPayActivity.this, "请安装微信客户端", Toast.LENGTH_LONG).show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                // Network failure only dismisses progress and shows a retry message; the payment
                // tag stays as it was.
                CustomProgress.disms();
                Toast.makeText(OrderPayActivity.this, "连接失败请重试！！！", Toast.LENGTH_SHORT).show();
            }
        });
    }



}
