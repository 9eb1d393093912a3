/*
 * Feeds GetApp.putPrices one product's price table, in the shape of the server's Data array. It
 * checks that Utils.getPrice reads entries back and that the raw table is kept in bookprice.
 */
package com.velmelio.mimo.commom;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.velmelio.mimo.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetAppPriceTest {

    @Test
    public void priceTableFromTheServerAnswersUtilsGetPrice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The Data array of UserInfo/AcquireProductPrice; Price keys are binding_paper_pages_color.
        JSONArray data = new JSONArray("[{\"ProductId\":\"1000\",\"Price\":\"{\\\"1_2_20_0\\\":\\\"88.00\\\",\\\"1_2_24_0\\\":96}\"}]");
        GetApp.putPrices(app, data);

        // The arguments do not follow the key order. getPrice(app, 1000, 2, 1, 20, 0) reads key
        // 1_2_20_0, so the 2 and the 1 swap places.
        assertEquals("88.00", Utils.getPrice(app, 1000, 2, 1, 20, 0));
        assertEquals("96", Utils.getPrice(app, 1000, 2, 1, 24, 0));

        // The same prices are kept for PageCountAdapter, which reads table bookprice.
        DBManager db = new DBManager(app);
        db.open();
        // find leaves the cursor on its first row, so price can be read without moving it.
        Cursor row = db.find("bookprice", new String[]{"product_id"}, new String[]{"1000"}, null, null, null);
        assertEquals("88.00", new JSONObject(row.getString(row.getColumnIndex("price"))).getString("1_2_20_0"));
    }
}
