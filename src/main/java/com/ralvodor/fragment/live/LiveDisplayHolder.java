/*
 * Looks up the live stream view in a given layout and passes programme messages to it.
 */
package com.ralvodor.fragment.live;

import android.view.View;

import com.ralvodor.module.live.stream.widget.LiveDisplayView;
import com.ralvodor.sharelibrary.model.LiveProgrammeMessage;
import com.ralvodor.teacher.R;

public class LiveDisplayHolder {

    LiveDisplayView liveDisplayView;

    public LiveDisplayHolder(View view) {
        liveDisplayView = (LiveDisplayView) view.findViewById(R.id.view_live_stream);
    }

    public void bindStreamData(LiveProgrammeMessage parseBean) {
        // If the layout has no view_live_stream view, the lookup gives null and binding is
        // skipped.
        if (null != liveDisplayView) {
            liveDisplayView.bind(parseBean);
        }
    }
}
