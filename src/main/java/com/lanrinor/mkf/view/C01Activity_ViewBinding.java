/*
 * Connects C01Activity to its layout. The constructor finds each view by id under the given root,
 * casts it, and stores it in the activity's package-private fields. It then gives each button a
 * click listener that forwards to the activity's onClick. ButterKnife.bind in the activity creates
 * this object and returns it as the Unbinder. unbind reverses every step and may run only once,
 * after which the activity's view fields are null.
 */
package com.lanrinor.mkf.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.widget.C01JoystickControlViewLeft;
import com.lanrinor.mkf.widget.JoystickControlView;

public class C01Activity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private C01Activity target;

  /**
   * The seven clickable views are kept here so unbind can detach their listeners after the
   * activity's own fields have been nulled.
   */
  private View view7f070052;

  private View view7f070055;

  private View view7f070056;

  private View view7f070054;

  private View view7f070053;

  private View view7f070051;

  private View view7f070050;

  @UiThread
  public C01Activity_ViewBinding(C01Activity target) {
    // Uses the window's decor view as the search root, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public C01Activity_ViewBinding(final C01Activity target, View source) {
    this.target = target;

    View view;
    // Fails with the quoted field description when the id is absent or the view has another type,
    // so a layout mismatch shows at bind time instead of as a later null.
    target.joystickControlViewLeft = Utils.findRequiredViewAsType(source, R.id.jv_left, "field 'joystickControlViewLeft'", C01JoystickControlViewLeft.class);
    target.joystickControlViewRight = Utils.findRequiredViewAsType(source, R.id.jv_right, "field 'joystickControlViewRight'", JoystickControlView.class);
    // Clickable views are looked up once and cast separately, so the same instance receives the
    // listener and can later be cleared.
    view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btn_connect' and method 'onClick'");
    target.btn_connect = Utils.castView(view, R.id.btn_connect, "field 'btn_connect'", Button.class);
    view7f070052 = view;
    // Ignores further clicks on any debounced view until the main thread posts its re-enable, so a
    // fast double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, and onClick switches on its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lock, "field 'btn_lock' and method 'onClick'");
    target.btn_lock = Utils.castView(view, R.id.btn_lock, "field 'btn_lock'", Button.class);
    view7f070055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_take_off, "field 'btn_take_off' and method 'onClick'");
    target.btn_take_off = Utils.castView(view, R.id.btn_take_off, "field 'btn_take_off'", Button.class);
    view7f070056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_header_free, "field 'btn_header_freee' and method 'onClick'");
    target.btn_header_freee = Utils.castView(view, R.id.btn_header_free, "field 'btn_header_freee'", Button.class);
    view7f070054 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fixed_alt, "field 'btn_fixed_alt' and method 'onClick'");
    target.btn_fixed_alt = Utils.castView(view, R.id.btn_fixed_alt, "field 'btn_fixed_alt'", Button.class);
    view7f070053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_calibration, "field 'btn_calibration' and method 'onClick'");
    target.btn_calibration = Utils.castView(view, R.id.btn_calibration, "field 'btn_calibration'", Button.class);
    view7f070051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onClick'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", Button.class);
    view7f070050 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These text views have no click handler, so only the field is set.
    target.tv_connect = Utils.findRequiredViewAsType(source, R.id.tv_connect, "field 'tv_connect'", TextView.class);
    target.tv_unlock = Utils.findRequiredViewAsType(source, R.id.tv_unlock, "field 'tv_unlock'", TextView.class);
    target.tv_take_off = Utils.findRequiredViewAsType(source, R.id.tv_take_off, "field 'tv_take_off'", TextView.class);
    target.tv_no_header = Utils.findRequiredViewAsType(source, R.id.tv_no_header, "field 'tv_no_header'", TextView.class);
    target.tv_fixed_height = Utils.findRequiredViewAsType(source, R.id.tv_fixed_height, "field 'tv_fixed_height'", TextView.class);
    target.tv_calculation = Utils.findRequiredViewAsType(source, R.id.tv_calculation, "field 'tv_calculation'", TextView.class);
    target.tv_pitch_ang = Utils.findRequiredViewAsType(source, R.id.tv_pitch_ang, "field 'tv_pitch_ang'", TextView.class);
    target.tv_roll_ang = Utils.findRequiredViewAsType(source, R.id.tv_roll_ang, "field 'tv_roll_ang'", TextView.class);
    target.tv_yaw_ang = Utils.findRequiredViewAsType(source, R.id.tv_yaw_ang, "field 'tv_yaw_ang'", TextView.class);
    target.tv_voltage = Utils.findRequiredViewAsType(source, R.id.tv_voltage, "field 'tv_voltage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    C01Activity target = this.target;
    // A second unbind throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding the views once they are unbound.
    target.joystickControlViewLeft = null;
    target.joystickControlViewRight = null;
    target.btn_connect = null;
    target.btn_lock = null;
    target.btn_take_off = null;
    target.btn_header_freee = null;
    target.btn_fixed_alt = null;
    target.btn_calibration = null;
    target.btn_back = null;
    target.tv_connect = null;
    target.tv_unlock = null;
    target.tv_take_off = null;
    target.tv_no_header = null;
    target.tv_fixed_height = null;
    target.tv_calculation = null;
    target.tv_pitch_ang = null;
    target.tv_roll_ang = null;
    target.tv_yaw_ang = null;
    target.tv_voltage = null;

    // The listeners capture target, so removing them stops the views from keeping the activity
    // reachable; the stored view references are then dropped too.
    view7f070052.setOnClickListener(null);
    view7f070052 = null;
    view7f070055.setOnClickListener(null);
    view7f070055 = null;
    view7f070056.setOnClickListener(null);
    view7f070056 = null;
    view7f070054.setOnClickListener(null);
    view7f070054 = null;
    view7f070053.setOnClickListener(null);
    view7f070053 = null;
    view7f070051.setOnClickListener(null);
    view7f070051 = null;
    view7f070050.setOnClickListener(null);
    view7f070050 = null;
  }
}
