/*
 * Binds a list of WebAppInfo records to rows that show an icon, a name and an action button, and
 * forwards taps to a WebAppActionListener. setItems refills the backing list, which getView reads
 * by position. Each row and button is tagged with its position, so the two shared click listeners
 * can fetch the record with getItem. Icons load through the shared ImageLoader with one of two
 * option sets. The rounded set is built on the first inflate, because its radius needs screen
 * density from a view; the plain set for padded icons is built in the constructor.
 */
package com.z28j.feel.webapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garralia.feel.R;
import com.z28j.gson.model.WebAppInfo;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class WebAppAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private WebAppActionListener actionListener;
	/**
	 * One list instance serves the adapter's whole life; setItems changes it in place and locks on
	 * it while doing so.
	 */
	private List<WebAppInfo> items = new ArrayList<WebAppInfo>();
	/**
	 * Null until the first row is inflated; used only for icons whose padding is -1.
	 */
	DisplayImageOptions iconOptions;
	/**
	 * Used for icons drawn with padding; it has no rounding displayer, unlike iconOptions.
	 */
	DisplayImageOptions paddedIconOptions;

	public WebAppAdapter(LayoutInflater inflater) {
		this.inflater = inflater;

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inMutable = true;
		paddedIconOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.decodingOptions(bitmapOptions).bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	public void setActionListener(WebAppActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * The list view is not told of the new contents until notifyDataSetChanged is called, as
	 * WebAppListFragment does right after.
	 */
	public void setItems(List<WebAppInfo> items) {
		synchronized (this.items) {
			this.items.clear();
			this.items.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a different item after setItems reorders
		// or replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row gets listeners, font and theme colours; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.b4, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.ha);
			holder.title = (TextView) view.findViewById(R.id.hb);
			holder.actionButton = (Button) view.findViewById(R.id.h_);
			holder.row = view.findViewById(R.id.hc);

			holder.actionButton.setOnClickListener(subscribeListener);
			holder.row.setOnClickListener(openListener);

			// Built once with a 4 dp corner radius in pixels; for example, density 2.0 gives 8 px.
			if (iconOptions == null) {

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inMutable = true;
				iconOptions = new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true)
						.displayer(
								new RoundedBitmapDisplayer(
										(int) (4.0F * view
												.getResources().getDisplayMetrics().density)))
						.decodingOptions(bitmapOptions).bitmapConfig(Bitmap.Config.ARGB_8888).build();
			}
			FontUtil.applyFont(view);
			view.setTag(holder);
			// Theme colours are read only when a row is inflated, so recycled rows keep the
			// colours they were created with.
			holder.row.setBackgroundResource(ThemeManager.getColors().commonSelector);
			holder.title.setTextColor(ThemeManager.getColors().dividerColor);
			holder.actionButton.setTextColor(ThemeManager.getColors().dividerColor);
			holder.actionButton
					.setBackgroundResource(ThemeManager.getColors().buttonSelector);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		WebAppInfo r = items.get(position);
		// A tint left from a recycled row is cleared when iconcolor is null; a colour string
		// Color.parseColor cannot read throws IllegalArgumentException.
		if(r.iconcolor!=null){
			holder.icon.setColorFilter(Color.parseColor(r.iconcolor));
		} else {
			holder.icon.clearColorFilter();
		}
		holder.title.setText(r.name);
		// Padding -1 means a full-bleed, cropped, rounded icon. Any other value is in dp times
		// density; for example, 6 at density 3.0 gives 18 px on each side.
		if (r.iconpadding==-1) {
			// The placeholder is set before the asynchronous load, so a recycled row does not keep
			// showing the previous icon meanwhile.
			holder.icon
					.setImageResource((R.color.b0));
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.icon.setPadding(0, 0, 0, 0);
			ImageLoader.getInstance().displayImage(r.iconurl, holder.icon,
					iconOptions);
		} else {
			float scale = view.getResources().getDisplayMetrics().density;
			final int padding = (int) (r.iconpadding
					* scale);
			holder.icon
					.setImageResource((R.color.b0));
			holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.icon
					.setPadding(padding, padding, padding, padding);
			ImageLoader.getInstance().displayImage(r.iconurl, holder.icon,
					paddedIconOptions);
		}

		// The int -1 is opaque white, and multiplying by white leaves the background as it is.
		if (!TextUtils.isEmpty(r.bgcolor)) {
			holder.icon
					.getBackground()
					.setColorFilter(Color.parseColor(r.bgcolor),
							PorterDuff.Mode.MULTIPLY);
		} else {
			holder.icon.getBackground().setColorFilter(-1,
					PorterDuff.Mode.MULTIPLY);
		}
		// A subscribed app gets a disabled button, so subscribeListener cannot fire for it.
		if (r.isSub) {
			holder.actionButton.setText(R.string.hi);
			holder.actionButton.setEnabled(false);
		} else {
			holder.actionButton.setText(R.string.hh);
			holder.actionButton.setEnabled(true);
		}
		// Tags are set on every bind because a recycled view moves to a new position.
		holder.actionButton.setTag(position);
		holder.row.setTag(position);

		return view;
	}

	class ViewHolder {
		public View row;
		public ImageView icon;
		public TextView title;
		public Button actionButton;
	}

	/**
	 * Taps are dropped unless the view id matches, the tag is an Integer and a listener is set.
	 */
	View.OnClickListener subscribeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.h_) {
				Object tag = view.getTag();
				if (tag != null && tag instanceof Integer) {
					Integer p = (Integer) tag;
					if (actionListener != null) {
						actionListener.onSubscribe(getItem(p), p);
					}
				}
			}
		}
	};

	View.OnClickListener openListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.hc) {
				Object tag = view.getTag();
				if (tag != null && tag instanceof Integer) {
					Integer p = (Integer) tag;
					if (actionListener != null) {
						actionListener.onOpen(getItem(p), p);
					}
				}
			}
		}
	};

	/**
	 * itemData is the WebAppInfo at the position, passed as Object.
	 */
	public interface WebAppActionListener {
		void onSubscribe(Object itemData, int position);

		void onOpen(Object itemData, int position);
	}

}
