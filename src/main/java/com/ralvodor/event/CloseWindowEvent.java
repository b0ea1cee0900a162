package com.ralvodor.event;

/**
 * A web page asked to close its window; carries the page's callback function name.
 */
public class CloseWindowEvent {
    private final String functionName;

    public CloseWindowEvent(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }
}
