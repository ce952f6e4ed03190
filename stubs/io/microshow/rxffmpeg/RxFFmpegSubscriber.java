/*
 * Stand-in for RxFFmpeg's RxFFmpegSubscriber (io.microshow:rxffmpeg, not served by the registries
 * reached here): receives one ffmpeg run's outcome on the main thread. After dispose it receives
 * nothing more, and the run it watches is stopped.
 */
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {
    private volatile boolean disposed;
    private volatile Process process;

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    public void dispose() {
        disposed = true;
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    void attach(Process process) {
        this.process = process;
        if (disposed) {
            process.destroy();
        }
    }
}
