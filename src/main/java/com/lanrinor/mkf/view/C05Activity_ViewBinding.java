/*
 * Binds C05Activity's view fields to views looked up by id under a root view, and sends clicks on
 * many of them to the activity's single onClick method. Each lookup fails with an exception when
 * the id is missing or the view has the wrong type, so the whole binding is all or nothing. Views
 * that get a click listener are also kept in private fields of this class, because unbind needs
 * them again to detach those listeners. unbind then nulls the activity's fields and this object's
 * own references, and it refuses to run a second time.
 */
package com.lanrinor.mkf.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.opengls.GLFrameSurface;
import com.lanrinor.mkf.widget.JoystickControlViewLeft;
import com.lanrinor.mkf.widget.JoystickControlViewRight;
import com.lanrinor.mkf.widget.JoystickUpDownView;

public class C05Activity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It stays non-null from construction until unbind, and a null here
     * is what marks the bindings as already cleared.
     */
    private C05Activity target;

    /**
     * Each of these holds the same view object as the matching target field, typed only as View.
     * They exist so unbind can remove the click listener after the activity's own field has been
     * nulled.
     */
    private View ivNextView;
    private View ivSpsView;
    private View ivPpsView;
    private View ivFixHeightView;
    private View ivRecordView;
    private View ivTakePicView;
    private View ivGalleryView;
    private View ivFullScreenView;
    private View ivBackView;
    private View ivBotRmTrim1View;
    private View ivTopRmTrim1View;
    private View ivTrimRightView;
    private View ivTrimLeftView;
    private View tvC05FourAxesView;
    private View tvC05SixAxesView;
    private View tvC05EightAxesView;
    private View tvJapanModeView;
    private View tvC05CalibrationView;
    private View tvC05ProView;
    private View tvHowToUseView;
    private View tvUsaModeView;
    private View rlSlideMenuView;
    private View rlMenuOpenView;
    private View rlControlView;
    private View tvC05WifiView;
    private View rlUnlockView;
    private View rlHelpLayoutView;
    private View ivCalibratorView;

    /**
     * Both constructors are annotated to run on the UI thread, since they read views and set
     * listeners on them.
     */
    @UiThread
    public C05Activity_ViewBinding(C05Activity target) {
        // Uses the window's decor view as the search root, so every id in the activity's window
        // can be found. The content must already be set, or the first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Binds against an arbitrary root view; each id below must exist somewhere under source.
     */
    @UiThread
    public C05Activity_ViewBinding(final C05Activity target, View source) {
        // Stored first so that unbind can later reach the activity. If a lookup below throws, the
        // fields bound before it stay set on the activity.
        this.target = target;

        // Reused for every clickable view: it holds the raw view long enough to cast it, remember
        // it and attach a listener.
        View view;
        // The text argument only names the field and the method in the exception message the
        // library builds when the id is not found. castView below throws in the same way if the
        // view is not an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_next, "field 'iv_next' and method 'onClick'");
        target.iv_next = Utils.castView(view, R.id.iv_next, "field 'iv_next'", ImageView.class);
        // Kept so unbind can call setOnClickListener(null) on this exact view.
        ivNextView = view;
        // The library's debouncing listener ignores a click that arrives before its re-enable
        // step, posted to the main thread, has run. That state is shared by all such listeners, so
        // two fast taps on different views here result in one call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener forwards to the same method with the clicked view, so the
                // activity must tell the sources apart by v.getId(). The anonymous class captures
                // target, and that link is what unbind breaks.
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_sps, "field 'iv_sps' and method 'onClick'");
        target.iv_sps = Utils.castView(view, R.id.iv_sps, "field 'iv_sps'", ImageView.class);
        ivSpsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_pps, "field 'iv_pps' and method 'onClick'");
        target.iv_pps = Utils.castView(view, R.id.iv_pps, "field 'iv_pps'", ImageView.class);
        ivPpsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // findRequiredViewAsType does the lookup and the cast in one call. These views get no
        // listener, so no private reference is kept and unbind only nulls the activity field.
        target.js_left = Utils.findRequiredViewAsType(source, R.id.js_left, "field 'js_left'", JoystickControlViewLeft.class);
        target.js_right = Utils.findRequiredViewAsType(source, R.id.js_right, "field 'js_right'", JoystickControlViewRight.class);
        target.js_up_down = Utils.findRequiredViewAsType(source, R.id.js_up_down, "field 'js_up_down'", JoystickUpDownView.class);
        target.iv_unlock = Utils.findRequiredViewAsType(source, R.id.iv_unlock, "field 'iv_unlock'", ImageView.class);
        // Same pattern as iv_next. Any new clickable view also needs a matching private field and
        // matching lines in unbind.
        view = Utils.findRequiredView(source, R.id.iv_fix_height, "field 'iv_fix_height' and method 'onClick'");
        target.iv_fix_height = Utils.castView(view, R.id.iv_fix_height, "field 'iv_fix_height'", ImageView.class);
        ivFixHeightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_record, "field 'iv_record' and method 'onClick'");
        target.iv_record = Utils.castView(view, R.id.iv_record, "field 'iv_record'", ImageView.class);
        ivRecordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_take_pic, "field 'iv_take_pic' and method 'onClick'");
        target.iv_take_pic = Utils.castView(view, R.id.iv_take_pic, "field 'iv_take_pic'", ImageView.class);
        ivTakePicView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_gallery, "field 'iv_gallery' and method 'onClick'");
        target.iv_gallery = Utils.castView(view, R.id.iv_gallery, "field 'iv_gallery'", ImageView.class);
        ivGalleryView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_full_screen, "field 'iv_full_screen' and method 'onClick'");
        target.iv_full_screen = Utils.castView(view, R.id.iv_full_screen, "field 'iv_full_screen'", ImageView.class);
        ivFullScreenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
        target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
        ivBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Layout and text views that the activity only reads or changes. They have no click
        // handling.
        target.ll_control_top = Utils.findRequiredViewAsType(source, R.id.ll_control_top, "field 'll_control_top'", LinearLayout.class);
        target.rl_full_back = Utils.findRequiredViewAsType(source, R.id.rl_full_back, "field 'rl_full_back'", RelativeLayout.class);
        target.tv_record_time = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tv_record_time'", TextView.class);
        target.ll_status = Utils.findRequiredViewAsType(source, R.id.ll_status, "field 'll_status'", LinearLayout.class);
        // The four trim controls follow, each clickable and reported to onClick with its own id.
        view = Utils.findRequiredView(source, R.id.iv_bot_rm_trim1, "field 'iv_bot_rm_trim1' and method 'onClick'");
        target.iv_bot_rm_trim1 = Utils.castView(view, R.id.iv_bot_rm_trim1, "field 'iv_bot_rm_trim1'", ImageView.class);
        ivBotRmTrim1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_top_rm_trim1, "field 'iv_top_rm_trim1' and method 'onClick'");
        target.iv_top_rm_trim1 = Utils.castView(view, R.id.iv_top_rm_trim1, "field 'iv_top_rm_trim1'", ImageView.class);
        ivTopRmTrim1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_trim_right, "field 'iv_trim_right' and method 'onClick'");
        target.iv_trim_right = Utils.castView(view, R.id.iv_trim_right, "field 'iv_trim_right'", ImageView.class);
        ivTrimRightView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_trim_left, "field 'iv_trim_left' and method 'onClick'");
        target.iv_trim_left = Utils.castView(view, R.id.iv_trim_left, "field 'iv_trim_left'", ImageView.class);
        ivTrimLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Indicator and background images beside the trim controls. They are bound as fields only,
        // with no listener.
        target.iv_sign_trim = Utils.findRequiredViewAsType(source, R.id.iv_sign_trim, "field 'iv_sign_trim'", ImageView.class);
        target.iv_signmd_trim1 = Utils.findRequiredViewAsType(source, R.id.iv_signmd_trim1, "field 'iv_signmd_trim1'", ImageView.class);
        target.iv_trim_bg = Utils.findRequiredViewAsType(source, R.id.iv_trim_bg, "field 'iv_trim_bg'", ImageView.class);
        target.iv_trimmd_bg = Utils.findRequiredViewAsType(source, R.id.iv_trimmd_bg, "field 'iv_trimmd_bg'", ImageView.class);
        target.rl_take_pic_bg = Utils.findRequiredViewAsType(source, R.id.rl_take_pic_bg, "field 'rl_take_pic_bg'", RelativeLayout.class);
        target.ll_menu = Utils.findRequiredViewAsType(source, R.id.ll_menu, "field 'll_menu'", LinearLayout.class);
        target.rl_pro = Utils.findRequiredViewAsType(source, R.id.rl_pro, "field 'rl_pro'", RelativeLayout.class);
        target.rl_calibration = Utils.findRequiredViewAsType(source, R.id.rl_calibration, "field 'rl_calibration'", RelativeLayout.class);
        // These are cast to TextView rather than ImageView. A layout change to another widget type
        // would make castView throw at bind time.
        view = Utils.findRequiredView(source, R.id.tv_c05_four_axes, "field 'tv_c05_four_axes' and method 'onClick'");
        target.tv_c05_four_axes = Utils.castView(view, R.id.tv_c05_four_axes, "field 'tv_c05_four_axes'", TextView.class);
        tvC05FourAxesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_c05_six_axes, "field 'tv_c05_six_axes' and method 'onClick'");
        target.tv_c05_six_axes = Utils.castView(view, R.id.tv_c05_six_axes, "field 'tv_c05_six_axes'", TextView.class);
        tvC05SixAxesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_c05_eight_axes, "field 'tv_c05_eight_axes' and method 'onClick'");
        target.tv_c05_eight_axes = Utils.castView(view, R.id.tv_c05_eight_axes, "field 'tv_c05_eight_axes'", TextView.class);
        tvC05EightAxesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_japan_mode, "field 'tv_japan_mode' and method 'onClick'");
        target.tv_japan_mode = Utils.castView(view, R.id.tv_japan_mode, "field 'tv_japan_mode'", TextView.class);
        tvJapanModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_c05_calibration, "field 'tv_c05_calibration' and method 'onClick'");
        target.tv_c05_calibration = Utils.castView(view, R.id.tv_c05_calibration, "field 'tv_c05_calibration'", TextView.class);
        tvC05CalibrationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_c05_pro, "field 'tv_c05_pro' and method 'onClick'");
        target.tv_c05_pro = Utils.castView(view, R.id.tv_c05_pro, "field 'tv_c05_pro'", TextView.class);
        tvC05ProView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_how_to_use, "field 'tv_how_to_use' and method 'onClick'");
        target.tv_how_to_use = Utils.castView(view, R.id.tv_how_to_use, "field 'tv_how_to_use'", TextView.class);
        tvHowToUseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_usa_mode, "field 'tv_usa_mode' and method 'onClick'");
        target.tv_usa_mode = Utils.castView(view, R.id.tv_usa_mode, "field 'tv_usa_mode'", TextView.class);
        tvUsaModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These two images are plain fields. The clickable views are the rl_slide_menu and
        // rl_menu_open containers bound below, so clicks in those areas reach onClick with the
        // container's id, not the image's.
        target.iv_menu_open = Utils.findRequiredViewAsType(source, R.id.iv_menu_open, "field 'iv_menu_open'", ImageView.class);
        target.iv_slide_menu = Utils.findRequiredViewAsType(source, R.id.iv_slide_menu, "field 'iv_slide_menu'", ImageView.class);
        // A RelativeLayout given a click listener. A tap on a child view reaches it only if that
        // child does not handle the touch itself.
        view = Utils.findRequiredView(source, R.id.rl_slide_menu, "field 'rl_slide_menu' and method 'onClick'");
        target.rl_slide_menu = Utils.castView(view, R.id.rl_slide_menu, "field 'rl_slide_menu'", RelativeLayout.class);
        rlSlideMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.iv_c05_wifi = Utils.findRequiredViewAsType(source, R.id.iv_c05_wifi, "field 'iv_c05_wifi'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rl_menu_open, "field 'rl_menu_open' and method 'onClick'");
        target.rl_menu_open = Utils.castView(view, R.id.rl_menu_open, "field 'rl_menu_open'", RelativeLayout.class);
        rlMenuOpenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_control, "field 'rl_control' and method 'onClick'");
        target.rl_control = Utils.castView(view, R.id.rl_control, "field 'rl_control'", RelativeLayout.class);
        rlControlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The Wi-Fi text is clickable, while iv_c05_wifi above is not.
        view = Utils.findRequiredView(source, R.id.tv_c05_wifi, "field 'tv_c05_wifi' and method 'onClick'");
        target.tv_c05_wifi = Utils.castView(view, R.id.tv_c05_wifi, "field 'tv_c05_wifi'", TextView.class);
        tvC05WifiView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_unlock, "field 'rl_unlock' and method 'onClick'");
        target.rl_unlock = Utils.castView(view, R.id.rl_unlock, "field 'rl_unlock'", RelativeLayout.class);
        rlUnlockView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_help_layout, "field 'rl_help_layout' and method 'onClick'");
        target.rl_help_layout = Utils.castView(view, R.id.rl_help_layout, "field 'rl_help_layout'", RelativeLayout.class);
        rlHelpLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The layout id sv_showGl differs from the field name, and the message text uses the field
        // name glFrameSurface. The cast needs the layout element to be a GLFrameSurface or a
        // subclass of it.
        target.glFrameSurface = Utils.findRequiredViewAsType(source, R.id.sv_showGl, "field 'glFrameSurface'", GLFrameSurface.class);
        target.ll_top = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'll_top'", LinearLayout.class);
        target.tv_right = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tv_right'", TextView.class);
        target.tv_left = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tv_left'", TextView.class);
        // The last clickable view. Its private reference is cleared last in unbind as well.
        view = Utils.findRequiredView(source, R.id.iv_calibrator, "field 'iv_calibrator' and method 'onClick'");
        target.iv_calibrator = Utils.castView(view, R.id.iv_calibrator, "field 'iv_calibrator'", ImageView.class);
        ivCalibratorView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        // A local copy is needed because the field is nulled before the activity's fields are
        // cleared through it.
        C05Activity target = this.target;
        // Catches a double unbind, for example when both an onDestroy path and other code call it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the rest of the work, so even a call that fails partway leaves the
        // binding marked as cleared.
        this.target = null;

        // Drops the activity's references to its views. Any later access to these fields from the
        // activity gets null, so code that runs after onDestroy must check for it.
        target.iv_next = null;
        target.iv_sps = null;
        target.iv_pps = null;
        target.js_left = null;
        target.js_right = null;
        target.js_up_down = null;
        target.iv_unlock = null;
        target.iv_fix_height = null;
        target.iv_record = null;
        target.iv_take_pic = null;
        target.iv_gallery = null;
        target.iv_full_screen = null;
        target.iv_back = null;
        target.ll_control_top = null;
        target.rl_full_back = null;
        target.tv_record_time = null;
        target.ll_status = null;
        target.iv_bot_rm_trim1 = null;
        target.iv_top_rm_trim1 = null;
        target.iv_trim_right = null;
        target.iv_trim_left = null;
        target.iv_sign_trim = null;
        target.iv_signmd_trim1 = null;
        target.iv_trim_bg = null;
        target.iv_trimmd_bg = null;
        target.rl_take_pic_bg = null;
        target.ll_menu = null;
        target.rl_pro = null;
        target.rl_calibration = null;
        target.tv_c05_four_axes = null;
        target.tv_c05_six_axes = null;
        target.tv_c05_eight_axes = null;
        target.tv_japan_mode = null;
        target.tv_c05_calibration = null;
        target.tv_c05_pro = null;
        target.tv_how_to_use = null;
        target.tv_usa_mode = null;
        target.iv_menu_open = null;
        target.iv_slide_menu = null;
        target.rl_slide_menu = null;
        target.iv_c05_wifi = null;
        target.rl_menu_open = null;
        target.rl_control = null;
        target.tv_c05_wifi = null;
        target.rl_unlock = null;
        target.rl_help_layout = null;
        target.glFrameSurface = null;
        target.ll_top = null;
        target.tv_right = null;
        target.tv_left = null;
        target.iv_calibrator = null;

        // Removing each listener before dropping the reference cuts the
        // view-to-listener-to-activity chain that the captured target created. This group must
        // cover every view given a listener in the constructor, or that view will still call
        // onClick.
        ivNextView.setOnClickListener(null);
        ivNextView = null;
        ivSpsView.setOnClickListener(null);
        ivSpsView = null;
        ivPpsView.setOnClickListener(null);
        ivPpsView = null;
        ivFixHeightView.setOnClickListener(null);
        ivFixHeightView = null;
        ivRecordView.setOnClickListener(null);
        ivRecordView = null;
        ivTakePicView.setOnClickListener(null);
        ivTakePicView = null;
        ivGalleryView.setOnClickListener(null);
        ivGalleryView = null;
        ivFullScreenView.setOnClickListener(null);
        ivFullScreenView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        ivBotRmTrim1View.setOnClickListener(null);
        ivBotRmTrim1View = null;
        ivTopRmTrim1View.setOnClickListener(null);
        ivTopRmTrim1View = null;
        ivTrimRightView.setOnClickListener(null);
        ivTrimRightView = null;
        ivTrimLeftView.setOnClickListener(null);
        ivTrimLeftView = null;
        tvC05FourAxesView.setOnClickListener(null);
        tvC05FourAxesView = null;
        tvC05SixAxesView.setOnClickListener(null);
        tvC05SixAxesView = null;
        tvC05EightAxesView.setOnClickListener(null);
        tvC05EightAxesView = null;
        tvJapanModeView.setOnClickListener(null);
        tvJapanModeView = null;
        tvC05CalibrationView.setOnClickListener(null);
        tvC05CalibrationView = null;
        tvC05ProView.setOnClickListener(null);
        tvC05ProView = null;
        tvHowToUseView.setOnClickListener(null);
        tvHowToUseView = null;
        tvUsaModeView.setOnClickListener(null);
        tvUsaModeView = null;
        rlSlideMenuView.setOnClickListener(null);
        rlSlideMenuView = null;
        rlMenuOpenView.setOnClickListener(null);
        rlMenuOpenView = null;
        rlControlView.setOnClickListener(null);
        rlControlView = null;
        tvC05WifiView.setOnClickListener(null);
        tvC05WifiView = null;
        rlUnlockView.setOnClickListener(null);
        rlUnlockView = null;
        rlHelpLayoutView.setOnClickListener(null);
        rlHelpLayoutView = null;
        ivCalibratorView.setOnClickListener(null);
        ivCalibratorView = null;
    }
}
