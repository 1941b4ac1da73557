/*
 * Shows ParentModel groups of ChildModel rows through an inner adapter that reads a private list
 * filled by setData. Each group's expanded state lives in its isOpen: setData opens or closes
 * groups to match it, and the expand and collapse listeners write user taps back into it. A row
 * tap goes to the child click listener, and a switch change goes to the switch listener.
 */
package com.drarinor.applib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarinor.applib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A two-level list: groups that open and close, and rows with a name, "默认"/"常用" tags and an
 * on/off switch. Turning a switch writes the row's isOpen before the listener is told.
 */
public class ZhjExpandableListView extends ExpandableListView {

    public static class ParentModel {
        public String parentLabel = "";
        public boolean isOpen;
        /**
         * May be null; the adapter then reports no children for the group.
         */
        public List<ChildModel> childModelList;
    }

    public static class ChildModel {
        public String name = "";
        public boolean isOpen;
        public boolean isDefault;
        public boolean isNormal;
    }

    public interface OnChildItemClickListener {
        void onChildItemClick(View childView, int childPosition, View parentView, int parentPosition);
    }

    public interface OnChildItemSwitchClickListener {
        void onClick(View switchView, int childPosition, int groupPosition, boolean value);
    }

    /**
     * Holds the caller's model objects themselves, so isOpen values written here show in the
     * caller's objects too.
     */
    private final List<ParentModel> data = new ArrayList<>();
    private final Adapter adapter = new Adapter();
    private OnChildItemClickListener childItemClickListener;
    private OnChildItemSwitchClickListener switchClickListener;

    public ZhjExpandableListView(Context context) {
        super(context);
        init();
    }

    public ZhjExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Removes the default expand/collapse arrow.
        setGroupIndicator(null);
        setAdapter(adapter);
        setOnChildClickListener(new OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (childItemClickListener != null) {
                    // The parent passed on as parentView is this ExpandableListView itself, and
                    // the group position comes last.
                    childItemClickListener.onChildItemClick(v, childPosition, parent, groupPosition);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        setOnGroupExpandListener(new OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps the model in step with taps, so a later setData call reopens the same
                // groups.
                data.get(groupPosition).isOpen = true;
            }
        });
        setOnGroupCollapseListener(new OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                data.get(groupPosition).isOpen = false;
            }
        });
    }

    public void setData(List<ParentModel> models) {
        // When models is the held list itself, clearing first would leave nothing to copy, so its
        // contents are kept; null empties the list.
        if (models != data) {
            data.clear();
            if (models != null) {
                data.addAll(models);
            }
        }
        // Refreshed before the loop so that the positions it uses refer to the new data.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isOpen) {
                // Every group is set explicitly, so a group left open from earlier data closes
                // when its new model says isOpen is false.
                expandGroup(i);
            } else {
                collapseGroup(i);
            }
        }
    }

    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        this.childItemClickListener = listener;
    }

    public void setOnChildItemSwitchClickListener(OnChildItemSwitchClickListener listener) {
        this.switchClickListener = listener;
    }

    private class Adapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<ChildModel> children = data.get(groupPosition).childModelList;
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return data.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data.get(groupPosition).childModelList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, so ids carry no identity
            // across data changes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses convertView when the list offers one; otherwise inflates the group row
            // without attaching it.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_expandable_parent, parent, false);
            ((TextView) view.findViewById(R.id.tv_parentLabel)).setText(data.get(groupPosition).parentLabel);
            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_expandable_child, parent, false);
            final ChildModel child = data.get(groupPosition).childModelList.get(childPosition);
            ((TextView) view.findViewById(R.id.tv_name)).setText(child.name);
            // Both tag views are shown or hidden on every bind, since a recycled row may still
            // carry the previous row's visibility.
            view.findViewById(R.id.tv_default).setVisibility(child.isDefault ? VISIBLE : GONE);
            view.findViewById(R.id.tv_normal).setVisibility(child.isNormal ? VISIBLE : GONE);
            CompoundButton switchView = (CompoundButton) view.findViewById(R.id.switch_open);
            // A recycled row's switch still holds the listener of the row it showed before.
            // Clearing that listener first stops setChecked from writing into the old child and
            // from firing the switch listener.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(child.isOpen);
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // child is the model captured when this row was bound, so the write goes to
                    // the row currently shown.
                    child.isOpen = isChecked;
                    if (switchClickListener != null) {
                        switchClickListener.onClick(buttonView, childPosition, groupPosition, isChecked);
                    }
                }
            });
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
