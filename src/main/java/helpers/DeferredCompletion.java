package helpers;

import coroutines.DeferredJob;
import futures.FutureCompleter;

import java.util.concurrent.CancellationException;

/** Completes the completer as the job ended: with its result, as cancelled, or with its failure. */
public class DeferredCompletion {
  private final FutureCompleter completer;
  private final DeferredJob job;

  public DeferredCompletion(FutureCompleter completer, DeferredJob job) {
    this.completer = completer;
    this.job = job;
  }

  public void invoke(Throwable cause) {
    if (cause == null) {
      completer.set(job.getCompleted());
    } else if (cause instanceof CancellationException) {
      completer.setCancelled();
    } else {
      completer.setException(cause);
    }
  }
}
