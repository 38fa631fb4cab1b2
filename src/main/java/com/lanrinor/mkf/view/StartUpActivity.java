/*
 * Start screen that shows the app version, asks for runtime permissions and GPS through a
 * presenter, and lets the user pick a device model from a swipeable banner or two image buttons.
 * Each pick goes to the presenter's toIntent as a numeric index. toContronl, part of the StartView
 * interface, turns those same indexes into the screen to open. For indexes 2 and 5 it opens a
 * guide screen first while a stored first-run flag is set. EventBus messages update the device
 * name label on the main thread, and setProgress and appVersion are view callbacks that change the
 * layout.
 */
package com.lanrinor.mkf.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.banner.BannerLayout;
import com.lanrinor.mkf.base.BaseActivity;
import com.lanrinor.mkf.base.WebBannerAdapter;
import com.lanrinor.mkf.common.SpManager;
import com.lanrinor.mkf.interfaces.Start.StartPresenter;
import com.lanrinor.mkf.interfaces.Start.StartView;
import com.lanrinor.mkf.presenter.StartViewPresenterImpl;
import com.lanrinor.mkf.utils.DialogUtils;
import com.lanrinor.mkf.utils.EventMessage;
import com.lanrinor.mkf.utils.MobileDataSwitcher;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartUpActivity extends BaseActivity implements StartView, View.OnClickListener {

    @BindView(R.id.app_info)
    TextView app_info;

    @BindView(R.id.recycler)
    BannerLayout Banner;
    @BindView(R.id.deviceType)
    TextView deviceType;

    @BindView(R.id.mr100_configview)
    RelativeLayout mr100_configview;


    private MobileDataSwitcher mobileDataSwitcher;
    StartPresenter presenter;
    Unbinder butterKnifeUnbinder;


    /**
     * Hides the system bars. On API 12 to 18 it passes View.GONE as the flag value. From KitKat on
     * it sets immersive flags that hide the navigation and status bars, lays content out behind
     * them, and makes the navigation bar translucent. On API 11 and lower nothing changes.
     */
    private void hideVirtureMenu() {
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Shared dialog builder, created once in onCreate; showWarning builds a fresh DialogUtils from
     * it on each call and keeps the latest one in dialogUtils.
     */
    private DialogUtils.Builder builder;
    private DialogUtils dialogUtils;

    /**
     * Requests nine runtime permissions at once; requestEach emits one Permission result per name,
     * so the consumer runs once for each permission, and a granted one returns at once.
     */
    private void requestPermission(Activity context) {
        final RxPermissions rxPermissions = new RxPermissions(context);
        rxPermissions.requestEach(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    return;
                }
                if (permission.shouldShowRequestPermissionRationale) {

                }
            }
        });

    }


    @Override
    public void appVersion(String versionNum) {
        app_info.setText(versionNum);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.start_up_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, Center_Scale messages reach
        // onEventMainThread and update deviceType.
        EventBus.getDefault().register(this);
        // Binding must come before any use of app_info, Banner, deviceType or mr100_configview; it
        // fills them from this activity's window, and the returned Unbinder sets them to null
        // again in onDestroy.
        butterKnifeUnbinder = ButterKnife.bind(this);
        if (builder == null)
            builder = new DialogUtils.Builder(this);
        // The activity is passed both as context and as the StartView the presenter reports to;
        // every later presenter call in this method depends on this line.
        presenter = new StartViewPresenterImpl(this, this);
        presenter.getAppInfo(this);
        requestPermission(this);
        presenter.requestGps();
        // The order here fixes banner positions 0 to 2.
        List<Integer> drawableIds = new ArrayList<>();
        drawableIds.add(R.mipmap.c06_model);
        drawableIds.add(R.mipmap.c05_model);
        drawableIds.add(R.mipmap.mr100_model);
        WebBannerAdapter webBannerAdapter = new WebBannerAdapter(StartUpActivity.this, drawableIds);
        webBannerAdapter.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Maps a banner position to a toContronl index: position 0 opens index 6, 1 opens
                // index 1, and 2 opens index 2. Any other position does nothing. The order of
                // drawableIds decides which picture sits at each position.
                int index = 0;
                switch (position) {
                    case 0:
                        index = 6;
                        presenter.toIntent(index);
                        break;
                    case 1:
                        index = 1;
                        presenter.toIntent(index);
                        break;
                    case 2:
                        index = 2;
                        presenter.toIntent(index);
                        break;
                }

            }
        });
        // Auto-play and the indicator are switched off before the adapter is attached.
        Banner.setAutoPlaying(false);
        Banner.setShowIndicator(false);
        Banner.setAdapter(webBannerAdapter);
        // These two image buttons bypass the banner and route through onClick.
        findViewById(R.id.iv_c01).setOnClickListener(this);
        findViewById(R.id.iv_c05).setOnClickListener(this);
        presenter.initFirst(this);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in reverse of setup: the four bound views are nulled, the EventBus
        // subscription ends, and the presenter is released, all before the framework's own
        // teardown.
        butterKnifeUnbinder.unbind();
        EventBus.getDefault().unregister(this);
        presenter.onDestroy();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        // Only Center_Scale messages are handled. center_index must be stored as an Integer
        // because it is cast; a missing key yields the default 0 and shows the first label, and
        // values other than 0, 1 or 2 leave the current text unchanged.
        if (eventMessage.getAction().equals("Center_Scale")) {
            int value = (Integer) eventMessage.get("center_index", 0);
            switch (value) {
                case 0:
                    deviceType.setText("LiteBee Wing");
                    break;
                case 1:
                    deviceType.setText("Crazepony");
                    break;
                case 2:
                    deviceType.setText("Ghost II");
                    break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Created lazily on the first resume and kept for the activity's lifetime, so later
        // resumes reuse the same instance.
        if (mobileDataSwitcher == null)
            mobileDataSwitcher = new MobileDataSwitcher();
    }

    @Override
    public void onClick(View view) {
        // iv_c01 sends index 1, the same target as banner position 1; iv_c05 sends index 5, which
        // no banner position uses.
        switch (view.getId()) {
            case R.id.iv_c01:
                presenter.toIntent(1);
                break;
            case R.id.iv_c05:
                presenter.toIntent(5);
                break;
        }
    }

    @Override
    public void setProgress(boolean isShow) {
        // The flag is inverted: isShow true hides mr100_configview and false shows it.
        mr100_configview.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public void showWarning() {
        // A new dialog is built on every call and stored in dialogUtils before its button can be
        // pressed, so the button dismisses whichever dialog was built last.
        dialogUtils = builder.setMessage("请关闭移动数据流量")
                .setSingleButton(getString(R.string.know), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUtils.dismiss();
                        hideVirtureMenu();
                    }
                }).createSingleDialog();
        // isShowing is checked on the dialog just built; the system bars are hidden again right
        // after it shows and again when its button dismisses it.
        if (!dialogUtils.isShowing()) {
            dialogUtils.show();
            hideVirtureMenu();
        }
    }


    @Override
    public void toContronl(int index) {
        Intent intent;
        switch (index) {
            case 1:
                intent = new Intent(StartUpActivity.this, C01Activity.class);
                startActivity(intent);
                break;
            case 2:
                if (SpManager.getSpManager().getMR100First(StartUpActivity.this)) {
                    intent = new Intent(StartUpActivity.this, guideMR100Activity.class);
                } else {
                    intent = new Intent(StartUpActivity.this, MR100Activity.class);
                }
                startActivity(intent);
                break;
            case 5:
                if (SpManager.getSpManager().getC05First(StartUpActivity.this)) {
                    intent = new Intent(StartUpActivity.this, guideC05Activity.class);
                } else {
                    intent = new Intent(StartUpActivity.this, C05Activity.class);
                }
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(StartUpActivity.this, C06Activity.class);
                startActivity(intent);
                break;

        }


    }
}
