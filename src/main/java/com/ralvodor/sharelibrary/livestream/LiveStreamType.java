package com.ralvodor.sharelibrary.livestream;

/**
 * Kind of live stream: an everyday class stream, or the parents' "kindergarten viewing" stream.
 */
public enum LiveStreamType {
    richang,
    jiayuankankan
}
