// A stand-in for the LFilePicker library (com.leon.lfilepickerlibrary), which no registry here serves.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

/**
 * Opens a file picker for an activity; the chosen file comes back to its onActivityResult as a
 * "paths" string list.
 */
public class LFilePicker {
    private Activity mActivity;
    private int mRequestCode;
    private boolean mMutilyMode = true;
    private String mStartPath;

    public LFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /** Only single selection (false) is offered. */
    public LFilePicker withMutilyMode(boolean mutilyMode) {
        mMutilyMode = mutilyMode;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        mStartPath = startPath;
        return this;
    }

    public void start() {
        Intent intent = new Intent(mActivity, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_START_PATH, mStartPath);
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
