/*
 * Holds the QR scan result extra key and distinct request codes for the scan screen and the camera
 * permission.
 */
package com.branevel.scan;

/**
 * 存放一些常量的地方。
 */
class Constant {

    public static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    // 打开二维码扫描页面
    public static final int REQ_QR_CODE = 11002;
    // 请求相机权限
    public static final int REQ_PERM_CAMERA = 11003;


}
