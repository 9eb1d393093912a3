/*
 * Exercises the My works tab against the fake server and the local database. setUp signs in a
 * fresh user and waits for the book format of product 1000. Helpers build works: saved() makes a
 * 4-page book on the server, onDevice() adds its cardstate row, and printWork() adds a print_photo
 * row. The tests open the tab with myWorks(), which stores the RecyclerView in the field that
 * row(), name(), more() and scrollToTheEnd() then use. They cover opening a work that must
 * download its photo and sticker, paging and refresh, the filter popup on full and empty lists,
 * and delete, copy and print from a row.
 */
package com.velmelio.mimo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.TestSupport;
import com.velmelio.mimo.activity.PhotoBooksActivity;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.server.Store;
import com.velmelio.mimo.server.WorkApi;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** A saved work opened from My works, and the My works tab. */
@RunWith(MimoTestRunner.class)
public class MyWorksJobTest {

    /**
     * The signed-in user; every work the helpers create on the server belongs to this user.
     */
    private Store.User user;
    /**
     * Each test gets its own open DBManager, used both to seed rows and to check them.
     */
    private DBManager db;
    /**
     * Set by myWorks(), so the row helpers work only after it has run.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // System.nanoTime() makes the address unique, so each test starts with a new user who owns
        // no works.
        user = TestSupport.signedIn("works" + System.nanoTime() + "@example.com", "secret1");
        db = new DBManager(RuntimeEnvironment.getApplication());
        db.open();
        // The works saved here use product 1000, so the test waits until its format row is in
        // table bookformat before going on.
        TestSupport.idleUntil(() -> db.find("bookformat", new String[]{"product_id"}, new String[]{"1000"}, null, null,
                null).getCount() > 0);
    }

    @Test
    public void savedWorkOpensWithItsPhotosAndStickersDownloaded() throws Exception {
        // Different colours give different JPEG bytes, so the photo and the sticker have different
        // contents and checksums.
        byte[] photo = jpeg(Color.RED);
        byte[] sticker = jpeg(Color.BLUE);
        String md5 = WorkApi.md5(photo);
        // The server holds the photo under the user's photo path for its md5, and the sticker
        // under the path the sticker JSON refers to.
        TestSupport.server().works.put(WorkApi.photoPath(user, md5), photo);
        TestSupport.server().works.put("assets/decoration/7.png", sticker);
        // Passing the md5 puts the photo and the sticker on the cover.
        WorkApi.Work work = saved("旅行", md5);
        // Permission to read and write external storage is granted before the tab opens, because
        // the downloads are written under the external storage directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MimoActivity home = myWorks().get();
        // The edit button of the first row has to fetch the work first, so the test waits until an
        // activity has been started.
        row(0).findViewById(R.id.ll_edit).performClick();
        TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(1000, open.getIntExtra("product_type", 0));
        // The book screen is built from the intent that was started, and it shows a dialog asking
        // whether to download the missing files.
        PhotoBooksActivity book = Robolectric.buildActivity(PhotoBooksActivity.class, open).setup().get();
        // The photo and the sticker aren't on the device: asked, then downloaded, then the pages drawn.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm).performClick();
        GridView grid = book.findViewById(R.id.pbgridView);
        // An adapter on the grid shows that the downloads have finished and the pages are drawn.
        TestSupport.idleUntil(() -> grid.getAdapter() != null);
        File myfile = new File(Environment.getExternalStorageDirectory(), "myfile");
        // Each downloaded photo is stored as <md5>_edit.jpg in the "myfile" folder and must match
        // the server's bytes exactly.
        assertTrue(java.util.Arrays.equals(photo, Files.readAllBytes(new File(myfile, md5 + "_edit.jpg").toPath())));
        // The sticker with decoration_id 7 is saved as decoration7.jpg.
        assertTrue(java.util.Arrays.equals(sticker, Files.readAllBytes(new File(myfile, "decoration7.jpg").toPath())));
        Cursor row = local(work.id);
        assertEquals("旅行", row.getString(row.getColumnIndex("_cardname")));
        assertEquals(5, new JSONArray(row.getString(row.getColumnIndex("_cropimg"))).length());
        assertEquals(4, grid.getAdapter().getCount());
        // The work's xmlText on the server must come to point at the local copy of the photo.
        TestSupport.idleUntil(() -> work.xmlText.contains(myfile + "/" + md5 + "_edit.jpg"));
    }

    @Test
    public void listNextPageRefreshAndFilter() throws Exception {
        for (int i = 1; i <= 10; i++) {
            // The books get updateTime 1001 to 1010, so 书1 is the oldest.
            saved("书" + i, "").updateTime = 1000 + i;
        }
        // 写真 is the 11th server work and is also stored on the device, as product 3600.
        onDevice(saved("写真", ""), 3600);
        printWork();
        ActivityController<MimoActivity> home = myWorks();
        // Ten server works (the newest first) and the local print, then the footer; the next page brings the 11th.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("写真", name(0));
        assertEquals("我的冲印", name(10));
        scrollToTheEnd();
        assertEquals("书1", name(11));

        // Pausing and resuming reloads the first page, so the count must return to 12 and paging
        // must bring 书1 again.
        home.pause().resume();
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 12);
        scrollToTheEnd();
        assertEquals("书1", name(11));

        // Tapping the header opens a filter popup; choosing db_book and confirming leaves two
        // items, with 写真 first.
        home.get().findViewById(R.id.tv_header).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioButton) filter.findViewById(R.id.db_book)).setChecked(true);
        filter.findViewById(R.id.popup_confirm).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("写真", name(0));
    }

    @Test
    public void anEmptyListIsFilteredToo() {
        // The fresh user has no works, so the tab shows the empty view notmywork instead of the
        // list.
        ActivityController<MimoActivity> home = Robolectric.buildActivity(MimoActivity.class,
                new Intent().putExtra("fragid", 1)).setup();
        View empty = home.get().findViewById(R.id.notmywork);
        TestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        home.get().findViewById(R.id.tv_header).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((RadioButton) filter.findViewById(R.id.rp_book)).setChecked(true);
        filter.findViewById(R.id.popup_confirm).performClick();
        // Confirming the filter must close the popup even when there is nothing to filter.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void copyDeleteAndPrint() throws Exception {
        // 春 is on the server and the device, 秋 only on the server, and the print work is on the
        // device; with this data 秋 shows first.
        WorkApi.Work kept = saved("春", "");
        onDevice(kept, 1000);
        WorkApi.Work gone = saved("秋", "");
        int print = printWork();
        myWorks();
        assertEquals("秋", name(0));

        // Deleting row 0 asks for confirmation; the test then waits for the server to lose the
        // work and for 春 to move up to the first row.
        more(0, R.id.del);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm).performClick();
        TestSupport.idleUntil(() -> !TestSupport.server().works.works.containsKey(gone.id));
        TestSupport.idleUntil(() -> "春".equals(name(0)));

        // Copying shows the toast "复制成功" and creates on the server a work of this user named 春-附件.
        more(0, R.id.copy);
        TestSupport.idleUntil(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast()));
        WorkApi.Work copy = TestSupport.server().works.works.values().stream()
                .filter(w -> w.owner == user && w.name.equals("春-附件")).findFirst().get();
        // The copy carries the same JSON as the original and gets its own cardstate row.
        assertEquals(kept.xmlText, copy.xmlText);
        assertEquals("春-附件", local(copy.id).getString(local(copy.id).getColumnIndex("_cardname")));
        assertEquals("春-附件", name(1));

        // Printing a book opens it, makes its thumbnails and checks its pages; printing a print puts it in the cart.
        row(0).findViewById(R.id.ll_print).performClick();
        // The book opened for printing is read from the application's shadow and carries the extra
        // "print" = "print".
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("print", open.getStringExtra("print"));
        Robolectric.buildActivity(PhotoBooksActivity.class, open).setup();
        // 春 was saved with no photo, so all five of its page objects are empty and the warning
        // reads "有5个空页面".
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.warning_empty_tv) != null);
        assertEquals("有5个空页面", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warning_empty_tv)).getText());
        // Row 2 is the print work; printing it adds one shopping_cart row with its work id.
        row(2).findViewById(R.id.ll_print).performClick();
        assertEquals(1, db.find("shopping_cart", new String[]{"_workid"}, new String[]{"" + print}, null, null, null)
                .getCount());
    }

    /**
     * fragid 1 opens the My works tab. The method waits until the adapter exists and the first row
     * is bound, so callers can read rows at once.
     */
    private ActivityController<MimoActivity> myWorks() {
        ActivityController<MimoActivity> home = Robolectric.buildActivity(MimoActivity.class,
                new Intent().putExtra("fragid", 1)).setup();
        list = home.get().findViewById(R.id.recyclerview);
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return home;
    }

