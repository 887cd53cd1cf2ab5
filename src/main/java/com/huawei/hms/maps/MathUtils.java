/*
 * Small numeric helpers built on Double.compare and the NaN and infinity checks, plus a lookup of
 * a resource provider's config.
 */
package com.huawei.hms.maps;

class MathUtils extends ObjectBase {
    static double min(double d1, double d2) {
        if (Double.compare(d1, d2) > 0) {
            return d2;
        }
        return d1;
    }

    /**
     * Returns v1 only when 0 < v1 <= v2, otherwise v3. For example (5, 10, 1) gives 5, while (0,
     * 10, 1) and (12, 10, 1) give 1.
     */
    static double selectInRange(double v1, double v2, double v3) {
        if (Double.compare(v1, 0.0d) > 0 && Double.compare(v1, v2) <= 0) {
            return v1;
        }
        return v3;
    }

    static ResourceConfig getResourceConfig(ResourceProvider resourceProvider){
        return resourceProvider.getConfig();
    }

    static boolean isFiniteDouble(double value) {
        return !Double.isNaN(value) && !Double.isInfinite(value);
    }
    
    static boolean isFiniteFloat(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }
}
