package nearby

/** Acts on one connected endpoint from its row in the status panel. */
class ConnectionController
