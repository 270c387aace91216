// Stand-in for Google Fit's DataSet, which no registry serves: the points of one data type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    private final DataType type;
    private final List<DataPoint> points = new ArrayList<>();

    public DataSet(DataType type) {
        this.type = type;
    }

    public DataType getDataType() {
        return type;
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
