/*
 * Checks MovingAverageFilter, which averages a fixed window of sample arrays, and SmoothingFilter,
 * which blends each input with its last output by alpha.
 */
package com.pelvolio.parallaxwallpapers.wallpaper.filter;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FiltersTest {

    @Test
    public void movingAverageRampsUpOverWholeWindow() {
        MovingAverageFilter filter = new MovingAverageFilter(2, 3);
        filter.add(new float[]{3, 6});
        // Division is by the full window of 3 even with one sample: {3, 6} / 3 = {1, 2}.
        assertArrayEquals(new float[]{1, 2}, filter.average(), 1e-6f);
        filter.add(new float[]{6, 3});
        assertArrayEquals(new float[]{3, 3}, filter.average(), 1e-6f);
    }

    @Test
    public void movingAverageDropsOldestAndKeepsItsOwnCopy() {
        MovingAverageFilter filter = new MovingAverageFilter(1, 2);
        float[] reused = {2};
        filter.add(reused);
        // Editing the caller's array after add leaves the stored sample as 2, so the average of 2
        // and 4 is 3.
        reused[0] = 4;
        filter.add(reused);
        assertArrayEquals(new float[]{3}, filter.average(), 1e-6f);
        reused[0] = 6;
        filter.add(reused);
        // Adding 6 evicts the oldest sample 2: (4 + 6) / 2 = 5.
        assertArrayEquals(new float[]{5}, filter.average(), 1e-6f);
    }

    @Test
    public void smoothingBlendsInputWithPrevious() {
        SmoothingFilter filter = new SmoothingFilter(1);
        filter.setAlpha(0.25);
        filter.reset(new double[]{4});
        // 4 + 0.25 * (8 - 4) = 5, then the next call starts from 5: 5 + 0.25 * (8 - 5) = 5.75.
        assertArrayEquals(new double[]{5}, filter.smooth(new double[]{8}), 1e-9);
        assertArrayEquals(new double[]{5.75}, filter.smooth(new double[]{8}), 1e-9);
    }
}
