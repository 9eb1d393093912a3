/*
 * Robolectric tests of making a photo book and of what the book screen does with it. setUp signs
 * in a fresh user, writes four JPEGs of different colours and waits for the bookformat table.
 * Apart from the home-tab walkthrough and the product-3602 case, each test opens a 20-page
 * product-1004 book through newBook(). Results are checked in three places: the local cardstate
 * row (its _statuslist and _cropimg JSON, read through row() and id()), the test server's work
 * record, and the shopping_cart table. tap() and pickPageCount() press views in the grid or the
 * page-count dialog, and next() builds whichever screen was just started after checking its class.
 */
package com.velmelio.mimo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.TestSupport;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.handbook.EditBookNameActivity;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.server.Store;
import com.velmelio.mimo.server.WorkApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A new photo book and what the book screen does with it. */
@RunWith(MimoTestRunner.class)
public class PhotoBooksJobTest {

    /**
     * The new user is matched by identity against work.owner in the home-tab test, and is used to
     * build the server photo paths in the sync test.
     */
    private Store.User user;
    /**
     * Opened in setUp and shared by row() and the cart queries.
     */
    private DBManager db;
    private final ArrayList<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        user = TestSupport.signedIn("book" + System.nanoTime() + "@example.com", "secret1");
        for (int i = 0; i < 4; i++) {
            // The 0xFF000000 makes every colour opaque, and i gives each photo a different RGB:
            // 0xFF400000, 0xFF7F3F3F, 0xFFBE7E7E, 0xFFFDBDBD. The files therefore differ in
            // content, which the sync test needs because the server keys photos by the MD5 of
            // their bytes.
            photos.add(photo("p" + i + ".jpg", 0xFF000000 | (i * 0x3F3F3F + 0x400000)).getAbsolutePath());
        }
        db = new DBManager(RuntimeEnvironment.getApplication());
        db.open();
        TestSupport.idleUntil(() -> db.find("bookformat", new String[]{"product_id"}, new String[]{"1004"}, null, null,
                null).getCount() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)                                     // as the start command draws
    public void newBookFromTheHomeTab() throws Exception {
        MimoActivity home = Robolectric.buildActivity(MimoActivity.class).setup().get();
        home.findViewById(R.id.ivPhotoBooks).performClick();
        // ivPhotoBooksDP only exists after ivPhotoBooks is tapped, so the test waits for it before
        // clicking.
        TestSupport.idleUntil(() -> home.findViewById(R.id.ivPhotoBooksDP) != null);
        home.findViewById(R.id.ivPhotoBooksDP).performClick();
        IntroActivity intro = next(home, IntroActivity.class);
        ListView books = intro.findViewById(R.id.bindingListView);
        // Clicks the view the adapter builds for the first binding, rather than an item click on
        // the list.
        books.getAdapter().getView(0, null, books).performClick();
        TestSupport.idleUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        SelectPhotosActivity pick = next(intro, SelectPhotosActivity.class);
        ((ListView) pick.findViewById(R.id.folder_list)).performItemClick(null, 0, 0);
        AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.image_list);
        // Only three of the four photos in the first folder are picked, which is why the server
        // work holds three photos.
        for (int i = 0; i < 3; i++) {
            grid.performItemClick(null, i, i);
        }
        pick.findViewById(R.id.right_tv).performClick();
        PhotoBooksActivity book = next(pick, PhotoBooksActivity.class);
        TestSupport.idleUntil(() -> ((GridView) book.findViewById(R.id.pbgridView)).getAdapter() != null);

        // The server holds the work with its book and photos; the device its cardstate row and 25 page thumbnails.
        WorkApi.Work work = TestSupport.server().works.works.values().stream().filter(w -> w.owner == user).findFirst().get();
        TestSupport.idleUntil(() -> !work.xmlText.isEmpty());
        assertEquals(1004, work.productId);
        // This route gives 24 pages, not the 20 that newBook() passes.
        assertEquals(24, work.page);
        assertEquals(3, work.photos.size());
        assertEquals("精装摄影集-大横册（书衣本）", work.name);
        JSONArray thumbs = new JSONArray(row(work.id).getString(row(work.id).getColumnIndex("_cropimg")));
        // 25 thumbnails for 24 pages, just as 28 pages later give 29; the last one must be a file
        // that is not empty.
        assertEquals(25, thumbs.length());
        assertTrue(new File(thumbs.getString(24)).length() > 0);
        // 14 grid entries for 24 pages, and 12 for 20 pages in the tests below; both fit pages/2 +
        // 2.
        assertEquals(14, ((GridView) book.findViewById(R.id.pbgridView)).getAdapter().getCount());
        book.findViewById(R.id.book_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("28x21cm", ((TextView) info.findViewById(R.id.bookinfo_size)).getText().toString());
        assertEquals("触感艺术纸", ((TextView) info.findViewById(R.id.bookinfo_paper)).getText().toString());
    }

