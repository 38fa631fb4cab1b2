/*
 * Inflates a dialog with a password field and two buttons; the caller sets a handler and reads
 * tv_pwd from it, and every button click closes the dialog.
 */
package com.lanrinor.mkf.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lanrinor.mkf.R;

/**
 * Asks for a Wi-Fi password. Confirm runs the handler, which reads tv_pwd, then closes.
 */
public class EnterPwdFragment extends DialogFragment implements View.OnClickListener {

    public interface Handler {
        void process();
    }

    /**
     * Public so the confirm handler can read it; it is null until onCreateView has run.
     */
    public EditText tv_pwd;
    private Handler confirmHandler;

    /**
     * Must be set before confirm is pressed; a later handler replaces an earlier one.
     */
    public void setConfirmHandler(Handler confirmHandler) {
        this.confirmHandler = confirmHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.enter_pwd_frag, container, false);
        tv_pwd = root.findViewById(R.id.tv_pwd);
        root.findViewById(R.id.btn_pwd_confirm).setOnClickListener(this);
        root.findViewById(R.id.btn_pwd_cancel).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // Cancel, or confirm with no handler, only dismisses.
        if (v.getId() == R.id.btn_pwd_confirm && confirmHandler != null) {
            confirmHandler.process();
        }
        dismiss();
    }
}
