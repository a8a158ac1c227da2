/*
 * Constant string keys, each equal to its own name, for the stored WeChat open ID, union ID and
 * display name.
 */
package net;

/**
 * Keys of values kept in DataCenterManager.
 */
public class KeyFlag {
    public static final String WECHAT_OPON_ID = "WECHAT_OPON_ID";
    public static final String WECHAT_UNION_ID = "WECHAT_UNION_ID";
    public static final String WECHAT_NAME = "WECHAT_NAME";
}
