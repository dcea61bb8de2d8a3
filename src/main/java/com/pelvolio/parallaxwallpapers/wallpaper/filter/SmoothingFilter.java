/*
 * Exponential smoothing of a fixed-length vector: each output blends the new input with the
 * previous output, weighted by alpha, and becomes the state for the next call.
 */
package com.pelvolio.parallaxwallpapers.wallpaper.filter;

public class SmoothingFilter {

    private final int size;
    private double[] smoothed;
    private double alpha;

    public SmoothingFilter(int size) {
        this.size = size;
        this.smoothed = new double[size];
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void reset(double[] value) {
        this.smoothed = value.clone();
    }

    public double[] smooth(double[] input) {
        double[] result = new double[size];
        for (int i = 0; i < size; i++) {
            // Alpha is 0 until setAlpha runs, which returns the stored state unchanged; with alpha
            // 0.2, input 10 and state 0 the result is 2.
            result[i] = alpha * input[i] + (1 - alpha) * smoothed[i];
        }
        smoothed = result.clone();
        return result;
    }
}
