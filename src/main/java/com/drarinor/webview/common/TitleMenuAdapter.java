/*
 * Backs the title-bar popup menu: a list of TitleMenuItem rows, each drawn with an icon, a label
 * and a divider, inside a ListPopupWindow that the adapter also resizes. A row's icon comes from a
 * Glide-loaded URL, else a drawable resource, else a default image, and the last row's divider is
 * transparent. notifyDataSetChanged refreshes the rows and then recomputes the popup width from
 * the longest title. createDefaultItems supplies the refresh and close entries.
 */
package com.drarinor.webview.common;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.webview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏点击弹出adapter
 */

public class TitleMenuAdapter extends BaseAdapter {
    /**
     * Assigned by reference in the constructor, so changes the caller makes to the list show after
     * notifyDataSetChanged.
     */
    private List<TitleMenuItem> items;
    private final Context context;
    /**
     * Receives a new width on every notifyDataSetChanged, so it must be non-null by then.
     */
    private ListPopupWindow listPopupWindow;

    public TitleMenuAdapter(Context context, List<TitleMenuItem> items, ListPopupWindow listPopupWindow) {
        this.context = context;
        this.items = items;
        this.listPopupWindow = listPopupWindow;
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // View recycling: the holder is stored as the view's tag, so each inflated row does its
        // findViewById lookups once.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wb_item_webview_title_listpopwindow_adapter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TitleMenuItem item = items.get(position);
        viewHolder.titleView.setText(StringUtils.toSafeString((Object) item.titleText));

        ImageView imageView = viewHolder.iconView;
        // Precedence is a non-empty iconUrl first, then an iconRes other than -1, then the default
        // drawable. The third condition always holds when reached, so it acts as a plain else.
        if (!TextUtils.isEmpty(item.iconUrl)) {
            // The placeholder is the same default drawable used for rows without an icon;
            // thumbnail(0.1f) first shows a tenth-size version.
            Glide.with(context).load(item.iconUrl).placeholder(R.drawable.wb_img_webview_title_listpopwindow_adapter_default).thumbnail(0.1f).into(imageView);
        } else if (item.iconRes != -1) {
            viewHolder.iconView.setImageDrawable(context.getResources().getDrawable(item.iconRes));
        } else if (TextUtils.isEmpty(item.iconUrl) && item.iconRes == -1) {
            viewHolder.iconView.setImageResource(R.drawable.wb_img_webview_title_listpopwindow_adapter_default);
        }
        // Only the final row gets a transparent divider, so no line is drawn below the last item.
        if (position == items.size() - 1) {
            viewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        } else {
            viewHolder.dividerView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The width is computed in dp, converted to pixels, and applied after the base refresh.
        listPopupWindow.setContentWidth(DensityUtils.dpToPx(context, calculateWidth()));
    }

    // 按最长标题估算弹窗宽度
    private int calculateWidth() {
        // Counts characters, not measured text width. The longest default title has length 2,
        // giving (142 + 20 + 60) / 2 = 111 dp; an empty list gives 81 dp. A null titleText throws
        // here.
        int max = 0;
        for (TitleMenuItem item : items) {
            if (item.titleText.length() > max) {
                max = item.titleText.length();
            }
        }
        return (142 + 20 + 30 * max) / 2;
    }

    public class ViewHolder {
        public ImageView iconView;
        public ImageView dividerView;
        public TextView titleView;

        public ViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.imageView);
            dividerView = (ImageView) view.findViewById(R.id.iv_divideLine);
            titleView = (TextView) view.findViewById(R.id.textView);
        }
    }

    /**
     * Row model: iconRes -1 means no resource icon, and action holds an identifier such as the
     * constants below.
     */
    public static class TitleMenuItem {
        public static final String REFRESH_ACTION = "defaultFresh";
        public static final String CLOSE_ACTION = "defaultClose";
        public static final String SHARE_ACTION = "defaultShare";
        public static final String EXTERNAL_PEN_ACTION = "defaultExternalpen";
        public String iconUrl = "";
        public int iconRes = -1;
        public String titleText = "";
        public String action = "";

        /**
         * Builds a new list on each call, refresh first and close second, both using local
         * drawables with no icon URL.
         */
        public static List<TitleMenuItem> createDefaultItems() {
            List<TitleMenuItem> defaultItems = new ArrayList<>();
            TitleMenuItem refresh = new TitleMenuItem();
            refresh.iconRes = R.drawable.wb_img_item_webview_title_listpopwindow_refresh;
            refresh.titleText = "刷新";
            refresh.action = REFRESH_ACTION;
            defaultItems.add(refresh);

            TitleMenuItem close = new TitleMenuItem();
            close.iconRes = R.drawable.wb_img_item_webview_title_listpopwindow_close;
            close.titleText = "关闭";
            close.action = CLOSE_ACTION;
            defaultItems.add(close);
            return defaultItems;
        }
    }
}
