// Stand-in for the Tencent cloud video player SDK (a renderer): one source to play.
package com.tencent.qcload.playersdk.util;

public class VideoInfo {

    public enum VideoType {
        HLS, MP4
    }

    public VideoType type;
    public String url;
}
