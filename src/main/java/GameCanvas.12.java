import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    private static final int CACHE_CAPACITY = 140;
    private static final int NUMBER_FONT_INDEX = 5;
    private static Cache imageCache = new Cache(CACHE_CAPACITY);
    public KeyActionMapper player;
    public AnimationPlayer auxSprite;
    private Image[] digitImages;
    public int cameraX;
    public int cameraY;
    private int difficulty;
    private int nextStageRow;
    private int nextStageIndex;
    private Image transitionImage;

    // Digits are 8x10 cells laid out side by side in one strip image.
    private void drawNumber(Graphics g, int number, int x, int y) {
        // Handles at most two digits. The strip shifts left by digit*8 so only that 8x10 cell
        // shows, e.g. 47 draws the strip at x-32, then at x+8-56.
        if (number < 10) {
            g.setClip(x, y, 8, 10);
            g.drawImage(this.digitImages[NUMBER_FONT_INDEX], x - (number << 3), y, 0);
        } else {
            g.setClip(x, y, 8, 10);
            g.drawImage(this.digitImages[NUMBER_FONT_INDEX], x - (number / 10 << 3), y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(this.digitImages[NUMBER_FONT_INDEX], x + 8 - (number % 10 << 3), y, 0);
        }
        // Restore the full-screen clip so later drawing is not cut to the last digit cell.
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public static void drawClipped(Graphics g, Image image, int x, int y, int originX, int originY, int clipWidth, int clipHeight) {
        g.setClip(x, y, clipWidth, clipHeight);
        // Anchor 20 is TOP|LEFT. Shifting by the origin puts source pixel (originX, originY) at
        // (x, y).
        g.drawImage(image, x - originX, y - originY, 20);
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    // Cuts a transformed region out of the image, caching it under "TI" + key.
    public static Image getCachedImage(Image image, int x, int y, int width, int height, String key) {
        Image cached;
        if ((cached = (Image) imageCache.get(new StringBuffer().append("TI").append(key).toString())) != null) {
            return cached;
        }
        try {
            // Transform 2 is Sprite.TRANS_MIRROR. Any exception, such as a region outside the
            // image, returns null and caches nothing.
            Image piece = Image.createImage(image, x, y, width, height, 2);
            imageCache.put(piece, new StringBuffer().append("TI").append(key).toString());
            System.out.println("sdsdsdsdsdsdsds");
            return piece;
        } catch (Exception unused) {
            return null;
        }
    }

    private void drawPlayer(Graphics g) {
        // Draws on two of every four timer ticks, so the sprite blinks.
        if (this.player.timer % 4 == 0 || this.player.timer % 4 == 1) {
            this.auxSprite.draw(g, this.player.keyState - this.cameraX, this.player.lastKey - this.cameraY);
        }
    }

    private void drawTransition(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (this.difficulty == 1 && this.nextStageRow == 2 && this.nextStageIndex == 1) {
            // The 22-pixel window at x=109 shows one cell. Each later row moves the image 22
            // pixels further left (87, 65, 43, 21) to show the next cell.
            g.setClip(109, 137, 22, 29);
            g.drawImage(this.transitionImage, 87, 137, 0);
            return;
        }
        if (this.difficulty == 1 && this.nextStageRow == 3 && this.nextStageIndex == 1) {
            g.setClip(109, 137, 22, 29);
            g.drawImage(this.transitionImage, 65, 137, 0);
            return;
        }
        if (this.difficulty == 1 && this.nextStageRow == 4 && this.nextStageIndex == 1) {
            g.setClip(109, 137, 22, 29);
            g.drawImage(this.transitionImage, 43, 137, 0);
            return;
        }
        if (this.difficulty == 1 && this.nextStageRow == 5 && this.nextStageIndex == 1) {
            g.setClip(109, 137, 22, 29);
            g.drawImage(this.transitionImage, 21, 137, 0);
            return;
        }
        // Applies at any difficulty and index. The four windows show image columns from 110, 132,
        // 154 and 154. Other combinations draw only the black screen.
        if (this.nextStageRow == 6) {
            g.setClip(76, 137, 22, 29);
            g.drawImage(this.transitionImage, -34, 137, 0);
            g.setClip(98, 137, 22, 29);
            g.drawImage(this.transitionImage, -34, 137, 0);
            g.setClip(120, 137, 22, 29);
            g.drawImage(this.transitionImage, -34, 137, 0);
            g.setClip(142, 137, 22, 29);
            g.drawImage(this.transitionImage, -12, 137, 0);
        }
    }
}
