/*
 * Finds the colour that a default notification title is drawn in. It builds a probe notification
 * titled "titleprobe", inflates its content view into a throwaway FrameLayout, and reads the title
 * TextView's colour. hasLightTitle compares that colour with black and keeps the verdict in static
 * fields. Only the first call inflates views; once callCount is above zero, later calls reuse
 * colorSimilar.
 */
package com.ralvodor.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressWarnings("WeakerAccess")
public class NotificationTitleColor {
    private static String probeTitle = "titleprobe";
    private static boolean colorSimilar;
    private static int probeColor;
    public static int callCount = 0;

    private static int findTitleColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(probeTitle);
        Notification notification = builder.build();
        // From API 24 on, build() leaves contentView empty for an app that targets 24 or newer.
        android.widget.RemoteViews content = notification.contentView != null ? notification.contentView
                : Notification.Builder.recoverBuilder(context, notification).createContentView();
        ViewGroup view = (ViewGroup) content.apply(context, new FrameLayout(context));
        TextView text = null;
        try {
            // The catch keeps a failed lookup from ending the call, and a null result falls
            // through to the tree search below.
            text = (TextView) view.findViewById(android.R.id.title);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (text == null) {
            // The fallback walks every view and keeps the colour of the last TextView whose text
            // equals the probe title. If none matches, probeColor keeps its earlier value, which
            // is 0 on the first run.
            visitViews(view, new ViewVisitor() {
                @Override
                public void visit(View view) {
                    if (view instanceof TextView) {
                        TextView text = (TextView) view;
                        if (probeTitle.equals(text.getText().toString())) {
                            probeColor = text.getCurrentTextColor();
                        }
                    }
                }
            });
            callCount++;
            return probeColor;
        } else {
            callCount++;
            return text.getCurrentTextColor();
        }
    }

    private static void visitViews(View view, ViewVisitor visitor) {
        if (view == null || visitor == null) {
            return;
        }
        visitor.visit(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visitViews(group.getChildAt(i), visitor);
            }
        }
    }

    /**
     * Alpha is forced to opaque so only RGB counts, and the test is a Euclidean RGB distance.
     * Black against 0x808080 gives sqrt(3·128²) ≈ 221.7, which is not close. Black against
     * 0x666666 gives sqrt(3·102²) ≈ 176.7, which is close.
     */
    private static boolean isColorClose(int color1, int color2) {
        color1 = color1 | 0xff000000;
        color2 = color2 | 0xff000000;
        int distance = 0;
        distance += (Color.red(color1) - Color.red(color2)) * (Color.red(color1) - Color.red(color2));
        distance += (Color.blue(color1) - Color.blue(color2)) * (Color.blue(color1) - Color.blue(color2));
        distance += (Color.green(color1) - Color.green(color2)) * (Color.green(color1) - Color.green(color2));
        if (Math.sqrt(distance) < 180.0) {
            colorSimilar = true;
            return true;
        } else {
            colorSimilar = false;
            return false;
        }
    }

    /**
     * Returns true when the title colour is far from black, i.e. the system draws light titles.
     */
    public static boolean hasLightTitle(Context context) {
        if (callCount > 0) {
            return !colorSimilar;
        }
        return !isColorClose(Color.BLACK, findTitleColor(context));
    }

    private interface ViewVisitor {
        void visit(View target);
    }
}
