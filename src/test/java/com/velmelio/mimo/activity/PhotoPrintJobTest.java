/*
 * Drives the photo-print flow end to end under Robolectric, against the server that TestSupport
 * provides. Each test signs in a new user and writes two JPEGs into the app's external files
 * directory. preview() then walks from the home screen through the print screen, a paper tab and
 * the photo picker to a PrintPreviewActivity whose copies and paper have already been changed.
 * complete() finishes that preview and follows it to the cart. The tests then compare the server's
 * print record, the shopping_cart, print_photo and printpaper tables read through DBManager, and
 * the totals on screen. Other cases edit a print from the cart, send with an expired token, and
 * try a photo that is too small.
 */
package com.velmelio.mimo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.TestSupport;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.server.PrintApi;
import com.velmelio.mimo.server.Store;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Photo prints from the home tab to the cart, and changing a print from the cart. */
@RunWith(MimoTestRunner.class)
public class PhotoPrintJobTest {

    /**
     * The server's print API. Its prints and papers maps are what the assertions read back.
     */
    private PrintApi prints;
    /**
     * Signed in anew in each setUp. serverPrint matches on this object, so prints owned by any
     * other user are skipped.
     */
    private Store.User user;
    /**
     * Absolute paths returned by photo(). pick() finds the grid items by comparing against these
     * exact strings.
     */
    private String wide, tall;

    @Before
    public void setUp() throws IOException {
        prints = TestSupport.server().print;
        // System.nanoTime() makes each setUp ask for a different account address.
        user = TestSupport.signedIn("print" + System.nanoTime() + "@example.com", "secret1");
        // At 1600×1040 the wide photo is a little wider than the print's proportions. The scaling
        // check in the first test depends on that.
        wide = photo("wide.jpg", 1600, 1040);
        tall = photo("tall.jpg", 1200, 1600);
    }

