package com.cx580.paludina.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cx580.paludina.R;

/**
 * List row shown when loading failed; a tap on it retries through the given listener.
 */
public class ErrorViewHolder extends RecyclerView.ViewHolder {
    public ErrorViewHolder(ViewGroup parent, View.OnClickListener retryListener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_state_error, parent, false));
        itemView.setOnClickListener(retryListener);
    }
}
