// A stand-in for the Blockly Android library, which no registry here serves.
package com.lanrinor.mkf.blockly.model;

import com.lanrinor.mkf.blockly.android.codegen.LanguageDefinition;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The toolboxes in the assets and the block types the editor accepts from them. The program is
 * generated as Blockly XML, which the interpreter in blockly.util reads.
 */
public class DefaultBlocks {
    public static final String TOOLBOX_PATH = "default/toolbox.xml";
    public static final String C06_TOOLBOX_PATH = "default/c06_toolbox.xml";

    public static final LanguageDefinition LANGUAGE_DEFINITION = new LanguageDefinition("xml");

    private static final List<String> ALL_BLOCK_DEFINITIONS = Collections.unmodifiableList(
            Arrays.asList(
                    "unlock", "lock", "calibration", "buzzer", "set_buzzer", "colorfulLight",
                    "engine_switch", "fly_direction", "fly_angle", "fly_high", "fly_point",
                    "fly_rotate", "thread_sleep", "takePhoto", "continuous", "takeVideo",
                    "controls_repeat_ext", "controls_if", "controls_ifelse",
                    "controls_flow_statements"));

    /**
     * The block types a toolbox entry may have; entries of any other type are left out.
     */
    public static List<String> getAllBlockDefinitions() {
        return ALL_BLOCK_DEFINITIONS;
    }
}
