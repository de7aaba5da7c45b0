package app;

/** A width and height in pixels, e.g. a camera preview size. */
public final class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
