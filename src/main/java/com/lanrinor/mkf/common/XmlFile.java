package com.lanrinor.mkf.common;

/**
 * A saved program in the file list: its file name, the id of the row's delete button and its
 * full path.
 */
public class XmlFile {
    private String name;
    private int resId;
    private String path;

    public XmlFile(String name, int resId, String path) {
        this.name = name;
        this.resId = resId;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
