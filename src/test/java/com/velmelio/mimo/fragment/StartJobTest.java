/*
 * Checks what starting MimoActivity loads. The test waits until tables bookformat and bookprice
 * each hold 14 rows. It then reads the format of product 1004 through ImagePage.createBookList and
 * checks the first page's name and size. Finally it checks that the price GetApp.mProductPriceMap
 * holds for product 1001 under key "1_11_24_6" is the same one PageCountAdapter returns, and that
 * the home tab is open.
 */
package com.velmelio.mimo.fragment;

import static com.velmelio.mimo.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.adapter.PageCountAdapter;
import com.velmelio.mimo.commom.DBManager;
import com.velmelio.mimo.commom.GetApp;
import com.velmelio.mimo.commom.ImagePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;

/** The start loads the book formats into table bookformat and the prices into mProductPriceMap. */
@RunWith(MimoTestRunner.class)
public class StartJobTest {

    @Test
    public void startLoadsFormatsAndPricesAndOpensTheHomeTab() throws Exception {
        MimoActivity main = Robolectric.buildActivity(MimoActivity.class).setup().get();
        final DBManager db = new DBManager(main);
        db.open();
        // Both tables are filled in the background, so the test waits for all 14 rows of each
        // before reading them.
        idleUntil(() -> db.findAll("bookformat", null).getCount() == 14 && db.findAll("bookprice", null).getCount() == 14);

        Cursor row = db.find("bookformat", new String[]{"product_id"}, new String[]{"1004"}, null, null, null);
        // The stored "format" column is JSON that createBookList turns into pages; the first page
        // must be "default" and 280×210.
        ArrayList<ImagePage> pages = ImagePage.createBookList(new JSONObject(row.getString(row.getColumnIndex("format"))));
        assertEquals("default", pages.get(0).mName);
        assertEquals(280, pages.get(0).mWidth);
        assertEquals(210, pages.get(0).mHeight);
        // The page-count list of the book screen prices 24 pages of touch paper (11), glued (1), from table bookprice.
        String price = GetApp.mProductPriceMap.get("1001").get("1_11_24_6");
        assertNotNull(price);
        // getPrice takes its four numbers in the same order as the parts of the map key, so both
        // lookups must give the same string.
        assertEquals(price, new PageCountAdapter(main, new int[]{24}, 1001, 1, 11).getPrice(1, 11, 24, 6));
        assertEquals(0, MimoActivity.mTabhost.getCurrentTab());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("home"));
    }
}
