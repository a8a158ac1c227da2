/*
 * Holds a custom permission name as a compile-time string constant.
 */
package com.branevel;

public final class Manifest {
    public static final class permission  {
        public static final String wanwuriji="getui.permission.GetuiService.com.branevel.wanwuriji";
    }
}
