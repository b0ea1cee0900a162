/*
 * Decides whether notification text should be dark by reading the system's default notification
 * title color and comparing it with black. getTitleColor builds a sample notification, inflates
 * its content view and reads the title TextView's color, found by id or by searching for the
 * sample title text. The answer is cached in static fields after the first probe, so later calls
 * skip the inflation.
 */
package com.ralvodor.chat;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvodor.util.AppLogger;

public class NotificationTextColor {

    /**
     * Result of the last color comparison, reused by needsDarkText once count is positive.
     */
    public static boolean titleColorIsDark;
    private static String testTitle = "sampletest";
    private static int titleColor;
    /**
     * Number of title-color probes; any value above zero makes needsDarkText return the cached
     * answer.
     */
    public static int count = 0;

    private interface ViewVisitor {
        void visit(View view);
    }

    /**
     * Visits the view first, then recurses into each child in order (depth-first, pre-order).
     */
    private static void walkViews(View view, ViewVisitor viewVisitor) {
        if (view != null && viewVisitor != null) {
            viewVisitor.visit(view);
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int childs = viewGroup.getChildCount();
                for (int i = 0; i < childs; i++) {
                    walkViews(viewGroup.getChildAt(i), viewVisitor);
                }
            }
        }
    }

    // Compares both colors as opaque RGB and remembers whether they lie within a distance of 180.
    private static boolean isColorClose(int color, int otherColor) {
        boolean result = true;
        int color1 = color | 0xff000000;
        int color2 = 0xff000000 | otherColor;
        int redDiff = Color.red(color1) - Color.red(color2);
        int blueDiff = Color.blue(color1) - Color.blue(color2);
        // For white against black, the distance is sqrt(3 × 255²) ≈ 441.7, so the colors are not
        // close; for 0xFF333333 it is sqrt(3 × 51²) ≈ 88.3, so they are close.
        if (Math.sqrt((blueDiff * blueDiff) + (redDiff * redDiff) + ((Color.green(color1) - Color.green(color2)) * (Color.green(color1) - Color.green(color2)))) < 180.0d) {
            titleColorIsDark = true;
        } else {
            titleColorIsDark = false;
            result = false;
        }
        return result;
    }

    public static boolean needsDarkText(Context context) {
        if (count > 0) {
            return !titleColorIsDark;
        }
        // A light default title, far from black, gives true; a title within 180 of black gives
        // false.
        return !isColorClose(0xff000000, getTitleColor(context));
    }

    private static int getTitleColor(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(testTitle);
        Notification notification = builder.build();
        // Inflates the builder's RemoteViews into a throwaway FrameLayout so the platform's
        // default title styling can be read.
        ViewGroup notificationLayout = (ViewGroup) notification.contentView.apply(context, new FrameLayout(context));
        TextView title = null;
        try {
            // The catch covers a title view that is not a TextView; title then stays null and the
            // text search below is used.
            title = (TextView) notificationLayout.findViewById(android.R.id.title);
        } catch (Throwable th) {
        }
        if (title == null) {
            // Matches TextViews by the sample text, and the last match wins; with no match,
            // titleColor keeps its earlier value, initially 0, which isColorClose treats as opaque
            // black.
            walkViews(notificationLayout, new ViewVisitor() {
                @Override // com.ralvodor.chat.NotificationTextColor.ViewVisitor
                public void visit(View view) {
                    if ((view instanceof TextView) && NotificationTextColor.testTitle.equals(((TextView) view).getText().toString())) {
                        NotificationTextColor.titleColor = ((TextView) view).getCurrentTextColor();
                    }
                }
            });
            count++;
            return titleColor;
        }
        count++;
        AppLogger.logInfo("NotifierHelper", "NotifierHelper--2--->" + title.getCurrentTextColor());
        return title.getCurrentTextColor();
    }
}
