/*
 * Checks BetterRandom.choice, which draws one item from a list weighted by priority. A higher
 * priority must win more often, and a single item or priorities whose sum passes Integer.MAX_VALUE
 * must still give a member of the list. An empty list must throw IllegalArgumentException.
 */
package com.elvito.wallswitch.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BetterRandomTest {
	private static class Item implements BetterRandomItem {
		private int mPriority;

		Item(int priority) {
			mPriority = priority;
		}

		public int getPriority() {
			return mPriority;
		}

		public void setPriority(int priority) {
			mPriority = priority;
		}
	}

	@Test
	public void higherPrioritiesArePickedMoreOften() {
		Item low = new Item(1);
		Item high = new Item(1000);
		List<BetterRandomItem> items = Arrays.<BetterRandomItem>asList(low, high);
		int highPicks = 0;
		for (int i = 0; i < 1000; i++) {
			if (BetterRandom.choice(items) == high) {
				highPicks++;
			}
		}
		// With weights 1 and 1000, proportional picks give high 1000 of every 1001 draws, about
		// 999 in 1000; the bound of 950 leaves room for chance.
		assertTrue(highPicks > 950);
	}

	@Test
	public void aSingleItemOrAnOverflowingTotalStillGivesAnItem() {
		Item only = new Item(3);
		assertSame(only, BetterRandom.choice(Arrays.<BetterRandomItem>asList(only)));
		// Two MAX_VALUE priorities add up past the int range, so a total kept as an int would wrap
		// to a negative number.
		List<BetterRandomItem> huge = Arrays.<BetterRandomItem>asList(new Item(Integer.MAX_VALUE), new Item(Integer.MAX_VALUE));
		assertTrue(huge.contains(BetterRandom.choice(huge)));
	}

	@Test(expected = IllegalArgumentException.class)
	public void anEmptyListIsRefused() {
		BetterRandom.choice(Collections.<BetterRandomItem>emptyList());
	}
}
