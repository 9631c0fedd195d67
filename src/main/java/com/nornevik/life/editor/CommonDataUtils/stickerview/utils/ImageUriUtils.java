package com.nornevik.life.editor.CommonDataUtils.stickerview.utils;

import android.content.Context;

import com.nornevik.life.editor.CommonDataUtils.stickerview.model.FileInfo;

/**
 * Builds the image URIs that Universal Image Loader opens.
 */
public final class ImageUriUtils {

    private ImageUriUtils() {
    }

    /**
     * folder ends in "/".
     */
    public static String buildAssetUri(Context context, String folder, String fileName) {
        return "assets://" + folder + fileName;
    }

    public static String buildFileUri(Context context, FileInfo fileInfo) {
        return "file://" + fileInfo.path;
    }
}
