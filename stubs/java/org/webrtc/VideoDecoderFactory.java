// Stand-in for org.webrtc (see InProcessLink): no video codecs here.
package org.webrtc;

public interface VideoDecoderFactory {}
