/*
 * Base class for exports that run in native code while the calling thread waits. A subclass's
 * start() launches the work and then calls loop(), which parks the thread on this object's
 * monitor. cancel(), onError() and both onSuccess() methods call notify() to wake it, and the
 * error and success paths also pass the result to the listener. The cancelled flag is checked both
 * before and after the wait, so a cancel that arrives before the wait still reaches onCancel().
 */
package com.meltatia.androidbridge.exporter;

public abstract class SXExporter {
    interface Listener {
        void onProgress(double value);

        void onSuccess(String outputPath, String json);

        void onError(String error);
    }
    protected Listener listener;
    protected String outputPath;
    protected boolean cancelled;

    public SXExporter(Listener l) {
        listener = l;
    }

    public abstract void start(String json, String outputPath);

    public abstract void release();

    public synchronized void cancel() {
        cancelled = true;
        notify();
    }

    protected abstract void onCancel();

    /**
     * The caller must already hold the monitor, which the synchronized start() methods do. wait()
     * releases it, so cancel() and the result callbacks can enter and call notify(). The thread
     * waits once and returns after the first wake-up.
     */
    protected synchronized void loop() {
        if (cancelled) {
            onCancel();
        } else {
            try {
                wait();

                if (cancelled) {
                    onCancel();
                }
            } catch (Throwable e) {
                // A failure during the wait, such as an InterruptedException, is reported through
                // onError(), which also calls notify().
                onError(String.valueOf(e));
            }
        }
    }

    /**
     * Not synchronized and does not notify, so progress reports never wake loop().
     */
    protected void onProgress(double p) {
        listener.onProgress(p);
    }

    protected synchronized void onError(final String error) {
        listener.onError(error);

        notify();
    }

    protected synchronized void onSuccess(final String outputPath, final String json) {
        listener.onSuccess(outputPath, json);

        notify();
    }

    protected synchronized void onSuccess(final String outputPath) {
        listener.onSuccess(outputPath, null);

        notify();
    }
}
