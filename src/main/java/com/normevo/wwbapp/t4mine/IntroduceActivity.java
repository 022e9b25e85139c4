/*
 * Shows an about screen with the app version, read from the package manager, and a phone number
 * passed in the starting Intent's "tel" extra. Tapping the number opens the dialer.
 */
package com.normevo.wwbapp.t4mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.normevo.wwbapp.NavigationActivity;
import com.normevo.wwbapp.R;

public class IntroduceActivity extends NavigationActivity {
    private String versionName = "";

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        setTitle("App介绍");
        TextView number = (TextView) findViewById(R.id.activity_introduce_telnumber);
        TextView version = (TextView) findViewById(R.id.activity_introduce_version);
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            // If the package lookup fails, versionName keeps its empty default and the label shows
            // only the fixed prefix.
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText("全混声 Android版  " + versionName);
        String tel = getIntent().getStringExtra("tel");
        number.setText(tel);
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the dialer with the number filled in
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + tel));
                IntroduceActivity.this.startActivity(intent);
            }
        });
    }


}
