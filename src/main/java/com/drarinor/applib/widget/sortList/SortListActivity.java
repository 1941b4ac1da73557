/*
 * Full-screen list that lets the user reorder the child rows of a grouped list by dragging their
 * sort handle, then hands the new order back to the caller. start() packs the list and title into
 * the Intent and launches for a result. onCreate copies them into items, which the adapter, the
 * drag listener and swapItems all share. The DragListView listener begins a drag only on the
 * handle and accepts a swap only between rows with the same non-empty parentName, swapping the
 * list entries itself. Tapping the right title text returns the list with RESULT_CODE_SORT, while
 * the back area just finishes.
 */
package com.drarinor.applib.widget.sortList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarinor.applib.AppResources.Id;
import com.drarinor.applib.AppResources.Layout;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.widget.DragListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 排序列表Activity */
public class SortListActivity extends Activity implements View.OnClickListener {

    /**
     * Request code used by start(). Callers match it in onActivityResult together with
     * RESULT_CODE_SORT, then read the reordered list under RESULT_LIST_KEY.
     */
    public static final int REQUEST_CODE_SORT = 2120;
    public static final int RESULT_CODE_SORT  = 2121;
    public static final String RESULT_LIST_KEY = "RESULT_LIST";

    private static final String SORT_LIST_KEY = "SORT_LIST";
    private static final String TITLE_NAME_KEY = "TITLE_NAME";

    /**
     * Working copy of the caller's list. Swaps reorder it in place, and it is the list returned on
     * completion; it stays empty when no list extra was given.
     */
    private List<SortItem> items = new ArrayList<SortItem>();

    // Views
    private DragListView listView;
    private TextView titleView;
    private TextView titleRightView;
    private View backView;

    private SortAdapter adapter;
    private Context context = this;

    private String title = "";

    /**
     * A null list or title is simply left out of the Intent. The list must be Serializable at
     * runtime (for example an ArrayList), since it is cast before putExtra.
     */
    public static void start(Activity activity, List<SortItem> items,  String title){
        Intent intent = new Intent(activity, SortListActivity.class);
        if(items != null) {
            intent.putExtra(SORT_LIST_KEY, (Serializable) items);
        }

        if(title != null){
            intent.putExtra(TITLE_NAME_KEY, title);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_SORT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments load before the views are built so that the adapter created in setupViews sees
        // the copied items. bindViews must run before bindListeners because the listeners are set
        // on the views it finds.
        loadArguments();
        setContentView(Layout.activity_sort_list);

        bindViews();
        bindListeners();
        setupViews();
    }

    private void loadArguments() {
        Intent intent = getIntent();
        // Unchecked cast of the deserialized extra. Its contents are copied into items rather than
        // kept, so the field's own ArrayList is what later gets swapped and returned.
        List<SortItem> items = (List<SortItem>)intent.getSerializableExtra(SORT_LIST_KEY);

        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        this.title = StringUtils.toSafeString((Object) intent.getStringExtra(TITLE_NAME_KEY));
    }

    private void bindViews() {
        // Find views
        listView = (DragListView)findViewById(Id.listView);
        titleView = (TextView)findViewById(Id.tv_title);
        titleRightView = (TextView) findViewById(Id.tv_titleRight);
        titleRightView.setVisibility(View.VISIBLE);
        backView = findViewById(Id.layout_back);
    }

    private void setupViews() {
        // Setup views
        adapter = new SortAdapter();
        listView.setAdapter(adapter);

        titleView.setText(title);
        titleRightView.setText("完成");
    }

    private void bindListeners() {
        titleRightView.setOnClickListener(this);
        backView.setOnClickListener(this);

        listView.setDragItemListener(new DragListView.DefaultDragListener() {
            private boolean wasSelected;
            private Rect hitRect = new Rect();

            // A drag starts only when the row has a visible sort handle and the touch falls inside
            // it.
            @Override
            public boolean canStartDrag(View itemView, int x, int y) {
                View sortView = itemView.findViewById(Id.iv_sort);

                if(sortView == null || sortView.getVisibility() != View.VISIBLE) {
                    return false;
                }

                // The touch point is shifted by the row's left and top as given by DensityUtils,
                // so it can be compared with getHitRect, which gives the handle's bounds in its
                // parent's coordinates.
                x -= DensityUtils.getViewLeft(itemView);
                y -= DensityUtils.getViewTop(itemView);

                sortView.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    return true;
                }

                return false;
            }

            @Override
            public boolean canSwap(int from, int to) {
                // Rows move only within one group: both must share the same non-empty parentName,
                // so a row with an empty parentName never moves. The swap is done here, before
                // true is returned.
                SortItem dragItem = items.get(from);
                SortItem overItem = items.get(to);

                boolean canSwap = !TextUtils.isEmpty(dragItem.parentName) && dragItem.parentName.equals(overItem.parentName);
                if(canSwap) {
                    swapItems(from, to);
                }

                return canSwap;
            }

            @Override
            public void onItemPressed(View itemView) {
                // Saves the row's selected state so decorateDragBitmap can put it back; while
                // pressed, the row and its handle are shown as selected.
                wasSelected = itemView.isSelected();
                View sortView = itemView.findViewById(Id.iv_sort);

                itemView.setSelected(true);

                if(sortView != null) {
                    sortView.setSelected(true);
                }
            }

            @Override
            public Bitmap decorateDragBitmap(View itemView, Bitmap bitmap) {
                // Restores the state saved in onItemPressed and unselects the handle. The bitmap
                // itself is returned unchanged.
                itemView.setSelected(wasSelected);

                View sortView = itemView.findViewById(Id.iv_sort);

                if(sortView != null) {
                    sortView.setSelected(false);
                }

                return bitmap;
            }
        });
    }

