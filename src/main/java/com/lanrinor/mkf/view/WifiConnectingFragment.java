/*
 * Dialog that shows a spinner and a status line while a Wi-Fi connection is attempted. setText
 * does not touch the view directly: it posts the text in a Message to a Handler, and the handler
 * sets the label and hides the spinner, so any status update also ends the waiting state.
 */
package com.lanrinor.mkf.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.common.LogUtil;

public class WifiConnectingFragment extends DialogFragment {
    private TextView tv_toast;
    public static boolean exit;

    private ProgressBar pb_rotation;

    private View root;


    private void init(){
        tv_toast = root.findViewById(R.id.tv_toast);
        pb_rotation = root.findViewById(R.id.pb_rotation);
    }

    // 隐藏连接等待进度条
    public void disappearPB() {
        pb_rotation.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up right after inflation; the handler relies on tv_toast and
        // pb_rotation being set by then.
        root = inflater.inflate(R.layout.wifi_connecting_frag, container, false);
        init();
        return root;
    }

    private String content = "";
    public void setText(String text){
        // Packs the text into the Message bundle under the key text, which handleMessage reads
        // back; the update runs on the looper of the thread that created this fragment.
        Message message = Message.obtain();
        message.what=CHANGE_TEXT;
        Bundle data = new Bundle();
        data.putString("text", text);
        message.setData(data);
        handler.sendMessage(message);
    }

    /**
     * Built in a field initializer with the no-argument constructor, so it is tied to the looper
     * of the thread that constructs the fragment. A message handled before onCreateView would find
     * tv_toast still null.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_TEXT) {
                LogUtil.LOGI("连接 设置连接失败..ssssss.");
                Bundle bd = msg.getData();
                String text = bd.getString("text");
                tv_toast.setText(text);
                disappearPB();
            }
        }};

    private static final int CHANGE_TEXT = 0;

}
