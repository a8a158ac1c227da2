/*
 * Serializable carousel settings holding an image's height, its width and its link url.
 */
package com.branevel.widget;

import java.io.Serializable;

/**
 * 轮播图配置信息
 * 高度
 * 宽度
 * 链接
 */

public class RolloutInfo implements Serializable {

    public float height;

    public float width;

    /**
     * url
     */
    public String url;
}
