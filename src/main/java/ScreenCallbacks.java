/**
 * Callbacks around a background task: entering, success, and reporting errors.
 */
interface ScreenCallbacks {
   void onEnter();

   void onSuccess();

   void onError(Exception e);
}
