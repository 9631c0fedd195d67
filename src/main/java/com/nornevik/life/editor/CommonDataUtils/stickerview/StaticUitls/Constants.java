/*
 * Request codes and the two preference keys that the ad gates in AppUtils read.
 */
package com.nornevik.life.editor.CommonDataUtils.stickerview.StaticUitls;

/**
 * Request codes and preference keys shared by the activities.
 */
public final class Constants {

    /**
     * The codes 1001 to 1005 differ from each other and from AppLinks.REQUEST_CODE, which is 111.
     */
    public static final int REQUEST_MY_WORKS = 1001;
    public static final int REQUEST_GALLERY = 1002;
    public static final int REQUEST_CAMERA = 1003;
    public static final int REQUEST_IDEAS = 1004;
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 1005;

    public static final String KEY_AD_STATUS = "ad_status";
    public static final String KEY_NO_SERVICE = "no_service";

    private Constants() {
    }
}
