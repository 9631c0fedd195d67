package com.nornevik.life.editor.CommonDataUtils.stickerview.model;

/**
 * The server configuration read through Gson. JSON names equal the field names.
 */
public class ConfigResponse {

    // 1 or 2: the service is available; 3: no service
    public int statusCode;
    public int disabledAd;
    // may be null
    public MetaValues metaValues;

    /**
     * Update information.
     */
    public static class MetaValues {
        public int updateType;
        public int versionCode;
        public String updateMessage;
    }
}
