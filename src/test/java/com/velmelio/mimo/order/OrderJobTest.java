/*
 * Walks the ordering flow end to end. Rows are written straight into the app's shopping_cart
 * table, then the tests cover the cart and its totals, submitting with photo upload to
 * OrderDetailActivity, and confirming at OrderPayAtCartActivity. They also cover paying by
 * balance, points, Alipay or WeChat, the order list, PaySuccessActivity and coupon redemption.
 * setUp signs in a fresh user, gives them an address, binds UploadService so uploads run inside
 * the test, and waits for the app's price map that cart prices come from. The helpers chain:
 * toPayAtCart puts a book in the cart and goes through toOrderDetail, unpaidOrder pays that by
 * Alipay expecting failure, and openOrder reopens it from the account tab's order list. Assertions
 * read both the screens and the server's records of orders, balances, points and uploaded files.
 */
package com.velmelio.mimo.order;

import static com.velmelio.mimo.TestSupport.idleUntil;
import static com.velmelio.mimo.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.TestSupport;
import com.velmelio.mimo.activity.CouponActivity;
import com.velmelio.mimo.activity.LogisticsActivity;
import com.velmelio.mimo.bean.Paper;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.server.MimoServer;
import com.velmelio.mimo.server.OrderApi;
import com.velmelio.mimo.server.PrintApi;
import com.velmelio.mimo.server.Store;
import com.velmelio.mimo.server.WorkApi;
import com.velmelio.mimo.util.UploadService;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Cart, order detail, payment, orders, pay result, coupons. */
@RunWith(MimoTestRunner.class)
public class OrderJobTest {

