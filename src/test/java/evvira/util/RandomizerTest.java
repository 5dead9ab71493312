/*
 * Seeds the shuffler with 1 so the run repeats, draws 24000 shuffles of four seats, and expects
 * all 24 orders to appear about 1000 times each, within 900 to 1100.
 */
package evvira.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RandomizerTest {

	/** 4席の並び24通りは、どれも同じくらい出る。 */
	@Test
	public void shuffleIsUniform() {
		Randomizer.initialize(1);
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (int i = 0; i < 24000; i++) {
			counts.merge(Arrays.toString(Randomizer.shuffle(4)), 1, Integer::sum);
		}
		assertEquals(24, counts.size());
		for (int count : counts.values()) {
			assertTrue(count + "回", count > 900 && count < 1100);
		}
	}
}
