/*
 * Binds one row of a collected-video list: it maps the row's views, shows a CourseVos object's
 * title, description, play and comment counts and icon, and routes row clicks to a
 * MyCollectVideoFragment. Setters record what changed as bits in mDirtyFlags and request a rebind;
 * executeBindings later takes and clears those bits and updates only the views they cover. Row
 * clicks go through one listener that calls back into _internalCallbackOnClick, which reads the
 * current handler and object at click time. Instances come from the inflate and bind factories,
 * which require the layout's tag on the root view.
 */
package com.normevo.wwbapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.quavobex.alib.ui.SimpleRecyclerViewAdapter;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.normevo.wwbapp.BR;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterManager;
import com.normevo.wwbapp.service.RequesterMyCollectApi;
import com.normevo.wwbapp.t4mine.MyCollectVideoFragment;

public class AdapterMycollectvideoCellBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by id without a bound expression; the row's LinearLayout lands in slot 6 of the
     * bindings array.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.adapter_mycollectvideo_cell_rootview, 6);
    }
    // views
    public final android.widget.TextView adapterMycollectvideoCellCommentnumber;
    public final android.widget.TextView adapterMycollectvideoCellDesc;
    public final android.widget.ImageView adapterMycollectvideoCellIcon;
    public final android.widget.TextView adapterMycollectvideoCellListennumber;
    public final android.widget.LinearLayout adapterMycollectvideoCellRootview;
    public final android.widget.TextView adapterMycollectvideoCellTittle;
    // variables
    private RequesterManager mRM;
    private MyCollectVideoFragment mHandler;
    private RequesterMyCollectApi.CourseVos mObj;
    // listeners
    private final View.OnClickListener mCellClickListener;
    private final RelativeLayout mCellView;
    /**
     * Bits: 0x2 handler set, 0x4 obj set, 0x8 full invalidation. Starts as all bits until the
     * constructor's invalidateAll narrows it to 0x8.
     */
    private long mDirtyFlags = -1L;

    public AdapterMycollectvideoCellBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: 0 is the root RelativeLayout, 1 to 5 the icon and text views, whose tags
        // are cleared after lookup, and 6 the LinearLayout found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.adapterMycollectvideoCellCommentnumber = (android.widget.TextView) bindings[5];
        this.adapterMycollectvideoCellCommentnumber.setTag(null);
        this.adapterMycollectvideoCellDesc = (android.widget.TextView) bindings[3];
        this.adapterMycollectvideoCellDesc.setTag(null);
        this.adapterMycollectvideoCellIcon = (android.widget.ImageView) bindings[1];
        this.adapterMycollectvideoCellIcon.setTag(null);
        this.adapterMycollectvideoCellListennumber = (android.widget.TextView) bindings[4];
        this.adapterMycollectvideoCellListennumber.setTag(null);
        this.adapterMycollectvideoCellRootview = (android.widget.LinearLayout) bindings[6];
        this.adapterMycollectvideoCellTittle = (android.widget.TextView) bindings[2];
        this.adapterMycollectvideoCellTittle.setTag(null);
        this.mCellView = (RelativeLayout) bindings[0];
        this.mCellView.setTag(null);
        setRootTag(root);
        // listeners
        mCellClickListener = new OnClickListener(this, 1);
        // Runs last, once every view field and the listener exist, so the first pass can set them
        // all.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the invalidation bit, which executeBindings treats as covering both the
            // data views and the click listener.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for ids other than RM, handler and obj, telling the caller the variable does
     * not belong to this layout.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case BR.RM:
                setRM((RequesterManager) variable);
                break;
            case BR.handler:
                setHandler((MyCollectVideoFragment) variable);
                break;
            case BR.obj:
                setObj((RequesterMyCollectApi.CourseVos) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    /**
     * Stores the manager without marking anything dirty or requesting a rebind; no binding reads
     * it.
     */
    public void setRM(RequesterManager RM) {
        this.mRM = RM;
    }

    public RequesterManager getRM() {
        return mRM;
    }

    /**
     * Bit 0x2 is tested by no view update: the click callback reads mHandler when the row is
     * clicked, so a new handler takes effect on the next click.
     */
    public void setHandler(MyCollectVideoFragment Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    public MyCollectVideoFragment getHandler() {
        return mHandler;
    }

    public void setObj(RequesterMyCollectApi.CourseVos Obj) {
        this.mObj = Obj;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.obj);
        super.requestRebind();
    }

    public RequesterMyCollectApi.CourseVos getObj() {
        return mObj;
    }

    /**
     * The layout binds no observable fields, so every change notification is reported as
     * unhandled.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        // Flags are read and cleared under the lock, so a setter running during this pass leaves
        // its bit for the next rebind.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String objCommentsCount = null;
        java.lang.String IconPath = null;
        java.lang.String objIconFileId = null;
        java.lang.String objTitle = null;
        java.lang.String objFalsePlayCount = null;
        com.normevo.wwbapp.service.RequesterMyCollectApi.CourseVos obj = null;
        java.lang.String objDescription = null;
        java.lang.String iconUrl = null;

        // Mask 0xc is obj (0x4) or invalidation (0x8). After setObj the flags are 0x4, so texts
        // and icon refresh while the 0x8 branch below is skipped.
        if ((dirtyFlags & 0xcL) != 0) {


            obj = this.mObj;

            if ((dirtyFlags & 0xcL) != 0) {
                // With a null obj every field stays null, so the texts are set to null and the
                // icon path is built from a null id.
                if (obj != null) {
                    objCommentsCount = obj.commentsCount;
                    objIconFileId = obj.iconFileId;
                    objTitle = obj.title;
                    objFalsePlayCount = obj.falsePlayCount;
                    objDescription = obj.description;
                }


                // load256Image turns the file id into a path that is then appended to the fixed
                // prefix.
                IconPath = ImageLoadUtil.load256Image(objIconFileId);


                // full image address on the image server
                iconUrl = ("https://images.example/") + (IconPath);
            }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            TextViewBindingAdapter.setText(this.adapterMycollectvideoCellCommentnumber, objCommentsCount);
            TextViewBindingAdapter.setText(this.adapterMycollectvideoCellDesc, objDescription);
            SimpleRecyclerViewAdapter.loadImage(this.adapterMycollectvideoCellIcon, iconUrl);
            TextViewBindingAdapter.setText(this.adapterMycollectvideoCellListennumber, objFalsePlayCount);
            TextViewBindingAdapter.setText(this.adapterMycollectvideoCellTittle, objTitle);
            // The long-click binding receives the whole object, not only its id, and is rebound
            // whenever obj changes.
            SimpleRecyclerViewAdapter.setOnItemLongClick(this.mCellView, obj);
        }
        // Set only on invalidation; the listener never needs replacing because it reads the fields
        // on each click.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mCellView.setOnClickListener(mCellClickListener);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // localize variables for thread safety
        com.normevo.wwbapp.t4mine.MyCollectVideoFragment handler = mHandler;
        RequesterMyCollectApi.CourseVos obj = mObj;
        // Handler != null
        boolean handlerNotNull = false;
        java.lang.String objId = null;


        // A click before handler or obj is set does nothing; otherwise handler.itemClick gets the
        // object's id. sourceId goes unchecked since this row has one click source.
        handlerNotNull = (handler) != (null);


        if (handlerNotNull) {
            // Obj != null
            boolean objNotNull = (obj) != (null);

            if (objNotNull) {
                objId = obj.id;

                handler.itemClick(objId);
            }
        }
    }

    /**
     * Overloads taking a root go through DataBindingUtil.inflate, using the default binding
     * component unless one is given.
     */
    public static AdapterMycollectvideoCellBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static AdapterMycollectvideoCellBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<AdapterMycollectvideoCellBinding>inflate(inflater, com.normevo.wwbapp.R.layout.adapter_mycollectvideo_cell, root, attachToRoot, bindingComponent);
    }

    public static AdapterMycollectvideoCellBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates without a parent, then checks the new root's tag through bind.
     */
    public static AdapterMycollectvideoCellBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.normevo.wwbapp.R.layout.adapter_mycollectvideo_cell, null, false), bindingComponent);
    }

    public static AdapterMycollectvideoCellBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AdapterMycollectvideoCellBinding bind(View view, DataBindingComponent bindingComponent) {
        // Views not inflated from this layout lack this tag and are rejected with a
        // RuntimeException naming the tag found.
        if (!"layout/adapter_mycollectvideo_cell_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AdapterMycollectvideoCellBinding(bindingComponent, view);
    }
}
