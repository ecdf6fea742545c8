package com.torlabex.download.engine.event;

/**
 * Posted with the player's bandwidth estimate, in bits per second.
 */
public class BandwidthEvent {
    private final long bitrateEstimate;

    public BandwidthEvent(long bitrateEstimate) {
        this.bitrateEstimate = bitrateEstimate;
    }

    public long getBitrateEstimate() {
        return bitrateEstimate;
    }
}
