/*
 * Fragment that shows flight telemetry: battery voltage and level, pitch, roll, yaw, height and
 * UWB x and y. It reads all values from its host activity, which must be an
 * AbstractBlocklyActivity. Views are found once in onCreateView. The update methods are then
 * called from outside, except updateBattery, which also runs on each resume. A static flag records
 * whether any instance of the fragment is currently resumed.
 */
package com.lanrinor.mkf.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.AbstractBlocklyActivity;
import com.lanrinor.mkf.interfaces.C06.DashInterface;
import com.lanrinor.mkf.widget.DashView;
import com.lanrinor.mkf.widget.PanelView;

public class MR100DashViewFragment extends Fragment implements DashInterface {


    private TextView pitch_tv, roll_tv, yaw_tv, volt_tv, height_tv;
    private TextView pointx_tv, pointy_tv;
    private PanelView height_panel, battery_panel;
    private DashView dashView;
    /**
     * Static, so it is shared by all instances. It is true from onResume until onPause, and other
     * code can read it to skip updates while the dashboard is hidden.
     */
    public static boolean isUserVisible = false;

    /**
     * findViewById returns null for an id missing from c06_dash_layout, and the later setText or
     * setPercent call on that view would throw.
     */
    private void initUI(View view) {
        height_panel = (PanelView) view.findViewById(R.id.height_panel);
        battery_panel = (PanelView) view.findViewById(R.id.battery_panel);
        dashView = (DashView) view.findViewById(R.id.c06_dash);

        volt_tv = (TextView) view.findViewById(R.id.show_volt);
        pitch_tv = (TextView) view.findViewById(R.id.show_pitch);
        roll_tv = (TextView) view.findViewById(R.id.show_roll);
        yaw_tv = (TextView) view.findViewById(R.id.show_yaw);
        height_tv = (TextView) view.findViewById(R.id.show_alt);
        pointx_tv = (TextView) view.findViewById(R.id.show_pointx);
        pointy_tv = (TextView) view.findViewById(R.id.show_pointy);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.c06_dash_layout, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        isUserVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isUserVisible = true;
        // Refreshes the battery readout on every resume, so it does not show a stale value from
        // before the pause.
        updateBattery();
    }

    @Override
    public void updateBattery() {
        // Throws ClassCastException if the host is not an AbstractBlocklyActivity. It fails on
        // null if the fragment is detached, because getActivity() then returns null.
        volt_tv.setText(((AbstractBlocklyActivity) getActivity()).getBattery());
        battery_panel.setPercent(((AbstractBlocklyActivity) getActivity()).getBattery_percent());
    }

    public void updateGyro() {
        // The cast to int truncates toward zero, so 12.7 shows as 12 and -3.9 as -3.
        int pitchs = (int) ((AbstractBlocklyActivity) getActivity()).getPitch();
        int rolls = (int) ((AbstractBlocklyActivity) getActivity()).getRaw();
        int yaws = (int) ((AbstractBlocklyActivity) getActivity()).getRoll();
        dashView.setPoints(pitchs, rolls);
        pitch_tv.setText(String.valueOf(pitchs));
        roll_tv.setText(String.valueOf(rolls));
        yaw_tv.setText(String.valueOf(yaws));
        pointx_tv.setText(String.valueOf(((AbstractBlocklyActivity) getActivity()).getUwbX()));
        pointy_tv.setText(String.valueOf(((AbstractBlocklyActivity) getActivity()).getUwbY()));
    }

    public void updateHigh() {
        height_tv.setText(((AbstractBlocklyActivity) getActivity()).getHigh());
        // getHigh() must return a numeric string, or Float.valueOf throws NumberFormatException.
        // The text is set before parsing, so the raw value still shows even then.
        float hi = Float.valueOf(((AbstractBlocklyActivity) getActivity()).getHigh());
        // Height is scaled against 9.99 for a 0–100 panel. For example, 4.5 / 9.99 * 100 = 45.04,
        // which truncates to 45. Heights above 9.99 give values over 100.
        height_panel.setPercent((int) ((hi / 9.99) * 100));
    }

}
