/*
 * Tests the share sheet that ShareHelper.showTextShareDialog opens, with a plain Activity set as
 * AppState's activity. find returns the first view of a type in depth-first order, labels renders
 * each adapter row and reads its first TextView, and tap clicks the row carrying a label.
 * installActivity registers a package and a resolve entry so the package manager answers the given
 * intent with it. The test checks the fixed target list, a send to the first target, the More
 * dialog's app list, the QR image and the clipboard copy.
 */
package com.z28j.mango.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.z28j.mango.util.AppState;
import com.z28j.mango.view.ImageTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShareDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.setActivity(activity);
    }

    /**
     * Pre-order search: the view itself is checked before its children. The result is null when
     * nothing in the tree matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> labels(AbsListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call asks the adapter for a fresh row with no convertView, then reads the first
            // TextView found inside it.
            labels.add(find(list.getAdapter().getView(i, null, list), TextView.class).getText().toString());
        }
        return labels;
    }

    static void tap(Dialog dialog, String label) {
        AbsListView list = find(dialog.getWindow().getDecorView(), AbsListView.class);
        int position = labels(list).indexOf(label);
        // The freshly built row is passed as the clicked view, with the position also used as the
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static ShareDialog openSheet() {
        // The first argument is the full share text, which ends with the link; the second is the
        // link alone.
        ShareDialog sheet = ShareHelper.showTextShareDialog("A page worth reading  http://page.example/read", "http://page.example/read");
        assertNotNull(sheet);
        return sheet;
    }

    /**
     * The resolve entry's label is the package name, which is why the More dialog is expected to
     * list package names.
     */
    private void installActivity(String pkg, String activityName, Intent handles) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = activityName;
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        resolve.nonLocalizedLabel = pkg;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(handles, resolve);
    }

    /** The sheet's targets; a target app gets text and link; "more" lists the apps that take text; QR; copy. */
    @Test
    public void sheetSharesToTargetsShowsMoreQrAndCopies() {
        Intent sendText = new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
        installActivity("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", sendText);
        installActivity("org.example.notes", "org.example.notes.NewNote", sendText);

        ShareDialog sheet = openSheet();
        List<String> targets = labels(find(sheet.getWindow().getDecorView(), AbsListView.class));
        // Exactly eight targets in this order; the two installed activities do not change this
        // list.
        assertEquals(java.util.Arrays.asList("QQ", "WeChat", "Moments", "QZone", "Weibo", "Copy link", "QR code", "More"), targets);

        tap(sheet, "QQ");
        // Tapping the first target sends ACTION_SEND to the installed activity's component. The
        // extra text is the share text followed by a space and a parenthesised suffix.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"), sent.getComponent());
        assertEquals("A page worth reading  http://page.example/read (shared from Feel)", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Each tap uses a new sheet from openSheet. The latest dialog is a ShareMoreDialog listing
        // both installed packages in the order they were registered.
        tap(openSheet(), "More");
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more instanceof ShareMoreDialog);
        assertEquals(java.util.Arrays.asList("com.tencent.mobileqq", "org.example.notes"),
                labels(find(more.getWindow().getDecorView(), AbsListView.class)));

        tap(openSheet(), "QR code");
        ImageTextView qr = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ImageTextView.class);
        // The QR view holds a BitmapDrawable, so an image has been drawn into it.
        assertTrue(((ImageView) qr).getDrawable() instanceof BitmapDrawable);

        tap(openSheet(), "Copy link");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts only the link, not the full share text, on the clipboard.
        assertEquals("http://page.example/read", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
