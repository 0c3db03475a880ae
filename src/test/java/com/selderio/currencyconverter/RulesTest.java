/*
 * Checks the price and number rules as static calls, without starting the app: BizConverter's
 * conversion, name lookup and trailing-zero trimming over a small rate list, and CommonUtils'
 * number formatting and input checks.
 */
package com.selderio.currencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selderio.core.utils.CommonUtils;
import com.selderio.currencyconverter.biz.BizConverter;
import com.selderio.currencyconverter.realmobject.RealCurrencyRate;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The pricing and number rules the main screen rests on. */
public class RulesTest {
    /**
     * Three rates on a USD base: 1 USD is 24000 VND or 0.8827 EUR.
     */
    private final List<RealCurrencyRate> rates = Arrays.asList(rate("USD", 1), rate("VND", 24000), rate("EUR", 0.8827));

    @Test
    public void convertRateFromToAndAcrossTheBase() {
        // With the base as source the amount is multiplied: 500000 × 24000 = 12000000000, compared
        // by value since the scale may differ.
        assertEquals(0, new BigDecimal("12000000000").compareTo(BizConverter.convertRate("USD", "VND", new BigDecimal("500000"), rates, 2)));
        // Codes match in any case; 24000 / 24000 gives 1.00 at scale 2.
        assertEquals(new BigDecimal("1.00"), BizConverter.convertRate("vnd", "USD", new BigDecimal("24000"), rates, 2));
        // Across the base: 1000 / 0.8827 × 24000 = 27189305.54 at scale 2, and below 1 / 0.8827 =
        // 1.133 at scale 3.
        assertEquals(new BigDecimal("27189305.54"), BizConverter.convertRate("EUR", "VND", new BigDecimal("1000"), rates, 2));
        assertEquals(new BigDecimal("1.133"), BizConverter.convertRate("EUR", "USD", BigDecimal.ONE, rates, 3));
        // A null amount gives null, while an empty rate list gives the amount back unchanged.
        assertNull(BizConverter.convertRate("EUR", "USD", null, rates, 3));
        assertEquals(BigDecimal.TEN, BizConverter.convertRate("EUR", "USD", BigDecimal.TEN, Collections.emptyList(), 3));
        // no rate for the source (GBP): no price
        assertNull(BizConverter.convertRate("GBP", "VND", BigDecimal.ONE, rates, 2));
        // Even with the base as target, a source with no rate gives null.
        assertNull(BizConverter.convertRate("GBP", "USD", BigDecimal.ONE, rates, 2));
    }

    @Test
    public void currencyNameAndTrailingZeros() {
        // The name is found by code in any case; an empty code gives an empty name.
        assertEquals("Name of EUR", BizConverter.getCurrencyName("eur", rates));
        assertEquals("", BizConverter.getCurrencyName("", rates));
        // Trailing zeros go only when every decimal is zero: 1500.00 becomes 1500, 1500.50 keeps
        // its zero, and 1.00005 stays whole though longer than scale 4.
        assertEquals(new BigDecimal("1500"), BizConverter.removeAllZeroAfterDecimal(new BigDecimal("1500.00"), 2));
        assertEquals(new BigDecimal("1500.50"), BizConverter.removeAllZeroAfterDecimal(new BigDecimal("1500.50"), 2));
        assertEquals(new BigDecimal("1.00005"), BizConverter.removeAllZeroAfterDecimal(new BigDecimal("1.00005"), 4));
        assertNull(BizConverter.removeAllZeroAfterDecimal(null, 2));
    }

    @Test
    public void numberFormatting() {
        // Commas every three digits with the sign kept; empty input gives empty output.
        assertEquals("1,234,567.89", CommonUtils.formatDecimal("1234567.89"));
        assertEquals("-123,456", CommonUtils.formatDecimal("-123456"));
        assertEquals("-123", CommonUtils.formatDecimal("-123"));
        assertEquals("", CommonUtils.formatDecimal(""));
        // Rounds to the given scale before grouping: 1234.567 gives 1,234.57 at 2 and 1,235 at 0;
        // null gives empty.
        assertEquals("1,234.57", CommonUtils.convertBigDecimal2String(new BigDecimal("1234.567"), 2));
        assertEquals("1,235", CommonUtils.convertBigDecimal2String(new BigDecimal("1234.567"), 0));
        assertEquals("", CommonUtils.convertBigDecimal2String(null, 2));
    }

    @Test
    public void numberChecks() {
        // Digits with at most one dot, at either end, pass; a sign, a second dot, a plus or empty
        // text fail.
        assertTrue(CommonUtils.isDecimal(".5") && CommonUtils.isDecimal("5.") && CommonUtils.isDecimal("12"));
        assertFalse(CommonUtils.isDecimal("1.2.3") || CommonUtils.isDecimal("-5") || CommonUtils.isDecimal("12+3") || CommonUtils.isDecimal(""));
        assertTrue(CommonUtils.isDecimalOrNegative("-5.2"));
        // A minus must be followed by a digit before any dot.
        assertFalse(CommonUtils.isDecimalOrNegative("-.5") || CommonUtils.isDecimalOrNegative("-"));
        assertTrue(CommonUtils.isNumeric("123") && !CommonUtils.isNumeric("1.5"));
        // Only checks that a null list does not throw.
        CommonUtils.removeDuplicates(null);
    }

    private static RealCurrencyRate rate(String code, double value) {
        // Every rate is from USD and named "Name of" plus its code, which the name lookup test
        // expects.
        RealCurrencyRate rate = new RealCurrencyRate();
        rate.setCurrencyBase("USD");
        rate.setCurrencyTo(code);
        rate.setCurrencyToName("Name of " + code);
        rate.setRate(value);
        return rate;
    }
}
