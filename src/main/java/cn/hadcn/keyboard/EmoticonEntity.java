/*
 * An immutable pair of a set's folder path and its Scheme, which ChatKeyboardLayout joins into the
 * set's uri and stores as the set's name.
 */
package cn.hadcn.keyboard;

import cn.hadcn.keyboard.utils.EmoticonBase;

/**
 * One emoticon set to load into the emoticon database: a folder and where it lies.
 */
public class EmoticonEntity {
    private final String path;
    private final EmoticonBase.Scheme scheme;

    public EmoticonEntity(String path, EmoticonBase.Scheme scheme) {
        this.path = path;
        this.scheme = scheme;
    }

    public String getPath() {
        return path;
    }

    public EmoticonBase.Scheme getScheme() {
        return scheme;
    }
}
