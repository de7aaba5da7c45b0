/*
 * A final IOException subtype carrying only a message, so callers can catch it separately.
 */
package app.inspection;

import java.io.IOException;

public final class ReaderIoException extends IOException {
  public ReaderIoException(String message) {
    super(message);
  }
}
