/*
 * Runs the app under Robolectric with native graphics against a local server that answers the
 * config, RPC and suggestion hosts and acts as the proxy. If the url property is set, it submits
 * that address through an EditText. It then prints every visible text and saves a PNG of the
 * window. The hosts are registered and the proxy is set before the activity is built, so setup
 * already talks to them. The main looper is idled for a second after the submit, so loading
 * settles before the view tree is read.
 */
package com.garralia.feel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.ConfigServer;
import standin.RpcServer;
import standin.StandInServer;
import standin.SuggestServer;

/**
 * The start (README): mvn -o test -Dtest=Start [-Durl=ADDRESS]. Starts the app with the stand-in
 * servers, opens ADDRESS through the address bar, prints the visible texts and saves
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The config is served from files under stubs/config, relative to the working directory.
        // Every host is added before useAsProxy, so proxied requests find their handler.
        StandInServer server = new StandInServer();
        new ConfigServer(new File("stubs/config")).register(server);
        server.addHost(RpcServer.HOST, new RpcServer());
        new SuggestServer().register(server);
        server.useAsProxy();

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An unset url property gives an empty string, which skips the submit and captures the
        // start screen.
        String url = System.getProperty("url", "");
        if (!url.isEmpty()) {
            EditText addressBar = (EditText) activity.findViewById(R.id.fy);
            // Focus and text are set before the GO editor action, so the action submits the typed
            // address as a keyboard submit would.
            addressBar.requestFocus();
            addressBar.setText(url);
            addressBar.onEditorAction(EditorInfo.IME_ACTION_GO);
        }
        // Advances the main looper clock by one second and runs the tasks that fall due, so page
        // loads and posted UI updates land before the capture.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        // Creates target/ when it is absent; the result of mkdirs is not checked, because an
        // existing folder also returns false.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the tree depth first and prints each shown TextView's text, or its hint when the text
     * is empty. isShown also covers the ancestors, so a hidden view prunes its whole subtree.
     * EditText counts as a TextView, so the field's content is printed too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println(shown);
            }
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
