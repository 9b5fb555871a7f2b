/**
 * Runs doWork between listener callbacks: onEnter first, onSuccess after success, and onError
 * if anything throws. With no listener, exceptions are dropped silently.
 */
class BackgroundTask implements Runnable {
    protected final GameController owner;
    private ScreenCallbacks listener;


    public BackgroundTask(GameController owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            if (this.listener != null) {
                this.listener.onEnter();
            }
            this.doWork();
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        } catch (Exception ex) {
            if (this.listener != null) {
                this.listener.onError(ex);
            }
        }
    }

    // Subclasses override this with the actual work.
    protected void doWork() {
    }

    public final void setListener(ScreenCallbacks listener) {
        this.listener = listener;
    }

}
