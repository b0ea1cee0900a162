package easemob.ext.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.easemob.util.LatLng;

/**
 * A tap on a location message: shows the place in a map app (a geo: link with the address as the
 * label).
 */
public class LocationClickListener implements View.OnClickListener {

    private final LatLng location;
    private final String address;

    public LocationClickListener(LatLng location, String address) {
        this.location = location;
        this.address = address;
    }

    @Override
    public void onClick(View v) {
        Uri uri = Uri.parse("geo:" + location.latitude + "," + location.longitude + "?q="
                + location.latitude + "," + location.longitude + "(" + Uri.encode(address == null ? "" : address) + ")");
        try {
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
