/*
 * Robolectric tests that run the two cover editors from start to finish. setUp creates a
 * product-1004 work on the test server for a fresh user and writes three JPEGs of one colour. It
 * waits until the bookformat table has rows, then opens the book screen and waits until its grid
 * has an adapter and the work's XML has arrived. Each test then calls the helpers in a fixed
 * order: open() to start the editor, pendantAndText() to add a pendant and a text, its own
 * undo/redo steps, the save button, and finally saved() to check the result.
 */
package com.velmelio.mimo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.EditText;
import android.widget.GridView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.TestSupport;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.dealimage.EditorTextActivity;
import com.velmelio.mimo.dealimage.util.PendantActivity;
import com.velmelio.mimo.server.WorkApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The page editors on EditImageView, EditImageActivity and EditPhotoActivity, opened with the pages of a new
 * 20-page book of product 1004 with three photos as the book screen's message 0 hands them over.
 */
@RunWith(MimoTestRunner.class)
public class EditorsJobTest {

    /**
     * The book screen built in setUp; open() reads its private "handler" field and the intents it
     * starts, so it must be fully set up first.
     */
    private PhotoBooksActivity book;
    /**
     * Absolute paths of the three photos in creation order; index 0 is the cover photo that
     * pendantAndText and the second test look for.
     */
    private final ArrayList<String> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The nanoTime in the address gives every run a new user, so the created work starts with
        // no earlier state.
        WorkApi.Work work = TestSupport.server().works.create(
                TestSupport.signedIn("editors" + System.nanoTime() + "@example.com", "secret1"), 1004);
        for (int i = 0; i < 3; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "e" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF1040C0);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getAbsolutePath());
        }
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.open();
        // The book screen is only opened once the bookformat table holds rows for product 1004.
        TestSupport.idleUntil(() -> db.find("bookformat", new String[]{"product_id"}, new String[]{"1004"}, null, null,
                null).getCount() > 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoBooksActivity.class)
                .putExtra("workId", work.id).putExtra("product_type", 1004).putExtra("bookName", "我的书")
                .putExtra("worksPage", 20).putStringArrayListExtra("files", photos);
        book = Robolectric.buildActivity(PhotoBooksActivity.class, intent).setup().get();
        GridView grid = book.findViewById(R.id.pbgridView);
        // Waiting for the work's xmlText as well means the server already holds the book before
        // any editor is opened.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && !work.xmlText.isEmpty());
    }

    /** The editor opened with what message 0 sends, less its "back" (which saves at once), and laid out. */
    private <T extends Activity> T open(Class<T> editor) {
        // Message 0 makes the book screen start an editor intent; the idle that follows lets it be
        // handled before that intent is read.
        ReflectionHelpers.<Handler>getField(book, "handler").sendEmptyMessage(0);
        TestSupport.idleUntil(() -> true);
        Intent sent = shadowOf(book).getNextStartedActivity();
        sent.removeExtra("back");
        // setClass sends the same extras to whichever editor class the test names, so both editors
        // start from identical data.
        T activity = Robolectric.buildActivity(editor, sent.setClass(book, editor)).setup().get();
        TestSupport.idleUntil(() -> true);
        return activity;
    }

    /** Takes a pendant and a text through their screens into the editor, which draws them over the cover photo. */
    private void pendantAndText(Activity editor, int pendantButton, int textButton) {
        // The pendant is added before the text, so the tests' two undo and two redo taps each walk
        // back over exactly these two steps.
        editor.findViewById(pendantButton).performClick();
        Intent asked = shadowOf(editor).getNextStartedActivity();
        PendantActivity pendants = Robolectric.buildActivity(PendantActivity.class, asked).setup().get();
        ((GridView) pendants.findViewById(R.id.pendant_gridview)).performItemClick(null, 1, 1);
        // Each result is handed back by hand because every screen here is built on its own, not
        // started through the editor.
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, shadowOf(pendants).getResultIntent());
        editor.findViewById(textButton).performClick();
        asked = shadowOf(editor).getNextStartedActivity();
        EditorTextActivity text = Robolectric.buildActivity(EditorTextActivity.class, asked).setup().get();
        ((EditText) text.findViewById(R.id.text_edt)).setText("Hello");
        // Right alignment is what saved() later reads back as mAlign 1.
        text.findViewById(R.id.alignright).performClick();
        text.findViewById(R.id.save_1).performClick();
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        TestSupport.idleUntil(() -> true);
        // The shadow canvas records draw calls as text, so the check below can look for the cover
        // photo's path and the pendant's drawable name.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        editor.findViewById(R.id.edit_image).draw(canvas);
        String drawn = shadowOf(canvas).getDescription();
        assertTrue(drawn, drawn.contains(photos.get(0)) && drawn.contains("drawable/birthday2"));
    }

    /** The result's cover holds the pendant and the text; every page with a photo has its render. */
    private static Intent saved(Activity editor) {
        TestSupport.idleUntil(editor::isFinishing);
        // The expected code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK (-1).
        assertEquals(1, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        ImageAction cover = ((ArrayList<ImageAction>) result.getSerializableExtra("imgAction")).get(0);
        assertEquals(R.drawable.birthday2, cover.mPendantList.get(0).mId);
        assertEquals("Hello", cover.mInput.mText);
        assertEquals(1, cover.mInput.mAlign);
        ArrayList<String> renders = result.getStringArrayListExtra("imgUrl");
        // There are 21 entries for the 20-page book. Pages without a photo hold an empty string,
        // so index 2 decodes to a bitmap while index 3 is empty.
        assertEquals(21, renders.size());
        assertTrue(BitmapFactory.decodeFile(renders.get(2)).getWidth() > 0);
        assertEquals("", renders.get(3));
        return result;
    }

    @Test
    public void editImageActivityEditsTheCoverAndSaves() {
        EditImageActivity editor = open(EditImageActivity.class);
        pendantAndText(editor, R.id.add_pendant_btn, R.id.add_text_btn);
        // Two undos take back the text and the pendant, after which undo is disabled; two redos
        // put both back and disable redo.
        editor.findViewById(R.id.undo_btn).performClick();
        editor.findViewById(R.id.undo_btn).performClick();
        assertFalse(editor.findViewById(R.id.undo_btn).isEnabled());
        editor.findViewById(R.id.redo_btn).performClick();
        editor.findViewById(R.id.redo_btn).performClick();
        assertFalse(editor.findViewById(R.id.redo_btn).isEnabled());
        editor.findViewById(R.id.right_tv).performClick();
        // Saving from this editor first asks in a dialog; the result is only produced after its
        // confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        saved(editor);
    }

    @Test
    public void editPhotoActivityEditsTheCoverAndSavesTheBook() {
        EditPhotoActivity editor = open(EditPhotoActivity.class);
        pendantAndText(editor, R.id.ll_add_pendant, R.id.add_text_iv);
        editor.findViewById(R.id.reback).performClick();
        editor.findViewById(R.id.reback).performClick();
        // mCurIndexs.get(0) is the cover's step index: 0 after both undos, 2 after both redos.
        assertEquals(0, (int) editor.mCurIndexs.get(0));                        // before the pendant
        editor.findViewById(R.id.renext).performClick();
        editor.findViewById(R.id.renext).performClick();
        assertEquals(2, (int) editor.mCurIndexs.get(0));
        editor.findViewById(R.id.ll_template).performClick();
        GridView templates = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.template_gridView);
        assertEquals(3, templates.getAdapter().getCount());
        // Template position 1 gives the cover two image boxes, as the saved book shows below.
        templates.performItemClick(null, 1, 1);
        editor.findViewById(R.id.add_text_iv).performClick();                  // "two" has no text box
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.findViewById(R.id.ll_save).performClick();
        PhotoBook saved = (PhotoBook) saved(editor).getSerializableExtra("photoBook");
        assertEquals(2, saved.getFront_cover().getImagebox_list().size());
        // The first box keeps the cover photo after the template change.
        assertEquals(photos.get(0), saved.getFront_cover().getImagebox_list().get(0).getImage().getFileName());
        // The pendant is kept as a decoration whose file holds its picture.
        assertEquals(1, saved.getFront_cover().getDecoration_list().size());
        assertTrue(BitmapFactory.decodeFile(saved.getFront_cover().getDecoration_list().get(0).getSrc()).getWidth() > 0);
    }
}
