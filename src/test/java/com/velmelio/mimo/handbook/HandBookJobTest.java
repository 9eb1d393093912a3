/*
 * Takes a hand-made book from picking pictures to the drag grid. photo() writes small JPEGs into
 * the app's external files folder. The test passes them as a FileTraversal folder to
 * handlerBookImageActivity, toggles cells and checks the count. It then continues to
 * EditorHandlerBookActivity and checks that the grid holds the picked pictures in the order they
 * were picked. Finally it checks that Back starts MimoActivity, and builds LandScapeActivity with
 * no extras.
 */
package com.velmelio.mimo.handbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velmelio.mimo.MimoTestRunner;
import com.velmelio.mimo.R;
import com.velmelio.mimo.dealimage.util.FileTraversal;
import com.velmelio.mimo.dealimage.util.handlerBookImageActivity;
import com.velmelio.mimo.fragment.MimoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The hand-made book: pick a folder's pictures, then arrange them in the drag grid. */
@RunWith(MimoTestRunner.class)
public class HandBookJobTest {

    /**
     * Writes a blank 40×30 JPEG at quality 80 under the given name and returns its absolute path.
     */
    static String photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void pickedPicturesBecomeThePagesOfTheDragGrid() throws IOException {
        FileTraversal folder = new FileTraversal();
        folder.filename = "Camera";
        folder.filecontent.add(photo("a.jpg"));
        folder.filecontent.add(photo("b.jpg"));
        folder.filecontent.add(photo("c.jpg"));
        // The folder object travels to the picker as the "data" extra.
        Intent sent = new Intent(RuntimeEnvironment.getApplication(), handlerBookImageActivity.class).putExtra("data", folder);
        handlerBookImageActivity pick = Robolectric.buildActivity(handlerBookImageActivity.class, sent).setup().get();
        GridView grid = pick.findViewById(R.id.gridView1);
        // Each getView call returns a cell for that position, and a click on it toggles the
        // picture: taps on 2, 0, 1 and 1 leave 2 and 0 picked, so the count shows "2张".
        grid.getAdapter().getView(2, null, grid).performClick();
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals("2张", ((TextView) pick.findViewById(R.id.count)).getText().toString());
        ((ViewGroup) pick.findViewById(R.id.action)).getChildAt(2).performClick();

        // The third child of the action bar is expected to start EditorHandlerBookActivity.
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertEquals(EditorHandlerBookActivity.class.getName(), next.getComponent().getClassName());
        EditorHandlerBookActivity book = Robolectric.buildActivity(EditorHandlerBookActivity.class, next).setup().get();
        GridView pages = book.findViewById(R.id.dragGridView);
        // The pages follow the order of picking: c.jpg (position 2) first, then a.jpg (position
        // 0).
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(folder.filecontent.get(2), ((EditorHandlerBookActivity.bean) pages.getAdapter().getItem(0)).url);
        assertEquals(folder.filecontent.get(0), ((EditorHandlerBookActivity.bean) pages.getAdapter().getItem(1)).url);
        book.findViewById(R.id.back).performClick();
        // Back on the book screen starts MimoActivity.
        assertEquals(MimoActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        // LandScapeActivity is set up with no intent; the test passes as long as this does not
        // throw.
        Robolectric.buildActivity(LandScapeActivity.class).setup();
    }
}
