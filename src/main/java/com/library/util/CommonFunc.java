/*
 * Formats a double as fixed-decimal text, rounding half up, e.g. 2.345 with 2 decimals gives 2.35.
 */
package com.library.util;

import java.math.BigDecimal;

public class CommonFunc {

    /**
     * The value as text with the given number of decimals, rounded half up.
     */
    public static String fixText(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
