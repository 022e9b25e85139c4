package cn.quavobex.alib.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of screen with its own layout. The constructor inflates onCreate()'s layout, then calls
 * initComp, initListener and initData in that order.
 */
public abstract class BaseComponent {

    protected Activity activity;
    protected Fragment fragment;
    protected View view;

    /**
     * Inflates the layout unattached; the host adds getView() itself.
     */
    public BaseComponent(Activity activity) {
        this(activity, null);
    }

    /**
     * Inflates the layout into parent (a ViewGroup) and adds it there.
     */
    public BaseComponent(Activity activity, View parent) {
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (parent instanceof ViewGroup) {
            view = inflater.inflate(onCreate(), (ViewGroup) parent, false);
            ((ViewGroup) parent).addView(view);
        } else {
            view = inflater.inflate(onCreate(), null, false);
        }
        initComp();
        initListener();
        initData();
    }

    /**
     * @return the layout id of this component
     */
    public abstract int onCreate();

    public abstract void initComp();

    public abstract void initListener();

    public abstract void initData();

    public void bindFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public View getView() {
        return view;
    }
}
