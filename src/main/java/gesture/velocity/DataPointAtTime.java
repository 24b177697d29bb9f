/*
 * Mutable sample pairing a timestamp with a float value, reused in place by VelocityTracker's ring
 * buffer. Equality compares the float with Float.compare, so two NaN values match while 0.0 and
 * -0.0 do not.
 */
package gesture.velocity;

import app.helpers.Outlined;

public final class DataPointAtTime {
    public long time;
    public float dataPoint;

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DataPointAtTime)) return false;
        DataPointAtTime that = (DataPointAtTime) other;
        if (time != that.time) return false;
        return Float.compare(dataPoint, that.dataPoint) == 0;
    }

    @Override public int hashCode() {
        int result = Long.hashCode(time);
        result = 31 * result + Float.hashCode(dataPoint);
        return result;
    }

    @Override 
    public String toString() {
        return Outlined.appendAndFinish(new StringBuilder("DataPointAtTime(time=").append(time).append(", dataPoint="), dataPoint, ')');
    }
}
