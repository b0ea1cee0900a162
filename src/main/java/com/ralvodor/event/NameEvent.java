/*
 * Event carrying a name set at construction, which setName can replace later.
 */
package com.ralvodor.event;

public class NameEvent {

    private String name;

    public NameEvent(String name) {
        this.name=name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
