/*
 * Checks that a long press followed by a drag in DragGridView reorders the items through
 * DragAdapter. Three page items are laid out as one row of a three-column grid in a 600×800 view.
 * The test presses the first cell, lets the long-press timeout pass on the main looper, then moves
 * to the third cell and lifts. It expects the dragged item to land last and the others to shift
 * left.
 */
package com.velmelio.mimo.handbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velmelio.mimo.widget.DragGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DragGridViewTest {

    /**
     * The event carries the centre of the given cell in the grid's own coordinates and is
     * dispatched to the grid; it is recycled once dispatched.
     */
    private static void touch(View v, int action, View cell) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, cell.getLeft() + cell.getWidth() / 2f,
                cell.getTop() + cell.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void longPressThenMoveReordersThePagesThroughTheAdapter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // bean is an inner class of EditorHandlerBookActivity, so an outer instance is needed to
        // create the items.
        EditorHandlerBookActivity pages = new EditorHandlerBookActivity();
        ArrayList<EditorHandlerBookActivity.bean> list = new ArrayList<EditorHandlerBookActivity.bean>();
        for (int id = 1; id <= 3; id++) {
            list.add(pages.new bean("/sdcard/page" + id + ".jpg", id));
        }
        DragGridView grid = new DragGridView(activity, null);
        // At 600 pixels wide with three columns, the three items sit side by side in a single row.
        grid.setNumColumns(3);
        activity.setContentView(grid);
        DragAdapter adapter = new DragAdapter(activity, list);
        grid.setAdapter(adapter);
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out by hand gives the cells real bounds before any touch.
        grid.layout(0, 0, 600, 800);

        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        // The clock moves 100 ms past the long-press timeout, so the drag starts before any move
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));

        // Dragging item 1 onto the third cell turns the order [1, 2, 3] into [2, 3, 1].
        assertEquals(2, adapter.getItem(0).id);
        assertEquals(3, adapter.getItem(1).id);
        assertEquals(1, adapter.getItem(2).id);
    }
}
