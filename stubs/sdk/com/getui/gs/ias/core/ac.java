// Stand-in for the Getui GS SDK's config/state class ac (not served by any registry): the statistics
// session (sid K, key material L, etype M, expiry N in epoch ms), the app id c and the key-exchange URL V.
// V has no default address: whoever starts the client sets it.
package com.getui.gs.ias.core;

public class ac {
    public static String c;
    public static String K;
    public static String L;
    public static String M;
    public static long N;
    public static String V;
}
