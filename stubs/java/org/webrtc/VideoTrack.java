// Stand-in for org.webrtc (see InProcessLink): plain video track, no frames.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    public VideoTrack(String id) {
        super(id, "video");
    }
}
