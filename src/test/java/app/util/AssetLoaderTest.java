/*
 * Checks formatting a duration as minutes and seconds, the greatest common divisor, reduction of a
 * negative fraction and integer scaling by a float.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import expr.Fraction;

public class AssetLoaderTest {

	@Test
	public void formatsDurationsAndReducesFractions() {
		assertEquals("1:23", AssetLoader.formatTime(83000));
		// 5999 ms is cut down to 5 seconds, not rounded up, and 3660000 ms shows as 61 minutes
		// with no hour field.
		assertEquals("0:05", AssetLoader.formatTime(5999));
		assertEquals("61:00", AssetLoader.formatTime(3660000));
		assertEquals(6, AssetLoader.gcd(18, 12));
		assertEquals("-3/2", new Fraction(-6, 4).toString());
		// 20 × 0.7 gives 14.
		assertEquals(14, AssetLoader.scale(20, 0.7f));
	}
}
