/*
 * Checks two utilities. getRandomNumber gives values from min up to but not including max, gives
 * min when both bounds are equal, and gives -1 for reversed bounds, a negative min, or 0 and 0.
 * The fit ratio is the smaller of the width and height scale factors and the full ratio the
 * larger; both are 0 when a base size is 0.
 */
package evtaza.brain.tuner.lite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void randomNumberStaysFromMinToBelowMaxOrIsMinusOne() {
		// Five slots let each drawn value be used as its own index.
		boolean[] seen = new boolean[5];
		for (int i = 0; i < 500; i++) {
			int n = Utils.getRandomNumber(2, 5);
			assertTrue(n >= 2 && n < 5);
			seen[n] = true;
		}
		// 500 draws over three values make missing one of them practically impossible.
		assertTrue(seen[2] && seen[3] && seen[4]);
		assertEquals(3, Utils.getRandomNumber(3, 3));
		assertEquals(-1, Utils.getRandomNumber(5, 2));
		assertEquals(-1, Utils.getRandomNumber(-1, 2));
		assertEquals(-1, Utils.getRandomNumber(0, 0));
	}

	@Test
	public void fitTakesTheSmallerRatioAndFullTheLarger() {
		MultiResolutionManager manager = MultiResolutionManager.getMultiResolutionManagerInstance();
		// From 480x800 to 720x1280 the width scales by 1.5 and the height by 1.6.
		manager.setScalingRatio(480, 800, 720, 1280);
		assertEquals(1.5f, manager.getFitScreenRatio(), 0);
		assertEquals(1.6f, manager.getFullScreenRatio(), 0);
		// Turned to 1280x720, the width scales by about 2.667 and the height by 0.9.
		manager.setScalingRatio(480, 800, 1280, 720);
		assertEquals(0.9f, manager.getFitScreenRatio(), 0);
		assertEquals(1280f / 480f, manager.getFullScreenRatio(), 0);
		manager.setScalingRatio(480, 0, 720, 1280);
		// A base height of 0 gives 0 for both ratios rather than infinity.
		assertEquals(0f, manager.getFitScreenRatio(), 0);
		assertEquals(0f, manager.getFullScreenRatio(), 0);
	}
}
