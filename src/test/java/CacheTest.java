/*
 * A two-entry cache given three puts keeps only the last two, each read back by its second
 * argument, and clear then empties it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CacheTest {

    @Test
    public void fullRingOverwritesTheOldestEntry() {
        Cache cache = new Cache(2);
        cache.put("one", "a");
        cache.put("two", "b");
        cache.put("three", "c");
        assertNull(cache.get("a"));
        assertEquals("two", cache.get("b"));
        assertEquals("three", cache.get("c"));
        cache.clear();
        assertNull(cache.get("c"));
    }
}
