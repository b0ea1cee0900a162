package pull;

/**
 * The view below a list that loads more; it shows the load state.
 */
public interface PullFooter {

    void setState(int state);
}
