// A stand-in for the Blockly Android library, which no registry here serves.
package com.lanrinor.mkf.blockly.android.codegen;

import android.content.Context;
import android.util.Log;

/**
 * Writes each generated program to the log under the given tag. The constructor only stores its
 * arguments, so it is safe in a field initializer of an activity.
 */
public class LoggingCodeGeneratorCallback implements CodeGenerationRequest.CodeGeneratorCallback {
    protected final Context mContext;
    protected final String mTag;

    public LoggingCodeGeneratorCallback(Context context, String loggingTag) {
        mContext = context;
        mTag = loggingTag;
    }

    @Override
    public void onFinishCodeGeneration(String generatedCode) {
        Log.i(mTag, "generated program: " + generatedCode);
    }
}
