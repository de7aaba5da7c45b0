package app.inspection;

public final class TrackerCallbacks {
    private TrackerCallbacks() {
    }

    /** Creates one TrackerProcessor for each new track id. */
    public interface ProcessorFactory<T> {
        TrackerProcessor createProcessor();
    }
}
