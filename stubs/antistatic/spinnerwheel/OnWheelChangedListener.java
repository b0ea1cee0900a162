// Stand-in for android-spinnerwheel (antistatic.spinnerwheel, not served by Maven Central):
// the callback a wheel sends when its current item changes.
package antistatic.spinnerwheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
