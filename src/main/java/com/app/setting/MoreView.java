/*
 * A LinearLayout panel with a header (logo plus a setting icon) above a grid of menu buttons,
 * whose entries come from a fixed list and are drawn from current AppSettings and theme state on
 * every refresh. Taps on grid cells either cycle a setting in place (full-screen mode, no-picture
 * mode, UA), refresh the grid and dispatch an EventBus event, or are forwarded to the
 * SettingsListener given to setListener. Listeners for configuration, mini-menu and crown events
 * are registered in init, dropped on detach and registered again on the next attach, so column
 * count and logo stay in sync. updateRedDot marks the type-10 entry from the upgrade config and a
 * per-check-id Prefs flag.
 */
package com.app.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.gson.model.MenuLogo;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.upgrade.UpgradeManager;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;
import com.z28j.setting.config.NoPictureModel;

import java.util.ArrayList;
import java.util.List;

public class MoreView extends LinearLayout {


    /**
     * Callbacks raised by this view; nothing is delivered while no listener is set, and several
     * grid taps then do nothing at all.
     */
    public interface SettingsListener {
        void onCase1Clicked();

        void onUaChanged();

        void onCase5Clicked();

        void onSearchClicked();

        void onShareClicked();

        void onUpgradeClicked();

        void onCase8Clicked();

        void onCase9Clicked();

        void onCase13Clicked();

        void onHelpClicked();

        void onLogoDefaultClicked();

        void onLogoTargetClicked(String uri);

        void onCase12Clicked();

        void onTouchDown();

    }

    /**
     * Menu entries in grid order; adapter positions index straight into this list, and buildItems
     * replaces it as a whole.
     */
    private List<MenuItem> items = new ArrayList<>();
    private SettingsListener listener;
    private GridView gridView;

    /**
     * True while the three EventBus listeners are registered; it keeps onAttachedToWindow and
     * onDetachedFromWindow from registering or unregistering twice in one attach cycle.
     */
    private boolean eventsRegistered = false;

    private ImageView logoView;

    private View headerContainer;

    private LayoutInflater inflater;
    private IconFontTextView settingIcon;

    /**
     * Fixed tints for highlighted entries; an entry that is not highlighted uses the theme's
     * secondaryColor instead.
     */
    private int colorYellow = Color.parseColor("#FFC500");

    private int colorPurple = Color.parseColor("#AE77E5");

    private int colorBrown = Color.parseColor("#A78584");
    private int colorBeige = Color.parseColor("#BEA386");

    private int colorTeal = Color.parseColor("#0AA284");
    private int colorGreen = Color.parseColor("#77C08B");

    private int colorRed = Color.parseColor("#DA434E");

    /**
     * type is the key both getView and the click switch dispatch on; showDot drives the dot view,
     * and extraPadding is in pixels and is added to the icon padding.
     */
    private static class MenuItem {
        public int type;
        public int iconRes;
        public String title;
        public boolean showDot = false;
        public int extraPadding = 0;

        public MenuItem(int type, int iconRes, String title) {
            this.type = type;
            this.iconRes = iconRes;
            this.title = title;
        }

        public MenuItem(int type, int iconRes, String title, int extraPadding) {
            this(type, iconRes, title);
            this.extraPadding = extraPadding;
        }
    }

