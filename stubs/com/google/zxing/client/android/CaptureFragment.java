// Stand-in for the zxing camera capture page (the Android client is not served and there is no camera here): it takes its
// frame from the picture camera.png in the app's files folder, decodes it with BitmapDecoder, hands the text back and closes;
// with no picture, or no code in it, it says so and hands back nothing.
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureFragment extends PageFragment {
    public interface ResultCallback {
        void onResult(String text);
    }

    private ResultCallback callback;
    private TextView view;

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(getSafeActivity());
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onContentReady() {
        Bitmap frame = null;
        try (InputStream in = new FileInputStream(new File(getSafeActivity().getFilesDir(), "camera.png"))) {
            frame = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        }
        final String text = frame == null ? null : BitmapDecoder.decode(frame);
        if (text == null) {
            view.setText(frame == null ? R.string.shell_no_camera : R.string.dp);
            return;
        }
        // Handed back once the page is up, as a camera's scan comes after its page opened.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(text);
                }
                popPage();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "CaptureFragment";
    }
}
