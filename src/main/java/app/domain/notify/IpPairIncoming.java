/*
 * Value pairing an incoming request with the deferred reply that answers it. Equality and hashCode
 * cover both fields in order, using each field's own equals and hashCode, and toString prints them
 * under the name IncomingPair.
 */
package app.domain.notify;

import kotlinx.coroutines.CompletableDeferred;

/**
 * An incoming pairing request together with the reply to complete for it.
 */
public final class IpPairIncoming {
    public final PairRequest request;
    public final CompletableDeferred<PairResponse> reply;

    public IpPairIncoming(PairRequest request, CompletableDeferred<PairResponse> reply) {
        this.request = request;
        this.reply = reply;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof IpPairIncoming)) return false;
        IpPairIncoming that = (IpPairIncoming) other;
        // Both fields are dereferenced here and in hashCode, so neither may be null.
        if (!this.request.equals(that.request)) return false;
        if (!reply.equals(that.reply)) return false;
        return true;
    }

    @Override public int hashCode() {
        int result = request.hashCode();
        result = 31 * result + reply.hashCode();
        return result;
    }

    @Override public String toString() {
        return "IncomingPair(request=" + request + ", reply=" + reply + ")";
    }
}
