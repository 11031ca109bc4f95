/*
 * Pins how version strings order. compareVersion compares dot-separated parts as numbers, so
 * "1.10" is above "1.9"; missing parts equal zero, "x" ties with 0 and null ranks lowest.
 * compareVersionWithString also orders letter suffixes, putting "1.0b" above "1.0a".
 */
package com.albevel.moe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppUtilsTest {

    @Test
    public void versionsCompareByNumberPartByPart() {
        assertTrue(AppUtils.compareVersion("1.10", "1.9") > 0);
        assertTrue(AppUtils.compareVersion("1.9.9", "2") < 0);
        assertEquals(0, AppUtils.compareVersion("1.0", "1"));
        assertEquals(0, AppUtils.compareVersion("1.x", "1.0"));
        assertTrue(AppUtils.compareVersion("1.0.1", null) > 0);
        assertTrue(AppUtils.compareVersionWithString("1.10.0", "1.9.2") > 0);
        assertTrue(AppUtils.compareVersionWithString("1.0b", "1.0a") > 0);
        assertEquals(0, AppUtils.compareVersionWithString("2.0", "2.0.0"));
        assertTrue(AppUtils.compareVersionWithString("2.0", "2.0.1") < 0);
    }
}
