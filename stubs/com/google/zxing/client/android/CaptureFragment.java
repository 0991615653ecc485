// Stand-in for the zxing camera capture page (the Android client is not served and there is no camera here): it says so and hands back no scan.
package com.google.zxing.client.android;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;

public class CaptureFragment extends PageFragment {
    public interface ResultCallback {
        void onResult(String text);
    }

    private ResultCallback callback;

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getSafeActivity());
        view.setGravity(Gravity.CENTER);
        view.setText(R.string.shell_no_camera);
        return view;
    }

    @Override
    protected String getPageName() {
        return "CaptureFragment";
    }
}
