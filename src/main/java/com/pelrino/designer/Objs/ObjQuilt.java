/*
 * Serializable holder for one quilt that pairs an int id and a name with a local file path and a
 * cache path; the constructor sets all four and getters only read them back.
 */
package com.pelrino.designer.Objs;

import java.io.Serializable;

public class ObjQuilt implements Serializable {
    private int id;
    private String name;
    private String localPath;
    private String cachePath;

    public ObjQuilt(int id, String name, String localPath, String cachePath) {
        this.id = id;
        this.name = name;
        this.localPath = localPath;
        this.cachePath = cachePath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getCachePath() {
        return cachePath;
    }


}
