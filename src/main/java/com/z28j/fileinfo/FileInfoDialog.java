/*
 * Dialog that shows details of one file: its type icon and name at the top, then one copyable row
 * each for size, last-modified time, absolute path, any caller-supplied extras and, for images,
 * pixel dimensions. init inflates the content and then calls loadInfo, which appends rows through
 * addRow, so the order of addRow calls is the display order. The dimensions row is added
 * asynchronously once the image loader decodes the file, so it comes last.
 */
package com.z28j.fileinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garralia.feel.R;
import com.z28j.helper.FileTypeResolver;
import com.z28j.mango.dialog.BaseDialog2;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ResourceUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

public class FileInfoDialog extends BaseDialog2 {

    private File file;

    private ImageView thumbnail;

    private TextView nameView;

    private Map<String, String> extras;

    public FileInfoDialog(Context context, File file) {
        super(context);

        this.file = file;

        setTitle(R.string.bu);
    }

    /**
     * The extras are read only by loadInfo, so they must be in place before init runs. The
     * two-argument constructor leaves them null, and then no extra rows appear.
     */
    public FileInfoDialog(Context context, File file, Map<String, String> extras) {
        this(context, file);
        this.extras = extras;
    }

    @Override
    public void init() {
        View infoContent = LayoutInflater.from(getContext()).inflate(
                R.layout.aa, container, false);
        attachContent(infoContent);

        thumbnail = (ImageView) infoContent.findViewById(R.id.aj);
        nameView = (TextView) infoContent.findViewById(R.id.ak);
        nameView.setTextColor(ThemeManager.getColors().dividerColor);

        loadInfo();
    }

    /**
     * Each row is inflated into the dialog container and attached immediately. A tap or a long
     * press copies the value, and the long press returns true so it also consumes the gesture.
     */
    protected void addRow(final String name, final String value) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.ab,
                container, false);
        attachContent(row);
        TextView nameView = (TextView) row.findViewById(R.id.am);
        TextView valueView = (TextView) row.findViewById(R.id.al);
        nameView.setText(name);
        valueView.setText(value);
        nameView.setTextColor(ThemeManager.getColors().dividerColor);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyTextWithToast(value);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardUtils.copyTextWithToast(value);
                return true;
            }
        });
    }

    protected void loadInfo() {

        // The thumbnail shows the icon returned for the file's type, not the file's own content.
        ImageLoader.getInstance().displayImage(FileTypeResolver.getIconForFile(file), thumbnail);
        nameView.setText(file.getName());
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyTextWithToast(file.getName());
            }
        });
        nameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardUtils.copyTextWithToast(file.getName());
                return true;
            }
        });

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(file.lastModified());

        addRow(ResourceUtil.getString2(R.string.fx),
                FileUtils.formatSize(file.length()));
        // Uses Date.toString, so the text has that fixed pattern in the default time zone rather
        // than a localized format.
        addRow(ResourceUtil.getString2(R.string.gi),
                calendar.getTime().toString());
        addRow(ResourceUtil.getString2(R.string.ee),
                file.getAbsolutePath());
        
        if (extras != null) {
            // Rows follow the map's iteration order: a LinkedHashMap keeps the caller's order,
            // while a HashMap may not.
            for (String key : extras.keySet()) {
                addRow(key, extras.get(key));
            }
        }

        if (FileUtils.isImage(file)) {
            ImageLoader.getInstance().loadImage("file://" + file.getAbsolutePath(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a successful load that returns a bitmap adds the row, formatted as
                    // width × height, for example "1920 × 1080"; failure and cancellation add
                    // nothing.
                    if (loadedImage != null) {
                        addRow(ResourceUtil.getString2(R.string.az),
                                String.format("%d \u00d7 %d", loadedImage.getWidth(), loadedImage.getHeight()));
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }
}
