/*
 * Marker interface with no methods, for view types.
 */
package mvp;

public interface MvpView {
}
