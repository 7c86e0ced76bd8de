/*
 * Pins the text rules for item names, relative times and counts as plain JVM tests.
 */
package app.norvatra

import app.contextutil.formatCount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date
import java.util.Locale

class TextRulesTest {

    @Test
    fun itemNamesNeedMoreThanOneLetterAndNoOverlongWord() {
        assertFalse(ItemNameValidator.isValidName("   "))
        assertFalse(ItemNameValidator.isValidName("a"))
        assertTrue(ItemNameValidator.isValidName("7"))
        assertFalse(ItemNameValidator.isValidName("my " + "x".repeat(41)))
        assertTrue(ItemNameValidator.isValidName("see http://" + "x".repeat(60)))
    }

    @Test
    fun timeAgoTakesSecondsOrMilliseconds() {
        val nowSeconds = Date().time / 1000.0
        assertEquals("5m ago", formatTimeAgo(nowSeconds - 300))
        // 7300 seconds, given in milliseconds, is two hours and a bit, shown in whole hours. A
        // time in the future gives an empty string.
        assertEquals("2h ago", formatTimeAgo((nowSeconds - 7300) * 1000))
        assertEquals("", formatTimeAgo(nowSeconds + 600))
    }

    @Test
    fun countsGetAThousandsSuffix() {
        // Fixes the decimal separator to a point so the expected strings match.
        Locale.setDefault(Locale.US)
        assertEquals("-", formatCount(0, "-"))
        assertEquals("999", formatCount(999, "-"))
        assertEquals("1.5k", formatCount(1500, "-"))
        assertEquals("2.5M", formatCount(2_500_000, "-"))
    }
}
