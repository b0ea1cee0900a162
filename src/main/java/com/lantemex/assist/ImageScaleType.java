package com.lantemex.assist;

/**
 * How a decoded image is scaled down: NONE keeps its size, IN_SAMPLE_INT subsamples it by an
 * integer factor to fit the target.
 */
public enum ImageScaleType {
    NONE, IN_SAMPLE_INT
}
