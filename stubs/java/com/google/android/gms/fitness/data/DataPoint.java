// Stand-in for Google Fit's DataPoint, which no registry serves: the values of one reading.
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;

public class DataPoint {
    private final Map<Field, Value> values = new HashMap<>();

    public DataPoint(Field field, Value value) {
        values.put(field, value);
    }

    /** The value of that field, or null when the point has none. */
    public Value getValue(Field field) {
        return values.get(field);
    }
}
