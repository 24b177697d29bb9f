// Stand-in for org.webrtc (see InProcessLink): plain audio track, no sound.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    public AudioTrack(String id) {
        super(id, "audio");
    }
}
