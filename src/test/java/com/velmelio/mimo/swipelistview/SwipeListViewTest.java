/*
 * Checks that SwipeListView tells a front-view tap from a back-view tap on the same row. A plain
 * activity hosts a list of two Address rows built in code, with a listener that records each
 * callback in order. Touches go straight to the list at fixed coordinates after a manual 480×800
 * layout, and the expected calls show a tap counts as a front click while the row is closed and as
 * a back click once a leftward swipe has opened it.
 */
package com.velmelio.mimo.swipelistview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velmelio.mimo.activity.BaseActivity;
import com.velmelio.mimo.commom.bean.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

    /**
     * Dispatches one MotionEvent at (x, y) with both times set to now, then returns it to the
     * pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tapOnTheBackViewOfASwipedRowReachesTheListener() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SwipeListView list = new SwipeListView(activity, null);
        activity.setContentView(list);
        List<Address> addresses = new ArrayList<Address>();
        for (String name : new String[]{"A", "B"}) {
            Address a = new Address();
            a.setName(name);
            a.setPhoneNum("13800000000");
            a.setAddress("Province$City$Street 1");
            addresses.add(a);
        }
        list.setAdapter(new DataAdapter(activity, addresses, list, null));
        // Recording in order lets one equality check cover which view was hit, the row position
        // and the sequence.
        final List<String> calls = new ArrayList<String>();
        list.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                calls.add("front " + position);
            }

            @Override
            public void onClickBackView(int position) {
                calls.add("back " + position);
            }
        });
        // The manual layout gives the rows real bounds; without it getChildAt(1) would have no
        // view to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(1);
        // Middle of the second row, so every touch below hits position 1.
        float y = row.getTop() + row.getHeight() / 2f;

        touch(list, MotionEvent.ACTION_DOWN, 470, y);   // a tap on a closed row is a front click
        touch(list, MotionEvent.ACTION_UP, 470, y);
        touch(list, MotionEvent.ACTION_DOWN, 400, y);   // swipe left: the row opens
        touch(list, MotionEvent.ACTION_MOVE, 200, y);
        touch(list, MotionEvent.ACTION_MOVE, 0, y);
        touch(list, MotionEvent.ACTION_UP, 0, y);
        touch(list, MotionEvent.ACTION_DOWN, 470, y);   // the same spot now shows the back view
        touch(list, MotionEvent.ACTION_UP, 470, y);

        assertEquals(Arrays.asList("front 1", "back 1"), calls);
    }
}
