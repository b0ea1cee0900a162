package com.ralvodor.event;

/**
 * Asks the web screen to call a JavaScript function by name.
 */
public class JsCallEvent {
    private final String functionName;

    public JsCallEvent(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    @Override
    public String toString() {
        return "JsCallEvent{functionName='" + functionName + "'}";
    }
}
