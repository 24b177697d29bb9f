/*
 * Estimates a velocity from the most recent samples of one value. addDataPoint writes into a
 * 20-slot ring buffer and reuses sample objects. calculateVelocity walks back from the newest
 * sample to build time and value arrays, fits them with either a quadratic least-squares fit or an
 * energy-based impulse method, converts the per-millisecond result to per-second and clamps it.
 * This constructor fixes the least-squares strategy with no reversal.
 */
package gesture.velocity;

import androidx.compose.ui.input.pointer.util.VelocityTrackerKt;
import androidx.compose.ui.internal.InlineClassHelperKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ranges.RangesKt;

public final class VelocityTracker {
    public final boolean reversed;
    public final int strategy;
    public int head;
    public final int minSamples;
    public final DataPointAtTime[] dataPoints;
    public final float[] dataValues;
    public final float[] timeValues;
    public final float[] coefficients;

    public VelocityTracker() {
        this.reversed = false;
        this.strategy = 1;
        // The strategy is held as its ordinal plus one.
        int ordinal = this.strategy - 1;
        // Least-squares needs at least 3 samples and the impulse method 2. With strategy 1 the
        // ordinal is 0, so minSamples is 3.
        int i = 2;
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
        } else {
            i = 3;
        }
        this.minSamples = i;
        this.dataPoints = new DataPointAtTime[20];
        this.dataValues = new float[20];
        this.timeValues = new float[20];
        this.coefficients = new float[3];
    }

    public final void addDataPoint(float dataPoint, long timestamp) {
        // Head moves before the write, so it always points at the newest sample. From 19 it wraps
        // to 0, overwriting the oldest slot.
        this.head = (this.head + 1) % 20;
        DataPointAtTime[] dataPointAtTimeArr = this.dataPoints;
        DataPointAtTime existing = dataPointAtTimeArr[this.head];
        if (existing == null) {
            DataPointAtTime p = new DataPointAtTime();
            p.time = timestamp;
            p.dataPoint = dataPoint;
            dataPointAtTimeArr[this.head] = p;
        } else {
            existing.time = timestamp;
            existing.dataPoint = dataPoint;
        }
    }

    public final float calculateVelocity(float maximumVelocity) {
        float velocity = 0.0f;
        // Written as a negated greater-than so that NaN is rejected along with zero and negatives.
        if (!(((double) maximumVelocity) > 0.0d)) {
            String message = "maximumVelocity should be a positive value. You specified=" + maximumVelocity;
            InlineClassHelperKt.throwIllegalArgumentException(message);
            throw null;
        }
        int newestIndex = this.head;
        DataPointAtTime[] dataPointAtTimeArr = this.dataPoints;
        DataPointAtTime newestSample = dataPointAtTimeArr[newestIndex];
        if (newestSample != null) {
            DataPointAtTime previousSample = newestSample;
            int i = 0;
            boolean isReversed;
            int currentStrategy;
            float[] yValues;
            float[] xValues;
            // Walk back through the ring buffer while samples stay recent and close together.
            do {
                DataPointAtTime sample = dataPointAtTimeArr[newestIndex];
                isReversed = this.reversed;
                currentStrategy = this.strategy;
                yValues = this.dataValues;
                xValues = this.timeValues;
                if (sample == null) {
                    break;
                }
                float age = newestSample.time - sample.time;
                float distanceTimeMillis = Math.abs(sample.time - previousSample.time);
                // For the least-squares strategy, or when reversed, the gap is measured between
                // consecutive samples. Otherwise each sample is measured against the newest.
                previousSample = currentStrategy != 1 && !isReversed ? newestSample : sample;
                // With the newest sample at 1000 ms, a sample at 890 ms has age 110 and ends the
                // walk, as does a gap of 41 ms.
                if (age > 100.0f || distanceTimeMillis > 40.0f) {
                    break;
                }
                yValues[i] = sample.dataPoint;
                // Times are stored as negative ages, so the newest sample sits at x = 0 and older
                // ones at negative x.
                xValues[i] = -age;
                newestIndex = (newestIndex == 0 ? 20 : newestIndex) - 1;
            } while (++i < 20);
            // Fewer usable samples than minSamples gives a velocity of 0.
            if (i < this.minSamples) {
                velocity = 0.0f;
            } else {
                int ordinal = currentStrategy - 1;
                float rawVelocity;
                if (ordinal == 0) {
                    rawVelocity = 0.0f;
                    try {
                        float[] coefficients = this.coefficients;
                        VelocityTrackerKt.polyFitLeastSquares(xValues, yValues, i, 2, coefficients);
                        // The linear coefficient is the fit's slope at x = 0, the newest sample,
                        // in units per millisecond. If the fit throws IllegalArgumentException,
                        // the velocity stays 0.
                        rawVelocity = coefficients[1];
                    } catch (IllegalArgumentException e) {
                    }
                } else {
                    if (ordinal != 1) {
                        throw new NoWhenBranchMatchedException();
                    }
                    int chainEnd = i - 1;
                    int currentIndexInRange = chainEnd;
                    float previousTime = xValues[currentIndexInRange];
                    float work = 0.0f;
                    while (currentIndexInRange > 0) {
                        int olderIndex = currentIndexInRange - 1;
                        float oldTime = xValues[olderIndex];
                        // Samples with equal timestamps are skipped, which avoids dividing by
                        // zero.
                        if (previousTime != oldTime) {
                            // The walk runs from the oldest sample toward index 0. Each step
                            // divides the value change between currentIndexInRange and the next
                            // newer index by their time difference. When reversed, the change is
                            // instead the negated value at the newer index alone.
                            float currentVelocity = (isReversed ? -yValues[olderIndex] : yValues[currentIndexInRange] - yValues[olderIndex]) / (previousTime - oldTime);
                            // work acts as kinetic energy: the signed sqrt(2·|work|) recovers the
                            // velocity so far, and adding |v|·(v − that velocity) updates the
                            // energy for this segment.
                            float velocityChange = currentVelocity - Math.signum(work) * (float) Math.sqrt(Math.abs(work) * 2);
                            work += Math.abs(currentVelocity) * velocityChange;
                            if (currentIndexInRange == chainEnd) {
                                // The first segment's contribution is halved.
                                work *= 0.5f;
                            }
                        }
                        currentIndexInRange--;
                        previousTime = oldTime;
                    }
                    rawVelocity = Math.signum(work) * (float) Math.sqrt(Math.abs(work) * 2);
                }
                // Times are in milliseconds, so multiplying by 1000 gives units per second.
                velocity = rawVelocity * 1000;
            }
        }
        // Zero and NaN both report 0.
        if (velocity == 0.0f || java.lang.Float.isNaN(velocity)) {
            return 0.0f;
        }
        // Clamped to ±maximumVelocity: with a maximum of 4000, 5000 becomes 4000 and −5000 becomes
        // −4000.
        if (velocity > 0.0f) {
            return RangesKt.coerceAtMost(velocity, maximumVelocity);
        }
        return RangesKt.coerceAtLeast(velocity, -maximumVelocity);
    }
}
