// Stand-in for Google Fit's DataSource, which no registry serves: names a stream to read; the
// stand-in History API reads every step in StepStore whatever the stream.
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    /** The settings, kept as given. */
    private final Builder b;

    private DataSource(Builder b) {
        this.b = b;
    }

    public static final class Builder {
        private DataType dataType;
        private int type;
        private String streamName;
        private String appPackageName;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public DataSource build() {
            return new DataSource(this);
        }
    }
}
