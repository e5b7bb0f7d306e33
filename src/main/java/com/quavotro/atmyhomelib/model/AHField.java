/*
 * Describes a field bound to a database column by name, with its AHFieldType, display resource
 * ids, an input type and an optional list of AHDictionary choices.
 */
package com.quavotro.atmyhomelib.model;

import com.quavotro.atmyhomelib.util.AHFieldType;

import java.util.ArrayList;
import java.util.List;

public class AHField {
    public boolean secondary;
    public int titleRes;
    public boolean singleLine;
    public AHFieldType type;
    public int iconRes;
    public int titleChooseListRes;
    public int inputType;
    public String column;
    public List<? extends AHDictionary> chooseList;
    public String resPackageName;
    public int iconAltRes;
    public String mimeType;
    public int hintRes;

    /**
     * Resource ids not passed in (hint, icon, choose-list title) default to -1, iconAltRes and
     * inputType stay 0, and chooseList starts empty rather than null.
     */
    public AHField(String column, AHFieldType type, int titleRes) {
        this.column = column;
        this.titleRes = titleRes;
        this.hintRes = -1;
        this.type = type;
        this.iconRes = -1;
        this.titleChooseListRes = -1;
        this.singleLine = true;
        this.chooseList = new ArrayList<AHDictionary>();
    }

}