    private View row(int position) {
        // RecyclerView binds holders only for rows it has laid out, so the helper scrolls to the
        // row and waits until its holder exists before returning its view.
        list.scrollToPosition(position);
        TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.bookName)).getText().toString();
    }

    /** Opens a row's "more" menu and taps an entry of it. */
    private void more(int position, int entry) {
        // The "more" button opens a popup, and the entry is looked up by its id in the latest
        // popup's content.
        row(position).findViewById(R.id.ll_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
                .performClick();
    }

    /** Scrolls to the list's end: after a second the next page comes. */
    private void scrollToTheEnd() {
        // The count is taken before scrolling, so the wait below ends only when the next page has
        // added items.
        int count = list.getAdapter().getItemCount();
        row(0);
        // A scroll of 100000 pixels is far past any list here, so it reaches the end.
        list.scrollBy(0, 100000);
        // The list is expected to fetch the next page one second after the end is reached, so the
        // clock is moved forward by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > count);
    }

    private static byte[] jpeg(int color) {
        // A 40×30 bitmap filled with one colour, returned as JPEG bytes at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A 4-page book of product 1000 saved on the server; its cover holds the photo md5 (if any) and a sticker. */
    private WorkApi.Work saved(String name, String md5) {
        // The work is created for product 1000 and its JSON is built as a string.
        WorkApi.Work w = TestSupport.server().works.create(user, 1000);
        // With no md5 the image is JSON null; otherwise it is a 120×90 box whose fileName is a
        // path not present on the device.
        String photo = md5.isEmpty() ? "null" : "{\"id\":\"" + md5
                + "\",\"x\":0,\"y\":0,\"width\":120,\"height\":90,\"rotation\":0,\"fileName\":\"/elsewhere/a.jpg\"}";
        // decoration_id 7 and the src /decoration/7.png match the sticker stored on the server.
        String sticker = "{\"decoration_id\":\"7\",\"src\":\"/decoration/7.png\",\"index\":2,\"x\":5,\"y\":5,"
                + "\"width\":20,\"height\":20,\"rotation\":0}";
        String empty = page("null", "");
        // Only the cover may carry the photo and the sticker; the other four page objects are
        // empty.
        w.xmlText = "{\"name\":\"" + name + "\",\"page_count\":4,\"front_cover\":" + page(photo, md5.isEmpty() ? "" : sticker)
                + ",\"title_page\":" + empty + ",\"page_list\":[" + empty + "," + empty + "],\"copyright\":" + empty + "}";
        w.name = name;
        w.page = 4;
        w.paper = 11;
        w.binding = 1;
        w.cover = 1;
        // The work's photo list names the md5 only when there is a photo.
        if (!md5.isEmpty()) {
            w.photos.add(md5);
        }
        return w;
    }

    private static String page(String image, String sticker) {
        // One page: a 142×142 page with a single 120×90 image box at (10, 10), the size the photo
        // JSON uses, and the given sticker, if any, as its only decoration.
        return "{\"num\":\"0\",\"type\":1,\"width\":142,\"height\":142,\"background_color\":\"#fff\",\"template_name\":"
                + "\"default\",\"imagebox_list\":[{\"index\":1,\"x\":10,\"y\":10,\"width\":120,\"height\":90,\"image\":"
                + image + "}],\"textbox_list\":[],\"decoration_list\":[" + sticker + "],\"shadingbox_list\":[],"
                + "\"colorbox_list\":[]}";
    }

    /** The work as the device keeps it once synchronised here (its cardstate row), its page thumbnails not made yet. */
    private void onDevice(WorkApi.Work w, int type) {
        // The same type is set on the server work and stored in the cardstate row.
        w.productId = type;
        ContentValues cv = new ContentValues();
        cv.put("_statuslist", w.xmlText);
        cv.put("_cardname", w.name);
        cv.put("_type", type);
        cv.put("_workid", w.id);
        cv.put("_papertype", 11);
        cv.put("_binding", 1);
        cv.put("_cover", 1);
        // updateTime is stored as text.
        cv.put("_updatetime", "" + w.updateTime);
        db.insert("cardstate", null, cv);
    }

    /** A print work kept on the device (table print_photo), as a finished print leaves it. */
    private int printWork() {
        // Product 2001; the row's paper JSON names the same ProductId.
        WorkApi.Work w = TestSupport.server().works.create(user, 2001);
        ContentValues cv = new ContentValues();
        cv.put("name", "我的冲印");
        cv.put("paper", "{\"paperName\":\"光面\",\"PaperId\":5,\"ProductId\":2001}");
        cv.put("workid", w.id);
        cv.put("printworkid", w.printWorkId);
        cv.put("photo_list", "[\"/sdcard/a.jpg\"]");
        cv.put("photo_list_md5", "[\"a\"]");
        cv.put("photo_count", "[2]");
        cv.put("xml_text", "{}");
        db.insert("print_photo", null, cv);
        // The returned id is the one the cart row is checked against in copyDeleteAndPrint.
        return w.id;
    }

    private Cursor local(int workId) {
        // Looks up a work's cardstate row by its id.
        return db.find("cardstate", new String[]{"_workid"}, new String[]{"" + workId}, null, null, null);
    }
}