    /**
     * Writes a single-colour RGB_565 bitmap of the given size as a JPEG at quality 80 and returns
     * its absolute path. A second call with the same name overwrites the file.
     */
    private static String photo(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Takes the next intent that from started, asserts its target class, and builds that activity
     * from the intent through setup(). Each call uses up one started intent, so calls must follow
     * the order in which the activities were started. If nothing was started, next is null and the
     * call throws.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Casts the view to TextView, so an id that points at any other kind of view throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the photos in the picker's own folder ("已使用于作品"), then 完成. */
    private static PrintPreviewActivity pick(SelectPhotosActivity picker, String... photos) {
        ((ListView) picker.findViewById(R.id.folder_list)).performItemClick(null, 0, 0);
        // grid is the picker's image grid. The item at each position is compared with the photo
        // paths.
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.image_list);
        for (String photo : photos) {
            // Every grid position is scanned for each photo in turn, so clicks follow the order
            // the photos are given. A path missing from the grid is skipped without any failure.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (photo.equals(grid.getAdapter().getItem(i))) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        // right_tv is the 完成 button named in the method comment. The preview it starts is picked
        // up by follow().
        picker.findViewById(R.id.right_tv).performClick();
        return follow(picker, PrintPreviewActivity.class);
    }

    /**
     * Home → 炫彩冲印 → the print screen (opened twice: the second visit updates the stored papers) → tab 光面 →
     * 6寸 (a new work) → the notice → both photos → three copies of the first, then paper 绒面.
     */
    private PrintPreviewActivity preview() {
        MimoActivity main = Robolectric.buildActivity(MimoActivity.class).setup().get();
        main.findViewById(R.id.ibColorfulPrint).performClick();
        // The entry view exists only after the tab has been built, so the wait checks for it
        // before the first click.
        TestSupport.idleUntil(() -> main.findViewById(R.id.ivColorfulPrintEnter) != null);
        PhotoPrintActivity shop = null;
        // Each pass clicks the entry again and follows a newly started PhotoPrintActivity. Only
        // the last screen is kept in shop. The first test's printpaper count depends on both
        // passes having run.
        for (int visit = 0; visit < 2; visit++) {
            main.findViewById(R.id.ivColorfulPrintEnter).performClick();
            PhotoPrintActivity screen = follow(main, PhotoPrintActivity.class);
            // The ViewPager adapter is set only once the screen has loaded its data, so the code
            // waits for it before touching the tabs.
            TestSupport.idleUntil(() -> ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter() != null);
            shop = screen;
        }
        ViewPager pager = shop.findViewById(R.id.viewPager);
        // Four paper pages are expected. Index 1 is the 光面 tab selected next.
        assertEquals(4, pager.getAdapter().getCount());
        ((TabLayout) shop.findViewById(R.id.tabLayout)).getTabAt(1).select();
        TestSupport.idleUntil(() -> pager.getCurrentItem() == 1);
        assertEquals("光面", pager.getAdapter().getPageTitle(1));
        ListView papers = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView()
                .findViewById(R.id.listView);
        // Saving the current dialog lets the wait below detect a new dialog, not one left over
        // from earlier.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The row view comes from the adapter and is clicked directly. Row 1 of the 光面 list is the
        // 6寸 paper.
        papers.getAdapter().getView(1, null, papers).performClick();
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // The negative button closes the notice. The picker that the shop starts is followed next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> true);
        PrintPreviewActivity preview = pick(follow(shop, SelectPhotosActivity.class), wide, tall);

        ListView rows = preview.findViewById(R.id.listView);
        View first = rows.getAdapter().getView(0, null, rows);
        // The first photo starts at one copy. Add, add, subtract leaves it at 2, and the second
        // photo stays at 1. That makes 3 prints, which matches the counts [2, 1] checked later.
        first.findViewById(R.id.numAddBtn).performClick();
        first.findViewById(R.id.numAddBtn).performClick();
        first.findViewById(R.id.subtractBtn).performClick();
        assertEquals("￥2.97", text(preview, R.id.tvMoney));       // 3 prints of 6寸 光面 at 0.99
        // btn_Switch opens a dialog listing paper kinds. Item 2 changes the price to 3 × 1.19 =
        // 3.57.
        preview.findViewById(R.id.btn_Switch).performClick();
        ListView kinds = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        kinds.performItemClick(null, 2, 2);                          // 绒面
        assertEquals("￥3.57", text(preview, R.id.tvMoney));       // at 1.19
        return preview;
    }

    /**
     * Waits until the preview is finishing before following it, so the cart intent has already
     * been started by then.
     */
    private static CartActivity complete(PrintPreviewActivity preview) {
        preview.findViewById(R.id.llComplete).performClick();
        TestSupport.idleUntil(preview::isFinishing);
        return follow(preview, CartActivity.class);
    }

    /**
     * Each call opens a new DBManager on the application database.
     */
    private static DBManager db() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /**
     * The four columns come back in this order, and the tests read them by index: 0 type, 1
     * papertype, 2 print_photo_count, 3 _printworkid. The cursor already sits on its first row.
     */
    private static Cursor cartRow() {
        return db().findAll("shopping_cart", new String[]{"type", "papertype", "print_photo_count", "_printworkid"});
    }

    /**
     * Returns the first print whose work belongs to this test's user. Optional.get() throws if the
     * server holds none.
     */
    private PrintApi.Print serverPrint() {
        return prints.prints.values().stream().filter(p -> p.work.owner == user).findFirst().get();
    }

    @Test
    public void printsGoFromHomeThroughThePreviewToTheCart() throws JSONException {
        CartActivity cart = complete(preview());

        PrintApi.Print print = serverPrint();
        // The same paper id and product id must show up again in the cart row's papertype and type
        // columns.
        assertEquals(43, print.paperId);
        assertEquals(7002, print.work.productId);
        // These are per-photo copy counts in photo order. ArrayList.toString() puts ", " between
        // values, whereas the cart column below stores "[2,1]" with no space.
        assertEquals("[2, 1]", new ArrayList<>(print.counts.values()).toString());
        // The wide photo, a little wider than the 1800×1200 print, is scaled to fill its height.
        assertEquals(1200, new JSONArray(print.designData).getJSONObject(0).getJSONObject("data")
                .getJSONArray("imagebox_list").getJSONObject(0).getJSONObject("image").getDouble("width") * 1040 / 1600, 1);
        // Exactly one cart row is expected, and its print_photo_count holds the same counts as the
        // server.
        Cursor row = cartRow();
        assertEquals(1, row.getCount());
        assertEquals(7002, row.getInt(0));
        assertEquals(43, row.getInt(1));
        assertEquals("[2,1]", row.getString(2));
        // The cart row's _printworkid is used to look up print_photo, and exactly one row must
        // match.
        assertEquals(1, db().find("print_photo", new String[]{"printworkid"}, new String[]{row.getString(3)}, null,
                null, null).getCount());
        assertEquals(prints.papers.size(), db().findAll("printpaper", null).getCount()); // a row a paper after 2 visits
        // The cart total equals the preview total after the switch to 绒面.
        assertEquals("￥3.57", text(cart, R.id.totalPriceTV));
    }

    @Test
    public void aPrintInTheCartTakesNewCopies() {
        CartActivity cart = complete(preview());
        ListView list = cart.findViewById(R.id.list);
        // ivSet on the first cart row reopens the stored print in a new PrintPreviewActivity,
        // still priced at ￥3.57.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivSet).performClick();
        PrintPreviewActivity edit = follow(cart, PrintPreviewActivity.class);
        assertEquals("￥3.57", text(edit, R.id.tvMoney));
        ListView rows = edit.findViewById(R.id.listView);
        // Adding a copy on row 1, the second photo, turns the counts [2, 1] into [2, 2].
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.numAddBtn).performClick();
        edit.findViewById(R.id.llComplete).performClick();
        // The assertions run only after the edit screen finishes, so the server and the cart have
        // both been written.
        TestSupport.idleUntil(edit::isFinishing);

        // Both the server print and the first cart row must carry the new counts.
        assertEquals("[2, 2]", new ArrayList<>(serverPrint().counts.values()).toString());
        assertEquals("[2,2]", cartRow().getString(2));
    }

