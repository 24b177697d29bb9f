/*
 * Resumption state for PairServer.handleClient, keeping the owning server, the client socket and a
 * server reference between suspensions. On resume it records the result, sets the label's sign bit
 * and re-enters handleClient with this object.
 */
package app.domain.notify;

import app.coroutine.ContextualContinuation;

import java.net.Socket;

public final class IpPairConnectionContinuation extends ContextualContinuation {
    public Object result;
    public final PairServer owner;
    public Socket socket;
    public PairServer server;
    public int label;

    public IpPairConnectionContinuation(PairServer owner,
                                        ContextualContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return PairServer.handleClient(owner, null, this);
    }
}
