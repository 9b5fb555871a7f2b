/**
 * Hides or shows primary before each event is passed on to next.
 */
final class ChainedListener implements ScreenCallbacks {
    private final GameController primary;
    private final ScreenCallbacks next;

    public ChainedListener(GameController primary, ScreenCallbacks next) {
        this.primary = primary;
        this.next = next;
    }

    public final void onSuccess() {
        primary.hide();
        if (next != null) {
            next.onSuccess();
        }
    }

    public final void onError(Exception e) {
        primary.hide();
        if (next != null) {
            next.onError(e);
        } else {
            // With no next listener, primary reports the error itself.
            primary.showError(e);
        }
    }

    public final void onEnter() {
        primary.show();
        if (next != null) {
            next.onEnter();
        }
    }
}
