package com.norsavo.mpcremote.mpc;

import com.norsavo.mpcremote.R;

/**
 * One row of the server's file browser: a folder when its type is "Directory", else a file.
 */
public class BrowseEntry implements Comparable<BrowseEntry> {
    private final String name;
    private final String path;
    private final String type;

    public BrowseEntry(String name, String path, String type) {
        this.name = name;
        this.path = path;
        this.type = type;
    }

    /**
     * The path as the server's link gives it, still encoded.
     */
    public String getPath() {
        return path;
    }

    public boolean isDirectory() {
        return "Directory".equals(type);
    }

    public int getImageResource() {
        return isDirectory() ? R.drawable.folder : R.drawable.file;
    }

    @Override
    public int compareTo(BrowseEntry other) {
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
