/*
 * Holds one detected object: an integer type, a confidence score, and a bounding box given by its
 * left, top, right and bottom edges. toString prints all six values in one bracketed line.
 */
package com.lanrinor.mkf.video;

public class ObjInfo {

    public int eType;
    public float fConfidence;
    public int Box_left;
    public int Box_top;
    public int Box_right;
    public int Box_bottom;

    public ObjInfo(int eType, float fConfidence, int betleft, int bettop, int betright, int betbottom) {
        this.eType = eType;
        this.fConfidence = fConfidence;
        this.Box_left = betleft;
        this.Box_top = bettop;
        this.Box_right = betright;
        this.Box_bottom = betbottom;
    }

    @Override
    public String toString() {
        return " [eType=" + eType + ", fConfidence=" + fConfidence + ",  left=" + Box_left + ", top=" + Box_top + ", right=" + Box_right + ", bottom=" + Box_bottom+ "]";
    }
}
