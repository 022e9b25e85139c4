package com.normevo.wwbapp.t1main.view;

import android.view.View;

/**
 * Supplies the rows of a {@link LinearListView}: one view per item, built on demand.
 */
public interface LinearAdapter {
    int getCount();

    Object getItem(int position);

    View getView(int position);
}
