/*
 * Provides a popup that lists six course level labels in a LinearListView. The constructor runs
 * initialize, which inflates pop_course_level and sets a transparent background, wrap-content
 * size, focus and outside touch. It then calls onViewCreated to fill the list through
 * CourseLevelAdapter. Callers attach setOnItemClickListener after construction to react to a
 * chosen row.
 */
package com.normevo.wwbapp.t2class;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.normevo.wwbapp.R;
import com.normevo.wwbapp.t1main.view.LinearAdapter;
import com.normevo.wwbapp.t1main.view.LinearListView;

import java.util.ArrayList;

public class CourseLeverPop extends PopupWindow {

    private Context context;
    private LinearListView mList;
    private CourseLevelAdapter adapter;
    private ArrayList<String> level=new ArrayList<>();

    public CourseLeverPop(Context context) {
        super(context);
        // The context is stored before initialize runs, because layout inflation and the adapter's
        // getView both use it.
        this.context=context;
        initialize();
    }

    private void initialize(){
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View mContentView = onCreateView(mLayoutInflater, null);
        setContentView(mContentView);
        // A background drawable is set so the popup handles touches outside itself, which
        // setOutsideTouchable relies on.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplayMetrics);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Together with outside touch, this lets a tap outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        onViewCreated(mContentView);
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.pop_course_level,container,false);
    }

    /**
     * Appends to level on each call. It runs once, from initialize, so the list holds six labels
     * in the order added.
     */
    protected void onViewCreated(View view) {
        mList=(LinearListView)view.findViewById(R.id.pop_course_level_list);
        level.add("全部");level.add("初级");
        level.add("中级");level.add("高级");
        level.add("最新");level.add("推荐");
        adapter=new CourseLevelAdapter();
        adapter.setList(level);
        mList.setAdapter(adapter);
    }


    /**
     * Valid only after construction, since mList is assigned during initialize.
     */
    public void setOnItemClickListener(LinearListView.OnItemClickListener listener){
        mList.setOnItemClickListener(listener);
    }

    class CourseLevelAdapter implements LinearAdapter {

        private ArrayList<String> list;

        public void setList(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list==null?0:list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position) {
            // A new view is inflated for every row, with no parent, so layout parameters on the
            // cell's root are not applied.
            View view=LayoutInflater.from(context).inflate(R.layout.adapter_courselevel_cell,null);
            TextView mlevel=(TextView)view.findViewById(R.id.adapter_course_level_text);
            mlevel.setText(list.get(position));
            return view;
        }
    }


}
