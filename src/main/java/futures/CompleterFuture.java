/*
 * Exposes a PendingFuture as a plain Future: every query and wait goes to delegate, which the
 * linked FutureCompleter completes.
 */
package futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The future that a FutureCompleter completes; cancelling it tells the completer. */
public class CompleterFuture implements Future<Object> {
  public final PendingFuture delegate = new PendingFuture();
  private final FutureCompleter completer;

  public CompleterFuture(FutureCompleter completer) {
    this.completer = completer;
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    // Only a cancel that changed the delegate signals the completer through its
    // cancellationFuture; a cancel of a finished future returns false, and
    // FutureCompleter.setCancelled reaches delegate directly, so neither of them signals.
    boolean cancelled = delegate.cancel(mayInterruptIfRunning);
    if (cancelled) {
      completer.cancellationFuture.complete(null);
    }
    return cancelled;
  }

  @Override
  public boolean isCancelled() {
    return delegate.isCancelled();
  }

  @Override
  public boolean isDone() {
    return delegate.isDone();
  }

  @Override
  public Object get() throws InterruptedException, ExecutionException {
    return delegate.get();
  }

  @Override
  public Object get(long timeout, TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    return delegate.get(timeout, unit);
  }
}
