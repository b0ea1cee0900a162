// Stand-in for android-spinnerwheel (antistatic.spinnerwheel, not served by Maven Central):
// the items a wheel shows.
package antistatic.spinnerwheel.adapters;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
