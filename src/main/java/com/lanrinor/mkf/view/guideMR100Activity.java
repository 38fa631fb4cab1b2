/*
 * Runs a step-by-step walkthrough over the MR100 control screen using the HighLight overlay
 * library. Once the views have been laid out, twelve highlight steps are registered in a fixed
 * order and shown. Each tap on a highlight advances to the next step. When the overlay is removed
 * and no longer showing, the MR100 first-run flag is cleared, MR100Activity is started and this
 * screen finishes.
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

public class guideMR100Activity extends BaseActivity {

    /**
     * The anonymous callbacks below read this field rather than a local, because a local could not
     * be referenced inside its own initializer chain.
     */
    private HighLight mr100highLight;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_guide_mr100;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // autoRemove(false) stops taps on the dimmed background from dismissing the overlay, and
        // enableNext makes the steps appear one at a time through next().
        mr100highLight = new HighLight(this)
                .autoRemove(false)//设置背景点击是否自动消失
                .enableNext()
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        //根据View的位置添加到指定的位置
                        mr100highLight.addHighLight(R.id.mr100_takephoto_guide,R.layout.layout_takephoto_guide
                                ,new OnBottomPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_record_guide,R.layout.layout_record_guide
                                ,new OnBottomPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_topshow_guide,R.layout.layout_mr100_show_guide
                                ,new OnBottomPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_local360_guide,R.layout.layout_local_guide
                                ,new OnBottomPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_calibration_guide,R.layout.layout_calibrat_guide
                                ,new OnBottomPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_setting_guide,R.layout.layout_silde_menu_guide
                                ,new OnBottomPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_gallery_layout_guide,R.layout.layout_gallery_guide
                                ,new OnTopPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_unlock_guide,R.layout.layout_lock_guide
                                ,new OnTopPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.takeoff_guide,R.layout.layout_mr100_takeoff_guide
                                ,new OnTopPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_program_guide,R.layout.layout_mr100_program_guide
                                ,new OnTopPosCallback(5.00f), new RectLightShape());

                        mr100highLight.addHighLight(R.id.mr100_left_control_guide,R.layout.layout_leftcontronl_guide
                                ,new OnRightPosCallback(5.00f), new CircleLightShape());

                        mr100highLight.addHighLight(R.id.mr100_right_control_guide,R.layout.layout_rightcontronl_guide
                                ,new OnLeftPosCallback(5.00f), new CircleLightShape());

                        // Positions are only known after layout, so the steps are shown from this
                        // callback rather than right after building.
                        mr100highLight.show();
                    }
                })
                .setClickCallback(new HighLightInterface.OnClickCallback() {
                    @Override
                    public void onClick() {
                        //当点击高亮区域的时候回调
                        mr100highLight.next();
                    }
                })
                .setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
                    @Override
                    public void onRemove() {
                        // Removal can be reported while the overlay is still on screen; navigation
                        // only happens once it has actually gone.
                        if(!mr100highLight.isShowing()){
                            // Records that this walkthrough has been seen by setting the MR100
                            // first-run flag to false.
                            SpManager.getSpManager().setMR100First(guideMR100Activity.this,false);
                            startActivity(new Intent(guideMR100Activity.this,MR100Activity.class));
                            // Finishing means Back from MR100Activity does not return to the
                            // walkthrough.
                            finish();
                        }
                    }
                });
        // Starts the overlay; the steps themselves are added in the layout callback above.
        mr100highLight.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
