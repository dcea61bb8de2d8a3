/*
 * Keeps the most recent vectors in a fixed ring buffer and reports their element-wise mean,
 * updating a running sum per element so each add costs one pass instead of a full re-sum.
 */
package com.pelvolio.parallaxwallpapers.wallpaper.filter;

public class MovingAverageFilter {
    private final float[][] history;
    private final int windowSize;
    private final int vectorSize;
    private final float[] sum;
    private int index = 0;

    public MovingAverageFilter(int vectorSize, int windowSize) {

        this.windowSize = windowSize;
        this.vectorSize = vectorSize;
        history = new float[windowSize][vectorSize];
        sum = new float[vectorSize];

        for (int i = 0; i < windowSize; i++) {
            for (int j = 0; j < vectorSize; j++) {
                history[i][j] = 0;
            }
        }
    }

    public void add(float[] vector) {
        for (int i = 0; i < vectorSize; i++) {
            // Subtract the outgoing vector in this slot before overwriting it; slots start at
            // zero, so nothing real is removed until the ring wraps.
            sum[i] -= history[index][i];
        }
        history[index] = vector.clone();
        for (int i = 0; i < vectorSize; i++) {
            sum[i] += vector[i];
        }
        index++;
        if (index == windowSize) index = 0;
    }

    public float[] average() {
        float[] result = new float[vectorSize];
        for (int i = 0; i < vectorSize; i++) {
            // Divides by the full window even before it fills: with window 5, a single added value
            // of 10 averages to 2.
            result[i] = sum[i] / windowSize;
        }
        return result;
    }
}
