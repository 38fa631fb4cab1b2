package com.lanrinor.mkf.blockly.android;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrinor.mkf.blockly.util.C06GeneralUtil;

import org.dom4j.Element;

/**
 * Editor helper for the C06: programs are saved under LiteBee/Program and run through the C06
 * interpreter, which sends over the C06 link.
 */
public class C06BlocklyHelper extends BlocklyActivityHelper {

    public C06BlocklyHelper(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    protected String getProgramDir() {
        return "LiteBee/Program";
    }

    @Override
    protected void runProgram(Element root) {
        C06GeneralUtil.doStatement(root);
    }
}
