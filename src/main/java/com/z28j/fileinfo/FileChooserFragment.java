/*
 * Lists one folder at a time in a ListView, going down on taps and back up with the back key,
 * never above the root folder. Each openDir call records currentDir and refills the adapter from
 * FileSorter. A tap on a folder always opens it; a tap on a file returns it in mode 1 and hands it
 * to an outside viewer otherwise. Launch arguments read in onContentReady override setRootDir and
 * the sort order, and setMode must be called before the page shows.
 */
package com.z28j.fileinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.IntentUtil;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.ItemAdapter;

import java.io.File;

/**
 * Folder browser. Mode 0 opens a tapped file, mode 1 returns it (result 1, the File), mode 2 lists
 * folders only and the right button returns the folder shown (result 2). Launch args: path,
 * sortType (FileSorter mode), title.
 */
public class FileChooserFragment extends PageFragment {

    /**
     * rootDir bounds back navigation; currentDir is the folder on screen and the one mode 2
     * returns.
     */
    private File rootDir;
    private File currentDir;
    /**
     * Only the values 1 and 2 are tested; any other value behaves like 0.
     */
    private int mode = 0;
    private int sortType = 0;
    private ListView listView;

    private ItemAdapter<FileItem, RowHolder> adapter = new ItemAdapter<FileItem, RowHolder>() {
        @Override
        public View createView(Context context, RowHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.file_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.file_icon);
            holder.name = (TextView) view.findViewById(R.id.file_name);
            holder.info = (TextView) view.findViewById(R.id.file_info);
            // Rows share the file_item layout but never show its progress bar here.
            view.findViewById(R.id.file_progress).setVisibility(View.GONE);
            return view;
        }

        @Override
        public RowHolder createHolder() {
            return new RowHolder();
        }

        @Override
        public void bindView(int position, FileItem item, View convertView, RowHolder holder) {
            ImageUtil.displayImage(item.getMimeType(), holder.icon);
            holder.name.setText(item.getName());
            // Folders show their modified time and files their summary.
            holder.info.setText(item.isDirectory() ? item.getModifiedText() : item.getSummary());
        }
    };

    static class RowHolder {
        ImageView icon;
        TextView name;
        TextView info;
    }

    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected String getPageName() {
        return "FileChooserFragment";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getSafeActivity());
        listView.setSelector(R.color.b0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = adapter.getItem(position).getFile();
                // Folders open even in mode 1, so only a file can be returned there.
                if (file.isDirectory()) {
                    openDir(file);
                } else if (mode == 1) {
                    setResult(1, file);
                    popPage();
                } else {
                    openFile(file);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press shows the row file's info dialog and returns true, so no tap
                // follows.
                new FileInfoDialog(getSafeActivity(), adapter.getItem(position).getFile()).show();
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onContentReady() {
        Bundle args = getSavedArgs();
        if (args != null) {
            if (args.getString("path") != null) {
                // A path argument replaces any folder given to setRootDir.
                rootDir = new File(args.getString("path"));
            }
            // Without a sortType argument the current value stays, which is 0 by default.
            sortType = args.getInt("sortType", sortType);
            if (args.getString("title") != null) {
                setTitleText(args.getString("title"));
            }
        }
        if (mode == 2) {
            setRightButton(R.string.k1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the folder on screen, which can be the root itself, or null if no
                    // root was set.
                    setResult(2, currentDir);
                    popPage();
                }
            });
        }
        openDir(rootDir);
    }

    public void openDir(File dir) {
        currentDir = dir;
        // A null folder, or one whose listFiles returns null, hands null to FileSorter. The second
        // argument is true only in mode 2.
        adapter.setItems(FileSorter.sortFiles(dir == null ? null : dir.listFiles(), mode == 2, sortType));
    }

    /**
     * Back goes up one folder until the root folder is shown.
     */
    @Override
    protected boolean interceptBack() {
        // Example: with root /sdcard and current /sdcard/a/b, back shows /sdcard/a, then /sdcard,
        // then returns false. File.equals compares path strings, so root and current must be
        // written alike for the stop to happen at the root.
        if (currentDir == null || rootDir == null || currentDir.equals(rootDir) || currentDir.getParentFile() == null) {
            return false;
        }
        openDir(currentDir.getParentFile());
        return true;
    }

    public static void openFile(File file) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(UrlUtils.getFileUri(file), TextUtils.isEmpty(mime) ? "*/*" : mime);
        // The grant lets the viewer read the file URI, and NEW_TASK starts it in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        IntentUtil.startActivitySafely(intent);
    }
}
