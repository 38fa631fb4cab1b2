// A stand-in for the Blockly Android library, which no registry here serves.
package com.lanrinor.mkf.blockly.android.codegen;

/**
 * Names the language a code generation request produces.
 */
public class LanguageDefinition {
    private final String mName;

    public LanguageDefinition(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
