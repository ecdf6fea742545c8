package com.torlabex.instagram.db;

/** The dashboard's four counters: each a total and today's part of it. */
public class InsAnaBaseInfo {
    public AnaValue fansGrainedCount;
    public AnaValue fansLostCount;
    public AnaValue storyViewCount;
    public AnaValue blockCount;

    public static class AnaValue {
        public int total;
        public int realtime;

        public AnaValue(int total, int realtime) {
            this.total = total;
            this.realtime = realtime;
        }

        public String getTotalValue() {
            return String.valueOf(total);
        }

        public String getRealtimeValue() {
            return "+" + realtime;
        }
    }
}
