package com.mivalia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilTest {

    /** The gallery's durations and the player's clock: minutes and seconds, hours only from one hour on. */
    @Test
    public void stringForTimeAddsHoursOnlyFromOneHour() {
        assertEquals("01:05", CommonUtil.stringForTime(65_999));
        assertEquals("59:59", CommonUtil.stringForTime(3_599_000));
        assertEquals("1:00:00", CommonUtil.stringForTime(3_600_000));
        assertEquals("10:02:03", CommonUtil.stringForTime(36_123_000));
    }
}
