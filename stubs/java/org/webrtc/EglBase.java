// Stand-in for org.webrtc (see InProcessLink): no GL here; only the type the app names.
package org.webrtc;

public interface EglBase {
    interface Context {}
}
