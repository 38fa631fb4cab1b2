// A stand-in for the Blockly Android library, which no registry here serves.
package com.lanrinor.mkf.blockly.android.codegen;

/**
 * Holds the callback through which a generated program is handed back.
 */
public class CodeGenerationRequest {

    public interface CodeGeneratorCallback {
        /**
         * Receives the program the workspace holds, as Blockly XML.
         */
        void onFinishCodeGeneration(String generatedCode);
    }
}
