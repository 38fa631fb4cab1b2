/*
 * Binds the views of the MR100 screen into the fields of an MR100Activity and sends every click on
 * them to one handler, activity.onClick(View). The constructor looks up each id under the source
 * view, checks its type and stores it in the matching activity field. For clickable views it also
 * sets a listener that calls activity.onClick(v), and keeps the view here so the listener can be
 * removed later. Some views are bound only for clicks and have no activity field. Calling unbind()
 * once nulls all these fields and removes the listeners; a second call throws.
 */
package com.lanrinor.mkf.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.BatteryView;
import com.lanrinor.mkf.opengls.MRGLFrameSurface;
import com.lanrinor.mkf.widget.JoystickControlViewRight;

public class MR100Activity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind() sets it to null, and that is how a repeated unbind() is
   * detected.
   */
  private MR100Activity target;

  /**
   * Each of these fields keeps a view that has a click listener. unbind() needs them to remove the
   * listeners, including on views the activity holds no field for.
   */
  private View takePhotoView;

  private View takeVideoView;

  private View fullView;

  private View calibrationView;

  private View unlockView;

  private View takeOffView;

  private View galleryView;

  private View sildBackView;

  private View layoutView;

  private View connectDeviceView;

  private View aboutView;

  private View screenFullView;

  private View programImgView;

  private View backLayoutView;

  /**
   * Uses the window's decor view as the search root, so the whole window is searched.
   * setContentView must already have run, or the required lookups below fail.
   */
  @UiThread
  public MR100Activity_ViewBinding(MR100Activity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  /**
   * Any id below that is missing, or any view of the wrong class, aborts the whole binding with an
   * exception. Fields assigned before the failing one stay set.
   */
  @UiThread
  public MR100Activity_ViewBinding(final MR100Activity activity, View source) {
    this.target = activity;

    // One local is reused for each view that gets both a field and a listener.
    View view;
    // findRequiredView throws IllegalStateException if the id is absent. The quoted text goes into
    // that message so it names both the field and the click method tied to the id.
    view = Utils.findRequiredView(source, R.id.mr100_take_photo, "field 'mr100_take_photo' and method 'onClick'");
    // castView throws if the view is not an ImageView, and names the field in the error.
    activity.mr100_take_photo = Utils.castView(view, R.id.mr100_take_photo, "field 'mr100_take_photo'", ImageView.class);
    this.takePhotoView = view;
    // The debouncing listener ignores clicks that come before the previous click has been handled,
    // so a quick double tap calls onClick only once. Every clickable view here shares
    // activity.onClick, which must tell them apart by v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mr100_take_vedio, "field 'mr100_take_vedio' and method 'onClick'");
    activity.mr100_take_vedio = Utils.castView(view, R.id.mr100_take_vedio, "field 'mr100_take_vedio'", ImageView.class);
    this.takeVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call. It is used for views with
    // no click handler, so these are not kept in this binding.
    activity.mr100_recordtime = Utils.findRequiredViewAsType(source, R.id.mr100_recordtime, "field 'mr100_recordtime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.mr100_full, "field 'mr100_full' and method 'onClick'");
    activity.mr100_full = Utils.castView(view, R.id.mr100_full, "field 'mr100_full'", ImageView.class);
    this.fullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    // The layout id mr100_calibration_layout feeds the field mr100_calibration, and it must be a
    // LinearLayout, not an ImageView like its neighbours.
    view = Utils.findRequiredView(source, R.id.mr100_calibration_layout, "field 'mr100_calibration' and method 'onClick'");
    activity.mr100_calibration = Utils.castView(view, R.id.mr100_calibration_layout, "field 'mr100_calibration'", LinearLayout.class);
    this.calibrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mr100_unlock, "field 'mr100_unlock' and method 'onClick'");
    activity.mr100_unlock = Utils.castView(view, R.id.mr100_unlock, "field 'mr100_unlock'", ImageView.class);
    this.unlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.mr100_sdcard = Utils.findRequiredViewAsType(source, R.id.mr100_sdcard, "field 'mr100_sdcard'", ImageView.class);
    // BatteryView is an app class, so the layout must declare that exact type or a subclass for
    // the cast to pass.
    activity.battery_captity = Utils.findRequiredViewAsType(source, R.id.battery_captity, "field 'battery_captity'", BatteryView.class);
    activity.battery_text = Utils.findRequiredViewAsType(source, R.id.battery_text, "field 'battery_text'", TextView.class);
    activity.wifi_icon_iv = Utils.findRequiredViewAsType(source, R.id.wifi_icon_iv, "field 'wifi_icon_iv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.mr100_take_off, "field 'mr100_take_off' and method 'onClick'");
    activity.mr100_take_off = Utils.castView(view, R.id.mr100_take_off, "field 'mr100_take_off'", ImageView.class);
    this.takeOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mr100_gallery, "field 'mr100_gallery' and method 'onClick'");
    activity.mr100_gallery = Utils.castView(view, R.id.mr100_gallery, "field 'mr100_gallery'", ImageView.class);
    this.galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    // The GL surface and the two joystick views are looked up only. Any touch handling they do is
    // set up outside this binding.
    activity.msurfaceView = Utils.findRequiredViewAsType(source, R.id.mr100_surfaceView, "field 'msurfaceView'", MRGLFrameSurface.class);
    activity.mr100_left_control = Utils.findRequiredViewAsType(source, R.id.mr100_left_control, "field 'mr100_left_control'", JoystickControlViewRight.class);
    activity.mr100_right_control = Utils.findRequiredViewAsType(source, R.id.mr100_right_control, "field 'mr100_right_control'", JoystickControlViewRight.class);
    activity.mr100_contronl_layout = Utils.findRequiredViewAsType(source, R.id.mr100_contronl_layout, "field 'mr100_contronl_layout'", LinearLayout.class);
    // The id and the field differ here: R.id.bottom_menu fills mr100_bottom_menu, and on the next
    // lines R.id.progress fills mR100progress.
    activity.mr100_bottom_menu = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'mr100_bottom_menu'", RelativeLayout.class);
    activity.mr100_lock_layout = Utils.findRequiredViewAsType(source, R.id.mr100_lock_layout, "field 'mr100_lock_layout'", RelativeLayout.class);
    activity.mR100progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mR100progress'", ProgressBar.class);
    activity.circle_progress = Utils.findRequiredViewAsType(source, R.id.circle_progress, "field 'circle_progress'", ProgressBar.class);
    activity.mr100_sild_menu = Utils.findRequiredViewAsType(source, R.id.mr100_sild_menu, "field 'mr100_sild_menu'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.mr100_sild_back, "field 'mr100_sild_back' and method 'onClick'");
    activity.mr100_sild_back = Utils.castView(view, R.id.mr100_sild_back, "field 'mr100_sild_back'", ImageView.class);
    this.sildBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mr100_layout, "field 'mr100_layout' and method 'onClick'");
    activity.mr100_layout = Utils.castView(view, R.id.mr100_layout, "field 'mr100_layout'", RelativeLayout.class);
    this.layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.rg_axes = Utils.findRequiredViewAsType(source, R.id.rg_axes, "field 'rg_axes'", RadioGroup.class);
    activity.rg_handle_mode = Utils.findRequiredViewAsType(source, R.id.rg_handle_mode, "field 'rg_handle_mode'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.mr100_conenct_device, "field 'mr100_conenct_device' and method 'onClick'");
    // Unlike the image buttons above, this view and the next must be Buttons.
    activity.mr100_conenct_device = Utils.castView(view, R.id.mr100_conenct_device, "field 'mr100_conenct_device'", Button.class);
    this.connectDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mr100_about, "field 'mr100_about' and method 'onClick'");
    activity.mr100_about = Utils.castView(view, R.id.mr100_about, "field 'mr100_about'", Button.class);
    this.aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    activity.mr100_version_tv = Utils.findRequiredViewAsType(source, R.id.mr100_version_tv, "field 'mr100_version_tv'", TextView.class);
    // From here on, views are bound only for clicks. They get no activity field, so this binding
    // is the only place their listeners can be removed.
    view = Utils.findRequiredView(source, R.id.mr100_screen_full, "method 'onClick'");
    this.screenFullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mr100_program_img, "method 'onClick'");
    this.programImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mr100_back_layout, "method 'onClick'");
    this.backLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        activity.onClick(v);
      }
    });
  }

  /**
   * Must be called at most once, usually when the activity's views are torn down. Subclasses
   * overriding it must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    MR100Activity target = this.target;
    // A second call finds target already null and throws, which makes a double unbind visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so even if something below throws, the
    // binding still counts as unbound.
    this.target = null;

    // After this, activity code that reads any of these fields gets null. Callbacks that can run
    // after unbind must check for it.
    target.mr100_take_photo = null;
    target.mr100_take_vedio = null;
    target.mr100_recordtime = null;
    target.mr100_full = null;
    target.mr100_calibration = null;
    target.mr100_unlock = null;
    target.mr100_sdcard = null;
    target.battery_captity = null;
    target.battery_text = null;
    target.wifi_icon_iv = null;
    target.mr100_take_off = null;
    target.mr100_gallery = null;
    target.msurfaceView = null;
    target.mr100_left_control = null;
    target.mr100_right_control = null;
    target.mr100_contronl_layout = null;
    target.mr100_bottom_menu = null;
    target.mr100_lock_layout = null;
    target.mR100progress = null;
    target.circle_progress = null;
    target.mr100_sild_menu = null;
    target.mr100_sild_back = null;
    target.mr100_layout = null;
    target.rg_axes = null;
    target.rg_handle_mode = null;
    target.mr100_conenct_device = null;
    target.mr100_about = null;
    target.mr100_version_tv = null;

    // Each anonymous listener holds the activity. Removing them stops the views from keeping the
    // activity reachable, and stops late clicks from reaching an unbound activity.
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    takeVideoView.setOnClickListener(null);
    takeVideoView = null;
    fullView.setOnClickListener(null);
    fullView = null;
    calibrationView.setOnClickListener(null);
    calibrationView = null;
    unlockView.setOnClickListener(null);
    unlockView = null;
    takeOffView.setOnClickListener(null);
    takeOffView = null;
    galleryView.setOnClickListener(null);
    galleryView = null;
    sildBackView.setOnClickListener(null);
    sildBackView = null;
    layoutView.setOnClickListener(null);
    layoutView = null;
    connectDeviceView.setOnClickListener(null);
    connectDeviceView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
    screenFullView.setOnClickListener(null);
    screenFullView = null;
    programImgView.setOnClickListener(null);
    programImgView = null;
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
  }
}
