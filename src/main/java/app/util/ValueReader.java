package app.util;

import source.ReaderSource;

/** Reads values of one reference type, keeping its source and id. */
public abstract class ValueReader {
  public final ReaderSource source;
  public final int id;

  protected ValueReader(ReaderSource source, int id) {
    this.source = source;
    this.id = id;
  }
}
