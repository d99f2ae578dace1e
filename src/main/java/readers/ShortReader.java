/*
 * A ValueReader subclass that only hands its source and id up.
 */
package readers;

import app.util.ValueReader;
import source.ReaderSource;

public class ShortReader extends ValueReader {
  public ShortReader(ReaderSource source, int id) {
    super(source, id);
  }
}
