/*
 * Builds a floating-flower effect: each call to addFlower adds a small random flower icon near the
 * bottom centre of this layout and animates it upward to a random point on the top edge. The icon
 * follows a cubic Bézier path whose first control point lies in the upper half and whose second
 * lies in the lower half. While it moves, it also fades and tilts, and it is removed when the
 * combined animation ends or is cancelled. The two Random fields are shared across all flowers,
 * and the view must already be laid out because positions come from getWidth and getHeight.
 */
package com.ralvodor.sharelibrary.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.DensityUtil;

import java.util.Random;

/**
 * <p/>
 * 描述:给我花动画
 */
public class FlowersAnimator extends FrameLayout {

    /**
     * Eleven icons; addFlower picks one with flowerRandom.nextInt(11), so that bound must match
     * this array's length.
     */
    int[] flowerIcons = {R.drawable.icon_demo_flower_1, R.drawable.icon_demo_flower_2, R.drawable.icon_demo_flower_3, R.drawable.icon_demo_flower_4
            , R.drawable.icon_demo_flower_5, R.drawable.icon_demo_flower_6, R.drawable.icon_demo_flower_7, R.drawable.icon_demo_flower_8, R.drawable.icon_demo_flower_9
            , R.drawable.icon_demo_flower_10, R.drawable.icon_demo_flower_11};

    public FlowersAnimator(@NonNull Context context) {
        super(context);
        initRandoms();
    }

