package pull;

/**
 * The view above a pulled list; it shows the pull state.
 */
public interface PullHeader {

    void setState(int state);
}
