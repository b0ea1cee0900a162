/*
 * Bundles the common snapshot with the event, page and session lists.
 */
package com.ralvodor.tracker.trackdata;

import java.util.List;

public class TrackRecord {

	public TrackCommon common;

	public List<TrackEvent> events;

	public List<TrackPage> pages;

	public List<TrackSession> sessions;

}
