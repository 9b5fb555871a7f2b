/*
 * Adapts ScreenCallbacks to a GameController: success adds the held command to the screen, errors
 * go to handleError, and entering does nothing.
 */
import javax.microedition.lcdui.Command;

final class ScreenCommandBinding implements ScreenCallbacks {
   private final GameController screen;
   private final Command command;

   public ScreenCommandBinding(GameController screen, Command command) {
      this.screen = screen;
      this.command = command;
   }

   public final void onSuccess() {
      this.screen.addCommand(this.command);
   }

   public final void onEnter() {
   }

   public final void onError(Exception e) {
      this.screen.handleError(e);
   }
}
