package androidx.profileinstaller;

enum FileSectionType {
	DEX_FILES(0),
	EXTRA_DESCRIPTORS(1),
	CLASSES(2),
	METHODS(3),
	AGGREGATION_COUNT(4);

	/**
	 * Each constant's fixed value, set once and returned by getValue().
	 */
	private final long value;

	FileSectionType(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
