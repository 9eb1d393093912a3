/*
 * Runs the card screens under Robolectric. The first test opens DealImgActivity with one photo,
 * steps its page count, follows its 文字 and 挂件 buttons, and then goes through the folder list and a
 * hand-built folder grid whose pick comes back to a new DealImgActivity. The second test stores a
 * cardstate row and a page layout in GetApp.mCurImagePages, then opens PrintActivity with a
 * PhotoBook and image lists in its intent. Printing must write a shopping_cart row and start
 * CartActivity with the book's files.
 */
package com.velmelio.mimo.dealimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImagePage;
import com.velmelio.mimo.dealimage.util.FileTraversal;
import com.velmelio.mimo.dealimage.util.ImgFileListActivity;
import com.velmelio.mimo.dealimage.util.PendantActivity;
import com.velmelio.mimo.dealimage.util.handlerBookImageActivity;
import com.velmelio.mimo.handbook.PhotoBookBean;
import com.velmelio.mimo.order.address.CartActivity;
import com.velmelio.mimo.widget.HorizontalListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Card print: the card editor, its picture picker, and the print screen that fills the cart. */
@RunWith(MimoTestRunner.class)
public class CardPrintJobTest {

    /**
     * Writes a 400×300 single-colour JPEG into the external files directory and returns its
     * absolute path.
     */
    static String photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void cardEditorTakesPicturesFromThePicker() throws IOException {
        String first = photo("card1.jpg");
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), DealImgActivity.class).putExtra("img", first);
        DealImgActivity card = Robolectric.buildActivity(DealImgActivity.class, sent).setup().get();
        // The photo passed under "img" is shown in the preview as soon as the editor is set up.
        assertNotNull(((ImageView) card.findViewById(R.id.image_preview)).getDrawable());
        // Counting from 1: add makes 2 and the first remove makes 1. The second remove would drop
        // below 1, so it is refused with a toast and nums stays "1".
        card.findViewById(R.id.add).performClick();
        card.findViewById(R.id.remove).performClick();
        card.findViewById(R.id.remove).performClick();
        assertEquals("1", ((TextView) card.findViewById(R.id.nums)).getText().toString());
        assertEquals("页数不能小于1", ShadowToast.getTextOfLatestToast());
        // 文字 then 挂件: each opens its own screen.
        card.findViewById(R.id.text).performClick();
        // getNextStartedActivity hands out started intents in order, so each check sees the screen
        // that the click just before it opened.
        assertEquals(EditorTextActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        card.findViewById(R.id.guajian).performClick();
        assertEquals(PendantActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

        // Another picture: the folder list, then the folder's grid as the list opens it.
        card.findViewById(R.id.right).performClick();
        Intent list = shadowOf(card).getNextStartedActivity();
        assertEquals(ImgFileListActivity.class.getName(), list.getComponent().getClassName());
        // The folder list is only built from its intent and never clicked. The grid intent is made
        // by hand instead: it copies the list's extras and adds a FileTraversal holding one new
        // photo under "data".
        Robolectric.buildActivity(ImgFileListActivity.class, list).setup();
        FileTraversal folder = new FileTraversal();
        folder.filecontent.add(photo("card2.jpg"));
        Intent grid = new Intent(RuntimeEnvironment.getApplication(), handlerBookImageActivity.class)
                .putExtras(list).putExtra("data", folder);
        handlerBookImageActivity pick = Robolectric.buildActivity(handlerBookImageActivity.class, grid).setup().get();
        GridView cells = pick.findViewById(R.id.gridView1);
        // The first cell is tapped through its own view. The third child of the action bar then
        // sends the pick.
        cells.getAdapter().getView(0, null, cells).performClick();
        ((ViewGroup) pick.findViewById(R.id.action)).getChildAt(2).performClick();

        // The grid hands back to DealImgActivity, and that intent is used to build a second
        // editor.
        Intent back = shadowOf(pick).getNextStartedActivity();
        assertEquals(DealImgActivity.class.getName(), back.getComponent().getClassName());
        DealImgActivity again = Robolectric.buildActivity(DealImgActivity.class, back).setup().get();
        HorizontalListView strip = again.findViewById(R.id.horizon_listview);
        // The strip holds exactly the one picked path.
        assertEquals(1, strip.getAdapter().getCount());
        assertEquals(folder.filecontent.get(0), strip.getAdapter().getItem(0));
        // Tapping the strip item shows that photo, whose 400-pixel width is drawn at 80.
        strip.performItemClick(null, 0, 0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
        assertEquals(80, shown.getWidth());
    }

    @Test
    public void printPutsTheBookInTheCart() throws Exception {
        GetApp.mCurImagePages = ImagePage.createBookList(new JSONObject("{\"cover\":[{\"name\":\"default\",\"width\":210,"
                + "\"height\":210}],\"copyright\":[],\"left\":[],\"right\":[]}"));
        // _workid 77 matches the "ID" extra given to PrintActivity.
        ContentValues work = new ContentValues();
        work.put("_workid", 77);
        work.put("_cardname", "我的卡片");
        work.put("_type", 1003);
        work.put("_cover", 1);
        work.put("_binding", 2);
        work.put("_papertype", 3);
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.open();
        db.insert("cardstate", null, work);
        // The same page, image id m1 and file /p/1.jpg, is used for both the front cover and the
        // single page. That is why photo_list holds m1 twice and the cart intent's files include
        // /p/1.jpg.
        String page = "{\"imagebox_list\":[{\"image\":{\"id\":\"m1\",\"fileName\":\"/p/1.jpg\"}}]}";
        PhotoBook book = new Gson().fromJson("{\"name\":\"我的卡片\",\"front_cover\":" + page + ",\"title_page\":"
                + "{\"imagebox_list\":[]},\"page_list\":[" + page + "],\"copyright\":{\"imagebox_list\":[]}}", PhotoBook.class);
        // One thumbnail path is given in both lists, and it ends up in the thumbnail column.
        ArrayList<PhotoBookBean> thumbs = new ArrayList<PhotoBookBean>();
        thumbs.add(new PhotoBookBean("/t/0.jpg", 0, false));
        ArrayList<String> renders = new ArrayList<String>();
        renders.add("/t/0.jpg");
        // price_six "19.9" is what price_tv shows as "¥ 19.9".
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class).putExtra("photoBook", book)
                .putExtra("bitmaplist", renders).putExtra("list", thumbs).putExtra("ID", 77).putExtra("pages", 2)
                .putExtra("bookType", 1003).putExtra("price_six", "19.9");
        PrintActivity print = Robolectric.buildActivity(PrintActivity.class, sent).setup().get();
        assertEquals("¥ 19.9", ((TextView) print.findViewById(R.id.price_tv)).getText().toString());
        // The cart row is checked straight after the click, without idling.
        print.findViewById(R.id.print_ll).performClick();

        // find matches on the card name and leaves the cursor on its first row.
        Cursor row = db.find("shopping_cart", new String[]{"name"}, new String[]{"我的卡片"}, null, null, null);
        assertEquals(1, row.getCount());
        assertEquals(1003, row.getInt(row.getColumnIndex("type")));
        assertEquals("[\"m1\",\"m1\"]", row.getString(row.getColumnIndex("photo_list")));
        assertEquals("/t/0.jpg", row.getString(row.getColumnIndex("thumbnail")));
        // After the row is written, printing starts CartActivity, and the book's file paths travel
        // in its "files" extra.
        Intent cart = shadowOf(print).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertTrue(cart.getStringArrayListExtra("files").contains("/p/1.jpg"));
    }
}
