/*
 * Serializable so it can travel as the "fileInfo" extra of DownloadService's commands and
 * broadcasts. Only end can change after construction. The save path is saveDir joined directly to
 * fileName, so saveDir must end with a separator.
 */
package com.pridefen.multidownload.entitis;

import java.io.Serializable;

/**
 * A file to download: its id, URL, and where it is saved (saveDir + fileName). end is true while
 * no download of it is running.
 */
public class FileInfo implements Serializable {
    private final int id;
    private final String url;
    private final String fileName;
    private final String saveDir;
    /**
     * Starts true, and DownloadService sets it true again when a transfer ends, whether it
     * finished, was stopped or failed.
     */
    private boolean end = true;

    public FileInfo(int id, String url, String fileName, String saveDir) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.saveDir = saveDir;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public boolean isEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
