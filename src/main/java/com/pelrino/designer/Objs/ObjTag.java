/*
 * Serializable holder for a tag record with an int id, a name and a tag string, each fixed by the
 * constructor and read only through getters.
 */
package com.pelrino.designer.Objs;

import java.io.Serializable;

public class ObjTag implements Serializable {
    private int _id;
    private String name;
    private String tag;

    public ObjTag(int _id, String name, String tag) {
        this._id = _id;
        this.name = name;
        this.tag = tag;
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
}
