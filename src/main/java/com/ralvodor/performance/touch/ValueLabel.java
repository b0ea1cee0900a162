/*
 * Pairs a float value with a text label; the setters return this so calls can be chained.
 */
package com.ralvodor.performance.touch;

import java.util.LinkedList;
import java.util.List;

public class ValueLabel {
    private static List<ValueLabel> pool = new LinkedList<>();

    private float value;
    private String label;

    private ValueLabel() {
    }

    /**
     * The int value is widened to float.
     */
    public ValueLabel(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public ValueLabel setValue(float value) {
        this.value = value;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public ValueLabel setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Returns a fresh instance on each call, with value 0 and label null until set.
     */
    public static ValueLabel obtain() {
        return new ValueLabel();
    }

    @Override
    public String toString() {
        // Prints the float form, so new ValueLabel(3, "ms") gives "3.0 ms".
        return value + " " + label;
    }
}
