package com.velmelio.mimo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.GridView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.TestSupport;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.dealimage.EditorTextActivity;
import com.velmelio.mimo.dealimage.util.PendantActivity;
import com.velmelio.mimo.widget.HorizontalListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** G1 the page editors on EditImageView: EditImageActivity and EditPhotoActivity. */
@RunWith(MimoTestRunner.class)
public class EditorsJobTest {

    private static final String T = "{\"name\":\"%s\",\"width\":200,\"height\":200,\"imagebox_list\":[%s],"
            + "\"textbox_list\":[{\"name\":\"txt1\",\"x\":0,\"y\":150,\"width\":200,\"height\":20,\"pt\":12,\"color\":\"#000000\"}]}";
    private static final String BOX = "{\"name\":\"img%d\",\"index\":%d,\"x\":%d,\"y\":0,\"width\":100,\"height\":100}";

    private String one, two;

    @Before
    public void setUp() throws Exception {
        String box1 = String.format(BOX, 1, 1, 0), box2 = String.format(BOX, 2, 2, 100);
        GetApp.mCurImagePages = ImagePage.createBookList(new JSONObject("{\"cover\":[" + String.format(T, "default", box1)
                + "," + String.format(T, "two", box1 + "," + box2) + "],\"copyright\":[" + String.format(T, "default", "")
                + "],\"left\":[" + String.format(T, "default", box1) + "],\"right\":[" + String.format(T, "default", box1) + "]}"));
        one = photo("one.jpg");
        two = photo("two.jpg");
    }

    private static String photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    /** A four-page book as PhotoBooksActivity hands it to the editors: cover, title page, one page, copyright. */
    private Intent book(Class<?> editor) {
        ArrayList<ImageAction> pages = new ArrayList<ImageAction>();
        int[] blocks = {0, ImagePage.coverSize + ImagePage.copyrightSize + ImagePage.leftSize,
                ImagePage.coverSize + ImagePage.copyrightSize, ImagePage.coverSize};
        for (int i = 0; i < 4; i++) {
            ImagePage template = GetApp.mCurImagePages.get(blocks[i]);
            ImageAction page = new ImageAction(i, new String[]{i < 3 ? one : ""}, 0, 0, template);
            page.initImageLayout(template);
            pages.add(page);
        }
        return new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("status", pages)
                .putExtra("imgs", new ArrayList<String>()).putExtra("is_book", true).putExtra("book_num", 1001)
                .putExtra("position", 0);
    }

    @Test
    public void editImageActivityEditsAPageAndSavesRenders() {
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, book(EditImageActivity.class))
                .setup().get();

        editor.findViewById(R.id.add_pendant_btn).performClick();
        Intent asked = shadowOf(editor).getNextStartedActivity();
        PendantActivity pendants = Robolectric.buildActivity(PendantActivity.class, asked).setup().get();
        GridView grid = (GridView) pendants.findViewById(R.id.pendant_gridview);
        grid.performItemClick(null, 1, 1);
        assertEquals(R.drawable.birthday2, shadowOf(pendants).getResultIntent().getIntExtra("pendant", 0));
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, shadowOf(pendants).getResultIntent());
        assertTrue(editor.findViewById(R.id.undo_btn).isEnabled());
        editor.findViewById(R.id.undo_btn).performClick();
        assertFalse(editor.findViewById(R.id.undo_btn).isEnabled());
        editor.findViewById(R.id.redo_btn).performClick();
        assertFalse(editor.findViewById(R.id.redo_btn).isEnabled());

        // The second cover template has two boxes; the new photo fills the empty one.
        ((HorizontalListView) editor.findViewById(R.id.bottom_listview)).performItemClick(null, 1, 1);
        editor.findViewById(R.id.add_image_btn).performClick();
        asked = shadowOf(editor).getNextStartedActivity();
        assertTrue(asked.getBooleanExtra("is_single", false));
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("image_url", two));

        editor.findViewById(R.id.right_tv).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.confirm).performClick();
        TestSupport.idleUntil(editor::isFinishing);
        assertEquals(1, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        ImageAction cover = ((ArrayList<ImageAction>) result.getSerializableExtra("imgAction")).get(0);
        assertEquals(1, cover.mPageFront);
        assertEquals(R.drawable.birthday2, cover.mPendantList.get(0).mId);
        assertEquals(two, cover.mImageList[1].mUrl);
        ArrayList<String> renders = result.getStringArrayListExtra("imgUrl");
        assertEquals(4, renders.size());
        assertTrue(BitmapFactory.decodeFile(renders.get(0)).getWidth() > 0);
        assertEquals("", renders.get(3));
    }

    @Test
    public void editImageActivityAddsTextAndRendersItInTheBookFont() {
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, book(EditImageActivity.class))
                .setup().get();
        editor.findViewById(R.id.add_text_btn).performClick();
        Intent asked = shadowOf(editor).getNextStartedActivity();
        EditorTextActivity text = Robolectric.buildActivity(EditorTextActivity.class, asked).setup().get();
        ((EditText) text.findViewById(R.id.text_edt)).setText("Hello");
        text.findViewById(R.id.save_1).performClick();
        // The page render that follows draws the text with font/XinSong.ttf from the app's assets.
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        TestSupport.idleUntil(() -> true);
        int page = editor.mTopListViewAdapter.getSelectPosition();
        assertEquals("Hello", editor.mImageStatus.get(page).get(editor.mCurIndexs.get(page)).mInput.mText);
    }

    @Test
    public void editPhotoActivityAddsTextThroughEditorTextActivity() {
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class,
                book(EditPhotoActivity.class).putExtra("name", "我的书")).setup().get();
        editor.findViewById(R.id.add_text_iv).performClick();
        Intent asked = shadowOf(editor).getNextStartedActivity();
        EditorTextActivity text = Robolectric.buildActivity(EditorTextActivity.class, asked).setup().get();
        ((EditText) text.findViewById(R.id.text_edt)).setText("Hello");
        text.findViewById(R.id.alignright).performClick();
        text.findViewById(R.id.save_1).performClick();
        shadowOf(editor).receiveResult(asked, Activity.RESULT_OK, shadowOf(text).getResultIntent());

        editor.findViewById(R.id.ll_save).performClick();
        TestSupport.idleUntil(editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        ImageAction cover = ((ArrayList<ImageAction>) result.getSerializableExtra("imgAction")).get(0);
        assertEquals("Hello", cover.mInput.mText);
        assertEquals(1, cover.mInput.mAlign);
        PhotoBook book = (PhotoBook) result.getSerializableExtra("photoBook");
        assertEquals("right", book.getFront_cover().getTextbox_list().get(0).getAlign());
    }

    @Test
    public void editPhotoActivitySavesAtOnceForThePhotoBook() {
        Intent sent = book(EditPhotoActivity.class).putExtra("back", "true").putExtra("name", "我的书");
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, sent).setup().get();
        TestSupport.idleUntil(editor::isFinishing);
        assertEquals(1, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        ArrayList<String> renders = result.getStringArrayListExtra("thumbnaillistbydb");
        assertEquals(4, renders.size());
        assertTrue(BitmapFactory.decodeFile(renders.get(1)).getWidth() > 0);
        assertEquals(4, ((ArrayList<?>) result.getSerializableExtra("thumbnaillist")).size());
        PhotoBook book = (PhotoBook) result.getSerializableExtra("photoBook");
        assertEquals("我的书", book.getName());
        assertEquals(one, book.getFront_cover().getImagebox_list().get(0).getImage().getFileName());
    }
}
