package com.kingja.mylibrary.util;

import java.math.BigDecimal;

/**
 * Decimal arithmetic on doubles without binary rounding noise (0.1 + 0.2 gives 0.3).
 */
public class BigDecimalUtil {

    private BigDecimalUtil() {
    }

    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }
}
