/*
 * Shows a looping banner of adverts fetched from the server and opens ActionDetailActivity for the
 * tapped one. initData creates the list and asks for the adverts. The reply fills data and builds
 * the pages with a copy of the last advert at the front and of the first at the back. refreshData
 * goes down the same path but removes the old pages first.
 */
package com.normevo.wwbapp.t1main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.quavobex.alib.network.IRequester;
import cn.quavobex.alib.ui.BaseComponent;
import cn.quavobex.alib.util.ImageLoadUtil;

import com.normevo.wwbapp.NavitationApplication;
import com.normevo.wwbapp.R;
import com.normevo.wwbapp.service.RequesterIndexAdvertApi;
import com.normevo.wwbapp.t1main.view.InfiniteSlidePageComponent;

import java.util.ArrayList;

public class BannerComponent extends BaseComponent {

    private InfiniteSlidePageComponent sc;

    /**
     * Adverts in server order; page i shows data[i - 1].
     */
    private ArrayList<RequesterIndexAdvertApi.List> data;

    public BannerComponent( Activity activity) {
        super( activity);
    }

    @Override
    public int onCreate() {
        return R.layout.layout_banner;
    }

    @Override
    public void initComp() {
        sc = new InfiniteSlidePageComponent(activity, view);
        sc.setDelay(5000);
        sc.setDisplayPointEnable(true);
        sc.setPointMargin(2, 2, 2, 2);
        sc.setPointWidthAndHeight(7, 7);
        // Starts with no pages until the first reply arrives.
        sc.removeAllPages();
    }

    @Override
    public void initListener() {
        sc.setListener(new InfiniteSlidePageComponent.ISlidePageComponent() {
            @Override
            public void onPageSelected(int pos) {

            }

            @Override
            public void onItemLick(View v) {
                // Page i shows data[i - 1] because a copy of the last advert sits at page 0. With
                // three adverts there are five pages, so pages 1–3 map to data 0–2. The trailing
                // copy gives index 3, which is not below size, and the leading copy index -1, so a
                // tap on either opens nothing.
                if (data.size() > 0 && sc.viewpager.getCurrentItem() > 0 && sc.viewpager.getCurrentItem() -1 < data.size()) {
                    Intent i = new Intent(activity, ActionDetailActivity.class);
                    i.putExtra("data", data.get(sc.viewpager.getCurrentItem() -1));
                    activity.startActivity(i);
                }
            }
        });
    }

    @Override
    public void initData() {
        data = new ArrayList<>();
        asyncBanner(false);
    }

    /**
     * fresh is false for the first load and true for a refresh.
     */
    public void asyncBanner(final Boolean fresh) {
        // Cleared at once, so a tap made before the reply opens nothing.
        data.clear();
        RequesterIndexAdvertApi req = new RequesterIndexAdvertApi();
        RequesterIndexAdvertApi.Params p = req.new Params();
        p.token = ((NavitationApplication) activity.getApplication()).getResLogin().body.token;
        req.setParams(p);
        req.async(new IRequester() {
            @Override
            public void callback(Object response) {
                // A null reply changes no pages, but data stays empty, so taps do nothing until a
                // later reply succeeds.
                if (response != null) {
                    if (fresh) {
                        // The old pages go before the success check, so a refresh whose reply
                        // reports failure leaves the banner empty.
                        sc.removeAllPages();
                    }
                    RequesterIndexAdvertApi.Response res = (RequesterIndexAdvertApi.Response) response;
                    if (res.header.success) {
                        // Cleared again here, so a second refresh sent before this reply adds no
                        // copies.
                        data.clear();
                        data.addAll(res.body.list);
                        // An empty list adds no pages and starts no loop.
                        if (data.size() > 0) {
                            // last and first pictures are duplicated at both ends for infinite scrolling
                            ArrayList<InfiniteSlidePageComponent.Picture> piclist = new ArrayList<>();
                            // With adverts A, B, C the list becomes C, A, B, C, A.
                            piclist.add(sc.new Picture("https://www.appserver.example/" + ImageLoadUtil.load256Image(data.get(data.size() - 1).imgUrl), data.get(data.size() - 1).title));
                            for (RequesterIndexAdvertApi.List list : data) {
                                piclist.add(sc.new Picture("https://www.appserver.example/" + ImageLoadUtil.load256Image(list.imgUrl), list.title));
                            }
                            piclist.add(sc.new Picture("https://www.appserver.example/" + ImageLoadUtil.load256Image(data.get(0).imgUrl), data.get(0).title));
                            sc.addPage(piclist);
                            // Runs after every successful non-empty reply, refreshes included.
                            sc.startLoop();
                        }
                    }
                }
            }
        });
    }

    public void refreshData() {
        // Passing true drops the current pages before the new ones are added.
        asyncBanner(true);
    }
}