    @Test
    public void aRefusedPrintClosesTheProgressAndCanBeSentAgain() {
        PrintPreviewActivity preview = preview();
        // An "expired" token in the "data" preferences makes the server refuse the send. commit()
        // writes synchronously, so the next click already sees the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putString("token", "expired").commit();
        preview.findViewById(R.id.llComplete).performClick();
        TestSupport.idleUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the progress dialog is hidden, llComplete is enabled again for a
        // resend, and no cart row is written.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(preview.findViewById(R.id.llComplete).isEnabled());
        assertEquals(0, cartRow().getCount());
    }

    @Test
    public void aPhotoBelowThePrintSizeIsRefused() throws IOException {
        // 1000×750 is below the size the picker accepts. It sits in the same directory as the two
        // photos from setUp.
        photo("small.jpg", 1000, 750);
        // The picker is opened directly, with isPrint set and restNum at 100.
        SelectPhotosActivity picker = Robolectric.buildActivity(SelectPhotosActivity.class,
                new Intent().putExtra("isPrint", true).putExtra("restNum", 100)).setup().get();
        ((ListView) picker.findViewById(R.id.folder_list)).performItemClick(null, 0, 0);
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.image_list);
        // Clicking every grid item accepts the two setUp photos and refuses the small one, so the
        // counter reads 已选2张 and the last toast is the refusal.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("照片精度（像素）不够，请重新选择", ShadowToast.getTextOfLatestToast());
        assertEquals("已选2张", text(picker, R.id.num));
    }
}
