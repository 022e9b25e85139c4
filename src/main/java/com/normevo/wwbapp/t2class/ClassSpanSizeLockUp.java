/*
 * Makes position 0 and currentLastPos each span two grid columns, while every other position spans
 * one.
 */
package com.normevo.wwbapp.t2class;

import android.support.v7.widget.GridLayoutManager;

public class ClassSpanSizeLockUp extends GridLayoutManager.SpanSizeLookup {
    //当前瀑布流最后一个位置
    private int currentLastPos=0;

    /**
     * Call again whenever the item count changes, or the old position keeps its double span.
     */
    public void setCurrentLastPos(int currentLastPos) {
        this.currentLastPos = currentLastPos;
    }

    @Override
    public int getSpanSize(int position) {
            /*
                1、如果 = 0 那么一定是header
                2、如果 = currentLastPos 那么一定是footer
                3、如果都不是那么就是正常的item，占用一个格子
             */
        return (position == 0 || position == currentLastPos) ? 2 : 1 ;
    }
}
