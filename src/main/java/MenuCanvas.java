/*
 * Draws a full-screen, scrollable start menu and reports the chosen LabeledCommand to the
 * GameController. paint stacks a fixed title bar, then a welcome line built from
 * Storage.readAccount, a header image and a cached image of all rows. Only the rows below the
 * title bar are shifted by scrollOffset. The selected row is redrawn on top with highlight colors.
 * Key presses move selectedIndex, or scroll a row when the target row would be off screen, and
 * then repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {
    private final LabeledCommand[] menuItems;
    private final Image headerImage;
    private final Font font;
    /**
     * Used for the welcome line. isItemVisible adds its height, so the row positions there match
     * paint.
     */
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final int fontHeight;
    private final int originY;
    private final int itemTextColor;
    private final int selectedTextColor;
    private final int selectedFillColor;
    private final int selectedBorderColor;
    /**
     * Always within menuItems. moveDown and moveUp change it only by one and only inside the array
     * bounds.
     */
    private int selectedIndex;
    /**
     * Zero or negative. paint translates everything below the title bar up by this amount, and it
     * changes in whole rowHeight steps.
     */
    private int scrollOffset;
    private Image iconImage;
    /**
     * Stays 0 when the icon strip fails to load, so rows are just the font height plus 4px.
     */
    private int iconSize;
    private Image titleBarImage;
    private Image menuImage;
    private final int rowHeight;
    private final GameController listener;

    /**
     * Returns null on any failure, so each use of the loaded images checks for null.
     */
    private static Image loadImage(String resourcePath) {
        try {
            return Image.createImage(resourcePath);
        } catch (Exception ex) {
            return null;
        }
    }

    public MenuCanvas(GameController listener, LabeledCommand[] menuItems) {
        super();
        // assign instance fields 
        setTitle("Game Menu");
        super.setFullScreenMode(true);
        this.listener = listener;
        this.menuItems = menuItems;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.fontHeight = font.getHeight();
        this.originY = 0;
        this.itemTextColor = 0x499BD5;
        this.selectedTextColor = 0x499BD5;
        this.selectedFillColor = 0x0E283A;
        this.selectedBorderColor = 0x323232;
        headerImage = loadImage("/hovr/hovr.png");
        iconImage = loadImage("/hovr/icon.png");
        if (this.iconImage != null) {
            this.iconSize = iconImage.getHeight();
        }
        // Row Height is biggest of text font and icon + 2 x 2px padding 
        this.rowHeight = ((fontHeight > iconSize) ? fontHeight : iconSize) + 2 + 2;
    }

    /**
     * With iconSize 16 and iconId 2, the strip is drawn at x - 32, so the third cell lands in the
     * clip. The previous clip is restored because paint may have clipped to the area below the
     * title bar.
     */
    private void drawIcon(Graphics g, int iconId, int x, int y) {
        // icons are laid out side by side in one strip, all the same size;
        // clip to one cell and shift the strip so the wanted icon lands in it
        if (iconImage == null) {
            return;
        }
        int lastClipX = g.getClipX();
        int lastClipY = g.getClipY();
        int lastClipWidth = g.getClipWidth();
        int lastClipHeight = g.getClipHeight();

        g.setClip(x, y, this.iconSize, this.iconSize);
        g.drawImage(iconImage, x - iconId * iconSize, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(lastClipX, lastClipY, lastClipWidth, lastClipHeight);
    }

    /**
     * Cached and rebuilt only when the canvas width changes. Rows are drawn with fill and border
     * color 0 (black) in the normal text color.
     */
    private Image getMenuImage() {
        int width = this.getWidth();
        int height = menuItems.length * rowHeight;
        if (menuImage == null || menuImage.getWidth() != width) {
            menuImage = Image.createImage(width, height);
            Graphics g = menuImage.getGraphics();
            g.setFont(font);
            for (int i = 0; i < menuItems.length; i++) {
                drawMenuItem(menuItems[i], g, width, i, 0, 0, 0, itemTextColor);
            }
        }
        return menuImage;
    }

    /**
     * offsetY lets the same routine draw into the cached menu image (offset 0) or onto the screen
     * under the header (offset topHeight).
     */
    private void drawMenuItem(LabeledCommand cmd, Graphics g, int w, int index, int offsetY, int fillColor, int borderColor, int textColor) {
        int y = offsetY + rowHeight * index;
        g.setColor(fillColor);
        g.fillRect(0, y, w, rowHeight);
        g.setColor(borderColor);
        g.drawRect(0, y, w, rowHeight);
        // The command id selects the icon cell, and anything unrecognised uses cell 3. Cell 0 is drawn
        // only in the title bar.
        String id = cmd.getCommandId();
        int iconId;
        if ("cmd:start".equals(id)) {
            iconId = 1;
        } else if ("cmd:login".equals(id)) {
            iconId = 2;
        } else if ("cmd:exit".equals(id)) {
            iconId = 6;
        } else if ("cmd:help".equals(id)) {
            iconId = 4;
        } else if ("cmd:community".equals(id)) {
            iconId = 5;
        } else {
            iconId = 3;
        }
        int iconLeft = 5;
        // Centers the icon vertically in the row. The label below is centered the same way using
        // the font height.
        int topOffset = (rowHeight - iconSize) / 2;
        drawIcon(g, iconId, iconLeft, y + topOffset);
        g.setColor(textColor);
        g.drawString(cmd.getLabel(), 10 + iconSize, y + (rowHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns null when the canvas has no title. Otherwise the bar is cached by width and is
     * max(iconSize, font height) + 6 pixels tall.
     */
    private Image getTitleBarImage() {
        if (this.getTitle() == null) {
            return null;
        }
        int w = this.getWidth();
        if (titleBarImage == null || titleBarImage.getWidth() != w) {
            int contentHeight = iconSize;
            if (contentHeight < this.font.getHeight()) {
                contentHeight = this.font.getHeight();
            }
            int h = contentHeight + 3 + 3;
            titleBarImage = Image.createImage(w, h);
            Graphics g = titleBarImage.getGraphics();
            g.setColor(0x282828);
            g.fillRect(0, 0, w, h);
            g.setColor(0x3B3B3B);
            g.drawLine(0, h - 1, w, h - 1);
            drawIcon(g, 0, 4, 3);
            g.setFont(this.font);
            g.setColor(0xFF9905);
            g.drawString(this.getTitle(), 8 + iconSize, 
                    (h - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        return titleBarImage;
    }

    protected final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        Image topImage = null;
        int topHeight = 0;
        g.setColor(0x000000);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        topImage = getTitleBarImage();
        if (topImage != null) {
            g.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            topHeight += topImage.getHeight();
            // The clip keeps scrolled content from painting over the title bar. The bar is drawn
            // before the translate, so it never scrolls.
            g.setClip(0, topImage.getHeight(), width, this.getHeight() - topImage.getHeight());
        }
        g.translate(0, scrollOffset);
        String[] account = Storage.readAccount();
        String playerName = null;
        // A name is shown only when the stored account is a three-element array.
        if (account != null && account.length == 3) {
            playerName = account[0];
        }
        g.setColor(itemTextColor);
        g.setFont(smallFont);
        String welcome = "Unregistered";
        if (playerName != null) {
            welcome = "Welcome " + playerName;
        }
        g.drawString(welcome, width - smallFont.stringWidth(welcome) - 5,
                topHeight, Graphics.TOP | Graphics.LEFT);
        topHeight += smallFont.getHeight();
        if (headerImage != null) {
            g.drawImage(headerImage, (width - headerImage.getWidth()) / 2,
                    topHeight, Graphics.TOP | Graphics.LEFT);
            topHeight += headerImage.getHeight();
        }
        Image menuImage = getMenuImage();
        if (menuImage != null) {
            g.drawImage(menuImage, 0, topHeight, Graphics.TOP | Graphics.LEFT);
            g.setFont(font);
            // Overdraws the selected row with the highlight colors on top of the cached image, at
            // the same offset.
            drawMenuItem(menuItems[selectedIndex], g, width, selectedIndex, topHeight, this.selectedFillColor, this.selectedBorderColor, this.selectedTextColor);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Game actions are checked first. Number keys 2, 5 and 8 are a fallback only for keys that
        // map to no handled game action.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
            case Canvas.LEFT:
                moveUp();
                return;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                moveDown();
                return;
            case Canvas.FIRE:
                activateSelected();
                return;
            default:
                switch (keyCode) {
                    case Canvas.KEY_NUM2:
                        moveUp();
                        return;
                    case Canvas.KEY_NUM5:
                        activateSelected();
                        break;
                    case Canvas.KEY_NUM8:
                        moveDown();
                        break;
                }
                return;
        }
    }

    private final void activateSelected() {
        LabeledCommand selected = menuItems[selectedIndex];
        if (menuItems != null) {
            listener.commandSelected(selected);
        }
    }

    /**
     * When the next row is off screen, this press only scrolls one row. The selection moves on a
     * later press, once the row is visible.
     */
    private final void moveDown() {
        if (selectedIndex + 1 >= menuItems.length) {
            return;
        }
        //Determine if the new item is in a visible place
        if (!isItemVisible(selectedIndex + 1)) {
            scrollOffset -= rowHeight;
        } else {
            selectedIndex++;
        }
        this.repaint();
    }

    /**
     * At the first item, or when the previous row is hidden, the press scrolls back by one row.
     * scrollOffset is clamped at 0.
     */
    private final void moveUp() {
        if (selectedIndex - 1 < 0) {
            scrollOffset += rowHeight;
            if (scrollOffset > 0) {
                scrollOffset = 0;
            }
        } else {
            //Determine if the new item is in a visible place
            if (isItemVisible(selectedIndex - 1)) {
                selectedIndex--;
            } else {
                scrollOffset += rowHeight;
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
            }
        }
        this.repaint();
    }

    /**
     * Rebuilds the row's on-screen top from scrollOffset, the welcome line, the title bar, the
     * header and index * rowHeight. A row counts as visible only if its top is at least one
     * rowHeight from the top of the screen and two rows fit below it. For example, with rowHeight
     * 20 and height 320, a top of 300 fails because 340 > 320.
     */
    private boolean isItemVisible(int index) {
        int rowTop = scrollOffset;
        rowTop += smallFont.getHeight();
        Image topImage = null;
        topImage = getTitleBarImage();
        if (topImage != null) {
            rowTop += topImage.getHeight();
        }
        if (headerImage != null) {
            rowTop += headerImage.getHeight();
        }
        rowTop += index * rowHeight;
        if (rowTop < rowHeight) {
            return false;
        }
        if ((rowTop + 2 * rowHeight) > this.getHeight()) {
            return false;
        }
        return true;
    }

    protected final void showNotify() {
        // Full-screen mode is reapplied each time the canvas becomes visible.
        super.setFullScreenMode(true);
    }
}