    public FlowersAnimator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRandoms();
    }

    public FlowersAnimator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRandoms();
    }

    /**
     * Drives start scale, control points, end x and rotation direction, while flowerRandom only
     * picks the icon.
     */
    Random random;
    Random flowerRandom;

    private void initRandoms() {
        random = new Random();
        flowerRandom = new Random();
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFlower();
            }
        });
    }

    public void addFlower() {

        // Caps live flowers at about 300 children so rapid calls cannot grow the view tree without
        // limit; extra calls are silently dropped.
        if (getChildCount() > 300) {
            return;
        }

        Context context = getContext();
        ImageView imageView = new ImageView(context);
        // Each flower is an 18dp square, and getStartPoint offsets by 9dp, half of that, to centre
        // it horizontally.
        LayoutParams layoutParam = new LayoutParams(DensityUtil.dip2px(context, 18), DensityUtil.dip2px(context, 18));
        int rand = flowerRandom.nextInt(11);
        imageView.setImageResource(flowerIcons[rand]);
        imageView.setLayoutParams(layoutParam);
        addView(imageView);

        animateFlower(imageView);
    }

    private void animateFlower(final ImageView imageView) {
        PointF startPoint = getStartPoint(getContext());
        PointF controlPoint1 = getRandomPoint(0);
        PointF controlPoint2 = getRandomPoint(1);
        PointF endPoint = getRandomTopPoint();
        // Scale falls in [1.0, 2.0), so a flower is drawn between one and almost two times its
        // 18dp size.
        float scaleValue = 1.0f + random.nextFloat();
        imageView.setScaleX(scaleValue);
        imageView.setScaleY(scaleValue);

        AnimatorSet set = new AnimatorSet();

        // Move runs 2000ms, fade waits 500ms then runs 1500ms so it also finishes at 2000ms, and
        // rotation finishes after 1000ms; the set ends with the longest child.
        set.playTogether(createMoveAnimator(imageView, controlPoint1, controlPoint2, startPoint, endPoint), createFadeAnimator(imageView), createRotateAnimator(imageView));
        // Removing the ImageView on both end and cancel keeps finished flowers from piling up and
        // counting toward the 300-child cap.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                removeView(imageView);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(imageView);
            }

        });
        set.start();
    }


    /**
     * setX/setY place the view's top-left corner. With width 1080 at 3x density, offset is 27px
     * and x is 540 - 27 = 513; y is the height minus 96px.
     */
    private PointF getStartPoint(Context context) {
        int width = getWidth();
        int height = getHeight();
        int offset = DensityUtil.dip2px(context, 9);
        int dx = (width >> 1) - offset;
        int dy = height - DensityUtil.dip2px(context, 32);
        return new PointF(dx, dy);
    }

    private PointF getRandomTopPoint() {
        float px = random.nextFloat();
        int x = (int) (getWidth() * px);
        return new PointF(x, 0);
    }

    /**
     * Range 0 yields a point in the upper half and any other value one in the lower half; x spans
     * the full width either way.
     */
    private PointF getRandomPoint(int range) {
        return randomPointWithin(range, new PointF(getWidth(), getHeight()));
    }

    private PointF randomPointWithin(int range, @NonNull PointF top) {
        PointF retPoint = new PointF();
        retPoint.x = random.nextFloat() * top.x;

        float half = top.y / 2;

        // With height 1000, half is 500: range 0 gives y in [0, 500) and range 1 gives y in [500,
        // 1000).
        float sum = random.nextFloat() * half;
        if (0 != range) {
            sum += half;
        }
        retPoint.y = sum;

        return retPoint;
    }


    private ValueAnimator createFadeAnimator(final ImageView imageView) {
        // Alpha goes from fully opaque to invisible; because of the start delay the flower stays
        // opaque for the first 500ms.
        ValueAnimator fade = ValueAnimator.ofFloat(1.0f, 0.0f);
        fade.setStartDelay(500);
        fade.setDuration(1500);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float aFloat = (Float) animation.getAnimatedValue();
                imageView.setAlpha(aFloat);
            }
        });
        return fade;
    }

    private ValueAnimator createRotateAnimator(final ImageView imageView) {
        ValueAnimator valueAnimator;
        // A coin flip picks the direction, and the update listener scales the 0..±1 value to a
        // final tilt of -30 or +30 degrees, which is kept after the rotation ends.
        if (random.nextBoolean()) {
            valueAnimator = ValueAnimator.ofFloat(0.0f, -1.0f);
        } else {
            valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        }
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float aFloat = (Float) animation.getAnimatedValue();
                aFloat = aFloat * 30;
                imageView.setRotation(aFloat);
            }
        });
        return valueAnimator;
    }

    private ValueAnimator createMoveAnimator(@NonNull final View view, @Nullable PointF cp1
            , @Nullable PointF cp2, @Nullable PointF startPoint, @NonNull PointF endPoint) {
        BezierEvaluator bezierEvaluator = new BezierEvaluator(cp1, cp2);
        // ValueAnimator passes its interpolated fraction as t to BezierEvaluator, which returns a
        // new PointF each frame; the listener writes it into the view's X and Y.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(bezierEvaluator, startPoint, endPoint);
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF animatedValue = (PointF) animation.getAnimatedValue();
                view.setX(animatedValue.x);
                view.setY(animatedValue.y);
            }
        });
        return valueAnimator;
    }

    /**
     * Cubic Bézier evaluator with fixed control points; start and end come from the animator. Both
     * control points must be non-null, since interpolate reads their coordinates directly.
     */
    public static class BezierEvaluator implements TypeEvaluator {
        private PointF controlPoint1;
        private PointF controlPoint2;

        @Override
        public Object evaluate(float t, Object startValue, Object endValue) {
            return interpolate(t, (PointF) startValue, (PointF) endValue);
        }

        public BezierEvaluator(PointF cp1, PointF cp2) {
            this.controlPoint1 = cp1;
            this.controlPoint2 = cp2;
        }

        public PointF interpolate(float t, PointF startPoint, PointF endPoint) {
            float oneMinusT = 1 - t;
            PointF point = new PointF();
            // At t=0 this yields startPoint and at t=1 endPoint; at t=0.5 each weight becomes 1/8,
            // 3/8, 3/8, 1/8, giving (start + 3·cp1 + 3·cp2 + end) / 8.
            point.x = oneMinusT * oneMinusT * oneMinusT * (startPoint.x) + 3 * oneMinusT * oneMinusT * t * controlPoint1.x + 3 * oneMinusT * t * t * controlPoint2.x + t * t * t * (endPoint.x);

            point.y = oneMinusT * oneMinusT * oneMinusT * (startPoint.y) + 3 * oneMinusT * oneMinusT * t * controlPoint1.y +
                    3 * oneMinusT * t * t * controlPoint2.y + t * t * t * (endPoint.y);

            return point;
        }

    }

}
