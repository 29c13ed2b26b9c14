/*
 * Unit tests of DomicileCalculator.calcularPrecioDomicilio, which takes an order price and a fee
 * rule made of pipe-separated parts after a name. Each part puts a condition on the price P, with
 * the fee after the colon, and L sets a cap.
 */
package com.mivirel.android.limadelivery.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DomicileCalculatorTest {

    @Test
    public void lastMatchingConditionGivesTheFee() {
        String rule = "fee|P<50000:5000|P>=50000:0|L:8000";
        assertEquals(5000, DomicileCalculator.calcularPrecioDomicilio(30000, rule), 0);
        assertEquals(0, DomicileCalculator.calcularPrecioDomicilio(60000, rule), 0);
        // At 30000 both P and P<=40000 match, and the later part gives 3000.
        assertEquals(3000, DomicileCalculator.calcularPrecioDomicilio(30000, "fee|P:5000|P<=40000:3000|L:8000"), 0);
    }

    @Test
    public void formulaIsRoundedAndCapped() {
        // 30000 × 0.1 is 3000. For 100000, 100000 × 0.1 is 10000, which the L cap cuts to 8000.
        assertEquals(3000, DomicileCalculator.calcularPrecioDomicilio(30000, "fee|P:P*0.1|L:8000"), 0);
        assertEquals(8000, DomicileCalculator.calcularPrecioDomicilio(100000, "fee|P:P*0.1|L:8000"), 0);
        assertEquals(2500, DomicileCalculator.calcularPrecioDomicilio(5000, "fee|P:P/2|L:8000"), 0);
    }

    @Test
    public void connectorsJoinTwoComparisons() {
        String and = "fee|P:7000|P>10000yP<20000:4000|L:9000";
        // 15000 passes both P>10000 and P<20000, giving 4000. 25000 fails P<20000 and keeps the
        // plain P fee of 7000.
        assertEquals(4000, DomicileCalculator.calcularPrecioDomicilio(15000, and), 0);
        assertEquals(7000, DomicileCalculator.calcularPrecioDomicilio(25000, and), 0);
        String or = "fee|P:7000|P<10000oP>20000:1000|L:9000";
        assertEquals(1000, DomicileCalculator.calcularPrecioDomicilio(25000, or), 0);
        assertEquals(7000, DomicileCalculator.calcularPrecioDomicilio(15000, or), 0);
    }

    @Test
    public void eachRuleHasOnlyItsOwnCapAndAPriceOutsideEveryRangeCostsNothing() {
        assertEquals(8000, DomicileCalculator.calcularPrecioDomicilio(100000, "fee|P:P*0.1|L:8000"), 0);
        assertEquals(10000, DomicileCalculator.calcularPrecioDomicilio(100000, "fee|P:P*0.1"), 0);
        // At 60000 no part matches, so the fee is 0.
        assertEquals(0, DomicileCalculator.calcularPrecioDomicilio(60000, "fee|P<50000:5000"), 0);
    }
}
