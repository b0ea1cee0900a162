package com.ralvodor.event;

/**
 * The publish button of the home frame was tapped.
 */
public class PublishClickEvent {
}
