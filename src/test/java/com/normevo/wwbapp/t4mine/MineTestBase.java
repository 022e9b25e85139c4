package com.normevo.wwbapp.t4mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.normevo.wwbapp.AppTestBase;

/**
 * Mine tests change the profile, password and lists of their user, so each test logs in as a user of
 * its own, added to the server's store.
 */
public abstract class MineTestBase extends AppTestBase {

    /** Adds a user (password 123456, nickName 测试用户) to the server and logs in as it; returns its id. */
    static String newUser() {
        String id = server.store.nextId();
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("telNum", String.format("139%08d", Long.parseLong(id)));
        u.addProperty("password", "123456");
        u.addProperty("nickName", "测试用户");
        for (String f : new String[]{"token", "sex", "birthday", "city", "icon", "memberEndTime"}) {
            u.addProperty(f, "");
        }
        u.addProperty("isMember", false);
        synchronized (server.store) {
            server.store.table("user").add(u);
        }
        loginAs(u.get("telNum").getAsString(), "123456");
        return id;
    }

    static String field(String table, String id, String f) {
        JsonObject o = server.store.find(table, "id", id);
        return o == null || !o.has(f) ? null : o.get(f).getAsString();
    }

    static void addRow(String table, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        synchronized (server.store) {
            server.store.table(table).add(o);
        }
    }

    /** The row's view at pos, after laying the list out. */
    static View row(RecyclerView rv, int pos) {
        rv.requestLayout(); // also applies the adapter's pending changes
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(pos);
        return h == null ? null : h.itemView;
    }

    /** Lays the list out tall enough for all its rows, then tells its scroll listeners, as a scroll to its end does. */
    static void atBottom(RecyclerView rv) {
        rv.requestLayout();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        scrolled(rv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }
}
