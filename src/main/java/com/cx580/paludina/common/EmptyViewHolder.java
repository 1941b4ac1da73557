package com.cx580.paludina.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cx580.paludina.R;

/**
 * List row shown when a list has no items: one line of text.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(ViewGroup parent, String emptyText) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_state_empty, parent, false));
        ((TextView) itemView.findViewById(R.id.tv_stateEmpty)).setText(emptyText);
    }
}