    @Test
    public void sortSpreadsAndChangeThePageCount() throws Exception {
        PhotoBooksActivity book = newBook();
        book.findViewById(R.id.preview_btn).performClick();
        // With preview_btn pressed, the left page of spreads 2 and 3 is tapped. The saved status
        // list then has no image in page 0's first box and photo 2 in page 2's first box.
        tap(book, 2, R.id.leftImg2);
        tap(book, 3, R.id.leftImg2);
        JSONArray pages = new JSONObject(row(id(book)).getString(row(id(book)).getColumnIndex("_statuslist")))
                .getJSONArray("page_list");
        assertTrue(pages.getJSONObject(0).getJSONArray("imagebox_list").getJSONObject(0).isNull("image"));
        assertEquals(photos.get(2), pages.getJSONObject(2).getJSONArray("imagebox_list").getJSONObject(0)
                .getJSONObject("image").getString("fileName"));

        // The second press of preview_btn comes before the page count is changed.
        book.findViewById(R.id.preview_btn).performClick();
        book.findViewById(R.id.addpage_iv).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pagecount_lv)).performItemClick(null, 2, 2);
        assertEquals(28, new JSONObject(row(id(book)).getString(row(id(book)).getColumnIndex("_statuslist")))
                .getInt("page_count"));
        assertEquals(29, new JSONArray(row(id(book)).getString(row(id(book)).getColumnIndex("_cropimg"))).length());
        // Fewer pages asks first; cancelled, the book keeps 28.
        book.findViewById(R.id.addpage_iv).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pagecount_lv)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.cancel).performClick();
        book.findViewById(R.id.book_info).performClick();
        assertEquals("28页", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.workspage)).getText());
    }

    @Test
    public void renameAndPreview() throws Exception {
        PhotoBooksActivity book = newBook();
        book.findViewById(R.id.book_info).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bookname_layout).performClick();
        Intent ask = shadowOf(book).getNextStartedActivity();
        EditBookNameActivity name = Robolectric.buildActivity(EditBookNameActivity.class, ask).setup().get();
        ((EditText) name.findViewById(R.id.et_bookname)).setText("夏天");
        name.findViewById(R.id.mRightBtn).performClick();
        // The rename screen's own result code and intent are delivered to the book, so the screen
        // title and the _cardname column both change.
        shadowOf(book).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertEquals("夏天", ((TextView) book.findViewById(R.id.workname)).getText());
        assertEquals("夏天", row(id(book)).getString(row(id(book)).getColumnIndex("_cardname")));

        book.findViewById(R.id.right_tv_price).performClick();
        ask = shadowOf(book).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, ask).setup().get();
        assertEquals(12, ((GridView) preview.findViewById(R.id.pbgridView)).getAdapter().getCount());
        preview.findViewById(R.id.back).performClick();
        GridView grid = book.findViewById(R.id.pbgridView);
        // The old adapter is kept so the wait below can tell when the preview's result has
        // replaced it.
        Object before = grid.getAdapter();
        shadowOf(book).receiveResult(ask, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        TestSupport.idleUntil(() -> grid.getAdapter() != before);
        assertEquals(12, grid.getAdapter().getCount());
    }

    @Test
    public void previewAddsPagesApartFromTheFirstAndAsksBeforeRemovingThem() throws Exception {
        PhotoBooksActivity book = newBook();
        book.findViewById(R.id.right_tv_price).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        String first = firstPhoto(book);
        // Entry 2 adds pages, then entry 0 asks to remove some: the first removal is cancelled and
        // the second confirmed. This ends at 20 pages with 18 page_list entries and the same first
        // photo.
        pickPageCount(preview, 2);
        pickPageCount(preview, 0);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.cancel).performClick();
        pickPageCount(preview, 0);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm).performClick();
        preview.findViewById(R.id.back).performClick();
        assertEquals(20, shadowOf(preview).getResultIntent().getIntExtra("pageCount", 0));
        assertEquals(18, new JSONObject(row(id(book)).getString(row(id(book)).getColumnIndex("_statuslist")))
                .getJSONArray("page_list").length());
        assertEquals(first, firstPhoto(book));
    }

    @Test
    public void aBookOfProduct3602OnPaper3OffersItsPageCounts() {
        // A product-3602 work on paper type 3 instead of newBook's 1004.
        WorkApi.Work work = TestSupport.server().works.create(user, 3602);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBooksActivity.class)
                .putExtra("workId", work.id).putExtra("product_type", 3602).putExtra("paperType_id", 3)
                .putExtra("bookName", "我的书").putExtra("worksPage", 20).putStringArrayListExtra("files", photos);
        PhotoBooksActivity book = Robolectric.buildActivity(PhotoBooksActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> ((GridView) book.findViewById(R.id.pbgridView)).getAdapter() != null);
        book.findViewById(R.id.addpage_iv).performClick();
        // For this product and paper the page-count dialog offers three counts.
        assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pagecount_lv)).getCount());
    }

    /** The photo of the first box of the saved book's first page. */
    private String firstPhoto(PhotoBooksActivity book) throws Exception {
        return new JSONObject(row(id(book)).getString(row(id(book)).getColumnIndex("_statuslist")))
                .getJSONArray("page_list").getJSONObject(0).getJSONArray("imagebox_list").getJSONObject(0)
                .getJSONObject("image").getString("fileName");
    }

    /** Taps the page-count button and the list's entry at index. */
    private static void pickPageCount(Activity screen, int index) {
        // The same page-count button and dialog list are used by both the book screen and the
        // preview.
        screen.findViewById(R.id.addpage_iv).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pagecount_lv)).performItemClick(null, index, index);
    }

    @Test
    public void synchronisePhotosUploadsTheMissingOnes() throws Exception {
        PhotoBooksActivity book = newBook();
        // Back opens a dialog whose synchronisation option starts the upload path.
        book.findViewById(R.id.back).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_synchronization).performClick();
        // Not on Wi-Fi: the app asks first; 确定 uploads.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.message_title) != null);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.cancel).performClick();
        // After the upload the screen finishes and shows a success toast.
        TestSupport.idleUntil(book::isFinishing);
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        for (String p : photos) {
            byte[] bytes = java.nio.file.Files.readAllBytes(new File(p).toPath());
            // Each of the four photos must be on the server under the path built from the user and
            // the MD5 of its bytes.
            assertTrue(TestSupport.server().works.files.containsKey(WorkApi.photoPath(user, WorkApi.md5(bytes))));
        }
    }

    @Test
    public void addToCartWarnsOfEmptyPagesThenLocksTheWork() throws Exception {
        PhotoBooksActivity book = newBook();
        book.findViewById(R.id.right_ll).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // 17 of the book's pages have no photo. While this warning is open, the cart holds no row
        // for the work.
        assertEquals("有17个空页面", ((TextView) warning.findViewById(R.id.warning_empty_tv)).getText());
        assertEquals(0, db.find("shopping_cart", new String[]{"_workid"}, new String[]{"" + id(book)}, null, null, null).getCount());
        warning.findViewById(R.id.warning_confirm_btn).performClick();

        // After a second add and confirm, exactly one cart row exists, with 20 pages and all four
        // photos listed.
        book.findViewById(R.id.right_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_confirm_btn).performClick();
        Cursor cart = db.find("shopping_cart", new String[]{"_workid"}, new String[]{"" + id(book)}, null, null, null);
        assertEquals(1, cart.getCount());
        assertEquals(20, cart.getInt(cart.getColumnIndex("page")));
        assertEquals(4, new JSONArray(cart.getString(cart.getColumnIndex("photo_list"))).length());
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());

        // In the cart, the work can't be edited.
        tap(book, 0, R.id.rightImg0);
        assertEquals("作品已加入购物车，无法编辑", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    @Test
    public void anOrderedWorkCantBeEdited() {
        // The server marks the work as ordered, so the same page tap is refused with a different
        // message.
        PhotoBooksActivity book = newBook(true);
        tap(book, 0, R.id.rightImg0);
        assertEquals("已提交订单，无法编辑", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(book).getNextStartedActivity());
    }

    /** The book screen as photo picking opens it for a new 20-page book of product 1004 with the four photos. */
    private PhotoBooksActivity newBook() {
        return newBook(false);
    }

    /** ordered: an order already holds the work on the server. */
    private PhotoBooksActivity newBook(boolean ordered) {
        WorkApi.Work work = TestSupport.server().works.create(user, 1004);
        // Set before the screen is built, so it is already in place when the screen loads the
        // work.
        work.ordered = ordered;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBooksActivity.class)
                .putExtra("workId", work.id).putExtra("product_type", 1004).putExtra("bookName", "我的书")
                .putExtra("worksPage", 20).putStringArrayListExtra("files", photos);
        PhotoBooksActivity book = Robolectric.buildActivity(PhotoBooksActivity.class, intent).setup().get();
        GridView grid = book.findViewById(R.id.pbgridView);
        // For an ordered work only the adapter is awaited, not the work's xmlText.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && (ordered || !work.xmlText.isEmpty()));
        return book;
    }

    /** Taps the page view of one spread of the book screen's grid. */
    private static void tap(PhotoBooksActivity book, int spread, int view) {
        GridView grid = book.findViewById(R.id.pbgridView);
        // getView builds a fresh view for that spread, so the click goes to the listeners the
        // adapter sets on it.
        grid.getAdapter().getView(spread, null, grid).findViewById(view).performClick();
        TestSupport.idleUntil(() -> true);
    }

    private static int id(PhotoBooksActivity book) {
        // Returns 0 if the intent has no workId.
        return book.getIntent().getIntExtra("workId", 0);
    }

    private Cursor row(int workId) {
        // Callers call row() again for each read, so each read uses a new cursor.
        return db.find("cardstate", new String[]{"_workid"}, new String[]{"" + workId}, null, null, null);
    }

    /** A small JPEG of one colour, written where the photo picker finds it (the app's files folder). */
    private static File photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the started screen's class before building it from the same intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
