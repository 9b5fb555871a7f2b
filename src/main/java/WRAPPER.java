/*
 * Puts a GameController in front of the game before GameMain runs. The first startApp sets the
 * static portalActive flag and starts a controller bound to this instance; later startApp calls
 * reach GameMain.startApp only while the flag is clear. launchGame clears it, builds the game and
 * shows it, and quit clears it and destroys the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public class WRAPPER extends GameMain {

    private boolean started;
    /** True while the controller, not the game, owns the screen. */
    private static boolean portalActive;

    public static void verifyAndStart(MIDlet midlet) {
        // Only a WRAPPER gets a controller, run directly rather than started; any other MIDlet is
        // destroyed.
        if (midlet instanceof WRAPPER) {
            portalActive = true;
            GameController gc = new GameController(midlet);
            gc.setAppId("YOUR_APP_ID");
            gc.setWrapper((WRAPPER) midlet);
            gc.run();
        } else {
            midlet.notifyDestroyed();
        }
    }

    public final void quit() {
        portalActive = false;
        notifyDestroyed();
    }

    public void startApp() {
        if (!started) {
            portalActive = true;
            started = true;
            GameController gc = new GameController(this);
            gc.setAppId("YOUR_APP_ID");
            gc.setWrapper(this);
            gc.start();
        } else {
            if (!portalActive) {
                // Exceptions from the game's startApp are dropped, so a failed resume leaves the
                // current screen.
                try {
                    super.startApp();
                } catch (Exception e) {
                }
            }
        }
    }

    public final void launchGame() {
        // Must be cleared before startApp below, since that call reaches super.startApp only when
        // portalActive is false.
        portalActive = false;
        try {
            super.initGame();
        } catch (Exception e) {
            // Turns checked failures into an Error, so the caller need not catch them.
            throw new Error(e.toString());
        }
        try {
            startApp();
        } catch (Exception e) {
            throw new Error(e.getMessage());
        }
    }
}
