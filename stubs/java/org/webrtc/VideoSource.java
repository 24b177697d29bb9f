// Stand-in for org.webrtc (see InProcessLink): a video source is a plain object here, no camera.
package org.webrtc;

public class VideoSource {
    public void dispose() {}
}
