package android.databinding;

import android.view.View;

import com.normevo.wwbapp.R;
import com.normevo.wwbapp.databinding.AdapterMycollectvideoCellBinding;

/**
 * Written by hand in place of the data-binding compiler's output (none runs in this build): maps
 * the project's one binding layout to its binding class, and the BR ids to their names.
 */
public class DataBinderMapper {

    // The app's minSdkVersion; read by ViewDataBinding.
    public final static int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.adapter_mycollectvideo_cell) {
            return AdapterMycollectvideoCellBinding.bind(view, bindingComponent);
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // no merge layouts
        return null;
    }

    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        if ("layout/adapter_mycollectvideo_cell_0".equals(tag)) {
            return R.layout.adapter_mycollectvideo_cell;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    private static class InnerBrLookup {
        // index = id in com.normevo.wwbapp.BR
        static String[] sKeys = new String[]{"_all", "RM", "handler", "obj"};
    }
}
