package mvp;

import android.content.Context;

/**
 * The Interface {@code ContextAware} indicates that an implementor uses the Android context.
 */
public interface ContextAware {

    /**
     * Attach an Android Context.
     */
    public void attachContext(Context context);
}
