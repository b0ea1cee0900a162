package com.ralvodor.performance.unit;

/**
 * The unit the rulers measure in; current is the one chosen in the panel.
 */
public abstract class MeasureUnit {

    public static MeasureUnit current = new Px();

    public abstract String getName();

    public static class Px extends MeasureUnit {
        @Override
        public String getName() {
            return "px";
        }
    }

    public static class Dp extends MeasureUnit {
        @Override
        public String getName() {
            return "dp";
        }
    }
}
