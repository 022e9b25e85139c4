/*
 * Checks that BaseComponent's constructor inflates the layout id returned by onCreate, then calls
 * initComp, initListener and initData in that order, attaching the view to the parent when one is
 * given.
 */
package cn.quavobex.alib.ui;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.normevo.wwbapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BaseComponentTest {

    static class CellComponent extends BaseComponent {
        List<String> calls;
        /**
         * Holds findViewById's result during initComp, which shows the layout is inflated before
         * initComp runs.
         */
        View rootInInitComp;

        CellComponent(Activity a, View parent) {
            super(a, parent);
        }

        @Override
        public int onCreate() {
            return R.layout.adapter_mycollectvideo_cell;
        }

        @Override
        public void initComp() {
            // runs inside the super constructor, before this class's field initialisers
            calls = new ArrayList<>();
            calls.add("initComp");
            rootInInitComp = findViewById(R.id.adapter_mycollectvideo_cell_rootview);
        }

        @Override
        public void initListener() {
            calls.add("initListener");
        }

        @Override
        public void initData() {
            calls.add("initData");
        }
    }

    @Test
    public void constructorInflatesThenRunsInitsInOrder() {
        DefaultActivity act = Robolectric.buildActivity(DefaultActivity.class).setup().get();

        // A null parent leaves the inflated view detached.
        CellComponent detached = new CellComponent(act, null);
        assertEquals(Arrays.asList("initComp", "initListener", "initData"), detached.calls);
        assertNotNull(detached.rootInInitComp);
        assertNull(detached.getView().getParent());

        FrameLayout parent = new FrameLayout(act);
        CellComponent attached = new CellComponent(act, parent);
        // With a parent, the view is already attached to it when the constructor returns.
        assertSame(parent, attached.getView().getParent());
        assertNotNull(attached.rootInInitComp);
        assertSame(act, attached.activity);
    }
}
