/**
 * Callbacks for a screen: entering, adding its command, and reporting errors.
 */
interface ScreenCallbacks {
   void onEnter();

   void attachCommand();

   void onError(Exception e);
}
