package app.inspection;

/**
 * Follows one tracked item: started when its track id first appears, given each detection of it,
 * and stopped when it is no longer detected.
 */
public abstract class TrackerProcessor {
    public abstract void onStart();

    public abstract void onStop();

    public abstract void onResult(Object item);

    public abstract void setTrackId(int trackId);
}
