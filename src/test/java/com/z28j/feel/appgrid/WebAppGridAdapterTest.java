/*
 * Puts a WebAppGridAdapter of four apps into a DynamicGridView and drives it with synthetic
 * touches. The sequence covers edit mode, a drag that reorders the adapter's items, a drop that
 * ends edit mode, the delete badge on a cell and a column resize. All listeners log into one list,
 * so the order of edit-mode changes, drops and deletes is checked as a whole.
 */
package com.z28j.feel.appgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.app.setting.AppSettings;
import com.garralia.feel.R;
import com.z28j.db.dao.WebApp;
import com.z28j.dynamicgrid.DynamicGridView;
import com.z28j.mango.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAppGridAdapterTest {

    /**
     * Sends one touch to view at the centre of over. over's edges are relative to its parent, so
     * for a grid child the point is in the grid's own coordinates; a child with left 0 and right
     * 300 gives x = 150.
     */
    private static void touch(View view, int action, View over) {
        float x = (over.getLeft() + over.getRight()) / 2f;
        float y = (over.getTop() + over.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static List<String> names(WebAppGridAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (Object app : adapter.getItems()) {
            names.add(((WebApp) app).getName());
        }
        return names;
    }

    /** The home grid's adapter in the drag grid: edit mode, a drag reorders, the delete badge, columns. */
    @Test
    public void editModeDragReordersAndColumnsChange() {
        // AppState and AppSettings get the application before any grid view or adapter is made.
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        AppSettings.setContext(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<WebApp> apps = new ArrayList<>();
        for (String name : new String[]{"Maps", "News", "Mail", "Notes"}) {
            apps.add(new WebApp(null, name, "tools", name, "http://" + name + ".example/", null, null, null, 8));
        }
        final DynamicGridView grid = new DynamicGridView(activity);
        // Built with 2 columns, which the grid reports after the first layout pass.
        final WebAppGridAdapter adapter = new WebAppGridAdapter(activity, apps, 2, 300);
        final List<String> events = new ArrayList<>();
        adapter.setListener(new WebAppGridAdapter.OnWebAppClickListener() {
            @Override
            public void onAppClick(View view, int viewIndex, WebApp webApp) {
                // The delete badge reaches this listener, which logs the name and then removes the
                // app from the adapter.
                events.add("delete " + webApp.getName());
                adapter.deleteItem(webApp);
            }
        });
        grid.setAdapter(adapter);
        grid.setOnEditModeChangeListener(new DynamicGridView.EditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean inEditMode) {
                events.add("edit " + inEditMode);
            }
        });
        grid.setOnDropListener(new DynamicGridView.DropListener() {
            @Override
            public void onDrop() {
                events.add("drop");
                // Ending edit mode on drop is what makes the ACTION_UP produce the final "edit
                // false" event after "drop".
                grid.stopEditMode();
            }
        });
        activity.setContentView(grid);
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getNumColumns());

        adapter.setEditable(true);
        // A down touch over cell 0 precedes startEditMode(0). The move over cell 3 then carries
        // Maps from the first slot to the last, shifting the other three up.
        touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        grid.startEditMode(0);
        assertTrue(grid.isEditMode());
        touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(3));
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("News", "Mail", "Notes", "Maps"), names(adapter));
        touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(3));
        assertFalse(grid.isEditMode());
        assertEquals(java.util.Arrays.asList("edit true", "drop", "edit false"), events);

        // Cell 0 now holds News, so its badge deletes News and leaves three apps.
        grid.getChildAt(0).findViewById(R.id.hd).performClick();
        assertEquals(java.util.Arrays.asList("Mail", "Notes", "Maps"), names(adapter));

        // Switches the grid to three columns once the looper runs the pending layout.
        adapter.resize(3, 200);
        ShadowLooper.idleMainLooper();
        assertEquals(3, grid.getNumColumns());
    }
}
