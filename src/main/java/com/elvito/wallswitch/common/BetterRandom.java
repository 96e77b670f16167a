package com.elvito.wallswitch.common;

import java.util.List;
import java.util.Random;

/**
 * Picks an item at random, weighted by priority. With priorities 1 and 3, the target is drawn from
 * 0..3: target 0 picks the first item and 1 to 3 pick the second.
 */
public class BetterRandom {
	/**
	 * Chooses one of the items in {@link items} randomly.
	 * 
	 * @param items
	 *            The list of items to choose from.
	 * @return The randomly chosen item.
	 */
	public static BetterRandomItem choice(List<BetterRandomItem> items) {
		if ((items == null) || (items.size() == 0))
			throw new IllegalArgumentException("items is null or empty");

		int totalPriority = 0;
		for (int i = 0; i < items.size(); i++) {
			totalPriority += items.get(i).getPriority();
		}

		// A total that overflowed past Integer.MAX_VALUE, or is not positive, is clamped so nextInt
		// gets a positive bound.
		if (totalPriority < 1)
			totalPriority = Integer.MAX_VALUE - 1;

		int target = new Random().nextInt(totalPriority);

		int cumulativePriority = 0;
		for (int i = 0; i < items.size(); i++) {
			cumulativePriority += items.get(i).getPriority();

			if (cumulativePriority > target)
				return items.get(i);
		}

		// we probably should never get here but return the last item just in case it does
		return items.get(items.size() - 1);
	}
}
