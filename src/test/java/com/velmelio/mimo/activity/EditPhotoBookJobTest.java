/*
 * End-to-end tests of the photo-book page editor under MimoTestRunner. setUp signs in a fresh user
 * and writes three 400x300 photos. It waits for the app to fill the bookformat table for product
 * 1004, creates the work on the shared server and opens the book screen with them. Each test opens
 * the editor from one page view of a spread. The open helper records the started intent in asked
 * and builds that screen; answer hands its result back to the opener, because the test, not the
 * framework, delivers results. Outcomes are read from the page the editor holds, from the
 * cardstate and photocache tables through DBManager, and from the server's work.xmlText.
 */
package com.velmelio.mimo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.TestSupport;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.Textbox;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.dealimage.EditorImageActivity;
import com.velmelio.mimo.dealimage.EditorTextActivity;
import com.velmelio.mimo.server.Store;
import com.velmelio.mimo.server.WorkApi;
import com.velmelio.mimo.widget.EditImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The page editor, opened from a page of a new 20-page book of product 1004 (280x210 mm pages; the cover holds
 * photo p0 in a box at 17,17 of 246x142 at layer 0 and an empty caption at 17,176 of 246x17 at layer 7).
 */
@RunWith(MimoTestRunner.class)
public class EditPhotoBookJobTest {

    /**
     * Opened in setUp; used to wait for app tables, to seed photocache for the picker and to read
     * the stored book from cardstate.
     */
    private DBManager db;
    private WorkApi.Work work;
    /**
     * The book screen that opens the editor and receives its results.
     */
    private PhotoBooksActivity book;
    /**
     * Absolute paths of the three setUp photos, passed to the book screen as its files.
     */
    private final ArrayList<String> photos = new ArrayList<>();
    /** The last screen started (for its result). */
    private Intent asked;

