/**
 * Fixed-capacity key-value store that writes slots in round-robin order, so once it is full each
 * put overwrites the oldest slot. A lookup scans the filled slots from index 0 and returns the
 * value of the first matching key, or null.
 */
public final class Cache {
	private Object[] values;
	private String[] keys;
	private int capacity;
	private int size;
	private int nextSlot = -1;

	public Cache(int capacity) {
		this.capacity = capacity;
		this.values = new Object[this.capacity];
		this.keys = new String[this.capacity];
		this.size = 0;
		this.nextSlot = -1;
	}

	/**
	 * With capacity 3, the fourth put lands in slot 0 and size stays at 3, so duplicate keys can
	 * coexist until overwritten.
	 */
	public final void put(Object value, String key) {
		++this.nextSlot;
		if (this.nextSlot >= this.capacity) {
			this.nextSlot = 0;
		}

		this.values[this.nextSlot] = value;
		this.keys[this.nextSlot] = key;
		if (this.size < this.capacity) {
			++this.size;
		}

	}

	public final void clear() {
		for (int i = 0; i < this.size; ++i) {
			this.values[i] = null;
			this.keys[i] = null;
		}

		this.size = 0;
		this.nextSlot = -1;
		System.gc();
	}

	public final Object get(String key) {
		for (int i = 0; i < this.size; ++i) {
			if (this.keys[i].equals(key)) {
				return this.values[i];
			}
		}

		return null;
	}
}
