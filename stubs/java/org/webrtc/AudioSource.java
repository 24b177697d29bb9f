// Stand-in for org.webrtc (see InProcessLink): an audio source is a plain object here, no microphone.
package org.webrtc;

public class AudioSource {
    public void dispose() {}
}
