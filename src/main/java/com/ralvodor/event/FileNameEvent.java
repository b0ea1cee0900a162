/*
 * Event carrying a file name fixed at construction and read through getFileName.
 */
package com.ralvodor.event;

public class FileNameEvent {

    private String fileName;

    public FileNameEvent(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
