// A stand-in for the Blockly Android library, which no registry here serves.
package com.lanrinor.mkf.blockly.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanrinor.mkf.R;
import com.lanrinor.mkf.blockly.android.codegen.CodeGenerationRequest;
import com.lanrinor.mkf.blockly.android.codegen.LanguageDefinition;
import com.lanrinor.mkf.blockly.android.control.BlocklyController;
import com.lanrinor.mkf.blockly.model.BlocklySerializerException;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain block editor inside the activity's program_space: the toolbox on the left, one button
 * per toolbox entry, and the program on the right as a list of its blocks, indented by nesting.
 * A toolbox tap adds that block at the insertion point; a tap on a program row moves the
 * insertion point there (after a block, or into one of its statement inputs); a long press on a
 * block removes it. Programs are kept and saved as Blockly XML, and code generation hands that XML to
 * the activity's callback.
 */
public class BlocklyActivityHelper {
    private static final String TAG = "BlocklyActivityHelper";
    private static final int HIGHLIGHT = 0xFFFFF59D;

    protected final AppCompatActivity mActivity;
    private final BlocklyController mController = new BlocklyController();
    private final List<String> mBlockTypes = new ArrayList<>();
    private final LinearLayout mToolboxView;
    private final LinearLayout mProgramView;