    /**
     * Every visual state is recomputed from settings on each getView, so calling
     * notifyDataSetChanged is how a changed setting reaches the grid.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class MenuItemHolder {
            IconFontTextView iconView;
            TextView titleView;
            View dotView;
            ImageView imageView;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            View view = null;
            MenuItemHolder holder = null;
            if (convertView == null) {
                holder = new MenuItemHolder();

                view = inflater.inflate(R.layout.am, null);
                holder.iconView = (IconFontTextView) view
                        .findViewById(R.id.ff);
                holder.titleView = (TextView) view.findViewById(R.id.fi);
                holder.dotView = view.findViewById(R.id.fg);
                holder.imageView = (ImageView) view.findViewById(R.id.fh);

                FontUtil.applyFont(view);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MenuItemHolder) view.getTag();
            }

            final MenuItem item = (MenuItem) getItem(i);
            holder.iconView.setImageResource(item.iconRes);
            holder.titleView.setText(item.title);

            holder.dotView.setVisibility(item.showDot ? View.VISIBLE : View.GONE);


            int color;

            boolean imageVisible = true;


            ThemeColors colors = ThemeManager.getColors();

            // Tint and badge per type: 13 turns yellow with a badge in night mode, 1 turns purple
            // with a badge while no-footprint is on, 2 turns brown for index 0 and beige for index
            // 1, 3 turns teal for 2 and green for 1, and 7 turns red under UA 3. Any other value
            // falls back to the theme colour with no badge; for example, full-screen index 1 gives
            // a beige icon, title and badge.
            if (item.type == 13) {
                color = ThemeManager.isNightMode() ? colorYellow : colors.secondaryColor;
                imageVisible = ThemeManager.isNightMode();
            } else if (item.type == 1) {
                color = AppSettings.isNoFootprint() ? colorPurple : (ThemeManager.isNightMode() ? colors.secondaryColor : colors.secondaryColor);
                imageVisible = AppSettings.isNoFootprint();
            } else if (item.type == 2) {
                int t = AppSettings.getFullScreenModeIndex();
                if (t == 0) {
                    color = colorBrown;
                    imageVisible = true;
                } else if (t == 1) {
                    color = colorBeige;
                    imageVisible = true;
                } else {
                    color = ThemeManager.isNightMode() ? colors.secondaryColor : colors.secondaryColor;
                    imageVisible = false;
                }
            } else if (item.type == 3) {
                int t = AppSettings.noPictureModel.getValue();
                if (t == 2) {
                    color = colorTeal;
                    imageVisible = true;
                } else if (t == 1) {
                    color = colorGreen;
                    imageVisible = true;
                } else {
                    color = ThemeManager.isNightMode() ? colors.secondaryColor : colors.secondaryColor;
                    imageVisible = false;
                }
            } else if (item.type == 7) {
                // highlighted while the built-in UA 3 is active and no custom UA is used
                imageVisible = !AppSettings.isUseCustomUa() && AppSettings.getWebViewUa() == 3;
                color = imageVisible ? colorRed : ((ThemeManager.isNightMode() ? colors.secondaryColor : colors.secondaryColor));
            } else {
                color = ThemeManager.isNightMode() ? colors.secondaryColor : colors.secondaryColor;
                imageVisible = false;
            }


            // The badge image is tinted with the same colour as the icon and title, but only while
            // it is shown.
            if (imageVisible) {
                holder.imageView.setColorFilter(color);
                ViewUtils.show(holder.imageView);
            } else {
                ViewUtils.hide(holder.imageView);
            }
            holder.iconView.setColorFilter(color);
            holder.titleView.setTextColor(color);
            // Mini-menu mode hides titles and widens icon padding from 10dp to 12dp, plus
            // extraPadding; for example, mini mode with extraPadding 0 pads each side by
            // dpToPx(12).
            holder.titleView.setVisibility(AppSettings.miniMenuModel.getValue() ? View.GONE : View.VISIBLE);

            int padding = DensityUtils.dpToPx(AppSettings.miniMenuModel.getValue() ? 12.0F : 10.0F) + item.extraPadding;
            holder.iconView.setPadding(padding, padding, padding, padding);

            return view;
        }
    };

    public MoreView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Linear scan that returns the first entry of the given type, or null if no entry has that
     * type.
     */
    private MenuItem findItem(int type) {
        for (MenuItem item : items) {
            if (item.type == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * The steps are ordered: the layout is inflated before any findViewById, items exist before
     * the adapter is attached, and headerContainer and logoView are found before updateColumns and
     * updateLogo use them.
     */
    private void init(Context context) {


        inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.al, this, true);

        buildItems();

        headerContainer = findViewById(R.id.di);

        logoView = (ImageView) findViewById(R.id.fd);
        settingIcon = (IconFontTextView) findViewById(R.id.fe);
        gridView = (GridView) findViewById(R.id.fc);
        gridView.setSelector(R.color.b0);
        gridView.setAdapter(adapter);

        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // This report is sent for every tap before the type is looked at, even when the
                // item then turns out to be null.
                StatsUtils.newEvent("active_report").put("type", "more_view_click").send();

                MenuItem item = (MenuItem) adapter.getItem(i);
                if (item == null) return;

                switch (item.type) {
                    // The grid is refreshed after the listener returns, so the cell shows the new
                    // no-footprint state.
                    case 1:
                        if (listener != null) {
                            listener.onCase1Clicked();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    // Toggles between UA 3 and UA 0 and clears custom UA first, even when no
                    // listener is set. UA 0 becomes 3; UA 3 becomes 0; with custom UA on and UA 3,
                    // custom UA is cleared and the result is 0.
                    case 7:
                        if (AppSettings.isUseCustomUa()) {
                            AppSettings.setUseCustomUa(false);
                        }
                        if (AppSettings.getWebViewUa() != 3) {
                            AppSettings.setWebViewUa(3);
                        } else {
                            AppSettings.setWebViewUa(0);
                        }
                        adapter.notifyDataSetChanged();
                        EventBus.getInstance().dispatchEvent("EVENT_UA_CONFIGURATION_CHANGED", null);
                        if (listener != null) {
                            listener.onUaChanged();
                        }
                        break;
                    // Cycles the full-screen index 2→1→0→2, leaving any other value unchanged,
                    // then toasts the label of the resulting index; none of this happens without a
                    // listener.
                    case 2:
                        if (listener != null) {
                            int t = AppSettings.getFullScreenModeIndex();
                            if (t == 2) {
                                AppSettings.setFullScreenModeIndex(1);
                            } else if (t == 1) {
                                AppSettings.setFullScreenModeIndex(0);
                            } else if (t == 0) {
                                AppSettings.setFullScreenModeIndex(2);
                            }
                            ToastUtils.showToast(AppSettings.getRenderingModeLabel(AppSettings.getFullScreenModeIndex()));
                            adapter.notifyDataSetChanged();
                            EventBus.getInstance().dispatchEvent("EVENT_SCREEN_MODE_CONFIGURATION_CHANGED", null);
                        }
                        break;
                    // Cycles the no-picture value 0→1→2→0 and toasts the name of the new value;
                    // without a listener the tap changes nothing.
                    case 3:
                        if (listener != null) {
                            int t = AppSettings.noPictureModel.getValue();
                            if (t == 2) {
                                AppSettings.noPictureModel.setValue(0);
                            } else if (t == 1) {
                                AppSettings.noPictureModel.setValue(2);
                            } else if (t == 0) {
                                AppSettings.noPictureModel.setValue(1);
                            }
                            ToastUtils.showToast(NoPictureModel.getName(AppSettings.noPictureModel.getValue()));
                            adapter.notifyDataSetChanged();
                            EventBus.getInstance().dispatchEvent("EVENT_NO_PICTURE_CHANGED", null);
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onSearchClicked();
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onCase5Clicked();
                        }
                        break;
                    case 6:
                        if (listener != null) {
                            listener.onShareClicked();
                        }
                        break;
                    case 8:
                        if (listener != null) {
                            listener.onCase8Clicked();
                        }
                        break;
                    case 9:
                        if (listener != null) {
                            listener.onCase9Clicked();
                        }
                        break;
                    case 10:
                        if (listener != null) {
                            listener.onUpgradeClicked();
                        }
                        // When an upgrade config exists and the dot was showing, a clicked flag
                        // keyed by its checkid is stored, so updateRedDot hides a "1" dot for that
                        // check id from now on.
                        UpdateConfig config = UpgradeManager.getAvailableConfig();
                        if (config != null) {
                            if (item.showDot) {
                                String key = "KEY_MOREVIEW_SETTING_REDDOT_CLICK_" + config.checkid;
                                Prefs.putBoolean(key, true);
                                updateRedDot();
                            }
                        }
                        break;
                    case 12:
                        if (listener != null) {
                            listener.onCase12Clicked();
                        }
                        break;
                    // The theme is reapplied after the listener returns, which also refreshes
                    // every cell's tint.
                    case 13:
                        if (listener != null) {
                            listener.onCase13Clicked();
                            applyTheme(ThemeManager.getColors());
                        }
                        break;
                    case 11:
                        if (listener != null) {
                            listener.onHelpClicked();
                        }
                        break;

                }

                // A second report with the tapped position and title follows each tap that did not
                // return early.
                StatsUtils.newEvent("MoreViewClick").put("index", "" + i).put("name", item.title).send();
            }
        });

        // Runs once the grid is wired: columns, theme and dot first, then event registration, then
        // the logo.
        updateColumns();

        applyTheme(ThemeManager.getColors());

        updateRedDot();

        EventBus.getInstance().register("EVENT_CONFIGURATION_CHANGED", configListener);
        EventBus.getInstance().register("EVENT_MINIMEMU_CONFIGURATION_CHANGED", minimemuListener);

        EventBus.getInstance().register("EVENT_CROWN_CHANGED", crownListener);
        eventsRegistered = true;
        updateLogo();


        // Only ACTION_DOWN reaches the listener, but returning true consumes the whole gesture on
        // the icon.
        settingIcon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onTouchDown();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Recomputes the column layout whenever a configuration change event arrives.
     */
    private EventListener configListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object data) {
            updateColumns();
        }
    };

    /**
     * Mini-menu mode also changes title visibility and icon padding, so the cells are refreshed as
     * well as the columns.
     */
    private EventListener minimemuListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object data) {
            updateColumns();
            adapter.notifyDataSetChanged();
        }
    };

    private EventListener crownListener = new EventListener() {
        @Override
        public void onEvent(String eventName, Object data) {
            updateLogo();
        }
    };

    /**
     * Builds twelve entries, one each of types 1 through 12, in this display order; padding stays
     * 0dp, so every extraPadding is 0 px.
     */
    private void buildItems() {

        List<MenuItem> newItems = new ArrayList<>();

        float padding = 0.0F;

        newItems.add(new MenuItem(3, R.string.kl, ResourceUtil.getString2(R.string.lz), DensityUtils.dpToPx(0.0F)));
        newItems.add(new MenuItem(1, R.string.kg, ResourceUtil.getString2(R.string.m0), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(2, R.string.kp, ResourceUtil.getString2(R.string.ly), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(7, R.string.ks, ResourceUtil.getString2(R.string.lv), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(8, R.string.l6, ResourceUtil.getString2(R.string.iy), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(5, R.string.k7, ResourceUtil.getString2(R.string.jh), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(4, R.string.k0, ResourceUtil.getString2(R.string.ho), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(12, R.string.l8, ResourceUtil.getString2(R.string.lu), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(9, R.string.kd, ResourceUtil.getString2(R.string.gh), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(6, R.string.kb, ResourceUtil.getString2(R.string.j_), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(10, R.string.l3, ResourceUtil.getString2(R.string.p_), DensityUtils.dpToPx(padding)));
        newItems.add(new MenuItem(11, R.string.ky, ResourceUtil.getString2(R.string.og), DensityUtils.dpToPx(padding)));

        items = newItems;
    }

    /**
     * Mini menu: portrait uses a 120dp header and 2 columns, landscape a 240dp header and 4. Full
     * menu: the header matches its parent, with 6 columns in landscape and 4 otherwise. The width
     * is written into the header's existing layout params, so requestLayout is needed for it to
     * take effect.
     */
    private void updateColumns() {

        if (AppSettings.miniMenuModel.getValue()) {
            ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = DensityUtils.dpToPx(120.0F);
                gridView.setNumColumns(2);
            } else {
                lp.width = DensityUtils.dpToPx(240.0F);
                gridView.setNumColumns(4);
            }

        } else {
            ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                gridView.setNumColumns(6);
            } else {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                gridView.setNumColumns(4);
            }
        }
        headerContainer.requestLayout();
    }


    /**
     * Reads the menu logo config and picks the primary logo unless it was already clicked under
     * showOnce or its androidPkg is installed. In that case the default logo and default target
     * are used together; for example, a clicked show-once logo shows defaultLogoUrl_v1 and opens
     * defaultTargetUrl.
     */
    private void updateLogo() {

        if (logoView == null) return;

        final MenuLogo logo = ConfigUtil.getObject("root/month_update/menu_logo", MenuLogo.class);
        if (logo != null) {

            logoView.setPadding(0, 0, 0, 0);


            String logoUrl = logo.logoUrl;
            String targetUrl = logo.targetUrl;
            final String showKey = "MenuLogo_Show_" + logo.id;

            // a show-once logo is dropped after it has been clicked
            if (logo.showOnce && Prefs.getBoolean(showKey, false)) {
                logoUrl = null;
            }

            // the promoted app is already installed
            if (!StringUtil.isEmpty(logoUrl) && !StringUtil.isEmpty(logo.androidPkg)
                    && AppUtils.isInstalled(logo.androidPkg)) {
                logoUrl = null;
            }

            if (StringUtil.isEmpty(logoUrl)) {
                logoUrl = logo.defaultLogoUrl_v1;
                targetUrl = logo.defaultTargetUrl;
            }

            // A null fallback logo hides the view and leaves any earlier click listener in place.
            if (logoUrl == null) {
                ViewUtils.hide(logoView);
                return;
            }


            ViewUtils.show(logoView);
            ImageUtil.displayImage(logoUrl, logoView);
            final String target = targetUrl;
            // A tap with a target stores the show key and reruns updateLogo, so a show-once logo
            // switches to the default at once; a tap without a target raises onLogoDefaultClicked.
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!StringUtil.isEmpty(target)) {
                        if (listener != null) {
                            listener.onLogoTargetClicked(target);
                            Prefs.putBoolean(showKey, true);
                            updateLogo();
                        }
                    } else {
                        if (listener != null) {
                            listener.onLogoDefaultClicked();
                        }
                    }
                }
            });

        } else {
            // With no config the view is hidden here, even though its image, padding and default
            // click handler are set.
            ViewUtils.hide(logoView);
            logoView.setImageResource(R.mipmap.a);
            logoView.setPadding(0, DensityUtils.dpToPx(0.0F), 0, DensityUtils.dpToPx(8.0F));
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLogoDefaultClicked();
                    }
                }
            });
        }

    }


    /**
     * Reddot "1" shows the dot until the flag for that checkid is stored, "n" shows it whenever a
     * config exists, and any other value or no config hides it.
     */
    public void updateRedDot() {

        MenuItem item = findItem(10);
        if (item == null) return;

        UpdateConfig config = UpgradeManager.getAvailableConfig();
        boolean showRedDot = false;
        if (config != null) {
            if (config.reddot.equals("1")) {
                String key = "KEY_MOREVIEW_SETTING_REDDOT_CLICK_" + config.checkid;
                boolean isClicked = Prefs.getBoolean(key, false);
                if (!isClicked) {
                    showRedDot = true;
                }
            } else if (config.reddot.equals("n")) {
                showRedDot = true;
            }
        }

        item.showDot = showRedDot;
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the panel background and the setting icon's tint; the grid cells pick up the theme
     * colours through the refresh.
     */
    public void applyTheme(ThemeColors theme) {

        setBackgroundResource(theme.shadowBackground);

        settingIcon.setColorFilter(ThemeManager.isNightMode() ? theme.secondaryColor : theme.secondaryColor);
        adapter.notifyDataSetChanged();
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The first attach after construction skips this, because init already registered. After a
     * detach, the listeners are registered again and columns, cells and logo are refreshed, since
     * events may have been missed in between.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!eventsRegistered) {
            EventBus.getInstance().register("EVENT_CONFIGURATION_CHANGED", configListener);
            EventBus.getInstance().register("EVENT_MINIMEMU_CONFIGURATION_CHANGED", minimemuListener);
            EventBus.getInstance().register("EVENT_CROWN_CHANGED", crownListener);
            eventsRegistered = true;
            updateColumns();
            adapter.notifyDataSetChanged();
            updateLogo();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventsRegistered) {
            configListener.unregister();
            minimemuListener.unregister();
            crownListener.unregister();
            eventsRegistered = false;
        }
    }
}
