package com.meltatia.androidbridge.task;

public class SXTaskRequest extends Thread {


  public interface Listener {
    public void onSuccess(String result);
    public void onError(String errorString);
    public void onProgress(double progress);
  }
  /**
   * 0 once run() has taken the pointer or release() has freed it; argument adders, run() and
   * release() then do nothing.
   */
  private long nativePtr;
  private Listener listener;
  private boolean cancelled;
  private long progressUpdate = System.currentTimeMillis();

  public SXTaskRequest(String taskName, boolean deleteOnCompletion, Listener listener) {
    nativePtr = nativeCreate(taskName, deleteOnCompletion);
    if (nativePtr == 0) throw new RuntimeException("Could not allocate TM::TaskRequest");
    this.listener = listener;
    this.cancelled = false;
  }

  public synchronized void addIntArgument(int value) {
    if (nativePtr != 0) nativeAddIntArgument(nativePtr, value);
  }

  public synchronized void addStringArgument(String value) {
    if (nativePtr != 0) nativeAddStringArgument(nativePtr, value);
  }

  @Override
  public void run() {
    // Run the native request only once: the pointer is cleared before running.
    if (nativePtr == 0) return;
    long ptr;
    // The pointer is read and cleared under the lock, so adders and release() racing with run()
    // see 0 and leave the native request alone.
    synchronized (this) {
      ptr = this.nativePtr;
      this.nativePtr = 0;
    }
    nativeRun(ptr);
  }

  /**
   * Cancel the request. The listener will not receive any more onSuccess/onError callback.
   */
  public synchronized void cancel() {
    // A cleared listener makes later callbacks no-ops. Callbacks share this lock, so one already
    // in progress finishes first.
    this.cancelled = true;
    this.listener = null;
  }

  public synchronized boolean isCancelled() {
    return cancelled;
  }

  /**
   * Release the native structure when the thread is not running.
   */
  public synchronized void release() {
    if (nativePtr != 0) nativeRelease(nativePtr);
    nativePtr = 0;
  }

  /**
   * CALLBACKS
   */
  private synchronized void onSuccess(String json) {
    if (listener != null) listener.onSuccess(json);
  }

  private synchronized void onError(String string_descr) {
    if (listener != null) listener.onError(string_descr);
  }

  private synchronized void onProgress(double progress_value) {
    if (listener != null) {
      long currentTime = System.currentTimeMillis();
      // Progress is forwarded at most once per second. The clock starts at construction, so
      // nothing is reported during the first second.
      if (currentTime - progressUpdate > 1000) {
        progressUpdate = currentTime;
        listener.onProgress(progress_value);
      }
    }
  }

  /**
   * C<->JAVA
   */
  private native long nativeCreate(String task_name, boolean delete_on_completion);
  private native void nativeRelease(long request_ptr);
  private native void nativeRun(long request_ptr);

  private native void nativeAddIntArgument(long request_ptr, int value);
  private native void nativeAddStringArgument(long request_ptr, String value);

}