    /**
     * Looks both items up again with indexOf, which compares with equals. SortItem keeps Object
     * identity, so for a list without repeated references i equals from and j equals to; for
     * example, swapping 2 and 3 exchanges exactly those slots. Out-of-range positions throw from
     * items.get before anything changes.
     */
    public boolean swapItems(int from, int to) {
        SortItem dragItem = items.get(from);
        SortItem overItem = items.get(to);

        int i = items.indexOf(dragItem);
        int j = items.indexOf(overItem);

        boolean swapped = false;
        if (i != -1 && j != -1) {
            Collections.swap(items, i, j);
            swapped = true;
        }

        if(swapped) {
            // Only a real swap refreshes the list, so a failed lookup leaves the rows as drawn.
            adapter.notifyDataSetChanged();
        }

        return swapped;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == Id.tv_titleRight){
            Intent data = new Intent();
            // Sends the working list in its current order. setResult comes before finishing so the
            // caller receives it.
            data.putExtra(RESULT_LIST_KEY, (Serializable)items);

            setResult(RESULT_CODE_SORT, data);
            closeActivity();
        } else if(id == Id.layout_back){
            // Back finishes without setResult, so the caller gets the default cancelled result and
            // no list.
            closeActivity();
        }
    }

    private void closeActivity(){
        // Skips finish() when the Activity is already finishing, for example after a fast double
        // tap.
        if(!isFinishing()) {
            finish();
        }
    }


    /**
     * Adapter that reads straight from items. Positions double as item ids, so after a swap the
     * ids follow rows, not items.
     */
    private class SortAdapter extends BaseAdapter{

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            if(convertView == null){
                // Each row view is inflated once and then reused. The holder stored in the tag
                // saves repeated findViewById calls on recycled views.
                convertView = LayoutInflater.from(context).inflate(Layout.item_sort_list_activity_adapter, null);

                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ItemViewHolder)convertView.getTag();
            }

            holder.bind(items.get(position));
            return convertView;
        }
    }


    private class ItemViewHolder{
        TextView nameView;

        TextView parentLabelView;

        View parentLayout;
        View childLayout;
        View dividerLine;

        View itemView;

        public ItemViewHolder(View view){
            itemView = view;

            nameView = (TextView) view.findViewById(Id.tv_name);
            parentLabelView = (TextView) view.findViewById(Id.tv_parentLabel);

            parentLayout = view.findViewById(Id.layout_parent);
            childLayout = view.findViewById(Id.layout_child);

            dividerLine = view.findViewById(Id.divideLine);
        }

        /**
         * Every bind sets the visibility of both layouts and the divider, so a recycled row that
         * last showed the other type is fully switched. Parent rows show the name in the header
         * label with no divider; child rows show it in the name field with the divider. A null
         * entry returns without touching the row.
         */
        private void bind(SortItem item){
            if(item == null){
                return;
            }
            if(item.isParent()){
                parentLabelView.setText(item.name);
                parentLayout.setVisibility(View.VISIBLE);
                childLayout.setVisibility(View.GONE);
                dividerLine.setVisibility(View.GONE);
            } else {
                nameView.setText(item.name);
                parentLayout.setVisibility(View.GONE);
                childLayout.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
            }
        }
    }
}
