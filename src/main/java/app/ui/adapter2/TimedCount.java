/*
 * Pairs a count with a timestamp in two public fields, with no logic.
 */
package app.ui.adapter2;

public class TimedCount {

    public int count;
    public long timestamp;
}
