package errors;

import java.util.Locale;

/** Thrown for data of a form that is not understood; the message is format filled in with args. */
public class FormatException extends RuntimeException {
  public FormatException(Throwable cause, String format, Object... args) {
    super(String.format(Locale.US, format, args), cause);
  }
}
