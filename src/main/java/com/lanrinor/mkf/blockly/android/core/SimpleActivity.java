package com.lanrinor.mkf.blockly.android.core;

import androidx.annotation.NonNull;

import com.lanrinor.mkf.blockly.android.AbstractBlocklyActivity;
import com.lanrinor.mkf.blockly.android.codegen.CodeGenerationRequest;
import com.lanrinor.mkf.blockly.android.codegen.LoggingCodeGeneratorCallback;
import com.lanrinor.mkf.blockly.model.DefaultBlocks;

import java.util.Arrays;
import java.util.List;

/**
 * Block editor for the C05 and the MR100, opened from their control screens.
 */
public class SimpleActivity extends AbstractBlocklyActivity {
    /**
     * Set while a block editor is open, so the manual flight senders stand back from the program.
     */
    public static boolean openPro = false;

    private final List<String> BLOCK_DEFINITIONS = DefaultBlocks.getAllBlockDefinitions();

    private final List<String> JAVASCRIPT_GENERATORS = Arrays.asList(

    );

    CodeGenerationRequest.CodeGeneratorCallback codeGeneratorCallback = new LoggingCodeGeneratorCallback(this, "test");

    @Override
    @NonNull
    protected List<String> getBlockTypes() {
        return BLOCK_DEFINITIONS;
    }

    @Override
    @NonNull
    protected CodeGenerationRequest.CodeGeneratorCallback getCodeGeneratorCallback() {
        return codeGeneratorCallback;
    }

    @Override
    @NonNull
    protected List<String> getGeneratorNames() {
        return JAVASCRIPT_GENERATORS;
    }

    @Override
    @NonNull
    protected String getToolboxName() {
        return DefaultBlocks.TOOLBOX_PATH;
    }
}
