package com.norletia.imkit.commons;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder of the chat list; the adapter hands each row's data to onBind.
 */
public abstract class ABCViewHolder extends RecyclerView.ViewHolder {

    public ABCViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(Object data, int position);
}
