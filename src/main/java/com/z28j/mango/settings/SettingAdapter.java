/*
 * Binds a list of SettingItem2 rows to an adapter-backed list, choosing one of four layouts from
 * each item's type field: 0 is a plain title, 1 an action, 2 a switch and 3 a choice. getView
 * inflates a layout and caches its child views in a holder tag only when no recycled view is
 * passed, then binds the item's data on every call. Items serve as their rows' click listeners,
 * and switch items supply their own check listener. Theme colors come from ThemeManager on every
 * bind, and for switch and check icons also at inflate time.
 */
package com.z28j.mango.settings;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mango.Resources2;
import com.kyleduo.switchbutton.SwitchButton;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.view.iconfont.IconFontTextView;

import java.util.List;

public class SettingAdapter extends BaseAdapter {
    LayoutInflater inflater;
    /**
     * Null until setItems is called; getCount treats null as an empty list.
     */
    private List<SettingItem2> items;

    public SettingAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Only stores the reference; the adapter issues no change notification itself.
     */
    public void setItems(List<SettingItem2> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id names a position rather than an item.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type field picks the layout. It must lie in 0 to 3 to fit getViewTypeCount,
        // since recycling hands back only views built for the same type.
        return this.items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of type values (0 to 3) that getView handles.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both which layout is inflated and which holder class the tag is cast to
        // later. A recycled convertView comes from a row of the same type, so that cast holds.
        int type = this.getItemViewType(position);
        View view = convertView;
        // Views and holders are built only for fresh rows; a recycled view keeps its holder and
        // any colors set in this block.
        if (view == null) {
            switch (type) {
                case 0: {
                    // Plain title rows get no click listener and no theme colors.
                    TextHolder holder = new TextHolder();
                    view = this.inflater.inflate(Resources2.Layout.view_blank_setting_item, null);
                    holder.title = (TextView) view.findViewById(Resources2.Id.view_blank_setting_title);
                    holder.bottomLine = view.findViewById(Resources2.Id.view_setting_item_View_bootomLine);
                    view.setTag(holder);
                    break;
                }
                case 1: {
                    IconTextHolder holder = new IconTextHolder();
                    view = this.inflater.inflate(Resources2.Layout.view_setting_icontext_item, null);
                    holder.icon = (ImageView) view.findViewById(Resources2.Id.view_setting_icontext_ImageView_icon);
                    holder.line = view.findViewById(Resources2.Id.view_setting_icontext_View_line);
                    holder.rightIcon = (IconFontTextView) view.findViewById(Resources2.Id.view_setting_icontext_ImageView_rightIcon);
                    holder.title = (TextView) view.findViewById(Resources2.Id.view_setting_icontext_TextView_title);
                    holder.info = (TextView) view.findViewById(Resources2.Id.view_setting_icontext_TextView_info);
                    holder.bottomLine = view.findViewById(Resources2.Id.view_setting_item_View_bootomLine);
                    holder.redDot = view.findViewById(Resources2.Id.view_setting_icontext_ImageView_reddot);
                    view.setTag(holder);
                    break;
                }
                case 2: {
                    // The switch colors are set once, when the row is inflated, from the accent
                    // color current at that moment.
                    final SwitchHolder holder = new SwitchHolder();
                    view = this.inflater.inflate(Resources2.Layout.view_setting_icontext_switch_item, null);
                    holder.icon = (ImageView) view.findViewById(Resources2.Id.view_setting_icontext_ImageView_icon);
                    holder.line = view.findViewById(Resources2.Id.view_setting_icontext_View_line);
                    holder.switchButton = (SwitchButton) view.findViewById(Resources2.Id.view_setting_icontext_SwitchButton_rightSwitchButton);
                    holder.title = (TextView) view.findViewById(Resources2.Id.view_setting_icontext_TextView_title);
                    holder.info = (TextView) view.findViewById(Resources2.Id.view_setting_icontext_TextView_info);
                    holder.bottomLine = view.findViewById(Resources2.Id.view_setting_item_View_bootomLine);
                    view.setTag(holder);
                    // The first matching state wins. Checked rows take the accent color, and the
                    // negated attribute matches every unchecked row, which takes light gray.
                    int[][] states = new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked}};
                    int[] colors = new int[]{ThemeManager.getColors().accentColor, Color.LTGRAY};
                    ColorStateList thumbCsl = new ColorStateList(states, colors);
                    holder.switchButton.setThumbColor(thumbCsl);

                    // Track colors: thumb colors at reduced alpha
                    int[][] states2 = new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked}};
                    int color = ThemeManager.getColors().accentColor;
                    // Alpha 80 of 255 gives the track about 31% opacity over the same red, green
                    // and blue as each thumb color.
                    int[] colors2 = new int[]{Color.argb(80, Color.red(color),
                            Color.green(color), Color.blue(color)), Color.argb(80, Color.red(Color.LTGRAY),
                            Color.green(Color.LTGRAY), Color.blue(Color.LTGRAY))};
                    ColorStateList backCsl = new ColorStateList(states2, colors2);
                    holder.switchButton.setBackColor(backCsl);
                    break;
                }
                case 3: {
                    CheckHolder holder = new CheckHolder();
                    view = this.inflater.inflate(Resources2.Layout.view_setting_icontext_check_item, null);
                    holder.icon = (ImageView) view.findViewById(Resources2.Id.view_setting_icontext_ImageView_icon);
                    holder.line = view.findViewById(Resources2.Id.view_setting_icontext_View_line);
                    holder.checkIcon = (IconFontTextView) view.findViewById(Resources2.Id.view_setting_icontext_ImageView_check);
                    holder.title = (TextView) view.findViewById(Resources2.Id.view_setting_icontext_TextView_title);
                    holder.bottomLine = view.findViewById(Resources2.Id.view_setting_item_View_bootomLine);
                    view.setTag(holder);
                    // The check mark is tinted once here with the accent color; binding later only
                    // toggles its visibility.
                    holder.checkIcon.setColorFilter(ThemeManager.getColors().accentColor);
                    break;
                }
                default:
                    break;
            }
            // Runs once per inflated view, not on each bind.
            FontUtil.applyFont(view);
        }
        // Binding runs for both fresh and recycled views. Each branch therefore resets every
        // visual property it uses, or a recycled row would keep the previous item's icon, dot or
        // check.
        switch (type) {
            case 0: {
                TextHolder holder = (TextHolder) view.getTag();
                SettingItem2 item = this.items.get(position);
                // A null title is shown as empty text.
                holder.title.setText(item.title != null ? item.title : "");
                if (item.showBottomLine) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE hides the line but keeps its layout space, unlike GONE.
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 1: {
                IconTextHolder holder = (IconTextHolder) view.getTag();
                // A type of 1 is taken to mean an ActionItem; any other class with that type fails
                // this cast.
                ActionItem item = (ActionItem) this.items.get(position);
                // Resource ids are positive, so the default 0 means no icon. The icon is then
                // removed from the layout, while the divider line keeps its space.
                if (item.icon > 0) {
                    holder.line.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(item.icon);
                } else {
                    holder.line.setVisibility(View.INVISIBLE);
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(item.title != null ? item.title : "");
                holder.info.setText(item.info != null ? item.info : "");
                if (item.showBottomLine) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
                holder.redDot.setVisibility(item.showRedDot ? View.VISIBLE : View.GONE);
                // The item handles the click itself: it logs the analytics event and runs its
                // action.
                view.setOnClickListener(item);
                // Background and title color are reapplied on every bind, so recycled rows pick up
                // the current theme.
                view.setBackgroundResource(ThemeManager.getColors().commonSelector);
                holder.title.setTextColor(ThemeManager.getColors().dividerColor);
                break;
            }
            case 2: {
                SwitchHolder holder = (SwitchHolder) view.getTag();
                SwitchItem item = (SwitchItem) this.items.get(position);
                if (item.icon > 0) {
                    holder.line.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(item.icon);
                } else {
                    holder.line.setVisibility(View.INVISIBLE);
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(item.title != null ? item.title : "");
                if (item.showBottomLine) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
                // Detach the listener so restoring the state does not fire it
                holder.switchButton.setOnCheckedChangeListener(null);
                holder.switchButton.setCheckedImmediately(item.checked);
                // The item's own listener is reattached only after the state is restored, so only
                // user toggles update the item and reach its CheckListener. Switch rows get no row
                // click listener.
                holder.switchButton.setOnCheckedChangeListener(item.checkListener);
                view.setBackgroundResource(ThemeManager.getColors().commonSelector);
                holder.title.setTextColor(ThemeManager.getColors().dividerColor);
                break;
            }
            case 3: {
                CheckHolder holder = (CheckHolder) view.getTag();
                // The cast holds only for ChoiceItem rows.
                ChoiceItem item = (ChoiceItem) this.items.get(position);
                if (item.icon > 0) {
                    holder.line.setVisibility(View.VISIBLE);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(item.icon);
                } else {
                    holder.line.setVisibility(View.INVISIBLE);
                    holder.icon.setVisibility(View.GONE);
                }
                holder.title.setText(item.title != null ? item.title : "");
                if (item.showBottomLine) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomLine.setVisibility(View.INVISIBLE);
                }
                // The check mark mirrors the selected flag kept by ChoiceGroup.select. INVISIBLE
                // keeps its layout space.
                if (item.selected) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }
                // A click on the row selects it in its group through ChoiceItem.onClick.
                view.setOnClickListener(item);
                view.setBackgroundResource(ThemeManager.getColors().commonSelector);
                holder.title.setTextColor(ThemeManager.getColors().dividerColor);
                break;
            }
            default:
                break;
        }
        return view;
    }

    /**
     * Holders cache the child views found at inflate time, so binding does no view lookups.
     */
    static class TextHolder {
        TextView title;
        View bottomLine;
    }

    /**
     * Holder for action rows; redDot follows ActionItem.showRedDot on each bind.
     */
    static class IconTextHolder {
        ImageView icon;
        View line;
        IconFontTextView rightIcon;
        TextView title;
        TextView info;
        View bottomLine;
        View redDot;
    }

    static class SwitchHolder {
        ImageView icon;
        View line;
        SwitchButton switchButton;
        TextView title;
        TextView info;
        View bottomLine;
    }

    /**
     * Holder for choice rows; checkIcon keeps the accent tint set at inflate time.
     */
    static class CheckHolder {
        ImageView icon;
        View line;
        IconFontTextView checkIcon;
        TextView title;
        View bottomLine;
    }

}
