/*
 * Exponentially smooths a series of values and restarts from the raw value when inputs are too far
 * apart in time.
 */
package com.tallano.location.toolkit.filter;

public class LowPassFilter {
    private double smoothFactor = 1.0;
    private double lastOutput = 0.0;
    private double lastInputTime = -1.0;
    private double maxTimeGap = 0.0;

    public LowPassFilter(double smoothFactor, double maxTimeGap)
    {
        // A factor outside [0, 1] falls back to 1.0, which passes values through unsmoothed.
        if(smoothFactor >= 0.0 && smoothFactor <= 1.0)
        {
            this.smoothFactor = smoothFactor;
        }
        else
        {
            this.smoothFactor = 1.0;
        }
        this.maxTimeGap = maxTimeGap;
    }

    public double Update(double value, double time)
    {
        double newOutput = 0.0;

        double timeGap = time - lastInputTime;
        // The first input, or a gap beyond maxTimeGap, restarts the average at the value. Example:
        // factor 0.3, last output 10 and value 20 give 13.
        if(lastInputTime <= 0.0 || timeGap > maxTimeGap)
        {
            newOutput = value;
        }
        else
        {
            newOutput = smoothFactor * value + (1.0 - smoothFactor) * lastOutput;
        }
        lastOutput = newOutput;
        lastInputTime = time;

        return newOutput;
    }

    public void Reset(double smoothFactor)
    {
        lastInputTime = -1.0;
        lastOutput = 0.0;
        this.smoothFactor = smoothFactor;
    }
}
