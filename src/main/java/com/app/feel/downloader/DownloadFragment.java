/*
 * Shows the shared download list and turns taps into manager calls. createContentView builds the
 * list and its click handlers, and onContentReady gives the adapter the manager's items. From
 * onResume to onPause a runnable re-posts itself on the list view and redraws every row once a
 * second, so a row is at most about a second behind its item. A tap routes to
 * DownloadManagerHolder's pause or start, or to the file opener. Leaving the page tells the
 * listener passed to setListener.
 */
package com.app.feel.downloader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.z28j.fileinfo.FileChooserFragment;
import com.z28j.fileinfo.FileInfoDialog;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.view.ItemAdapter;

/**
 * The download list: each file with its progress, refreshed every second while shown. A tap
 * pauses or resumes an unfinished download and opens a finished one; a long press shows the file's
 * details.
 */
public class DownloadFragment extends PageFragment {

    private ListView listView;
    /**
     * Set only through setListener, which showDownloadList calls; a page opened by openDownloads
     * has none, so onPageLeave tells no one.
     */
    private DownloadManagerHolder.DownloadListener2 listener;

    /**
     * Each row keeps its looked-up views in a RowHolder, so bindView only copies the item's
     * current name, progress text and progress value into them.
     */
    private ItemAdapter<DownloadItem, RowHolder> adapter = new ItemAdapter<DownloadItem, RowHolder>() {
        @Override
        public View createView(Context context, RowHolder holder) {
            View view = LayoutInflater.from(context).inflate(R.layout.file_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.file_icon);
            holder.name = (TextView) view.findViewById(R.id.file_name);
            holder.info = (TextView) view.findViewById(R.id.file_info);
            holder.progress = (ProgressBar) view.findViewById(R.id.file_progress);
            return view;
        }

        @Override
        public RowHolder createHolder() {
            return new RowHolder();
        }

        @Override
        public void bindView(int position, DownloadItem item, View convertView, RowHolder holder) {
            ImageUtil.displayImage(item.getFileHash(), holder.icon);
            holder.name.setText(item.getFileName());
            holder.info.setText(item.getProgressText());
            // Only rows whose item is still incomplete show the bar; the progress value is set on
            // every bind either way.
            holder.progress.setVisibility(item.isIncomplete() ? View.VISIBLE : View.GONE);
            holder.progress.setProgress(item.getProgress());
        }
    };

    static class RowHolder {
        ImageView icon;
        TextView name;
        TextView info;
        ProgressBar progress;
    }

    /**
     * Rows are redrawn by polling the items' state, not from task events. The runnable re-posts
     * itself, so it keeps running until onPause removes it.
     */
    private Runnable refresher = new Runnable() {
        @Override
        public void run() {
            adapter.notifyDataSetChanged();
            // Posted on the list view's handler; onPause removes this same instance, so the loop
            // stops while the page is hidden.
            listView.postDelayed(this, 1000);
        }
    };

    /**
     * A null host opens nothing.
     */
    public static void openDownloads(PageFragment host) {
        if (host != null) {
            host.pushPage(new DownloadFragment());
        }
    }

    public void setListener(DownloadManagerHolder.DownloadListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected String getPageName() {
        return "DownloadFragment";
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitleId(R.string.downloads_title);
        // onResume and the refresher both use listView, so this must have run before them.
        listView = new ListView(getSafeActivity());
        listView.setSelector(R.color.b0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadItem item = adapter.getItem(position);
                DownloadManagerHolder holder = DownloadManagerHolder.getInstance();
                // Order matters: a running item is paused even though it is incomplete, an idle
                // incomplete one is started, and only a finished item that has a file is opened. A
                // finished item with no file does nothing.
                if (holder.isRunning(item)) {
                    holder.pause(item);
                } else if (item.isIncomplete()) {
                    holder.start(item);
                } else if (item.getFile() != null) {
                    FileChooserFragment.openFile(item.getFile());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DownloadItem item = adapter.getItem(position);
                if (item.getFile() != null) {
                    new FileInfoDialog(getSafeActivity(), item.getFile()).show();
                }
                // Returning true consumes the long press so it does not also fire a click, even
                // when there is no file and no dialog shows.
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onContentReady() {
        // On the first call the manager loads the list from the database on this thread.
        adapter.setItems(DownloadManagerHolder.getInstance().getItems());
    }

    @Override
    public void onResume() {
        super.onResume();
        // post rather than postDelayed, so the first redraw happens at once.
        listView.post(refresher);
    }

    @Override
    public void onPause() {
        super.onPause();
        listView.removeCallbacks(refresher);
    }

    @Override
    public void onPageLeave() {
        super.onPageLeave();
        if (listener != null) {
            // The page always reports success when it leaves; onFailure comes only from the
            // manager, when the page cannot open.
            listener.onSuccess();
        }
    }
}
