/**
 * Hides or shows primary before each event is passed on to fallback.
 */
final class ChainedListener implements ScreenCallbacks {
    private final GameController primary;
    private final ScreenCallbacks fallback;

    public ChainedListener(GameController primary, ScreenCallbacks fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    public final void attachCommand() {
        primary.hide();
        if (fallback != null) {
            fallback.attachCommand();
        }
    }

    public final void onError(Exception e) {
        primary.hide();
        if (fallback != null) {
            fallback.onError(e);
        } else {
            // With no fallback, primary reports the error itself.
            primary.showError(e);
        }
    }

    public final void onEnter() {
        primary.show();
        if (fallback != null) {
            fallback.onEnter();
        }
    }
}
