/**
 * Holds size and origin data for a frame.
 */
public final class FrameInfo {
   public int width;
   public int height;
   public int originX;
   public int originY;
   public boolean visible;
   public boolean active;
   public boolean flipped;

   /**
    * All flags start false and originY starts at 0.
    */
   public FrameInfo(int width, int height, int originX) {
      this.width = width;
      this.height = height;
      this.originX = originX;
      this.visible = false;
      this.active = false;
      this.flipped = false;
      this.originY = 0;
   }
   
}
