package cn.quavobex.alib.ui;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the app screens; its host is a DefaultActivity.
 */
public class DefaultFragment extends Fragment {

    public DefaultActivity getAct() {
        return (DefaultActivity) getActivity();
    }
}
