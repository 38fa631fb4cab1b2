/*
 * First-run guide for the C05 control screen. It shows its own layout under a step-by-step
 * highlight overlay with one callout per target view. Once the overlay is gone, it clears the
 * stored C05 first-run flag and replaces itself with C05Activity. StartUpActivity opens this
 * screen instead of C05Activity while that flag is true, so finishing the guide once sends later
 * launches straight to the control screen.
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
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.shape.CircleLightShape;
import zhy.com.highlight.shape.RectLightShape;

public class guideC05Activity extends BaseActivity {

    private HighLight highLight;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_guide_c05activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // autoRemove(false) keeps the overlay up when tapped so the click callback can advance it,
        // and enableNext makes the highlights a sequence shown one at a time.
        highLight = new HighLight(this)
                .autoRemove(false)
                .enableNext()
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        highLight.addHighLight(R.id.guide_iv_take_pic, R.layout.layout_takephoto_guide, new OnBottomPosCallback(5f), new RectLightShape());
                        highLight.addHighLight(R.id.guide_iv_record, R.layout.layout_record_guide, new OnBottomPosCallback(5f), new RectLightShape());
                        highLight.addHighLight(R.id.guide_iv_gallery, R.layout.layout_file_guide, new OnBottomPosCallback(5f), new RectLightShape());
                        highLight.addHighLight(R.id.guide_iv_calibrator, R.layout.layout_calibrat_guide, new OnBottomPosCallback(5f), new RectLightShape());
                        highLight.addHighLight(R.id.guide_iv_full_screen, R.layout.layout_fullscreen_guide, new OnBottomPosCallback(5f), new RectLightShape());
                        highLight.addHighLight(R.id.guide_rl_slide_menu, R.layout.layout_silde_menu_guide, new OnBottomPosCallback(5f), new RectLightShape());
                        highLight.addHighLight(R.id.js_left, R.layout.layout_leftcontronl_guide, new OnTopPosCallback(5f), new CircleLightShape());
                        highLight.addHighLight(R.id.js_right, R.layout.layout_rightcontronl_guide, new OnLeftPosCallback(5f), new CircleLightShape());
                        highLight.addHighLight(R.id.iv_unlock, R.layout.layout_lock_guide, new OnTopPosCallback(5f), new CircleLightShape());
                        highLight.show();
                    }

                })
                .setClickCallback(new HighLightInterface.OnClickCallback() {
                    @Override
                    public void onClick() {
                        // Each tap advances to the next highlight in the order added above.
                        highLight.next();
                    }
                })
                .setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
                    @Override
                    public void onRemove() {
                        // Acts only once the overlay is no longer showing. Saving false first
                        // means StartUpActivity opens C05Activity directly next time, and finish
                        // removes the guide so Back does not return to it.
                        if (!highLight.isShowing()){
                            SpManager.getSpManager().setC05First(guideC05Activity.this, false);
                            startActivity(new Intent(guideC05Activity.this, C05Activity.class));
                            guideC05Activity.this.finish();
                        }
                    }
                });

        highLight.show();
    }






    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
