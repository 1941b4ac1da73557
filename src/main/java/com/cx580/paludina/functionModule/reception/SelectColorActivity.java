/*
 * Shows the car colours from ColorItem.getDataList in a list and returns the tapped one to the
 * activity that opened it. startForResult launches it with request code 105. Tapping a row sets
 * result code 1003, puts the colour value under "colorValue", and closes the screen. ColorAdapter
 * reads the activity's colors list, and ColorViewHolder draws each row.
 */
package com.cx580.paludina.functionModule.reception;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.util.InputValidator;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.drarinor.applib.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectColorActivity extends StateActivity {
    private ListView listView;
    private ColorAdapter adapter;
    /**
     * Backing list of the adapter. loadColors replaces its contents and notifies the adapter, so
     * it must run after initViews has created the adapter.
     */
    private List<ColorItem> colors = new ArrayList();

    /**
     * A null caller is ignored and nothing is started.
     */
    public static void startForResult(Activity from) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(from, SelectColorActivity.class);
        from.startActivityForResult(intent, 105);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pageName = getResources().getString(R.string.page_name_reception_select_color);
        setPageName(pageName);
        setContentView(R.layout.activity_select_car_color);
        initTitleBar(pageName);
        initViews();
        initListeners();
        loadColors();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ColorAdapter();
        listView.setAdapter(adapter);
    }

    private void loadColors() {
        colors.clear();
        colors.addAll(ColorItem.getDataList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Throttled clicks return before super.onClick runs.
        if (InputValidator.isThrottled()) {
            return;
        }
        view.getId();
        super.onClick(view);
    }

    private void initListeners() {
    }

    private class ColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return colors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorViewHolder holder;
            // Inflates a row only when the list has none to recycle, and keeps its holder in the
            // view tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_color_list_adapter, null);
                holder = new ColorViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ColorViewHolder) convertView.getTag();
            }
            // Only the last row shows its bottom line; with five colours, that is position 4.
            boolean isLast = position == colors.size() - 1;
            holder.bind(colors.get(position), isLast);
            return convertView;
        }
    }

    private class ColorViewHolder {
        View itemView;
        ImageView whiteIcon;
        ImageView otherIcon;
        ImageView normalIcon;
        TextView valueText;
        View bottomLine;

        public ColorViewHolder(View view) {
            itemView = view;
            whiteIcon = (ImageView) view.findViewById(R.id.iv_white);
            otherIcon = (ImageView) view.findViewById(R.id.iv_other);
            normalIcon = (ImageView) view.findViewById(R.id.iv_normal);
            valueText = (TextView) view.findViewById(R.id.tv_value);
            bottomLine = view.findViewById(R.id.view_bottom);
        }

        /**
         * Shows exactly one of three icons. The 白色 (white) and 其他 (other) entries get their own
         * icons, and any other value gets a rounded drawable in item.color with radius 10. A null
         * item leaves the recycled row as it was.
         */
        private void bind(final ColorItem item, boolean isLast) {
            if (item == null) {
                return;
            }
            valueText.setText(item.value);
            if ("白色".equals(item.value)) {
                whiteIcon.setVisibility(View.VISIBLE);
                otherIcon.setVisibility(View.GONE);
                normalIcon.setVisibility(View.GONE);
            } else if ("其他".equals(item.value)) {
                whiteIcon.setVisibility(View.GONE);
                otherIcon.setVisibility(View.VISIBLE);
                normalIcon.setVisibility(View.GONE);
            } else {
                whiteIcon.setVisibility(View.GONE);
                otherIcon.setVisibility(View.GONE);
                normalIcon.setVisibility(View.VISIBLE);
                normalIcon.setImageDrawable(DrawableUtils.createRoundedDrawable(activity, item.color, 10));
            }
            if (isLast) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
            // Set on every bind because rows are recycled, so the listener always captures the
            // item currently shown.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("colorValue", item.value);
                    setResult(1003, intent);
                    finishIfAllowed();
                }
            });
        }
    }
}
