package com.lanrinor.mkf.blockly.android;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Editor helper for the C06: programs are saved under LiteBee/Program.
 */
public class C06BlocklyHelper extends BlocklyActivityHelper {

    public C06BlocklyHelper(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgramDir() {
        return "LiteBee/Program";
    }
}