    public BlocklyActivityHelper(AppCompatActivity activity) {
        mActivity = activity;
        ViewGroup programSpace = (ViewGroup) activity.findViewById(R.id.program_space);
        mToolboxView = new LinearLayout(activity);
        mToolboxView.setOrientation(LinearLayout.VERTICAL);
        ScrollView toolboxScroll = new ScrollView(activity);
        toolboxScroll.setBackgroundColor(0xFFECEFF1);
        toolboxScroll.addView(mToolboxView);
        programSpace.addView(toolboxScroll, new LinearLayout.LayoutParams(
                dp(200), ViewGroup.LayoutParams.MATCH_PARENT));
        mProgramView = new LinearLayout(activity);
        mProgramView.setOrientation(LinearLayout.VERTICAL);
        ScrollView programScroll = new ScrollView(activity);
        programScroll.addView(mProgramView);
        programSpace.addView(programScroll, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        mController.setOnChangedListener(new Runnable() {
            @Override
            public void run() {
                showProgram();
            }
        });
        showProgram();
    }

    public BlocklyController getController() {
        return mController;
    }

    /** The folder under external storage that {@link #saveWorkSpaceXml} writes to. */
    protected String getProgramDir() {
        return "LiteBee/C05Program";
    }

    /**
     * This stub keeps the list as block type names that toolbox entries must match, whereas
     * Blockly for Android reads it as paths of JSON block definition assets and loads those
     * definitions.
     */
    public void resetBlockFactory(List<String> blockTypes) {
        mBlockTypes.clear();
        mBlockTypes.addAll(blockTypes);
    }

    /**
     * The three configure methods do nothing in this stub, whereas Blockly for Android registers
     * its default extensions, mutators and category factories in them.
     */
    public void configureExtensions() {
    }

    public void configureMutators() {
    }

    public void configureCategoryFactories() {
    }

    /**
     * Reads the toolbox XML asset: {@code <category name>} headings holding {@code <block>}
     * entries, each written as the block goes into the program. An empty
     * {@code <statement name>} in an entry names a statement input of that block.
     */
    public void reloadToolbox(String toolboxPath) {
        mToolboxView.removeAllViews();
        try (InputStream in = mActivity.getAssets().open(toolboxPath)) {
            SAXReader reader = SAXReader.createDefault();
            reader.setMergeAdjacentText(true);
            reader.setStripWhitespaceText(true);
            addToolboxEntries(reader.read(in).getRootElement());
        } catch (IOException | DocumentException e) {
            Log.e(TAG, "Failed to read toolbox " + toolboxPath, e);
        }
    }

    private void addToolboxEntries(Element parent) {
        for (final Element entry : parent.elements()) {
            if ("category".equals(entry.getName())) {
                TextView heading = new TextView(mActivity);
                heading.setText(entry.attributeValue("name"));
                heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                heading.setPadding(dp(8), dp(8), dp(8), dp(4));
                mToolboxView.addView(heading);
                addToolboxEntries(entry);
            } else if ("block".equals(entry.getName())) {
                String type = entry.attributeValue("type");
                if (!mBlockTypes.contains(type)) {
                    Log.w(TAG, "Toolbox entry of unknown block type left out: " + type);
                    continue;
                }
                List<String> statements = new ArrayList<>();
                for (Element statement : entry.elements("statement")) {
                    statements.add(statement.attributeValue("name"));
                }
                mController.setStatementInputs(type, statements);
                Button button = new Button(mActivity);
                button.setAllCaps(false);
                button.setText(label(entry));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mController.addBlock(entry);
                    }
                });
                mToolboxView.addView(button);
            }
        }
    }

    /** Rebuilds the program list from the workspace. */
    private void showProgram() {
        mProgramView.removeAllViews();
        for (Element block : mController.getWorkspace().getRoot().elements("block")) {
            addChain(block, 0);
        }
        TextView end = addRow(mActivity.getString(mController.getWorkspace().hasBlocks()
                ? R.string.blockly_program_end : R.string.blockly_program_empty), 0,
                mController.getTargetBlock() == null);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.setInsertionPoint(null, null);
            }
        });
    }

    private void addChain(Element first, int depth) {
        for (Element block = first; block != null; block = BlocklyController.nextBlock(block)) {
            final Element rowBlock = block;
            TextView row = addRow(label(block), depth,
                    block == mController.getTargetBlock() && mController.getTargetStatement() == null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.setInsertionPoint(rowBlock, null);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mController.removeBlock(rowBlock);
                    return true;
                }
            });
            for (final String name : mController.getStatementInputs(block)) {
                TextView input = addRow(name + ":", depth + 1, block == mController.getTargetBlock()
                        && name.equals(mController.getTargetStatement()));
                input.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mController.setInsertionPoint(rowBlock, name);
                    }
                });
                Element statement = mController.statement(block, name, false);
                if (statement != null && statement.element("block") != null) {
                    addChain(statement.element("block"), depth + 2);
                }
            }
        }
    }

    private TextView addRow(String text, int depth, boolean isTarget) {
        TextView row = new TextView(mActivity);
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.BLACK);
        row.setPadding(dp(8 + 24 * depth), dp(6), dp(8), dp(6));
        if (isTarget) {
            row.setBackgroundColor(HIGHLIGHT);
        }
        mProgramView.addView(row);
        return row;
    }

    /**
     * The block type followed by its fields and value inputs, e.g.
     * {@code fly_direction DIR=fly_forward DIST=50} or {@code controls_repeat_ext TIMES=(3)}.
     */
    static String label(Element block) {
        StringBuilder text = new StringBuilder(block.attributeValue("type"));
        for (Element child : block.elements()) {
            if ("field".equals(child.getName())) {
                text.append(' ').append(child.attributeValue("name")).append('=')
                        .append(child.getText());
            } else if ("value".equals(child.getName())) {
                Element inner = child.element("block");
                String shown = "";
                if (inner != null) {
                    shown = label(inner);
                } else if (child.element("shadow") != null) {
                    shown = child.element("shadow").elementText("field");
                }
                text.append(' ').append(child.attributeValue("name")).append("=(").append(shown)
                        .append(')');
            }
        }
        return text.toString();
    }

    public void loadWorkspaceFromPath(InputStream inputStream) throws BlocklySerializerException {
        try {
            mController.loadWorkspaceContents(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.w(TAG, "Failed to close program stream", e);
            }
        }
    }

    public boolean loadWorkspaceFromAppDirSafely(String filename) {
        try {
            loadWorkspaceFromPath(mActivity.openFileInput(filename));
            return true;
        } catch (FileNotFoundException | BlocklySerializerException e) {
            Log.w(TAG, "Failed to load workspace " + filename, e);
            return false;
        }
    }

    /** Writes the program to a file in the app's private files folder. */
    public void saveWorkspaceToAppDir(String filename)
            throws FileNotFoundException, BlocklySerializerException {
        try (OutputStream out = mActivity.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(mController.getWorkspace().toXml().getBytes(Charset.forName("UTF-8")));
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new BlocklySerializerException("Failed to write " + filename, e);
        }
    }

    public boolean saveWorkspaceToAppDirSafely(String filename) {
        try {
            saveWorkspaceToAppDir(filename);
            return true;
        } catch (FileNotFoundException | BlocklySerializerException e) {
            Log.w(TAG, "Failed to save workspace " + filename, e);
            return false;
        }
    }

    /**
     * Writes the program as {@code <name>.xml} in {@link #getProgramDir()} on external storage.
     * Called on a background thread.
     */
    public boolean saveWorkSpaceXml(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), getProgramDir());
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".xml"))) {
            out.write(mController.getWorkspace().toXml().getBytes(Charset.forName("UTF-8")));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to save program " + name, e);
            return false;
        }
    }

    /**
     * Hands the program, as Blockly XML, to the callback.
     */
    public void requestCodeGeneration(LanguageDefinition languageDefinition,
            List<String> blockDefinitions, List<String> generators,
            CodeGenerationRequest.CodeGeneratorCallback codeGeneratorCallback) {
        // In this stub the program's Blockly XML goes straight to the callback on the calling
        // thread, and the language definition, block definitions and generators are ignored;
        // Blockly for Android instead runs the given generators and hands back the code they
        // produce.
        codeGeneratorCallback.onFinishCodeGeneration(mController.getWorkspace().toXml());
    }

    public boolean onBackToCloseFlyouts() {
        // This stub always returns false because its toolbox is never a flyout; Blockly for
        // Android closes an open flyout here and returns true when it did.
        return false;
    }

    /**
     * The lifecycle methods are empty in this stub, whereas Blockly for Android binds and unbinds
     * its code generator service in them.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mActivity.getResources().getDisplayMetrics());
    }
}
