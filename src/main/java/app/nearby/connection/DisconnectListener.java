package app.nearby.connection;

/**
 * Told when the connection to the service is lost, so pending and open endpoints can be closed.
 */
public interface DisconnectListener {
    void notifyDisconnected();
}
