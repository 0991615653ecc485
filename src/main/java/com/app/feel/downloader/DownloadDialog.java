/*
 * Shows a confirmation dialog for one URL download, with the file icon, the size and an editable
 * target name, before the download is queued. show() builds a DownloadItem from the known name and
 * size. If either is missing, it asks DownloadManagerHolder for the file info and refreshes the
 * views when the item arrives. The download button checks the size and the network type, then
 * startDownload() hands the URL either to the system downloader through DownloadHelper or to
 * DownloadManagerHolder. DownloadManagerHolder reports back through the DownloadCallback methods.
 * A silent download never displays the dialog and is started after a short delay.
 */
package com.app.feel.downloader;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.z28j.db.dao.DownloadFile;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.download.DownloadHelper;
import com.z28j.helper.DownloaderManager;
import com.z28j.helper.FileTypeResolver;
import com.z28j.mango.dialog.BaseLogoDialog;
import com.pelmebex.theme.ThemeColors;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.NetworkUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.pelmebex.view.dialog.AlertDialog;
import com.pelmebex.lifecycle.RequestManager;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.view.vividview.VividImageView;

import java.io.File;
import java.util.List;

public class DownloadDialog extends BaseLogoDialog implements
        DownloadManagerHolder.DownloadCallback {
    private View rootView;
    private EditText nameEdit;
    private ImageView iconView;
    private TextView sizeView;
    private TextView downloadButton;
    private TextView cancelButton;
    private TextView titleView;
    private VividImageView actionView;

    String url;
    private String imageUrl;
    private String cookie;
    private String referer;
    /**
     * Set in show() from imageUrl's extension. While it is empty, refreshInfo() replaces the icon
     * with one resolved from the fetched file.
     */
    private String fileExtension;
    private String fileName;
    private String userAgent;
    /**
     * Null until show() builds it from a known file name or the info fetch succeeds. While it is
     * null, startDownload() falls back to downloadUrl().
     */
    DownloadItem downloadTask = null;
    /**
     * Size passed by the caller, where 0 or less means unknown. An unknown size triggers the info
     * fetch and lets refreshInfo() fill the size view from the fetched item.
     */
    private long fileSize = 0;
    /**
     * Scopes the callback posted after a successful info fetch.
     */
    private RequestManager requestManager = new RequestManager();

    public DownloadDialog(Context context, String url, String imageUrl,
                          long fileSize, String fileName, String cookie, String referer,
                          String userAgent) {
        super(context);
        this.url = url;
        this.imageUrl = imageUrl;
        this.fileSize = fileSize;
        this.fileName = fileName;
        this.cookie = cookie;
        this.referer = referer;
        this.userAgent = userAgent;
    }

    /**
     * Applies the fetched item to the views: the icon only when imageUrl gave no extension, the
     * name (now editable) once the item has a file, and the size only when the caller passed none.
     * Each view is null-checked, so it can run before onCreateView has inflated them.
     */
    private void refreshInfo() {
        if (downloadTask != null) {
            if (TextUtils.isEmpty(fileExtension) && iconView != null) {
                ImageLoader.getInstance().displayImage(
                        FileTypeResolver.getIconForFile(downloadTask.getFile()),
                        iconView);
            }

            if (downloadTask.getFile() != null) {
                if (nameEdit != null) {
                    nameEdit.setText(downloadTask.getFileName());
                    nameEdit.setEnabled(true);
                    nameEdit.setBackgroundResource(R.drawable.g);
                }
            }

            if (fileSize <= 0 && sizeView != null) {
                sizeView.setText(FileUtils.formatSize(downloadTask.getTotalSize()));
            }
        }
    }

    @Override
    public void show() {
        // For a silent download the dialog is never displayed. The delayed start lets the rest of
        // show() build downloadTask first, so startDownload() does not fall back to downloadUrl().
        if (!DownloadManagerHolder.getInstance().isSilentDownload(url)) {
            super.show();
        } else {
            AppState.runDelayed(new Runnable() {
                @Override
                public void run() {
                    startDownload();
                }
            }, 200);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (fileSize > 0 && sizeView != null) {
            sizeView.setText(FileUtils.formatSize(fileSize));
        }
        // Default icon, replaced below by one resolved from imageUrl's extension or from the file
        // name.
        String iconUrl = "assets://filesystem_icon_default.png";
        if (!TextUtils.isEmpty(imageUrl)) {
            fileExtension = FileUtils.getExtension(imageUrl);
            if (!TextUtils.isEmpty(fileExtension)) {
                iconUrl = FileTypeResolver.getIconForName(fileExtension);
            }
        }

        // A name is guessed only when imageUrl gave an extension. A name supplied by the caller is
        // kept as is.
        if (!TextUtils.isEmpty(fileExtension) && TextUtils.isEmpty(fileName)) {
            fileName = FileNames.guessFileName(this.url, imageUrl);
        }

        if (!TextUtils.isEmpty(fileName)) {
            // Still the default icon: resolve it from the file name instead
            if (iconUrl == "assets://filesystem_icon_default.png") {
                iconUrl = FileTypeResolver.getIconForName(fileName);
            }

            // Silent downloads reserve their unique name in the cache directory, others in the
            // base download directory.
            File baseDir = StorageManager.getBaseDir();

            if (DownloadManagerHolder.getInstance().isSilentDownload(url)) {
                baseDir = new File(StorageUtils.getCachePath());
            }

            String _fileNameWithId = FileNames.getUniquePath(baseDir, fileName);

            DownloadFile task = new DownloadFile(null, _fileNameWithId, url,
                    fileSize, System.currentTimeMillis(), fileExtension);

            task.setReferer(referer);
            task.setUserAgent(userAgent);

            // Once the task is built here, startDownload() uses it instead of passing the bare URL
            // to downloadUrl().
            downloadTask = new DownloadItem(task);

            if (nameEdit != null) {
                nameEdit.setText(downloadTask.getFileName());
            }
        }

        if (iconView != null) {
            ImageLoader.getInstance().displayImage(iconUrl, iconView);
        }

        // When both name and size are known, the name is editable at once. Otherwise the info is
        // fetched and refreshInfo() enables the name once the fetched item has a file.
        if (fileSize > 0 && !TextUtils.isEmpty(fileName)) {
            if (nameEdit != null) {
                nameEdit.setEnabled(true);
            }

            if (nameEdit != null) {
                nameEdit.setBackgroundResource(R.drawable.g);
            }
        } else {
            DownloadManagerHolder.getInstance().fetchFileInfo(url, imageUrl, referer,
                    userAgent, new ItemCallback() {
                        @Override
                        public void onSuccess(DownloadItem item) {
                            downloadTask = item;
                            // The refresh is posted through TaskRunner instead of being called
                            // directly inside the fetch callback.
                            TaskRunner.post(requestManager,
                                    new TaskCallback(null) {
                                        @Override
                                        public void onResult(Object result) {
                                            refreshInfo();
                                        }
                                    });
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.a_, container, false);

        titleView = (TextView) rootView.findViewById(R.id.ai);

        iconView = (ImageView) rootView.findViewById(R.id.af);
        nameEdit = (EditText) rootView.findViewById(R.id.ag);
        sizeView = (TextView) rootView.findViewById(R.id.ah);
        downloadButton = (TextView) rootView.findViewById(R.id.ad);
        cancelButton = (TextView) rootView.findViewById(R.id.ac);
        actionView = (VividImageView) rootView.findViewById(R.id.ae);

        actionView.setImageResource(R.string.ke);
        actionView.setColors(Color.WHITE, Color.parseColor("#DDDDDD"));

        ImageLoader.getInstance().displayImage(
                "assets://filesystem_icon_default.png", iconView);

        // Stays disabled until a file name is known. show() or refreshInfo() enables it.
        nameEdit.setEnabled(false);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task's total size, which may come from the info fetch, takes priority over
                // the size the caller passed.
                long size = fileSize;
                if (downloadTask != null) {
                    size = downloadTask.getTotalSize();
                }

                // Ask before a large or unknown-size download on a mobile network
                if (size == 0 || size > 1024 * 1024) {
                    // For example, a 3 MB file (3145728 > 1048576) on a mobile network shows the
                    // alert and starts only from its confirm button, while a 500 KB file starts at
                    // once. An unknown size leaves the size part of the message empty.
                    if (NetworkUtil.isMobileNetwork(getContext()) && !DownloadManagerHolder.getInstance().isSilentDownload(url)) {
                        AlertDialog.showMessage(getContext(),
                                ResourceUtil.getString2(R.string.j7), String.format(
                                        ResourceUtil.getString2(R.string.j3),
                                        size > 0 ? FileUtils.formatSize(size)
                                                : ""),
                                ResourceUtil.getString2(R.string.ig), ResourceUtil
                                        .getString2(R.string.mw), null, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (startDownload()) {
                                            // The dialog stays open when startDownload() rejects
                                            // the name, so the user can correct it.
                                            dismiss();
                                        }
                                    }
                                });

                        // Returning here leaves the dialog open until the alert's button starts
                        // the download.
                        return;
                    }
                }

                if (startDownload()) {
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // The dialog is hidden rather than dismissed, so the same instance with its
                // entered name is shown again however the download list closes.
                hide();

                DownloadManagerHolder.getInstance().showDownloadList(new DownloadManagerHolder.DownloadListener2() {

                    @Override
                    public void onSuccess() {
                        DownloadDialog.this.show();
                    }

                    @Override
                    public void onFailure() {
                        DownloadDialog.this.show();
                    }
                });
            }
        });

        return rootView;
    }

    private boolean startDownload() {
        // The system downloader is used only for non-silent downloads. It takes the edited name,
        // or the original name when the view does not exist, and always reports success.
        if (StringUtils.isEqual(DownloaderManager
                .getSelectedDownloader(), "SYSTEM") && !DownloadManagerHolder.getInstance().isSilentDownload(url)) {
            DownloadHelper.getInstance().enqueue(url,
                    imageUrl, nameEdit != null ? nameEdit.getText().toString() : fileName, cookie, referer);
            return true;
        } else {

            // With no task yet, the URL goes to downloadUrl(), and the outcome arrives through
            // onError, onFilesExist or onDownloadAdded.
            if (downloadTask == null) {
                DownloadManagerHolder.getInstance().downloadUrl(url, DownloadDialog.this);
                return true;
            }

            String name = downloadTask.getFileName();
            if (nameEdit != null) {
                name = nameEdit.getText().toString();
            }

            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToastRes(R.string.bv);
            } else if (!FileUtils.isValidFileName(name)) {
                ToastUtils.showToastRes(R.string.bw);
            } else {
                // Name conflicts are checked in the base download directory. A file already there
                // rejects the name with a toast and keeps the dialog open.
                File parentDir = StorageManager
                        .getBaseDir();

                File fileWithId = new File(parentDir, name);

                if (fileWithId.exists()) {
                    ToastUtils.showToastRes(R.string.bt);
                } else {
                    // The path is replaced only when the name differs from the caller's or guessed
                    // name, so an unchanged name keeps the unique path chosen in show().
                    if (fileName == null || !fileName.equals(name)) {
                        downloadTask.setFilePath(fileWithId.getAbsolutePath());
                    }

                    DownloadManagerHolder.getInstance().addDownload(downloadTask,
                            DownloadDialog.this);

                    return true;
                }
            }
        }
        // Reached after an empty, invalid or already existing name, each of which has shown a
        // toast.
        return false;
    }

    /**
     * DownloadCallback results from DownloadManagerHolder: an error or existing files only show a
     * toast, and the dialog closes once the item is added.
     */
    @Override
    public void onError() {
        ToastUtils.showToastRes(R.string.gd);
    }

    @Override
    public void onFilesExist(List<DownloadFile> tasks) {
        ToastUtils.showToastRes(R.string.ge);
    }

    @Override
    public void onDownloadAdded(DownloadItem item) {
        dismiss();
    }

    /**
     * Requires onCreateView to have run, because every view is used here without a null check.
     */
    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        rootView.setBackgroundResource(colors.shadowBackground);

        downloadButton.setTextColor(colors.secondaryColor);
        actionView.setColors(colors.secondaryColor,
                colors.secondaryColor);

        cancelButton.setTextColor(colors.dividerColor);
        titleView.setTextColor(colors.dividerColor);
        nameEdit.setTextColor(colors.dividerColor);
        sizeView.setTextColor(colors.accentColor);
    }
}
