package app.imageloader;

public abstract class RequestChecks {

    public static final Y2.c_2 defaultFactory = new Y2.c_2();

    /**
     * Ordinal 0 is never loadable and ordinal 1 always is. Ordinal 2 needs y.a to be null and v to
     * be a Z2.c_2. Any other ordinal throws.
     */
    public static final boolean isLoadable(Y2.i_2 request) {
        int ordinal = request.e.ordinal();
        if (ordinal == 0) {
            return false;
        }
        if (ordinal != 1) {
            if (ordinal == 2) {
                if (request.y.a != null || !(request.v instanceof Z2.c_2)) {
                    return false;
                }
                return true;
            }
            throw new O4.d_2(0);
        }
        return true;
    }
}
