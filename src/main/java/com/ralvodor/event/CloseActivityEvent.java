/*
 * Serializable event naming a target class by its simple name, with a result code that is 0 when
 * none is given.
 */
package com.ralvodor.event;

import java.io.Serializable;

public class CloseActivityEvent implements Serializable {
    public final String simpleName;
    public final int resultCode;

    public CloseActivityEvent(Class mClass) {
        simpleName = mClass.getSimpleName();
        resultCode = 0;
    }

    public CloseActivityEvent(Class mClass, int resultCode) {
        simpleName = mClass.getSimpleName();
        this.resultCode = resultCode;
    }
}
