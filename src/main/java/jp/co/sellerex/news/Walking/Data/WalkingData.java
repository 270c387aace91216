/*
 * A plain mutable holder for one interval of step counts. The constructor and setters store times
 * and counts as given, with no check that the end follows the start or that the count is
 * non-negative.
 */
package jp.co.sellerex.news.Walking.Data;

/**
 * 歩数の1区間 (start/end in epoch millis)
 */
public class WalkingData {
    private long startTime;
    private long endTime;
    /**
     * An int count for the interval; any range check is left to whoever builds or reads the
     * object.
     */
    private int step;

    public WalkingData(long startTime, long endTime, int step) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.step = step;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
