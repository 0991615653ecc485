/*
 * Defines the toast message, its builder and the panel that shows it. Callers fill a ToastMessage,
 * usually through IOToastBuilder, and pass it to IOToastPanel.show. show fills the text and the
 * optional action button, asks the ToastListener to reveal the panel if it is hidden, and
 * schedules hideTask. hide, called by the timer or by a tap on the action, cancels the timer and
 * asks the listener to conceal the panel. The shown flag tracks what the listener last reported.
 * setListener must be called before the first show.
 */
package com.z28j.mango.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mango.R;

/**
 * In-app toast: a message with an optional action button, shown in the page frame's toast panel
 * (ToastUtils.showIOToast) for a while.
 */
public class IOToast {

    public static class ToastMessage {
        public String text;
        public String actionText;
        public View.OnClickListener actionListener;
        /**
         * The time in milliseconds before the message hides itself.
         */
        public long duration = 2500L;
    }

    /**
     * It extends the message itself, so a built instance is passed to show directly.
     */
    public static class IOToastBuilder extends ToastMessage {
        public IOToastBuilder(String text, String actionText, View.OnClickListener actionListener) {
            this.text = text;
            this.actionText = actionText;
            this.actionListener = actionListener;
        }

        public IOToastBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }
    }

    /**
     * Shows one message at a time; a new message replaces the shown one and restarts its time.
     */
    public static class IOToastPanel extends LinearLayout {
        /**
         * Shows or hides the panel in the host's way; each returns whether the panel is shown after.
         */
        public interface ToastListener {
            boolean onShow();

            boolean onHide();
        }

        private TextView textView;
        private View lineView;
        private TextView buttonView;
        private ToastListener listener;
        /**
         * This holds what onShow or onHide last returned, so the listener is asked only when the
         * state changes.
         */
        private boolean shown = false;
        /**
         * A single Runnable instance is kept so that removeCallbacks can cancel the pending hide.
         */
        private final Runnable hideTask = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };

        public IOToastPanel(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater.from(context).inflate(R.layout.view_confirm_toast, this, true);
            textView = (TextView) findViewById(R.id.view_confirm_toast_text);
            lineView = findViewById(R.id.view_confirm_toast_line);
            buttonView = (TextView) findViewById(R.id.view_confirm_toast_button);
        }

        public void setListener(ToastListener listener) {
            this.listener = listener;
        }

        public void show(final ToastMessage message) {
            // Cancelling the old timer first means the new message gets its full duration.
            removeCallbacks(hideTask);
            textView.setText(message.text);
            // Without action text, both the divider and the button are hidden.
            int actionVisibility = TextUtils.isEmpty(message.actionText) ? GONE : VISIBLE;
            lineView.setVisibility(actionVisibility);
            buttonView.setVisibility(actionVisibility);
            buttonView.setText(message.actionText);
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel hides before the action runs, so the action may show a new
                    // message.
                    hide();
                    message.actionListener.onClick(v);
                }
            });
            if (!shown) {
                shown = listener.onShow();
            }
            // The timer runs on the view's handler; a later show or hide cancels it.
            postDelayed(hideTask, message.duration);
        }

        public void hide() {
            removeCallbacks(hideTask);
            // On a hidden panel, hide only cancels the timer.
            if (!shown) {
                return;
            }
            shown = listener.onHide();
        }
    }
}
