/*
 * Deprecated abstract RecyclerView holder whose subclasses fill their views in setData.
 */
package com.normevo.wwbapp.t1main;

import android.support.v7.widget.RecyclerView;
import android.view.View;

@Deprecated
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    abstract void setData();
}
