// A stand-in for the Blockly Android library, which no registry here serves.
package com.lanrinor.mkf.blockly.model;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;

/**
 * Holds one program as a Blockly XML tree: an {@code <xml>} root whose {@code <block>} children
 * are the top-level blocks, each with its fields, value and statement inputs and {@code <next>}.
 */
public class Workspace {
    private Element mRoot = DocumentHelper.createElement("xml");

    public Element getRoot() {
        return mRoot;
    }

    public boolean hasBlocks() {
        return mRoot.element("block") != null;
    }

    public void reset() {
        mRoot.clearContent();
    }

    public String toXml() {
        return mRoot.asXML();
    }

    /**
     * Replaces the program with the one read from the stream. The workspace is unchanged when
     * the stream does not hold a Blockly program.
     */
    public void loadFromXml(InputStream in) throws BlocklySerializerException {
        Element root;
        try {
            root = SAXReader.createDefault().read(in).getRootElement();
        } catch (DocumentException e) {
            throw new BlocklySerializerException("Unreadable program", e);
        }
        if (!"xml".equals(root.getName())) {
            throw new BlocklySerializerException("Not a Blockly program: <" + root.getName() + ">");
        }
        mRoot = root;
    }
}
