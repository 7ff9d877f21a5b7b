/*
 * Holds the decrypted JSON answer: a video address, a time, and errorCode, where 0 means the
 * address is usable.
 */
package com.dralatro.famousteachervideo.play;

import java.io.Serializable;

public class VideoBean implements Serializable {
    public String videoUrl;
    public int time;
    public int errorCode;

    @Override
    public String toString() {
        return "videoUrl: " + videoUrl + "; time: " + time + " ; errorCode: " + errorCode;
    }
}
