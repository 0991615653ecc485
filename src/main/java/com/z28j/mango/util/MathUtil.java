package com.z28j.mango.util;

public class MathUtil {
    /**
     * 按指定小数位精度截断浮点数。
     *
     * @param count     想要截断的浮点数
     * @param precision 精度。如，保留 2 位小数，precision=2。
     */
    public static float truncateFloat(float count, int precision) {
        long p = (long) Math.pow(10, precision);
        // Truncates toward zero. For example, 3.789 with precision 2 gives (int) 378.9 = 378, then
        // 378 / 100 = 3.78. Scaled values must fit in an int.
        return (int) (count * p) / (float) p;
    }
}
