/*
 * Exercises the address book screens against the test server's address API: setUp signs in a fresh
 * user and seeds two addresses, home and office, straight through the server. Tests reach the
 * screens from the account tab or the order screen and walk from one activity to the next with
 * follow, which checks the started intent's target before building it. names reads the list only
 * after its adapter reaches the expected count and the list has been laid out at a fixed size.
 * Results between screens are handed over by hand with receiveResult or callOnActivityResult.
 */
package com.velmelio.mimo.order.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.TestSupport;
import com.velmelio.mimo.commom.bean.Address;
import com.velmelio.mimo.fragment.MimoActivity;
import com.velmelio.mimo.order.OrderDetailActivity;
import com.velmelio.mimo.server.AddressApi;
import com.velmelio.mimo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Address book (account tab → EditAddressActivity) and picking an address for an order. */
@RunWith(MimoTestRunner.class)
public class AddressJobTest {

    private AddressApi book;
    private Store.User user;
    /**
     * The maps add returns; tests compare the server's list to them and read their fields, such as
     * office's Id.
     */
    private Map<String, Object> home, office;

    @Before
    public void setUp() {
        book = TestSupport.server().address;
        // nanoTime makes each test's user unique, so no other test's addresses show in this list.
        user = TestSupport.signedIn("addr" + System.nanoTime() + "@example.com", "secret1");
        // Addresses are stored as province$city$district$detail; home gets the final flag set, and
        // the order screen below starts on it.
        home = book.add(user, "张三", "广东省$深圳市$南山区$科技路1号", "518000", "13800000001", "", true);
        office = book.add(user, "李四", "北京市$北京市$海淀区$中关村2号", "100080", "13800000002", "", false);
    }

    /**
     * Takes the last start from an activity, asserts its target class, then builds and sets it up
     * with that same intent so its extras arrive; if nothing was started, next is null and the
     * call throws.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Sends one synthetic touch with down and event time both now; the event is recycled after
     * dispatch because obtain draws from a shared pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The rows' names as the list shows them, once the list has loaded. */
    private static List<String> names(final ListView list, final int count) {
        // Rows arrive from the server after the screen opens, so the count is awaited before
        // anything is read.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // Laying out at 480×800 makes the list build a child view for each visible row;
        // getChildCount covers only those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private EditAddressActivity openFromAccountTab() {
        MimoActivity main = Robolectric.buildActivity(MimoActivity.class).setup().get();
        main.findViewById(R.id.tab_account).performClick();
        TestSupport.idleUntil(() -> true);
        main.findViewById(R.id.address).performClick();
        return follow(main, EditAddressActivity.class);
    }

