package com.normevo.wwbapp.t4mine;

import android.os.Bundle;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.R;

/**
 * 我的帖子: hosts MyCardFragment, the posts of the logged-in user.
 */
public class MyCardActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard);
        setTitle("我的帖子");
        if (savedInstanceState == null) {
            // type "1" asks the forum list for the user's own posts (clientUserId)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_mycard_container, MyCardFragment.newInstance("1"))
                    .commit();
        }
    }
}
