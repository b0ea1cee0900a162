/*
 * Measures wall-clock milliseconds since construction; getElapsedTime can be called repeatedly
 * against the same start time.
 */
package com.ralvodor.util;

public class ElapsedTimer {

    private long startTime;

    public ElapsedTimer(){
        startTime = System.currentTimeMillis();
    }

    /**
     * 获取从start到现在的时间差
     * @return
     */
    public long getElapsedTime(){
        return System.currentTimeMillis() - startTime;
    }
}
