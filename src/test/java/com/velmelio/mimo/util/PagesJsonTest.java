package com.velmelio.mimo.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.Gson;
import com.velmelio.mimo.bean.PhotoBookBean.Imagebox;
import com.velmelio.mimo.bean.PhotoBookBean.Page;
import com.velmelio.mimo.bean.PhotoBookBean.PhotoBook;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImageAction;
import com.velmelio.mimo.commom.ImagePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PagesJsonTest {

    /**
     * One image box template; the two %d are the name suffix and the index, filled by
     * String.format.
     */
    private static final String BOX = "{\"name\":\"img%d\",\"index\":%d,\"x\":10,\"y\":10,\"width\":80,\"height\":60}";
    private static final String FORMAT = "{"
            + "\"cover\":[{\"name\":\"default\",\"width\":200,\"height\":200,\"imagebox_list\":[" + String.format(BOX, 1, 1) + "],"
            + "\"textbox_list\":[{\"name\":\"t\",\"x\":10,\"y\":170,\"width\":180,\"height\":20,\"pt\":14,\"color\":\"#333333\",\"align\":\"center\"}]}],"
            + "\"copyright\":[{\"name\":\"default\",\"width\":200,\"height\":200}],"
            + "\"left\":[{\"name\":\"two\",\"width\":200,\"height\":200,\"imagebox_list\":[" + String.format(BOX, 1, 1) + ","
            + String.format(BOX, 2, 2) + "]}],"
            + "\"right\":[{\"name\":\"default\",\"width\":200,\"height\":200}]}";

    @Test
    public void bookWrittenByBookTransReadsBackIntoPhotoBook() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File photo = new File(activity.getCacheDir(), "p.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // Three bytes suffice: the file only needs to exist so its path and MD5 can be compared.
        out.write(new byte[]{1, 2, 3});
        out.close();
        ((GetApp) activity.getApplication()).mPendantPathMap.put(5, "/stickers/5.png");

        ArrayList<ImagePage> templates = ImagePage.createBookList(new JSONObject(FORMAT));
        // cover, title page (right), one left page, copyright
        ArrayList<ImageAction> book = new ArrayList<ImageAction>();
        for (int i = 0; i < 4; i++) {
            // Each book page i of the four takes the template that getRealPagePosition chooses for
            // it.
            ImagePage page = templates.get(ImagePage.getRealPagePosition(1000, i, 0, 4));
            // Both image slots hold the same photo, so any box's image must resolve to that file.
            book.add(new ImageAction(i, new String[]{photo.getPath(), photo.getPath()}, 0, 0, page));
        }
        book.get(0).mInput.mText = "Our trip";
        ImageAction.Pendant sticker = new ImageAction.Pendant();
        // Sticker id 5 is the key put into the app's pendant map above, which is where the
        // decoration src checked at the end comes from.
        sticker.mId = 5;
        sticker.mWidth = 30;
        book.get(2).mPendantList.add(sticker);

        JSONObject json = new PagesJson().bookTrans(activity, "Trip", book);
        // Reading with Gson into PhotoBook checks that bookTrans writes the field names the bean
        // expects.
        PhotoBook read = new Gson().fromJson(json.toString(), PhotoBook.class);

        assertEquals("Trip", read.getName());
        assertEquals(3, read.getPage_count());
        assertEquals("cover.default", read.getFront_cover().getTemplate_name());
        assertEquals("Our trip", read.getFront_cover().getTextbox_list().get(0).getContent());
        // The pt of 14 comes from the cover template, not from the ImageAction.
        assertEquals(14, read.getFront_cover().getTextbox_list().get(0).getPt().intValue());
        assertEquals("page.right.default", read.getTitle_page().getTemplate_name());
        assertEquals("copyright.default", read.getCopyright().getTemplate_name());

        assertEquals(1, read.getPage_list().size());
        Page left = read.getPage_list().get(0);
        assertEquals("page.left.two", left.getTemplate_name());
        assertEquals(200, left.getWidth());
        assertEquals(2, left.getImagebox_list().size());
        // The second box is img2 of the left template, 80 wide as the format sets.
        Imagebox second = left.getImagebox_list().get(1);
        assertEquals(80.0, second.getWidth(), 0);
        assertEquals(photo.getPath(), second.getImage().getFileName());
        // The image id is the file's MD5 as UploadService computes it.
        assertEquals(UploadService.getMd5ByFile(photo), second.getImage().getId());
        assertEquals("/stickers/5.png", left.getDecoration_list().get(0).getSrc());
        // The width 30 set on the sticker comes through as the decoration width.
        assertEquals(30.0, left.getDecoration_list().get(0).getWidth(), 0);
    }
}
