package com.nornevik.life.editor.CommonDataUtils.stickerview.model;

/**
 * A saved picture. Plain fields only, because it travels as JSON through Gson.
 */
public class FileInfo {

    // the absolute file path
    public String path;

    public FileInfo() {
    }
}
