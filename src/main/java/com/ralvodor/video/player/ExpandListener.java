/*
 * Single callback receiving whether an expanded state is now on.
 */
package com.ralvodor.video.player;

public interface ExpandListener {
    public void onExpandedChanged(boolean expanded);
}
