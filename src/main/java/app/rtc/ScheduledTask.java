/*
 * Serves three jobs for a PeerConnectionManager: a keep-alive tick that also sweeps stuck offers,
 * a timeout that clears the manual QR flag, and a reset of the reconnect-pending flag.
 */
package app.rtc;

import app.logging.AppLogger;

/* Runs one of the manager's scheduled tasks, selected by taskId. */
public final class ScheduledTask implements Runnable {

    public final int taskId;
    public final PeerConnectionManager owner;

    public ScheduledTask(PeerConnectionManager owner
        , int taskId) {
        this.taskId = taskId;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (taskId) {
                case 0:
                PeerConnectionManager peerConnectionManager = this.owner;
                // Any exception is logged and goes no further. If runKeepAlive throws,
                // sweepStuckOffers is skipped for that tick.
                try {
                    peerConnectionManager.runKeepAlive();
                    peerConnectionManager.sweepStuckOffers();
                } catch (Exception e) {
                    AppLogger.instance.error("keepalive tick", new Object[0], e);
                }
                  break;
                  case 1:
                 PeerConnectionManager peerConnectionManager2 = this.owner;
                // The warning is logged only when the flag was still set. Otherwise this timeout
                // has no effect.
                if (peerConnectionManager2.manualQrActive) {
                    AppLogger.instance.warn("manualQrInProgress timeout (90s) \u2013 clearing so recovery can run");
                    peerConnectionManager2.manualQrActive = false;
                }
                  break;
                  // Every taskId other than 0 or 1 lands here, for example 2, and clears
                  // reconnectPending.
                  default:
                this.owner.reconnectPending.set(false);
                break;
        }
    }
}
