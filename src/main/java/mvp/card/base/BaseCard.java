/*
 * Base RelativeLayout for cards inflated from layouts. When inflation finishes, it passes its own
 * context to attachContext and sets its log tag to the concrete class name. It also converts dp to
 * pixels and writes debug logs.
 */
package mvp.card.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import mvp.ContextAware;

public abstract class BaseCard extends RelativeLayout implements ContextAware {

    /**
     * Static, so the metrics read from the first card's resources are reused by every card.
     */
    private static DisplayMetrics displayMetrics;
    private boolean debugEnabled = true;
    private String tag = "BaseCard";

    public BaseCard(Context context) {
        super(context);
    }

    public BaseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only inflation from XML calls onFinishInflate, so cards built in code never reach
        // attachContext this way.
        attachContext(getContext());
        tag = getClass().getSimpleName();
    }

    public int dpToPx(float dp) {
        // The cast truncates: 1.5 dp at density 1.5 gives 2.25, which becomes 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    protected void log(String msg) {
        // Skips logging in the layout editor's preview.
        if (!isInEditMode() && debugEnabled) {
            Log.i(tag, msg);
        }
    }
}
