/**
 * Mutable record of a kind code, a position, a tick counter and three flags; all fields are public
 * and nothing here changes them after construction.
 */
public final class FrameInfo {
   public int kind;
   public int x;
   public int y;
   public int pickupTicks;
   public boolean visible;
   public boolean finished;
   public boolean pickedUp;

   /**
    * All flags start false and pickupTicks starts at 0.
    */
   public FrameInfo(int kind, int x, int y) {
      this.kind = kind;
      this.x = x;
      this.y = y;
      this.visible = false;
      this.finished = false;
      this.pickedUp = false;
      this.pickupTicks = 0;
   }
   
}
