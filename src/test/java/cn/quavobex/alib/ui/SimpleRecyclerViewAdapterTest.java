/*
 * Wires SimpleRecyclerViewAdapter through its builder over a one-item list with the collect-video
 * cell layout. Each item is bound to the BR.obj variable and the fragment to BR.handler. After
 * layout, the test checks the bound texts, and that clicking the cell makes the handler start the
 * course page with the item's id. A second adapter, built without a list view or handler and
 * attached by hand, still binds the item.
 */
package cn.quavobex.alib.ui;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.normevo.wwbapp.BR;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.databinding.AdapterMycollectvideoCellBinding;
import com.normevo.wwbapp.service.RequesterMyCollectApi;
import com.normevo.wwbapp.t2class.CourseDetailActivity;
import com.normevo.wwbapp.t4mine.MyCollectVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleRecyclerViewAdapterTest {

    @Test
    public void bindingFillsTheCellAndClickReachesItemClick() {
        // created and started only: the fragment's first load (onResume) does not run
        DefaultActivity act = Robolectric.buildActivity(DefaultActivity.class).create().start().get();
        MyCollectVideoFragment handler = new MyCollectVideoFragment();
        // Added without a container. commitNow attaches it before the cell binds to it.
        act.getSupportFragmentManager().beginTransaction().add(handler, "handler").commitNow();

        // CourseVos is an inner class, so it needs a requester instance.
        RequesterMyCollectApi.CourseVos item = new RequesterMyCollectApi().new CourseVos();
        item.id = "c42";
        item.title = "美声发声入门";
        item.description = "从呼吸开始练习";
        item.falsePlayCount = "120";
        item.commentsCount = "8";
        item.iconFileId = "img/c1.jpg";
        ObservableArrayList<RequesterMyCollectApi.CourseVos> list = new ObservableArrayList<>();
        list.add(item);

        RecyclerView rv = new RecyclerView(act);
        rv.setLayoutManager(new LinearLayoutManager(act));
        // setRecyclerView also attaches the adapter to rv, so no setAdapter call is needed.
        new SimpleRecyclerViewAdapter.Builder()
                .setLayout(R.layout.adapter_mycollectvideo_cell)
                .setDataSource(list)
                .setCellObj(BR.obj)
                .setHandler(BR.handler, handler)
                .setRecyclerView(rv)
                .build();
        // A RecyclerView creates its child views only during measure and layout. A fixed 1080 x
        // 1920 size lets the single cell be laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);

        View cell = rv.getChildAt(0);
        // Returns the binding the adapter created when it inflated the cell.
        AdapterMycollectvideoCellBinding b = DataBindingUtil.getBinding(cell);
        assertEquals("美声发声入门", b.adapterMycollectvideoCellTittle.getText().toString());
        assertEquals("从呼吸开始练习", b.adapterMycollectvideoCellDesc.getText().toString());
        assertEquals("120", b.adapterMycollectvideoCellListennumber.getText().toString());
        assertEquals("8", b.adapterMycollectvideoCellCommentnumber.getText().toString());

        // The click runs through the bound handler, which starts the course page from the
        // fragment's activity.
        cell.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The item's id travels as the "courseID" extra.
        assertEquals("c42", next.getStringExtra("courseID"));

        // Built without setRecyclerView (optional), the adapter is set on a list afterwards.
        RecyclerView rv2 = new RecyclerView(act);
        rv2.setLayoutManager(new LinearLayoutManager(act));
        // No handler is set this time, and the cell text still binds from obj.
        rv2.setAdapter(new SimpleRecyclerViewAdapter.Builder()
                .setLayout(R.layout.adapter_mycollectvideo_cell)
                .setDataSource(list)
                .setCellObj(BR.obj)
                .build());
        rv2.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv2.layout(0, 0, 1080, 1920);
        b = DataBindingUtil.getBinding(rv2.getChildAt(0));
        assertEquals("美声发声入门", b.adapterMycollectvideoCellTittle.getText().toString());
    }
}
