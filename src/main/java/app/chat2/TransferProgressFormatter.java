/*
 * Progress callback that takes a fraction, a speed in bytes per second, bytes sent and total
 * bytes. It pushes the fraction to uploadProgress and writes a one-line text summary into
 * lastError.
 */
package app.chat2;

import app.chat.ui.RangeUtils;
import kotlin.Unit;

import java.util.Locale;

public final class TransferProgressFormatter implements b5.g_2 {
    public final SettingsViewModel this$0;

    public TransferProgressFormatter(SettingsViewModel settingsViewModel) {
        this.this$0 = settingsViewModel;
    }

    @Override
    public final Object d(Object p1, Object p2, Object p3, Object p4) {
        float f = ((Number) p1).floatValue();
        long j = ((Number) p2).longValue();
        long j2 = ((Number) p3).longValue();
        long j3 = ((Number) p4).longValue();
        this.this$0.uploadProgress.k(null, Float.valueOf(f));
        // 0.456 times 100 is 45.6, which the int cast truncates to 45 before coerceIn is applied
        // with bounds 0 and 100.
        int pct = RangeUtils.coerceIn(
            (int) (f * 100.0f), 0, 100);
        String speed;
        // Speeds use decimal units: 1,500,000 prints "1.5 MB/s", 2,400 prints "2 kB/s", and 800
        // prints "800 B/s".
        if (j >= 1000000L) speed = String.format(Locale.US, "%.1f MB/s", j / 1000000.0);
        else if (j >= 1000L) speed = String.format(Locale.US, "%.0f kB/s", j / 1000.0);
        else speed = j + " B/s";
        String sentStr;
        // There is no plain-byte case here, so 400 bytes sent shows as "0 kB".
        if (j2 >= 1000000L) sentStr = String.format(Locale.US, "%.1f MB", j2 / 1000000.0);
        else sentStr = String.format(Locale.US, "%.0f kB", j2 / 1000.0);
        // A total of zero or less prints "?" in place of a size.
        String totalStr = j3 > 0L ?
            (j3 >= 1000000L ? String.format(Locale.US, "%.1f MB", j3 / 1000000.0)
                : String.format(Locale.US, "%.0f kB", j3 / 1000.0)) : "?";
        StringBuilder sb = new StringBuilder();
        // Example output: "45% · 1.2 MB / 3.0 MB · 250 kB/s".
        sb.append(pct).append("% \u00b7 ").append(sentStr)
                .append(" / ").append(totalStr)
                .append(" \u00b7 ").append(speed);
        this.this$0.lastError.setValue(sb.toString());
        return Unit.INSTANCE;
    }
}
