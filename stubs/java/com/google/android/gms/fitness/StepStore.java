// Stand-in for Google Fit's step history, which no registry serves and no device feeds here:
// the samples the stand-in HistoryClient reads. Tests and the start example put steps here.
package com.google.android.gms.fitness;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public final class StepStore {
    private static final TreeMap<Long, Integer> samples = new TreeMap<>();

    private StepStore() {
    }

    /** Records steps walked at timeMillis (added to any steps already stored at that time). */
    public static synchronized void add(long timeMillis, int steps) {
        Integer old = samples.get(timeMillis);
        samples.put(timeMillis, old == null ? steps : old + steps);
    }

    public static synchronized void clear() {
        samples.clear();
    }

    /** Sum of the steps in [start, end), or null when no sample lies there. */
    static synchronized Integer sum(long start, long end) {
        SortedMap<Long, Integer> range = samples.subMap(start, end);
        if (range.isEmpty()) {
            return null;
        }
        int sum = 0;
        for (Map.Entry<Long, Integer> e : range.entrySet()) {
            sum += e.getValue();
        }
        return sum;
    }
}
