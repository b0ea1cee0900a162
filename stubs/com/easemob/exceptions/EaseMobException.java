/*
 * Stand-in for the Easemob IM SDK 2.x (com.easemob.exceptions): a failed SDK call, or a message
 * attribute that is not there.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
    private int errorCode = -1;

    public EaseMobException() {
    }

    public EaseMobException(String message) {
        super(message);
    }

    public EaseMobException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
