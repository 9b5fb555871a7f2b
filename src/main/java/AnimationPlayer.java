import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays one animation from an AnimationSet. Each frame is a list of parts, and each part draws one
 * clip from the image array.
 */
public final class AnimationPlayer {
   private int resumeAnim = -1;
   private int variant;
   /**
    * Shared by all players: frameTicks counts mode 2 steps for sets whose animationCount is 25, otherTicks
    * for all other sets. Both reset on construction and on setAnimation.
    */
   public static int frameTicks;
   private static int otherTicks;
   private AnimationSet data;
   private Image[] images;
   private int animIndex = 0;
   private int loopMode = 0;
   private int frameIndex = 0;
   private boolean started = false;
   boolean upright = true;

   public AnimationPlayer(AnimationSet data, Image[] images, int variant) {
      this.data = data;
      this.images = images;
      this.variant = variant;
      if(this.data.animationCount == 25) {
         frameTicks = 0;
      } else {
         otherTicks = 0;
      }

   }

   /**
    * A clipRects row holds the image index followed by the four values passed to the draw call.
    * Index 3 is also used as the clip width when mirroring.
    */
   private void drawClip(Graphics g, int clip, int x, int y) {
      if(this.images == null) {
         System.out.println("img is null");
      } else if(clip >= 0 && clip < this.data.clipCount) {
         if(this.images[this.data.clipRects[clip][0]] != null) {
            if(this.upright) {
               if(clip >= 0) {
                  GameCanvas.drawClipped(g, this.images[this.data.clipRects[clip][0]], x, y, this.data.clipRects[clip][1], this.data.clipRects[clip][2], this.data.clipRects[clip][3], this.data.clipRects[clip][4]);
               }

            } else {
               // Mirrored clips are cached under a key per variant
               if(this.variant == 0) {
                  g.drawImage(GameCanvas.getMirroredImage(this.images[this.data.clipRects[clip][0]], this.data.clipRects[clip][1], this.data.clipRects[clip][2], this.data.clipRects[clip][3], this.data.clipRects[clip][4], "" + clip), x, y, Graphics.TOP | Graphics.LEFT);
               }

               if(this.variant == 1) {
                  // Keys are built by string concatenation, so clip 3 is cached as "3", "350" or
                  // "3100". A variant other than 0 to 2 draws nothing when mirrored.
                  g.drawImage(GameCanvas.getMirroredImage(this.images[this.data.clipRects[clip][0]], this.data.clipRects[clip][1], this.data.clipRects[clip][2], this.data.clipRects[clip][3], this.data.clipRects[clip][4], "" + clip + 50), x, y, Graphics.TOP | Graphics.LEFT);
               }

               if(this.variant == 2) {
                  g.drawImage(GameCanvas.getMirroredImage(this.images[this.data.clipRects[clip][0]], this.data.clipRects[clip][1], this.data.clipRects[clip][2], this.data.clipRects[clip][3], this.data.clipRects[clip][4], "" + clip + 100), x, y, Graphics.TOP | Graphics.LEFT);
               }

            }
         }
      } else {
         System.out.println("clip is not exist!");
      }
   }

   /**
    * An out-of-range anim keeps the current animation, but the mode and frame are still reset.
    * data.animationCount is the bound on animation indices.
    */
   public final void setAnimation(int anim, int mode) {
      if(anim >= 0 && anim < this.data.animationCount) {
         this.animIndex = anim;
      } else {
         System.out.println("animation is not exist!");
      }

      this.loopMode = mode;
      this.frameIndex = 0;
      if(this.data.animationCount == 25) {
         frameTicks = 0;
      } else {
         otherTicks = 0;
      }

   }

   /**
    * Nothing advances until the first draw sets started. Mode 0 wraps, mode 1 holds on the last
    * frame, mode 2 steps one past the end while counting ticks, and mode 3 steps one past the end
    * and then switches.
    */
   public final void update() {
      if(this.started) {
         switch(this.loopMode) {
         case 0:
            ++this.frameIndex;
            if(this.frameIndex >= this.data.animFrames[this.animIndex].length) {
               this.frameIndex = 0;
            }
            break;
         case 1:
	    if(this.frameIndex < this.data.animFrames[this.animIndex].length - 1) {
	       ++this.frameIndex;
            }
            break;
         case 2:
            // Once frameIndex reaches the length, the next draw restarts at frame 0, because only
            // mode 1 is exempt from that reset.
            if(this.frameIndex < this.data.animFrames[this.animIndex].length) {
               if(this.data.animationCount == 25) {
                  ++frameTicks;
               } else {
                  ++otherTicks;
               }

               ++this.frameIndex;
            }
            break;
         case 3:
            if(this.frameIndex < this.data.animFrames[this.animIndex].length) {
               ++this.frameIndex;
	    } else {
               // resumeAnim is always -1, so setAnimation keeps the current animation and restarts
               // it in looping mode 0.
               this.setAnimation(this.resumeAnim, 0);
            }
         }

      }
   }

   public final void draw(Graphics g, int x, int y) {
      // An index out of range skips drawing in mode 1. In other modes it restarts at frame 0.
      if(this.frameIndex < 0 || this.frameIndex >= this.data.animFrames[this.animIndex].length) {
         if(this.loopMode == 1) {
            return;
         }

         this.frameIndex = 0;
      }

      int frameId = this.data.animFrames[this.animIndex][this.frameIndex];
      // frameId indexes partCounts and frameParts, so it must be below frameCount.
      if(frameId >= 0 && frameId < this.data.frameCount) {
         if(this.data.frameParts == null) {
            System.out.println("animation is no init ,please init!");
         } else {
            for(int part = 0; part < this.data.partCounts[frameId]; ++part) {
               if(this.upright) {
                  this.drawClip(g, this.data.frameParts[frameId][part][0], this.data.frameParts[frameId][part][1] + x, this.data.frameParts[frameId][part][2] + y);
               } else {
                  // Mirroring negates the x offset and subtracts the clip width. With x 100,
                  // offset 10 and width 20, the clip is drawn at 70.
                  this.drawClip(g, this.data.frameParts[frameId][part][0], x - this.data.frameParts[frameId][part][1] - this.data.clipRects[this.data.frameParts[frameId][part][0]][3], this.data.frameParts[frameId][part][2] + y);
               }
            }

         }
      } else {
         System.out.println("frame is not exist!");
      }
      // Marks the player as drawn so update starts advancing frames.
      this.started = true;
   }
}
