package futures;

/** Completes the future that it is linked to; the tag describes what completes it. */
public class FutureCompleter {
  public CompleterFuture future;
  public Object tag;
  /** Completed when the caller cancels the future. */
  public PendingFuture cancellationFuture;

  public boolean set(Object value) {
    return future.delegate.complete(value);
  }

  public boolean setException(Throwable throwable) {
    return future.delegate.setException(throwable);
  }

  public boolean setCancelled() {
    return future.delegate.cancel(false);
  }
}
