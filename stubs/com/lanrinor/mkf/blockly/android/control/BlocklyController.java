// A stand-in for the Blockly Android library, which no registry here serves.
package com.lanrinor.mkf.blockly.android.control;

import android.os.Bundle;

import com.lanrinor.mkf.blockly.model.BlocklySerializerException;
import com.lanrinor.mkf.blockly.model.Workspace;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the workspace's program. New blocks go in at the insertion point: after a chosen block,
 * at the start of a chosen statement input of a block, or, when nothing is chosen, at the end of
 * the first top-level chain. Each added block becomes the next insertion point, so taps build
 * the program in order.
 */
public class BlocklyController {
    private static final String SNAPSHOT_KEY = "BLOCKLY_WORKSPACE_XML";

    private final Workspace mWorkspace = new Workspace();
    /** Statement input names per block type, in input order, as the toolbox entries list them. */
    private final Map<String, List<String>> mStatementInputs = new HashMap<>();
    private Element mTargetBlock;
    private String mTargetStatement;
    private Runnable mOnChanged;

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    /** Run after every change to the program or the insertion point. */
    public void setOnChangedListener(Runnable onChanged) {
        mOnChanged = onChanged;
    }

    public void setStatementInputs(String blockType, List<String> inputNames) {
        mStatementInputs.put(blockType, inputNames);
    }

    /**
     * The statement inputs of a block: those its toolbox entry lists, else those it holds.
     */
    public List<String> getStatementInputs(Element block) {
        List<String> names = mStatementInputs.get(block.attributeValue("type"));
        if (names == null) {
            names = new ArrayList<>();
            for (Element statement : block.elements("statement")) {
                names.add(statement.attributeValue("name"));
            }
        }
        return names;
    }

    public Element getTargetBlock() {
        return mTargetBlock;
    }

    public String getTargetStatement() {
        return mTargetStatement;
    }

    /**
     * Chooses where the next block goes: after {@code block} when {@code statement} is null,
     * else first in that statement input of {@code block}; null for the end of the program.
     */
    public void setInsertionPoint(Element block, String statement) {
        mTargetBlock = block;
        mTargetStatement = block == null ? null : statement;
        changed();
    }

    /**
     * Adds a copy of a toolbox entry at the insertion point, with the fields and inputs the entry
     * sets, and makes it the insertion point.
     */
    public void addBlock(Element toolboxBlock) {
        Element block = toolboxBlock.createCopy();
        // The toolbox lists empty statement inputs only to name them.
        for (Element statement : block.elements("statement")) {
            if (statement.element("block") == null) {
                block.remove(statement);
            }
        }
        if (mTargetBlock == null) {
            Element last = mWorkspace.getRoot().element("block");
            if (last == null) {
                mWorkspace.getRoot().add(block);
            } else {
                for (Element next = nextBlock(last); next != null; next = nextBlock(next)) {
                    last = next;
                }
                insertAfter(last, block);
            }
        } else if (mTargetStatement == null) {
            insertAfter(mTargetBlock, block);
        } else {
            Element statement = statement(mTargetBlock, mTargetStatement, true);
            Element rest = statement.element("block");
            if (rest != null) {
                rest.detach();
            }
            statement.add(block);
            if (rest != null) {
                child(block, "next").add(rest);
            }
        }
        mTargetBlock = block;
        mTargetStatement = null;
        changed();
    }

    /**
     * Removes a block with what its inputs hold; the blocks after it close up the gap.
     */
    public void removeBlock(Element block) {
        Element parent = block.getParent();
        Element next = block.element("next");
        Element rest = next == null ? null : next.element("block");
        int index = parent.indexOf(block);
        if (rest != null) {
            rest.detach();
        }
        block.detach();
        if (rest != null) {
            parent.content().add(index, rest);
        } else if (!"xml".equals(parent.getName())) {
            // An empty <next> or <statement> is not kept.
            parent.detach();
        }
        for (Element e = mTargetBlock; e != null; e = e.getParent()) {
            if (e == block) {
                mTargetBlock = null;
                mTargetStatement = null;
                break;
            }
        }
        changed();
    }

    public void resetWorkspace() {
        mWorkspace.reset();
        mTargetBlock = null;
        mTargetStatement = null;
        changed();
    }

    public void loadWorkspaceContents(InputStream in) throws BlocklySerializerException {
        mWorkspace.loadFromXml(in);
        mTargetBlock = null;
        mTargetStatement = null;
        changed();
    }

    public void onSaveSnapshot(Bundle out) {
        out.putString(SNAPSHOT_KEY, mWorkspace.toXml());
    }

    /**
     * @return true when the bundle held a program and it was loaded
     */
    public boolean onRestoreSnapshot(Bundle in) {
        String xml = in == null ? null : in.getString(SNAPSHOT_KEY);
        if (xml == null) {
            return false;
        }
        try {
            loadWorkspaceContents(new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))));
            return true;
        } catch (BlocklySerializerException e) {
            return false;
        }
    }

    /** The toolbox is always open, so there is no flyout to close. */
    public void closeFlyouts() {
    }

    public static Element nextBlock(Element block) {
        Element next = block.element("next");
        return next == null ? null : next.element("block");
    }

    /**
     * The named statement input of a block, created in input order (before any later input and
     * before {@code <next>}) when {@code create} is set and it is missing.
     */
    public Element statement(Element block, String name, boolean create) {
        for (Element statement : block.elements("statement")) {
            if (name.equals(statement.attributeValue("name"))) {
                return statement;
            }
        }
        if (!create) {
            return null;
        }
        Element statement = DocumentHelper.createElement(QName.get("statement", block.getNamespace()));
        statement.addAttribute("name", name);
        List<String> order = getStatementInputs(block);
        List<Node> content = block.content();
        int index = content.size();
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i) instanceof Element) {
                Element e = (Element) content.get(i);
                if ("next".equals(e.getName()) || ("statement".equals(e.getName())
                        && order.indexOf(e.attributeValue("name")) > order.indexOf(name))) {
                    index = i;
                    break;
                }
            }
        }
        content.add(index, statement);
        return statement;
    }

    private void insertAfter(Element block, Element newBlock) {
        Element next = block.element("next");
        Element rest = null;
        if (next == null) {
            next = child(block, "next");
        } else {
            rest = next.element("block");
            if (rest != null) {
                rest.detach();
            }
        }
        next.add(newBlock);
        if (rest != null) {
            child(newBlock, "next").add(rest);
        }
    }

    /** Adds a child element in the parent's namespace, so the program keeps one namespace. */
    private static Element child(Element parent, String name) {
        Element child = DocumentHelper.createElement(QName.get(name, parent.getNamespace()));
        parent.add(child);
        return child;
    }

    private void changed() {
        if (mOnChanged != null) {
            mOnChanged.run();
        }
    }
}
