package com.elvito.wallswitch.common;

/**
 * Anything BetterRandom can pick from. Its priority is its weight and is summed with the others to
 * set the draw range.
 */
public interface BetterRandomItem {
	/**
	 * Gets the relative priority of this item for the {@link BetterRandom} class
	 * 
	 * @return value specifying relative priority. Higher values increase the probability of a value being picked during the
	 *         psuedo-random selection process.
	 * 
	 */
	public int getPriority();

	/**
	 * Sets the relative priority for this item.
	 * 
	 * @param relativePriority
	 *            value specifying relative priority. Higher values increase the probability of a value being picked during the
	 *            psuedo-random selection process.
	 */
	public void setPriority(int relativePriority);
}
