/*
 * Adapts a CueExtractor to the SeekIndex interface. Event times are read from the extractor once,
 * in the constructor, and indexForTime, timeUs and size answer from that cached array. cuesAt
 * passes each time to the extractor along with the three maps.
 */
package app.subtitle;

import app.cue.SeekIndex;

import app.util.ArraySearch;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class CueTimeline implements SeekIndex {
    private final CueExtractor extractor;
    private final long[] timesUs;
    private final Map overrides;
    private final Map defaults;
    private final Map extras;

    public CueTimeline(CueExtractor extractor, Map overrides, Map defaults, Map extras) {
        this.extractor = extractor;
        this.defaults = defaults;
        this.extras = extras;
        // Overrides are wrapped read-only, and null becomes an empty map, so getCues is never
        // handed a null overrides map.
        this.overrides = overrides != null ? Collections.unmodifiableMap(overrides) : Collections.emptyMap();
        this.timesUs = extractor.getEventTimesUs();
    }

    @Override
    public int indexForTime(long timeUs) {
        int index = ArraySearch.binarySearchCeil(this.timesUs, timeUs, false, false);
        // A search result at or past the end of the array is reported as -1 rather than as an
        // index.
        if (index >= this.timesUs.length) {
            return -1;
        }
        return index;
    }

    @Override
    public long timeUs(int i) {
        return this.timesUs[i];
    }

    @Override
    public List cuesAt(long timeUs) {
        return this.extractor.getCues(timeUs, this.overrides, this.defaults, this.extras);
    }

    @Override
    public int size() {
        return this.timesUs.length;
    }
}
