package pull;

/**
 * A scrolling view that a pull-to-refresh layout can pull down at its top or up at its bottom.
 */
public interface Pullable {

    boolean isAtTop();

    boolean isAtBottom();

    void setTopEnabled(boolean enabled);

    void setBottomEnabled(boolean enabled);
}
