package app.inspection;

import android.util.SparseArray;

/**
 * Receives the detections of each frame, keyed by track id. A new track id gets its own
 * TrackerProcessor from the factory (setTrackId, onStart); each detection goes to its processor's
 * onResult; a track id missing from a frame is stopped and dropped.
 */
public final class MultiTrackerProcessor<T> {
    private final TrackerCallbacks.ProcessorFactory<T> factory;
    private final SparseArray<TrackerProcessor> trackers = new SparseArray<TrackerProcessor>();

    MultiTrackerProcessor(TrackerCallbacks.ProcessorFactory<T> factory) {
        this.factory = factory;
    }

    public static class Builder<T> {
        public MultiTrackerProcessor<T> processor;

        public Builder(TrackerCallbacks.ProcessorFactory<T> factory) {
            processor = new MultiTrackerProcessor<T>(factory);
        }
    }

    public synchronized void receiveDetections(SparseArray<T> detections) {
        for (int i = trackers.size() - 1; i >= 0; i--) {
            if (detections.indexOfKey(trackers.keyAt(i)) < 0) {
                trackers.valueAt(i).onStop();
                trackers.removeAt(i);
            }
        }
        for (int i = 0; i < detections.size(); i++) {
            int trackId = detections.keyAt(i);
            TrackerProcessor tracker = trackers.get(trackId);
            if (tracker == null) {
                tracker = factory.createProcessor();
                tracker.setTrackId(trackId);
                tracker.onStart();
                trackers.put(trackId, tracker);
            }
            tracker.onResult(detections.valueAt(i));
        }
    }

    /** Stops and drops every tracker. */
    public synchronized void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onStop();
        }
        trackers.clear();
    }
}
