/*
 * Tests whether one string contains another regardless of case, by upper-casing both with
 * Locale.ROOT so the result does not depend on the device language.
 */
package com.rallerel.microstep.thirdparty.indexListview;

import java.util.Locale;

/**
 * Matches list entries against index keys.
 */
public class StringMatcher {

    /**
     * Whether value contains keyword, ignoring case.
     */
    public static boolean match(String value, String keyword) {
        return value.toUpperCase(Locale.ROOT).contains(keyword.toUpperCase(Locale.ROOT));
    }
}
