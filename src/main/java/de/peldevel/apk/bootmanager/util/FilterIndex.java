package de.peldevel.apk.bootmanager.util;

/**
 * Maps the rows the list shows to their positions in the loaded app list while a search filter is
 * applied.
 */
public class FilterIndex {
	public static final Object lock = new Object();
	private static int[] positions = new int[0];
	private static int size = 0;

	/**
	 * Starts an empty index for a list of the given length.
	 */
	public static void reset(int length) {
		synchronized (lock) {
			positions = new int[length];
			size = 0;
		}
	}

	public static void add(int realPosition) {
		synchronized (lock) {
			positions[size++] = realPosition;
		}
	}

	/**
	 * Every row is shown in list order.
	 */
	public static void showAll(int length) {
		synchronized (lock) {
			reset(length);
			for (int i = 0; i < length; i++) add(i);
		}
	}

	public static int count() {
		synchronized (lock) {
			return size;
		}
	}

	public static int toRealPosition(int shownPosition) {
		synchronized (lock) {
			return positions[shownPosition];
		}
	}
}
