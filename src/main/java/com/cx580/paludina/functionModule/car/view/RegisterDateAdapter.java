/*
 * Lists register-date strings with single selection. Tapping a row stores its position and text,
 * redraws the list and passes the text to the listener. getView shows as pressed each row whose
 * text equals selectedDate, so setSelectedDate chooses the row highlighted on the next redraw.
 */
package com.cx580.paludina.functionModule.car.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.drarinor.applib.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

public class RegisterDateAdapter extends BaseAdapter {

    private List<String> items = new ArrayList<>();
    /**
     * Starts at 0, so getSelectedItem returns the first item until a row is tapped or matched, and
     * throws on an empty list.
     */
    private int selectedPosition = 0;
    private String selectedDate = "";
    private StringCallback selectListener;

    public RegisterDateAdapter(List<String> items, StringCallback listener) {
        // The list is kept as given, so changes made by the caller appear after
        // notifyDataSetChanged.
        this.items = items;
        this.selectListener = listener;
    }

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

    public String getSelectedItem(){
        return items.get(selectedPosition);
    }

    public void setSelectedDate(String date){
        this.selectedDate = date;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call with the application context and no parent; the
        // recycled view argument is never used.
        View listView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_register_date_list, null);
        TextView textView = (TextView) listView.findViewById(R.id.textView);
        //设置值
        textView.setText(items.get(position));
        //给每个item设置选中事件
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置为选择状态
                selectedPosition = position;
                selectedDate = items.get(position);
                // The redraw moves the pressed state to the tapped row, because getView compares
                // each row with the new selectedDate.
                notifyDataSetChanged();
                //执行回调
                selectListener.onResult(getSelectedItem());
            }
        });
        //处理默认选中的item ，第一次默认选中第一个
        if (items.get(position).equals(selectedDate)) {
            textView.setPressed(true);
            // Rendering also updates selectedPosition; with duplicate dates, every matching row is
            // pressed, and the last one drawn sets the position.
            selectedPosition = position;
        } else {
            textView.setPressed(false);
        }
        return listView;
    }
}
