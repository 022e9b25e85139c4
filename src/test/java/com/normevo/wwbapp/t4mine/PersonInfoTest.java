/*
 * Robolectric tests of the profile screen and the city picker it opens, each with a fresh user
 * from newUser. A tap on a profile row goes through click. The test then drives the popup, dialog
 * or activity that the tap opened, and waits until the store holds the new value and the row shows
 * it. Results of started activities are passed back with receiveResult, because Robolectric does
 * not deliver them by itself. failing wraps a step whose city request is meant to fail.
 */
package com.normevo.wwbapp.t4mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonInfoTest extends MineTestBase {

    /**
     * Menu rows have a cell root view, while the head row at 0 has a head root view; the tap goes
     * to whichever this row has.
     */
    private static void click(RecyclerView rv, int pos) {
        View v = row(rv, pos);
        View root = v.findViewById(R.id.adapter_personinfo_cell_rootview);
        (root != null ? root : v.findViewById(R.id.adapter_personinfo_head_rootview)).performClick();
    }

    @Test
    public void sexBirthdayCityAndNicknameReachTheServerAndShow() {
        String id = newUser();
        ActivityController<PersonInfoActivity> c = Robolectric.buildActivity(PersonInfoActivity.class).setup();
        PersonInfoActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.activity_personinfo_recyclerview);

        click(rv, 2);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup options = pop.getContentView().findViewById(R.id.pop_bottom_select_list);
        // The option at index 1 stores sex 0 on the server and shows 女.
        options.getChildAt(1).performClick(); // 女
        waitUntil(() -> "0".equals(field("user", id, "sex")) && !pop.isShowing());
        assertEquals("女", text(row(rv, 2), R.id.adapter_personinfo_cell_content));

        click(rv, 3);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.dialog_bottom_timepicker_picker)).updateDate(1995, 4, 6);
        d.findViewById(R.id.dialog_bottom_timepicker_sure).performClick();
        waitUntil(() -> "1995-05-06".equals(field("user", id, "birthday")) && !d.isShowing());
        assertEquals("1995-05-06", text(row(rv, 3), R.id.adapter_personinfo_cell_content));
        // The app's login copy gets the birthday too, so other screens see it without a new login.
        assertEquals("1995-05-06", ((NavitationApplication) RuntimeEnvironment.getApplication()).getResLogin().body.birthday);

        click(rv, 4);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SearchCityActivity.class.getName(), pick.intent.getComponent().getClassName());
        SearchCityActivity city = Robolectric.buildActivity(SearchCityActivity.class, pick.intent).setup().get();
        RecyclerView cities = city.findViewById(R.id.activity_searchcity_recyclerview);
        // Row 2 of the province list is the province opened below; tapping it loads its cities
        // into the same list.
        waitUntil(() -> count(cities) > 2 && "广东省".equals(text(row(cities, 2), R.id.adapter_searchcity_cell_title)));
        row(cities, 2).performClick();
        waitUntil(() -> "广州市".equals(text(row(cities, 0), R.id.adapter_searchcity_cell_title)));
        city.onBackPressed(); // back goes up to the provinces
        waitUntil(() -> "北京市".equals(text(row(cities, 0), R.id.adapter_searchcity_cell_title)));
        row(cities, 2).performClick();
        // Opened again, the province lists four cities; choosing row 1 ends the picker.
        waitUntil(() -> count(cities) == 4 && "深圳市".equals(text(row(cities, 1), R.id.adapter_searchcity_cell_title)));
        row(cities, 1).performClick();
        assertTrue(city.isFinishing());
        // The picker's result is handed to the profile screen here, which then saves the city.
        shadowOf(a).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        waitUntil(() -> "深圳市".equals(field("user", id, "city")));
        waitUntil(() -> "深圳市".equals(text(row(rv, 4), R.id.adapter_personinfo_cell_content)));

        click(rv, 1);
        Intent name = shadowOf(a).getNextStartedActivity();
        ChangeNameActivity n = Robolectric.buildActivity(ChangeNameActivity.class, name).setup().get();
        EditText input = n.findViewById(R.id.activity_changename_input);
        assertEquals("测试用户", input.getText().toString());
        // A name made only of a space counts as empty and is refused with a toast.
        input.setText(" ");
        n.findViewById(R.id.activity_changename_save).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        input.setText("王五");
        n.findViewById(R.id.activity_changename_save).performClick();
        waitUntil(n::isFinishing);
        assertEquals("王五", field("user", id, "nickName"));
        // Pausing and resuming the profile screen reloads its rows with the new name.
        c.pause().resume();
        assertEquals("王五", text(row(rv, 1), R.id.adapter_personinfo_cell_content));
    }

    @Test
    public void avatarUploadsTheCropOnceAndACancelledCropNothing() throws IOException {
        // FileProvider keeps its roots statically: drop those of an earlier test's temporary folder
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        String id = newUser();
        PersonInfoActivity a = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.activity_personinfo_recyclerview);
        click(rv, 0);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Writes a few bytes to photo.jpg and small.jpg so that both paths exist and have content.
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        File photo = new File(dir, "photo.jpg");
        for (File f : new File[]{photo, new File(dir, "small.jpg")}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
            }
        }
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        // The number of uploaded files before any crop, so the test can check that exactly one
        // more arrives.
        int uploads = server.files.size();

        // Each pass picks the same photo, expects the crop request with code 403, and answers it.
        // The first pass cancels the crop and the second accepts it.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
            IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            assertEquals(403, crop.requestCode);
            shadowOf(a).receiveResult(crop.intent, result, null);
        }
        waitUntil(() -> field("user", id, "icon").startsWith("upload/"));
        // One upload in total: the cancelled crop sent nothing and the accepted crop sent one
        // file.
        assertEquals(uploads + 1, server.files.size());
    }

    @Test
    public void aSecondTapWaitsForTheCitiesAndAFailedListLeavesNoRows() {
        newUser();
        SearchCityActivity city = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
        RecyclerView cities = city.findViewById(R.id.activity_searchcity_recyclerview);
        waitUntil(() -> count(cities) > 2 && "广东省".equals(text(row(cities, 2), R.id.adapter_searchcity_cell_title)));
        row(cities, 2).findViewById(R.id.adapter_searchcity_cell_rootview).performClick();
        row(cities, 1).findViewById(R.id.adapter_searchcity_cell_rootview).performClick(); // before the cities came
        // The second tap, made while the first province's cities are loading, neither ends the
        // picker nor stops those cities from showing.
        assertFalse(city.isFinishing());
        waitUntil(() -> "广州市".equals(text(row(cities, 0), R.id.adapter_searchcity_cell_title)));

        city.onBackPressed();
        waitUntil(() -> "北京市".equals(text(row(cities, 0), R.id.adapter_searchcity_cell_title)));
        failing("/wwb_api/api/v1/my/SearchCityApi", () -> {
            row(cities, 2).findViewById(R.id.adapter_searchcity_cell_rootview).performClick();
            // When the city request fails, the list is left empty, with no rows at all.
            waitUntil(() -> cities.getChildCount() == 0);
        });
    }
}
