import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game screen that owns the player, enemies, bosses, NPCs, the tile map and their images, and
 * steps the player's action state from animation frame ticks.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public KeyActionMapper player;
    private PlayerController boss;
    public Actor2[] enemies;
    public FrameInfo[] bosses;
    public Actor[] sprites;
    private Image[] dialogImages;
    public AnimationPlayer auxSprite;
    public AnimationPlayer bossSprite;
    public AnimationPlayer[] enemySprites;
    public AnimationPlayer[] animators;
    private AnimationSet effectA; // player sprite data (.ani)
    private AnimationSet effectB; // enemy sprite data (.ani)
    private AnimationSet bossAnim; // boss sprite data (.ani)
    private AnimationSet effectD; // final boss sprite data (.ani)
    private Image[] frameSetA;
    private Image[] enemyImages;
    private Image[] bossImages;
    private Image[] finalBossImages;
    private Image background;
    public int action;
    private ResourceArchive dataLoader;
    private ResourceArchive mapImageLoader;
    private ResourceArchive enemyImageLoader;
    private ResourceArchive imageLoader;
    private ResourceArchive menuImageLoader;
    public int mapWidth;
    public int mapHeight;
    private int[][] tileMap;
    public int[][] tileMap2;
    private Image logo;
    private Image[] logoFrames;
    private int checkpointId;
    private Image background2;
    private Image[] backgroundFrames;
    private Image powerBar;
    private boolean isActive;
    private Image helpImage;
    private Image helpBackground;
    private String helpText;
    private int doorX;
    private int doorY;
    private boolean doorFlag;
    private Image doorImage;
    private Image[] bossFrames;
    /**
     * Spawn tables below are indexed [level - 1][shift - 1][i], so level and shift are 1-based;
     * per-slot arrays for one group must be at least as long as the group's count array.
     */
    private int[][][] enemyStartX;
    private int[][][] enemyStartY;
    private int[][][] actorCounts;
    private int[][][] bossXs;
    private int[][][] bossYs;
    private int[][][] bossTypes;
    private int[][][] npcXs;
    private int[][][] npcYs;
    public int[][][] levelData;
    public int currentLevel;
    public int currentShift;
    private int currentMapId;
    private boolean idleBlocked;
    private Image[] menuImages;
    private boolean idleSuspended;
    private Image overlayImage;
    private Image[] introImages;
    private Random random;

    // updateGame — main update step
    // Handles player action transitions on animation frames, the idle timer and carried objects

    private void updateGame() {
        // When player.isDead is true, the else branch runs instead: it carries and releases
        // objects.
        if (!player.isDead) {
            if (action == 41 || action == 40) {
                // The transition fires only on the tick where frameTicks is 1, so it happens once
                // per animation cycle and not on every update.
                if (AnimationPlayer.frameTicks == 1) {
                    if (action == 40) {
                        if (!player.isAttacking) {
                            action = 0;
                        } else if (player.isAttacking) {
                            action = 8;
                        }
                    } else if (action == 41) {
                        if (!player.isFalling) {
                            action = 1;
                        } else if (player.isFalling) {
                            action = 9;
                        }
                    }
                    // stage must match action before handleKey so later release code reads the
                    // action that was actually started.
                    player.stage = action;
                    player.handleKey(action);
                }
            }
            // Idle timer
            if (!idleSuspended && !idleBlocked && action != 36 && action != 37) {
                ++player.hitCount;
                // Equality means action 34 starts exactly once per count-up.
                if (player.hitCount == 100) {
                    action = 34;
                    player.handleKey(action);
                }
                // Resetting to 101, not 0, keeps the counter bounded and past 100, so action 34
                // does not restart on every wrap.
                if (player.hitCount > 200) {
                    player.hitCount = 101;
                    return;
                }
            }
        } else {
            // Keep the carried object above the player
            if (player.pendingKey >= 0) {
                enemies[player.pendingKey].x = player.keyState;
                enemies[player.pendingKey].y = player.lastKey - 32;
            } else if (player.heldKey >= 0) {
                // Net offset is keyState - 12 and lastKey - 45.
                sprites[player.heldKey].posX = player.keyState - 16 + 4;
                sprites[player.heldKey].posY = player.lastKey - 25 - 20;
            }

            if (action == 43 || action == 42) {
                if (AnimationPlayer.frameTicks == 1) {
                    if (action == 42) {
                        if (!player.isAttacking) {
                            action = 2;
                        } else if (player.isAttacking) {
                            action = 10;
                        }
                    } else if (action == 43) {
                        if (!player.isFalling) {
                            action = 3;
                        } else if (player.isFalling) {
                            action = 11;
                        }
                    }
                    player.stage = action;
                    player.handleKey(action);
                }
            }

            // This block always returns, so actions 26 to 29 never reach the 20/21 handling below.
            if (action == 28 || action == 29 || action == 26 || action == 27) {
                // Release happens on tick 0; tick 1 only re-issues the action.
                if (AnimationPlayer.frameTicks == 0) {
                    if (player.pendingKey >= 0) {
                        player.isDead = false;
                        player.prevKey = player.pendingKey;
                        // Setting pendingKey to -1 stops the follow code above from pulling the
                        // enemy back to the player.
                        player.pendingKey = -1;
                        enemies[player.prevKey].carrying = true;
                        enemies[player.prevKey].attacking = false;
                        enemies[player.prevKey].y = player.lastKey - 8;
                        // Stage 24 maps to 22, 25 to 23, 46 to 44 and 47 to 45. Any other stage
                        // leaves action unchanged while still releasing the enemy.
                        if (player.stage == 24) {
                            action = 22;
                            enemies[player.prevKey].animFrame = 2;
                        } else if (player.stage == 25) {
                            action = 23;
                            enemies[player.prevKey].animFrame = 3;
                        } else if (player.stage == 46) {
                            action = 44;
                            enemies[player.prevKey].animFrame = 2;
                        } else if (player.stage == 47) {
                            action = 45;
                            enemies[player.prevKey].animFrame = 3;
                        }
                        // isWon overrides the frame chosen above. isFrozen then folds 44 into 22
                        // and 45 into 23, so handleKey runs twice on this path.
                        if (player.isWon) {
                            enemies[player.prevKey].animFrame = 1;
                            player.isWon = false;
                            if (player.isFrozen) {
                                player.isFrozen = false;
                                if (action == 44) {
                                    action = 22;
                                    player.isPaused = true;
                                } else if (action == 45) {
                                    action = 23;
                                    player.isPaused = true;
                                }
                                player.handleKey(action);
                            }
                        }
                    } else if (player.heldKey >= 0) {
                        player.isDead = false;
                        player.queuedKey = player.heldKey;
                        // Clearing heldKey stops the follow code from repositioning this sprite.
                        player.heldKey = -1;
                        sprites[player.queuedKey].grounded = true;
                        sprites[player.queuedKey].dead = false;
                        if (player.stage == 24) {
                            action = 22;
                            // Stages 25 and 47 give velY 3 and an extra +8 in x, unlike 24 and 46.
                            // isWon below replaces velY with 1.
                            sprites[player.queuedKey].velY = 2;
                            sprites[player.queuedKey].posX = player.keyState - 16;
                            sprites[player.queuedKey].posY = player.lastKey - 25 + 8;
                        } else if (player.stage == 25) {
                            action = 23;
                            sprites[player.queuedKey].velY = 3;
                            sprites[player.queuedKey].posX = player.keyState - 16 + 8;
                            sprites[player.queuedKey].posY = player.lastKey - 25 + 8;
                        } else if (player.stage == 46) {
                            action = 44;
                            sprites[player.queuedKey].velY = 2;
                            sprites[player.queuedKey].posX = player.keyState - 16;
                            sprites[player.queuedKey].posY = player.lastKey - 25 + 8;
                        } else if (player.stage == 47) {
                            action = 45;
                            sprites[player.queuedKey].velY = 3;
                            sprites[player.queuedKey].posX = player.keyState - 16 + 8;
                            sprites[player.queuedKey].posY = player.lastKey - 25 + 8;
                        }
                        if (player.isWon) {
                            sprites[player.queuedKey].velY = 1;
                            player.isWon = false;
                            if (player.isFrozen) {
                                player.isFrozen = false;
                                if (action == 44) {
                                    action = 22;
                                    player.isPaused = true;
                                } else if (action == 45) {
                                    action = 23;
                                    player.isPaused = true;
                                }
                                player.handleKey(action);
                            }
                        }
                    }
                    player.handleKey(action);
                    return;
                }
                if (AnimationPlayer.frameTicks == 1) {
                    player.handleKey(action);
                }
                return;
            }

            // From here on only actions 20 and 21 are handled.
            if (action != 20 && action != 21) {
                return;
            }

            if (AnimationPlayer.frameTicks == 0) {
                if (player.pendingKey >= 0) {
                    player.isDead = false;
                    player.prevKey = player.pendingKey;
                    player.pendingKey = -1;
                    enemies[player.prevKey].carrying = true;
                    enemies[player.prevKey].attacking = false;
                    enemies[player.prevKey].y = player.lastKey - 8;
                    // Stage 2 releases to action 0 and stage 3 to action 1. No handleKey call
                    // follows here; the action is re-issued only when frameTicks reaches 8.
                    if (player.stage == 2) {
                        action = 0;
                        enemies[player.prevKey].animFrame = 2;
                    } else if (player.stage == 3) {
                        action = 1;
                        enemies[player.prevKey].animFrame = 3;
                    }
                } else if (player.heldKey >= 0) {
                    player.isDead = false;
                    player.queuedKey = player.heldKey;
                    player.heldKey = -1;
                    sprites[player.queuedKey].grounded = true;
                    sprites[player.queuedKey].dead = false;
                    if (player.stage == 2) {
                        sprites[player.queuedKey].posX = player.keyState - 16;
                        sprites[player.queuedKey].posY = player.lastKey - 25 + 8;
                        action = 0;
                        sprites[player.queuedKey].velY = 2;
                    } else if (player.stage == 3) {
                        sprites[player.queuedKey].posX = player.keyState - 16 + 8;
                        sprites[player.queuedKey].posY = player.lastKey - 25 + 8;
                        action = 1;
                        sprites[player.queuedKey].velY = 3;
                    }
                }
            } else if (AnimationPlayer.frameTicks == 8) {
                player.handleKey(action);
            }
        }
    }

    public final void loadMap(int level, int shift, int mapId) {
        // Map file layout: one width byte, one height byte, then width*height bytes row-major for
        // tileMap, then the same count for tileMap2.
        DataInputStream dataInputStream = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Build map file name and open data stream
            dataInputStream =
                dataLoader.openStream(
                    buffer.append("m").append(String.valueOf(level)).append("_")
                        .append(String.valueOf(shift)).append("_")
                        .append(String.valueOf(mapId)).append(".m").toString());
            // Read map tile data

            mapWidth = dataInputStream.readByte();
            // Sizes are signed bytes. Values above 127 read as negative, and the array allocation
            // then throws and is caught below.
            mapHeight = dataInputStream.readByte();
            System.out.println(new StringBuffer().append("w").append(mapWidth).append(",h").append(mapHeight).toString());
            tileMap = new int[mapHeight][mapWidth];
            for (int i = 0; i < mapHeight; ++i) {
                for (int j = 0; j < mapWidth; ++j) {
                    // Masking makes tile ids 0..255 instead of -128..127.
                    tileMap[i][j] = 0xff & dataInputStream.readByte();
                }
            }
            // Read secondary tile layer
            tileMap2 = new int[mapHeight][mapWidth];
            for (int i = 0; i < mapHeight; ++i) {
                for (int j = 0; j < mapWidth; ++j) {
                    tileMap2[i][j] = 0xff & dataInputStream.readByte();
                }
            }
            // Load tile images
            if (logo == null) {
                logo = mapImageLoader.loadImage(new StringBuffer().append("map").append(String.valueOf(level)).append(".png").toString());
            }
            // Slice tile sheet into individual tiles
            if (logoFrames == null) {
                logoFrames = new Image[64];
                for (int i = 0; i < 64; ++i) {
                    // This is an 8-column grid of 16x16 tiles. Tile 10 comes from x = 32, y = 16,
                    // so the sheet must be at least 128x128.
                    logoFrames[i] = Image.createImage(logo, (i % 8) << 4, (i / 8) << 4, 16, 16, 0);
                }
            }
            // Update current map state
            this.currentLevel = level;
            this.currentShift = shift;
            this.currentMapId = mapId;
        } catch (Exception exception) {
            System.out.println("x");
            return;
        }
    }

    public final void loadBackground(int level) {
        // Clear previous background and free memory
        background2 = null;
        // The old image is dropped and collected before loading, so two backgrounds are not held
        // at once.
        System.gc();
        // Load background image based on level
        if (level == 1) {
            background2 = mapImageLoader.loadImage(new StringBuffer().append("bg").append(String.valueOf(level)).append(".png")
                .toString());
        }
    }

    public final void loadHudImages() {
        // Clear previous HUD images and free memory
        backgroundFrames = null;
        backgroundFrames = new Image[2];
        // Load HUD background images
        for (int i = 0; i < 1; ++i) {
            backgroundFrames[0] = mapImageLoader.loadImage(new StringBuffer().append("bbg").append(String.valueOf(0)).append(".png")
                .toString());
        }
        // Clear and reload HUD overlay elements
        powerBar = null;
        overlayImage = null;
        // Both overlays are released before collection so the reloads below do not overlap them in
        // memory.
        System.gc();
        // Load health/status overlays
        powerBar = imageLoader.loadImage(
            new StringBuffer().append("hp").append(".png").toString());
        overlayImage = mapImageLoader.loadImage(new StringBuffer().append("win").append(".png").toString());
        // Load boss frame images
        if (bossFrames == null) {
            bossFrames = new Image[4];
            for (int i = 0; i < 4; ++i) {
                bossFrames[i] = imageLoader.loadImage(new StringBuffer().append("fb").append(String.valueOf(i)).append(".png")
                    .toString());
            }
        }


        // Load background image if needed
        if (background == null) {
            background = imageLoader.loadImage(
                new StringBuffer().append("3").append(".png").toString());
        }
    }

    public final void loadBoss3() {
        // Create final boss controller
        boss = new PlayerController(this);
        // Load boss3 animation data set
        effectD.load(dataLoader.openStream("boss3.ani"));
        // Load boss sprite frame images
        finalBossImages = new Image[effectD.imageCount];
        for (int i = 0; i < effectD.imageCount; i++) {
            finalBossImages[i] = imageLoader.loadImage(effectD.imageNames[i]);
            System.out.println(new StringBuffer().append("c ").append(effectD.name).toString());
        }
        // Create boss sprite
        bossSprite = new AnimationPlayer(effectD, finalBossImages, 2);
        // Start boss in state 0
        boss.nextState = 0;
        boss.setState(boss.nextState);
        boss.reset();
    }

    public final void initGame(int level, int shift, int mapId) {
        // Create main player controller.
        player = new KeyActionMapper(this);
        // player must exist before this call and before handleKey below.
        loadCheckpoint(level, shift, mapId);
        System.out.println(new StringBuffer().append("").append(checkpointId).toString());
        // Load player animation data set.
        effectA.load(dataLoader.openStream("feimao.ani"));
        // Load player sprite frame images
        frameSetA = new Image[effectA.imageCount];
        for (int i = 0; i < effectA.imageCount; i++) {
            frameSetA[i] = enemyImageLoader.loadImage(effectA.imageNames[i]);
            System.out.println(new StringBuffer().append("c ").append(effectA.name).toString());
        }
        // Create player sprite.
        auxSprite = new AnimationPlayer(effectA, frameSetA, 0);
        // Start in action 1
        action = 1;
        // actionId is set before the first handleKey so that call sees it.
        player.actionId = 3;
        player.handleKey(action);
        // Load "lost" images.
        introImages = null;
        introImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            introImages[i] = mapImageLoader.loadImage(new StringBuffer().append("lost").append(String.valueOf(i)).append(".png")
                .toString());
        }
        // Show the help tip on the first map
        if (level == 1 && shift == 1 && mapId == 1) {
            helpImage = imageLoader.loadImage(
                new StringBuffer().append("help").append(".png").toString());
            helpBackground = imageLoader.loadImage(
                new StringBuffer().append("helpbg").append(".png").toString());
            helpText = new StringBuffer().append("Press 2 at the Tip Board, look the tip.").toString();
            isActive = true;
        }
    }

    public final void loadEnemies(int level, int shift, int mapId) {
        effectB.load(dataLoader.openStream("gw.ani"));
        enemyImages = new Image[effectB.imageCount];
        for (int i = 0; i < effectB.imageCount; i++) {
            enemyImages[i] = enemyImageLoader.loadImage(effectB.imageNames[i]);
            System.out.println(new StringBuffer().append("m ").append(effectB.name).toString());
        }
        // spawns enemies.
        if (level == 1) {
            enemies = new Actor2[actorCounts[level - 1][shift - 1].length];
            // enemySprites runs parallel to enemies; each enemy gets its own player over the
            // shared effectB data and images.
            enemySprites = new AnimationPlayer[actorCounts[level - 1][shift - 1].length];
            for (int i = 0; i < actorCounts[level - 1][shift - 1].length; i++) {
                enemies[i] = new Actor2(this, enemyStartX[level - 1][shift - 1][i], enemyStartY[level - 1][shift - 1][i],
                    actorCounts[level - 1][shift - 1][i]);
                enemySprites[i] =
                    new AnimationPlayer(effectB, enemyImages, 1);
            }

            loadStage(level, shift, mapId);
        }
    }

    public final void loadBosses(int mapState, int sublevel, int sprState) {
        // The boss set reads the same "gw.ani" as the enemies, into its own AnimationSet.
        bossAnim.load(dataLoader.openStream("gw.ani"));
        bossImages = new Image[bossAnim.imageCount];
        for (int i = 0; i < bossAnim.imageCount; i++) {
            bossImages[i] = enemyImageLoader.loadImage(bossAnim.imageNames[i]);
        }
        // Initialize boss instances and their sprite renderers.
        if (mapState == 1) {
            // bosses and animators are parallel arrays whose length comes from bossTypes.
            bosses = new FrameInfo[bossTypes[mapState - 1][sublevel - 1].length];
            animators =
                new AnimationPlayer[bossTypes[mapState - 1][sublevel - 1].length];
            for (int i = 0; i < bossTypes[mapState - 1][sublevel - 1].length;
                 i++) {
                bosses[i] = new FrameInfo(bossTypes[mapState - 1][sublevel - 1][i],
                    bossXs[mapState - 1][sublevel - 1][i], bossYs[mapState - 1][sublevel - 1][i]);
                animators[i] = new AnimationPlayer(bossAnim, bossImages, 1);
            }
        }


        // selectGroup runs for every mapState, even when no bosses were built.
        selectGroup(mapState, sublevel, sprState);
    }

    public final void loadNpcs(int mapState, int sublevel, int sprState) {
        // Create NPC actors from level layout.
        sprites = new Actor[levelData[mapState - 1][sublevel - 1].length];
        int i = 0;
        while (i < levelData[mapState - 1][sublevel - 1].length) {
            sprites[i] = new Actor(this, levelData[mapState - 1][sublevel - 1][i],
                npcXs[mapState - 1][sublevel - 1][i], npcYs[mapState - 1][sublevel - 1][i]);
            ++i;
        }
        loadLevel(mapState, sublevel, sprState);
    }

    public final void loadDoor(int level, int shift, int mapId) {
        doorImage = imageLoader.loadImage(
            new StringBuffer().append("door").append(".png").toString());
        setDoorPosition(level, shift, mapId);
    }

    private void setDoorPosition(int stageIndex, int shiftIndex, int mapId) {
        // The default x = -40 lies left of the map origin for maps with no listed door.
        doorX = -40;
        doorY = 0;
        // doorFlag keeps its value only when player.level is 3.
        if (player.level != 3) {
            doorFlag = false;
        }
        if (stageIndex == 1 && shiftIndex == 1 && mapId == 1) {
            // Door coordinates are multiples of 16 and so align to tiles; 1184 is tile column 74
            // and 192 is row 12.
            doorX = 1184;
            doorY = 192;
        } else if (stageIndex == 1 && shiftIndex == 2 && mapId == 1) {
            doorX = 272;
            doorY = 224;
        } else if (stageIndex == 1 && shiftIndex == 3 && mapId == 1) {
            doorX = 400;
            doorY = 384;
        } else if (stageIndex == 1 && shiftIndex == 4 && mapId == 3) {
            doorX = 368;
            doorY = 288;
        } else if (stageIndex == 1 && shiftIndex == 5 && mapId == 2) {
            doorX = 64;
            doorY = 304;
        }
    }

    private void loadMenuImages() {
        // Lazy-load menu option images.
        if (menuImages == null) {
            menuImages = new Image[2];
            for (int i = 0; i < 2; ++i) {
                menuImages[i] = menuImageLoader.loadImage(new StringBuffer().append("menu_").append(String.valueOf(i)).append(".png")
                    .toString());
            }
        }
        // Lazy-load dialog images.
        if (dialogImages == null) {
            // Slot order is fixed here, and the file names are not in numeric order.
            dialogImages = new Image[5];
            dialogImages[0] =
                menuImageLoader.loadImage(new StringBuffer().append("z8").append(".png").toString());
            dialogImages[1] =
                menuImageLoader.loadImage(new StringBuffer().append("z9").append(".png").toString());
            dialogImages[2] =
                menuImageLoader.loadImage(new StringBuffer().append("z1").append(".png").toString());
            dialogImages[3] =
                menuImageLoader.loadImage(new StringBuffer().append("z2").append(".png").toString());
            dialogImages[4] =
                menuImageLoader.loadImage(new StringBuffer().append("z7").append(".png").toString());
        }
    }

    public final int randomInt(int max) {
        // Returns a non-negative random number below max.
        return Math.abs(random.nextInt() % max);
    }

}
