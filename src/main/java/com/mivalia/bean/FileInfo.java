package com.mivalia.bean;

/**
 * One media file of the gallery. Type 1 is a picture, type 2 a video; the duration (ms) is read
 * later for videos only.
 */
public class FileInfo {

    private String filePath;
    private int fileType;
    private int duration;
    private boolean selected;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSeletected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
