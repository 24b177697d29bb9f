package app.imageloader;

public abstract class RequestChecks {

    public static final coil.request.DefaultRequestOptions defaultFactory = new coil.request.DefaultRequestOptions();

    /**
     * Ordinal 0 is never loadable and ordinal 1 always is. Ordinal 2 needs the defined size resolver to be
     * null and the size resolver to be a DisplaySizeResolver. Any other ordinal throws.
     */
    public static final boolean isLoadable(coil.request.ImageRequest request) {
        int ordinal = request.getPrecision().ordinal();
        if (ordinal == 0) {
            return false;
        }
        if (ordinal != 1) {
            if (ordinal == 2) {
                if (request.getDefined().getSizeResolver() != null || !(request.getSizeResolver() instanceof coil.size.DisplaySizeResolver)) {
                    return false;
                }
                return true;
            }
            throw new kotlin.NoWhenBranchMatchedException();
        }
        return true;
    }
}
