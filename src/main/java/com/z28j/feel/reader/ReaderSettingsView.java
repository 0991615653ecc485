/*
 * Builds a row of font-size buttons and a row of theme buttons from the reader config object, and
 * reports taps through the public listener field. Both rows are created once, in the constructor.
 * If the config object is missing, both rows stay empty.
 */
package com.z28j.feel.reader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garralia.feel.R;
import com.z28j.gson.model.ReaderConfig;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ColorUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.DensityUtils;

public class ReaderSettingsView extends LinearLayout {

    private LayoutInflater inflater;
    private LinearLayout fontSizeContainer;
    private LinearLayout themeContainer;
    /**
     * Read when a button is tapped, so it can be set after construction; while it is null, taps
     * are ignored.
     */
    public OnSettingChangeListener listener;

    public ReaderSettingsView(Context context) {
        super(context);
        buildControls(context);
    }

    private void buildControls(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.ap, this, true);
        fontSizeContainer = (LinearLayout) findViewById(R.id.g6);
        themeContainer = (LinearLayout) findViewById(R.id.g7);
        // Read once here; config changes after construction do not change the buttons.
        ReaderConfig rc = ConfigUtil.getObject("root/year_update/reader_config", ReaderConfig.class);

        if (rc != null) {
            // Both rows use the same 32 dp square size.
            int width = DensityUtils.dpToPx(32);
            int height = DensityUtils.dpToPx(32);

            if (rc.fontSizeConfigs != null) {
                for (final int fontSize : rc.fontSizeConfigs) {
                    // Configured values are offsets from 16, so -2 gives 14 and 4 gives 20. The
                    // same size styles the "A" (setTextSize takes sp) and is passed to
                    // onFontSizeSelected.
                    final int size = 16 + fontSize;
                    final Button fontSizeBtn = new Button(context);
                    fontSizeBtn.setWidth(width);
                    fontSizeBtn.setHeight(height);
                    fontSizeBtn.setText("A");
                    fontSizeBtn.setTextSize(size);
                    fontSizeBtn.setTextColor(ThemeManager.getColors().dividerColor);
                    fontSizeBtn.setBackgroundColor(Color.TRANSPARENT);
                    fontSizeBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onFontSizeSelected(size);
                            }
                        }
                    });
                    fontSizeContainer.addView(fontSizeBtn);
                }
            }

            if (rc.themes != null) {
                for (final ReaderConfig.ReaderTheme theme : rc.themes) {
                    final Button themeButton = new Button(context);
                    themeButton.setText(theme.themeSimpleName);
                    themeButton.setTextSize(14);
                    themeButton.setWidth(width);
                    themeButton.setHeight(height);
                    // Each theme button is drawn in its theme's own text and background colours,
                    // so it previews that theme.
                    themeButton.setTextColor(ColorUtils.parseColor(theme.fontColor));
                    themeButton.setBackgroundColor(ColorUtils.parseColor(theme.bgColor));
                    themeButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onThemeSelected(theme);
                            }
                        }
                    });
                    themeContainer.addView(themeButton);
                }
            }
        }
    }

    /**
     * onFontSizeSelected receives the final size (16 plus the configured offset); onThemeSelected
     * receives the config's theme object as is.
     */
    public interface OnSettingChangeListener {
        void onFontSizeSelected(int fontSize);

        void onThemeSelected(ReaderConfig.ReaderTheme theme);
    }
}
