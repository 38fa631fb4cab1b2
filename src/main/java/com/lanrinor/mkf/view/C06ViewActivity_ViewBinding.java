/*
 * Binds C06ViewActivity's fields to views in its layout and routes clicks on fourteen views to the
 * activity's onClick method. The constructor looks up each id under a root view, casts it to the
 * field's type and stores it on the activity. Clickable views also get a debouncing listener and
 * are kept in this object's own fields. unbind reverses all of that: it clears the activity's view
 * fields, detaches every listener and drops its references, and it may run only once per binding.
 */
package com.lanrinor.mkf.view;

import android.view.View;
import android.widget.ImageView;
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
import com.lanrinor.mkf.opengls.C06GLFrameSurface;
import com.lanrinor.mkf.widget.JoystickControlViewRight;

public class C06ViewActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, which is how a second unbind is detected.
   */
  private C06ViewActivity target;

  /**
   * Each View field below keeps a clicked view so unbind can remove its listener. The last six
   * belong to views that have no matching field on the activity at all.
   */
  private View locatView;

  private View takeVideoView;

  private View takePhotoView;

  private View voiceControlView;

  private View galleryView;

  private View takeOffView;

  private View unlockView;

  private View settingView;

  private View backLayoutView;

  private View calibrationLayoutView;

  private View layoutView;

  private View slideBackView;

  private View connectDeviceView;

  private View aboutView;

  @UiThread
  public C06ViewActivity_ViewBinding(C06ViewActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set. A required id that cannot be found makes Utils throw IllegalStateException.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public C06ViewActivity_ViewBinding(final C06ViewActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description only feeds the exception message when the view is missing or has the
    // wrong type; findRequiredViewAsType does the lookup and the cast in one call.
    target.c06_calibration_btn = Utils.findRequiredViewAsType(source, R.id.c06_calibration, "field 'c06_calibration_btn'", ImageView.class);
    // Clickable views are looked up and cast in two steps so the same View can be both stored on
    // the activity and given a listener.
    view = Utils.findRequiredView(source, R.id.c06_locat, "field 'c06_locat' and method 'onClick'");
    target.c06_locat = Utils.castView(view, R.id.c06_locat, "field 'c06_locat'", ImageView.class);
    locatView = view;
    // DebouncingOnClickListener drops further clicks on bound views until the current one has been
    // handled, then forwards through doClick to the activity's single onClick, which has to tell
    // the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_take_vedio, "field 'c06_take_vedio' and method 'onClick'");
    target.c06_take_vedio = Utils.castView(view, R.id.c06_take_vedio, "field 'c06_take_vedio'", ImageView.class);
    takeVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_take_photo, "field 'c06_take_photo' and method 'onClick'");
    target.c06_take_photo = Utils.castView(view, R.id.c06_take_photo, "field 'c06_take_photo'", ImageView.class);
    takePhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Plain fields such as this text view are only looked up and cast; they get no listener and
    // need no extra reference here.
    target.vrTextView = Utils.findRequiredViewAsType(source, R.id.voiceRecongizeTextView, "field 'vrTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.c06_voice_control, "field 'c06_voice_control' and method 'onClick'");
    target.c06_voice_control = Utils.castView(view, R.id.c06_voice_control, "field 'c06_voice_control'", ImageView.class);
    voiceControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.c06_batrery = Utils.findRequiredViewAsType(source, R.id.c06_battery_captity, "field 'c06_batrery'", BatteryView.class);
    target.c06_battery_tv = Utils.findRequiredViewAsType(source, R.id.c06_battery_text, "field 'c06_battery_tv'", TextView.class);
    target.c06_wifi_state = Utils.findRequiredViewAsType(source, R.id.c06_wifi_icon_iv, "field 'c06_wifi_state'", ImageView.class);
    target.c06_sild_menu = Utils.findRequiredViewAsType(source, R.id.c06_sild_menu, "field 'c06_sild_menu'", RelativeLayout.class);
    target.c06_record_tv = Utils.findRequiredViewAsType(source, R.id.c06_recordtime, "field 'c06_record_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.c06_gallery, "field 'c06_gallery' and method 'onClick'");
    target.c06_gallery = Utils.castView(view, R.id.c06_gallery, "field 'c06_gallery'", ImageView.class);
    galleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_take_off, "field 'c06_take_off' and method 'onClick'");
    target.c06_take_off = Utils.castView(view, R.id.c06_take_off, "field 'c06_take_off'", ImageView.class);
    takeOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_unlock, "field 'c06_unlock' and method 'onClick'");
    target.c06_unlock = Utils.castView(view, R.id.c06_unlock, "field 'c06_unlock'", ImageView.class);
    unlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The id c06_setting fills the field c06_set. The description string names the field, not the
    // id.
    view = Utils.findRequiredView(source, R.id.c06_setting, "field 'c06_set' and method 'onClick'");
    target.c06_set = Utils.castView(view, R.id.c06_setting, "field 'c06_set'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Both joystick fields are typed JoystickControlViewRight, so the views at both ids must be
    // that class or a subclass, or the cast throws at bind time.
    target.c06_left_contronl = Utils.findRequiredViewAsType(source, R.id.c06_left_control, "field 'c06_left_contronl'", JoystickControlViewRight.class);
    target.c06_right_contronl = Utils.findRequiredViewAsType(source, R.id.c06_right_control, "field 'c06_right_contronl'", JoystickControlViewRight.class);
    target.c06_rg_axes = Utils.findRequiredViewAsType(source, R.id.c06_rg_axes, "field 'c06_rg_axes'", RadioGroup.class);
    target.c06_rg_handle = Utils.findRequiredViewAsType(source, R.id.c06_rg_handle_mode, "field 'c06_rg_handle'", RadioGroup.class);
    target.c06_version_tv = Utils.findRequiredViewAsType(source, R.id.c06_version_tv, "field 'c06_version_tv'", TextView.class);
    // The view at this id is cast to C06GLFrameSurface; a layout that declares another class here
    // fails the cast during binding.
    target.c06_surface = Utils.findRequiredViewAsType(source, R.id.c06_surface, "field 'c06_surface'", C06GLFrameSurface.class);
    target.c06_progress = Utils.findRequiredViewAsType(source, R.id.c06_progress, "field 'c06_progress'", ProgressBar.class);
    // From here on, views are bound only for their clicks. They are kept in this object but
    // assigned to no activity field.
    view = Utils.findRequiredView(source, R.id.c06_back_layout, "method 'onClick'");
    backLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_calibration_layout, "method 'onClick'");
    calibrationLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_layout, "method 'onClick'");
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_sild_back, "method 'onClick'");
    slideBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_conenct_device, "method 'onClick'");
    connectDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.c06_about, "method 'onClick'");
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * CallSuper makes any override of unbind call this one, so the base clearing always happens.
   */
  @Override
  @CallSuper
  public void unbind() {
    C06ViewActivity target = this.target;
    // Copying target into a local and nulling the field first makes a second unbind throw instead
    // of clearing an already released activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field set in the constructor, so the activity no longer holds the view
    // tree after unbinding.
    target.c06_calibration_btn = null;
    target.c06_locat = null;
    target.c06_take_vedio = null;
    target.c06_take_photo = null;
    target.vrTextView = null;
    target.c06_voice_control = null;
    target.c06_batrery = null;
    target.c06_battery_tv = null;
    target.c06_wifi_state = null;
    target.c06_sild_menu = null;
    target.c06_record_tv = null;
    target.c06_gallery = null;
    target.c06_take_off = null;
    target.c06_unlock = null;
    target.c06_set = null;
    target.c06_left_contronl = null;
    target.c06_right_contronl = null;
    target.c06_rg_axes = null;
    target.c06_rg_handle = null;
    target.c06_version_tv = null;
    target.c06_surface = null;
    target.c06_progress = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity even if they outlive this binding.
    locatView.setOnClickListener(null);
    locatView = null;
    takeVideoView.setOnClickListener(null);
    takeVideoView = null;
    takePhotoView.setOnClickListener(null);
    takePhotoView = null;
    voiceControlView.setOnClickListener(null);
    voiceControlView = null;
    galleryView.setOnClickListener(null);
    galleryView = null;
    takeOffView.setOnClickListener(null);
    takeOffView = null;
    unlockView.setOnClickListener(null);
    unlockView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    backLayoutView.setOnClickListener(null);
    backLayoutView = null;
    calibrationLayoutView.setOnClickListener(null);
    calibrationLayoutView = null;
    layoutView.setOnClickListener(null);
    layoutView = null;
    slideBackView.setOnClickListener(null);
    slideBackView = null;
    connectDeviceView.setOnClickListener(null);
    connectDeviceView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
  }
}
