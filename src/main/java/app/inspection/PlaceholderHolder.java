/*
 * Holds no state, and each constructor ignores its argument.
 */
package app.inspection;

public final class PlaceholderHolder {

    public PlaceholderHolder() {}

    public PlaceholderHolder(byte b) {}

    public PlaceholderHolder(char c) {}
}
