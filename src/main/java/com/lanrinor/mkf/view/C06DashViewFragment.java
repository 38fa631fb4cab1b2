/*
 * Shows flight readings on a dashboard page. onCreateView inflates the layout and caches its text
 * views, panels and DashView. The update methods later pull values from the hosting
 * C06BlocklyActivity and write them into those views. updateBattery also runs on each resume,
 * while updateGyro and updateHigh wait for outside callers. The static isUserVisible flag records
 * whether an instance sits between onResume and onPause.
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
import com.lanrinor.mkf.interfaces.C06.DashInterface;
import com.lanrinor.mkf.widget.DashView;
import com.lanrinor.mkf.widget.PanelView;

/**
 * Description : 仪表页面
 */
public class C06DashViewFragment extends Fragment implements DashInterface {

    private DashView dashView;

    /**
     * Being static, one flag serves every instance and can be read without a fragment reference;
     * onResume sets it and onPause clears it.
     */
    public static boolean isUserVisible;

    private TextView height_tv;

    private TextView volt_tv, pitch_tv, roll_tv, yaw_tv, pointx_tv, pointy_tv;

    private PanelView height_panel, battery_panel;

    /**
     * 初始化View
     */
    private void initUI(View view) {
        //左侧高度
        height_panel = (PanelView) view.findViewById(R.id.height_panel);
        // Searches only the view passed in, so this must run on the freshly inflated layout before
        // any update method touches these fields.
        battery_panel = (PanelView) view.findViewById(R.id.battery_panel);
        dashView = (DashView) view.findViewById(R.id.c06_dash);

        //底部部分
        volt_tv = view.findViewById(R.id.show_volt);
        pitch_tv = view.findViewById(R.id.show_pitch);
        roll_tv = view.findViewById(R.id.show_roll);
        yaw_tv = view.findViewById(R.id.show_yaw);
        height_tv = view.findViewById(R.id.show_alt);
        pointx_tv = view.findViewById(R.id.show_pointx);
        pointy_tv = view.findViewById(R.id.show_pointy);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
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
        // Refreshing on every resume means the battery text and panel are current as soon as the
        // page shows.
        isUserVisible = true;
        updateBattery();

    }


    /**
     * 更新电池信息
     */
    @Override
    public void updateBattery() {
        // The fragment must be attached to a C06BlocklyActivity: the cast throws
        // ClassCastException for any other host, and getActivity() returns null once the fragment
        // is detached.
        volt_tv.setText(((C06BlocklyActivity) getActivity()).getBattery());
        battery_panel.setPercent(((C06BlocklyActivity) getActivity()).getBattery_percent());
    }


    /**
     * 更新陀罗部分信息
     */
    public void updateGyro() {
        double pitch = ((C06BlocklyActivity) getActivity()).getPitch();
        double roll = ((C06BlocklyActivity) getActivity()).getRaw();
        double yaw = ((C06BlocklyActivity) getActivity()).getRoll();

        // Only pitch and roll position the dash indicator, truncated toward zero by the int cast
        // (12.9 becomes 12, -12.9 becomes -12); yaw appears only as text.
        dashView.setPoints((int) pitch, (int) roll);
        pitch_tv.setText(String.valueOf((int) pitch));
        roll_tv.setText(String.valueOf((int) roll));
        yaw_tv.setText(String.valueOf((int) yaw));

        pointx_tv.setText(String.valueOf(((C06BlocklyActivity) getActivity()).getUwbX()));
        pointy_tv.setText(String.valueOf(((C06BlocklyActivity) getActivity()).getUwbY()));
    }

    /**
     * 更新 高度/气压 数据
     */
    public void updateHigh() {
        height_tv.setText(((C06BlocklyActivity) getActivity()).getHigh());
        // Maps the height string onto a percent of a 9.99 full scale: "4.995" gives 4.995 / 9.99 =
        // 0.5, times 100 = 50. Float.valueOf throws NumberFormatException for a non-numeric
        // string, and heights above 9.99 give more than 100.
        height_panel.setPercent((int)((Float.valueOf(((C06BlocklyActivity) getActivity()).getHigh()) / 9.99d) * 100));
    }
}
