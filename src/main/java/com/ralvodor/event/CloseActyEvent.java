/*
 * Serializable marker event with no fields, meaningful only through its type.
 */
package com.ralvodor.event;

import java.io.Serializable;

public class CloseActyEvent implements Serializable{

    public CloseActyEvent() {
    }

}