    @Test
    public void listShowsTheServersAddressesAndSwipeDeleteRemovesOne() {
        EditAddressActivity screen = openFromAccountTab();
        ListView list = screen.findViewById(R.id.id_swipelistview);
        assertEquals(Arrays.asList("张三", "李四"), names(list, 2));

        // Vertical middle of the second row, so every touch below lands on that row.
        float y = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 400, y);   // swipe the second row open, tap its back view
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 0, y);
        touch(list, MotionEvent.ACTION_UP, 0, y);
        // This tap lands on the opened row and brings up the confirm dialog used next.
        touch(list, MotionEvent.ACTION_DOWN, 470, y);
        touch(list, MotionEvent.ACTION_UP, 470, y);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button belongs to the dialog's window, not the activity, so it is looked up
        // there.
        confirm.getWindow().findViewById(R.id.confirm).performClick();

        assertEquals(Arrays.asList("张三"), names(list, 1));
        // The server's list now equals just home.
        assertEquals(Arrays.asList(home), book.of(user));
    }

    @Test
    public void createAndEditComeBackToTheList() {
        EditAddressActivity screen = openFromAccountTab();
        ListView list = screen.findViewById(R.id.id_swipelistview);
        names(list, 2);

        screen.findViewById(R.id.layout_create).performClick();
        CreateAddressActivity create = follow(screen, CreateAddressActivity.class);
        ((EditText) create.findViewById(R.id.address_name)).setText("王五");
        ((EditText) create.findViewById(R.id.address_phone)).setText("13800000003");
        ((EditText) create.findViewById(R.id.address_region)).setText("上海市 上海市 浦东新区");
        ((EditText) create.findViewById(R.id.address_detail)).setText("世纪大道3号");
        create.findViewById(R.id.right_tv).performClick();
        TestSupport.idleUntil(create::isFinishing);
        // Passes the create screen's result back under the request the list started, after which
        // the list is expected to show the new row.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertEquals(Arrays.asList("张三", "李四", "王五"), names(list, 3));
        // The region's space-separated parts and the detail are stored joined by $: 上海市 上海市 浦东新区
        // plus 世纪大道3号 gives the value asserted here.
        assertEquals("上海市$上海市$浦东新区$世纪大道3号", book.of(user).get(2).get("Address"));

        float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 470, y);   // a tap on the first row edits it
        touch(list, MotionEvent.ACTION_UP, 470, y);
        // The edit form is filled from the tapped row: 科技路1号 is the last $-part of home's stored
        // address.
        AddressEditActivity edit = follow(screen, AddressEditActivity.class);
        assertEquals("科技路1号", ((EditText) edit.findViewById(R.id.address_detail)).getText().toString());
        ((EditText) edit.findViewById(R.id.address_name)).setText("张三丰");
        edit.findViewById(R.id.right_tv).performClick();
        TestSupport.idleUntil(edit::isFinishing);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The edited row moves to the end, giving 李四, 王五, 张三丰, while the server count stays 3, so
        // editing added no row.
        assertEquals(Arrays.asList("李四", "王五", "张三丰"), names(list, 3));
        // home reads back the new name, so the server changed the seeded map itself.
        assertEquals("张三丰", home.get("UserName"));
        assertEquals(3, book.of(user).size());
    }

    @Test
    public void anEmptyRequiredFieldIsRefused() {
        // Built directly rather than through follow, since only the form's own check is under
        // test.
        CreateAddressActivity create = Robolectric.buildActivity(CreateAddressActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.address_name)).setText("王五");
        ((EditText) create.findViewById(R.id.address_region)).setText("上海市 上海市 浦东新区");
        ((EditText) create.findViewById(R.id.address_detail)).setText("世纪大道3号");
        create.findViewById(R.id.right_tv).performClick();   // no mobile number
        TestSupport.idleUntil(() -> true);
        assertEquals("请填写收货人、手机号码和地址", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // Still the two seeded addresses: the refused form added nothing on the server.
        assertEquals(2, book.of(user).size());
    }

    @Test
    public void pickingAnAddressThroughManageReturnsItToTheOrderScreen() {
        // An empty order_data list is enough to open the order screen, which then loads the
        // address by itself.
        Intent start = new Intent().putExtra("order_data", new ArrayList<>());
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, start).setup().get();
        TextView addressTV = order.findViewById(R.id.addressTV);
        TestSupport.idleUntil(() -> addressTV.getText().toString().startsWith("广东省"));
        order.findViewById(R.id.addressInfo).performClick();
        // peek leaves the intent queued for follow; the request code is kept for the final
        // callOnActivityResult.
        int request = shadowOf(order).peekNextStartedActivityForResult().requestCode;
        SelectAddressActivity select = follow(order, SelectAddressActivity.class);
        names((ListView) select.findViewById(R.id.listview), 2);

        // "manage" and back hand the order screen's request on to the new select screen (Robolectric
        // records started activities without forwarding results, so the flag is what is checked)
        select.findViewById(R.id.address_layout).performClick();
        // Manage closes the select screen as it starts the address list.
        assertTrue(select.isFinishing());
        Intent manage = shadowOf(select).peekNextStartedActivity();
        assertTrue((manage.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        EditAddressActivity edit = follow(select, EditAddressActivity.class);
        // Back is sent as a key press, which the list screen handles by starting a fresh select
        // screen rather than only finishing.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(edit).peekNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        select = follow(edit, SelectAddressActivity.class);
        ListView list = select.findViewById(R.id.listview);
        names(list, 2);
        // The second row is office, whose Id must come back in the result's Address.
        list.getChildAt(1).performClick();

        assertTrue(select.isFinishing());
        Address picked = (Address) shadowOf(select).getResultIntent().getSerializableExtra("address");
        assertEquals(office.get("Id"), picked.getAddressID());
        // Delivered by hand under the saved request code; the order screen then shows the address
        // parts joined by spaces.
        shadowOf(order).callOnActivityResult(request, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        assertEquals("北京市 北京市 海淀区 中关村2号", addressTV.getText().toString());
    }

    @Test
    public void managerScreenListsAndCreates() {
        // The manager screen loads the same two addresses and closes itself when it starts the
        // create screen.
        ManagerAdressActivity manager = Robolectric.buildActivity(ManagerAdressActivity.class).setup().get();
        assertEquals(Arrays.asList("张三", "李四"), names((ListView) manager.findViewById(R.id.id_swipelistview), 2));
        manager.findViewById(R.id.createTV).performClick();
        assertTrue(manager.isFinishing());
        follow(manager, CreateAddressActivity.class);
    }
}
