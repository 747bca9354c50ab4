/*
 * Holds one pattern record: an int id, a name, a tag, a cloud path, a local path, an int local
 * flag and an int color. All of them are set once in the constructor and read back only through
 * getters, since the class has no setters.
 */
package com.pelrino.designer.Objs;

import java.io.Serializable;

public class ObjPattern implements Serializable {
    private int _id;
    private String name;
    private String tag;
    private String cloudPath;
    private String localPath;
    /**
     * Kept as an int rather than a boolean, and isLocal() returns the raw value, so callers must
     * compare it themselves.
     */
    private int isLocal;
    private int color;

    public ObjPattern(int _id, String name, String tag, String cloudPath, String localPath, int isLocal, int color) {
        this._id = _id;
        this.name = name;
        this.tag = tag;
        this.cloudPath = cloudPath;
        this.localPath = localPath;
        this.isLocal = isLocal;
        this.color = color;
    }

    public int getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int isLocal() {
        return isLocal;
    }

    public int getColor() {
        return color;
    }


}
