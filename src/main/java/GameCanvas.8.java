import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public int level;

    // Sprite and Level Data
    public Actor[] sprites; // Array to hold all active sprite actors
    private ResourceArchive imageLoader;
    /**
     * The length of levelData[world][stage] decides how many sprites loadLevel resets and how far
     * the activation loops run.
     */
    public int[][][] levelData; // [world][stage][data]

    // Individual Sprite & Object Images
    private Image boxImage;
    private Image[] doorImages; // Frames for door types 2, 3 and 18
    private Image fireImage;
    private Image imageD;
    private Image imageE; // Spring
    private Image[] imageFramesB; // Leaf frames
    private Image emptyImage;
    private Image floatImage;
    private Image iceImage;
    private Image imageI;
    private Image imageJ;
    private Image imageK;
    private Image imageL;
    private Image flickerImage;
    private Image glowImage; // Lever
    private Image imageO; // Turn
    private Image clogImage;
    private Image doorImageA;
    private Image doorImageB;
    private Image doorImageC;
    private Image[] doorFrames; // Fire frames for types 20, 21 and 22
    private Image imageT; // Weight
    private Image cannonImage;
    private Image imageV;
    private Image allImage; // Image for sprite type 27

    // Level-Specific Images
    private Image[] exitImages; // Stone frames

    /**
     * Resets the current stage's sprites, reloads only the images their types need, then activates
     * the sprites of one sub-level. world and stage are 1-based indexes into levelData. levelNum
     * picks a slice of the stage's sprite list; for example world 1, stage 1, levelNum 2 activates
     * indices 4 and 5. A combination with no branch below leaves every sprite inactive.
     */
    private void loadLevel(int world, int stage, int levelNum) {
        // Clear images
        boxImage = null; doorImages = null; fireImage = null; imageD = null; imageE = null;
        emptyImage = null; floatImage = null; iceImage = null; imageI = null; imageJ = null;
        imageK = null; imageL = null; flickerImage = null; clogImage = null; doorImageA = null;
        doorImageB = null; doorImageC = null; imageT = null; cannonImage = null;
        imageV = null; allImage = null; doorFrames = null; glowImage = null;
        imageFramesB = null; exitImages = null;

        // This gives the runtime a chance to free the old images before the new ones load, so both
        // sets need not be in memory together.
        System.gc(); // Prompt garbage collection

        // Reset all sprites of the stage
        for (int i = 0; i < levelData[world - 1][stage - 1].length; i++) {
            // Only the first levelData[world-1][stage-1].length entries are reset, so sprites must
            // hold at least that many actors. Fields not named in this loop keep their previous
            // values.
            sprites[i].sliding = false;
            sprites[i].health = 0;
            sprites[i].coins = 0;
            sprites[i].pushing = false;
            sprites[i].invincible = false;
            sprites[i].state = 0;
            sprites[i].collected = false;
            sprites[i].shielded = false;
            sprites[i].hidden = false;
            sprites[i].locked = false;
            sprites[i].target = -1;
            sprites[i].paused = false;
            sprites[i].timer = 0;

            // In level 6 every sprite of the stage gets the same 48 by 96 size and zero points,
            // whatever its type.
            if (level == 6) {
                sprites[i].special = true;
                sprites[i].pointsValue = 0;
                sprites[i].width = 48;
                sprites[i].height = 96;
            }

            // Leaf sprites keep their current position across a reload. All other types go back to
            // startX and startY.
            if (sprites[i].type != 7) { // If not a leaf, reset position to start
                sprites[i].posX = sprites[i].startX;
                sprites[i].posY = sprites[i].startY;
            }
            // This runs after the level 6 override, so in level 6 a lever ends at height 48 while
            // every other sprite keeps 96.
            if (sprites[i].type == 16) { // Lever
                sprites[i].height = 48;
            }
            // A bounceCount of exactly 32 keeps both bounceCount and hitCount across the reload.
            // Any other value clears both counters to zero.
            if (sprites[i].bounceCount != 32) {
                sprites[i].hitCount = 0;
                sprites[i].bounceCount = 0;
            }
            sprites[i].falling = false;
            sprites[i].active = false;
            sprites[i].dead = false;
            sprites[i].grounded = false;
            sprites[i].dying = false;
            sprites[i].climbing = false;
            sprites[i].riding = false;
            sprites[i].facingRight = false;
            sprites[i].stunned = false;
            sprites[i].dying = false;
            sprites[i].attacking = false;
            sprites[i].targetIndex = -1;

            // Every typed sprite is visible unless it is jumping
            if (sprites[i].type != 0 && !sprites[i].jumping)
                sprites[i].visible = true;

            // Load sprite resources based on actor type
            if (sprites[i].type == 1 && boxImage == null) {
                boxImage = imageLoader.loadImage("box.png");
            }
            // Types 2, 3 and 18 share one pair of frames, jdoor0 and jdoor1.
            if ((sprites[i].type == 2 || sprites[i].type == 3 || sprites[i].type == 18) && doorImages == null) { // Door types
                doorImages = new Image[2];
                for (int d = 0; d < 2; d++) {
                    doorImages[d] = imageLoader.loadImage("jdoor" + String.valueOf(d) + ".png");
                }
            }
            if (sprites[i].type == 4 && fireImage == null) { // Hook
                fireImage = imageLoader.loadImage("hook.png");
            }
            if (sprites[i].type == 5 && imageD == null) { // Lift
                imageD = imageLoader.loadImage("lift.png");
            }
            if (sprites[i].type == 6 && imageE == null) { // Spring
                imageE = imageLoader.loadImage("spring.png");
            }
            // Leaf frames are loaded as five numbered images, leaf0 to leaf4.
            if (sprites[i].type == 7 && imageFramesB == null) { // Leaf frames
                imageFramesB = new Image[5];
                for (int l = 0; l < 5; l++) {
                    imageFramesB[l] = imageLoader.loadImage("leaf" + String.valueOf(l) + ".png");
                }
            }
            if (sprites[i].type == 8 && emptyImage == null) { // Empty block
                emptyImage = imageLoader.loadImage("empty.png");
            }
            if (sprites[i].type == 9 && floatImage == null) { // Float block
                floatImage = imageLoader.loadImage("float.png");
            }
            if (sprites[i].type == 10 && iceImage == null) { // Web
                iceImage = imageLoader.loadImage("web.png");
            }
            if (sprites[i].type == 11 && imageI == null) {
                imageI = imageLoader.loadImage("oddl.png");
            }
            if (sprites[i].type == 12 && imageJ == null) {
                imageJ = imageLoader.loadImage("oddr.png");
            }
            if (sprites[i].type == 13 && imageK == null) {
                imageK = imageLoader.loadImage("pb0.png");
            }
            if (sprites[i].type == 14 && imageL == null) {
                imageL = imageLoader.loadImage("m_d.png");
            }
            if (sprites[i].type == 15 && flickerImage == null) { // Vanishing block
                flickerImage = imageLoader.loadImage("vanish.png");
            }
            if (sprites[i].type == 16 && glowImage == null) { // Lever
                glowImage = imageLoader.loadImage("lever.png");
            }
            if (sprites[i].type == 17 && imageO == null) { // Turn block
                imageO = imageLoader.loadImage("turn.png");
            }
            if (sprites[i].type == 19 && clogImage == null) { // Clog block
                clogImage = imageLoader.loadImage("clog.png");
            }
            // Types 20, 21 and 22 each have their own base image but share the two fire frames.
            // Whichever of those types appears first loads the frames.
            if (sprites[i].type == 20) {
                if (doorImageA == null) doorImageA = imageLoader.loadImage("paup.png");
                if (doorFrames == null) {
                    doorFrames = new Image[2];
                    for (int d = 0; d < 2; d++) doorFrames[d] = imageLoader.loadImage("fire" + String.valueOf(d) + ".png");
                }
            }
            if (sprites[i].type == 21) {
                if (doorImageB == null) doorImageB = imageLoader.loadImage("paright.png");
                if (doorFrames == null) {
                    doorFrames = new Image[2];
                    for (int d = 0; d < 2; d++) doorFrames[d] = imageLoader.loadImage("fire" + String.valueOf(d) + ".png");
                }
            }
            if (sprites[i].type == 22) {
                if (doorImageC == null) doorImageC = imageLoader.loadImage("padown.png");
                if (doorFrames == null) {
                    doorFrames = new Image[2];
                    for (int d = 0; d < 2; d++) doorFrames[d] = imageLoader.loadImage("fire" + String.valueOf(d) + ".png");
                }
            }
            if (sprites[i].type == 24 && imageT == null) { // Weight
                imageT = imageLoader.loadImage("weight.png");
            }
            if (sprites[i].type == 25 && cannonImage == null) {
                cannonImage = imageLoader.loadImage("pb1.png");
            }
            if (sprites[i].type == 26 && imageV == null) {
                imageV = imageLoader.loadImage("los.png");
            }
            if (sprites[i].type == 27 && allImage == null) {
                allImage = imageLoader.loadImage("all.png");
            }
            // Type 99 uses a five-frame set, stone0 to stone4, loaded once like the leaf frames.
            if (sprites[i].type == 99 && exitImages == null) { // Stone frames
                exitImages = new Image[5];
                for (int l = 0; l < 5; l++) {
                    exitImages[l] = imageLoader.loadImage("stone" + String.valueOf(l) + ".png");
                }
            }
        } // End of sprite reset and image loading loop

        // Level-specific sprite activation and setup
        if (world == 1 && stage == 1 && levelNum == 1) {
            // The reset loop already cleared active on every sprite, so only the index range named
            // in each branch ends up active. Here that range is indices 0 to 3.
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i < 4) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 1 && levelNum == 2) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 3 && i < 6) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 1 && levelNum == 3) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 5 && i < 7) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 1 && levelNum == 4) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 6 && i < 12) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 1 && levelNum == 5) {
        } else if (world == 1 && stage == 2 && levelNum == 1) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i < 4) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 2 && levelNum == 2) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 3 && i < 9) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 2 && levelNum == 3) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 8 && i < 12) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 2 && levelNum == 4) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 11 && i < 19) {
                    sprites[i].active = true;
                    // Only sprite 17 in this range is set moving, and it is the only one given
                    // dirX and dirY.
                    if (i == 17) {
                        sprites[i].dirY = 144;
                        sprites[i].dirX = 144;
                        sprites[i].moving = true;
                    }
                }
            }
        } else if (world == 1 && stage == 2 && levelNum == 5) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 18 && i < 27) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 3 && levelNum == 1) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i < 6) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 3 && levelNum == 2) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 5 && i < 12) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 3 && levelNum == 3) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 11 && i < 17) {
                    sprites[i].active = true;
                }
            }
        } else if (world == 1 && stage == 3 && levelNum == 4) {
            for (int i = 0; i < levelData[(world - 1)][(stage - 1)].length; i++) {
                if (i > 16 && i < 18) {
                    sprites[i].active = true;
                }
                // These writes sit inside the loop, so they repeat on every pass with the same
                // values. They override the start position restored by the reset loop. Sprite 17
                // is the only sprite used by levelNum 4 to 7, and each of those levels places it
                // at a different spot. The loop must reach index 17, so this stage needs at least
                // 18 entries.
                sprites[17].posX = 128;
                sprites[17].posY = 112;
            }
        } else if (world == 1 && stage == 3 && levelNum == 5) {
            for (int i2 = 0; i2 < levelData[(world - 1)][(stage - 1)].length; i2++) {
                if (i2 > 16 && i2 < 18) {
                    sprites[i2].active = true;
                }
                sprites[17].posX = 192;
                sprites[17].posY = 112;
            }
        } else if (world == 1 && stage == 3 && levelNum == 6) {
            for (int i3 = 0; i3 < levelData[(world - 1)][(stage - 1)].length; i3++) {
                if (i3 > 16 && i3 < 18) {
                    sprites[i3].active = true;
                }
                sprites[17].posX = 176;
                sprites[17].posY = 176;
            }
        } else if (world == 1 && stage == 3 && levelNum == 7) {
            for (int i4 = 0; i4 < levelData[(world - 1)][(stage - 1)].length; i4++) {
                if (i4 > 16 && i4 < 18) {
                    sprites[i4].active = true;
                }
                sprites[17].posX = 144;
                sprites[17].posY = 176;
            }
        } else if (world == 1 && stage == 3 && levelNum == 8) {
            for (int i5 = 0; i5 < levelData[(world - 1)][(stage - 1)].length; i5++) {
                // levelNum 8 moves on to indices 18 to 22 and leaves sprite 17 inactive.
                if (i5 > 17 && i5 < 23) {
                    sprites[i5].active = true;
                }
            }
        } else if (world == 1 && stage == 4 && levelNum == 1) {
            for (int i6 = 0; i6 < levelData[(world - 1)][(stage - 1)].length; i6++) {
                if (i6 < 2) {
                    sprites[i6].active = true;
                    if (i6 == 0) {
                        // enabled is not cleared by the reset loop, so the lever keeps the setting
                        // it had before this reload. Enabled gives counter 0 and waitTimer 32 for
                        // sprite 1. Disabled gives the mirrored pair, 16 and 0.
                        if (sprites[i6].enabled) {
                            sprites[0].counter = 0;
                            sprites[1].waitTimer = 32;
                        } else {
                            sprites[0].counter = 16;
                            sprites[1].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 4 && levelNum == 2) {
            for (int i7 = 0; i7 < levelData[(world - 1)][(stage - 1)].length; i7++) {
                if (i7 > 1 && i7 < 9) {
                    sprites[i7].active = true;
                    if (i7 == 2) {
                        if (sprites[i7].enabled) {
                            sprites[2].counter = 0;
                            sprites[3].waitTimer = 32;
                            sprites[4].waitTimer = 32;
                            sprites[5].waitTimer = 0;
                        } else {
                            sprites[2].counter = 16;
                            sprites[3].waitTimer = 0;
                            sprites[4].waitTimer = 0;
                            sprites[5].waitTimer = 32;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 4 && levelNum == 3) {
            for (int i8 = 0; i8 < levelData[(world - 1)][(stage - 1)].length; i8++) {
                if (i8 > 8 && i8 < 17) {
                    sprites[i8].active = true;
                }
            }
        } else if (world == 1 && stage == 4 && levelNum == 4) {
            for (int i9 = 0; i9 < levelData[(world - 1)][(stage - 1)].length; i9++) {
                if (i9 > 16 && i9 < 21) {
                    sprites[i9].active = true;
                    if (i9 == 17) {
                        if (sprites[i9].enabled) {
                            sprites[17].counter = 0;
                            // Sprite 12 lies outside the range 17 to 20 activated here, yet its
                            // waitTimer still follows this lever.
                            sprites[12].waitTimer = 32;
                            sprites[18].waitTimer = 32;
                            sprites[19].waitTimer = 32;
                        } else {
                            sprites[17].counter = 16;
                            sprites[12].waitTimer = 0;
                            sprites[18].waitTimer = 0;
                            sprites[19].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 4 && levelNum == 5) {
            for (int i10 = 0; i10 < levelData[(world - 1)][(stage - 1)].length; i10++) {
                if (i10 > 20 && i10 < 33) {
                    sprites[i10].active = true;
                    if (i10 == 21) {
                        if (sprites[i10].enabled) {
                            sprites[21].counter = 0;
                            // Sprite 13 lies outside the range 21 to 32. Its waitTimer is always
                            // the opposite of sprite 22's.
                            sprites[13].waitTimer = 0;
                            sprites[22].waitTimer = 32;
                        } else {
                            sprites[21].counter = 16;
                            sprites[13].waitTimer = 32;
                            sprites[22].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 4 && levelNum == 6) {
            for (int i11 = 0; i11 < levelData[(world - 1)][(stage - 1)].length; i11++) {
                if (i11 > 32 && i11 < 41) {
                    sprites[i11].active = true;
                    // The lever for this sub-level is sprite 34, not sprite 33 at the start of the
                    // range, and it drives only sprite 35's timer.
                    if (i11 == 34) {
                        if (sprites[i11].enabled) {
                            sprites[34].counter = 0;
                            sprites[35].waitTimer = 32;
                        } else {
                            sprites[34].counter = 16;
                            sprites[35].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 5 && levelNum == 1) {
            for (int i12 = 0; i12 < levelData[(world - 1)][(stage - 1)].length; i12++) {
                if (i12 < 2) {
                    sprites[i12].active = true;
                    // This reads sprites[4].enabled, not the flag of the sprite being activated.
                    // Because it sits inside the loop, it runs for both i12 = 0 and 1, so counter
                    // is written on sprites 0 and 1. The timers for sprites 5 to 7 are set on
                    // indices that this levelNum leaves inactive.
                    if (sprites[4].enabled) {
                        sprites[i12].counter = 0;
                        sprites[0].waitTimer = 0;
                        sprites[1].waitTimer = 32;
                        sprites[5].waitTimer = 0;
                        sprites[6].waitTimer = 32;
                        sprites[7].waitTimer = 0;
                    } else {
                        sprites[i12].counter = 16;
                        sprites[0].waitTimer = 32;
                        sprites[1].waitTimer = 0;
                        sprites[5].waitTimer = 32;
                        sprites[6].waitTimer = 0;
                        sprites[7].waitTimer = 32;
                    }
                }
            }
        } else if (world == 1 && stage == 5 && levelNum == 2) {
            for (int i13 = 0; i13 < levelData[(world - 1)][(stage - 1)].length; i13++) {
                if (i13 > 1 && i13 < 9) {
                    sprites[i13].active = true;
                    if (i13 == 4) {
                        if (sprites[i13].enabled) {
                            sprites[4].counter = 0;
                            sprites[0].waitTimer = 0;
                            sprites[1].waitTimer = 32;
                            sprites[5].waitTimer = 0;
                            sprites[6].waitTimer = 32;
                            sprites[7].waitTimer = 0;
                        } else {
                            sprites[i13].counter = 16;
                            sprites[0].waitTimer = 32;
                            sprites[1].waitTimer = 0;
                            sprites[5].waitTimer = 32;
                            sprites[6].waitTimer = 0;
                            sprites[7].waitTimer = 32;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 5 && levelNum == 3) {
            for (int i14 = 0; i14 < levelData[(world - 1)][(stage - 1)].length; i14++) {
                if (i14 > 8 && i14 < 14) {
                    sprites[i14].active = true;
                    if (i14 == 9) {
                        // Sprite 9 is set moving as soon as it is activated, with its own dirX and
                        // dirY.
                        sprites[9].dirY = 240;
                        sprites[9].dirX = 128;
                        sprites[9].moving = true;
                    }
                    if (i14 == 11) {
                        if (sprites[i14].enabled) {
                            sprites[11].counter = 0;
                            sprites[12].waitTimer = 0;
                            sprites[13].waitTimer = 32;
                        } else {
                            sprites[i14].counter = 16;
                            sprites[12].waitTimer = 32;
                            sprites[13].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 5 && levelNum == 4) {
            for (int i15 = 0; i15 < levelData[(world - 1)][(stage - 1)].length; i15++) {
                if (i15 > 13 && i15 < 17) {
                    sprites[i15].active = true;
                    if (i15 == 15) {
                        if (sprites[i15].enabled) {
                            sprites[15].counter = 0;
                            sprites[16].waitTimer = 0;
                        } else {
                            sprites[i15].counter = 16;
                            sprites[16].waitTimer = 32;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 5 && levelNum == 5) {
            for (int i16 = 0; i16 < levelData[(world - 1)][(stage - 1)].length; i16++) {
                if (i16 > 16 && i16 < 29) {
                    sprites[i16].active = true;
                    if (i16 == 18) {
                        if (sprites[i16].enabled) {
                            sprites[18].counter = 0;
                            sprites[19].waitTimer = 0;
                        } else {
                            sprites[i16].counter = 16;
                            sprites[19].waitTimer = 32;
                        }
                    }
                    // This stage has two levers, sprites 18 and 26. Each one sets the timers of
                    // the sprites that follow it.
                    if (i16 == 26) {
                        if (sprites[i16].enabled) {
                            sprites[26].counter = 0;
                            sprites[27].waitTimer = 0;
                            sprites[28].waitTimer = 32;
                        } else {
                            sprites[i16].counter = 16;
                            sprites[27].waitTimer = 32;
                            sprites[28].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 5 && levelNum == 6) {
            for (int i17 = 0; i17 < levelData[(world - 1)][(stage - 1)].length; i17++) {
                if (i17 > 28 && i17 < 34) {
                    sprites[i17].active = true;
                    if (i17 == 30) {
                        if (sprites[i17].enabled) {
                            sprites[30].counter = 0;
                            sprites[31].waitTimer = 0;
                            sprites[32].waitTimer = 32;
                            sprites[33].waitTimer = 0;
                        } else {
                            sprites[i17].counter = 16;
                            sprites[31].waitTimer = 32;
                            sprites[32].waitTimer = 0;
                            sprites[33].waitTimer = 32;
                        }
                    }
                }
            }
        } else if (world == 1 && stage == 6 && levelNum == 1) {
            for (int i18 = 0; i18 < levelData[(world - 1)][(stage - 1)].length; i18++) {
                if (i18 < 7) {
                    sprites[i18].active = true;
                }
            }
        }
        System.gc();
    }
}
