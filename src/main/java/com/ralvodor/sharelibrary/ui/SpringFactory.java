/*
 * Creates Rebound springs, each from a new SpringSystem, and configures them with Origami tension
 * and friction values. Every method except the scale one returns a spring with no view bound. The
 * caller must attach a listener and set end values to animate anything.
 */
package com.ralvodor.sharelibrary.ui;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class SpringFactory {

    public static Spring createScaleSpring(final View view) {
        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(
                SpringConfig.fromOrigamiTensionAndFriction(40, 6));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // The spring value is used directly as the scale factor. For example, a value of 1
                // draws the view at full size and 0 shrinks it to nothing.
                float mappedValue = (float) spring.getCurrentValue();
                // Scale from the view's top-right corner.
                view.setPivotX(view.getWidth());
                view.setPivotY(0);
                view.setScaleX(mappedValue);
                view.setScaleY(mappedValue);
            }
        });
        return spring;
    }


    /**
     * The listener is attached as given and must apply spring updates itself.
     */
    public static Spring createSpringWithListener(SimpleSpringListener listener) {
        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(
                SpringConfig.fromOrigamiTensionAndFriction(30, 8));
        spring.addListener(listener);
        return spring;
    }

    public static Spring createDefaultSpring() {
        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(
                SpringConfig.fromOrigamiTensionAndFriction(30, 8));
        return spring;
    }

    public static Spring createSpringWithTension(double tension, double friction) {
        Spring spring = SpringSystem.create().createSpring();
        spring.setSpringConfig(
                SpringConfig.fromOrigamiTensionAndFriction(tension, friction));
        return spring;
    }
}
