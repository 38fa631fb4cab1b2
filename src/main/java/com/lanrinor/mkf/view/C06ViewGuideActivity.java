/*
 * Runs a HighLight tip sequence over the guide layout: tips are registered in a fixed order, each
 * tap moves to the next, and the remove callback ends the guide once nothing is showing. Automatic
 * removal is off, so the tips go away only through the tap-driven next() calls.
 */
package com.lanrinor.mkf.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.base.BaseActivity;
import com.lanrinor.mkf.common.SpManager;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.position.OnLeftPosCallback;
import zhy.com.highlight.position.OnRightPosCallback;
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.shape.CircleLightShape;
import zhy.com.highlight.shape.RectLightShape;

/**
 * First-run walkthrough for the C06 control screen: steps through its controls one tip at a
 * time, then clears the C06 flag and opens C06ViewActivity.
 */
public class C06ViewGuideActivity extends BaseActivity {

    /**
     * Held as a field because the builder's callbacks below refer back to it after it is assigned.
     */
    private HighLight c06highLight;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_guide_c06view;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // autoRemove(false) and enableNext() together make the guide a chain of tips advanced by
        // taps rather than one overlay closed by a tap.
        c06highLight = new HighLight(this)
                .autoRemove(false)
                .enableNext()
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    // Tips are added only in the layout callback, so they refer to anchor views
                    // that have already been laid out.
                    @Override
                    public void onLayouted() {
                        // The tips appear in the order added: five below their anchors, three
                        // above, then the two sticks with circles; reordering these calls reorders
                        // the walkthrough.
                        c06highLight.addHighLight(R.id.c06_take_photo_guide, R.layout.layout_takephoto_guide
                                , new OnBottomPosCallback(5f), new RectLightShape());
                        c06highLight.addHighLight(R.id.c06_take_vedio_guide, R.layout.layout_record_guide
                                , new OnBottomPosCallback(5f), new RectLightShape());
                        c06highLight.addHighLight(R.id.c06_locat_guide, R.layout.layout_local_guide
                                , new OnBottomPosCallback(5f), new RectLightShape());
                        c06highLight.addHighLight(R.id.c06_calibration_guide, R.layout.layout_calibrat_guide
                                , new OnBottomPosCallback(5f), new RectLightShape());
                        c06highLight.addHighLight(R.id.c06_setting_guide, R.layout.layout_silde_menu_guide
                                , new OnBottomPosCallback(5f), new RectLightShape());
                        c06highLight.addHighLight(R.id.c06_gallery_guide, R.layout.layout_gallery_guide
                                , new OnTopPosCallback(5f), new RectLightShape());
                        c06highLight.addHighLight(R.id.c06_unlock_guide, R.layout.layout_lock_guide
                                , new OnTopPosCallback(5f), new RectLightShape());
                        c06highLight.addHighLight(R.id.c06_take_off_guide, R.layout.layout_mr100_takeoff_guide
                                , new OnTopPosCallback(5f), new RectLightShape());
                        // The left stick's text sits to its right and the right stick's to its
                        // left, keeping both inside the screen.
                        c06highLight.addHighLight(R.id.c06_left_control_guide, R.layout.layout_leftcontronl_guide
                                , new OnRightPosCallback(5f), new CircleLightShape());
                        c06highLight.addHighLight(R.id.c06_right_control_guide, R.layout.layout_rightcontronl_guide
                                , new OnLeftPosCallback(5f), new CircleLightShape());
                        c06highLight.show();
                    }
                })
                .setClickCallback(new HighLightInterface.OnClickCallback() {
                    @Override
                    public void onClick() {
                        // Each tap moves on by exactly one tip.
                        c06highLight.next();
                    }
                })
                .setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
                    @Override
                    public void onRemove() {
                        // Removal callbacks can fire between tips; only when the guide is no
                        // longer showing, after the last tip, does it leave.
                        if (!c06highLight.isShowing()) {
                            // Clears the flag before leaving, so it is already stored when
                            // C06ViewActivity opens.
                            SpManager.getSpManager().setC06First(C06ViewGuideActivity.this, false);
                            startActivity(new Intent(C06ViewGuideActivity.this, C06ViewActivity.class));
                            // Finishing takes the guide off the back stack, so back from
                            // C06ViewActivity does not return to it.
                            finish();
                        }
                    }
                });
        c06highLight.show();
    }
}