    @Before
    public void setUp() throws Exception {
        // nanoTime keeps each test's user distinct on the server, which all tests share.
        Store.User user = TestSupport.signedIn("page" + System.nanoTime() + "@example.com", "secret1");
        for (int i = 0; i < 3; i++) {
            // The colours step by 0x202020: p0 is 0xFF204060, p1 is 0xFF406080 and p2 is
            // 0xFF6080A0.
            photos.add(photo("p" + i + ".jpg", 400, 300, 0xFF204060 + i * 0x202020));
        }
        db = new DBManager(RuntimeEnvironment.getApplication());
        db.open();
        // The bookformat rows for product 1004 arrive in the background after start-up; the book
        // screen needs them.
        TestSupport.idleUntil(() -> db.find("bookformat", new String[]{"product_id"}, new String[]{"1004"}, null, null,
                null).getCount() > 0);
        work = TestSupport.server().works.create(user, 1004);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBooksActivity.class)
                .putExtra("workId", work.id).putExtra("product_type", 1004).putExtra("bookName", "我的书")
                .putExtra("worksPage", 20).putStringArrayListExtra("files", photos);
        book = Robolectric.buildActivity(PhotoBooksActivity.class, intent).setup().get();
        GridView grid = book.findViewById(R.id.pbgridView);
        // The grid adapter and a non-empty xmlText together show the book screen has built the
        // book and sent it to the server.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && !work.xmlText.isEmpty());
    }

    @Test
    public void chooseATemplate() {
        EditPhotoBookActivity editor = cover();
        editor.findViewById(R.id.ll_template).performClick();
        // Position 1 is "cover.two". Photo p0 stays in the first box, the second box is empty, and
        // the caption is dropped.
        popupGrid(R.id.template_gridView).performItemClick(null, 1, 1);
        Page page = page(editor);
        assertEquals("cover.two", page.getTemplate_name());
        assertEquals(2, page.getImagebox_list().size());
        assertEquals(photos.get(0), page.getImagebox_list().get(0).getImage().getFileName());
        assertNull(page.getImagebox_list().get(1).getImage());
        assertTrue(page.getTextbox_list().isEmpty());
    }

    @Test
    public void randomTemplate() {
        EditPhotoBookActivity editor = cover();
        editor.findViewById(R.id.format_random_iv).performClick();
        Page page = page(editor);
        // Random choice can give any of three templates, and only "cover.two" has two photo boxes;
        // p0 goes into the first box whichever is picked.
        int boxes = page.getTemplate_name().equals("cover.two") ? 2 : 1;
        assertTrue(page.getTemplate_name().matches("cover\\.(default|two|full)"));
        assertEquals(boxes, page.getImagebox_list().size());
        assertEquals(photos.get(0), page.getImagebox_list().get(0).getImage().getFileName());
        // The template grid then marks the template picked.
        editor.findViewById(R.id.ll_template).performClick();
        // The grid lists the templates in the order default, two, full, so the marked position
        // names the template.
        int marked = ((EditPhotoBookActivity.BottomListViewAdapter) popupGrid(R.id.template_gridView).getAdapter())
                .getSelectPosition();
        assertEquals("cover." + new String[]{"default", "two", "full"}[marked], page.getTemplate_name());
    }

    @Test
    public void backgroundColour() {
        EditPhotoBookActivity editor = cover();
        // Background position 3 gives "#fac6c6" and position 1 gives "#424142", as the asserts
        // here and in undoAndRedo show.
        background(editor, 3);
        assertEquals("#fac6c6", page(editor).getBackground_color());
    }

    @Test
    public void stickerFromTheServer() {
        EditPhotoBookActivity editor = cover();
        // The catalogue (ActivatePendant) comes in at the start; the popup lists its categories.
        TestSupport.idleUntil(() -> !GetApp.AllDecoration.isEmpty());
        editor.findViewById(R.id.ll_add_pendant).performClick();
        // Category position 1, then sticker position 2 of it, leads to sticker 202.
        popupGrid(R.id.gv_AllDecoration).performItemClick(null, 1, 1);
        popupGrid(R.id.gv_Decoration).performItemClick(null, 2, 2);
        Page page = page(editor);
        TestSupport.idleUntil(() -> !page.getDecoration_list().isEmpty());
        com.velmelio.mimo.bean.PhotoBookBean.Decoration sticker = page.getDecoration_list().get(0);
        assertEquals("202", sticker.getDecoration_id());
        assertEquals("/decoration/202.png", sticker.getSrc());
        // The sticker comes in at 66x50 and on layer 8, one above the caption's layer 7. The 0
        // delta compares the float sizes exactly.
        assertEquals(66, sticker.getWidth(), 0);
        assertEquals(50, sticker.getHeight(), 0);
        assertEquals(8, sticker.getIndex());
    }

    @Test
    public void shadingFromTheServer() {
        EditPhotoBookActivity editor = cover();
        TestSupport.idleUntil(() -> !GetApp.AllShading.isEmpty());
        editor.findViewById(R.id.ll_shading).performClick();
        // The first shading in the list is 301.
        popupGrid(R.id.gv_Decoration).performItemClick(null, 0, 0);
        Page page = page(editor);
        TestSupport.idleUntil(() -> !page.getShadingbox_list().isEmpty());
        assertEquals("301", page.getShadingbox_list().get(0).getId());
        assertEquals(0, page.getShadingbox_list().get(0).getIndex());
        // Under everything else: the photo and the caption move one layer up; the white page turns dark grey.
        assertEquals(1, page.getImagebox_list().get(0).getIndex());
        assertEquals(8, page.getTextbox_list().get(0).getIndex());
        assertEquals("#424142", page.getBackground_color());
    }

    @Test
    public void catalogueFromTheCacheAfterARestart() {
        // The catalogue reply is cached in the pendantshading table; the test waits for that
        // before starting again.
        TestSupport.idleUntil(() -> db.findAll("pendantshading", null).getCount() > 0);
        // Another start in the same process reads the cached reply: each category once.
        RuntimeEnvironment.getApplication().onCreate();
        EditPhotoBookActivity editor = cover();
        editor.findViewById(R.id.ll_add_pendant).performClick();
        // Two decoration categories and three shadings.
        assertEquals(2, popupGrid(R.id.gv_AllDecoration).getAdapter().getCount());
        editor.findViewById(R.id.ll_shading).performClick();
        assertEquals(3, popupGrid(R.id.gv_Decoration).getAdapter().getCount());
    }

    @Test
    public void aCatalogueCachedButNotReadYetFillsThePopupsWhenTheyOpen() {
        TestSupport.idleUntil(() -> db.findAll("pendantshading", null).getCount() > 0);
        // Emptying the in-memory lists leaves the cached table as the only source when the popups
        // open.
        GetApp.AllDecoration.clear();
        GetApp.AllShading.clear();
        EditPhotoBookActivity editor = cover();
        editor.findViewById(R.id.ll_add_pendant).performClick();
        assertEquals(2, popupGrid(R.id.gv_AllDecoration).getAdapter().getCount());
        editor.findViewById(R.id.ll_shading).performClick();
        assertEquals(3, popupGrid(R.id.gv_Decoration).getAdapter().getCount());
    }

    @Test
    public void addAPhoto() throws Exception {
        EditPhotoBookActivity editor = cover();
        // A 700x900 photo: the long side becomes 100 and the width 700/900*100 = 77.8, stored as
        // 77. It lands on layer 8, above the caption.
        String big = photo("big.jpg", 700, 900, 0xFF806040);
        editor.findViewById(R.id.addphoto).performClick();
        pick(editor, big);
        Page page = page(editor);
        assertEquals(2, page.getImagebox_list().size());
        assertEquals(big, page.getImagebox_list().get(1).getImage().getFileName());
        assertEquals(77, page.getImagebox_list().get(1).getWidth(), 0);
        assertEquals(100, page.getImagebox_list().get(1).getHeight(), 0);
        assertEquals(8, page.getImagebox_list().get(1).getIndex());
        // A long side that is no multiple of 100 keeps the photo's shape too.
        db.deleteAll("photocache");
        editor.findViewById(R.id.addphoto).performClick();
        pick(editor, photo("tall.jpg", 700, 950, 0xFF406080));
        // For 700x950 the width is 700/950*100 = 73.7, stored as 73.
        assertEquals(73, page(editor).getImagebox_list().get(2).getWidth(), 0);
    }

    @Test
    public void aTooSmallPhotoIsRefused() {
        EditPhotoBookActivity editor = cover();
        editor.findViewById(R.id.addphoto).performClick();
        // p1 is only 400x300, so the picker refuses it and stays open.
        SelectSinglePhotosActivity picker = picker(editor, photos.get(1));
        ((GridView) picker.findViewById(R.id.image_list)).performItemClick(null, 0, 0);
        assertEquals("照片精度（像素）不够，请重新选择", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void replaceAPhoto() throws Exception {
        EditPhotoBookActivity editor = cover();
        String big = photo("big.jpg", 900, 1000, 0xFF806040);
        // 100,80 mm lies inside the cover's photo box, 17..263 by 17..159, and selects it.
        touch(editor, 100, 80);
        editor.findViewById(R.id.changeimage).performClick();
        pick(editor, big);
        Page page = page(editor);
        assertEquals(1, page.getImagebox_list().size());
        assertEquals(big, page.getImagebox_list().get(0).getImage().getFileName());
        // The replaced photo takes the old one's bitmap slot rather than adding one.
        assertEquals(1, ((EditImageView) editor.findViewById(R.id.edit_image)).mPhotoBitmapList.size());
    }

    @Test
    public void cropAPhoto() {
        EditPhotoBookActivity editor = cover();
        touch(editor, 100, 80);
        editor.findViewById(R.id.edit).performClick();
        EditorImageActivity crop = open(editor, EditorImageActivity.class);
        // One turn right and the confirm button give a rotation of 90.
        crop.findViewById(R.id.turnRight).performClick();
        crop.findViewById(R.id.right_1).performClick();
        answer(editor, crop);
        assertEquals(90, page(editor).getImagebox_list().get(0).getImage().getRotation(), 0);
        // The view keeps one bitmap per photo box.
        assertEquals(1, ((EditImageView) editor.findViewById(R.id.edit_image)).mPhotoBitmapList.size());
    }

    @Test
    public void addAndEditText() {
        EditPhotoBookActivity editor = cover();
        addText(editor, "Hello");
        // Index 1, because the caption stays at index 0.
        Textbox added = page(editor).getTextbox_list().get(1);
        assertEquals("Hello", added.getContent());
        assertEquals(8, added.getIndex());

        // 100,184 mm lies inside the caption box, 17..263 by 176..193.
        touch(editor, 100, 184);
        editor.findViewById(R.id.edit).performClick();
        EditorTextActivity text = open(editor, EditorTextActivity.class);
        ((EditText) text.findViewById(R.id.text_edt)).setText("Summer");
        text.findViewById(R.id.save_1).performClick();
        answer(editor, text);
        assertEquals("Summer", page(editor).getTextbox_list().get(0).getContent());
        // Editing the content keeps the caption's height of 17.
        assertEquals(17, page(editor).getTextbox_list().get(0).getHeight(), 0);   // the caption's own height
    }

    @Test
    public void anEmptyTextIsRefused() {
        EditPhotoBookActivity editor = cover();
        editor.findViewById(R.id.add_text_iv).performClick();
        EditorTextActivity text = open(editor, EditorTextActivity.class);
        ((EditText) text.findViewById(R.id.text_edt)).setText("  ");
        text.findViewById(R.id.save_1).performClick();
        assertEquals("内容为空，无法保存", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());
    }

    @Test
    public void deleteDownToABlankPageThenAddText() {
        EditPhotoBookActivity editor = cover();
        touch(editor, 100, 80);
        editor.findViewById(R.id.del).performClick();
        touch(editor, 100, 184);
        editor.findViewById(R.id.del).performClick();
        Page page = page(editor);
        assertTrue(page.getImagebox_list().isEmpty() && page.getTextbox_list().isEmpty());
        addText(editor, "Hi");
        // On a page with nothing left, the new text box takes layer 0.
        assertEquals(0, page(editor).getTextbox_list().get(0).getIndex());
    }

    @Test
    public void undoADeletedPhotoPutsTheLayersBack() {
        EditPhotoBookActivity editor = cover();
        touch(editor, 100, 80);
        editor.findViewById(R.id.del).performClick();
        // Deleting the photo on layer 0 drops the caption from 7 to 6; undo brings both back.
        assertEquals(6, page(editor).getTextbox_list().get(0).getIndex());
        editor.findViewById(R.id.reback).performClick();
        assertEquals(1, page(editor).getImagebox_list().size());
        assertEquals(7, page(editor).getTextbox_list().get(0).getIndex());
    }

    @Test
    public void layerDownAndUp() {
        EditPhotoBookActivity editor = cover();
        // The text added (at 0,0, on top) goes under the caption, then back up.
        addText(editor, "Hello");
        // The added text sits at 0,0, so a tap at 5,5 mm selects it, not the caption.
        touch(editor, 5, 5);
        editor.findViewById(R.id.btn_down).performClick();
        Page page = page(editor);
        // Moving down swaps the two text boxes' layers; moving up swaps them back.
        assertEquals(7, page.getTextbox_list().get(1).getIndex());
        assertEquals(8, page.getTextbox_list().get(0).getIndex());
        touch(editor, 5, 5);
        editor.findViewById(R.id.btn_move).performClick();
        assertEquals(8, page(editor).getTextbox_list().get(1).getIndex());
        assertEquals(7, page(editor).getTextbox_list().get(0).getIndex());
    }

    @Test
    public void undoAndRedo() {
        EditPhotoBookActivity editor = cover();
        background(editor, 1);
        background(editor, 3);
        // The page went #fff to #424142 to #fac6c6. Undo gives #424142, redo #fac6c6, undo
        // #424142, undo #fff, and redo #424142 again.
        int[] presses = {R.id.reback, R.id.renext, R.id.reback, R.id.reback, R.id.renext};
        String[] shown = {"#424142", "#fac6c6", "#424142", "#fff", "#424142"};
        for (int i = 0; i < presses.length; i++) {
            editor.findViewById(presses[i]).performClick();
            assertEquals(shown[i], page(editor).getBackground_color());
        }
        // Each page has its own history.
        editor.findViewById(R.id.nextpage).performClick();
        rendered();
        background(editor, 3);
        // The new page has one undo step of its own and nothing to redo.
        assertTrue(editor.findViewById(R.id.reback).isEnabled());
        assertFalse(editor.findViewById(R.id.renext).isEnabled());
        editor.findViewById(R.id.reback).performClick();
        // Undo returns this page to its own starting #fff, not to the cover's colour.
        assertEquals("#fff", page(editor).getBackground_color());
    }

    private static void background(EditPhotoBookActivity editor, int colour) {
        editor.findViewById(R.id.ll_background).performClick();
        // The colour position serves as both position and id.
        popupGrid(R.id.background_gridView).performItemClick(null, colour, colour);
    }

    @Test
    public void nextAndPreviousPageKeepTheEdits() {
        EditPhotoBookActivity editor = cover();
        addText(editor, "Hello");
        touch(editor, 5, 5);
        editor.findViewById(R.id.btn_down).performClick();
        editor.findViewById(R.id.nextpage).performClick();
        rendered();
        // Page 1 is labelled "1" and the cover "封面"; page 1 starts with "page.right.default".
        assertEquals("1", ((TextView) editor.findViewById(R.id.page_num)).getText());
        assertEquals("page.right.default", page(editor).getTemplate_name());
        editor.findViewById(R.id.previouspage).performClick();
        rendered();
        assertEquals("封面", ((TextView) editor.findViewById(R.id.page_num)).getText());
        // The layer swap made before leaving the cover is still there on return.
        assertEquals(8, page(editor).getTextbox_list().get(0).getIndex());
        assertEquals(7, page(editor).getTextbox_list().get(1).getIndex());
    }

    @Test
    public void saveSendsThePageToTheBookScreen() throws Exception {
        // The title page (page 1), from the second spread.
        EditPhotoBookActivity editor = edit(1, R.id.rightImg3);
        // The intent that opened the editor, kept before addText replaces asked.
        Intent editing = asked;
        JSONArray before = thumbnails();
        addText(editor, "Hello");
        editor.findViewById(R.id.ll_save).performClick();
        TestSupport.idleUntil(editor::isFinishing);
        // Save finishes with result code 1; back finishes with 2.
        assertEquals(1, shadowOf(editor).getResultCode());
        shadowOf(book).receiveResult(editing, 1, shadowOf(editor).getResultIntent());
        // The book screen says so, stores the book (cardstate) and sends it to the server (UpdateXmlText).
        TestSupport.idleUntil(() -> "已保存".equals(ShadowToast.getTextOfLatestToast())
                && work.xmlText.contains("Hello"));
        // The book is stored in cardstate as JSON under _statuslist; the new text is index 1 of
        // the title page's text boxes.
        JSONObject saved = new JSONObject(row().getString(row().getColumnIndex("_statuslist")));
        assertEquals("Hello", saved.getJSONObject("title_page").getJSONArray("textbox_list").getJSONObject(1)
                .getString("content"));
        // Page 1's thumbnail is rendered anew, the cover's is left.
        JSONArray after = thumbnails();
        // _cropimg lists thumbnail paths by page. The cover's path is unchanged, while page 1 gets
        // a new, non-empty file.
        assertEquals(before.getString(0), after.getString(0));
        assertNotEquals(before.getString(1), after.getString(1));
        assertTrue(new File(after.getString(1)).length() > 0);
    }

    @Test
    public void backAlsoKeepsTheEdits() throws Exception {
        EditPhotoBookActivity editor = cover();
        // The editor's intent, needed to hand its result back to the book screen.
        Intent editing = asked;
        background(editor, 1);
        editor.findViewById(R.id.ll_back).performClick();
        TestSupport.idleUntil(editor::isFinishing);
        assertEquals(2, shadowOf(editor).getResultCode());
        shadowOf(book).receiveResult(editing, 2, shadowOf(editor).getResultIntent());
        // Leaving through back also sends the book to the server, with the new cover colour.
        TestSupport.idleUntil(() -> work.xmlText.contains("#424142"));
        JSONObject cover = new JSONObject(work.xmlText).getJSONObject("front_cover");
        assertEquals("#424142", cover.getString("background_color"));
    }

    /** The editor as the book screen opens it for the page view of one spread of its grid. */
    private EditPhotoBookActivity edit(int spread, int view) {
        GridView grid = book.findViewById(R.id.pbgridView);
        // The adapter builds the spread's view, and a click on one of its page views starts the
        // editor.
        grid.getAdapter().getView(spread, null, grid).findViewById(view).performClick();
        return open(book, EditPhotoBookActivity.class);
    }

    private EditPhotoBookActivity cover() {
        return edit(0, R.id.rightImg0);
    }

    /** The page the editor shows. */
    private static Page page(EditPhotoBookActivity editor) {
        return ((EditImageView) editor.findViewById(R.id.edit_image)).GetcurPage();
    }

    /** A tap on the page at x, y (mm). */
    private static void touch(EditPhotoBookActivity editor, double x, double y) {
        View view = editor.findViewById(R.id.edit_image);
        // Millimetres become pixels through EditImageView's static scale.
        float px = (float) x * EditImageView.mScale;
        float py = (float) y * EditImageView.mScale;
        // A down and an up at the same point, 10 ms apart, make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, px, py, 0));
    }

    /** Adds a text box through the text editor. */
    private void addText(EditPhotoBookActivity editor, String content) {
        editor.findViewById(R.id.add_text_iv).performClick();
        EditorTextActivity text = open(editor, EditorTextActivity.class);
        ((EditText) text.findViewById(R.id.text_edt)).setText(content);
        text.findViewById(R.id.save_1).performClick();
        answer(editor, text);
    }

    /** The photo picker the editor opened, listing the work's photo (as added to the work). */
    private SelectSinglePhotosActivity picker(EditPhotoBookActivity editor, String photo) {
        // Inserts a photocache row for the work listing that one photo, so the picker shows it at
        // position 0.
        ContentValues values = new ContentValues();
        values.put("workid", work.id);
        values.put("photolist", new JSONArray().put(photo).toString());
        db.insert("photocache", null, values);
        return open(editor, SelectSinglePhotosActivity.class);
    }

    private void pick(EditPhotoBookActivity editor, String photo) {
        SelectSinglePhotosActivity picker = picker(editor, photo);
        ((GridView) picker.findViewById(R.id.image_list)).performItemClick(null, 0, 0);
        answer(editor, picker);
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        asked = shadowOf(from).getNextStartedActivity();
        // Fails the test when another screen was started.
        assertEquals(type.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(type, asked).setup().get();
    }

    /** Hands the result of the screen opened last back to the screen that opened it. */
    private void answer(Activity to, Activity from) {
        // Results are handed back only from a screen that has finished.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Waits for the thumbnail of the page left to be rendered (its progress dialog closes then). */
    private static void rendered() {
        // Assumes a dialog has been shown; waits until the latest one closes.
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static GridView popupGrid(int id) {
        // Popups are found through the latest PopupWindow, not through the activity's views.
        return (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(id);
    }

    private Cursor row() {
        // The work's cardstate row, looked up by _workid.
        return db.find("cardstate", new String[]{"_workid"}, new String[]{"" + work.id}, null, null, null);
    }

    private JSONArray thumbnails() throws Exception {
        return new JSONArray(row().getString(row().getColumnIndex("_cropimg")));
    }

    private static String photo(String name, int width, int height, int color) throws Exception {
        // Stored under the app's external DCIM folder, where the picker finds it.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), name);  // the gallery
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The photos are written as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
