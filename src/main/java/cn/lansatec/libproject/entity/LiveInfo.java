/*
 * The value passed to onLivenessSuccess. Its params string is set once in the constructor and is
 * null when no good face was kept.
 */
package cn.lansatec.libproject.entity;

import java.util.ArrayList;

/**
 * A passed liveness session: the encoded face params. No face images are made here, so the
 * image getters give null.
 */
public class LiveInfo {
    private final String hackParams;

    public LiveInfo(String hackParams) {
        this.hackParams = hackParams;
    }

    public String getHackParams() {
        return hackParams;
    }

    /**
     * Always null, as are the other two image getters, so callers must handle null.
     */
    public ArrayList<byte[]> getFaceDataList() {
        return null;
    }

    public ArrayList<byte[]> getFaceClipDataList() {
        return null;
    }

    public byte[] getWatermaskBestface() {
        return null;
    }
}
