/*
 * Fills two text views in onCreate, one with the installed version name and one with a model label
 * chosen from the intent extra.
 */
package com.lanrinor.mkf.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.base.BaseActivity;

/**
 * Shows the app version and the drone model named by the "planeType" extra ("mr100" or
 * "Litebee"). Back closes it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty when the package lookup throws, so the version line still shows, with a
        // blank version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
        // Any extra other than "mr100", including a missing one, gives the LiteBee Wing label.
        String model = "mr100".equals(getIntent().getStringExtra("planeType")) ? "Ghost II" : "LiteBee Wing";
        ((TextView) findViewById(R.id.about_model)).setText(model);
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
