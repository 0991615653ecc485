/*
 * Drives AlertDialog inside a Robolectric activity. The confirm helper fills in a title, the given
 * message and an OK button that runs the caller's listener and closes the dialog. The check box
 * row shows its label and toggles when tapped. Views are looked up by the dialog layout's ids and
 * read back as text.
 */
package com.pelmebex.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.app.mango.R;
import com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertDialogTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own fully set-up
     * activity to host the dialog.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmShowsTitleAndMessageAndOkRunsTheListener() {
        final boolean[] confirmed = {false};
        // With null as the third argument, the title still reads Tips, as the first assertion
        // checks.
        AlertDialog.showConfirm(activity, "Delete all marks?", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = true;
            }
        });
        // The dialog is fetched as the latest one Robolectric recorded as shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertEquals("Tips", text(dialog, R.id.dialog_alert_TextView_title));
        assertEquals("Delete all marks?", text(dialog, R.id.dialog_alert_TextView_content));
        assertEquals("OK", text(dialog, R.id.dialog_alert_Button_right));
        dialog.findViewById(R.id.dialog_alert_Button_right).performClick();
        assertTrue(confirmed[0]);
        // The OK tap both runs the listener and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkBoxRowShowsItsTextAndATapChecksIt() {
        final boolean[] heard = {false};
        AlertDialog dialog = new AlertDialog(activity);
        dialog.setContent("A new version is out");
        dialog.setCheckBox("Do not ask again", false, new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                heard[0] = isChecked;
            }
        });
        dialog.show();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_check_alert_LinearLayout_checkbox).getVisibility());
        assertEquals("Do not ask again", text(dialog, R.id.dialog_check_alert_TextView_checkbox));
        // The tap goes to the whole row, not the box, and must still check the box and reach the
        // listener with true, starting from the unchecked state passed to setCheckBox.
        dialog.findViewById(R.id.dialog_check_alert_LinearLayout_checkbox).performClick();
        assertTrue(dialog.isCheckBoxChecked());
        assertTrue(heard[0]);
    }
}
