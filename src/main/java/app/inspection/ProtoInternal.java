package app.inspection;

/**
 * Shared state of the protocol-buffer runtime used by the generated messages in PageProtos.
 */
public final class ProtoInternal {
    /** Guards the lazy creation of each message's shared empty array. */
    public static final Object LAZY_INIT_LOCK = new Object();

    private ProtoInternal() {
    }
}
