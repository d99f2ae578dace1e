package coroutines;

/** Asynchronous work with a result; the library's caller implements it. */
public interface DeferredJob {
  /**
   * Calls handler once when the job ends (at once when it has already ended and
   * invokeImmediately is true): with null on success, a CancellationException when it was
   * cancelled, else its failure.
   */
  void invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CallbackAdapter handler);

  /** The result of a job that ended successfully. */
  Object getCompleted();
}
