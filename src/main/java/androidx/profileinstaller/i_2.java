package androidx.profileinstaller;

enum i_2 {
	DEX_FILES(0),
	EXTRA_DESCRIPTORS(1),
	CLASSES(2),
	METHODS(3),
	AGGREGATION_COUNT(4);

	/**
	 * Each constant's fixed value, set once and returned by b().
	 */
	private final long c;

	i_2(long c) {
		this.c = c;
	}

	public long b() {
		return c;
	}
}
