/*
 * Pins the behaviour of DateUtil.diff and of FilterUtil's password, mail and blank checks with
 * fixed inputs. Each test stands alone and needs no setup.
 */
package jp.co.torsavex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** 連絡帳(C2, C5)と設定(O11, O12)が頼る規則: 日の比較(時刻は見ない)、パスワードとメールアドレスの形式。空白だけの文字列 */
public class RulesTest {

    /**
     * Calendar months are zero-based, so at(2026, 3, 5, 23) is 5 April 2026 at 23:30:15. Minutes
     * and seconds are fixed, so only the day and hour vary between cases.
     */
    private static Calendar at(int y, int m, int d, int h) {
        Calendar c = Calendar.getInstance();
        c.set(y, m, d, h, 30, 15);
        return c;
    }

    @Test
    public void dayComparisonIgnoresTimeOfDay() {
        assertEquals(DateUtil.SAME, DateUtil.diff(at(2026, 3, 5, 23), at(2026, 3, 5, 1)));
        assertEquals(DateUtil.FAST, DateUtil.diff(at(2026, 3, 6, 0), at(2026, 3, 5, 23)));
        // Month 11, day 31 of 2025 is 31 December, one day before 1 January 2026, so the earlier
        // first argument gives SLOW across the year boundary.
        assertEquals(DateUtil.SLOW, DateUtil.diff(at(2025, 11, 31, 12), at(2026, 0, 1, 12)));
    }

    @Test
    public void passwordNeedsDigitLowerAndUpperOnly() {
        assertTrue(FilterUtil.isEffectivenessPassword("Abc123"));
        assertFalse(FilterUtil.isEffectivenessPassword("abc123"));
        assertFalse(FilterUtil.isEffectivenessPassword("ABC123"));
        assertFalse(FilterUtil.isEffectivenessPassword("Abcdef"));
        // The input has a digit, a lower-case and an upper-case letter yet fails, so one character
        // outside letters and digits rejects the password.
        assertFalse(FilterUtil.isEffectivenessPassword("Abc12_"));
        assertFalse(FilterUtil.isEffectivenessPassword(""));
    }

    @Test
    public void mailAddressCheck() {
        assertTrue(FilterUtil.isEffectivenessMail("parent.one+x@example.jp"));
        assertFalse(FilterUtil.isEffectivenessMail("parent@example"));
        assertFalse(FilterUtil.isEffectivenessMail("parent example@example.jp"));
    }

    @Test
    public void blanksOnlyAreSpace() {
        assertTrue(FilterUtil.isSpace(""));
        assertTrue(FilterUtil.isSpace("  "));
        // A full-width space followed by a newline still counts as blank.
        assertTrue(FilterUtil.isSpace("　\n"));
        assertFalse(FilterUtil.isSpace(" a "));
    }
}