    /**
     * Static, so it keeps counting across tests; each photo gets a width no earlier call used,
     * which keeps file sizes and MD5s distinct even when a name such as a is reused.
     */
    private static int photos;
    private final Application app = RuntimeEnvironment.getApplication();
    private MimoServer server;
    private Store.User user;
    private String email;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // A nanoTime-based address gives every test its own user, so one test's balance, points
        // and orders never show up in another; order() relies on this when it takes the first
        // order owned by this user.
        email = "order" + System.nanoTime() + "@example.com";
        user = TestSupport.signedIn(email, "secret1");
        // The address parts are separated by $; the order screens show them joined by spaces, as
        // the address assertions below expect.
        server.address.add(user, "张三", "广东省$深圳市$南山区$科技路1号", "518000", "13800000001", "", true);
        // Binding the UploadService component to a real service instance means the cart's
        // bindService reaches that service, so the upload actually runs in the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.setupService(UploadService.class).onBind(null));
        // The app's own price load at start (the map may still hold an earlier test's prices).
        idleUntil(() -> GetApp.mProductPriceMap.containsKey("1000")
                && GetApp.mProductPriceMap.get("1000").containsKey("1_11_48_6"));
    }

    /** A small JPEG in the app's storage, each of its own size (so of its own MD5). */
    private String photo(String name) throws IOException {
        // Written under the app's external files dir so the path stored in the cart names a file
        // that exists on the device.
        File file = new File(app.getExternalFilesDir(null), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The width grows by one per call: the first photo is 41×30, the next 42×30, and so
            // on, so with the same format and quality every file's bytes differ.
            Bitmap.createBitmap(40 + ++photos, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    private static String md5(String path) {
        // The upload service's own MD5 is used so that photo_list and the server's file keys match
        // what the app computes.
        return UploadService.getMd5ByFile(new File(path));
    }

    private DBManager db() {
        // Opens a fresh DBManager on each call, so helpers write rows to the same database the
        // activities later read.
        DBManager db = new DBManager(app);
        db.open();
        return db;
    }

    /** A book in the cart as PhotoBooksActivity writes it, its work saved: 1000, 48 pages, paper 11 (￥111 in 六色). */
    private void bookInCart() throws IOException {
        // The work is created on the server first so _workid refers to a saved work of product
        // 1000.
        WorkApi.Work work = server.works.create(user, 1000);
        String a = photo("a"), b = photo("b");
        ContentValues row = new ContentValues();
        // photo_list holds each photo's MD5 and allphoto_list its device path; allphoto_list is
        // written with String.valueOf, e.g. [/x/a.jpg, /x/b.jpg], which is why the upload tests
        // strip brackets and spaces and split on commas.
        row.put("photo_list", new JSONArray(Arrays.asList(md5(a), md5(b))).toString());
        row.put("xml_text", "{\"name\":\"旅行\",\"page_count\":48}");
        row.put("type", 1000);
        row.put("name", "旅行");
        row.put("page", 48);
        row.put("binding", 1);
        row.put("cover", 0);
        row.put("papertype", 11);
        row.put("_workid", work.id);
        row.put("thumbnail", photo("page1"));
        row.put("allphoto_list", String.valueOf(Arrays.asList(a, b)));
        db().insert("shopping_cart", null, row);
    }

    /** A print in the cart and its paper as PrintPreviewActivity / PhotoPrintActivity write them: 6寸 绒面 ×3; its photos. */
    private List<String> printInCart() throws IOException {
        // The print is registered in the server's print store under the work id, with two photo
        // entries counted 2 and 1, matching xml_text and print_photo_count below: 3 copies in all.
        WorkApi.Work work = server.works.create(user, 7002);
        PrintApi.Print print = new PrintApi.Print();
        print.work = work;
        print.paperId = 43;
        print.counts.put(server.store.nextId(), 2);
        print.counts.put(server.store.nextId(), 1);
        server.print.prints.put(work.id, print);
        Paper paper = new Paper();
        paper.setPaperName("绒面");
        paper.setProductName("6寸-4x6");
        // At 1.19 a copy the three copies cost 3.57, which is what the cart adds to the book's 111
        // to reach ￥114.57.
        paper.setPrice(1.19);
        paper.setPaperId(43);
        paper.setProductId(7002);
        ContentValues papers = new ContentValues();
        papers.put("product_id", 7002);
        papers.put("paper_id", 43);
        // The paper is stored as Gson JSON under product 7002 and paper 43, the same ids the cart
        // row carries in type and papertype.
        papers.put("paper", new Gson().toJson(paper));
        db().insert("printpaper", null, papers);
        String a = photo("p1"), b = photo("p2");
        ContentValues row = new ContentValues();
        row.put("photo_list", new JSONArray(Arrays.asList(md5(a), md5(b))).toString());
        row.put("xml_text", "[{\"id\":1,\"count\":2,\"productId\":7002},{\"id\":2,\"count\":1,\"productId\":7002}]");
        // Unlike the book row, this allphoto_list is a JSON array.
        row.put("allphoto_list", new JSONArray(Arrays.asList(a, b)).toString());
        row.put("papertype", 43);
        row.put("type", 7002);
        row.put("binding", 10);
        row.put("_printworkid", work.printWorkId);
        row.put("page", 2);
        row.put("print_photo_count", "[2,1]");
        row.put("_workid", work.id);
        row.put("name", "我的冲印" + work.id);
        db().insert("shopping_cart", null, row);
        // The device paths are returned so a test can check these photos were never uploaded once
        // the print was removed.
        return Arrays.asList(a, b);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Row i of a list, after a layout pass (which also redraws what the rows' binding sets, like the cart's total). */
    private static View row(ListView list, int i) {
        // A fixed 480×2000 measure and layout gives the ListView room for its rows; without a pass
        // getChildAt can return null and values the rows bind stay stale.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    private int cartRows() {
        // Counts rows in the database itself, independent of what the screen shows.
        return db().findAll("shopping_cart", new String[]{"_id"}).getCount();
    }

    /** The cart's 提交订单 with the Wi-Fi setting on, after extra copies of the first row. */
    private CartActivity submitOnWifi(int extraCopies) {
        // With the wifi preference true the cart uploads without the mobile-data prompt that the
        // sign-in test has to answer.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("wifi", true).commit();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // Each click adds one copy to the first row before submit, so 4 extra copies make 5 books.
        for (int i = 0; i < extraCopies; i++) {
            row((ListView) cart.findViewById(R.id.list), 0).findViewById(R.id.numAddBtn).performClick();
        }
        cart.findViewById(R.id.postOrderBtn).performClick();
        return cart;
    }

    /** The cart submitted: its photos uploaded, the order screen opens with the address and postage loaded. */
    private OrderDetailActivity toOrderDetail(int extraCopies) {
        CartActivity cart = submitOnWifi(extraCopies);
        // The upload runs before OrderDetailActivity is started, so this wait covers the whole
        // upload.
        idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        OrderDetailActivity detail = next(cart, OrderDetailActivity.class);
        // Waits until either the latest dialog is no progress dialog or the address is filled and
        // that dialog is closed; the first branch covers the no-address case, where another dialog
        // replaces the progress one.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                || text(detail, R.id.addressTV).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return detail;
    }

    /** Pays at the cart with the radio given (the chooser opened first), and answers the screen started next. */
    private Intent payAtCart(OrderPayAtCartActivity pay, int radio) {
        // The chooser is opened through payment_ll before a radio is clicked, and the wait lets
        // the chooser close so the submit click reaches the screen.
        pay.findViewById(R.id.payment_ll).performClick();
        pay.findViewById(radio).performClick();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        pay.findViewById(R.id.postOrderBtn).performClick();
        // Payment ends asynchronously by starting the next screen; that Intent carries the Success
        // extra the tests read and is what they hand to PaySuccessActivity.
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return shadowOf(pay).getNextStartedActivity();
    }

    private OrderApi.Order order() {
        // Each test here places one order for its own user, so the first match is that order.
        return server.orders.orders.values().stream().filter(o -> o.owner == user).findFirst().get();
    }

    /** The cart's book (with the copies given) ordered as far as the confirm screen. */
    private OrderPayAtCartActivity toPayAtCart(int extraCopies) throws IOException {
        bookInCart();
        OrderDetailActivity detail = toOrderDetail(extraCopies);
        // Confirming on the detail screen opens OrderPayAtCartActivity, where payment is chosen.
        detail.findViewById(R.id.postOrderBtn).performClick();
        return next(detail, OrderPayAtCartActivity.class);
    }

    /** An unpaid order: the cart's book with the copies given, ordered at the cart by Alipay, which doesn't pay. */
    private OrderApi.Order unpaidOrder(int extraCopies) throws IOException {
        OrderPayAtCartActivity pay = toPayAtCart(extraCopies);
        // Alipay does not complete here, so the next screen gets Success false, the failure toast
        // shows and the pay screen closes; the order stays unpaid on the server.
        assertFalse(payAtCart(pay, R.id.alipay_rb).getBooleanExtra("Success", true));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        return order();
    }

    /** The account tab's 订单查询 with its list loaded, and the one order opened (OrderPayActivity). */
    private OrderPayActivity openOrder(OrderConsultActivity list) {
        // Waits for the list's single row, then clicks its order id, which starts
        // OrderPayActivity.
        idleUntil(() -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 1);
        row((ListView) list.findViewById(R.id.list), 0).findViewById(R.id.orderID).performClick();
        idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        return next(list, OrderPayActivity.class);
    }

    private OrderConsultActivity orderList() {
        MimoActivity main = TestSupport.accountTab();
        main.findViewById(R.id.orderCheck).performClick();
        return next(main, OrderConsultActivity.class);
    }

    @Test
    public void cartPricesBooksAndPrintsAndChangesDeletesAndClearsRows() throws IOException {
        bookInCart();
        printInCart();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.list);
        View screen = cart.getWindow().getDecorView();                       // both rows on a 720×1280 screen
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        assertEquals(2, list.getChildCount());
        // A layout pass is needed before reading the total, because the rows' binding is what
        // updates it.
        row(list, 0);
        assertEquals("￥114.57", text(cart, R.id.totalPriceTV));             // 111 + 3 copies × 1.19

        // Nine more copies make 10 books; the existing 1110 × 0.8 gives 888, plus the print's 3.57
        // makes ￥891.57.
        for (int i = 0; i < 9; i++) {
            row(list, 0).findViewById(R.id.numAddBtn).performClick();
        }
        assertEquals("￥891.57", text(cart, R.id.totalPriceTV));             // 10 books: 1110 × 0.8
        row(list, 0).findViewById(R.id.card_update).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.findViewById(R.id.color1).performClick();                    // 四色: ￥87 a book
        options.findViewById(R.id.ok).performClick();
        row(list, 0);
        // At 87 a book, 10 books are 870 × 0.8 = 696, plus 3.57 is ￥699.57.
        assertEquals("￥699.57", text(cart, R.id.totalPriceTV));

        // Deleting the print row leaves the book's 696.00 and one row in the database.
        row(list, 1).findViewById(R.id.ivDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        row(list, 0);
        assertEquals("￥696.00", text(cart, R.id.totalPriceTV));
        assertEquals(1, cartRows());

        row(list, 0).findViewById(R.id.goshopping_ll).performClick();
        assertEquals(2, next(cart, MimoActivity.class).getIntent().getIntExtra("CartActivity", 0));
        // delcar_tv empties the whole cart; in this dialog it is the cancel button that performs
        // the clearing, after which the table is empty and the cart closes.
        cart.findViewById(R.id.delcar_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cartRows());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void aCartOpenedBeforeThePricesArriveShowsItsRowsOnceTheyDo() throws IOException {
        bookInCart();
        // Clearing the map after setUp opens the cart with no prices; the book row must still
        // appear once the app fills the map again, at ￥111.00 for one copy.
        GetApp.mProductPriceMap.clear();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        row(list, 0);
        assertEquals("￥111.00", text(cart, R.id.totalPriceTV));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void orderTotalsWorkUnderACommaDecimalLocale() throws IOException {
        bookInCart();
        OrderDetailActivity detail = toOrderDetail(0);
        // A German locale formats decimals with a comma; the total must still read ￥123.00 (111
        // plus 12 postage), so the order screen's formatting must not depend on the locale.
        assertEquals("￥123.00", text(detail, R.id.totalMoneyTV));
    }

    @Test
    public void anEmptyCartOffersNoSubmit() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.list2).getVisibility());
    }

    @Test
    public void submitLogsInFirstAsksAboutMobileDataThenUploadsAndOpensTheOrder() throws IOException {
        bookInCart();
        List<String> removed = printInCart();
        // Clearing the data preferences signs the user out, so submit must first start
        // LoginActivity for a result.
        TestSupport.data().edit().clear().commit();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        row((ListView) cart.findViewById(R.id.list), 1).findViewById(R.id.ivDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        cart.findViewById(R.id.postOrderBtn).performClick();
        // The request Intent is read before next consumes the started activity, because
        // receiveResult needs it to route the login's answer back to the cart.
        Intent toLogin = shadowOf(cart).peekNextStartedActivityForResult().intent;
        LoginActivity login = next(cart, LoginActivity.class);
        TestSupport.type(login, R.id.e_mail_edt, email);
        TestSupport.type(login, R.id.password_edt, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        idleUntil(login::isFinishing);
        // Handing back the login's result code 2 and its Intent is what resumes the cart's submit
        // after sign-in.
        shadowOf(cart).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // Not on Wi-Fi and the Wi-Fi-only setting off: the cart asks before it uploads.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.start_upload_btn).performClick();
        idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        OrderDetailActivity detail = next(cart, OrderDetailActivity.class);
        // Only the book remains after the print was deleted, so one entry goes to the order
        // screen.
        assertEquals(1, ((List<?>) detail.getIntent().getSerializableExtra("order_data")).size());
        Cursor row = db().findAll("shopping_cart", new String[]{"allphoto_list"});
        // allphoto_list is parsed as bookInCart wrote it, and every photo must be on the server
        // under this user's path for its MD5.
        for (String path : row.getString(0).replaceAll("[\\[\\] ]", "").split(",")) {
            assertTrue(server.works.files.containsKey(WorkApi.photoPath(user, md5(path))));
        }
        for (String path : removed) {                                        // the removed print's are not sent
            assertFalse(server.works.files.containsKey(WorkApi.photoPath(user, md5(path))));
        }
    }

    @Test
    public void aPhotoMissingFromTheDeviceStopsTheUpload() throws IOException {
        bookInCart();
        Cursor row = db().findAll("shopping_cart", new String[]{"allphoto_list"});
        // Deleting the second photo leaves its path in the cart, so the upload finds a file
        // missing, shows that dialog title and starts no screen.
        assertTrue(new File(row.getString(0).replaceAll("[\\[\\] ]", "").split(",")[1]).delete());
        CartActivity cart = submitOnWifi(0);
        idleUntil(() -> true);
        assertEquals("有照片在相册丢失,请返回我的作品检查", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void orderDetailTakesTheAddressPostagePerDeliveryAndARedeemedCoupon() throws IOException {
        bookInCart();
        // Seeds a redeemable code SAVE20 on the server, worth 20 off as the detail screen later
        // shows.
        server.orders.promotion("SAVE20", "满减券", "3", "20");
        OrderDetailActivity detail = toOrderDetail(0);
        assertEquals("广东省 深圳市 南山区 科技路1号", text(detail, R.id.addressTV));
        // The default postage of 12 plus the book's 111 gives 123.
        assertEquals("￥12.0", text(detail, R.id.deliveryPriceTV));
        assertEquals("￥123.00", text(detail, R.id.totalMoneyTV));

        detail.findViewById(R.id.optionTV).performClick();
        // Item 2 of the delivery chooser raises postage to 20 (131 − 111), and the confirm intent
        // then carries deliveryType 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);    // EMS
        idleUntil(() -> text(detail, R.id.totalMoneyTV).equals("￥131.00"));

        detail.findViewById(R.id.usedcoupon).performClick();
        Intent toCoupons = shadowOf(detail).peekNextStartedActivityForResult().intent;
        CouponActivity coupons = next(detail, CouponActivity.class);
        idleUntil(() -> ((ListView) coupons.findViewById(R.id.lv_coupon)).getAdapter() != null);
        coupons.findViewById(R.id.exchangecoupon).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.ed_coupon)).setText(" SAVE20 ");
        popup.findViewById(R.id.submit).performClick();
        idleUntil(() -> popup.findViewById(R.id.ll_coupon).getVisibility() == View.VISIBLE);
        // Clicking the redeemed coupon chooses it and closes CouponActivity with it as the result,
        // which is then handed back to the detail screen.
        popup.findViewById(R.id.ll_coupon).performClick();
        assertTrue(coupons.isFinishing());
        shadowOf(detail).receiveResult(toCoupons, shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
        idleUntil(() -> text(detail, R.id.totalMoneyTV).equals("￥111.00"));   // 111 − 20 + 20
        assertEquals("-￥20.00", text(detail, R.id.disprice));

        detail.findViewById(R.id.postOrderBtn).performClick();
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderPayAtCartActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("SAVE20", confirm.getStringExtra("PromoCode"));
        assertEquals("3", confirm.getStringExtra("deliveryType"));
        // The confirm screen receives the server Id of the chosen address, the code, the delivery
        // type and the shown total as extras.
        assertEquals(server.address.of(user).get(0).get("Id"), confirm.getStringExtra("addressId"));
        assertEquals("￥111.00", confirm.getStringExtra("totalMoneyTV"));
    }

    @Test
    public void withoutAnAddressTheOrderAsksForOneAndIsNotConfirmed() throws IOException {
        bookInCart();
        // With the server's address list emptied, the detail screen shows the no-address dialog,
        // and submit only toasts and starts nothing.
        server.address.of(user).clear();
        OrderDetailActivity detail = toOrderDetail(0);
        assertEquals("您还没有任何地址哦，请新建一个吧！",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        detail.findViewById(R.id.postOrderBtn).performClick();
        assertEquals("地址或快递费网络读取错误！请重新获取", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void balancePaysTheOrderAndTheResultOffersSharing() throws IOException {
        // A balance of 200 covers 123 and leaves 77; payStatus 2 marks the order paid and the cart
        // is emptied.
        user.balance = 200;
        OrderPayAtCartActivity pay = toPayAtCart(0);
        Intent result = payAtCart(pay, R.id.yucunpay_rb);

        assertTrue(result.getBooleanExtra("Success", false));
        OrderApi.Order order = order();
        assertEquals(2, order.payStatus);
        assertEquals(123.0, order.total, 0);
        assertEquals(77.0, user.balance, 0);
        assertEquals(0, cartRows());

        // The payment result Intent drives PaySuccessActivity, which shows the paid total and
        // points equal to it.
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, result).setup().get();
        idleUntil(() -> text(done, R.id.order_price_tv).equals("￥123.00"));
        assertEquals("123", text(done, R.id.total_remain_tv));                 // a point a yuan
        ShadowDialog.getLatestDialog().findViewById(R.id.start_share_tv).performClick();
        assertEquals("SINA 分享取消了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBalanceTooSmallIsRefusedAndTheResultShowsTheFailure() throws IOException {
        user.balance = 10;
        OrderPayAtCartActivity pay = toPayAtCart(0);
        Intent result = payAtCart(pay, R.id.yucunpay_rb);
        // 10 of 123 leaves 113 to pay, shown in more_money; the payment is refused, payStatus
        // stays 1 and the balance is untouched.
        assertEquals("￥113.00", text(pay, R.id.more_money));

        assertFalse(result.getBooleanExtra("Success", true));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order().payStatus);
        assertEquals(10.0, user.balance, 0);
        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, result).setup().get();
        assertEquals("支付失败", text(done, R.id.middle_tv));
    }

    @Test
    public void onlyOneBackLeavesTheResultAndAnAnswerAfterThatShowsNoDialog() throws Exception {
        user.balance = 200;
        Intent result = payAtCart(toPayAtCart(0), R.id.yucunpay_rb);
        String path = "WebApi/UserCenter/ShowOrderInfo";
        // The real ShowOrderInfo handler is kept so the test can delay it and restore it in
        // finally; otherwise later tests would meet the blocking handler.
        MimoServer.Endpoint real = server.endpoint(path);
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // The replacement waits on the latch, so the order-info answer arrives only after the
        // screen has been left.
        server.on(path, r -> {
            left.await(10, TimeUnit.SECONDS);                                 // the answer comes after back
            answered.set(true);
            return real.handle(r);
        });
        try {
            PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class, result).setup().get();
            // A volume key is not handled here: the screen stays open and starts nothing.
            done.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            assertFalse(done.isFinishing());
            assertNull(shadowOf(done).getNextStartedActivity());
            done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The second back carries repeat count 1; only one MimoActivity may be started, so a
            // repeated back does not navigate twice.
            done.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
            assertTrue(done.isFinishing());
            assertEquals(MimoActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(done).getNextStartedActivity());

            // Releasing the latch lets the delayed answer arrive; the main looper is then pumped
            // for half a second so any dialog it would show has had its chance, and none may be
            // showing.
            left.countDown();
            idleUntil(answered::get);
            for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper();
            }
            Dialog latest = ShadowDialog.getLatestDialog();
            assertTrue(latest == null || !latest.isShowing());
        } finally {
            server.on(path, real);
        }
    }

    @Test
    public void pointsLowerTheOrderAndWeChatIsNotInstalled() throws IOException {
        user.points = 1000;
        // The points are also saved under remain in the data preferences, where the pay screen
        // reads what may be spent.
        TestSupport.data().edit().putString("remain", "1000").commit();
        OrderPayAtCartActivity pay = toPayAtCart(0);
        pay.findViewById(R.id.integral_cb).performClick();
        // 1000 points give 20.00 off, so 123 − 20 = 103 is shown, and the WeChat prepay is created
        // for 103.
        assertEquals("使用1000积分抵用20.00元", text(pay, R.id.remain_tv));
        assertEquals("￥103.00", pay.totalPriceTV.getText().toString());
        pay.findViewById(R.id.payment_ll).performClick();
        pay.findViewById(R.id.wechatpay_rb).performClick();
        pay.findViewById(R.id.postOrderBtn).performClick();
        idleUntil(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(103.0, order().prepay.values().iterator().next(), 0);   // WeChat was asked for 103
        // The points are spent even though WeChat is not installed and the order stays unpaid at
        // payStatus 1.
        assertEquals(0, user.points);
        assertEquals(1, order().payStatus);
    }

    @Test
    public void pointsCappedAtAFifthOfTheGoodsAreChargedAsTheScreenShowsThem() throws IOException {
        user.points = 1000;
        TestSupport.data().edit().putString("remain", "1000").commit();
        printInCart();                                                        // ￥3.57: a fifth is 0.714
        OrderDetailActivity detail = toOrderDetail(0);
        detail.findViewById(R.id.postOrderBtn).performClick();
        OrderPayAtCartActivity pay = next(detail, OrderPayAtCartActivity.class);
        pay.findViewById(R.id.integral_cb).performClick();
        // At 50 points a yuan (1000 for 20.00), the capped 0.71 is 35.5 points, shown as 35; the
        // server charges the same, leaving 965 points and 0.71 recorded as paid by points.
        assertEquals("使用35积分抵用0.71元", text(pay, R.id.remain_tv));
        assertFalse(payAtCart(pay, R.id.alipay_rb).getBooleanExtra("Success", true));
        assertEquals(965, user.points);
        assertEquals(0.71, order().byPoints, 0);
    }

    @Test
    public void aListedOrderIsShownTriedWithBalanceAndAlipayThenWeChatAndCancelled() throws IOException {
        // Placed and left unpaid at the cart, then reopened from the list with 10 of balance, the
        // rest to be paid by Alipay.
        OrderApi.Order order = unpaidOrder(0);
        user.balance = 10;
        OrderConsultActivity list = orderList();
        OrderPayActivity pay = openOrder(list);
        assertEquals(order.orderCode, text(pay, R.id.orderCodeTV));
        assertEquals("广东省 深圳市 南山区 科技路1号", text(pay, R.id.addressTV));
        assertEquals("￥123.00", pay.totalPriceTV.getText().toString());

        pay.findViewById(R.id.payment_ll).performClick();
        pay.findViewById(R.id.yucunpay_rb).performClick();
        // Choosing the balance queries it: 123 − 10 leaves 113 to pay.
        idleUntil(() -> text(pay, R.id.more_money).equals("￥113.00"));
        assertEquals("查询成功", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.alipay_rb).performClick();                       // the rest by Alipay
        pay.findViewById(R.id.postOrderBtn).performClick();
        idleUntil(pay::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        // The 10 of balance is recorded on the order even though Alipay fails, so the order stays
        // unpaid.
        assertEquals(10.0, order.storeValue, 0);
        assertEquals(1, order.payStatus);

        // A new OrderPayActivity built from the same Intent retries the same order, this time by
        // WeChat.
        OrderPayActivity again = Robolectric.buildActivity(OrderPayActivity.class, pay.getIntent()).setup().get();
        again.findViewById(R.id.payment_ll).performClick();
        again.findViewById(R.id.wechatpay_rb).performClick();
        again.findViewById(R.id.postOrderBtn).performClick();
        idleUntil(() -> "请安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));

        // right_tv asks to cancel; after confirm the server marks the order cancelled, and handing
        // the result to the list makes it show its empty view.
        again.findViewById(R.id.right_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        idleUntil(again::isFinishing);
        assertTrue(order.cancelled);
        shadowOf(list).receiveResult(again.getIntent(), shadowOf(again).getResultCode(),
                shadowOf(again).getResultIntent());
        assertEquals(View.VISIBLE, list.findViewById(R.id.noneOrder).getVisibility());
    }

    @Test
    public void aListedOrderPaidFromTheBalanceUpgradesTheUserAndIsTrackedOnceSent() throws IOException {
        OrderApi.Order order = unpaidOrder(4);                                 // 5 books: ￥555 + 12
        user.balance = 1000;
        OrderPayActivity pay = openOrder(orderList());
        pay.findViewById(R.id.payment_ll).performClick();
        pay.findViewById(R.id.yucunpay_rb).performClick();
        // 1000 of balance covers the 567, so the amount left to pay drops to 0.00 and the balance
        // ends at 433.
        idleUntil(() -> pay.totalPriceTV.getText().toString().equals("￥0.00"));
        pay.findViewById(R.id.postOrderBtn).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(433.0, user.balance, 0);

        PaySuccessActivity done = Robolectric.buildActivity(PaySuccessActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        // Paying 567 raises the user's level; the upgrade dialog shows, and its button opens
        // MimoActivity with extra 3.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("恭喜您，成功升级为\n示例商城银卡会员!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_upgrade_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.go_center_tv).performClick();
        assertEquals(3, next(done, MimoActivity.class).getIntent().getIntExtra("PaySuccessActivity", 0));

        // Shipping adds two tracking events on the server, and the tracking screen must list both.
        server.orders.ship(order, "已揽收", "运输中");
        OrderConsultActivity list = orderList();
        idleUntil(() -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 1);
        row((ListView) list.findViewById(R.id.list), 0).findViewById(R.id.btn_logistics).performClick();
        LogisticsActivity tracking = next(list, LogisticsActivity.class);
        RecyclerView events = tracking.findViewById(R.id.recyclerView);
        idleUntil(() -> events.getAdapter() != null);
        assertEquals(2, events.getAdapter().getItemCount());
    }

    @Test
    public void couponsListRedeemedCodesAndRefuseAnUnknownOne() {
        server.orders.promotion("BOOK85", "照片书85折", "2", "85");
        MimoActivity main = TestSupport.accountTab();
        main.findViewById(R.id.coupon).performClick();
        CouponActivity coupons = next(main, CouponActivity.class);
        // The new user has no coupons, so the empty view shows first.
        idleUntil(() -> coupons.findViewById(R.id.ll_nullcoupon).getVisibility() == View.VISIBLE);

        coupons.findViewById(R.id.exchangecoupon).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View view = popup.getContentView();
        ((EditText) view.findViewById(R.id.ed_coupon)).setText("NOPE");
        view.findViewById(R.id.submit).performClick();
        // An unknown code shows the notcoupon view and its message, and no coupon is added.
        idleUntil(() -> view.findViewById(R.id.notcoupon).getVisibility() == View.VISIBLE);
        assertEquals("兑换码不存在", ((TextView) view.findViewById(R.id.msg)).getText().toString());

        ((EditText) view.findViewById(R.id.ed_coupon)).setText("BOOK85");
        view.findViewById(R.id.submit).performClick();
        idleUntil(() -> view.findViewById(R.id.ll_coupon).getVisibility() == View.VISIBLE);
        assertEquals("8.5折", ((TextView) view.findViewById(R.id.jh_discount)).getText().toString());
        // Going back from the popup shows the redeemed coupon in the list, and a newly opened
        // CouponActivity loads the same single coupon from the server.
        view.findViewById(R.id.exhangecouponback).performClick();
        ListView list = coupons.findViewById(R.id.lv_coupon);
        assertEquals("照片书85折", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());

        CouponActivity reopened = Robolectric.buildActivity(CouponActivity.class).setup().get();
        idleUntil(() -> ((ListView) reopened.findViewById(R.id.lv_coupon)).getAdapter() != null);
        assertEquals(1, ((ListView) reopened.findViewById(R.id.lv_coupon)).getAdapter().getCount());
    }

    @Test
    public void aCouponListThatFailedToLoadStillClosesTheRedeemPopup() {
        // A stale token makes the coupon list fail to load, leaving the empty view; the redeem
        // popup must still open and close without finishing the screen.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        idleUntil(() -> coupons.findViewById(R.id.ll_nullcoupon).getVisibility() == View.VISIBLE);
        // Keys other than back go on to the system (the volume keys, say).
        assertFalse(coupons.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        coupons.findViewById(R.id.exchangecoupon).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.exhangecouponback).performClick();
        assertFalse(popup.isShowing());
        assertFalse(coupons.isFinishing());
    }
}
