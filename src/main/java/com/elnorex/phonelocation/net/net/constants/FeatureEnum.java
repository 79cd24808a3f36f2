/*
 * Constant names are matched as text by CacheUtils.canUse, so renaming a constant breaks the
 * match.
 */
package com.elnorex.phonelocation.net.net.constants;

public enum FeatureEnum {
    LOCATION
}
