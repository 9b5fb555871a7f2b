import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs its own game loop. startGame() hands this object to a new Thread, so run() executes on that
 * thread rather than the UI thread.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    private static final int CACHE_CAPACITY = 140;
    private static final int NUMBER_FONT_INDEX = 5;
    /**
     * Static, so every GameCanvas shares this one cache, which is created with a capacity of 140
     * when the class loads.
     */
    private static Cache imageCache = new Cache(CACHE_CAPACITY);
    private GameMain gameMain;
    public KeyActionMapper player;
    private PlayerController boss;
    public Actor2[] enemies;
    public FrameInfo[] pickups;
    public Actor[] sprites;
    private Font font;
    private Image[] menuLabelImages;
    public AnimationPlayer playerSprite;
    public AnimationPlayer bossSprite;
    public AnimationPlayer[] enemySprites;
    public AnimationPlayer[] pickupSprites;
    private AnimationSet playerAnimSet;
    private AnimationSet enemyAnimSet;
    private AnimationSet pickupAnimSet;
    private AnimationSet bossAnimSet;
    private Image[] playerImages;
    private Image[] enemyImages;
    private Image[] pickupImages;
    private Image[] finalBossImages;
    private Image bossWarningImage;
    public int action;
    private ResourceArchive dataLoader;
    private ResourceArchive mapImageLoader;
    private ResourceArchive enemyImageLoader;
    private ResourceArchive imageLoader;
    private ResourceArchive menuImageLoader;
    public int mapWidth;
    public int mapHeight;
    private int[][] tileMap;
    public int[][] logicMap;
    private Image tileSheet;
    private Image[] tileImages;
    private int extraTileColumns;
    private int extraTileRows;
    private Image chapterBackground;
    private Image[] bossBackgroundImages;
    private Image bossLifeBarImage;
    private int backgroundX1;
    private int backgroundX2;
    private boolean hasKeyA;
    private boolean hasKeyB;
    private boolean hasKeyC;
    private Image[] hudImages;
    private boolean helpVisible;
    private Image helpImage;
    private Image helpBackground;
    private String helpText;
    private int doorX;
    private int doorY;
    private boolean doorOpen;
    private Image doorImage;
    private Image boxImage;
    private Image[] lockedDoorImages;
    private Image hookImage;
    private Image liftImage;
    private Image springImage;
    private Image[] leafImages;
    private Image emptyImage;
    private Image floatImage;
    private Image webImage;
    private Image oneWayDoorImageL;
    private Image oneWayDoorImageR;
    private Image buttonImage;
    private Image slidingDoorImage;
    private Image vanishImage;
    private Image seesawImage;
    private Image turnBlockImage;
    private Image clogImage;
    private Image arrowUpImage;
    private Image arrowRightImage;
    private Image arrowDownImage;
    private Image[] fireFrames;
    private Image weightImage;
    private Image toggleSwitchImage;
    private Image toggleBlockImage;
    private Image allImage;
    private Image[] stoneImages;
    private Image[] fallingObjectImages;
    private int[][][] enemyStartX;
    private int[][][] enemyStartY;
    private int[][][] enemyKinds;
    private int[][][] pickupXs;
    private int[][][] pickupYs;
    private int[][][] pickupTypes;
    private int[][][] spriteXs;
    private int[][][] spriteYs;
    public int[][][] spriteTypes;
    private int[][][] spawnCameraX;
    private int[][][] spawnCameraY;
    private int[][][] altSpawnCameraX;
    private int[][][] altSpawnCameraY;
    public int cameraX;
    public int cameraY;
    private int[][][] spawnPlayerX;
    private int[][][] spawnPlayerY;
    private int[][][] altSpawnPlayerX;
    private int[][][] altSpawnPlayerY;
    public int world;
    public int level;
    private int stage;
    private boolean useAltSpawn;
    private int savedCameraX;
    private int savedCameraY;
    private boolean missionCleared;
    private int transitionTimer;
    private int nextWorld;
    private int nextLevel;
    private int nextStage;
    private Image transitionImage;
    private boolean pauseMenuOpen;
    private Image[] menuFrameImages;
    private int menuSelection;
    private int blinkCounter;
    private boolean endingLevel;
    private int endingTimer;
    private Thread gameThread;
    private boolean running;
    private boolean active;
    private boolean keyHeld;
    private boolean soundPromptOpen;
    public boolean bossDefeated;
    public int cutsceneTimer = 0;
    private Image winImage;
    private boolean deathSequence;
    private int deathTimer;
    private Image[] gameOverImages;
    private Random random;
    public boolean vibrateOn = true;

    private boolean skipCycle;

    /**
     * Creates no loaders and no tables. startGame() reads enemyImageLoader, which only the
     * GameMain constructor creates.
     */
    public GameCanvas() {
    }

    public GameCanvas(GameMain gameMain) {
        this.gameMain = gameMain;
        dataLoader = new ResourceArchive('a', 30);
        mapImageLoader = new ResourceArchive('b', 30);
        enemyImageLoader = new ResourceArchive('c', 150);
        imageLoader = new ResourceArchive('e', 30);
        menuImageLoader = new ResourceArchive('f', 30);
        playerAnimSet = new AnimationSet();
        enemyAnimSet = new AnimationSet();
        pickupAnimSet = new AnimationSet();
        bossAnimSet = new AnimationSet();
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // Only the small, bold, proportional font is kept in a field. The large and medium
        // lookups on the neighbouring lines keep no result.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        String[] menuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u91cd\u7f6e\u5730\u56fe", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355" };
        nextWorld = 1;
        nextLevel = 1;
        nextStage = 1;
        cameraX = 0;
        cameraY = 0;
        backgroundX1 = 0;
        backgroundX2 = 351;
        // spawnCameraX, spawnCameraY, spawnPlayerX and spawnPlayerY all have the same shape, with row lengths 5, 5, 8, 6, 6 and 1,
        // so an index that is valid in one is valid in all four. The outer dimension holds a
        // single entry, so only index 0 is valid there.
        spawnCameraX = new int[][][]{ { { 16, 16, 0, 752, 704 }, { 128, 0, 528, 0, 0 }, { 256, 656, 0, 0, 176, 176, 112, 0 }, { 0, 0, 0, 624, 0, 0 }, { 128, 0, 464, 288, 256, 0 }, { 16 } } };
        spawnCameraY = new int[][][]{ { { 64, 32, 64, 0, 32 }, { 48, 0, 32, 32, 256 }, { 256, 0, 16, 32, 32, 48, 32, 32 }, { 32, 144, 304, 48, 272, 128 }, { 32, 224, 16, 80, 32, 32 }, { 48 } } };
        spawnPlayerX = new int[][][]{ { { 112, 120, 48, 920, 912 }, { 224, 48, 736, 56, 48 }, { 352, 760, 48, 48, 304, 304, 208, 48 }, { 64, 48, 48, 832, 48, 48 }, { 224, 48, 664, 496, 464, 48 }, { 112 } } };
        spawnPlayerY = new int[][][]{ { { 288, 304, 272, 64, 304 }, { 256, 80, 288, 304, 528 }, { 496, 64, 224, 240, 240, 160, 304, 288 }, { 192, 416, 544, 256, 480, 400 }, { 272, 448, 304, 304, 192, 288 }, { 256 } } };
        // The four altSpawn tables also share one shape, with rows of 3, 3, 6, 5
        // and 5 entries. They have five rows, one fewer than the spawn tables.
        altSpawnCameraX = new int[][][]{ { { 896, 784, 688 }, { 320, 0, 0 }, { 176, 0, 272, 416, 96, 0 }, { 320, 544, 0, 0, 560 }, { 256, 400, 0, 0, 256 } } };
        altSpawnCameraY = new int[][][]{ { { 0, 64, 96 }, { 128, 0, 0 }, { 256, 0, 64, 64, 32, 0 }, { 32, 48, 48, 0, 304 }, { 16, 0, 16, 64, 464 } } };
        altSpawnPlayerX = new int[][][]{ { { 1000, 992, 888 }, { 528, 0, 56 }, { 280, 0, 480, 608, 304, 0 }, { 528, 752, 48, 0, 768 }, { 464, 600, 48, 48, 464 } } };
        altSpawnPlayerY = new int[][][]{ { { 64, 176, 368 }, { 336, 0, 64 }, { 528, 0, 272, 240, 240, 0 }, { 192, 160, 256, 0, 576 }, { 240, 64, 288, 176, 672 } } };
        // enemyStartX, enemyStartY and enemyKinds are parallel, with row lengths 9, 7, 5, 2, 18
        // and 2. Entry i in each table belongs with entry i in the other two.
        enemyStartX = new int[][][]{ { { 640, 512, 624, 704, 688, 736, 256, 672, 416 }, { 240, 432, 384, 288, 224, 800, 384 }, { 656, 176, 656, 192, 432 }, {656, 80}, { 480, 160, 144, 432, 224, 64, 336, 400, 144, 192, 224, 96, 224, 976, 464, 336, 320, 736 }, {128, 224} } };
        enemyStartY = new int[][][]{ { { 144, 256, 160, 336, 208, 96, 224, 224, 288 }, { 400, 96, 240, 64, 256, 256, 304 }, { 464, 272, 304, 384, 128 }, {368, 96}, { 496, 160, 224, 224, 208, 64, 208, 352, 512, 608, 976, 208, 144, 448, 560, 624, 384, 192 }, {112, 112} } };
        enemyKinds = new int[][][]{ { { 0, 8, 8, 0, 8, 0, 8, 8, 8 }, { 8, 2, 8, 2, 8, 8, 8 }, { 8, 2, 8, 8, 8 }, {8, 8}, { 8, 8, 10, 10, 2, 8, 8, 8, 2, 10, 8, 8, 2, 0, 10, 2, 10, 0}, { 2, 2 } } };
        // pickupXs, pickupYs and pickupTypes are parallel, with row lengths 29, 29, 29, 27, 28 and 1.
        // pickupTypes values run from 0 to 6.
        pickupXs = new int[][][]{ { { 192, 608, 656, 704, 608, 656, 704, 480, 528, 656, 912, 656, 704, 752, 720, 784, 752, 656, 576, 496, 128, 96, 64, 80, 736, 624, 240, 208, 64 }, { 256, 304, 352, 496, 528, 560, 176, 192, 240, 544, 576, 608, 640, 592, 640, 128, 272, 368, 400, 432, 800, 848, 848, 208, 176, 240, 208, 512, 480 }, { 240, 240, 336, 336, 512, 912, 912, 912, 256, 144, 144, 144, 368, 240, 288, 336, 464, 352, 112, 112, 192, 192, 48, 80, 112, 144, 176, 256, 720 }, { 208, 208, 656, 688, 720, 80, 128, 256, 320, 384, 480, 480, 480, 208, 704, 704, 704, 640, 272, 64, 112, 160, 208, 432, 560, 560, 560 }, { 144, 144, 144, 224, 288, 544, 496, 528, 560, 448, 448, 448, 64, 176, 208, 240, 192, 480, 256, 288, 320, 416, 400, 416, 432, 352, 368, 400 }, { 256 } } };
        pickupYs = new int[][][]{ { { 96, 80, 80, 80, 224, 224, 224, 176, 176, 144, 112, 288, 288, 288, 96, 96, 64, 128, 128, 128, 224, 224, 224, 80, 192, 192, 208, 208, 112 }, { 96, 96, 96, 256, 64, 64, 432, 416, 432, 432, 144, 144, 144, 240, 240, 96, 112, 224, 192, 224, 80, 160, 208, 64, 96, 96, 96, 112, 208 }, { 208, 176, 80, 48, 80, 176, 240, 304, 432, 144, 192, 240, 128, 192, 192, 192, 192, 64, 160, 208, 64, 112, 112, 112, 112, 112, 112, 96, 96 }, { 240, 192, 96, 80, 96, 192, 192, 432, 432, 432, 128, 176, 224, 112, 432, 480, 528, 176, 400, 144, 80, 80, 80, 352, 176, 240, 304 }, { 256, 304, 352, 416, 416, 80, 352, 336, 352, 160, 192, 224, 224, 80, 48, 80, 64, 432, 608, 608, 608, 608, 784, 784, 784, 144, 240, 240 }, { 112 } } };
        pickupTypes = new int[][][]{ { { 1, 0, 0, 0, 0, 2, 0, 0, 0, 2, 3, 0, 0, 0, 0, 0, 5, 0, 1, 0, 2, 0, 0, 3, 0, 0, 0, 0, 3 }, { 0, 0, 0, 3, 0, 0, 1, 5, 1, 2, 0, 0, 0, 0, 0, 3, 2, 0, 0, 0, 6, 0, 0, 0, 0, 0, 1, 3, 2 }, { 0, 0, 0, 0, 2, 0, 1, 0, 3, 1, 1, 1, 5, 0, 0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 6 }, { 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 1, 2, 6, 0, 0, 0, 2, 0, 1, 0 }, { 0, 0, 0, 0, 0, 3, 0, 2, 0, 0, 0, 0, 3, 0, 0, 0, 1, 2, 0, 0, 0, 3, 0, 2, 0, 1, 0, 0 }, { 3 } } };
        initTables();
        world = 0;
        level = 0;
        stage = 0;
        missionCleared = false;
        transitionTimer = 0;
        pauseMenuOpen = false;
        menuSelection = 0;
        endingLevel = false;
        endingTimer = 0;
        useAltSpawn = false;
        // Seeded from the clock, so each session draws a different sequence.
        random = new Random(System.currentTimeMillis());
        // Gives the canvas the whole screen, hiding the MIDP title and soft-key area. getWidth()
        // and getHeight() report the larger size after this call.
        setFullScreenMode(true);
    }

    // Fills the map object (sprite) position and type tables.
    private void initTables() {
        // spriteXs, spriteYs and spriteTypes are parallel, with row lengths 12, 27, 23, 41, 34 and 7. The
        // last row is seven points spaced 48 apart, from x = 16 to x = 304, all at y = 256, and
        // each has a spriteTypes value of 99.
        spriteXs = new int[][][]{ { { 96, 480, 784, 1104, 32, 864, 784, 832, 640, 560, 480, 160 }, { 64, 512, 480, 448, 128, 128, 288, 384, 448, 496, 376, 224, 304, 304, 416, 584, 736, 704, 864, 176, 48, 448, 528, 240, 336, 456, 416 }, { 48, 144, 208, 304, 416, 528, 848, 128, 464, 464, 752, 656, 80, 80, 272, 368, 224, 128, 592, 592, 672, 672, 656 }, { 512, 368, 704, 272, 480, 480, 576, 480, 592, 592, 704, 112, 272, 704, 272, 800, 800, 368, 656, 256, 720, 224, 112, 368, 480, 560, 368, 224, 256, 208, 256, 144, 656, 352, 304, 352, 144, 416, 448, 480, 448 }, { 128, 352, 592, 496, 336, 288, 368, 496, 432, 304, 256, 80, 32, 208, 32, 176, 416, 240, 272, 400, 128, 352, 128, 128, 352, 352, 208, 352, 384, 320, 48, 176, 240, 336 }, { 16, 64, 112, 160, 208, 256, 304 } } };
        spriteYs = new int[][][]{ { { 136, 320, 320, 320, 240, 240, 320, 320, 80, 80, 80, 208 }, { 416, 64, 304, 424, 312, 336, 544, 448, 512, 264, 136, 256, 248, 272, 112, 248, 112, 144, 240, 528, 280, 392, 232, 520, 496, 296, 224 }, { 512, 384, 272, 144, 32, 480, 512, 480, 352, 320, 192, 176, 384, 352, 336, 336, 96, 112, 224, 160, 224, 160, 96 }, { 256, 224, 336, 272, 256, 352, 360, 152, 128, 272, 544, 544, 224, 144, 200, 320, 96, 208, 192, 256, 200, 512, 544, 528, 528, 176, 256, 288, 224, 192, 144, 80, 344, 400, 240, 160, 96, 240, 208, 240, 112 }, { 192, 208, 496, 256, 224, 224, 224, 224, 232, 240, 256, 144, 256, 176, 272, 208, 176, 192, 144, 112, 384, 496, 264, 392, 424, 992, 832, 960, 736, 256, 192, 208, 96, 96 }, { 256, 256, 256, 256, 256, 256, 256 } } };
        spriteTypes = new int[][][]{ { { 1, 7, 7, 7, 2, 12, 12, 7, 4, 4, 4, 19 }, { 2, 3, 19, 20, 1, 7, 7, 4, 12, 20, 13, 14, 1, 7, 19, 13, 14, 15, 3, 7, 20, 20, 1, 24, 14, 13, 14 }, { 7, 6, 6, 6, 3, 2, 7, 19, 7, 19, 19, 4, 7, 19, 20, 6, 19, 17, 19, 21, 20, 13, 14 }, { 25, 26, 25, 26, 26, 26, 1, 24, 14, 4, 7, 7, 26, 26, 1, 2, 3, 25, 26, 26, 1, 25, 26, 16, 16, 19, 19, 7, 27, 27, 27, 14, 1, 7, 25, 26, 4, 27, 27, 27, 14 }, { 26, 26, 7, 7, 25, 26, 26, 26, 1, 5, 11, 25, 26, 26, 19, 25, 26, 11, 25, 26, 16, 16, 22, 20, 1, 7, 25, 26, 26, 12, 25, 26, 26, 26 }, { 99, 99, 99, 99, 99, 99, 99 } } };
    }

    public final void startGame() {
        // The null check means the digits load only on the first call. The files are ui0.png to
        // ui8.png, stored at indexes 0 to 8.
        if (hudImages == null) {
            hudImages = new Image[9];
            for (int i = 0; i < 9; i++) {
                hudImages[i] = enemyImageLoader.loadImage(new StringBuffer().append("ui").append(String.valueOf(i)).append(".png").toString());
            }
        }
        // running is set before the thread starts, since run() ends at once while it is false.
        // Only one thread is ever created. Later calls only set the flags again.
        running = true;
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        active = true;
        keyHeld = false;
    }

    /**
     * player must already be set. This clears movement, combo and key state, zeroes coins and
     * restores hearts to 3. world and level keep their values.
     */
    public final void resetPlayerState() {
        player.savedAction = 0;
        player.riseTicks = 0;
        player.idleTicks = 0;
        player.glideTicks = 0;
        player.throwRiseBonus = 0;
        player.springRiseBonus = 0;
        player.isRising = false;
        player.isDescending = false;
        player.isGliding = false;
        player.isMovingRight = false;
        player.isMovingLeft = false;
        player.isDownThrow = false;
        player.isCarrying = false;
        player.isOnLeafTop = false;
        player.isRidingLeaf = false;
        player.carriedEnemyIndex = -1;
        player.thrownEnemyIndex = -1;
        player.carriedSpriteIndex = -1;
        player.thrownSpriteIndex = -1;
        player.coins = 0;
        player.hearts = 3;
        player.isRespawning = false;
    }

    // Handles player action transitions on animation frames, the idle timer and carried objects

    private void updatePlayerActions() {
        // When player.isCarrying is true, the else branch runs instead: it carries and releases
        // objects.
        if (!player.isCarrying) {
            if (action == 41 || action == 40) {
                // The transition fires only on the tick where frameTicks is 1, so it happens once
                // per animation cycle and not on every update.
                if (AnimationPlayer.frameTicks == 1) {
                    if (action == 40) {
                        if (!player.isMovingLeft) {
                            action = 0;
                        } else if (player.isMovingLeft) {
                            action = 8;
                        }
                    } else if (action == 41) {
                        if (!player.isMovingRight) {
                            action = 1;
                        } else if (player.isMovingRight) {
                            action = 9;
                        }
                    }
                    // savedAction must match action before setActionAnimation so later release code reads the
                    // action that was actually started.
                    player.savedAction = action;
                    player.setActionAnimation(action);
                }
            }
            // Idle timer
            if (!keyHeld && !pauseMenuOpen && action != 36 && action != 37) {
                ++player.idleTicks;
                // Equality means action 34 starts exactly once per count-up.
                if (player.idleTicks == 100) {
                    action = 34;
                    player.setActionAnimation(action);
                }
                // Resetting to 101, not 0, keeps the counter bounded and past 100, so action 34
                // does not restart on every wrap.
                if (player.idleTicks > 200) {
                    player.idleTicks = 101;
                    return;
                }
            }
        } else {
            // Keep the carried object above the player
            if (player.carriedEnemyIndex >= 0) {
                enemies[player.carriedEnemyIndex].x = player.x;
                enemies[player.carriedEnemyIndex].y = player.y - 32;
            } else if (player.carriedSpriteIndex >= 0) {
                // Net offset is x - 12 and y - 45.
                sprites[player.carriedSpriteIndex].posX = player.x - 16 + 4;
                sprites[player.carriedSpriteIndex].posY = player.y - 25 - 20;
            }

            if (action == 43 || action == 42) {
                if (AnimationPlayer.frameTicks == 1) {
                    if (action == 42) {
                        if (!player.isMovingLeft) {
                            action = 2;
                        } else if (player.isMovingLeft) {
                            action = 10;
                        }
                    } else if (action == 43) {
                        if (!player.isMovingRight) {
                            action = 3;
                        } else if (player.isMovingRight) {
                            action = 11;
                        }
                    }
                    player.savedAction = action;
                    player.setActionAnimation(action);
                }
            }

            // This block always returns, so actions 26 to 29 never reach the 20/21 handling below.
            if (action == 28 || action == 29 || action == 26 || action == 27) {
                // Release happens on tick 0; tick 1 only re-issues the action.
                if (AnimationPlayer.frameTicks == 0) {
                    if (player.carriedEnemyIndex >= 0) {
                        player.isCarrying = false;
                        player.thrownEnemyIndex = player.carriedEnemyIndex;
                        // Setting carriedEnemyIndex to -1 stops the follow code above from pulling the
                        // enemy back to the player.
                        player.carriedEnemyIndex = -1;
                        enemies[player.thrownEnemyIndex].thrown = true;
                        enemies[player.thrownEnemyIndex].grabbed = false;
                        enemies[player.thrownEnemyIndex].y = player.y - 8;
                        // Stage 24 maps to 22, 25 to 23, 46 to 44 and 47 to 45. Any other stage
                        // leaves action unchanged while still releasing the enemy.
                        if (player.savedAction == 24) {
                            action = 22;
                            enemies[player.thrownEnemyIndex].throwDirection = 2;
                        } else if (player.savedAction == 25) {
                            action = 23;
                            enemies[player.thrownEnemyIndex].throwDirection = 3;
                        } else if (player.savedAction == 46) {
                            action = 44;
                            enemies[player.thrownEnemyIndex].throwDirection = 2;
                        } else if (player.savedAction == 47) {
                            action = 45;
                            enemies[player.thrownEnemyIndex].throwDirection = 3;
                        }
                        // isDownThrow overrides the frame chosen above. isDescending then folds 44 into 22
                        // and 45 into 23, so setActionAnimation runs twice on this path.
                        if (player.isDownThrow) {
                            enemies[player.thrownEnemyIndex].throwDirection = 1;
                            player.isDownThrow = false;
                            if (player.isDescending) {
                                player.isDescending = false;
                                if (action == 44) {
                                    action = 22;
                                    player.isRising = true;
                                } else if (action == 45) {
                                    action = 23;
                                    player.isRising = true;
                                }
                                player.setActionAnimation(action);
                            }
                        }
                    } else if (player.carriedSpriteIndex >= 0) {
                        player.isCarrying = false;
                        player.thrownSpriteIndex = player.carriedSpriteIndex;
                        // Clearing carriedSpriteIndex stops the follow code from repositioning this sprite.
                        player.carriedSpriteIndex = -1;
                        sprites[player.thrownSpriteIndex].thrown = true;
                        sprites[player.thrownSpriteIndex].carried = false;
                        if (player.savedAction == 24) {
                            action = 22;
                            // Saved actions 25 and 47 give throwDirection 3 and an extra +8 in x, unlike 24 and 46.
                            // isDownThrow below replaces throwDirection with 1.
                            sprites[player.thrownSpriteIndex].throwDirection = 2;
                            sprites[player.thrownSpriteIndex].posX = player.x - 16;
                            sprites[player.thrownSpriteIndex].posY = player.y - 25 + 8;
                        } else if (player.savedAction == 25) {
                            action = 23;
                            sprites[player.thrownSpriteIndex].throwDirection = 3;
                            sprites[player.thrownSpriteIndex].posX = player.x - 16 + 8;
                            sprites[player.thrownSpriteIndex].posY = player.y - 25 + 8;
                        } else if (player.savedAction == 46) {
                            action = 44;
                            sprites[player.thrownSpriteIndex].throwDirection = 2;
                            sprites[player.thrownSpriteIndex].posX = player.x - 16;
                            sprites[player.thrownSpriteIndex].posY = player.y - 25 + 8;
                        } else if (player.savedAction == 47) {
                            action = 45;
                            sprites[player.thrownSpriteIndex].throwDirection = 3;
                            sprites[player.thrownSpriteIndex].posX = player.x - 16 + 8;
                            sprites[player.thrownSpriteIndex].posY = player.y - 25 + 8;
                        }
                        if (player.isDownThrow) {
                            sprites[player.thrownSpriteIndex].throwDirection = 1;
                            player.isDownThrow = false;
                            if (player.isDescending) {
                                player.isDescending = false;
                                if (action == 44) {
                                    action = 22;
                                    player.isRising = true;
                                } else if (action == 45) {
                                    action = 23;
                                    player.isRising = true;
                                }
                                player.setActionAnimation(action);
                            }
                        }
                    }
                    player.setActionAnimation(action);
                    return;
                }
                if (AnimationPlayer.frameTicks == 1) {
                    player.setActionAnimation(action);
                }
                return;
            }

            // From here on only actions 20 and 21 are handled.
            if (action != 20 && action != 21) {
                return;
            }

            if (AnimationPlayer.frameTicks == 0) {
                if (player.carriedEnemyIndex >= 0) {
                    player.isCarrying = false;
                    player.thrownEnemyIndex = player.carriedEnemyIndex;
                    player.carriedEnemyIndex = -1;
                    enemies[player.thrownEnemyIndex].thrown = true;
                    enemies[player.thrownEnemyIndex].grabbed = false;
                    enemies[player.thrownEnemyIndex].y = player.y - 8;
                    // Saved action 2 releases to action 0 and saved action 3 to action 1. No setActionAnimation call
                    // follows here; the action is re-issued only when frameTicks reaches 8.
                    if (player.savedAction == 2) {
                        action = 0;
                        enemies[player.thrownEnemyIndex].throwDirection = 2;
                    } else if (player.savedAction == 3) {
                        action = 1;
                        enemies[player.thrownEnemyIndex].throwDirection = 3;
                    }
                } else if (player.carriedSpriteIndex >= 0) {
                    player.isCarrying = false;
                    player.thrownSpriteIndex = player.carriedSpriteIndex;
                    player.carriedSpriteIndex = -1;
                    sprites[player.thrownSpriteIndex].thrown = true;
                    sprites[player.thrownSpriteIndex].carried = false;
                    if (player.savedAction == 2) {
                        sprites[player.thrownSpriteIndex].posX = player.x - 16;
                        sprites[player.thrownSpriteIndex].posY = player.y - 25 + 8;
                        action = 0;
                        sprites[player.thrownSpriteIndex].throwDirection = 2;
                    } else if (player.savedAction == 3) {
                        sprites[player.thrownSpriteIndex].posX = player.x - 16 + 8;
                        sprites[player.thrownSpriteIndex].posY = player.y - 25 + 8;
                        action = 1;
                        sprites[player.thrownSpriteIndex].throwDirection = 3;
                    }
                }
            } else if (AnimationPlayer.frameTicks == 8) {
                player.setActionAnimation(action);
            }
        }
    }

    public final void loadMap(int worldNum, int levelNum, int stageNum) {
        // Map file layout: one width byte, one height byte, then width*height bytes row-major for
        // tileMap, then the same count for logicMap.
        DataInputStream dataInputStream = null;
        try {
            StringBuffer buffer = new StringBuffer();
            // Build map file name and open data stream
            dataInputStream =
                dataLoader.openStream(
                    buffer.append("m").append(String.valueOf(worldNum)).append("_")
                        .append(String.valueOf(levelNum)).append("_")
                        .append(String.valueOf(stageNum)).append(".m").toString());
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
            logicMap = new int[mapHeight][mapWidth];
            for (int i = 0; i < mapHeight; ++i) {
                for (int j = 0; j < mapWidth; ++j) {
                    logicMap[i][j] = 0xff & dataInputStream.readByte();
                }
            }
            // Load tile images
            if (tileSheet == null) {
                tileSheet = mapImageLoader.loadImage(new StringBuffer().append("map").append(String.valueOf(worldNum)).append(".png").toString());
            }
            // Slice tile sheet into individual tiles
            if (tileImages == null) {
                tileImages = new Image[64];
                for (int i = 0; i < 64; ++i) {
                    // This is an 8-column grid of 16x16 tiles. Tile 10 comes from x = 32, y = 16,
                    // so the sheet must be at least 128x128.
                    tileImages[i] = Image.createImage(tileSheet, (i % 8) << 4, (i / 8) << 4, 16, 16, 0);
                }
            }
            // Update current map state
            this.world = worldNum;
            this.level = levelNum;
            this.stage = stageNum;
        } catch (Exception exception) {
            System.out.println("x");
            return;
        }
    }

    public final void loadBackground(int worldNum) {
        // Clear previous background and free memory
        chapterBackground = null;
        // The old image is dropped and collected before loading, so two backgrounds are not held
        // at once.
        System.gc();
        // Load background image based on level
        if (worldNum == 1) {
            chapterBackground = mapImageLoader.loadImage(new StringBuffer().append("bg").append(String.valueOf(worldNum)).append(".png")
                .toString());
        }
    }

    public final void loadBossLevelImages() {
        // Clear previous HUD images and free memory
        bossBackgroundImages = null;
        bossBackgroundImages = new Image[2];
        // Load HUD background images
        for (int i = 0; i < 1; ++i) {
            bossBackgroundImages[0] = mapImageLoader.loadImage(new StringBuffer().append("bbg").append(String.valueOf(0)).append(".png")
                .toString());
        }
        // Clear and reload HUD overlay elements
        bossLifeBarImage = null;
        winImage = null;
        // Both overlays are released before collection so the reloads below do not overlap them in
        // memory.
        System.gc();
        // Load health/status overlays
        bossLifeBarImage = imageLoader.loadImage(
            new StringBuffer().append("hp").append(".png").toString());
        winImage = mapImageLoader.loadImage(new StringBuffer().append("win").append(".png").toString());
        // Load boss frame images
        if (fallingObjectImages == null) {
            fallingObjectImages = new Image[4];
            for (int i = 0; i < 4; ++i) {
                fallingObjectImages[i] = imageLoader.loadImage(new StringBuffer().append("fb").append(String.valueOf(i)).append(".png")
                    .toString());
            }
        }


        // Load background image if needed
        if (bossWarningImage == null) {
            bossWarningImage = imageLoader.loadImage(
                new StringBuffer().append("3").append(".png").toString());
        }
    }

    public final void loadBoss3() {
        // Create final boss controller
        boss = new PlayerController(this);
        // Load boss3 animation data set
        bossAnimSet.load(dataLoader.openStream("boss3.ani"));
        // Load boss sprite frame images
        finalBossImages = new Image[bossAnimSet.imageCount];
        for (int i = 0; i < bossAnimSet.imageCount; i++) {
            finalBossImages[i] = imageLoader.loadImage(bossAnimSet.imageNames[i]);
            System.out.println(new StringBuffer().append("c ").append(bossAnimSet.name).toString());
        }
        // Create boss sprite
        bossSprite = new AnimationPlayer(bossAnimSet, finalBossImages, 2);
        // Start boss in state 0
        boss.currentState = 0;
        boss.setState(boss.currentState);
        boss.reset();
    }

    public final void initGame(int worldNum, int levelNum, int stageNum) {
        // Create main player controller.
        player = new KeyActionMapper(this);
        // player must exist before this call and before setActionAnimation below.
        placeAtStageStart(worldNum, levelNum, stageNum);
        System.out.println(new StringBuffer().append("").append(extraTileColumns).toString());
        // Load player animation data set.
        playerAnimSet.load(dataLoader.openStream("feimao.ani"));
        // Load player sprite frame images
        playerImages = new Image[playerAnimSet.imageCount];
        for (int i = 0; i < playerAnimSet.imageCount; i++) {
            playerImages[i] = enemyImageLoader.loadImage(playerAnimSet.imageNames[i]);
            System.out.println(new StringBuffer().append("c ").append(playerAnimSet.name).toString());
        }
        // Create player sprite.
        playerSprite = new AnimationPlayer(playerAnimSet, playerImages, 0);
        // Start in action 1
        action = 1;
        // facing is set before the first setActionAnimation so that call sees it.
        player.facing = 3;
        player.setActionAnimation(action);
        // Load "lost" images.
        gameOverImages = null;
        gameOverImages = new Image[2];
        for (int i = 0; i < 2; ++i) {
            gameOverImages[i] = mapImageLoader.loadImage(new StringBuffer().append("lost").append(String.valueOf(i)).append(".png")
                .toString());
        }
        // Show the help tip on the first map
        if (worldNum == 1 && levelNum == 1 && stageNum == 1) {
            helpImage = imageLoader.loadImage(
                new StringBuffer().append("help").append(".png").toString());
            helpBackground = imageLoader.loadImage(
                new StringBuffer().append("helpbg").append(".png").toString());
            helpText = new StringBuffer().append("Press 2 at the Tip Board, look the tip.").toString();
            helpVisible = true;
        }
    }

    public final void loadEnemies(int worldNum, int levelNum, int stageNum) {
        enemyAnimSet.load(dataLoader.openStream("gw.ani"));
        enemyImages = new Image[enemyAnimSet.imageCount];
        for (int i = 0; i < enemyAnimSet.imageCount; i++) {
            enemyImages[i] = enemyImageLoader.loadImage(enemyAnimSet.imageNames[i]);
            System.out.println(new StringBuffer().append("m ").append(enemyAnimSet.name).toString());
        }
        // spawns enemies.
        if (worldNum == 1) {
            enemies = new Actor2[enemyKinds[worldNum - 1][levelNum - 1].length];
            // enemySprites runs parallel to enemies; each enemy gets its own player over the
            // shared enemyAnimSet data and images.
            enemySprites = new AnimationPlayer[enemyKinds[worldNum - 1][levelNum - 1].length];
            for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
                enemies[i] = new Actor2(this, enemyStartX[worldNum - 1][levelNum - 1][i], enemyStartY[worldNum - 1][levelNum - 1][i],
                    enemyKinds[worldNum - 1][levelNum - 1][i]);
                enemySprites[i] =
                    new AnimationPlayer(enemyAnimSet, enemyImages, 1);
            }

            initStageEnemies(worldNum, levelNum, stageNum);
        }
    }

    public final void loadPickups(int worldNum, int levelNum, int stageNum) {
        // The boss set reads the same "gw.ani" as the enemies, into its own AnimationSet.
        pickupAnimSet.load(dataLoader.openStream("gw.ani"));
        pickupImages = new Image[pickupAnimSet.imageCount];
        for (int i = 0; i < pickupAnimSet.imageCount; i++) {
            pickupImages[i] = enemyImageLoader.loadImage(pickupAnimSet.imageNames[i]);
        }
        // Initialize the pickups and their sprite renderers.
        if (worldNum == 1) {
            // pickups and pickupSprites are parallel arrays whose length comes from pickupTypes.
            pickups = new FrameInfo[pickupTypes[worldNum - 1][levelNum - 1].length];
            pickupSprites =
                new AnimationPlayer[pickupTypes[worldNum - 1][levelNum - 1].length];
            for (int i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length;
                 i++) {
                pickups[i] = new FrameInfo(pickupTypes[worldNum - 1][levelNum - 1][i],
                    pickupXs[worldNum - 1][levelNum - 1][i], pickupYs[worldNum - 1][levelNum - 1][i]);
                pickupSprites[i] = new AnimationPlayer(pickupAnimSet, pickupImages, 1);
            }
        }


        // showStagePickups runs for every worldNum, even when no pickups were built.
        showStagePickups(worldNum, levelNum, stageNum);
    }

    public final void loadNpcs(int worldNum, int levelNum, int stageNum) {
        // Create NPC actors from level layout.
        sprites = new Actor[spriteTypes[worldNum - 1][levelNum - 1].length];
        int i = 0;
        while (i < spriteTypes[worldNum - 1][levelNum - 1].length) {
            sprites[i] = new Actor(this, spriteTypes[worldNum - 1][levelNum - 1][i],
                spriteXs[worldNum - 1][levelNum - 1][i], spriteYs[worldNum - 1][levelNum - 1][i]);
            ++i;
        }
        initStageSprites(worldNum, levelNum, stageNum);
    }

    public final void loadDoor(int worldNum, int levelNum, int stageNum) {
        doorImage = imageLoader.loadImage(
            new StringBuffer().append("door").append(".png").toString());
        setDoorPosition(worldNum, levelNum, stageNum);
    }

    private void setDoorPosition(int worldNum, int levelNum, int stageNum) {
        // The default x = -40 lies left of the map origin for maps with no listed door.
        doorX = -40;
        doorY = 0;
        // doorOpen keeps its value only when player.stars is 3.
        if (player.stars != 3) {
            doorOpen = false;
        }
        if (worldNum == 1 && levelNum == 1 && stageNum == 1) {
            // Door coordinates are multiples of 16 and so align to tiles; 1184 is tile column 74
            // and 192 is row 12.
            doorX = 1184;
            doorY = 192;
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 1) {
            doorX = 272;
            doorY = 224;
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 1) {
            doorX = 400;
            doorY = 384;
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 3) {
            doorX = 368;
            doorY = 288;
        } else if (worldNum == 1 && levelNum == 5 && stageNum == 2) {
            doorX = 64;
            doorY = 304;
        }
    }

    private void loadMenuImages() {
        // Lazy-load menu option images.
        if (menuFrameImages == null) {
            menuFrameImages = new Image[2];
            for (int i = 0; i < 2; ++i) {
                menuFrameImages[i] = menuImageLoader.loadImage(new StringBuffer().append("menu_").append(String.valueOf(i)).append(".png")
                    .toString());
            }
        }
        // Lazy-load dialog images.
        if (menuLabelImages == null) {
            // Slot order is fixed here, and the file names are not in numeric order.
            menuLabelImages = new Image[5];
            menuLabelImages[0] =
                menuImageLoader.loadImage(new StringBuffer().append("z8").append(".png").toString());
            menuLabelImages[1] =
                menuImageLoader.loadImage(new StringBuffer().append("z9").append(".png").toString());
            menuLabelImages[2] =
                menuImageLoader.loadImage(new StringBuffer().append("z1").append(".png").toString());
            menuLabelImages[3] =
                menuImageLoader.loadImage(new StringBuffer().append("z2").append(".png").toString());
            menuLabelImages[4] =
                menuImageLoader.loadImage(new StringBuffer().append("z7").append(".png").toString());
        }
    }

    public final int randomInt(int max) {
        // Returns a non-negative random number below max.
        return Math.abs(random.nextInt() % max);
    }

	// Moves the player one step left (2) or right (3); tile value 64 blocks movement.
	private void movePlayer(int direction) {
		switch (direction) {
		case 1:
		default:
			break;

		case 2:
			if (direction == 2) {
				if (player.x - 16 == 0)
					break;
				// ((x + 8) / 16) - 1 is the tile column left of the body. For x = 32 it gives
				// column 1, while the body covers columns 2 and 3.
				if (logicMap[(player.y - 25) / 16][((player.x - 16) + 8) / 16 - 1] == 64)
					break;
				if (logicMap[(player.y - 25 + 8) / 16][((player.x - 16) + 8) / 16 - 1] == 64)
					break;
				if (logicMap[(player.y - 25 + 8) / 16 + 1][((player.x - 16) + 8) / 16 - 1] == 64)
					break;
				if (logicMap[(player.y - 25) / 16 + 1][((player.x - 16) + 8) / 16 - 1] == 64)
					break;
				// the upper half of the body is checked as well in this state
				if (player.isCarrying && !player.isOnLeafTop) {
					if (logicMap[(player.y - 25 - 32) / 16][((player.x - 16) + 8) / 16 - 1] == 64)
						break;
					if (logicMap[(player.y - 25 + 8 - 32) / 16][((player.x - 16) + 8) / 16 - 1] == 64)
						break;
					if (logicMap[(player.y - 25 + 8 - 32) / 16 + 1][((player.x - 16) + 8) / 16 - 1] == 64)
						break;
					if (logicMap[(player.y - 25 - 32) / 16 + 1][((player.x - 16) + 8) / 16 - 1] == 64)
						break;
				}
				// check collision with sprites in the direction of movement
				for (int i = 0; i < spriteTypes[world - 1][level - 1].length; i++)
					if (!rectsIntersect(player.x - 16 - 8,
							player.y - 25 + 1, 1, 24, sprites[i].posX,
							sprites[i].posY, sprites[i].width,
							sprites[i].height))
						if (sprites[i].type == 12) {
							sprites[i].coins = 0;
							player.isPathClear = true;
						} else {
							player.isPathClear = true;
						}
					else if (sprites[i].visible && sprites[i].active) {
						player.isPathClear = false;
						if (sprites[i].type == 7) {
							player.isPathClear = true;
						}
						if (sprites[i].type == 2) {
							if (hasKeyA) {
								sprites[i].visible = false;
								sprites[i].removed = true;
							}
							break;
						}
						if (sprites[i].type == 3) {
							if (hasKeyB) {
								sprites[i].visible = false;
								sprites[i].removed = true;
							}
							break;
						}
						if (sprites[i].type == 18) {
							if (hasKeyC) {
								sprites[i].visible = false;
								sprites[i].removed = true;
							}
							break;
						}
						if (sprites[i].type == 12) {
							sprites[i].coins = 16;
							player.isPathClear = true;
							break;
						}
						if (sprites[i].type == 13) {
							player.isPathClear = true;
							break;
						}
						if (sprites[i].type == 14) {
							if (sprites[i].pushing) {
								player.isPathClear = true;
							}
							break;
						}
						if (sprites[i].type == 17) {
							player.isPathClear = true;
							break;
						}
						if (sprites[i].type == 24) {
							player.isPathClear = true;
							// Type 24 writes to the next sprite, so it must never be the last
							// entry.
							sprites[i + 1].pushing = true;
							break;
						}
						if (sprites[i].type == 25) {
							player.isPathClear = true;
							break;
						}
						if (sprites[i].type == 26) {
							if (sprites[i].waitTimer == 32) {
								player.isPathClear = true;
							}
							break;
						}
						if (sprites[i].type == 27) {
							player.isPathClear = true;
							break;
						}
						break;
					}

			}
			// After the loop, isPathClear means the step is allowed.
			if (player.isPathClear) {
				// The camera scrolls left only while the player is within 96 pixels of the view's
				// left edge.
				if (cameraX > 0 && player.x - 16 - cameraX <= 96) {
					cameraX -= 8;
					// Both counters wrap over -351..351 in the opposite direction to the
					// right-hand branch. A step at 351 gives -351.
					if (backgroundX1 != 351)
						backgroundX1++;
					else
						backgroundX1 = -351;
					if (backgroundX2 != 351)
						backgroundX2++;
					else
						backgroundX2 = -351;
				}
				if (player.x - 16 > 0)
					player.x -= 8;
			}

			break;

		case 3:
			if (direction == 3) {
				// The player body is 32 pixels wide, so stepping stops at two tiles short of the
				// map's pixel width. The test is an equality, so the position must stay on the
				// 8-pixel grid.
				if (player.x - 16 == (mapWidth << 4) - 32)
					break;
				// x / 16 + 2 is the column right of the body. For x = 32 it gives column 4.
				if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 2] == 64)
					break;
				if (logicMap[(player.y - 25 + 8) / 16][(player.x - 16) / 16 + 2] == 64)
					break;
				if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16 + 2] == 64)
					break;
				if (logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16) / 16 + 2] == 64)
					break;
				// the upper half of the body is checked as well in this state
				if (player.isCarrying && !player.isOnLeafTop) {
					if (logicMap[(player.y - 25 - 32) / 16][(player.x - 16) / 16 + 2] == 64)
						break;
					if (logicMap[(player.y - 25 + 8 - 32) / 16][(player.x - 16) / 16 + 2] == 64)
						break;
					if (logicMap[(player.y - 25 - 32) / 16 + 1][(player.x - 16) / 16 + 2] == 64)
						break;
					if (logicMap[(player.y - 25 + 8 - 32) / 16 + 1][(player.x - 16) / 16 + 2] == 64)
						break;
				}
				// check collision with sprites in the direction of movement
				for (int i = 0; i < spriteTypes[world - 1][level - 1].length; i++)
					if (!rectsIntersect(player.x - 16 + 32,
							player.y - 25 + 1, 1, 24, sprites[i].posX,
							sprites[i].posY, sprites[i].width,
							sprites[i].height))
						if (sprites[i].type == 11) {
							sprites[i].coins = 0;
							player.isPathClear = true;
						} else {
							player.isPathClear = true;
						}
					else if (sprites[i].visible && sprites[i].active) {
						player.isPathClear = false;
						if (sprites[i].type == 7) {
							player.isPathClear = true;
						}
						if (sprites[i].type == 2) {
							if (hasKeyA) {
								sprites[i].visible = false;
								sprites[i].removed = true;
							}
							break;
						}
						if (sprites[i].type == 3) {
							if (hasKeyB) {
								sprites[i].visible = false;
								sprites[i].removed = true;
							}
							break;
						}
						if (sprites[i].type == 18) {
							if (hasKeyC) {
								sprites[i].visible = false;
								sprites[i].removed = true;
							}
							break;
						}
						if (sprites[i].type == 11) {
							sprites[i].coins = 16;
							player.isPathClear = true;
							break;
						}
						if (sprites[i].type == 13) {
							player.isPathClear = true;
							break;
						}
						if (sprites[i].type == 14) {
							if (sprites[i].pushing) {
								player.isPathClear = true;
							}
							break;
						}
						if (sprites[i].type == 17) {
							player.isPathClear = true;
							break;
						}
						if (sprites[i].type == 24) {
							player.isPathClear = true;
							sprites[i + 1].pushing = true;
							break;
						}
						if (sprites[i].type == 25) {
							player.isPathClear = true;
							break;
						}
						if (sprites[i].type == 26) {
							if (sprites[i].waitTimer == 32) {
								player.isPathClear = true;
							}
							break;
						}
						if (sprites[i].type == 27) {
							player.isPathClear = true;
							break;
						}
						break;
					}
			}
			if (player.isPathClear) {
				// The right edge stops at the map width less a 240-pixel view. With mapWidth 40
				// (640 pixels), cameraX stops at 400.
				if (cameraX + 240 < (mapWidth << 4)
						&& player.x - 16 - cameraX > 64) {
					cameraX += 8;
					if (backgroundX1 != -351)
						backgroundX1--;
					else
						backgroundX1 = 351;
					if (backgroundX2 != -351)
						backgroundX2--;
					else
						backgroundX2 = 351;
				}
				// A right step needs x + 28 to stay below the map width less 8.
				if (player.x - 16 + 28 < (mapWidth << 4) - 8)
					player.x += 8;
			}
			break;
		}
	}

    /* ===================== HORIZONTAL MOVEMENT ===================== */

    private void moveHorizontal(int dir) {
        int k;

        if (dir == 2) {
            // The x position is x - 16. At 0 the left column index (x + 8) / 16 - 1 would
            // be -1, so this return also keeps that index in range; x = 8 gives column 0.
            int worldX = player.x - 16;
            if (worldX == 0) return;

            // a tile of value 64 in the column ahead blocks the move
            if (logicMap[(player.y - 25) / 16][
                    (player.x - 16 + 8) / 16 - 1] == 64) return;
            if (logicMap[(player.y - 25 + 8) / 16][
                    (player.x - 16 + 8) / 16 - 1] == 64) return;
            if (logicMap[(player.y - 25 + 8) / 16 + 1][
                    (player.x - 16 + 8) / 16 - 1] == 64) return;
            if (logicMap[(player.y - 25) / 16 + 1][
                    (player.x - 16 + 8) / 16 - 1] == 64) return;
            if (logicMap[(player.y - 25) / 16 + 2][
                    (player.x - 16 + 8) / 16 - 1] == 64) return;

            // After the loop isPathClear reflects only the last sprite examined. The loop breaks at
            // the first visible, active sprite the probe touches. A touched sprite that is hidden
            // or inactive leaves the flag unchanged, and a miss sets it true. With no entries the
            // flag keeps its previous value. The bound comes from spriteTypes, so sprites must hold
            // at least that many entries; world and level count from 1.
            for (k = 0; k < spriteTypes[world - 1][level - 1].length; k++) {
                // The probe is a strip 1 pixel wide and 32 tall, 8 pixels left of x, tested
                // against each sprite shifted down by 8.
                if (!rectsIntersect(
                        player.x - 16 - 8,
                        player.y - 25,
                        1, 32,
                        sprites[k].posX,
                        sprites[k].posY + 8,
                        sprites[k].width, sprites[k].height)) {

                    player.isPathClear = true;
                    // A type 12 sprite's coins go to 16 while the left probe touches it and back
                    // to 0 whenever it misses.
                    if (sprites[k].type == 12)
                        sprites[k].coins = 0;

                } else if (sprites[k].visible && sprites[k].active) {
                    player.isPathClear = false;

                    // Type 7 matches none of the branches below, so it reaches the final break
                    // with the flag true and the move goes through.
                    if (sprites[k].type == 7) player.isPathClear = true;
                    // Types 2, 3 and 18 still block this step; when their flag is set they are
                    // also hidden and marked removed.
                    if (sprites[k].type == 2) {
                        if (hasKeyA) {
                            sprites[k].visible = false;
                            sprites[k].removed = true;
                        }
                        break;
                    }
                    if (sprites[k].type == 3) {
                        if (hasKeyB) {
                            sprites[k].visible = false;
                            sprites[k].removed = true;
                        }
                        break;
                    }
                    if (sprites[k].type == 18) {
                        if (hasKeyC) {
                            sprites[k].visible = false;
                            sprites[k].removed = true;
                        }
                        break;
                    }
                    // Only the left move lets type 12 through; moving right, it reaches the final
                    // break and blocks.
                    if (sprites[k].type == 12) {
                        sprites[k].coins = 16;
                        player.isPathClear = true;
                        break;
                    }
                    if (sprites[k].type == 13) {
                        player.isPathClear = true;
                        break;
                    }
                    if (sprites[k].type == 14) {
                        if (sprites[k].pushing) player.isPathClear = true;
                        break;
                    }
                    if (sprites[k].type == 25) {
                        player.isPathClear = true;
                        break;
                    }
                    if (sprites[k].type == 26) {
                        if (sprites[k].waitTimer == 32) player.isPathClear = true;
                        break;
                    }
                    if (sprites[k].type == 27) {
                        player.isPathClear = true;
                    }
                    break;
                }
            }

            if (player.isPathClear) {
                // The camera follows in the same 8-pixel steps, only while x - cameraX is at most
                // 96 and cameraX is above 0.
                if (cameraX > 0 &&
                        player.x - 16 - cameraX <= 96) {
                    cameraX -= 8;
                    // Both counters stay within -351..351 and wrap. A left step from 351 gives
                    // -351, and a right step from -351 gives 351.
                    if (backgroundX1 != 351) backgroundX1++; else backgroundX1 = -351;
                    if (backgroundX2 != 351) backgroundX2++; else backgroundX2 = -351;
                }
                if (player.x - 16 > 0)
                    player.x -= 8;
            }

        } else if (dir == 3) {
            // Stopping at mapWidth * 16 - 32 keeps column x / 16 + 2 inside the map. With mapWidth
            // 20, x = 288 would read column 20, while x = 280 reads column 19.
            if (player.x - 16 != (mapWidth << 4) - 32) {

                // a tile of value 64 in the column ahead blocks the move
                if (logicMap[(player.y - 25) / 16][
                        (player.x - 16) / 16 + 2] == 64) return;
                if (logicMap[(player.y - 25 + 8) / 16][
                        (player.x - 16) / 16 + 2] == 64) return;
                if (logicMap[(player.y - 25) / 16 + 1][
                        (player.x - 16) / 16 + 2] == 64) return;
                if (logicMap[(player.y - 25 + 8) / 16 + 1][
                        (player.x - 16) / 16 + 2] == 64) return;
                if (logicMap[(player.y - 25) / 16 + 2][
                        (player.x - 16) / 16 + 2] == 64) return;

                for (k = 0; k < spriteTypes[world - 1][level - 1].length; k++) {
                    // Same probe as the left move, placed 32 pixels right of x.
                    if (!rectsIntersect(
                            player.x - 16 + 32,
                            player.y - 25,
                            1, 32,
                            sprites[k].posX,
                            sprites[k].posY + 8,
                            sprites[k].width, sprites[k].height)) {

                        player.isPathClear = true;

                    } else if (sprites[k].visible && sprites[k].active) {
                        player.isPathClear = false;

                        if (sprites[k].type == 7) player.isPathClear = true;
                        if (sprites[k].type == 2) {
                            if (hasKeyA) {
                                sprites[k].visible = false;
                                sprites[k].removed = true;
                            }
                            break;
                        }
                        if (sprites[k].type == 3) {
                            if (hasKeyB) {
                                sprites[k].visible = false;
                                sprites[k].removed = true;
                            }
                            break;
                        }
                        if (sprites[k].type == 18) {
                            if (hasKeyC) {
                                sprites[k].visible = false;
                                sprites[k].removed = true;
                            }
                            break;
                        }
                        if (sprites[k].type == 13) {
                            player.isPathClear = true;
                            break;
                        }
                        if (sprites[k].type == 14) {
                            if (sprites[k].pushing) player.isPathClear = true;
                            break;
                        }
                        if (sprites[k].type == 25) {
                            player.isPathClear = true;
                            break;
                        }
                        if (sprites[k].type == 26) {
                            if (sprites[k].waitTimer == 32) player.isPathClear = true;
                            break;
                        }
                        if (sprites[k].type == 27) {
                            player.isPathClear = true;
                        }
                        break;
                    }
                }

                if (player.isPathClear) {
                    // cameraX + 240 is kept within the map's pixel width; scrolling right starts
                    // once x - cameraX exceeds 64.
                    if (cameraX + 240 < (mapWidth << 4) &&
                            player.x - 16 - cameraX > 64) {
                        cameraX += 8;
                        if (backgroundX1 != -351) backgroundX1--; else backgroundX1 = 351;
                        if (backgroundX2 != -351) backgroundX2--; else backgroundX2 = 351;
                    }
                    // With 8-pixel steps this stops x exactly at the guard above. With mapWidth
                    // 20, 280 + 28 < 312 lets x reach 288, and 288 then fails both tests. This
                    // holds while x stays a multiple of 8.
                    if (player.x - 16 + 28 < (mapWidth << 4) - 8)
                        player.x += 8;
                }
            }
        }
    }

    /* ===================== PLAYER UPDATE ===================== */

    private void applyGravity() {

        if (!player.isCarrying) {

            // Remapping runs before the filter below, so 9, 23 and 31 reach setActionAnimation as 45, and
            // 8, 22 and 30 reach it as 44.
            if ((action == 9) ||
                    (action == 23) ||
                    (action == 31))
                action = 45;
            else if ((action == 8) ||
                    (action == 22) ||
                    (action == 30))
                action = 44;

            // Actions 16 to 19 never reach setActionAnimation here; 16 and 17 only set savedAction, and 18 and 19
            // do nothing.
            if ((action != 16) &&
                    (action != 17) &&
                    (action != 18) &&
                    (action != 19))
                player.setActionAnimation(action);
            else if (action == 16)
                player.savedAction = 44;
            else if (action == 17)
                player.savedAction = 45;

        } else {

            if ((action == 11) ||
                    (action == 25) ||
                    (action == 31))
                action = 47;
            else if ((action == 10) ||
                    (action == 24) ||
                    (action == 30))
                action = 46;

            if ((action != 28) &&
                    (action != 29) &&
                    (action != 26) &&
                    (action != 27))
                player.setActionAnimation(action);
        }

        // fall while the two tiles below are not of value 64
        if (((mapHeight << 4) - player.y - 25 > -8) &&
                (logicMap[(player.y - 25) / 16 + 2]
                        [(player.x - 16) / 16] != 64) &&
                (logicMap[(player.y - 25) / 16 + 2]
                        [(player.x - 16 + 8) / 16 + 1] != 64)) {
            // The height test works out to y - 25 < mapHeight * 16 - 42. For mapHeight 10
            // that is below 118, so row y / 16 + 2 is at most 9. isDescending records that a fall step
            // happened.
            player.y += 8;
            player.isDescending = true;
        }
    }

    private void landPlayer() {

        if (!player.isCarrying) {

            // isDescending is cleared whenever seen, so 16 or 17 turns into 40 or 41 only after a fall
            // step.
            if (player.isDescending) {
                player.isDescending = false;
                if (action == 16) {
                    action = 40;
                    player.savedAction = 40;
                    player.setActionAnimation(action);
                } else if (action == 17) {
                    action = 41;
                    player.savedAction = 41;
                    player.setActionAnimation(action);
                }
            }

            // The checks run in sequence on the updated action, but no new value (40, 41, 0, 1)
            // matches a later test, so each call remaps at most once.
            if (action == 31) {
                action = 1;
                player.setActionAnimation(action);
            } else if (action == 30) {
                action = 0;
                player.setActionAnimation(action);
            }

            if (action == 23) {
                action = 41;
                player.setActionAnimation(action);
            } else if (action == 22) {
                action = 40;
                player.setActionAnimation(action);
            }

            // skipCycle is cleared only on the 44/45 and 46/47 transitions.
            if (action == 45) {
                skipCycle = false;
                action = 41;
                player.savedAction = action;
                player.setActionAnimation(action);
            } else if (action == 44) {
                skipCycle = false;
                action = 40;
                player.savedAction = action;
                player.setActionAnimation(action);
            }

        } else {

            // Same scheme as the other branch, using 20/21, 24/25 and 46/47 and landing on 40 to
            // 43.
            if (player.isDescending) {
                player.isDescending = false;
                if (action == 20) {
                    action = 40;
                    player.savedAction = action;
                    player.setActionAnimation(action);
                } else if (action == 21) {
                    action = 41;
                    player.savedAction = action;
                    player.setActionAnimation(action);
                }
            }

            if (action == 25) {
                action = 43;
                player.setActionAnimation(action);
            } else if (action == 24) {
                action = 42;
                player.setActionAnimation(action);
            }

            if (action == 47) {
                skipCycle = false;
                action = 43;
                player.savedAction = action;
                player.setActionAnimation(action);
            } else if (action == 46) {
                skipCycle = false;
                action = 42;
                player.savedAction = action;
                player.setActionAnimation(action);
            }
        }
    }

	/**
	 * Advances the player's current move by one step, lowering y toward the row-0 edge. The
	 * move ends when a tile of 64 is met or the edge is reached.
	 */
	private void updateJumpRise() {
		// When carriedSpriteIndex >= 0, the tested row sits 24 pixels further along than in the else branch.
		// Otherwise both branches take the same steps, except that the else branch also clears
		// isOnLine on several exits.
		if (player.carriedSpriteIndex >= 0) {
			if (player.y - 25 - 24 != 0) {
				// The row comes from y and the columns from x - 16. The left column
				// and the one 8 pixels over plus one are both tested, e.g. x 48 gives
				// columns 2 and 3. A tile of 64 in either one blocks the step.
				if (logicMap[(player.y - 25 - 24) / 16][(player.x - 16) / 16] != 64
						&& logicMap[(player.y - 25 - 24) / 16][(player.x - 16 + 8) / 16 + 1] != 64) {
					// The move runs while riseTicks stays under 7 + throwRiseBonus + springRiseBonus,
					// taking 8 pixels off y per call. From riseTicks 0 with both bonuses at 0,
					// that is 7 calls and 56 pixels.
					if (player.riseTicks < 7 + player.throwRiseBonus + player.springRiseBonus) {
						player.riseTicks++;
						player.y -= 8;

						// mapHeight << 4 is the map height in pixels. This guard keeps the row
						// (y - 25) / 16 + 2 inside the map, e.g. mapHeight 20 admits y
						// up to 302, which gives row 19.
						if ((mapHeight << 4) - player.y - 25 > -8) {
							if (logicMap[(player.y - 25) / 16 + 2][(player.x - 16) / 16] != 64
									&& logicMap[(player.y - 25) / 16 + 2][(player.x - 16 + 8) / 16 + 1] != 64) {
								// Both tiles two rows past the new position are free of 64, so the
								// move carries on next call.
								return;
							}
							// A 64 tile two rows past the new position ends the move. isPathClear
							// is cleared and landPlayer runs before the resets.
							player.isPathClear = false;
							landPlayer();
							player.isRising = false;
							player.riseTicks = 0;
							player.throwRiseBonus = 0;
							player.springRiseBonus = 0;
						}
						return;
					}

					// The move budget is spent. The tiles two rows past are checked once more
					// before the move is reset.
					if ((mapHeight << 4) - player.y - 25 > -8) {
						if (logicMap[(player.y - 25) / 16 + 2][(player.x - 16) / 16] == 64
								|| logicMap[(player.y - 25) / 16 + 2][(player.x - 16 + 8) / 16 + 1] == 64) {
							player.isPathClear = false;
							landPlayer();
						}
					}
					player.isRising = false;
					player.riseTicks = 0;
					player.throwRiseBonus = 0;
					player.springRiseBonus = 0;
					return;
				}
				// A 64 tile at the tested row blocks the move. The resets below end it without
				// touching isPathClear.
				player.isRising = false;
				player.riseTicks = 0;
				player.throwRiseBonus = 0;
				player.springRiseBonus = 0;
				return;
			}
			// y - 25 - 24 is 0, so the move ends at the edge. applyGravity fires
			// only when the player is not riding a leaf, on a leaf's top or carried by an enemy.
			player.isRising = false;
			player.riseTicks = 0;
			player.throwRiseBonus = 0;
			player.springRiseBonus = 0;
			if (!player.isRidingLeaf && !player.isOnLeafTop && !player.isCarriedByEnemy) {
				applyGravity();
			}
		} else {
			if (player.y - 25 != 0) {
				if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] != 64
						&& logicMap[(player.y - 25) / 16][(player.x - 16 + 8) / 16 + 1] != 64) {
					if (player.riseTicks < 7 + player.throwRiseBonus + player.springRiseBonus) {
						player.riseTicks++;
						player.y -= 8;

						if ((mapHeight << 4) - player.y - 25 > -8) {
							if (logicMap[(player.y - 25) / 16 + 2][(player.x - 16) / 16] != 64
									&& logicMap[(player.y - 25) / 16 + 2][(player.x - 16 + 8) / 16 + 1] != 64) {
								return;
							}
							landPlayer();
							player.isRising = false;
							player.riseTicks = 0;
							player.throwRiseBonus = 0;
							player.springRiseBonus = 0;
							player.isPathClear = false;
						}
						return;
					}

					player.isRising = false;
					player.riseTicks = 0;
					player.throwRiseBonus = 0;
					player.springRiseBonus = 0;
					player.isOnLine = false;

					if ((mapHeight << 4) - player.y - 25 > -8) {
						if (logicMap[(player.y - 25) / 16 + 2][(player.x - 16) / 16] != 64
								&& logicMap[(player.y - 25) / 16 + 2][(player.x - 16 + 8) / 16 + 1] != 64) {
							return;
						}
						landPlayer();
						player.isPathClear = false;
					}
					return;
				}
				player.isRising = false;
				player.riseTicks = 0;
				player.throwRiseBonus = 0;
				player.springRiseBonus = 0;
			} else {
				player.isRising = false;
				player.riseTicks = 0;
				player.throwRiseBonus = 0;
				player.springRiseBonus = 0;
				if (!player.isRidingLeaf && !player.isOnLeafTop && !player.isCarriedByEnemy) {
					applyGravity();
				}
			}
			player.isOnLine = false;
		}
	}

	/**
	 * worldNum, levelNum and stageNum are 1-based. Each one picks an entry from four parallel tables, using the
	 * alternate set when useAltSpawn is true. y takes the table value minus 7.
	 */
	private void placeAtStageStart(int worldNum, int levelNum, int stageNum) {
		if (!useAltSpawn) {
			cameraX = spawnCameraX[worldNum - 1][levelNum - 1][stageNum - 1];
			cameraY = spawnCameraY[worldNum - 1][levelNum - 1][stageNum - 1];
			player.x = spawnPlayerX[worldNum - 1][levelNum - 1][stageNum - 1];
			player.y = spawnPlayerY[worldNum - 1][levelNum - 1][stageNum - 1] - 7;
		} else {
			cameraX = altSpawnCameraX[worldNum - 1][levelNum - 1][stageNum - 1];
			cameraY = altSpawnCameraY[worldNum - 1][levelNum - 1][stageNum - 1];
			player.x = altSpawnPlayerX[worldNum - 1][levelNum - 1][stageNum - 1];
			player.y = altSpawnPlayerY[worldNum - 1][levelNum - 1][stageNum - 1] - 7;
		}

		// extraTileColumns is 0 only when cameraX equals mapWidth * 16 - 240, e.g. 240 for a 30-tile map.
		// Any other position gives 1.
		if (cameraX == (mapWidth << 4) - 240) {
			extraTileColumns = 0;
		} else {
			extraTileColumns = 1;
		}

		// The same rule applies vertically with 304, e.g. mapHeight 25 needs cameraY 96.
		if (cameraY == (mapHeight << 4) - 304) {
			extraTileRows = 0;
		} else {
			extraTileRows = 1;
		}

	}

	/**
	 * @param worldNum world number, 1-based
	 * @param levelNum level (mission) number, 1-based
	 * @param stageNum stage number, 1-based
	 */
	private void initStageEnemies(int worldNum, int levelNum, int stageNum) {
		// All three indices are 1-based. The inner enemyKinds length is the enemy count for this
		// world and level, so enemies and enemySprites must be at least that long. Each enemy
		// is reset here before the stage pass below.
		for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
			enemies[i].defeated = false;
			enemies[i].grabbed = false;
			enemies[i].thrown = false;
			enemies[i].pinned = false;
			enemies[i].fuseLit = false;
			enemies[i].falling = false;
			enemies[i].fuseTicks = 0;
			enemies[i].fuseCount = 0;
			enemies[i].fuseLength = 0;

			// Every enemy starts inactive. A stage branch below turns a slice of them on, and stages
			// without a branch keep them all inactive. upright and moveRange are not reset here, so
			// they carry over from earlier loads.
			enemies[i].inactive = true;
			enemies[i].spawning = true;
			enemySprites[i].setAnimation(14, 2);

			// Start positions depend only on world and level. The stage changes which
			// enemies are off, never where they stand.
			enemies[i].x = enemyStartX[worldNum - 1][levelNum - 1][i];
			enemies[i].y = enemyStartY[worldNum - 1][levelNum - 1][i];
		}

		// Only world 1 has stage rules. In each branch the listed slice is marked not inactive, and
		// each sprite gets the animation number stored in enemyKinds for that enemy. A fuseLength
		// set there overrides the 0 from the reset. In level 1 the slice moves along: stage 1
		// covers index 0, stage 2 indices 1 and 2, stage 3 3 and 4, stage 4 5 and 6, and stage 5 7 and 8.
		if (worldNum == 1 && levelNum == 1 && stageNum == 1) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i < 1) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 1 && stageNum == 2) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 0 && i < 3) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 1 && stageNum == 3) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 2 && i < 5) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					if (i == 4)
						enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 1 && stageNum == 4) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 4 && i < 7) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					if (i == 6)
						enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 1 && stageNum == 5) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 6 && i < 9) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					if (i == 7)
						enemies[i].fuseLength = 30;
					else if (i == 8)
						enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 2 && stageNum == 1) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i < 1) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					// From level 2 on, the slice also has upright cleared. Level 1
					// branches leave upright as it was.
					enemySprites[i].upright = false;
					if (i == 0)
						enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 2 && stageNum == 2) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 0 && i < 2) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 2 && stageNum == 3) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 1 && i < 4) {
					if (i == 2)
						enemies[i].fuseLength = 15;
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 2 && stageNum == 4) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 3 && i < 6) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 4)
						enemies[i].fuseLength = 15;
					else if (i == 5)
						enemies[i].fuseLength = 10;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 2 && stageNum == 5) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 5 && i < 7) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 6)
						enemies[i].fuseLength = 20;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 3 && stageNum == 1) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i < 0) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 3 && stageNum == 2) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i < 3) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 0)
						enemies[i].fuseLength = 15;
					if (i == 2)
						enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 3 && stageNum == 3) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 2 && i < 4) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 3)
						enemies[i].fuseLength = 20;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 3 && stageNum == 4) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {

				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 3 && stageNum == 5) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {

				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 3 && stageNum == 6) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {

				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 3 && stageNum == 7) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 3 && stageNum == 8) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 3 && i < 5) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 4)
						enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 4 && stageNum == 1) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 4 && stageNum == 2) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i < 1) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 0)
						enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 4 && stageNum == 3) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 4 && stageNum == 4) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 4 && stageNum == 5) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 0 && i < 2) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 1)
						enemies[i].fuseLength = 20;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 4 && stageNum == 6) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 1) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				enemies[i].inactive = true;
			}
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 2) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i < 1) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 0)
						enemies[i].fuseLength = 20;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 3) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 0 && i < 3) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 1)
						enemies[i].fuseLength = 15;
					else if (i == 2)
						enemies[i].moveRange = 16 * 3;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 4) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 2 && i < 6) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 5)
						enemies[i].fuseLength = 30;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 5) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 5 && i < 11) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 6)
						enemies[i].fuseLength = 10;
					else if (i == 7)
						enemies[i].fuseLength = 10;
					else if (i == 10)
						enemies[i].fuseLength = 15;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 6) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i > 10 && i < 13) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 11)
						enemies[i].fuseLength = 20;
				} else {
					enemies[i].inactive = true;
				}
			}
		} else if (worldNum == 1 && levelNum == 6 && stageNum == 1) {
			for (int i = 0; i < enemyKinds[worldNum - 1][levelNum - 1].length; i++) {
				if (i < 2) {
					enemies[i].inactive = false;
					enemySprites[i].setAnimation(enemyKinds[worldNum - 1][levelNum - 1][i], 0);
					// Here index 0 is set upright and index 1 is not, unlike the other branches.
					if (i == 0)
						enemySprites[i].upright = true;
					else
						enemySprites[i].upright = false;
				} else {
					enemies[i].inactive = true;
				}
			}
		}
	}

    // Hides every pickup, then shows the ones of the given world, level and stage and starts their animation by kind
    private void showStagePickups(int worldNum, int levelNum, int stageNum) {
        // One loop counter is shared by the hide pass and whichever show pass runs after it.
        int i;
        // World and level are 1-based. A value of 0, or one past the table, throws
        // ArrayIndexOutOfBoundsException here before anything changes. Hiding comes first so slots
        // from the previous stage disappear. Only visible is reset, and only for slots below the
        // row length.
        for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
            pickups[i].visible = false;
        }
        // Each stage of a level shows one contiguous index range. In level 1 the stages cover 0-6,
        // 7-10, 11-16, 17-23 and 24-28, so the five groups use 29 slots with no overlap. Any
        // world, level and stage not matched below only hides.
        if (worldNum == 1 && levelNum == 1 && stageNum == 1) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 0 to 6. The loop stops at the row length, so a shorter row shows
                // fewer slots instead of reading past it.
                if (i < 7) {
                    pickups[i].visible = true;
                    // Type code to animation: 0 gives 18, 1 gives 19, 2 gives 15, 3 gives 17 and 4
                    // gives 16. Any other width leaves the slot visible with whatever animation it
                    // last had. The second argument is always 0 in this method.
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 1 && stageNum == 2) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 7 to 10, four in all.
                if (i > 6 && i < 11) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 1 && stageNum == 3) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 11 to 16, six in all.
                if (i > 10 && i < 17) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 1 && stageNum == 4) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 17 to 23, seven in all.
                if (i > 16 && i < 24) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 1 && stageNum == 5) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 24 to 28. This stage needs a row length of at least 29 for all five
                // to appear.
                if (i > 23 && i < 29) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 1) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Level 2 starts again from slot 0. Its stages cover 0-3, 4-9, 10-15, 16-22 and
                // 23-28.
                if (i < 4) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 2) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 4 to 9, six in all.
                if (i > 3 && i < 10) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 3) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 10 to 15, six in all.
                if (i > 9 && i < 16) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 4) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 16 to 22, seven in all.
                if (i > 15 && i < 23) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 5) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 23 to 28, six in all.
                if (i > 22 && i < 29) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 1) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Level 3 covers 0-4, 5-12 and 13-17 in stages 1 to 3. Stages 4 to 7 all reuse 18-21,
                // and stage 8 covers 22-28.
                if (i < 5) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 2) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 5 to 12, eight in all.
                if (i > 4 && i < 13) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 3) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 13 to 17, five in all.
                if (i > 12 && i < 18) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 4) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Stages 4 to 7 show the same four slots, 18 to 21. They differ only in the x
                // and y written to those slots below.
                if (i > 17 && i < 22) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
                // Stage 4 layout: slots 18 and 19 share x 112 at y 160 and 208, and
                // slots 20 and 21 share x 192 at y 64 and 112. Each pair is 48 apart in
                // y. These writes index slots 18 to 21 directly, so the arrays need at least
                // 22 entries whenever the row is non-empty. The values stay on the slots after
                // this call, because the hide pass never resets them.
                pickups[18].x = 112;
                pickups[18].y = 160;
                pickups[19].x = 112;
                pickups[19].y = 208;
                pickups[20].x = 192;
                pickups[20].y = 64;
                pickups[21].x = 192;
                pickups[21].y = 112;
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 5) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                if (i > 17 && i < 22) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
                // Stage 5 layout: slots 18 and 19 share y 96 at x 160 and 208, and
                // slots 20 and 21 share y 176 at x 224 and 272. Each pair is 48 apart
                // in x.
                pickups[18].x = 160;
                pickups[18].y = 96;
                pickups[19].x = 208;
                pickups[19].y = 96;
                pickups[20].x = 224;
                pickups[20].y = 176;
                pickups[21].x = 272;
                pickups[21].y = 176;
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 6) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                if (i > 17 && i < 22) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
                // Stage 6 layout: slots 18 and 19 share x 160 at y 208 and 256, 48
                // apart. Slots 20 and 21 share x 240 at y 144 and 176, 32 apart.
                pickups[18].x = 160;
                pickups[18].y = 208;
                pickups[19].x = 160;
                pickups[19].y = 256;
                pickups[20].x = 240;
                pickups[20].y = 144;
                pickups[21].x = 240;
                pickups[21].y = 176;
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 7) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                if (i > 17 && i < 22) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
                // Stage 7 layout: slots 18 and 19 share y 160 at x 112 and 160, and
                // slots 20 and 21 share y 240 at x 176 and 224. Each pair is 48 apart
                // in x.
                pickups[18].x = 112;
                pickups[18].y = 160;
                pickups[19].x = 160;
                pickups[19].y = 160;
                pickups[20].x = 176;
                pickups[20].y = 240;
                pickups[21].x = 224;
                pickups[21].y = 240;
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 8) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 22 to 28. The x and y set on slots 18 to 21 in earlier
                // stages are left as they are.
                if (i > 21 && i < 29) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 1) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                if (i < 0) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 2) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Level 4 shows from its second stage on: 0-4, 5-9, 10-13, 14-18, then 19-26.
                if (i < 5) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 3) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 5 to 9, five in all.
                if (i > 4 && i < 10) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 4) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 10 to 13, four in all.
                if (i > 9 && i < 14) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 5) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 14 to 18, five in all.
                if (i > 13 && i < 19) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 6) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 19 to 26, eight in all. The row length must be at least 27 for all
                // of them to appear.
                if (i > 18 && i < 27) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 5 && stageNum == 1) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                if (i < 0) {
                    pickups[i].visible = true;
                }
            }
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 2) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Level 5 shows from its second stage on: 0-8, 9-11, 12-15, 16-24, then 25-27.
                if (i < 9) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 3) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 9 to 11, three in all.
                if (i > 8 && i < 12) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 4) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 12 to 15, four in all.
                if (i > 11 && i < 16) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 5) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 16 to 24, nine in all, the largest single group in this method.
                if (i > 15 && i < 25) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (worldNum == 1 && levelNum == 5 && stageNum == 6) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Shows slots 25 to 27. A row length of at least 28 is needed for all three.
                if (i > 24 && i < 28) {
                    pickups[i].visible = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
		} else if (worldNum == 1 && levelNum == 6 && stageNum == 1) {
            for (i = 0; i < pickupTypes[worldNum - 1][levelNum - 1].length; ++i) {
                // Level 6 stage 1 shows only slot 0.
                if (i == 0) {
                    pickups[i].visible = true;
                    // This method never clears pickedUp, so slot 0 keeps it set when later groups
                    // show it again.
                    pickups[i].pickedUp = true;
                    if (pickups[i].kind == 0) {
                        pickupSprites[i].setAnimation(18, 0);
                    } else if (pickups[i].kind == 1) {
                        pickupSprites[i].setAnimation(19, 0);
                    } else if (pickups[i].kind == 2) {
                        pickupSprites[i].setAnimation(15, 0);
                    } else if (pickups[i].kind == 3) {
                        pickupSprites[i].setAnimation(17, 0);
                    } else if (pickups[i].kind == 4) {
                        pickupSprites[i].setAnimation(16, 0);
                    }
                }
            }
		}

	}

	/**
	 * Undoes pressSeesaw for pair 23/24 in level 4 and pair 20/21 in level 5, in stage 5 only. Any
	 * other index or stage is a no-op.
	 */
	private void releaseSeesaw(int seesawIndex)
    {
        /*
         * Mission World 1, Level 4, Stage 5
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4 && stage == 5)
        {
            if (seesawIndex == 23)
            {
                // Only the index whose shielded flag pressSeesaw set can clear the pair. After
                // pressSeesaw(23), releaseSeesaw(24) finds 24 unshielded and changes nothing.
                if (sprites[seesawIndex].shielded)
                {
                    sprites[seesawIndex].shielded = false;

                    // The partner is the next index, so 23 pairs with 24. Its hidden flag is
                    // cleared as well, so a partner hidden elsewhere becomes visible again.
                    sprites[seesawIndex + 1].collected = false;
                    sprites[seesawIndex + 1].hidden = false;
                    sprites[seesawIndex + 1].locked = false;

                    // The player is reset only when a selection was actually cleared, never on a
                    // no-op call.
                    player.isOnSeesaw = false;
                }
            }
            else if (seesawIndex == 24)
            {
                if (sprites[seesawIndex].shielded)
                {
                    sprites[seesawIndex].shielded = false;

                    sprites[seesawIndex - 1].collected = false;
                    sprites[seesawIndex - 1].hidden = false;
                    sprites[seesawIndex - 1].locked = false;

                    player.isOnSeesaw = false;
                }
            }
        }
        /*
         * Mission World 1, Level 5, Stage 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 5)
        {
            if (seesawIndex == 20)
            {
                if (sprites[seesawIndex].shielded)
                {
                    sprites[seesawIndex].shielded = false;

                    sprites[seesawIndex + 1].collected = false;
                    sprites[seesawIndex + 1].hidden = false;
                    sprites[seesawIndex + 1].locked = false;

                    player.isOnSeesaw = false;
                }
            }
            else if (seesawIndex == 21)
            {
                if (sprites[seesawIndex].shielded)
                {
                    sprites[seesawIndex].shielded = false;

                    sprites[seesawIndex - 1].collected = false;
                    sprites[seesawIndex - 1].hidden = false;
                    sprites[seesawIndex - 1].locked = false;

                    player.isOnSeesaw = false;
                }
            }
        }
    }

    /**
     * Marks seesawIndex as shielded and its partner as collected and locked, for the same pairs and
     * stage as releaseSeesaw. It does not check the current state, so repeated calls leave
     * the same flags set.
     */
    private void pressSeesaw(int seesawIndex)
    {
        /*
         * Mission World 1, Level 4, Stage 5
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4 && stage == 5)
        {
            if (seesawIndex == 23)
            {
                // The partner gets collected and locked but not hidden.
                sprites[seesawIndex].shielded = true;

                sprites[seesawIndex + 1].collected = true;
                sprites[seesawIndex + 1].locked = true;
            }
            else if (seesawIndex == 24)
            {
                sprites[seesawIndex].shielded = true;

                sprites[seesawIndex - 1].collected = true;
                sprites[seesawIndex - 1].locked = true;
            }
        }
        /*
         * Mission World 1, Level 5, Stage 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 5)
        {
            if (seesawIndex == 20)
            {
                sprites[seesawIndex].shielded = true;

                sprites[seesawIndex + 1].collected = true;
                sprites[seesawIndex + 1].locked = true;
            }
            else if (seesawIndex == 21)
            {
                sprites[seesawIndex].shielded = true;

                sprites[seesawIndex - 1].collected = true;
                sprites[seesawIndex - 1].locked = true;
            }
        }
    }

    /**
     * Flips the switch at switchIndex between off (counter 0, enabled) and on (counter 16, disabled). It
     * then sets fixed waitTimers for the stage to 0 or 32 and blocks or unblocks the level's
     * cells. Stages with no branch here, such as level 4 stage 3, leave everything unchanged.
     */
    private void toggleSwitch(int switchIndex)
    {
        /*
         * Mission World 1, Level 4, Stage 1
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4 && stage == 1)
        {
            // Any nonzero counter counts as on, so the else branch resets a counter of any value,
            // not just 16.
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                // The timer follows the cell's state: 0 while on, and back to 32 once it is
                // switched off again.
                sprites[1].waitTimer = 0;

                // disableLevelSwitches runs after this actor's own enabled write, so for an index in its
                // list its value wins. Here both write false, so they agree.
                disableLevelSwitches();
            }
            else
            {
                // Resetting to 0 makes the next call take the switch-on branch.
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[1].waitTimer = 32;

                enableLevelSwitches();
            }
        }
        /*
         * Mission World 1, Level 4, Stage 2
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 4 && stage == 2)
        {
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                // Switching off gives 3 and 4 a waitTimer of 0 and 5 a waitTimer of 32. Switching
                // back swaps them, so 5 never shares a value with 3 and 4.
                sprites[3].waitTimer = 0;
                sprites[4].waitTimer = 0;
                sprites[5].waitTimer = 32;

                disableLevelSwitches();
            }
            else
            {
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[3].waitTimer = 32;
                sprites[4].waitTimer = 32;
                sprites[5].waitTimer = 0;

                enableLevelSwitches();
            }
        }
        /*
         * Mission World 1, Level 4, Stage 4
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 4 && stage == 4)
        {
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                sprites[12].waitTimer = 0;
                sprites[18].waitTimer = 0;
                sprites[19].waitTimer = 0;

                disableLevelSwitches();
            }
            else
            {
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[12].waitTimer = 32;
                sprites[18].waitTimer = 32;
                sprites[19].waitTimer = 32;

                enableLevelSwitches();
            }
        }
        /*
         * Mission World 1, Level 4, Stage 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 4 && stage == 5)
        {
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                sprites[13].waitTimer = 32;
                sprites[22].waitTimer = 0;

                disableLevelSwitches();
            }
            else
            {
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[13].waitTimer = 0;
                sprites[22].waitTimer = 32;

                enableLevelSwitches();
            }
        }
        /*
         * Mission World 1, Level 4, Stage 6
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 4 && stage == 6)
        {
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                sprites[35].waitTimer = 32;

                disableLevelSwitches();
            }
            else
            {
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[35].waitTimer = 0;

                enableLevelSwitches();
            }
        }
        /*
         * Mission World 1, Level 5, Stage 2
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 2)
        {
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                sprites[0].waitTimer = 32;
                sprites[1].waitTimer = 0;
                sprites[5].waitTimer = 32;
                sprites[6].waitTimer = 0;
                sprites[7].waitTimer = 32;

                disableLevelSwitches();
            }
            else
            {
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[0].waitTimer = 0;
                sprites[1].waitTimer = 32;
                sprites[5].waitTimer = 0;
                sprites[6].waitTimer = 32;
                sprites[7].waitTimer = 0;

                enableLevelSwitches();
            }
        }
        /*
         * Mission World 1, Level 5, Stage 3
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 3)
        {
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                sprites[12].waitTimer = 32;
                sprites[13].waitTimer = 0;

                disableLevelSwitches();
            }
            else
            {
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[12].waitTimer = 0;
                sprites[13].waitTimer = 32;

                enableLevelSwitches();
            }
        }
        /*
         * Mission World 1, Level 5, Stage 4
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 4)
        {
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                sprites[16].waitTimer = 32;

                disableLevelSwitches();
            }
            else
            {
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[16].waitTimer = 0;

                enableLevelSwitches();
            }
        }
        /*
         * Mission World 1, Level 5, Stage 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 5)
        {
            // In this stage only indices 18 and 26 toggle, and any other index changes nothing.
            // Both are also in the level 5 block list, so enableLevelSwitches and disableLevelSwitches rewrite
            // their enabled flag to the same value.
            if (switchIndex == 18)
            {
                if (sprites[switchIndex].counter == 0)
                {
                    // counter used as flag
                    sprites[switchIndex].counter = 16;
                    sprites[switchIndex].enabled = false;

                    sprites[19].waitTimer = 32;

                    disableLevelSwitches();
                }
                else
                {
                    sprites[switchIndex].counter = 0;
                    sprites[switchIndex].enabled = true;

                    sprites[19].waitTimer = 0;

                    enableLevelSwitches();
                }
            }
            else if (switchIndex == 26)
            {
                if (sprites[switchIndex].counter == 0)
                {
                    // counter used as flag
                    sprites[switchIndex].counter = 16;
                    sprites[switchIndex].enabled = false;

                    sprites[27].waitTimer = 32;
                    sprites[28].waitTimer = 0;

                    disableLevelSwitches();
                }
                else
                {
                    sprites[switchIndex].counter = 0;
                    sprites[switchIndex].enabled = true;

                    sprites[27].waitTimer = 0;
                    sprites[28].waitTimer = 32;

                    enableLevelSwitches();
                }
            }
        }
        /*
         * Mission World 1, Level 5, Stage 6
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5 && stage == 6)
        {
            if (sprites[switchIndex].counter == 0)
            {
                // counter used as flag
                sprites[switchIndex].counter = 16;
                sprites[switchIndex].enabled = false;

                sprites[31].waitTimer = 32;
                sprites[32].waitTimer = 0;
                sprites[33].waitTimer = 32;

                disableLevelSwitches();
            }
            else
            {
                sprites[switchIndex].counter = 0;
                sprites[switchIndex].enabled = true;

                sprites[31].waitTimer = 0;
                sprites[32].waitTimer = 32;
                sprites[33].waitTimer = 0;

                enableLevelSwitches();
            }
        }
    }

    /**
     * Enables one fixed set of indices for the whole level, whatever the stage. Other worlds and
     * levels change nothing.
     */
    private void enableLevelSwitches()
    {
        /*
         * World 1, Level 4
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4)
        {
            sprites[0].enabled = true;
            sprites[2].enabled = true;
            sprites[17].enabled = true;
            sprites[21].enabled = true;
            sprites[34].enabled = true;

            return;
        }
        /*
         * World 1, Level 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5)
        {
            sprites[4].enabled = true;
            sprites[11].enabled = true;
            sprites[15].enabled = true;
            sprites[18].enabled = true;
            sprites[26].enabled = true;
            sprites[30].enabled = true;

            return;
        }
    }

    /**
     * Disables the same indices that enableLevelSwitches enables, so both lists must name identical cells
     * for a toggle to be reversible.
     */
    private void disableLevelSwitches()
    {
        /*
         * World 1, Level 4
         * -------------------------------------------------------------------
         */
        if (world == 1 && level == 4)
        {
            sprites[0].enabled = false;
            sprites[2].enabled = false;
            sprites[17].enabled = false;
            sprites[21].enabled = false;
            sprites[34].enabled = false;

            return;
        }
        /*
         * World 1, Level 5
         * -------------------------------------------------------------------
         */
        else if (world == 1 && level == 5)
        {
            sprites[4].enabled = false;
            sprites[11].enabled = false;
            sprites[15].enabled = false;
            sprites[18].enabled = false;
            sprites[26].enabled = false;
            sprites[30].enabled = false;

            return;
        }
    }

    /**
     * Resets the current level's sprites, reloads only the images their types need, then activates
     * the sprites of one stage. worldNum and levelNum are 1-based indexes into spriteTypes. stageNum
     * picks a slice of the level's sprite list; for example world 1, level 1, stage 2 activates
     * indices 4 and 5. A combination with no branch below leaves every sprite inactive.
     */
    private void initStageSprites(int worldNum, int levelNum, int stageNum) {
        // Clear images
        boxImage = null; lockedDoorImages = null; hookImage = null; liftImage = null; springImage = null;
        emptyImage = null; floatImage = null; webImage = null; oneWayDoorImageL = null; oneWayDoorImageR = null;
        buttonImage = null; slidingDoorImage = null; vanishImage = null; clogImage = null; arrowUpImage = null;
        arrowRightImage = null; arrowDownImage = null; weightImage = null; toggleSwitchImage = null;
        toggleBlockImage = null; allImage = null; fireFrames = null; seesawImage = null;
        leafImages = null; stoneImages = null; turnBlockImage = null;

        // This gives the runtime a chance to free the old images before the new ones load, so both
        // sets need not be in memory together.
        System.gc(); // Prompt garbage collection

        // Reset all sprites of the stage
        for (int i = 0; i < spriteTypes[worldNum - 1][levelNum - 1].length; i++) {
            // Only the first spriteTypes[worldNum-1][levelNum-1].length entries are reset, so sprites must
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
            sprites[i].seesawIndex = -1;
            sprites[i].paused = false;
            sprites[i].timer = 0;

            // In level 6 every sprite of the stage gets the same 48 by 96 size and zero points,
            // whatever its type.
            if (level == 6) {
                sprites[i].pillarStanding = true;
                sprites[i].pillarFrame = 0;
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
            sprites[i].onMovingPlatform = false;
            sprites[i].active = false;
            sprites[i].carried = false;
            sprites[i].thrown = false;
            sprites[i].holdingPlayer = false;
            sprites[i].carryingPlayer = false;
            sprites[i].reachedTop = false;
            sprites[i].movingLeft = false;
            sprites[i].pressed = false;
            sprites[i].holdingPlayer = false;
            sprites[i].pinningEnemy = false;
            sprites[i].pinnedEnemyIndex = -1;

            // Every typed sprite is visible unless it is removed
            if (sprites[i].type != 0 && !sprites[i].removed)
                sprites[i].visible = true;

            // Load sprite resources based on actor type
            if (sprites[i].type == 1 && boxImage == null) {
                boxImage = imageLoader.loadImage("box.png");
            }
            // Types 2, 3 and 18 share one pair of frames, jdoor0 and jdoor1.
            if ((sprites[i].type == 2 || sprites[i].type == 3 || sprites[i].type == 18) && lockedDoorImages == null) { // Door types
                lockedDoorImages = new Image[2];
                for (int d = 0; d < 2; d++) {
                    lockedDoorImages[d] = imageLoader.loadImage("jdoor" + String.valueOf(d) + ".png");
                }
            }
            if (sprites[i].type == 4 && hookImage == null) { // Hook
                hookImage = imageLoader.loadImage("hook.png");
            }
            if (sprites[i].type == 5 && liftImage == null) { // Lift
                liftImage = imageLoader.loadImage("lift.png");
            }
            if (sprites[i].type == 6 && springImage == null) { // Spring
                springImage = imageLoader.loadImage("spring.png");
            }
            // Leaf frames are loaded as five numbered images, leaf0 to leaf4.
            if (sprites[i].type == 7 && leafImages == null) { // Leaf frames
                leafImages = new Image[5];
                for (int l = 0; l < 5; l++) {
                    leafImages[l] = imageLoader.loadImage("leaf" + String.valueOf(l) + ".png");
                }
            }
            if (sprites[i].type == 8 && emptyImage == null) { // Empty block
                emptyImage = imageLoader.loadImage("empty.png");
            }
            if (sprites[i].type == 9 && floatImage == null) { // Float block
                floatImage = imageLoader.loadImage("float.png");
            }
            if (sprites[i].type == 10 && webImage == null) { // Web
                webImage = imageLoader.loadImage("web.png");
            }
            if (sprites[i].type == 11 && oneWayDoorImageL == null) {
                oneWayDoorImageL = imageLoader.loadImage("oddl.png");
            }
            if (sprites[i].type == 12 && oneWayDoorImageR == null) {
                oneWayDoorImageR = imageLoader.loadImage("oddr.png");
            }
            if (sprites[i].type == 13 && buttonImage == null) {
                buttonImage = imageLoader.loadImage("pb0.png");
            }
            if (sprites[i].type == 14 && slidingDoorImage == null) {
                slidingDoorImage = imageLoader.loadImage("m_d.png");
            }
            if (sprites[i].type == 15 && vanishImage == null) { // Vanishing block
                vanishImage = imageLoader.loadImage("vanish.png");
            }
            if (sprites[i].type == 16 && seesawImage == null) { // Lever
                seesawImage = imageLoader.loadImage("lever.png");
            }
            if (sprites[i].type == 17 && turnBlockImage == null) { // Turn block
                turnBlockImage = imageLoader.loadImage("turn.png");
            }
            if (sprites[i].type == 19 && clogImage == null) { // Clog block
                clogImage = imageLoader.loadImage("clog.png");
            }
            // Types 20, 21 and 22 each have their own base image but share the two fire frames.
            // Whichever of those types appears first loads the frames.
            if (sprites[i].type == 20) {
                if (arrowUpImage == null) arrowUpImage = imageLoader.loadImage("paup.png");
                if (fireFrames == null) {
                    fireFrames = new Image[2];
                    for (int d = 0; d < 2; d++) fireFrames[d] = imageLoader.loadImage("fire" + String.valueOf(d) + ".png");
                }
            }
            if (sprites[i].type == 21) {
                if (arrowRightImage == null) arrowRightImage = imageLoader.loadImage("paright.png");
                if (fireFrames == null) {
                    fireFrames = new Image[2];
                    for (int d = 0; d < 2; d++) fireFrames[d] = imageLoader.loadImage("fire" + String.valueOf(d) + ".png");
                }
            }
            if (sprites[i].type == 22) {
                if (arrowDownImage == null) arrowDownImage = imageLoader.loadImage("padown.png");
                if (fireFrames == null) {
                    fireFrames = new Image[2];
                    for (int d = 0; d < 2; d++) fireFrames[d] = imageLoader.loadImage("fire" + String.valueOf(d) + ".png");
                }
            }
            if (sprites[i].type == 24 && weightImage == null) { // Weight
                weightImage = imageLoader.loadImage("weight.png");
            }
            if (sprites[i].type == 25 && toggleSwitchImage == null) {
                toggleSwitchImage = imageLoader.loadImage("pb1.png");
            }
            if (sprites[i].type == 26 && toggleBlockImage == null) {
                toggleBlockImage = imageLoader.loadImage("los.png");
            }
            if (sprites[i].type == 27 && allImage == null) {
                allImage = imageLoader.loadImage("all.png");
            }
            // Type 99 uses a five-frame set, stone0 to stone4, loaded once like the leaf frames.
            if (sprites[i].type == 99 && stoneImages == null) { // Stone frames
                stoneImages = new Image[5];
                for (int l = 0; l < 5; l++) {
                    stoneImages[l] = imageLoader.loadImage("stone" + String.valueOf(l) + ".png");
                }
            }
        } // End of sprite reset and image loading loop

        // Level-specific sprite activation and setup
        if (worldNum == 1 && levelNum == 1 && stageNum == 1) {
            // The reset loop already cleared active on every sprite, so only the index range named
            // in each branch ends up active. Here that range is indices 0 to 3.
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i < 4) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 1 && stageNum == 2) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 3 && i < 6) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 1 && stageNum == 3) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 5 && i < 7) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 1 && stageNum == 4) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 6 && i < 12) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 1 && stageNum == 5) {
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 1) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i < 4) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 2) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 3 && i < 9) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 3) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 8 && i < 12) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 4) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 11 && i < 19) {
                    sprites[i].active = true;
                    // Only sprite 17 in this range is set moving, and it is the only one given
                    // liftTopY and liftBottomY.
                    if (i == 17) {
                        sprites[i].liftBottomY = 144;
                        sprites[i].liftTopY = 144;
                        sprites[i].movingUp = true;
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 2 && stageNum == 5) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 18 && i < 27) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 1) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i < 6) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 2) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 5 && i < 12) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 3) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 11 && i < 17) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 4) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 16 && i < 18) {
                    sprites[i].active = true;
                }
                // These writes sit inside the loop, so they repeat on every pass with the same
                // values. They override the start position restored by the reset loop. Sprite 17
                // is the only sprite used by stages 4 to 7, and each of those stages places it
                // at a different spot. The loop must reach index 17, so this stage needs at least
                // 18 entries.
                sprites[17].posX = 128;
                sprites[17].posY = 112;
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 5) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 16 && i < 18) {
                    sprites[i].active = true;
                }
                sprites[17].posX = 192;
                sprites[17].posY = 112;
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 6) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 16 && i < 18) {
                    sprites[i].active = true;
                }
                sprites[17].posX = 176;
                sprites[17].posY = 176;
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 7) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 16 && i < 18) {
                    sprites[i].active = true;
                }
                sprites[17].posX = 144;
                sprites[17].posY = 176;
            }
        } else if (worldNum == 1 && levelNum == 3 && stageNum == 8) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                // Stage 8 moves on to indices 18 to 22 and leaves sprite 17 inactive.
                if (i > 17 && i < 23) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 1) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i < 2) {
                    sprites[i].active = true;
                    if (i == 0) {
                        // enabled is not cleared by the reset loop, so the lever keeps the setting
                        // it had before this reload. Enabled gives counter 0 and waitTimer 32 for
                        // sprite 1. Disabled gives the mirrored pair, 16 and 0.
                        if (sprites[i].enabled) {
                            sprites[0].counter = 0;
                            sprites[1].waitTimer = 32;
                        } else {
                            sprites[0].counter = 16;
                            sprites[1].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 2) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 1 && i < 9) {
                    sprites[i].active = true;
                    if (i == 2) {
                        if (sprites[i].enabled) {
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
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 3) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 8 && i < 17) {
                    sprites[i].active = true;
                }
            }
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 4) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 16 && i < 21) {
                    sprites[i].active = true;
                    if (i == 17) {
                        if (sprites[i].enabled) {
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
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 5) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 20 && i < 33) {
                    sprites[i].active = true;
                    if (i == 21) {
                        if (sprites[i].enabled) {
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
        } else if (worldNum == 1 && levelNum == 4 && stageNum == 6) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 32 && i < 41) {
                    sprites[i].active = true;
                    // The lever for this sub-level is sprite 34, not sprite 33 at the start of the
                    // range, and it drives only sprite 35's timer.
                    if (i == 34) {
                        if (sprites[i].enabled) {
                            sprites[34].counter = 0;
                            sprites[35].waitTimer = 32;
                        } else {
                            sprites[34].counter = 16;
                            sprites[35].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 5 && stageNum == 1) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i < 2) {
                    sprites[i].active = true;
                    // This reads sprites[4].enabled, not the flag of the sprite being activated.
                    // Because it sits inside the loop, it runs for both i = 0 and 1, so counter
                    // is written on sprites 0 and 1. The timers for sprites 5 to 7 are set on
                    // indices that this stage leaves inactive.
                    if (sprites[4].enabled) {
                        sprites[i].counter = 0;
                        sprites[0].waitTimer = 0;
                        sprites[1].waitTimer = 32;
                        sprites[5].waitTimer = 0;
                        sprites[6].waitTimer = 32;
                        sprites[7].waitTimer = 0;
                    } else {
                        sprites[i].counter = 16;
                        sprites[0].waitTimer = 32;
                        sprites[1].waitTimer = 0;
                        sprites[5].waitTimer = 32;
                        sprites[6].waitTimer = 0;
                        sprites[7].waitTimer = 32;
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 5 && stageNum == 2) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 1 && i < 9) {
                    sprites[i].active = true;
                    if (i == 4) {
                        if (sprites[i].enabled) {
                            sprites[4].counter = 0;
                            sprites[0].waitTimer = 0;
                            sprites[1].waitTimer = 32;
                            sprites[5].waitTimer = 0;
                            sprites[6].waitTimer = 32;
                            sprites[7].waitTimer = 0;
                        } else {
                            sprites[i].counter = 16;
                            sprites[0].waitTimer = 32;
                            sprites[1].waitTimer = 0;
                            sprites[5].waitTimer = 32;
                            sprites[6].waitTimer = 0;
                            sprites[7].waitTimer = 32;
                        }
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 5 && stageNum == 3) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 8 && i < 14) {
                    sprites[i].active = true;
                    if (i == 9) {
                        // Sprite 9 is set moving as soon as it is activated, with its own liftTopY and
                        // liftBottomY.
                        sprites[9].liftBottomY = 240;
                        sprites[9].liftTopY = 128;
                        sprites[9].movingUp = true;
                    }
                    if (i == 11) {
                        if (sprites[i].enabled) {
                            sprites[11].counter = 0;
                            sprites[12].waitTimer = 0;
                            sprites[13].waitTimer = 32;
                        } else {
                            sprites[i].counter = 16;
                            sprites[12].waitTimer = 32;
                            sprites[13].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 5 && stageNum == 4) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 13 && i < 17) {
                    sprites[i].active = true;
                    if (i == 15) {
                        if (sprites[i].enabled) {
                            sprites[15].counter = 0;
                            sprites[16].waitTimer = 0;
                        } else {
                            sprites[i].counter = 16;
                            sprites[16].waitTimer = 32;
                        }
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 5 && stageNum == 5) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 16 && i < 29) {
                    sprites[i].active = true;
                    if (i == 18) {
                        if (sprites[i].enabled) {
                            sprites[18].counter = 0;
                            sprites[19].waitTimer = 0;
                        } else {
                            sprites[i].counter = 16;
                            sprites[19].waitTimer = 32;
                        }
                    }
                    // This stage has two levers, sprites 18 and 26. Each one sets the timers of
                    // the sprites that follow it.
                    if (i == 26) {
                        if (sprites[i].enabled) {
                            sprites[26].counter = 0;
                            sprites[27].waitTimer = 0;
                            sprites[28].waitTimer = 32;
                        } else {
                            sprites[i].counter = 16;
                            sprites[27].waitTimer = 32;
                            sprites[28].waitTimer = 0;
                        }
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 5 && stageNum == 6) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i > 28 && i < 34) {
                    sprites[i].active = true;
                    if (i == 30) {
                        if (sprites[i].enabled) {
                            sprites[30].counter = 0;
                            sprites[31].waitTimer = 0;
                            sprites[32].waitTimer = 32;
                            sprites[33].waitTimer = 0;
                        } else {
                            sprites[i].counter = 16;
                            sprites[31].waitTimer = 32;
                            sprites[32].waitTimer = 0;
                            sprites[33].waitTimer = 32;
                        }
                    }
                }
            }
        } else if (worldNum == 1 && levelNum == 6 && stageNum == 1) {
            for (int i = 0; i < spriteTypes[(worldNum - 1)][(levelNum - 1)].length; i++) {
                if (i < 7) {
                    sprites[i].active = true;
                }
            }
        }
        System.gc();
    }

   public final void keyPressed(int key) {
      // Any key press clears idleTicks, before any state is checked.
      player.idleTicks = 0;

      // Math.abs folds negative device key codes onto small positive ones, so a code and its
      // negation take the same branch. KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6 and KEY_NUM5 are
      // each paired with one small code.
      int keyCode = Math.abs(key);
      // Free movement is taken only when no hint, menu, prompt, lock or carry is active and the
      // action is not one of the listed states. Otherwise the modal branches after the return
      // handle the key.
      if (!bossDefeated && !player.isHanging && !pauseMenuOpen && !player.isRespawning && active && !endingLevel && !helpVisible
            && this.action != 40 && this.action != 41 && this.action != 18 && this.action != 19
            && this.action != 42 && this.action != 43 && this.action != 20 && this.action != 21
            && this.action != 28 && this.action != 29 && this.action != 26 && this.action != 27
            && this.action != 36 && this.action != 37
            && !player.isRidingLeaf && !player.isOnLeafTop && !player.isCarriedByEnemy) {
         // Tiles are 16 px with origin offsets of 16 in x and 25 in y. For example x=48, y=57
         // gives row 2, column 2, so row 2 columns 2 and 3 and row 3 columns 2 and 3 are tested.
         // The last test uses y+8 ((57-17)/16+1 = 3). Those indices must stay inside logicMap.
         if (keyCode == KEY_NUM2 || keyCode == 1) {
            // the tiles above the player must be free to jump; a tile of 1 shows a hint instead
            if (this.logicMap[(player.y - 25) / 16][(player.x - 16) / 16] != 2
                  && this.logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] != 2
                  && this.logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] != 2
                  && this.logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16) / 16 + 1] != 2) {
               if (this.logicMap[(player.y - 25) / 16][(player.x - 16) / 16] != 1
                     && this.logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] != 1) {
                  // Actions come in pairs: the even one goes with facing 2 and the odd one with
                  // facing 3. New states must keep that pairing or the facing-based lookups go
                  // wrong.
                  if (!player.isCarrying) {
                     if (!player.isRising && !player.isDescending) {
                        if (this.action == 0 || this.action == 8) {
                           this.action = 22;
                           player.isRising = true;
                           player.isOnMovingPlatform = false;
                           player.isOnLift = false;
                        } else if (this.action == 1 || this.action == 9) {
                           this.action = 23;
                           player.isRising = true;
                           player.isOnMovingPlatform = false;
                           player.isOnLift = false;
                        }
                     }
                  } else if (!player.isRising && !player.isDescending) {
                     if (this.action == 2 || this.action == 10) {
                        this.action = 24;
                        player.isRising = true;
                        player.isOnMovingPlatform = false;
                        player.isOnLift = false;
                     } else if (this.action == 3 || this.action == 11) {
                        this.action = 25;
                        player.isRising = true;
                        player.isOnMovingPlatform = false;
                        player.isOnLift = false;
                     }
                  } else if (player.throwRiseBonus != 7) {
                     if (this.action == 24 || this.action == 46) {
                        player.savedAction = this.action;
                        this.action = 26;
                     } else if (this.action == 25 || this.action == 47) {
                        player.savedAction = this.action;
                        this.action = 27;
                     }

                     player.isDownThrow = true;
                     if (player.isRising) {
                        player.throwRiseBonus = 7;
                     }
                  }

                  // isOnSpring is cleared on first use, so pressed springs are reset only once. The
                  // loop runs over spriteTypes[world-1][level-1], so world and level are 1-based and
                  // enemies must hold at least that many entries.
                  if (player.isOnSpring) {
                     player.isOnSpring = false;

                     for(int i = 0; i < this.spriteTypes[this.world - 1][this.level - 1].length; ++i) {
                        if (sprites[i].visible && sprites[i].active && !sprites[i].thrown && sprites[i].pressed) {
                           sprites[i].pressed = false;
                           sprites[i].posY = sprites[i].startY;
                           sprites[i].height = 32;
                        }
                     }

                     player.springRiseBonus = 10;
                  }
               } else if (this.action == 0 || this.action == 1 || this.action == 2 || this.action == 3) {
                  // show the hint for the current stage
                  this.helpImage = this.imageLoader.loadImage(new StringBuffer().append("help")
                        .append(String.valueOf(this.world))
                        .append(String.valueOf(this.level))
                        .append(String.valueOf(this.stage))
                        .append(".png").toString());
                  this.helpBackground = this.imageLoader.loadImage("helpbg.png");
                  // Only the stages below get text. Elsewhere helpText stays null, since closing
                  // the hint clears it.
                  if (this.world == 1 && this.level == 1 && this.stage == 2) {
                     this.helpText = "pick up a boomie repeat\uff0cbut it'll bomb time out";
                  } else if (this.world == 1 && this.level == 1 && this.stage == 4) {
                     this.helpText = "Use a Boomie to clear away obstacles.";
                  } else if (this.world == 1 && this.level == 2 && this.stage == 1) {
                     this.helpText = "If arrow be destroyed,it can destroy the wall.";
                  } else if (this.world == 1 && this.level == 2 && this.stage == 5) {
                     this.helpText = "If the switch be pressed,the door will be open";
                  } else if (this.world == 1 && this.level == 4 && this.stage == 1) {
                     this.helpText = "If activate the switch, box will be changed.";
                  } else if (this.world == 1 && this.level == 4 && this.stage == 6) {
                     this.helpText = "The door can be opened by activating 3 switches";
                  }

                  // helpVisible makes the guard fail, so the next key press of any kind falls to the
                  // branch that dismisses the hint.
                  this.helpVisible = true;
               }
            } else if (this.action == 0 || this.action == 1) {
               if (this.doorOpen) {
                  System.out.println(new StringBuffer().append("house_number").append(this.level).toString());
                  this.missionCleared = true;
                  this.transitionImage = this.mapImageLoader.loadImage("r_number.png");
                  // Each level N sets nextLevel to N+1, missionStatus[N] to 0 and
                  // missionStatus[N-1] to 2. For example level 3 gives row 4,
                  // missionStatus[3]=0 and missionStatus[2]=2. Other worlds and levels still save, but with unchanged
                  // states.
                  if (this.world == 1 && this.level == 1) {
                     this.nextWorld = 1;
                     this.nextLevel = 2;
                     this.nextStage = 1;
                     this.gameMain.gameScreen.missionStatus[1] = 0;
                     this.gameMain.gameScreen.missionStatus[0] = 2;
                  } else if (this.world == 1 && this.level == 2) {
                     this.nextWorld = 1;
                     this.nextLevel = 3;
                     this.nextStage = 1;
                     this.gameMain.gameScreen.missionStatus[2] = 0;
                     this.gameMain.gameScreen.missionStatus[1] = 2;
                  } else if (this.world == 1 && this.level == 3) {
                     this.nextWorld = 1;
                     this.nextLevel = 4;
                     this.nextStage = 1;
                     this.gameMain.gameScreen.missionStatus[3] = 0;
                     this.gameMain.gameScreen.missionStatus[2] = 2;
                  } else if (this.world == 1 && this.level == 4) {
                     this.nextWorld = 1;
                     this.nextLevel = 5;
                     this.nextStage = 1;
                     this.gameMain.gameScreen.missionStatus[4] = 0;
                     this.gameMain.gameScreen.missionStatus[3] = 2;
                  } else if (this.world == 1 && this.level == 5) {
                     this.nextWorld = 1;
                     this.nextLevel = 6;
                     this.nextStage = 1;
                     this.gameMain.gameScreen.missionStatus[5] = 0;
                     this.gameMain.gameScreen.missionStatus[4] = 2;
                  }

                  // The SaveManager is built only to save, then dropped, so no reference outlives
                  // the call.
                  this.gameMain.gameScreen.saveManager = new SaveManager(this.gameMain.gameScreen);
                  this.gameMain.gameScreen.saveManager.save();
                  this.gameMain.gameScreen.saveManager = null;
               }
            }
         } else if (keyCode == KEY_NUM8 || keyCode == 2) {
            if (player.isCarrying) {
               if (this.action == 0 || this.action == 1) {
                  this.action = 4;
               }
            }
         } else if (keyCode == KEY_NUM6 || keyCode == 4) {
            // On the ground the turn is accepted only from actions 0, 1, 6 and 4. In the air the
            // jump or fall action is switched instead, and isMovingRight is set.
            if (!player.isCarrying) {
               if (!player.isRising && !player.isDescending) {
                  if (this.action == 0 || this.action == 1 || this.action == 6 || this.action == 4) {
                     this.action = 9;
                     player.facing = 3;
                  }
               } else if (player.isRising) {
                  player.isMovingRight = true;
                  this.action = 23;
                  player.facing = 3;
               } else {
                  player.isMovingRight = true;
                  this.action = 45;
                  player.facing = 3;
               }
            } else if (!player.isRising && !player.isDescending) {
               if (this.action == 2 || this.action == 3) {
                  this.action = 11;
                  player.facing = 3;
               }
            } else if (player.isRising) {
               player.isMovingRight = true;
               this.action = 25;
               player.facing = 3;
            } else {
               player.isMovingRight = true;
               this.action = 47;
               player.facing = 3;
            }
         } else if (keyCode == KEY_NUM4 || keyCode == 3) {
            if (!player.isCarrying) {
               if (!player.isRising && !player.isDescending) {
                  if (this.action == 0 || this.action == 1 || this.action == 6 || this.action == 4) {
                     this.action = 8;
                     player.facing = 2;
                  }
               } else if (player.isRising) {
                  this.action = 22;
                  player.isMovingLeft = true;
                  player.facing = 2;
               } else {
                  this.action = 44;
                  player.isMovingLeft = true;
                  player.facing = 2;
               }
            } else if (!player.isRising && !player.isDescending) {
               if (this.action == 2 || this.action == 3) {
                  this.action = 10;
                  player.facing = 2;
               }
            } else if (player.isRising) {
               this.action = 24;
               player.isMovingLeft = true;
               player.facing = 2;
            } else {
               this.action = 46;
               player.isMovingLeft = true;
               player.facing = 2;
            }
         }

         // This is a separate if, not part of the chain above, so the action key is checked after
         // the move keys in the same call. stage keeps the state to return to.
         if (keyCode == KEY_NUM5 || keyCode == 5) {
            if (!player.isCarrying) {
               if (this.action == 0 || this.action == 22 || this.action == 44 || this.action == 40) {
                  player.savedAction = this.action;
                  this.action = 16;
               } else if (this.action == 1 || this.action == 23 || this.action == 45 || this.action == 41) {
                  player.savedAction = this.action;
                  this.action = 17;
               }
            } else if (this.action == 2) {
               player.savedAction = this.action;
               this.action = 20;
            } else if (this.action == 3) {
               player.savedAction = this.action;
               this.action = 21;
            } else if (this.action == 24 || this.action == 46) {
               player.savedAction = this.action;
               this.action = 28;
            } else if (this.action == 25 || this.action == 47) {
               player.savedAction = this.action;
               this.action = 29;
            }
         } else if (keyCode == 6) {
            loadMenuImages();
            pauseMenuOpen = true;
         }

         // KEY_NUM1 and KEY_NUM3 start a glide only from the jump actions 22 and 23.
         if (keyCode == KEY_NUM1) {
            if (!player.isCarrying && this.action == 22) {
               this.action = 30;
               player.facing = 2;
               player.isGliding = true;
               player.isRising = false;
               player.riseTicks = 0;
            }
         } else if (keyCode == KEY_NUM3 && !player.isCarrying && this.action == 23) {
            this.action = 31;
            player.facing = 3;
            player.isGliding = true;
            player.isRising = false;
            player.riseTicks = 0;
         }

         // setActionAnimation is passed the action here only while keyHeld is false. This method sets
         // the flag but never clears it.
         if (!keyHeld) {
            keyHeld = true;
            if (this.action == 34) {
               this.action = 4;
            }

            player.setActionAnimation(this.action);
         }

         return;
      }

      // Any key closes the hint. The images are released before System.gc so their memory can be
      // reclaimed.
      if (helpVisible) {
         helpVisible = false;
         helpImage = null;
         helpBackground = null;
         helpText = null;
         System.gc();
         return;
      }

      // The menu has five entries, 0 to 4, and wraps at both ends. 2 and 4 step back and 8 and 6
      // step forward, for example 0 back to 4.
      if (pauseMenuOpen) {
         // pause menu navigation
         if (keyCode == KEY_NUM2 || keyCode == 1) {
            if (menuSelection == 0) {
               menuSelection = 4;
            } else {
               --menuSelection;
            }
         } else if (keyCode == KEY_NUM8 || keyCode == 2) {
            if (menuSelection == 4) {
               menuSelection = 0;
            } else {
               ++menuSelection;
            }
         } else if (keyCode == KEY_NUM4 || keyCode == 3) {
            if (menuSelection == 0) {
               menuSelection = 4;
            } else {
               --menuSelection;
            }
         } else if (keyCode == KEY_NUM6 || keyCode == 4) {
            if (menuSelection == 4) {
               menuSelection = 0;
            } else {
               ++menuSelection;
            }
         }

         if (keyCode == KEY_NUM5 || keyCode == 5 || keyCode == 6) {
            // soundPromptOpen marks the music prompt opened by entry 2. While it is set, confirm turns music
            // on and key 7 turns it off, and both return to the menu.
            if (!soundPromptOpen) {
               switch (menuSelection) {
                  case 0:
                     pauseMenuOpen = false;
                     menuSelection = 0;
                     return;
                  case 1:
                     // Entry 1 restarts the stage. On level 6 it does nothing and the menu stays
                     // open.
                     if (this.level != 6) {
                        player.isOnLift = false;
                        player.isOnMovingPlatform = false;
                        player.isCarrying = false;
                        player.isPathClear = false;
                        player.isOnLine = false;
                        player.isRidingLeaf = false;
                        player.isOnLeafTop = false;
                        player.isCarriedByEnemy = false;
                        player.isOnSeesaw = false;
                        player.hasToggledSwitch = false;
                        // -1 marks no held, target, touched or pressed object. The index fields
                        // below rely on it.
                        player.carriedEnemyIndex = -1;
                        player.thrownEnemyIndex = -1;
                        player.carriedSpriteIndex = -1;
                        player.thrownSpriteIndex = -1;
                        // The idle action is chosen from facing to keep the even/odd pairing.
                        if (player.facing == 3) {
                           this.action = 1;
                        } else {
                           this.action = 0;
                        }

                        player.setActionAnimation(this.action);
                        this.enterStage(this.world, this.level, this.stage);
                        pauseMenuOpen = false;
                        menuSelection = 0;
                        return;
                     }
                     break;
                  case 2:
                     soundPromptOpen = true;
                     return;
                  case 3:
                     gameMain.showHelp();
                     return;
                  case 4:
                     // The menu stays open. endingLevel keeps the free-movement guard shut from
                     // now on.
                     endingLevel = true;
                     break;
                  default:
                     break;
               }

               return;
            }

            // confirm turning the music on
            gameMain.musicPlayer.openTrack("/My_Home_PS2.mid");
            gameMain.musicPlayer.startLoop(100);
            gameMain.gameScreen.soundOn = true;
            soundPromptOpen = false;
            return;
         }

         // Without the music prompt, key 7 just closes the menu.
         if (keyCode == 7) {
            if (!soundPromptOpen) {
               pauseMenuOpen = false;
               return;
            }

            gameMain.musicPlayer.stopPlayback();
            gameMain.gameScreen.soundOn = false;
            soundPromptOpen = false;
            return;
         }
      } else {
         // Actions 36 and 37 are excluded from the guard and handled only here. Left or right
         // leaves them by jumping, and that call is not gated by keyHeld.
         if (this.action == 36 || this.action == 37) {
            if (keyCode == KEY_NUM2 || keyCode == 1) {
               this.action = 36;
               if (!keyHeld) {
                  keyHeld = true;
                  player.setActionAnimation(this.action);
               }
            } else if (keyCode == KEY_NUM8 || keyCode == 2) {
               this.action = 37;
               if (!keyHeld) {
                  keyHeld = true;
                  player.setActionAnimation(this.action);
               }
            } else if (keyCode == KEY_NUM4 || keyCode == 3) {
               this.action = 22;
               player.isRising = true;
               player.setActionAnimation(this.action);
               player.isMovingLeft = true;
               player.isMovingRight = false;
               player.facing = 2;
            } else if (keyCode == KEY_NUM6 || keyCode == 4) {
               this.action = 23;
               player.isRising = true;
               player.setActionAnimation(this.action);
               player.isMovingRight = true;
               player.isMovingLeft = false;
               player.facing = 3;
            }

            return;
         }

         // If facing is neither 2 nor 3, the action is unchanged, but direction is still reset.
         if (player.isHanging) {
            if (keyCode == KEY_NUM2 || keyCode == 1) {
               if (player.facing == 2) {
                  this.action = 22;
                  player.isRising = true;
                  player.isHanging = false;
                  player.isMovingRight = false;
                  player.isMovingLeft = true;
               } else if (player.facing == 3) {
                  this.action = 23;
                  player.isHanging = false;
                  player.isRising = true;
                  player.isMovingRight = true;
                  player.isMovingLeft = false;
               }

               player.riseTicks = 0;
               if (!keyHeld) {
                  keyHeld = true;
                  player.setActionAnimation(this.action);
               }
            } else if (keyCode == KEY_NUM4 || keyCode == 3) {
               player.facing = 2;
               this.action = 48;
               player.setActionAnimation(this.action);
            } else if (keyCode == KEY_NUM6 || keyCode == 4) {
               player.facing = 3;
               this.action = 49;
               player.setActionAnimation(this.action);
            }

            return;
         }

         // While attack-locked only the action key counts. setActionAnimation is called even if
         // keyHeld is set.
         if (player.isRidingLeaf) {
            if (keyCode == KEY_NUM5 || keyCode == 5) {
               if (!player.isCarrying) {
                  if (this.action == 0 || this.action == 22 || this.action == 44 || this.action == 40) {
                     player.savedAction = this.action;
                     this.action = 16;
                  } else if (this.action == 1 || this.action == 23 || this.action == 45 || this.action == 41) {
                     player.savedAction = this.action;
                     this.action = 17;
                  }
               } else if (this.action == 2) {
                  player.savedAction = this.action;
                  this.action = 20;
               } else if (this.action == 3) {
                  player.savedAction = this.action;
                  this.action = 21;
               } else if (this.action == 24 || this.action == 46) {
                  player.savedAction = this.action;
                  this.action = 28;
               } else if (this.action == 25 || this.action == 47) {
                  player.savedAction = this.action;
                  this.action = 29;
               }

               player.setActionAnimation(this.action);
            }

            return;
         }

         // While turn-locked the action key is handled as above, and left or right then switches
         // to the paired drift action. isCarrying picks 46 or 47 over 44 or 45.
         if (player.isOnLeafTop) {
            if (keyCode == KEY_NUM5 || keyCode == 5) {
               if (!player.isCarrying) {
                  if (this.action == 0 || this.action == 22 || this.action == 44 || this.action == 40) {
                     player.savedAction = this.action;
                     this.action = 16;
                  } else if (this.action == 1 || this.action == 23 || this.action == 45 || this.action == 41) {
                     player.savedAction = this.action;
                     this.action = 17;
                  }
               } else if (this.action == 2) {
                  player.savedAction = this.action;
                  this.action = 20;
               } else if (this.action == 3) {
                  player.savedAction = this.action;
                  this.action = 21;
               } else if (this.action == 24 || this.action == 46) {
                  player.savedAction = this.action;
                  this.action = 28;
               } else if (this.action == 25 || this.action == 47) {
                  player.savedAction = this.action;
                  this.action = 29;
               }

               player.setActionAnimation(this.action);
            }

            if (keyCode == KEY_NUM4 || keyCode == 3) {
               keyHeld = true;
               player.facing = 2;
               if (player.isCarrying) {
                  if (this.action != 46) {
                     this.action = 46;
                  }
               } else if (this.action != 44) {
                  this.action = 44;
               }

               player.setActionAnimation(this.action);
               return;
            }

            if (keyCode == KEY_NUM6 || keyCode == 4) {
               keyHeld = true;
               if (player.isCarrying) {
                  if (this.action != 47) {
                     this.action = 47;
                  }
               } else if (this.action != 45) {
                  this.action = 45;
               }

               player.setActionAnimation(this.action);
               player.facing = 3;
            }

            return;
         }

         // carriedEnemyIndex must be a valid slot while isCarriedByEnemy. enemies and enemySprites share that
         // index.
         if (player.isCarriedByEnemy) {
            if (!keyHeld) {
               keyHeld = true;
            }

            if (keyCode == KEY_NUM4 || keyCode == 3) {
               // The carried object moves 4 px to the new side only when the player actually
               // turns. Pressing the direction already faced does nothing.
               if (player.facing == 3) {
                  this.action = 48;
                  enemies[player.carriedEnemyIndex].x = player.x - 4;
                  player.setActionAnimation(this.action);
                  player.facing = 2;
               }

               return;
            }

            if (keyCode == KEY_NUM6 || keyCode == 4) {
               if (player.facing == 2) {
                  this.action = 49;
                  enemies[player.carriedEnemyIndex].x = player.x + 4;
                  player.setActionAnimation(this.action);
                  player.facing = 3;
               }

               return;
            }

            if (keyCode == KEY_NUM5 || keyCode == 5) {
               // drop the carried object
               enemies[player.carriedEnemyIndex].carryTicks = 0;
               enemies[player.carriedEnemyIndex].grabbed = false;
               enemySprites[player.carriedEnemyIndex].setAnimation(11, 2);
               enemies[player.carriedEnemyIndex].defeated = true;
               // Clearing carriedEnemyIndex together with isCarriedByEnemy keeps the rule that -1 means nothing
               // is held.
               player.carriedEnemyIndex = -1;
               player.isCarriedByEnemy = false;
               if (player.facing == 3) {
                  this.action = 45;
               } else {
                  this.action = 44;
               }

               player.setActionAnimation(this.action);
            }
         }
      }
   }


    /**
     * Handle key released event
     *
     * @param keyCode The key code of the released key
     */
    public final void keyReleased(int keyCode) {
        // Folded like keyPressed, so the d-pad's negative codes meet the small codes tested below.
        keyCode = Math.abs(keyCode);
        if (!bossDefeated && !player.isRespawning && active && !endingLevel && !helpVisible &&
                action != 36 && action != 37 &&
                !player.isRidingLeaf && !player.isOnLeafTop && !player.isCarriedByEnemy) {
            keyHeld = false;
            if (!keyHeld) {
                if (!player.isCarrying) {
                    if (action == 9) {
                        action = 1;
                    } else if (action == 8) {
                        action = 0;
                    } else if (action == 36) {
                        action = player.savedAction;
                    } else if (action == 37) {
                        action = player.savedAction;
                    }
                } else if (action == 11) {
                    action = 3;
                } else if (action == 10) {
                    action = 2;
                }

                // Jump logic
                if (player.isGliding) {
                    player.glideTicks = 0;
                    player.isGliding = false;
                }

                // Reset flags
                player.isMovingRight = false;
                player.isMovingLeft = false;

                // Releasing key 5 ends actions 16 and 17
                if (keyCode == 5 || keyCode == KEY_NUM5) {
                    if (!player.isCarrying) {
                        if (action == 16) {
                            action = player.savedAction;
                            player.hasToggledSwitch = false;
                        } else if (action == 17) {
                            action = player.savedAction;
                            player.hasToggledSwitch = false;
                        }
                    }
                }

                // These actions are not passed on when the key is released
                if ((action == 40 || action == 41) ||
                        (action == 42 || action == 43) ||
                        (action == 18 || action == 19) ||
                        (action == 20 || action == 21) ||
                        (action == 28 || action == 29) ||
                        (action == 26 || action == 27)) {
                    // Returning skips setActionAnimation, so these actions keep running after the key is
                    // let go.
                    return;
                }
                player.setActionAnimation(action);
            }
            return;
        }

        if (action == 36 || action == 37) {
            if (keyCode == KEY_NUM2 || keyCode == Canvas.UP) {
                keyHeld = false;
            } else if (keyCode == KEY_NUM8 || keyCode == 2) {
                keyHeld = false;
                action = 36;
            }
            player.setActionAnimation(action);
        }

        if (player.isOnLeafTop) {
            keyHeld = false;
        }

        if (player.isCarriedByEnemy) {
            if (player.isGliding) {
                player.glideTicks = 0;
                player.isGliding = false;
            }
            player.isMovingRight = false;
            player.isMovingLeft = false;
            keyHeld = false;
        }

    }

    private void enterStage(int worldNum, int levelNum, int stageNum) {
        backgroundX1 = 0;
        backgroundX2 = 351;
        // Stays false until every layer and setup step below succeeds, so keyReleased ignores
        // input during the load and after a failed one.
        active = false;
        keyHeld = false;
        player.isMovingLeft = false;
        player.isMovingRight = false;
        // Same 9->1 and 8->0 reset that keyReleased does, so the new tileMap starts from the resting
        // action.
        if (action == 9) {
            action = 1;
        } else if (action == 8) {
            action = 0;
        }
        player.setActionAnimation(action);
        placeAtStageStart(worldNum, levelNum, stageNum);
        try {
            // The file name is built from the three arguments in call order, so level 1, stage 2,
            // world 3 opens "m1_2_3.m".
            DataInputStream dataInputStream = dataLoader.openStream("m" + String.valueOf(worldNum) + "_" + String.valueOf(levelNum) + "_" + String.valueOf(stageNum) + ".m");

            // Width and height are single signed bytes, so at most 127; a stored value above 127
            // reads as negative and the array allocation throws into the catch below.
            mapWidth = dataInputStream.readByte();
            mapHeight = dataInputStream.readByte();

            System.out.println(new StringBuffer().append("w").append(mapWidth).append(",h").append(mapHeight).toString());

            // Layout after the two size bytes is h*w tiles per layer, row by row, tileMap layer first.
            // For 10x5 that is 2 + 50 + 50 = 102 bytes.
            tileMap = new int[mapHeight][mapWidth];

            // Load first tileMap layer
            for (int h = 0; h < mapHeight; h++) {
                for (int w = 0; w < mapWidth; w++) {
                    // Masking gives tile ids 0..255 instead of negative values for bytes above
                    // 127.
                    tileMap[h][w] = dataInputStream.readByte() & 0xFF;
                }
            }

            // Load second tileMap layer
            logicMap = new int[mapHeight][mapWidth];
            for (int h = 0; h < mapHeight; h++) {
                for (int w = 0; w < mapWidth; w++) {
                    logicMap[h][w] = dataInputStream.readByte() & 0xFF;
                }
            }

            initStageEnemies(worldNum, levelNum, stageNum);
            showStagePickups(worldNum, levelNum, stageNum);
            initStageSprites(worldNum, levelNum, stageNum);
            setDoorPosition(worldNum, levelNum, stageNum);
            // Recorded only after a complete load, so a failed load keeps the previous values.
            this.world = worldNum;
            this.level = levelNum;
            this.stage = stageNum;
            active = true;
            useAltSpawn = false;

        } catch (Exception ignore) {
            System.out.println("x");
        }
    }

    public static boolean rectsIntersect(int ax, int ay, int aWidth, int aHeight, int bx, int by, int bWidth,
            int bHeight) {
        // The x test is strict but the y test is inclusive: touching edges count as a hit
        // vertically, not horizontally. A at y=0 with height 10 meets B at y=10.
        return (((ax + aWidth) > bx) && (ax < (bx + bWidth)) && ((ay + aHeight) >= by) && (ay <= (by + bHeight)));
    }

    // Checks whether the player stands on a trigger tile and loads the matching map section,
    // then handles the special tile 22 for the player's current action.
    private void checkTileTriggers() {
        // A carrying player skips both the map triggers and the tile-22 action handling below.
        if (player.isCarrying) {
            return;
        }

        if (!player.isOnLine) {
            // Row comes from y and column from x, each shifted and divided by 16. For
            // example, y 265 and x 880 give row 15 and column 54. A trigger fires
            // only when all four cells of the block hold the same tile value.
            if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] == 63 && logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 63 && logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] == 63 && logicMap[(player.y - 25  + 8) / 16 + 1][(player.x - 16) / 16 + 1] == 63) {
                // The tile values are tested from 63 down to 56, and only the first match is acted
                // on. Each world, level and stage combination loads at most one map per call.
                useAltSpawn = false;
                if (world == 1 && level == 1 && stage == 2) { enterStage(1, 1, 3); }
                else if (world == 1 && level == 2 && stage == 1) { enterStage(1, 2, 2); }
                else if (world == 1 && level == 3 && stage == 3) { enterStage(1, 3, 4); }
                else if (world == 1 && level == 4 && stage == 1) { enterStage(1, 4, 2); }
                else if (world == 1 && level == 4 && stage == 2) { enterStage(1, 4, 3);}
                else if (world == 1 && level == 4 && stage == 3) { enterStage(1, 4, 4);}
                else if (world == 1 && level == 4 && stage == 5) { enterStage(1, 4, 6);}
                else if (world == 1 && level == 5 && stage == 1) { enterStage(1, 5, 2); }
                else if (world == 1 && level == 5 && stage == 3) { enterStage(1, 5, 4); }
                else if (world == 1 && level == 5 && stage == 4) { if (player.y < 256) enterStage(1, 5, 5); else { enterStage(1, 5, 5); cameraX = 256; cameraY = 160; player.x = 464; player.y = 361; } }
                else if(world == 1 && level == 5 && stage == 5){ enterStage(1, 5, 6); }
            } else if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] == 62 && logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 62 && logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] == 62 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16) / 16 + 1] == 62) {
                useAltSpawn = false;
                if (world == 1 && level == 2 && stage == 1) { enterStage(1, 2, 3); }
                else if (world == 1 && level == 3 && stage == 1) { enterStage(1, 3, 3); }
                else if (world == 1 && level == 3 && stage == 6) { enterStage(1, 3, 8); cameraX = 0; cameraY = 32; player.x = 48; player.y = 153; }
                else if (world == 1 && level == 4 && stage == 3) { if (player.y > 224) enterStage(1, 4, 5); else if (player.y < 224) { enterStage(1, 4, 5); cameraX = 0; cameraY = 80; player.x = 48; player.y = 281;} }
            } else if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] == 61 && logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 61 && logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] == 61 && logicMap[(player.y - 25  + 8) / 16 + 1][(player.x - 16) / 16 + 1] == 61) {
                useAltSpawn = false;
                if (world == 1 && level == 1 && stage == 2) { enterStage(1, 1, 5); }
                else if (world == 1 && level == 2 && stage == 1) { enterStage(1, 2, 4); cameraX = 672; cameraY = 32; player.x = 880; player.y = 265; }
                else if (world == 1 && level == 3 && stage == 5) { enterStage(1, 3, 8); }
            } else if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] == 60 && logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 60 && logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] == 60 && logicMap[(player.y - 25  + 8) / 16 + 1][(player.x - 16) / 16 + 1] == 60) {
                useAltSpawn = false;
                if (world == 1 && level == 2 && stage == 1) { enterStage(1, 2, 5); }
                else if (world == 1 && level == 5 && stage == 1) { enterStage(1, 5, 5); cameraX = 256; cameraY = 688; player.x = 464; player.y = 889; }
            } else if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] == 59 && logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 59 && logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] == 59 && logicMap[(player.y - 25  + 8) / 16 + 1][(player.x - 16) / 16 + 1] == 59) {
                useAltSpawn = true;
                if (world == 1 && level == 1 && stage == 3) { enterStage(1, 1, 2); }
                else if (world == 1 && level == 2 && stage == 2) { enterStage(1, 2, 1); }
                else if (world == 1 && level == 3 && stage == 4) { enterStage(1, 3, 3); }
                else if (world == 1 && level == 4 && stage == 2) { enterStage(1, 4, 1); }
                else if (world == 1 && level == 4 && stage == 3) { enterStage(1, 4, 2); }
                else if (world == 1 && level == 4 && stage == 4) { enterStage(1, 4, 3); }
                else if (world == 1 && level == 4 && stage == 6) { enterStage(1, 4, 5); }
                else if (world == 1 && level == 5 && stage == 2) { enterStage(1, 5, 1); }
                else if (world == 1 && level == 5 && stage == 4) { enterStage(1, 5, 3); }
                else if (world == 1 && level == 5 && stage == 5) { if (player.y < 240) enterStage(1, 5, 4); else { enterStage(1, 5, 4); cameraX = 0; cameraY = 96; player.x = 48; player.y = 297;} }
                else if (world == 1 && level == 5 && stage == 6) { enterStage(1, 5, 5); }
            } else if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] == 58 && logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 58 && logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] == 58 && logicMap[(player.y - 25  + 8) / 16 + 1][(player.x - 16) / 16 + 1] == 58) {
                useAltSpawn = true;
                if (world == 1 && level == 2 && stage == 3) { enterStage(1, 2, 1); cameraX = 0; cameraY = 176; player.x = 48; player.y = 441; }
                else if (world == 1 && level == 3 && stage == 3) { enterStage(1, 3, 1); cameraX = 336; cameraY = 256; player.x = 544; player.y = 505; }
                else if (world == 1 && level == 3 && stage == 8) { enterStage(1, 3, 6); cameraX = 96; cameraY = 16; player.x = 304; player.y = 153; }
                else if (world == 1 && level == 4 && stage == 5) { if (player.y > 384) { enterStage(1, 4, 3); cameraX = 608; cameraY = 144; player.x = 816; player.y = 345;} else if (player.y < 384) { enterStage(1, 4, 3); cameraX = 608; cameraY = 16; player.x = 816; player.y = 121;} }
            } else if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] == 57 && logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 57 && logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] == 57 && logicMap[(player.y - 25  + 8) / 16 + 1][(player.x - 16) / 16 + 1] == 57) {
                useAltSpawn = true;
                if (world == 1 && level == 1 && stage == 5) { enterStage(1, 1, 2); cameraX = 0; cameraY = 32; player.x = 48; player.y = 265; }
                else if (world == 1 && level == 2 && stage == 4) { enterStage(1, 2, 1); cameraX = 0; cameraY = 0; player.x = 48; player.y = 89; }
                else if (world == 1 && level == 3 && stage == 8) { enterStage(1, 3, 5); }
            } else if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16] == 56 && logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 56 && logicMap[(player.y - 25) / 16 + 1][(player.x - 16) / 16] == 56 && logicMap[(player.y - 25  + 8) / 16 + 1][(player.x - 16) / 16 + 1] == 56) {
                useAltSpawn = true;
                if (world == 1 && level == 2 && stage == 5) { enterStage(1, 2, 1); cameraX = 320; cameraY = 0; player.x = 528; player.y = 89; }
                else if (world == 1 && level == 5 && stage == 5) { enterStage(1, 5, 1); cameraX = 0; cameraY = 32; player.x = 48; player.y = 185; }
            }
        } else if (player.isOnLine) {
            // When facing left, only two cells are tested. Some checks look one row below the
            // player and others one row above, so the same tile value can lead to different
            // targets depending on that row.
            if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16 + 8) / 16] == 56 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16 + 8) / 16 + 1] == 56) {
                useAltSpawn = true;
                if (world == 1 && level == 1 && stage == 5) { enterStage(1, 1, 1); cameraX = 0; cameraY = 0; player.x = 56; player.y = 57;}
            } else if (logicMap[(player.y - 25) / 16 - 1][(player.x - 16 + 8) / 16] == 57 && logicMap[(player.y - 25 + 8) / 16 - 1][(player.x - 16 + 8) / 16 + 1] == 57) {
                useAltSpawn = true;
            } else if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16 + 8) / 16] == 57 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16 + 8) / 16 + 1] == 57) {
                useAltSpawn = true;
            } else if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16 + 8) / 16] == 58 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16 + 8) / 16 + 1] == 58) {
                useAltSpawn = true;
            } else if (logicMap[(player.y - 25) / 16 - 1][(player.x - 16 + 8) / 16] == 58 && logicMap[(player.y - 25 + 8) / 16 - 1][(player.x - 16 + 8) / 16 + 1] == 58) {
                useAltSpawn = true;
                if (world == 1 && level == 1 && stage == 4) { enterStage(1, 1, 2); cameraX = 784; cameraY = 32; player.x = 984; player.y = 297; }
            } else if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16 + 8) / 16] == 59 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16 + 8) / 16 + 1] == 59) {
                useAltSpawn = true;
                if (world == 1 && level == 1 && stage == 2) { enterStage(1, 1, 1); }
                else if (world == 1 && level == 2 && stage == 4) { enterStage(1, 2, 3); }
                else if (world == 1 && level == 5 && stage == 3) { enterStage(1, 5, 2); }
            } else if (logicMap[(player.y - 25) / 16 - 1][(player.x - 16 + 8) / 16] == 59 && logicMap[(player.y - 25 + 8) / 16 - 1][(player.x - 16 + 8) / 16 + 1] == 59) {
                useAltSpawn = true;
                if (world == 1 && level == 1 && stage == 4) { enterStage(1, 1, 3); }
                else if (world == 1 && level == 3 && stage == 2) { enterStage(1, 3, 1); }
            } else if (logicMap[(player.y - 25) / 16 - 1][(player.x - 16 + 8) / 16] == 60 && logicMap[(player.y - 25 + 8) / 16 - 1][(player.x - 16 + 8) / 16 + 1] == 60) {
                useAltSpawn = false;
                if (world == 1 && level == 1 && stage == 1) { enterStage(1, 1, 5); cameraX = 0; cameraY = 32; player.x = 56; player.y = 297; }
            } else if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16 + 8) / 16] == 61 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16 + 8) / 16 + 1] == 61) {
                useAltSpawn = false;
            } else if (logicMap[(player.y - 25) / 16 - 1][(player.x - 16 + 8) / 16] == 61 && logicMap[(player.y - 25 + 8) / 16 - 1][(player.x - 16 + 8) / 16 + 1] == 61) {
                useAltSpawn = false;
            } else if (logicMap[(player.y - 25) / 16 - 1][(player.x - 16 + 8) / 16] == 62 && logicMap[(player.y - 25 + 8) / 16 - 1][(player.x - 16 + 8) / 16 + 1] == 62) {
                useAltSpawn = false;
            } else if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16 + 8) / 16] == 62 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16 + 8) / 16 + 1] == 62) {
                useAltSpawn = false;
                if (world == 1 && level == 1 && stage == 2) { enterStage(1, 1, 4); cameraX = 0; cameraY = 0; player.x = 40; player.y = 57; }
            } else if (logicMap[(player.y - 25) / 16 - 1][(player.x - 16 + 8) / 16] == 63 && logicMap[(player.y - 25 + 8) / 16 - 1][(player.x - 16 + 8) / 16 + 1] == 63) {
                useAltSpawn = false;
                if (world == 1 && level == 1 && stage == 1) { enterStage(1, 1, 2); }
                else if (world == 1 && level == 2 && stage == 3) { enterStage(1, 2, 4); }
                if (world == 1 && level == 5 && stage == 2) { enterStage(1, 5, 3); }
            } else if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16 + 8) / 16] == 63 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16 + 8) / 16 + 1] == 63) {
                if (world == 1 && level == 1 && stage == 3) { enterStage(1, 1, 4); }
                else if (world == 1 && level == 3 && stage == 1) { enterStage(1, 3, 2); }
            } else if (logicMap[(player.y - 25) / 16 - 1][(player.x - 16 + 8) / 16] == 55 && logicMap[(player.y - 25 + 8) / 16 - 1][(player.x - 16 + 8) / 16 + 1] == 55) {
                useAltSpawn = false;
                if (world == 1 && level == 5 && stage == 1) { enterStage(1, 5, 6); cameraX = 272; cameraY = 32; player.x = 488; player.y = 297; }
            } else if (logicMap[(player.y - 25) / 16 + 1][(player.x - 16 + 8) / 16] == 54 && logicMap[(player.y - 25 + 8) / 16 + 1][(player.x - 16 + 8) / 16 + 1] == 54) {
                useAltSpawn = true;
                if (world == 1 && level == 5 && stage == 6) { enterStage(1, 5, 1); cameraX = 256; cameraY = 0; player.x = 424; player.y = 57; }
            }
        }

        // Tile 22 is handled only when x % 16 is 8. For such values, (x - 8) / 16
        // and (x - 16) / 16 + 1 name the same column. For example, x 56 gives column
        // 3 in both forms.
        if (player.facing == 2) {
            if (player.x % 16 == 8) {
                if (logicMap[(player.y - 25) / 16][(player.x - 16 + 8) / 16] != 22) {
                    // Away from tile 22, only actions 36 and 37 continue. Any other action returns
                    // without calling setActionAnimation.
                    if (action != 36 && action != 37) return;
                    if (player.facing == 2) {
                        // For facing 2, action 36 or 37 is replaced by 44 before it is passed
                        // on; the player has left the line.
                        action = 44;
                        player.isOnLine = false;
                    }
                    player.setActionAnimation(action);
                    return;
                }
                // On tile 22, any action other than 36 or 37 is forced to 36, but only while the
                // player is not facing left.
                if (action != 36 && action != 37 && !player.isOnLine) {
                    action = 36;
                    // setActionAnimation runs before the flags below are cleared, so it still sees the
                    // previous isMovingLeft, isMovingRight and isOnLine state.
                    player.setActionAnimation(action);
                    keyHeld = false;
                    player.isMovingLeft = false;
                    player.isMovingRight = false;
                    // A line caught in a jump ends the rise there.
                    player.isRising = false;
                    player.riseTicks = 0;
                    player.throwRiseBonus = 0;
                    player.springRiseBonus = 0;
                    // Setting isOnLine stops this block from running again on the next call.
                    // It also switches the trigger checks above to the left-facing branch.
                    player.isOnLine = true;
                }
            }
        } else if (player.facing == 3 && player.x % 16 == 8) {
            // For facing 3, the tile-22 test uses the cell one column to the right of (x
            // - 16) / 16.
            if (logicMap[(player.y - 25) / 16][(player.x - 16) / 16 + 1] == 22) {
                if (action != 36 && action != 37 && !player.isOnLine) {
                    action = 36;
                    player.setActionAnimation(action);
                    keyHeld = false;
                    player.isMovingLeft = false;
                    player.isMovingRight = false;
                    player.isRising = false;
                    player.riseTicks = 0;
                    player.throwRiseBonus = 0;
                    player.springRiseBonus = 0;
                    player.isOnLine = true;
                }
            } else {
                // The same filter as for facing 2 applies here, except that the action passed on
                // becomes 45.
                if (action != 36 && action != 37) return;
                if (player.facing == 3) {
                    action = 45;
                    player.isOnLine = false;
                }
                player.setActionAnimation(action);
            }
        }
    }

    // Digits are 8x10 cells laid out side by side in one strip image.
    private void drawNumber(Graphics g, int number, int x, int y) {
        // Handles at most two digits. The strip shifts left by digit*8 so only that 8x10 cell
        // shows, e.g. 47 draws the strip at x-32, then at x+8-56.
        if (number < 10) {
            g.setClip(x, y, 8, 10);
            g.drawImage(this.hudImages[NUMBER_FONT_INDEX], x - (number << 3), y, 0);
        } else {
            g.setClip(x, y, 8, 10);
            g.drawImage(this.hudImages[NUMBER_FONT_INDEX], x - (number / 10 << 3), y, 0);
            g.setClip(x + 8, y, 8, 10);
            g.drawImage(this.hudImages[NUMBER_FONT_INDEX], x + 8 - (number % 10 << 3), y, 0);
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
    public static Image getMirroredImage(Image image, int x, int y, int width, int height, String key) {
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
        if (this.player.hurtTicks % 4 == 0 || this.player.hurtTicks % 4 == 1) {
            this.playerSprite.draw(g, this.player.x - this.cameraX, this.player.y - this.cameraY);
        }
    }

    private void drawTransition(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        if (this.nextWorld == 1 && this.nextLevel == 2 && this.nextStage == 1) {
            // The 22-pixel window at x=109 shows one cell. Each later row moves the image 22
            // pixels further left (87, 65, 43, 21) to show the next cell.
            g.setClip(109, 137, 22, 29);
            g.drawImage(this.transitionImage, 87, 137, 0);
            return;
        }
        if (this.nextWorld == 1 && this.nextLevel == 3 && this.nextStage == 1) {
            g.setClip(109, 137, 22, 29);
            g.drawImage(this.transitionImage, 65, 137, 0);
            return;
        }
        if (this.nextWorld == 1 && this.nextLevel == 4 && this.nextStage == 1) {
            g.setClip(109, 137, 22, 29);
            g.drawImage(this.transitionImage, 43, 137, 0);
            return;
        }
        if (this.nextWorld == 1 && this.nextLevel == 5 && this.nextStage == 1) {
            g.setClip(109, 137, 22, 29);
            g.drawImage(this.transitionImage, 21, 137, 0);
            return;
        }
        // Applies at any nextWorld and nextStage. The four windows show image columns from 110, 132,
        // 154 and 154. Other combinations draw only the black screen.
        if (this.nextLevel == 6) {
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

	/**
	 * Exactly one mode is painted per call, tested in this order: normal play when active and no
	 * other mode flag is set, then endingLevel, player.isRespawning, missionCleared and deathSequence.
	 */
	public final void paint(Graphics g) {
		int i;

		g.setFont(font);

		if (active && !endingLevel && !player.isRespawning && !missionCleared && !deathSequence) {
			g.setColor(0x00, 0x00, 0x00);
			// The play area is 240x304, and the strip from 304 to 320 holds the HUD drawn later.
			g.fillRect(0, 0, 240, 304);

			if (world == 1) {

				if (level != 6) {
					g.setColor(0x78, 0x78, 0xf8);
					g.fillRect(0, 0, 240, 304 - chapterBackground.getHeight());
					g.drawImage(chapterBackground, backgroundX1, 304 - chapterBackground.getHeight(), 0);
					g.drawImage(chapterBackground, backgroundX2, 304 - chapterBackground.getHeight(), 0);

				} else {
					g.setColor(0x78, 0x78, 0xf8);
					g.fillRect(0, 0, 240, 304);
					g.drawImage(bossBackgroundImages[0], 0, 0, 0);

				}
			}
			// Tiles are 16px. Columns run from cameraX / 16 up to, but not including, (cameraX +
			// 240) / 16 plus extraTileColumns, and rows work the same way with 304 and extraTileRows. With
			// cameraX at 40 that is columns 2 to 16 plus extraTileColumns. There is no bounds check, so the
			// camera must keep these indexes inside tileMap.
			for (int ty = cameraY / 16; ty < (cameraY + 304) / 16 + extraTileRows; ty++) {
				for (int tx = cameraX / 16; tx < (cameraX + 240) / 16 + extraTileColumns; tx++) {
					// Tile 0 is empty, and any other value n draws tileImages[n - 1].
					int tile = tileMap[ty][tx];
					if (tile != 0) {
						g.drawImage(tileImages[tile - 1], (tx << 4) - cameraX, (ty << 4) - cameraY, 0);
					}
				}
			}

			// doorX and doorY hold the world position of a 32x32 object. Once doorOpen
			// is set, when player.stars reaches 3, the image moves 32px left to show its second
			// frame.
			g.setClip(doorX - cameraX, doorY - cameraY, 32, 32);
			if (doorOpen) {
				g.drawImage(doorImage, doorX - 32 - cameraX, doorY - cameraY, 0);
			} else {
				g.drawImage(doorImage, doorX - cameraX, doorY - cameraY, 0);
			}
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			// world and level are 1-based. The loop counts come from pickupTypes, spriteTypes and
			// enemyKinds for the current level, so pickups, sprites and enemies must be at least
			// that long.
			for (i = 0; i < pickupTypes[world - 1][level - 1].length; i++) {
				if (!pickups[i].visible || pickups[i].finished) {
					continue;
				}

				// The cull box is 16x16 and starts 4px up and to the left.
				if (pickups[i].x - 4 < cameraX + 240
						&& pickups[i].x - 4 + 16 > cameraX
						&& pickups[i].y - 4 < cameraY + 304
						&& pickups[i].y - 4 + 16 > cameraY) {
					if (pickups[i].kind < 5) {
						pickupSprites[i].draw(g, pickups[i].x - cameraX,
								pickups[i].y - cameraY);
					}
					// Kinds 5, 6 and 7 show on the map only until the matching flag (hasKeyA,
					// hasKeyB or hasKeyC) is set, and the HUD shows them after that.
					if (pickups[i].kind == 5 && !hasKeyA) {
						g.drawImage(hudImages[6], pickups[i].x - cameraX,
								pickups[i].y - cameraY, 0);
					}
					if (pickups[i].kind == 6 && !hasKeyB) {
						g.drawImage(hudImages[7], pickups[i].x - cameraX,
								pickups[i].y - cameraY, 0);
					}
					if (pickups[i].kind == 7 && !hasKeyC) {
						g.drawImage(hudImages[8], pickups[i].x - cameraX,
								pickups[i].y - cameraY, 0);
					}
				}
			}

			for (i = 0; i < spriteTypes[world - 1][level - 1].length; i++) {
				if (sprites[i].visible && sprites[i].active) {

					if (sprites[i].posX < cameraX + 240 && sprites[i].posX + sprites[i].width + 32 > cameraX
							&& sprites[i].posY < cameraY + 304 && sprites[i].posY + sprites[i].height + 32 > cameraY) {

						if (sprites[i].type == 1) {
							g.drawImage(boxImage, sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 2) {
							// Types 2, 3 and 18 show one 16x16 frame of lockedDoorImages[0] through a
							// window at posX + 8. An image shift of 16, 0 or 32 picks frame 1, 0
							// or 2, and then lockedDoorImages[1] is drawn whole over it.
							g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
							g.drawImage(lockedDoorImages[0], sprites[i].posX + 8 - 16 - cameraX,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
							g.drawImage(lockedDoorImages[1], sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 3) {
							g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
							g.drawImage(lockedDoorImages[0], sprites[i].posX + 8 - cameraX,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
							g.drawImage(lockedDoorImages[1], sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 18) {
							g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
							g.drawImage(lockedDoorImages[0], sprites[i].posX + 8 - cameraX - 32,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
							g.drawImage(lockedDoorImages[1], sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 4) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY, 32, 32);
							if (!sprites[i].holdingPlayer) {
								// Frames in hookImage are 32px apart. animTicks % 2 picks frame 0 or 1,
								// and holdingPlayer adds 64 to use frames 2 and 3. For odd negative animTicks
								// the Java remainder is -1, which moves the image 32px right.
								g.drawImage(hookImage,
										sprites[i].posX - cameraX - ((sprites[i].animTicks % 2) << 5),
										sprites[i].posY - cameraY, 0);
							} else {
								g.drawImage(hookImage,
										sprites[i].posX - cameraX - 64 - ((sprites[i].animTicks % 2) << 5),
										sprites[i].posY - cameraY, 0);
							}
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 5) {
							g.drawImage(liftImage, sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 6) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY, 32, 32);
							if (sprites[i].pressed) {
								g.drawImage(springImage, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY - 8, 0);
							} else {
								g.drawImage(springImage, sprites[i].posX - cameraX - 32,
										sprites[i].posY - cameraY, 0);
							}
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 8) {
							g.drawImage(emptyImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 9) {
							g.drawImage(floatImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 10) {
							g.drawImage(webImage, sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 11) {
							// Types 11 to 13 slide their image left through the clip by coins.
							// Type 14 slides it up and type 24 down by coins, and types 25, 26 and
							// 27 slide it left by counter, waitTimer or bounceCount.
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(oneWayDoorImageL, sprites[i].posX - cameraX - sprites[i].coins,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 12) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(oneWayDoorImageR, sprites[i].posX - cameraX - sprites[i].coins,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 13) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(buttonImage, sprites[i].posX - cameraX - sprites[i].coins,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 14) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(slidingDoorImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY - sprites[i].coins, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 15) {
							// The object is hidden while invincible. Past state 4 it shows only on
							// odd states, for example 5 and 7 but not 6 or 8, so it flickers.
							if (!sprites[i].invincible
									&& (sprites[i].state <= 4 || sprites[i].state % 2 == 1)) {
								g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
										sprites[i].width, sprites[i].height);
								g.drawImage(vanishImage, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY, 0);
							}
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 16) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(seesawImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 17) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(turnBlockImage, sprites[i].posX - cameraX - (sprites[i].frameIndex << 4),
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 19) {
							g.drawImage(clogImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 20) {
							if (!sprites[i].paused) {
								g.drawImage(arrowUpImage, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY, 0);
							} else {
								// While paused, types 20 to 22 show fireFrames[timer % 2] twice,
								// stacked 32px apart, so the frame alternates as timer changes.
								g.drawImage(fireFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
								g.drawImage(fireFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY - 32, 0);
							}
						} else if (sprites[i].type == 21) {
							if (!sprites[i].paused) {
								g.drawImage(arrowRightImage, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY, 0);
							} else {
								g.drawImage(fireFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
								g.drawImage(fireFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY - 32, 0);
							}
						} else if (sprites[i].type == 22) {
							if (!sprites[i].paused) {
								g.drawImage(arrowDownImage, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY, 0);
							} else {
								g.drawImage(fireFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
								g.drawImage(fireFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY - 32, 0);
							}
						} else if (sprites[i].type == 24) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(weightImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY + sprites[i].coins, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 25) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(toggleSwitchImage, sprites[i].posX - cameraX - sprites[i].counter,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 26) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY, 32, 32);
							g.drawImage(toggleBlockImage, sprites[i].posX - cameraX - sprites[i].waitTimer,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 27) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY, 16, 16);
							g.drawImage(allImage, sprites[i].posX - cameraX - sprites[i].bounceCount,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
						} else if (sprites[i].type == 99 && sprites[i].pillarStanding) {
							g.drawImage(stoneImages[sprites[i].pillarFrame], sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
						}
					}

					// Type 7 is checked apart from the culling above, and only its horizontal
					// range matters. Its five pieces sit at fixed x offsets, each raised from
					// startY by its frameSequence entry, so frameSequence needs at least five
					// values.
					if (sprites[i].posX < cameraX + 240 && sprites[i].posX + sprites[i].width + 32 > cameraX
							&& sprites[i].type == 7) {
						g.drawImage(leafImages[0], sprites[i].posX + 22 - cameraX,
								sprites[i].startY - sprites[i].frameSequence[0] - cameraY, 0);
						g.drawImage(leafImages[1], sprites[i].posX + 13 - cameraX,
								sprites[i].startY - sprites[i].frameSequence[1] - cameraY, 0);
						g.drawImage(leafImages[2], sprites[i].posX + 6 - cameraX,
								sprites[i].startY - sprites[i].frameSequence[2] - cameraY, 0);
						g.drawImage(leafImages[3], sprites[i].posX - cameraX,
								sprites[i].startY - sprites[i].frameSequence[3] - cameraY, 0);
						g.drawImage(leafImages[4], sprites[i].posX + 29 - cameraX,
								sprites[i].startY - sprites[i].frameSequence[4] - cameraY, 0);
					}
				}

				// hidden but still active objects only draw their door part
				if (!sprites[i].visible && sprites[i].active) {
					if (sprites[i].type == 2) {
						g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
						g.drawImage(lockedDoorImages[0], sprites[i].posX + 8 - 16 - cameraX,
								sprites[i].posY - cameraY, 0);
						g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					}
					if (sprites[i].type == 3) {
						g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
						g.drawImage(lockedDoorImages[0], sprites[i].posX + 8 - cameraX,
								sprites[i].posY - cameraY, 0);
						g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					}
					if (sprites[i].type == 18) {
						g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
						g.drawImage(lockedDoorImages[0], sprites[i].posX + 8 - 32 - cameraX,
								sprites[i].posY - cameraY, 0);
						g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					}
				}
			}

			// Only entries that are not inactive are drawn, inside a 32x32 cull box centred on
			// x, y.
			for (i = 0; i < enemyKinds[world - 1][level - 1].length; i++) {
				if (!enemies[i].inactive
						&& enemies[i].x - 16 < cameraX + 240
						&& enemies[i].x - 16 + 32 > cameraX
						&& enemies[i].y - 16 < cameraY + 304
						&& enemies[i].y - 16 + 32 > cameraY) {
					enemySprites[i].draw(g, enemies[i].x - cameraX, enemies[i].y - cameraY);
					// Kind 8 with fuseLit set also prints its fuseCount value 28px above it.
					if (enemies[i].kind == 8 && enemies[i].fuseLit) {
						drawNumber(g, enemies[i].fuseCount, enemies[i].x - cameraX - 6,
								enemies[i].y - cameraY - 28);
					}
				}
			}

			if (level == 6) {
				g.drawImage(bossLifeBarImage, 186, 0, 0);
				g.setColor(0x00, 0xff, 0x00);
				bossSprite.draw(g, boss.x - cameraX, boss.y - cameraY);
				// The bar is 15px wide per boss life, so 3 lives give 45px.
				g.fillRect(192, 2, boss.lives * 15, 10);
				if (boss.currentState == 0) {
					if (boss.emergeTicks < 20) {
						g.setClip(boss.emergeEffectX - cameraX, 224 - cameraY, 24, 24);
						// A 24x24 window shows frame emergeTicks % 4 of the bossWarningImage strip. emergeTicks
						// 6 gives frame 2, which shifts the image 48px left.
						g.drawImage(bossWarningImage, boss.emergeEffectX - boss.emergeTicks % 4 * 24 - cameraX, 224 - cameraY, 0);
						g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					}
				} else if (boss.currentState == 3) {
					// Eight copies are drawn, so hazardX and hazardY need at least eight entries.
					for (i = 0; i < 8; i++) {
						g.drawImage(fallingObjectImages[boss.hazardFrame], boss.hazardX[i] - cameraX, boss.hazardY[i] - cameraY, 0);
					}
				}
				if (bossDefeated) {
					g.drawImage(winImage, (SCREEN_WIDTH - winImage.getWidth()) / 2,
							(304 - winImage.getHeight()) / 2, 0);
				}
			}

			if (!deathSequence) {
				drawPlayer(g);
			}

			g.drawImage(hudImages[0], 0, 304, 0);
			g.drawImage(hudImages[1], 2, 1, 0);
			g.setClip(19, 1, 8, 10);
			g.drawImage(hudImages[NUMBER_FONT_INDEX], 19 - 88, 1, 0);
			drawNumber(g, player.lives, 48 - 19, 1);

			g.drawImage(hudImages[2], 51, 1, 0);
			// Counts above 9 start 8px further left than single digits.
			if (player.coins > 9) {
				drawNumber(g, player.coins, 65, 1);
			} else {
				drawNumber(g, player.coins, 73, 1);
			}
			g.setClip(81, 1, 8, 10);
			g.drawImage(hudImages[NUMBER_FONT_INDEX], 81 - 96, 1, 0);
			// The fixed 30 is the coin threshold from collectPickups, so change both together.
			drawNumber(g, 30, 109 - 19, 1);


			// One icon is drawn per heart, 22px apart, and collectPickups caps hearts at 3.
			for (i = 0; i < player.hearts; i++) {
				g.drawImage(hudImages[3], 17 + i * 22, 308, 0);
			}
			if (hasKeyA) {
				g.drawImage(hudImages[6], 82, 304, 0);
			}
			if (hasKeyB) {
				g.drawImage(hudImages[7], 106, 304, 0);
			}
			if (hasKeyC) {
				g.drawImage(hudImages[8], 130, 304, 0);
			}

			for (i = 0; i < player.stars; i++) {
				g.drawImage(hudImages[4], 156 + i * 27, 304, 0);
			}

			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			if (helpVisible) {
				g.setColor(0xf8, 0xf8, 0xe0);
				g.fillRect(64, 96, 112, 144);
				g.drawImage(helpImage, 64, 208, 0);

				// top-left
				g.setClip(48, 80, 18, 18);
				// The right corners sit at clip x 176 while helpBackground is drawn at 140, so
				// they show image columns 36 to 53. The bottom corners likewise show rows 36 to
				// 53, and the left and top ones show 0 to 17.
				g.drawImage(helpBackground, 48, 80, 0);
				// top-right
				g.setClip(140 + 36, 80, 18, 18);
				g.drawImage(helpBackground, 140, 80, 0);
				// bottom-left
				g.setClip(48, 204 + 36, 18, 18);
				g.drawImage(helpBackground, 48, 204, 0);
				// bottom-right
				g.setClip(140 + 36, 204 + 36, 18, 18);
				g.drawImage(helpBackground, 140, 204, 0);

				// Each edge strip has a clip at 64 + 16i and the image at 46 + 16i, so it shows
				// image columns 18 to 33. Seven strips of 16px give 112px, the width of the box.
				for (i = 0; i < 7; i++) {
					g.setClip(32 + (i << 4) + 32, 80, 16, 18);
					g.drawImage(helpBackground, 14 + (i << 4) + 32, 80, 0);
					g.setClip(32 + (i << 4) + 32, 204 + 36, 16, 18);
					g.drawImage(helpBackground, 14 + (i << 4) + 32, 204, 0);
				}

				// The side strips show image rows 18 to 33 in the same way. Nine strips of 16px
				// give 144px, the height of the box.
				for (i = 0; i < 9; i++) {
					g.setClip(48, 32 + (i << 4) + 64, 18, 16);
					g.drawImage(helpBackground, 48, 14 + (i << 4) + 64, 0);
					g.setClip(140 + 36, 32 + (i << 4) + 64, 18, 16);
					g.drawImage(helpBackground, 140, 14 + (i << 4) + 64, 0);
				}

				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				g.setColor(0x00, 0x00, 0x00);
				g.drawLine(52, 192, 220, 192);

				// help text is wrapped at 18 characters per line
				String text = helpText;
				font.stringWidth("a");
				int lineHeight = font.getHeight();
				g.setFont(font);
				// Length / 18 counts full lines. With more than two, each full line is drawn and
				// then the rest, so 60 characters give three lines of 18 and one of 6. Exactly 36
				// characters draw two lines, and 37 to 53 draw 18, 18 and the rest. Text under 18
				// characters is drawn one line lower, at 105 plus lineHeight.
				if (text.length() / 18 > 2) {
					for (int line = 0; line < text.length() / 18; line++) {
						g.drawString(text.substring(line * 18, line * 18 + 18), 57, 105 + lineHeight * line, 0);
					}
					g.drawString(text.substring(text.length() / 18 * 18, text.length()), 57,
							105 + lineHeight * (text.length() / 18), 0);
				} else if (text.length() / 18 == 2) {
					g.drawString(text.substring(0, 18), 57, 105, 0);
					if (text.length() % 18 == 0) {
						g.drawString(text.substring(18, text.length()), 57, lineHeight + 105, 0);
					} else {
						g.drawString(text.substring(18, 36), 57, lineHeight + 105, 0);
						g.drawString(text.substring(36, text.length()), 57, 105 + (lineHeight << 1), 0);
					}
				} else if (text.length() / 18 == 1) {
					g.drawString(text.substring(0, 18), 57, 105, 0);
					g.drawString(text.substring(18, text.length()), 57, lineHeight + 105, 0);
				} else if (text.length() / 18 == 0) {
					g.drawString(text.substring(0, text.length()), 57, lineHeight + 105, 0);
				}

			} else {
				if (pauseMenuOpen) {
					g.drawImage(menuFrameImages[0], (SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2, 102, 0);
					// A blinkCounter % 4 of 2 or 3 moves both arrows 4px outward, so they step out
					// and back every two counts. The left arrow shows the first 16px frame of
					// menuFrameImages[1]. The right arrow is drawn 16px left of its clip, so it
					// shows the second frame.
					if (blinkCounter % 4 != 0 && blinkCounter % 4 != 1) {
						g.setClip((SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2 - 16 - 4, 104, 16, 16);
						g.drawImage(menuFrameImages[1],
								(SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2 - 16 - 4, 104, 0);
						g.setClip((SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2 + menuFrameImages[0].getWidth() + 4,
								104, 16, 16);
						g.drawImage(menuFrameImages[1],
								(SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2 - 16 + menuFrameImages[0].getWidth() + 4,
								104, 0);
					} else {
						g.setClip((SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2 - 16, 104, 16, 16);
						g.drawImage(menuFrameImages[1],
								(SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2 - 16, 104, 0);
						g.setClip((SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2 + menuFrameImages[0].getWidth(), 104, 16, 16);
						g.drawImage(menuFrameImages[1],
								(SCREEN_WIDTH - menuFrameImages[0].getWidth()) / 2 - 16 + menuFrameImages[0].getWidth(), 104, 0);
					}
					g.setClip(0, 0, 240, 304);
					// The dialog is centred on the width of frame 0, so every frame needs that
					// width. The clip stays at height 304, so the HUD is not covered.
					g.drawImage(menuLabelImages[menuSelection], (SCREEN_WIDTH - menuLabelImages[0].getWidth()) / 2, 104, 0);
				}
			}

			// The sound prompt is painted last, so it covers the whole screen, including the HUD.
			if (soundPromptOpen) {
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				g.setColor(0x00, 0x00, 0x00);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

				g.setColor(0xff, 0xff, 0xff);
				g.drawString("Sound?", (SCREEN_WIDTH - font.stringWidth("Sound?")) / 2, 20, 0);
				g.setColor(0xff, 0x00, 0x00);
				g.drawString("Yes", 10, 290, 0);
				g.setColor(0x00, 0xff, 0x00);
				g.drawString("No", 210, 290, 0);

			}

		} else if (endingLevel) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, 240, 304);
			if (endingTimer < 25) {
				g.setColor(0xff, 0x00, 0x00);
				// The bar grows 4px per tick inside a 100px outline, reaching 96px at 24. A value
				// of 25 ends the level instead.
				g.fillRect(70, 148, endingTimer << 2, 8);
				g.setColor(0xff, 0xff, 0xff);
				g.drawRect(70, 148, 100, 8);
			} else {
				if (!gameMain.gameScreen.useAlternateStory) {
					gameMain.gameScreen.screenState = 2;
				} else {
					gameMain.gameScreen.screenState = 4;
				}
				gameMain.gameScreen.running = true;
				gameMain.gameScreen.active = true;
				endingTimer = 0;
				gameMain.gameScreen.drawEnabled = true;
				gameMain.gameScreen.gameThread = new Thread(gameMain.gameScreen);
				gameMain.gameScreen.gameThread.start();

				// Every level asset is dropped and collected before gameScreen.loadImages(), so
				// that memory is free for the next screen. Afterwards player is null, so paint
				// must not reach the first branch or the player.isRespawning test while it stays
				// null.
				bossBackgroundImages = null;
				chapterBackground = null;
				bossLifeBarImage = null;
				tileSheet = null;
				tileImages = null;
				tileMap = null;
				logicMap = null;
				playerImages = null;
				enemyImages = null;
				pickupImages = null;
				finalBossImages = null;

				bossWarningImage = null;
				fallingObjectImages = null;
				player = null;
				enemies = null;

				pickups = null;
				sprites = null;


				playerSprite = null;
				enemySprites = null;
				pickupSprites = null;
				bossSprite = null;
				helpImage = null;
				helpBackground = null;
				hudImages = null;
				doorImage = null;
				boxImage = null;
				lockedDoorImages = null;
				hookImage = null;



				leafImages = null;
				liftImage = null;
				springImage = null;
				emptyImage = null;
				floatImage = null;
				webImage = null;
				oneWayDoorImageL = null;
				oneWayDoorImageR = null;
				buttonImage = null;
				slidingDoorImage = null;
				vanishImage = null;
				seesawImage = null;
				transitionImage = null;
				menuFrameImages = null;
				menuLabelImages = null;
				winImage = null;
				gameOverImages = null;


				turnBlockImage = null;
				clogImage = null;
				arrowUpImage = null;
				arrowRightImage = null;
				arrowDownImage = null;

				weightImage = null;
				toggleSwitchImage = null;
				toggleBlockImage = null;
				allImage = null;

				fireFrames = null;
				stoneImages = null;

				System.gc();
				gameMain.gameScreen.loadImages();
				gameMain.showScreen(gameMain.gameScreen);

				running = false;
				gameThread = null;
				endingLevel = false;
				gameMain.gameScreen.missionController = null;
				System.gc();

				if (gameMain.gameScreen.soundOn) {
					gameMain.musicPlayer.openTrack("/My_Home_PS2.mid");
					gameMain.musicPlayer.startLoop(100);
				} else {
					gameMain.musicPlayer.stopPlayback();
				}

			}
		} else if (player.isRespawning) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			if (!deathSequence) {
				drawPlayer(g);
			}
		} else if (missionCleared) {
			drawTransition(g);
		} else if (deathSequence) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawImage(gameOverImages[0], 104, 123, 0);
			g.setClip(106, 107, 32, 16);
			// deathTimer % 6 / 2 cycles 0,0,1,1,2,2 and picks a 32px frame. The +2 lines frame f
			// up with the clip at 106: deathTimer 4 puts the image at 42, so its third frame fills
			// the window.
			g.drawImage(gameOverImages[1], 104 - ((deathTimer % 6 / 2) << 5) + 2, 107, 0);
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}

	}


	/**
	 * Advances every visible, unfinished pickup. On first contact its effect applies and pickedUp
	 * is set. After that, pickupTicks counts up to 12 and the pickup becomes finished, which hides it,
	 * so each pickup is collected once and disappears after 12 calls.
	 */
	private void collectPickups() {
		for (int i = 0; i < pickupTypes[world - 1][level - 1].length; i++) {

			if (pickups[i].visible && !pickups[i].finished) {
				pickupSprites[i].update();
				if (!pickups[i].pickedUp) {
					// x and y serve as the player's position, with a 32x32 box
					// starting 16px left and 25px up.
					if (rectsIntersect(player.x - 16, player.y - 25, 32, 32, pickups[i].x - 4,
							pickups[i].y - 4, 16, 16)) {
						if (pickups[i].kind == 0 || pickups[i].kind == 1) {
							pickupSprites[i].setAnimation(13, 0);
							pickups[i].pickedUp = true;
							if (pickups[i].kind == 0) {
								player.coins++;
							} else if (pickups[i].kind == 1) {
								player.coins += 5;
							}
							// every 30 coins give an extra life
							if (player.coins >= 30) {
								player.coins = 0;
								if (player.lives < 9) {
									player.lives++;
								}
							}
						} else if (pickups[i].kind == 2) {
							pickupSprites[i].setAnimation(13, 0);
							pickups[i].pickedUp = true;
							// level has no cap here. Each point adds a HUD icon 27px apart from x
							// 156, and reaching 3 sets doorOpen.
							player.stars++;
							if (player.stars == 3) {
								doorOpen = true;
							}
						} else if (pickups[i].kind == 3) {
							pickupSprites[i].setAnimation(12, 0);
							pickups[i].pickedUp = true;
							if (player.hearts < 3) {
								player.hearts++;
							}
						} else if (pickups[i].kind == 4) {
							pickupSprites[i].setAnimation(12, 0);
							pickups[i].pickedUp = true;
							if (player.lives < 9) {
								player.lives++;
							}
						} else if (pickups[i].kind == 5) {
							// Kinds 5 to 7 skip the animation change, and their flags hide the map
							// icon and show the HUD one.
							pickups[i].pickedUp = true;
							hasKeyA = true;
						} else if (pickups[i].kind == 6) {
							pickups[i].pickedUp = true;
							hasKeyB = true;
						} else if (pickups[i].kind == 7) {
							pickups[i].pickedUp = true;
							hasKeyC = true;
						}
					}
				} else {
					// pickupTicks counts here and must be at most 12 when pickedUp is
					// set, or it never equals 12 and the pickup never finishes.
					pickups[i].pickupTicks = pickups[i].pickupTicks + 1;
					if (pickups[i].pickupTicks == 12) {
						pickups[i].pickupTicks = 0;
						pickups[i].finished = true;
					}
				}
			}
		}
	}

    private void updateSprites() {
        for (int id = 0; id < spriteTypes[world - 1][level - 1].length; id++) {
            int otherId;
            if (sprites[id].active && sprites[id].visible) {
                if (sprites[id].type == 7) {
                    // Grows upwards while no solid tile (64) is above it.
                    if (logicMap[sprites[id].posY / 16 - 3][sprites[id].posX / 16] != 64
                            && logicMap[sprites[id].posY / 16 - 3][sprites[id].posX / 16 + 1] != 64) {
                        sprites[id].posY = sprites[id].posY - 8;
                        sprites[id].height = sprites[id].height + 8;
                    }

                    otherId = 0;
                    while (otherId < spriteTypes[world - 1][level - 1].length) {
                        if (sprites[otherId].active && sprites[otherId].visible) {
                            if (sprites[otherId].type == 1 || sprites[otherId].type == 20 || sprites[otherId].type == 19 || sprites[otherId].type == 21 || sprites[otherId].type == 22) {
                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[otherId].posX, sprites[otherId].posY, sprites[otherId].width, sprites[otherId].height)) {
                                    sprites[id].height = 64;
                                    sprites[id].posY = sprites[id].startY;

                                    if (player.isRidingLeaf) {
                                        sprites[id].reachedTop = false;
                                        sprites[id].carryingPlayer = false;
                                    }
                                }
                            }

                            if (sprites[otherId].type == 9) {
                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[otherId].posX - 32, sprites[otherId].posY, sprites[otherId].width + 48, sprites[otherId].height)) {
                                    sprites[id].height = 64;
                                    sprites[id].posY = sprites[id].startY;
                                    if (player.isRidingLeaf) {
                                        player.isRidingLeaf = false;
                                        player.isOnLeafTop = false;
                                        sprites[id].reachedTop = false;
                                        sprites[id].carryingPlayer = false;
                                    }
                                }
                            }

                            if (sprites[otherId].type == 26) {
                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[otherId].posX, sprites[otherId].posY, sprites[otherId].width, sprites[otherId].height)) {
                                    if (sprites[otherId].waitTimer == 0) {
                                        sprites[id].height = sprites[id].startY - sprites[otherId].posY - sprites[otherId].height;
                                        sprites[id].posY = (sprites[otherId].posY + sprites[otherId].height) + 32;
                                    }
                                }
                            }
                        }
                        otherId = otherId + 1;
                    }

                    int pieceIndex = 0;
                    while (pieceIndex < 5) {
                        if (sprites[id].frameSequence[pieceIndex] > sprites[id].height - 48) {
                            if (pieceIndex == 0) {
                                sprites[id].frameSequence[pieceIndex] = 1;
                            } else if (pieceIndex == 1) {
                                sprites[id].frameSequence[pieceIndex] = 2;
                            } else if (pieceIndex == 2) {
                                sprites[id].frameSequence[pieceIndex] = 3;
                            } else if (pieceIndex == 3) {
                                sprites[id].frameSequence[pieceIndex] = 4;
                            } else if (pieceIndex == 4) {
                                sprites[id].frameSequence[pieceIndex] = 5;
                            }
                        } else {
                            if (pieceIndex == 0) {
                                sprites[id].frameSequence[pieceIndex] = sprites[id].frameSequence[pieceIndex] + 10;
                            } else if (pieceIndex == 1) {
                                sprites[id].frameSequence[pieceIndex] = sprites[id].frameSequence[pieceIndex] + 11;
                            } else if (pieceIndex == 2) {
                                sprites[id].frameSequence[pieceIndex] = sprites[id].frameSequence[pieceIndex] + 12;
                            } else if (pieceIndex == 3) {
                                sprites[id].frameSequence[pieceIndex] = sprites[id].frameSequence[pieceIndex] + 13;
                            } else if (pieceIndex == 4) {
                                sprites[id].frameSequence[pieceIndex] = sprites[id].frameSequence[pieceIndex] + 14;
                            }
                        }
                        pieceIndex = pieceIndex + 1;
                    }

                    if (!player.isCarrying || player.carriedSpriteIndex == -1) {
                        if (!sprites[id].reachedTop) {
                            if (rectsIntersect(player.x - 16, player.y - 25, 32, 1, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height - 64)) {
                                player.isMovingLeft = false;
                                player.isMovingRight = false;
                                keyHeld = false;
                                player.isPathClear = false;
                                player.isRising = false;
                                player.riseTicks = 0;
                                player.throwRiseBonus = 0;
                                player.springRiseBonus = 0;
                                player.isOnLine = false;
                                if (!player.isRidingLeaf) {

                                    if (player.facing == 2) {
                                        if (player.isCarrying) {
                                            action = 46;
                                        } else {
                                            action = 44;
                                        }
                                        if (player.x > sprites[id].posX + 32) {
                                            player.x = player.x - 24;
                                            if (cameraX > 24) {
                                                cameraX = cameraX - 24;
                                            }
                                        }
                                    } else if (player.facing == 3) {
                                        if (player.isCarrying) {
                                            action = 47;
                                        } else {
                                            action = 45;
                                        }
                                        if (player.x < sprites[id].posX) {
                                            player.x = player.x + 24;
                                            if (cameraX + 240 < (mapWidth << 4) - 24) {
                                                cameraX = cameraX + 24;
                                            }
                                        }
                                    }
                                    player.setActionAnimation(action);
                                }

                                player.isRidingLeaf = true;
                                sprites[id].carryingPlayer = true;
                            }
                            if (rectsIntersect(player.x - 16, player.y - 25 + 32, 32, 1, sprites[id].posX, sprites[id].posY, sprites[id].width, 1)) {
                                if (sprites[id].carryingPlayer) {
                                    if (player.isRidingLeaf) {
                                        player.isRidingLeaf = false;
                                        player.isOnLeafTop = true;
                                    }
                                }
                            } else {
                                if (!rectsIntersect(player.x - 16, player.y - 25 + 32, 32, 1, sprites[id].posX, sprites[id].posY, sprites[id].width, 1)) {
                                    if (sprites[id].carryingPlayer) {
                                        if (player.isOnLeafTop) {
                                            player.isOnLeafTop = false;
                                            sprites[id].carryingPlayer = false;
                                            sprites[id].reachedTop = false;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (sprites[id].reachedTop) {
                                if (!rectsIntersect(player.x - 16, player.y - 25 + 32, 32, 1, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                                    if (sprites[id].carryingPlayer) {
                                        if (player.isOnLeafTop) {
                                            player.isOnLeafTop = false;
                                            sprites[id].carryingPlayer = false;
                                            sprites[id].reachedTop = false;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (sprites[id].carryingPlayer) {
                        if (player.isRidingLeaf) {

                            player.y = player.y - 8;

                            if (player.isCarrying) {
                                if (player.carriedEnemyIndex >= 0) {
                                    enemies[player.carriedEnemyIndex].x = player.x;
                                    enemies[player.carriedEnemyIndex].y = player.y - 32;
                                }
                            }

                            player.idleTicks = 0;
                            otherId = 0;
                            while (otherId < spriteTypes[world - 1][level - 1].length) {
                                if (sprites[otherId].active && sprites[otherId].visible) {
                                    if (sprites[otherId].type == 8) {
                                        if (rectsIntersect(player.x - 16, player.y - 25 - 16, 32, 1, sprites[otherId].posX, sprites[otherId].posY, sprites[otherId].width, 1)) {
                                            sprites[id].reachedTop = true;

                                            if (player.isRidingLeaf) {
                                                player.isRidingLeaf = false;
                                                player.isOnLeafTop = true;
                                            }
                                        }
                                    } else if (sprites[otherId].type == 26) {
                                        if (rectsIntersect(player.x - 16, player.y - 25 - 16, 32, 1, sprites[otherId].posX, sprites[otherId].posY, sprites[otherId].width, 32)) {
                                            if (sprites[otherId].waitTimer == 0) {
                                                sprites[id].height = sprites[id].startY - sprites[otherId].posY - sprites[otherId].height;
                                                sprites[id].posY = (sprites[otherId].posY + sprites[otherId].height) + 32;
                                                sprites[id].reachedTop = true;

                                                if (player.isRidingLeaf) {
                                                    player.isRidingLeaf = false;
                                                    player.isOnLeafTop = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                otherId = otherId + 1;
                            }

                        } else if (player.isOnLeafTop) {
                            player.idleTicks = 0;
                        }
                    }
                }

                if (sprites[id].type == 5) {
                    if (sprites[id].movingUp) {
                        sprites[id].moveUp(sprites[id].liftTopY);
                    } else {
                        sprites[id].moveDown(sprites[id].liftBottomY);
                    }
                }

                if (sprites[id].type == 9) {
                    if (sprites[id].movingLeft) {
                        sprites[id].moveLeft(0);
                    } else {
                        sprites[id].moveRight(0);
                    }
                }

                if (sprites[id].type == 10) {
                    if (sprites[id].movingLeft) {
                        sprites[id].moveLeft(0);
                    } else {
                        sprites[id].moveRight(0);
                    }
                }

                if (sprites[id].type == 4) {
                    if (!player.isCarrying) {
                        if (rectsIntersect(player.x - 16, player.y - 25, 16, 16, sprites[id].posX, sprites[id].posY + 32, 1, 1)) {
                            player.isRising = false;
                            player.riseTicks = 0;
                            player.throwRiseBonus = 0;
                            player.springRiseBonus = 0;

                            if (player.facing == 3) {
                                action = 49;
                            } else if (player.facing == 2) {
                                action = 48;
                            }
                            player.setActionAnimation(action);
                            keyHeld = false;
                            player.isMovingLeft = false;
                            player.isMovingRight = false;
                            player.isHanging = true;
                            player.x = sprites[id].posX + 16;
                            player.y = sprites[id].posY + 32 + 16 - 7;
                            sprites[id].holdingPlayer = true;
                        } else {
                            sprites[id].holdingPlayer = false;
                        }
                    }
                    if (sprites[id].animTicks < 9) {
                        sprites[id].animTicks = sprites[id].animTicks + 1;
                    } else {
                        sprites[id].animTicks = 0;
                    }
                }

                if (sprites[id].type == 13) {
                    if (action == 17) {
                        if (rectsIntersect(player.x - 16 + 32, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (sprites[id].coins == 0) {
                                sprites[id].coins = 16;
                                sprites[id + 1].pushing = true;

                                if (world == 1 && level == 2 && stage == 3) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 2 && stage == 4) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                }
                            }
                        }
                    } else if (action == 16) {
                        if (rectsIntersect(player.x - 16 - 24, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (sprites[id].coins == 0) {
                                sprites[id].coins = 16;
                                sprites[id + 1].pushing = true;

                                if (world == 1 && level == 2 && stage == 4) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 3 && stage == 4) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 4 && stage == 2) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 5 && stage == 3) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 5 && stage == 4) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                }
                            }
                        }
                    }
                    if (sprites[id].sliding) {
                        if (sprites[id].health < 100) {
                            sprites[id].health++;
                        } else {
                            sprites[id].sliding = false;
                            sprites[id].health = 0;
                            sprites[id].coins = 0;
                            sprites[id + 1].pushing = false;
                        }
                    }
                }

                if (sprites[id].type == 14) {
                    if (sprites[id].pushing) {
                        if (sprites[id].coins < 32) {
                            sprites[id].coins = sprites[id].coins + 4;
                        }
                    } else {
                        if (sprites[id].coins > 0) {
                            sprites[id].coins = sprites[id].coins - 4;
                        }
                    }
                }

                if (sprites[id].type == 15) {
                    if (sprites[id].pushing) {
                        if (sprites[id].state < 32) {
                            sprites[id].state++;
                        } else {
                            sprites[id].state = 0;
                            sprites[id].invincible = true;
                            sprites[id].pushing = false;
                        }
                    }

                    if (sprites[id].invincible) {
                        if (sprites[id].state < 32) {
                            sprites[id].state++;
                        } else {
                            sprites[id].state = 0;
                            sprites[id].invincible = false;
                        }
                    }

                    if (sprites[id].movingUp) {
                        sprites[id].moveUp(sprites[id].liftTopY);
                    } else {
                        sprites[id].moveDown(sprites[id].liftBottomY);
                    }
                }

                if (sprites[id].type == 16) {
                    if (sprites[id].collected) {
                        if (sprites[id].height < 80) {
                            sprites[id].height = sprites[id].height + 8;
                            sprites[id].posY = sprites[id].posY - 8;
                        }
                    } else if (sprites[id].shielded) {
                        if (sprites[id].height > 8) {
                            sprites[id].height = sprites[id].height - 8;
                            sprites[id].posY = sprites[id].posY + 8;
                        }
                    } else {
                        // settle back to the resting height of 48
                        if (sprites[id].height < 48) {
                            sprites[id].height = sprites[id].height + 8;
                            sprites[id].posY = sprites[id].posY - 8;
                        } else if (sprites[id].height > 48) {
                            sprites[id].height = sprites[id].height - 8;
                            sprites[id].posY = sprites[id].posY + 8;
                        }
                    }
                }

                if (sprites[id].type == 17) {
                    if (action == 17) {
                        if (rectsIntersect(player.x - 16 + 32, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            action = 1;
                            player.setActionAnimation(action);

                            savedCameraX = cameraX;
                            savedCameraY = cameraY;
                            if (world == 1 && level == 3) {
                                if (sprites[17].frameIndex < 3) {
                                    sprites[17].frameIndex++;
                                } else {
                                    sprites[17].frameIndex = 0;
                                }

                                if (sprites[id].frameIndex == 1) {
                                    enterStage(1, 3, 5);
                                } else if (sprites[id].frameIndex == 2) {
                                    enterStage(1, 3, 6);
                                } else if (sprites[id].frameIndex == 3) {
                                    enterStage(1, 3, 7);
                                } else if (sprites[id].frameIndex == 0) {
                                    enterStage(1, 3, 4);
                                }
                            }
                            player.x = sprites[id].posX;
                            player.y = sprites[id].posY - 7;

                            cameraX = savedCameraX;
                            cameraY = savedCameraY;
                        }
                    } else if (action == 16) {
                        if (rectsIntersect(player.x - 16 - 24, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            action = 0;
                            player.setActionAnimation(action);
                            savedCameraX = cameraX;
                            savedCameraY = cameraY;
                            if (world == 1 && level == 3) {
                                if (sprites[17].frameIndex < 3) {
                                    sprites[17].frameIndex++;
                                } else {
                                    sprites[17].frameIndex = 0;
                                }

                                if (sprites[id].frameIndex == 1) {
                                    enterStage(1, 3, 5);
                                } else if (sprites[id].frameIndex == 2) {
                                    enterStage(1, 3, 6);
                                } else if (sprites[id].frameIndex == 3) {
                                    enterStage(1, 3, 7);
                                } else if (sprites[id].frameIndex == 0) {
                                    enterStage(1, 3, 4);
                                }
                            }
                            player.x = sprites[id].posX;
                            player.y = sprites[id].posY - 7;

                            cameraX = savedCameraX;
                            cameraY = savedCameraY;
                        }
                    }
                }

                if (sprites[id].type == 1 || sprites[id].type == 20 || sprites[id].type == 21 || sprites[id].type == 22) {

                    if (!sprites[id].paused) {
                        if (action == 17) {
                            if (rectsIntersect(player.x - 16 + 32, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                                action = 19;
                                player.setActionAnimation(action);
                                player.carriedSpriteIndex = id;
                                sprites[id].carried = true;
                                if (sprites[id].pinningEnemy) {
                                    sprites[id].pinningEnemy = false;
                                    enemies[sprites[id].pinnedEnemyIndex].pinned = false;
                                    enemies[sprites[id].pinnedEnemyIndex].facing = 0;
                                    sprites[id].pinnedEnemyIndex = 0;
                                }
                                if (!player.isOnSeesaw) {
                                    if (sprites[id].hidden) {
                                        sprites[id].hidden = false;
                                        releaseSeesaw(sprites[id].seesawIndex);
                                        sprites[sprites[id].seesawIndex].hidden = false;
                                        sprites[id].seesawIndex = -1;
                                        return;
                                    }
                                } else {
                                    if (sprites[id].hidden) {
                                        sprites[id].hidden = false;
                                        sprites[sprites[id].seesawIndex].hidden = false;
                                        sprites[id].seesawIndex = -1;
                                        if (world == 1 && level == 4 && stage == 5) {
                                            releaseSeesaw(23);
                                        }
                                        return;
                                    }
                                }
                                break;
                            }
                        } else if (action == 16) {
                            if (rectsIntersect(player.x - 16 - 24, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                                action = 18;
                                player.setActionAnimation(action);
                                player.carriedSpriteIndex = id;
                                sprites[id].carried = true;
                                if (sprites[id].pinningEnemy) {
                                    sprites[id].pinningEnemy = false;
                                    enemies[sprites[id].pinnedEnemyIndex].pinned = false;
                                    enemies[sprites[id].pinnedEnemyIndex].facing = 0;
                                    sprites[id].pinnedEnemyIndex = 0;
                                }
                                if (!player.isOnSeesaw) {
                                    if (sprites[id].hidden) {
                                        sprites[id].hidden = false;
                                        releaseSeesaw(sprites[id].seesawIndex);
                                        sprites[sprites[id].seesawIndex].hidden = false;
                                        sprites[id].seesawIndex = -1;
                                        return;
                                    }
                                } else {
                                    if (sprites[id].hidden) {
                                        sprites[id].hidden = false;
                                        sprites[sprites[id].seesawIndex].hidden = false;
                                        sprites[id].seesawIndex = -1;
                                        if (world == 1 && level == 4 && stage == 5) {
                                            releaseSeesaw(23);
                                        }
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        if (sprites[id].timer < 24) {
                            if (sprites[id].type == 20) {
                                sprites[id].posY = sprites[id].posY - 4;
                            } else if (sprites[id].type == 21) {
                                sprites[id].posX = sprites[id].posX + 4;
                            } else if (sprites[id].type == 22) {
                                sprites[id].posY = sprites[id].posY + 4;
                            }
                            sprites[id].timer = sprites[id].timer + 1;

                            otherId = 0;
                            while (otherId < spriteTypes[world - 1][level - 1].length) {
                                if (sprites[otherId].active && sprites[otherId].visible && id != otherId) {
                                    if (rectsIntersect(sprites[id].posX, sprites[id].posY, 32, 32, sprites[otherId].posX, sprites[otherId].posY, sprites[otherId].width, sprites[otherId].height)) {
                                        if (sprites[otherId].type == 19) {
                                            sprites[otherId].visible = false;
                                            sprites[otherId].removed = true;
                                        } else if (sprites[otherId].type == 13) {
                                            if (world == 1 && level == 2 && stage == 3) {
                                                sprites[otherId].coins = 16;
                                                sprites[otherId + 1].pushing = true;
                                                sprites[otherId].sliding = true;
                                                sprites[otherId].health = 0;
                                            } else {
                                                sprites[otherId].coins = 16;
                                                sprites[otherId + 1].pushing = true;
                                            }
                                        } else if (sprites[otherId].type == 20) {
                                            if (!sprites[otherId].paused) {
                                                sprites[otherId].paused = true;
                                                sprites[otherId].timer = 0;
                                                sprites[otherId].thrown = false;

                                                System.out.println("xas");
                                                if (sprites[otherId].hidden) {
                                                    System.out.println("hyhj");
                                                    sprites[otherId].hidden = false;
                                                    sprites[sprites[otherId].seesawIndex].hidden = false;
                                                    sprites[otherId].seesawIndex = -1;

                                                    if (world == 1 && level == 5 && stage == 5) {
                                                        releaseSeesaw(20);
                                                    }
                                                }
                                            }
                                        } else if (sprites[otherId].type == 21) {
                                            if (!sprites[otherId].paused) {
                                                sprites[otherId].paused = true;
                                                sprites[otherId].timer = 0;
                                                sprites[otherId].thrown = false;
                                            }
                                        } else if (sprites[otherId].type == 22) {
                                            if (!sprites[otherId].paused) {
                                                sprites[otherId].paused = true;
                                                sprites[otherId].timer = 0;
                                                sprites[otherId].thrown = false;
                                            }
                                        }
                                    }
                                }
                                otherId = otherId + 1;
                            }
                        } else {
                            sprites[id].paused = false;
                            sprites[id].visible = false;
                            sprites[id].timer = 0;
                        }
                    }
                }

                if (sprites[id].type == 24) {
                    otherId = 0;
                    while (otherId < spriteTypes[world - 1][level - 1].length) {
                        if (sprites[otherId].active && sprites[otherId].visible && id != otherId) {
                            if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[otherId].posX, sprites[otherId].posY, sprites[otherId].width, sprites[otherId].height)) {
                                if (sprites[otherId].type == 1 || sprites[otherId].type == 20 || sprites[otherId].type == 21 || sprites[otherId].type == 22) {
                                    sprites[id].coins = 4;
                                    sprites[id + 1].pushing = true;
                                    sprites[id].locked = true;
                                    sprites[otherId].posY = sprites[id].posY - 16;
                                    break;
                                }
                            } else {
                                if (sprites[otherId].type == 1 || sprites[otherId].type == 20 || sprites[otherId].type == 21 || sprites[otherId].type == 22) {
                                    if (sprites[id].locked) {
                                        sprites[id].locked = false;
                                    }
                                }
                            }
                        }
                        otherId = otherId + 1;
                    }
                    otherId = 0;
                    while (otherId < enemyKinds[world - 1][level - 1].length) {
                        if (!enemies[otherId].inactive) {
                            if (rectsIntersect(sprites[id].posX, sprites[id].posY, 24, 24, enemies[otherId].x - 16, enemies[otherId].y - 16, 32, 32)) {
                                if (enemies[otherId].fuseLit) {
                                    sprites[id].coins = 4;
                                    sprites[id + 1].pushing = true;
                                    sprites[id].locked = true;
                                    break;
                                }
                            } else {
                                if (enemies[otherId].fuseLit) {
                                    if (sprites[id].locked) {
                                        sprites[id].locked = false;
                                    }
                                }
                            }
                        }
                        otherId = otherId + 1;
                    }
                }

                if (sprites[id].type == 25) {
                    if (action == 17) {
                        if (rectsIntersect(player.x - 16 + 32, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (!player.hasToggledSwitch) {
                                if (world == 1 && level == 4 && stage == 1) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[1].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[1].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 4 && stage == 2) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[3].waitTimer = 0;
                                        sprites[4].waitTimer = 0;
                                        sprites[5].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[3].waitTimer = 32;
                                        sprites[4].waitTimer = 32;
                                        sprites[5].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 4 && stage == 4) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[12].waitTimer = 0;
                                        sprites[18].waitTimer = 0;
                                        sprites[19].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[12].waitTimer = 32;
                                        sprites[18].waitTimer = 32;
                                        sprites[19].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 4 && stage == 5) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[13].waitTimer = 32;
                                        sprites[22].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[13].waitTimer = 0;
                                        sprites[22].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 4 && stage == 6) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[35].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[35].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 5 && stage == 2) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[0].waitTimer = 32;
                                        sprites[1].waitTimer = 0;
                                        sprites[5].waitTimer = 32;
                                        sprites[6].waitTimer = 0;
                                        sprites[7].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[0].waitTimer = 0;
                                        sprites[1].waitTimer = 32;
                                        sprites[5].waitTimer = 0;
                                        sprites[6].waitTimer = 32;
                                        sprites[7].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 5 && stage == 3) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[12].waitTimer = 32;
                                        sprites[13].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[12].waitTimer = 0;
                                        sprites[13].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 5 && stage == 4) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[16].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[16].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 5 && stage == 5) {
                                    if (id == 18) {
                                        if (sprites[id].counter == 0) {
                                            sprites[id].counter = 16;
                                            sprites[id].enabled = false;
                                            sprites[19].waitTimer = 32;
                                            player.hasToggledSwitch = true;
                                            disableLevelSwitches();
                                        } else {
                                            sprites[id].counter = 0;
                                            sprites[id].enabled = true;
                                            sprites[19].waitTimer = 0;
                                            player.hasToggledSwitch = true;
                                            enableLevelSwitches();
                                        }
                                    } else if (id == 26) {
                                        if (sprites[id].counter == 0) {
                                            sprites[id].counter = 16;
                                            sprites[id].enabled = false;
                                            sprites[27].waitTimer = 32;
                                            sprites[28].waitTimer = 0;
                                            player.hasToggledSwitch = true;
                                            disableLevelSwitches();
                                        } else {
                                            sprites[id].counter = 0;
                                            sprites[id].enabled = true;
                                            sprites[27].waitTimer = 0;
                                            sprites[28].waitTimer = 32;
                                            player.hasToggledSwitch = true;
                                            enableLevelSwitches();
                                        }
                                    }
                                } else if (world == 1 && level == 5 && stage == 6) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[31].waitTimer = 32;
                                        sprites[32].waitTimer = 0;
                                        sprites[33].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[31].waitTimer = 0;
                                        sprites[32].waitTimer = 32;
                                        sprites[33].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                }
                            }
                        }
                    } else if (action == 16) {
                        if (rectsIntersect(player.x - 16 - 24, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (!player.hasToggledSwitch) {
                                if (world == 1 && level == 4 && stage == 1) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[1].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[1].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 4 && stage == 2) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[3].waitTimer = 0;
                                        sprites[4].waitTimer = 0;
                                        sprites[5].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[3].waitTimer = 32;
                                        sprites[4].waitTimer = 32;
                                        sprites[5].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 4 && stage == 4) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[12].waitTimer = 0;
                                        sprites[18].waitTimer = 0;
                                        sprites[19].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[12].waitTimer = 32;
                                        sprites[18].waitTimer = 32;
                                        sprites[19].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 4 && stage == 5) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[13].waitTimer = 32;
                                        sprites[22].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[13].waitTimer = 0;
                                        sprites[22].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 4 && stage == 6) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[35].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[35].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 5 && stage == 2) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[0].waitTimer = 32;
                                        sprites[1].waitTimer = 0;
                                        sprites[5].waitTimer = 32;
                                        sprites[6].waitTimer = 0;
                                        sprites[7].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[0].waitTimer = 0;
                                        sprites[1].waitTimer = 32;
                                        sprites[5].waitTimer = 0;
                                        sprites[6].waitTimer = 32;
                                        sprites[7].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 5 && stage == 3) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[12].waitTimer = 32;
                                        sprites[13].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[12].waitTimer = 0;
                                        sprites[13].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 5 && stage == 4) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[16].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[16].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                } else if (world == 1 && level == 5 && stage == 5) {
                                    if (id == 18) {
                                        if (sprites[id].counter == 0) {
                                            sprites[id].counter = 16;
                                            sprites[id].enabled = false;
                                            sprites[19].waitTimer = 32;
                                            player.hasToggledSwitch = true;
                                            disableLevelSwitches();
                                        } else {
                                            sprites[id].counter = 0;
                                            sprites[id].enabled = true;
                                            sprites[19].waitTimer = 0;
                                            player.hasToggledSwitch = true;
                                            enableLevelSwitches();
                                        }
                                    } else if (id == 26) {
                                        if (sprites[id].counter == 0) {
                                            sprites[id].counter = 16;
                                            sprites[id].enabled = false;
                                            sprites[27].waitTimer = 32;
                                            sprites[28].waitTimer = 0;
                                            player.hasToggledSwitch = true;
                                            disableLevelSwitches();
                                        } else {
                                            sprites[id].counter = 0;
                                            sprites[id].enabled = true;
                                            sprites[27].waitTimer = 0;
                                            sprites[28].waitTimer = 32;
                                            player.hasToggledSwitch = true;
                                            enableLevelSwitches();
                                        }
                                    }
                                } else if (world == 1 && level == 5 && stage == 6) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[31].waitTimer = 32;
                                        sprites[32].waitTimer = 0;
                                        sprites[33].waitTimer = 32;
                                        player.hasToggledSwitch = true;
                                        disableLevelSwitches();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[31].waitTimer = 0;
                                        sprites[32].waitTimer = 32;
                                        sprites[33].waitTimer = 0;
                                        player.hasToggledSwitch = true;
                                        enableLevelSwitches();
                                    }
                                }
                            }
                        }
                    }
                }

                if (sprites[id].type == 26) {
                    if (sprites[id].waitTimer == 0) {
                        sprites[id].width = 32;
                        sprites[id].height = 32;
                    } else if (sprites[id].waitTimer == 32) {
                        sprites[id].width = 0;
                        sprites[id].height = 0;
                    }
                }

                if (sprites[id].type == 27) {
                    if (action == 17) {
                        if (rectsIntersect(player.x - 16 + 32, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (sprites[id].bounceCount == 0) {
                                sprites[id].bounceCount = 16;
                            }
                        }
                    } else if (action == 16) {
                        if (rectsIntersect(player.x - 16 - 24, player.y - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (sprites[id].bounceCount == 0) {
                                sprites[id].bounceCount = 16;
                            }
                        }
                    }
                    if (sprites[id].bounceCount == 16) {
                        if (sprites[id].hitCount < 50) {
                            sprites[id].hitCount = sprites[id].hitCount + 1;
                        } else {
                            sprites[id].hitCount = 0;
                            sprites[id].bounceCount = 0;
                        }
                    }

                    // all three switches hit at once: lock them and open the linked object
                    if (world == 1 && level == 4 && stage == 5) {
                        if (sprites[29].bounceCount == 16 && sprites[30].bounceCount == 16 && sprites[28].bounceCount == 16) {
                            sprites[29].bounceCount = 32;
                            sprites[30].bounceCount = 32;
                            sprites[28].bounceCount = 32;
                        } else if (sprites[29].bounceCount == 32 && sprites[30].bounceCount == 32 && sprites[28].bounceCount == 32) {
                            sprites[31].pushing = true;
                        }
                    } else if (world == 1 && level == 4 && stage == 6) {
                        if (sprites[37].bounceCount == 16 && sprites[38].bounceCount == 16 && sprites[39].bounceCount == 16) {
                            sprites[37].bounceCount = 32;
                            sprites[38].bounceCount = 32;
                            sprites[39].bounceCount = 32;
                        } else if (sprites[37].bounceCount == 32 && sprites[38].bounceCount == 32 && sprites[39].bounceCount == 32) {
                            sprites[40].pushing = true;
                        }
                    }
                }

                if (sprites[id].thrown) {
                    otherId = 0;
                    while (otherId < enemyKinds[world - 1][level - 1].length) {
                        if (!enemies[otherId].inactive) {
                            if (rectsIntersect(sprites[id].posX, sprites[id].posY, 24, 24, enemies[otherId].x - 16, enemies[otherId].y - 16, 32, 32)) {
                                if (enemies[otherId].kind != 10) {
                                    if (enemies[otherId].kind == 8) {
                                        enemySprites[otherId].setAnimation(22, 2);
                                        enemies[otherId].thrown = false;
                                        enemies[otherId].defeated = true;
                                        enemies[otherId].fuseLit = false;
                                        enemies[otherId].fuseCount = 0;
                                        enemies[otherId].fuseTicks = 0;
                                        break;
                                    } else {
                                        enemySprites[otherId].setAnimation(11, 2);
                                        enemies[otherId].thrown = false;
                                        enemies[otherId].defeated = true;
                                        break;
                                    }
                                } else {
                                    if (sprites[id].throwDirection == 2) {
                                        sprites[id].posX = sprites[id].posX + (16 - sprites[id].posX % 16) + 16;
                                        player.thrownSpriteIndex = -1;
                                        sprites[id].thrown = false;
                                    } else if (sprites[id].throwDirection == 3) {
                                        sprites[id].posX = sprites[id].posX - sprites[id].posX % 16 - 24;
                                        player.thrownSpriteIndex = -1;
                                        sprites[id].thrown = false;
                                    }
                                    break;
                                }
                            }
                        }
                        otherId = otherId + 1;
                    }

                    if (sprites[id].throwDirection == 2) {
                        otherId = 0;
                        while (otherId < spriteTypes[world - 1][level - 1].length) {
                            if (sprites[otherId].active && sprites[otherId].visible) {
                                if (id != otherId) {
                                    if (sprites[otherId].type != 7) {
                                        if (rectsIntersect(sprites[id].posX, sprites[id].posY, 24, 24, sprites[otherId].posX + sprites[otherId].width + 8, sprites[otherId].posY, sprites[otherId].width, sprites[otherId].height)) {
                                            if (sprites[otherId].type != 14) {
                                                if (sprites[otherId].type != 26) {
                                                    if (sprites[otherId].type != 25) {
                                                        sprites[id].posX = sprites[otherId].posX + sprites[otherId].width + 16;
                                                        player.thrownSpriteIndex = -1;
                                                        sprites[id].thrown = false;
                                                    } else {
                                                        if (!sprites[otherId].exploding) {
                                                            toggleSwitch(otherId);
                                                            sprites[otherId].exploding = true;
                                                        }
                                                    }
                                                } else {
                                                    if (sprites[otherId].waitTimer == 0) {
                                                        sprites[id].posX = sprites[otherId].posX + sprites[otherId].width + 16;
                                                        player.thrownSpriteIndex = -1;
                                                        sprites[id].thrown = false;
                                                    }
                                                }
                                            } else {
                                                if (!sprites[otherId].pushing) {
                                                    sprites[id].posX = sprites[otherId].posX + sprites[otherId].width + 16;
                                                    player.thrownSpriteIndex = -1;
                                                    sprites[id].thrown = false;
                                                }
                                            }
                                            break;
                                        } else {
                                            if (sprites[otherId].type == 25) {
                                                sprites[otherId].exploding = false;
                                            }
                                        }
                                    }
                                }
                            }
                            otherId = otherId + 1;
                        }
                    } else if (sprites[id].throwDirection == 3) {
                        otherId = 0;
                        while (otherId < spriteTypes[world - 1][level - 1].length) {
                            if (sprites[otherId].active && sprites[otherId].visible) {
                                if (id != otherId) {
                                    if (sprites[otherId].type != 7) {
                                        if (rectsIntersect(sprites[id].posX + 24 + 8, sprites[id].posY, 24, 24, sprites[otherId].posX, sprites[otherId].posY, sprites[otherId].width, sprites[otherId].height)) {
                                            if (sprites[otherId].type != 14) {
                                                if (sprites[otherId].type != 26) {
                                                    if (sprites[otherId].type != 25) {
                                                        sprites[id].posX = sprites[otherId].posX - sprites[otherId].width - 16;
                                                        player.thrownSpriteIndex = -1;
                                                        sprites[id].thrown = false;
                                                    } else {
                                                        if (!sprites[otherId].exploding) {
                                                            toggleSwitch(otherId);
                                                            sprites[otherId].exploding = true;
                                                        }
                                                    }
                                                } else {
                                                    if (sprites[otherId].waitTimer == 0) {
                                                        sprites[id].posX = sprites[otherId].posX - sprites[otherId].width - 16;
                                                        player.thrownSpriteIndex = -1;
                                                        sprites[id].thrown = false;
                                                    }
                                                }
                                            } else {
                                                if (!sprites[otherId].pushing) {
                                                    sprites[id].posX = sprites[otherId].posX - sprites[id].width - 16;
                                                    player.thrownSpriteIndex = -1;
                                                    sprites[id].thrown = false;
                                                }
                                            }
                                            break;
                                        } else {
                                            if (sprites[otherId].type == 25) {
                                                sprites[otherId].exploding = false;
                                            }
                                        }
                                    }
                                }
                            }
                            otherId = otherId + 1;
                        }
                    }

                    sprites[id].stepDirection(sprites[id].throwDirection);
                }

                if (!sprites[id].thrown) {
                    if (!sprites[id].carried) {
                        if (sprites[id].type == 1 || sprites[id].type == 20 || sprites[id].type == 21 || sprites[id].type == 22) {
                            if (!sprites[id].paused) {
                                otherId = 0;
                                while (otherId < spriteTypes[world - 1][level - 1].length) {
                                    if (sprites[otherId].active && sprites[otherId].visible) {
                                        if (id != otherId) {
                                            if (sprites[otherId].type != 7) {
                                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[otherId].posX, sprites[otherId].posY, sprites[otherId].width, sprites[otherId].height)) {
                                                    if (sprites[id].canFly) {
                                                        if (sprites[otherId].type != 26) {
                                                            if (sprites[otherId].type != 25) {
                                                                sprites[id].flying = false;
                                                                sprites[id].posY = sprites[otherId].posY - sprites[id].height;
                                                                player.thrownSpriteIndex = -1;
                                                                sprites[id].thrown = false;
                                                            } else {
                                                                if (!sprites[otherId].exploding) {
                                                                    toggleSwitch(otherId);
                                                                    sprites[otherId].exploding = true;
                                                                }
                                                            }
                                                        } else {
                                                            if (sprites[otherId].waitTimer == 0) {
                                                                sprites[id].flying = false;
                                                                sprites[id].posY = sprites[otherId].posY - sprites[id].height;
                                                                player.thrownSpriteIndex = -1;
                                                                sprites[id].thrown = false;
                                                            }
                                                        }
                                                    }
                                                    if (sprites[otherId].type == 5 || sprites[otherId].type == 9 || sprites[otherId].type == 10) {
                                                        // carried along by the moving platform
                                                        sprites[id].onMovingPlatform = true;
                                                        if (sprites[id].onMovingPlatform) {
                                                            if (sprites[otherId].movingLeft) {
                                                                sprites[id].posX = sprites[id].posX - 8;
                                                            } else {
                                                                sprites[id].posX = sprites[id].posX + 8;
                                                            }
                                                        }
                                                    } else {
                                                        if (sprites[otherId].type == 16) {
                                                            sprites[otherId].hidden = true;
                                                            sprites[id].seesawIndex = otherId;
                                                            sprites[id].hidden = true;
                                                            if (!sprites[otherId - 1].hidden) {
                                                                pressSeesaw(otherId);
                                                            }
                                                        }
                                                    }
                                                    break;

                                                } else {
                                                    sprites[id].flying = true;
                                                    if (sprites[otherId].type == 5 || sprites[otherId].type == 9 || sprites[otherId].type == 10) {
                                                        sprites[id].onMovingPlatform = false;
                                                    } else {
                                                        if (sprites[otherId].type == 25) {
                                                            sprites[otherId].exploding = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    otherId = otherId + 1;
                                }
                                if ((mapHeight << 4) - sprites[id].posY > -8) {
                                    if (logicMap[(sprites[id].posY + 8) / 16 + 1][sprites[id].posX / 16] == 64
                                            || logicMap[(sprites[id].posY + 8) / 16 + 1][(sprites[id].posX + 12) / 16] == 64) {
                                        sprites[id].canFly = false;
                                    } else {
                                        if (sprites[id].flying) {
                                            sprites[id].posY = sprites[id].posY + 8;
                                        }
                                        sprites[id].canFly = true;
                                    }
                                } else {
                                    sprites[id].canFly = false;
                                }
                                if (sprites[id].canFly) {
                                    if (sprites[id].flying) {
                                        otherId = 0;
                                        while (otherId < enemyKinds[world - 1][level - 1].length) {
                                            if (!enemies[otherId].inactive) {
                                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, 24, 24, enemies[otherId].x - 16, enemies[otherId].y - 16, 32, 32)) {
                                                    if (enemies[otherId].kind != 10) {
                                                        if (enemies[otherId].kind == 8) {
                                                            enemySprites[otherId].setAnimation(22, 2);
                                                            enemies[otherId].thrown = false;
                                                            enemies[otherId].defeated = true;
                                                            enemies[otherId].fuseLit = false;
                                                            enemies[otherId].fuseCount = 0;
                                                            enemies[otherId].fuseTicks = 0;
                                                        } else {
                                                            enemySprites[otherId].setAnimation(11, 2);
                                                            enemies[otherId].thrown = false;
                                                            enemies[otherId].defeated = true;
                                                        }
                                                    } else {
                                                        // lands on top of the enemy and presses it down
                                                        sprites[id].posX = (enemies[otherId].x - 16);
                                                        sprites[id].posY = (enemies[otherId].y - 16) - 16;
                                                        sprites[id].pinningEnemy = true;
                                                        sprites[id].pinnedEnemyIndex = otherId;
                                                        if (((mapHeight << 4) - enemies[otherId].y) - 16 > -8) {
                                                            if (logicMap[(enemies[otherId].y - 16) / 16 + 2][(enemies[otherId].x - 16) / 16] != 64
                                                                    && logicMap[(enemies[otherId].y - 16) / 16 + 2][(enemies[otherId].x - 16 + 8) / 16 + 1] != 64) {
                                                                if (!enemies[otherId].pinned) {
                                                                    enemies[otherId].y = enemies[otherId].y + (8 - enemies[otherId].y % 8);
                                                                }
                                                                enemies[otherId].pinned = true;
                                                                enemies[otherId].y = enemies[otherId].y + 8;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    enemies[otherId].pinned = false;
                                                }
                                            }
                                            otherId = otherId + 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

  private void updateEnemies()
  {
    // World and level are 1-based. The enemy count comes from the length of the enemyKinds row,
    // not from enemies.length, so enemies and enemySprites must have at least that many entries.
    for (int i = 0; i < this.enemyKinds[this.world - 1][this.level - 1].length; i++)
    {
      // Only enemies that are not inactive are updated here.
      if (!this.enemies[i].inactive)
      {
        this.enemySprites[i].update();
        // Idle state: none of the five state flags set. Each kind moves by its own rule; specific
        // enemies in specific world/level/stage slots override the kind's default direction.
        if ((!this.enemies[i].grabbed) && (!this.enemies[i].thrown) && (!this.enemies[i].defeated) && (!this.enemies[i].spawning) && (!this.enemies[i].fuseLit))
        {
          if (this.enemies[i].kind == 0)
          {
            this.enemies[i].drop();
            if (this.enemies[i].facing == 0)
            {
              this.enemies[i].walkLeft();
              this.enemySprites[i].upright = false;
            }
            else
            {
              this.enemies[i].walkRight();
              this.enemySprites[i].upright = true;
            }
          }
          else if (this.enemies[i].kind == 2)
          {
            if (this.enemies[i].facing == 0)
            {
              // In world 1, level 1, stage 2, enemy 4 runs horizontally where other kind-2 enemies
              // run vertically.
              if ((this.world == 1) && (this.level == 1) && (this.stage == 2) && (i == 4))
              {
                this.enemies[i].moveLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].moveUp();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 2) && (i == 4))
            {
              this.enemies[i].moveRight();
              this.enemySprites[i].upright = true;
            }
            else
            {
              this.enemies[i].moveDown();
              this.enemySprites[i].upright = true;
            }
          }
          else if (this.enemies[i].kind == 6)
          {
            this.enemies[i].touchPlayer();
          }
          else if (this.enemies[i].kind == 8)
          {
            // Kind-8 enemies move only in the listed world/level/stage/index slots. Anywhere else
            // they stay still while idle.
            if ((this.world == 1) && (this.level == 1) && (this.stage == 2) && (i == 1))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 2) && (i == 2))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 3) && (i == 4))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 4) && (i == 6))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 5) && (i == 7))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 5) && (i == 8))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 1) && (i == 0))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 3) && (i == 2))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 4) && (i == 4))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 4) && (i == 5))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 5) && (i == 6))
            {
              // These two slots move vertically, and the sprite stays not upright in both
              // directions.
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].moveUp();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].moveDown();
                this.enemySprites[i].upright = false;
              }
            }
            else if ((this.world == 1) && (this.level == 3) && (this.stage == 2) && (i == 0))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 3) && (this.stage == 2) && (i == 2))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 3) && (this.stage == 3) && (i == 3))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 3) && (this.stage == 8) && (i == 4))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].moveUp();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].moveDown();
                this.enemySprites[i].upright = false;
              }
            }
            else if ((this.world == 1) && (this.level == 4) && (this.stage == 2) && (i == 0))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 4) && (this.stage == 5) && (i == 1))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 2) && (i == 0))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 3) && (i == 1))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 4) && (i == 5))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 5) && (i == 6))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 5) && (i == 7))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 5) && (i == 10))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 6) && (i == 11))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
          }
          else if ((this.enemies[i].kind == 10) && (!this.enemies[i].pinned))
          {
            if (this.enemies[i].facing == 0)
            {
              if ((this.world == 1) && (this.level == 2) && (this.stage == 3) && (i == 14))
              {
                this.enemies[i].moveLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].moveUp();
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 3) && (i == 14))
            {
              this.enemies[i].moveRight();
              this.enemySprites[i].upright = true;
            }
            else
            {
              this.enemies[i].moveDown();
            }
            for (int k = 0; k < this.enemyKinds[this.world - 1][this.level - 1].length; k++) {
              // Kind-10 enemies test a 32x24 box, shorter than the 32x32 box of the enemy they
              // strike. A hit releases whatever the player holds and sends enemy k into its
              // turned-around state.
              if ((!this.enemies[k].inactive) && (i != k) && (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 24, this.enemies[k].x - 16, this.enemies[k].y - 16, 32, 32)))
              {
                // Clears the player's hold on any enemy, so the action is remapped below before it
                // is passed to setActionAnimation.
                this.player.isCarrying = false;
                this.player.carriedEnemyIndex = -1;
                this.enemies[k].grabbed = false;
                // drop back from the carrying poses to the matching plain ones
                if (this.action == 2) {
                  this.action = 0;
                } else if (this.action == 3) {
                  this.action = 1;
                }
                if (this.action == 10) {
                  this.action = 8;
                } else if (this.action == 11) {
                  this.action = 9;
                }
                if (this.action == 24) {
                  this.action = 22;
                } else if (this.action == 25) {
                  this.action = 23;
                }
                if (this.action == 46) {
                  this.action = 44;
                } else if (this.action == 47) {
                  this.action = 45;
                }
                if (this.action == 42) {
                  this.action = 40;
                } else if (this.action == 43) {
                  this.action = 41;
                }
                this.player.setActionAnimation(this.action);
                this.enemySprites[k].setAnimation(11, 2);
                this.enemies[k].thrown = false;
                this.enemies[k].defeated = true;
              }
            }
          }
          // Grab check. Action 17 probes a 24x24 box to the right of the player (left edge
          // player.x + 16); action 16 probes one to the left (left edge player.x - 40). For
          // player.x = 100 those span 116..140 and 60..84. carriedEnemyIndex records which enemy index
          // was taken.
          if (this.enemies[i].kind != 10)
          {
            if (this.action == 17)
            {
              if (rectsIntersect(this.player.x - 16 + 32, this.player.y - 25, 24, 24, this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32))
              {
                this.action = 19;
                this.player.setActionAnimation(this.action);
                this.player.carriedEnemyIndex = i;
                this.enemies[i].grabbed = true;
                // A kind-6 enemy also ends the player's rise (riseTicks and both rise bonuses), and sets
                // isCarriedByEnemy.
                if (this.enemies[i].kind == 6)
                {
                  this.player.isCarriedByEnemy = true;
                  this.player.isRising = false;
                  this.player.riseTicks = 0;
                  this.player.throwRiseBonus = 0;
                  this.player.springRiseBonus = 0;
                }
                // The return ends the whole update for this frame, so enemies after i are not
                // updated until the next call. Only one enemy can be grabbed per frame.
                return;
              }
            }
            else if (this.action == 16)
            {
              if (rectsIntersect(this.player.x - 16 - 24, this.player.y - 25, 24, 24, this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32))
              {
                this.action = 18;
                this.player.setActionAnimation(this.action);
                this.player.carriedEnemyIndex = i;
                this.enemies[i].grabbed = true;
                if (this.enemies[i].kind == 6)
                {
                  this.player.isCarriedByEnemy = true;
                  this.player.isRising = false;
                  this.player.riseTicks = 0;
                  this.player.throwRiseBonus = 0;
                  this.player.springRiseBonus = 0;
                }
                return;
              }
            }
          }
        }
        else
        {
          // Only the first other enemy struck is handled, because of the break. The thrown enemy
          // always stops. The one struck is stopped too unless it is kind 10, which is left as it
          // was.
          if (this.enemies[i].thrown)
          {
            for (int j = 0; j < this.enemyKinds[this.world - 1][this.level - 1].length; j++) {
              if ((!this.enemies[j].inactive) && (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32, this.enemies[j].x - 16, this.enemies[j].y - 16, 32, 32)) && (i != j))
              {
                if (this.enemies[i].kind != 8)
                {
                  this.enemySprites[i].setAnimation(11, 2);
                  this.enemies[i].thrown = false;
                  this.enemies[i].defeated = true;
                }
                else if (this.enemies[i].kind == 8)
                {
                  this.enemySprites[i].setAnimation(22, 2);
                  this.enemies[i].thrown = false;
                  this.enemies[i].defeated = true;
                  this.enemies[i].fuseLit = false;
                  this.enemies[i].fuseCount = 0;
                  this.enemies[i].fuseTicks = 0;
                }
                // Stops the carried movement further below in this frame.
                this.player.thrownEnemyIndex = -1;
                // Kinds 10 and 8 are the only ones that skip this plain reset; kind 8 gets the
                // longer reset below.
                if ((this.enemies[j].kind != 10) && (this.enemies[j].kind != 8))
                {
                  this.enemySprites[j].setAnimation(11, 2);
                  this.enemies[j].thrown = false;
                  this.enemies[j].defeated = true;
                  break;
                }
                if (this.enemies[j].kind == 8)
                {
                  this.enemySprites[j].setAnimation(22, 2);
                  this.enemies[j].thrown = false;
                  this.enemies[j].defeated = true;
                  this.enemies[j].fuseLit = false;
                  this.enemies[j].fuseCount = 0;
                  this.enemies[j].fuseTicks = 0;
                }
                break;
              }
            }
            // This loop is bounded by the level's spriteTypes row, not by sprites.length. The sprite
            // box here is always 24x24 whatever the sprite's own size. Types 7 and 4 fall through
            // both branches, so they never stop a carried enemy.
            for (int j = 0; j < this.spriteTypes[(this.world - 1)][(this.level - 1)].length; j++) {
              if ((this.sprites[j].active) && (this.sprites[j].visible) && (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 24, this.sprites[j].posX, this.sprites[j].posY, 24, 24)))
              {
                if ((this.sprites[j].type != 7) && (this.sprites[j].type != 4) && (this.sprites[j].type != 26))
                {
                  if (this.sprites[j].coins == 0)
                  {
                    // The enemy is set flush with the side of the block it hit. With posX = 200
                    // and width = 24: frame 2 gives x = 240, so its left edge (x - 16) is 224, the
                    // block's right edge. Frame 3 gives x = 184, so its right edge (x - 16 + 32)
                    // is 200, the block's left edge.
                    if (this.enemies[i].throwDirection == 2) {
                      this.enemies[i].x = (this.sprites[j].posX + this.sprites[j].width + 16);
                    } else if (this.enemies[i].throwDirection == 3) {
                      this.enemies[i].x = (this.sprites[j].posX - 32 + 16);
                    }
                    // A kind-8 enemy always stops carrying. It turns around only against type 13
                    // or 25; against any other type every state flag is left clear, so next frame
                    // it takes the idle branch.
                    if (this.enemies[i].kind != 8)
                    {
                      this.enemySprites[i].setAnimation(11, 2);
                      this.enemies[i].thrown = false;
                      this.enemies[i].defeated = true;
                    }
                    else
                    {
                      this.enemies[i].thrown = false;
                      if (this.sprites[j].type == 13)
                      {
                        this.enemySprites[i].setAnimation(22, 2);
                        this.enemies[i].defeated = true;
                        this.enemies[i].fuseLit = false;
                        this.enemies[i].fuseCount = 0;
                        this.enemies[i].fuseTicks = 0;
                      }
                      else if (this.sprites[j].type == 25)
                      {
                        this.enemySprites[i].setAnimation(22, 2);
                        this.enemies[i].defeated = true;
                        this.enemies[i].fuseLit = false;
                        this.enemies[i].fuseCount = 0;
                        this.enemies[i].fuseTicks = 0;
                      }
                    }
                    this.player.thrownEnemyIndex = -1;
                    if (this.sprites[j].type == 13)
                    {
                      // coins goes nonzero here, and the branch above runs only while coins is 0,
                      // so this block reacts to one hit. The next sprite slot is flagged too, so a
                      // type-13 sprite must never be the last entry in sprites.
                      this.sprites[j].coins = 16;
                      this.sprites[(j + 1)].pushing = true;
                      if ((this.world == 1) && (this.level == 2) && (this.stage == 3))
                      {
                        this.sprites[j].sliding = true;
                        this.sprites[j].health = 0;
                      }
                      else if ((this.world == 1) && (this.level == 2) && (this.stage == 4))
                      {
                        this.sprites[j].sliding = true;
                        this.sprites[j].health = 0;
                      }
                    }
                    else if (this.sprites[j].type == 25) {}
                  }
                }
                else if (this.sprites[j].type == 26)
                {
                  // Type 26 reacts only while its waitTimer is 0. Either way the loop breaks at
                  // the first type-26 overlap, so sprites after it are not checked this frame.
                  if (this.sprites[j].waitTimer == 0)
                  {
                    if (this.enemies[i].throwDirection == 2) {
                      this.enemies[i].x = (this.sprites[j].posX + this.sprites[j].width + 16);
                    } else if (this.enemies[i].throwDirection == 3) {
                      this.enemies[i].x = (this.sprites[j].posX - 32 + 16);
                    }
                    if (this.enemies[i].kind != 8)
                    {
                      this.enemySprites[i].setAnimation(11, 2);
                      this.enemies[i].thrown = false;
                      this.enemies[i].defeated = true;
                      this.player.thrownEnemyIndex = -1;
                      break;
                    }
                    this.enemies[i].thrown = false;
                    this.player.thrownEnemyIndex = -1;
                  }
                  break;
                }
              }
            }
            // Boss level only. The boss is read nowhere else in this method, so any level numbered
            // 6 needs a boss. The first test asks for a hit from above: the enemy's left edge must
            // lie past boss.x - 28, and its right edge (left + 24) before boss.x + 20. With boss.x
            // = 200 that means 188 < enemy.x < 212. Then a 1-pixel strip at enemy.y + 12 must
            // cross the top 8 rows of the boss box.
            if (this.level == 6)
            {
              // hitting the boss from above, within its width, costs it a life
              if ((this.enemies[i].x - 16 > this.boss.x - 20 - 8) && (this.enemies[i].x - 16 + 24 < this.boss.x - 20 + 40) && (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16 + 28, 32, 1, this.boss.x - 20, this.boss.y - 20, 40, 8)))
              {
                // Contact with the boss ends the carry whether or not a life is taken. The return
                // stops further enemy updates this frame.
                this.enemySprites[i].setAnimation(11, 2);
                this.enemies[i].thrown = false;
                this.enemies[i].defeated = true;
                this.player.thrownEnemyIndex = -1;
                // The life is taken only while currentState is 0. Setting it to 2 at once means later
                // contacts cost nothing until the boss leaves that state, so one throw removes at
                // most one life.
                if (this.boss.currentState == 0)
                {
                  this.boss.lives--;
                  this.boss.currentState = 2;
                  this.boss.setState(this.boss.currentState);
                }
                return;
              }
              // Side contact only drops the enemy; the boss loses nothing.
              if (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32, this.boss.x - 20, this.boss.y - 20, 40, 40))
              {
                this.enemySprites[i].setAnimation(11, 2);
                this.enemies[i].thrown = false;
                this.enemies[i].defeated = true;
                this.player.thrownEnemyIndex = -1;
                return;
              }
            }
            // A carried enemy keeps moving along throwDirection each frame. Every release above sets
            // thrownEnemyIndex to -1, so the move is skipped on the frame it lands. The continue keeps a
            // carried enemy out of the defeated and spawning branches below.
            if (this.player.thrownEnemyIndex != -1) {
              this.enemies[i].moveDirection(this.enemies[i].throwDirection);
            }
            continue;
          }
          // defeatTicks counts frames spent defeated. At 12 the enemy respawns, and for those
          // 12 frames a kind-8 enemy acts on the area around it.
          if (this.enemies[i].defeated)
          {
            this.enemies[i].defeatTicks++;
            if (this.enemies[i].kind == 8)
            {
              // Kind 8 covers a 56x48 area from x - 32 to x + 24 and from y - 24 to y + 24. The
              // player is hit only while not already hurt. The remapped action is saved in
              // player.savedAction before being replaced by 33 (facing 3) or 32 (facing 2).
              if ((rectsIntersect(this.player.x - 16, this.player.y - 25, 24, 24, this.enemies[i].x - 16 - 16, this.enemies[i].y - 16 - 8, 56, 48)) && (!this.player.isHurt))
              {
                this.player.isCarrying = false;
                this.player.carriedEnemyIndex = -1;
                this.enemies[i].grabbed = false;
                if (this.action == 2) {
                  this.action = 0;
                } else if (this.action == 3) {
                  this.action = 1;
                }
                if (this.action == 10) {
                  this.action = 8;
                } else if (this.action == 11) {
                  this.action = 9;
                }
                if (this.action == 24) {
                  this.action = 22;
                } else if (this.action == 25) {
                  this.action = 23;
                }
                if (this.action == 46) {
                  this.action = 44;
                } else if (this.action == 47) {
                  this.action = 45;
                }
                if (this.action == 42) {
                  this.action = 40;
                } else if (this.action == 43) {
                  this.action = 41;
                }
                if (this.player.facing == 3)
                {
                  this.player.savedAction = this.action;
                  this.action = 33;
                }
                else if (this.player.facing == 2)
                {
                  this.player.savedAction = this.action;
                  this.action = 32;
                }
                this.player.isHurt = true;
                this.player.hurtTicks = 0;
                this.player.setActionAnimation(this.action);
              }
              // Other active enemies in the area are pushed into the same defeated state,
              // but only if their fuse is lit.
              for (int j = 0; j < this.enemyKinds[this.world - 1][this.level - 1].length; j++) {
                if ((!this.enemies[j].inactive) && (rectsIntersect(this.enemies[i].x - 16 - 16, this.enemies[i].y - 16 - 8, 56, 48, this.enemies[j].x - 16, this.enemies[j].y - 16, 32, 32)) && (i != j) && (this.enemies[j].fuseLit))
                {
                  this.enemySprites[j].setAnimation(22, 2);
                  this.enemies[j].thrown = false;
                  this.enemies[j].defeated = true;
                  this.enemies[j].fuseLit = false;
                  this.enemies[j].fuseTicks = 0;
                  this.enemies[j].fuseCount = 0;
                  this.enemies[j].grabbed = false;
                }
              }
              // Type 19 is hidden and set removed. Types 20, 21 and 22 are paused once; their
              // timer is not reset again while they stay paused. Type 25 is toggled only when
              // defeatTicks is 2, so once per turn-around.
              for (int j = 0; j < this.spriteTypes[(this.world - 1)][(this.level - 1)].length; j++) {
                if ((this.sprites[j].active) && (this.sprites[j].visible) && (rectsIntersect(this.enemies[i].x - 16 - 16, this.enemies[i].y - 16 - 8, 56, 48, this.sprites[j].posX, this.sprites[j].posY, this.sprites[j].width, this.sprites[j].height)))
                {
                  if (this.sprites[j].type == 19) {
                    this.sprites[j].visible = false;
                    this.sprites[j].removed = true;
                  } else if ((this.sprites[j].type != 20) && (this.sprites[j].type != 21) && (this.sprites[j].type != 22)) {
                    if ((this.sprites[j].type == 25) && (this.enemies[i].defeatTicks == 2)) {
                      toggleSwitch(j);
                    }
                  } else if (!this.sprites[j].paused)
                  {
                    this.sprites[j].paused = true;
                    this.sprites[j].timer = 0;
                    this.sprites[j].thrown = false;
                  }
                }
              }
            }
            // On levels other than 6 the enemy returns to its start position, indexed by [world -
            // 1][level - 1][i]. On level 6, enemies 0 and 1 are both placed from boss.toggle,
            // whichever index i is. If toggle is neither 0 nor 1 their x stays unchanged, and only
            // enemy i gets y = 112.
            if (this.enemies[i].defeatTicks == 12)
            {
              if (this.level != 6)
              {
                this.enemies[i].spawning = true;
                this.enemies[i].defeated = false;
                this.enemySprites[i].setAnimation(14, 2);
                this.enemies[i].x = this.enemyStartX[(this.world - 1)][(this.level - 1)][i];
                this.enemies[i].y = this.enemyStartY[(this.world - 1)][(this.level - 1)][i];
              }
              else
              {
                this.enemies[i].defeated = false;
                this.enemies[i].spawning = true;
                this.enemySprites[i].setAnimation(14, 2);
                if (this.boss.enemyLayout == 0)
                {
                  this.enemies[0].x = 128;
                  this.enemies[1].x = 224;
                }
                else if (this.boss.enemyLayout == 1)
                {
                  this.enemies[0].x = 48;
                  this.enemies[1].x = 320;
                }
                this.enemies[i].y = 112;
              }
              this.enemies[i].defeatTicks = 0;
            }
          }
          else if (this.enemies[i].spawning)
          {
            this.enemies[i].spawnTicks++;
            // After 12 frames the base animation for the kind is restored. Kinds other than 0, 2,
            // 6 and 8 keep their current animation.
            if (this.enemies[i].spawnTicks == 12)
            {
              this.enemies[i].spawning = false;
              if (this.enemies[i].kind == 0) {
                this.enemySprites[i].setAnimation(0, 0);
              } else if (this.enemies[i].kind == 2) {
                this.enemySprites[i].setAnimation(2, 0);
              } else if (this.enemies[i].kind == 6) {
                this.enemySprites[i].setAnimation(6, 0);
              } else if (this.enemies[i].kind == 8) {
                this.enemySprites[i].setAnimation(8, 0);
              }
              this.enemies[i].spawnTicks = 0;
            }
          }
          else if (this.enemies[i].fuseLit)
          {
            // Same grab probes as for idle enemies, but a kind-6 enemy gets no player reset here.
            // The return again ends the frame's update.
            if (this.action == 17) {
              if (rectsIntersect(this.player.x - 16 + 32, this.player.y - 25, 24, 24, this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32))
              {
                this.action = 19;
                this.player.setActionAnimation(this.action);
                this.player.carriedEnemyIndex = i;
                this.enemies[i].grabbed = true;
                return;
              }
            } else if ((this.action == 16) && (rectsIntersect(this.player.x - 16 - 24, this.player.y - 25, 24, 24, this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32)))
            {
              this.action = 18;
              this.player.setActionAnimation(this.action);
              this.player.carriedEnemyIndex = i;
              this.enemies[i].grabbed = true;
              return;
            }
            if ((!this.enemies[i].grabbed) && (!this.enemies[i].thrown) && (!this.enemies[i].defeated) && (!this.enemies[i].spawning))
            {
              // Ground probe: a 1-pixel strip at enemy.y + 24, the row just under a 40-pixel-tall
              // enemy. Each active visible sprite that misses sets falling, and the first hit
              // breaks out. A hit on a non-7 sprite clears falling, unless it is type 26 at
              // waitTimer 32. A hit on type 7 leaves whatever the previous sprite set.
              for (int n = 0; n < this.spriteTypes[(this.world - 1)][(this.level - 1)].length; n++) {
                if ((this.sprites[n].active) && (this.sprites[n].visible))
                {
                  if (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16 + 40, 32, 1, this.sprites[n].posX, this.sprites[n].posY, this.sprites[n].width, this.sprites[n].height))
                  {
                    if (this.sprites[n].type != 7)
                    {
                      this.enemies[i].falling = false;
                      if ((this.sprites[n].type == 26) && (this.sprites[n].waitTimer == 32)) {
                        this.enemies[i].falling = true;
                      }
                    }
                    break;
                  }
                  this.enemies[i].falling = true;
                }
              }
              if (this.enemies[i].falling) {
                this.enemies[i].drop();
              }
            }
            // fuseCount counts down the time left. fuseTicks climbs 0..10, and on the next frame resets
            // while fuseCount drops by one, so each step of fuseCount lasts 11 frames. Starting from 4,
            // fuseCount hits 0 after 44 frames, and the frame after that turns the enemy around.
            // Animation 23 shows at fuseCount 3 and 21 at fuseCount 1.
            if (this.enemies[i].fuseCount == 0)
            {
              this.enemySprites[i].setAnimation(22, 2);
              this.enemies[i].thrown = false;
              this.enemies[i].defeated = true;
              this.enemies[i].fuseLit = false;
              this.enemies[i].fuseTicks = 0;
              this.enemies[i].fuseCount = 0;
            }
            else if (this.enemies[i].fuseTicks < 10)
            {
              this.enemies[i].fuseTicks++;
            }
            else
            {
              this.enemies[i].fuseTicks = 0;
              this.enemies[i].fuseCount--;
              if (this.enemies[i].fuseCount == 3) {
                this.enemySprites[i].setAnimation(23, 0);
              } else if (this.enemies[i].fuseCount == 1) {
                this.enemySprites[i].setAnimation(21, 0);
              }
            }
          }
        }
      }
    }
  }

  private void updateBoss()
  {
    // The sprite advances before the boss logic each frame, and the boss updates with its own
    // pending state.
    this.bossSprite.update();
    this.boss.update(this.boss.currentState);
    // State 2 makes body contact harmless. In state 3 the hazard moves to eight separate 24x24
    // boxes.
    if (this.boss.currentState != 3)
    {
      // The player box here is 32x32, larger than the 24x24 used in the other player checks.
      if ((rectsIntersect(this.player.x - 16, this.player.y - 25, 32, 32, this.boss.x - 20, this.boss.y - 20, 40, 30)) && (!this.player.isHurt))
      {
        if (this.boss.currentState != 2)
        {
          if (this.player.facing == 3)
          {
            this.player.savedAction = this.action;
            this.action = 33;
          }
          else if (this.player.facing == 2)
          {
            this.player.savedAction = this.action;
            this.action = 32;
          }
          this.player.isHurt = true;
          this.player.hurtTicks = 0;
          this.player.setActionAnimation(this.action);
        }
      }
    }
    else
    {
      // The boss offset arrays need at least 8 entries. isHurt is set on the first box hit, so the
      // remaining boxes cannot hurt the player again in the same frame.
      for (int i = 0; i < 8; i++) {
        if ((rectsIntersect(this.player.x - 16, this.player.y - 25, 24, 24, this.boss.hazardX[i], this.boss.hazardY[i], 24, 24)) && (!this.player.isHurt))
        {
          if (this.player.facing == 3)
          {
            this.player.savedAction = this.action;
            this.action = 33;
          }
          else if (this.player.facing == 2)
          {
            this.player.savedAction = this.action;
            this.action = 32;
          }
          this.player.isHurt = true;
          this.player.hurtTicks = 0;
          this.player.setActionAnimation(this.action);
        }
      }
    }
  }

    public final void run() {
        // The monitor on gameThread is held for the whole loop, sleeps included, since
        // Thread.sleep keeps monitors.
        synchronized (this.gameThread) {
        while (this.running) {
            // An exception ends only the current tick. The sleep and repaint are then skipped and
            // the next tick starts at once.
            try {
                System.currentTimeMillis();
                // Normal play runs only while no modal flag is set; otherwise the else branch
                // below advances the active modal state.
                if (!this.player.isRespawning && !this.endingLevel && !this.helpVisible && !this.missionCleared && !this.pauseMenuOpen && !this.bossDefeated && !this.deathSequence) {
                    if (this.keyHeld) {
                        // These eight action codes each step the player once in its facing
                        // direction; other pending actions do not move it here.
                        if (this.action == 9) {
                            this.movePlayer(this.player.facing);
                        } else if (this.action == 8) {
                            this.movePlayer(this.player.facing);
                        } else if (this.action == 11) {
                            this.movePlayer(this.player.facing);
                        } else if (this.action == 10) {
                            this.movePlayer(this.player.facing);
                        } else if (this.action == 41) {
                            this.movePlayer(this.player.facing);
                        } else if (this.action == 40) {
                            this.movePlayer(this.player.facing);
                        } else if (this.action == 43) {
                            this.movePlayer(this.player.facing);
                        } else if (this.action == 42) {
                            this.movePlayer(this.player.facing);
                        }

                        // While on a leaf's top, the player steps again. When isCarrying is set, the enemy at
                        // carriedEnemyIndex takes the player's x for either facing.
                        if (this.player.isOnLeafTop) {
                            this.movePlayer(this.player.facing);
                            if (this.player.isCarrying) {
                                if (this.player.facing == 2) {
                                    this.enemies[this.player.carriedEnemyIndex].x = this.player.x;
                                } else if (this.player.facing == 3) {
                                    this.enemies[this.player.carriedEnemyIndex].x = this.player.x;
                                }
                            }
                        }

                        if (this.player.isCarriedByEnemy) {
                            // tile 64 blocks movement
                            if (this.player.y - 25 - 24 != 0 && this.logicMap[(this.player.y - 25 - 24) / 16][(this.player.x - 16) / 16] != 64 && this.logicMap[(this.player.y - 25 - 24) / 16][(this.player.x - 16 + 8) / 16 + 1] != 64) {
                                this.player.y -= 8;
                                this.enemies[this.player.carriedEnemyIndex].y = this.player.y - 32;
                            }

                            if (this.player.facing == 2) {
                                if (this.player.x - 16 != 0) {
                                    // Five probes cover the column left of the player on rows from
                                    // top - 16 down to two rows below it, so a tile 64 anywhere
                                    // beside the carried load blocks the step. The carried enemy
                                    // trails 4 px behind in the direction of travel.
                                    if (this.logicMap[(this.player.y - 25 - 16) / 16][(this.player.x - 16 + 8) / 16 - 1] != 64 && this.logicMap[(this.player.y - 25 + 8 - 16) / 16][(this.player.x - 16 + 8) / 16 - 1] != 64 && this.logicMap[(this.player.y - 25 - 16) / 16 + 1][(this.player.x - 16 + 8) / 16 - 1] != 64 && this.logicMap[(this.player.y - 25 + 8 - 16) / 16 + 1][(this.player.x - 16 + 8) / 16 - 1] != 64 && this.logicMap[(this.player.y - 25 - 16) / 16 + 2][(this.player.x - 16 + 8) / 16 - 1] != 64) {
                                        this.player.x -= 8;
                                        this.enemies[this.player.carriedEnemyIndex].x = this.player.x - 4;
                                        // The view scrolls left only while the player's left edge
                                        // is within 96 px of the view's left side.
                                        if (this.cameraX > 0 && this.player.x - 16 - this.cameraX <= 96) {
                                            this.cameraX -= 8;
                                        }
                                    }
                                }
                            } else if (this.player.facing == 3 && this.player.x - 16 != (this.mapWidth << 4) - 32 && this.logicMap[(this.player.y - 25 - 16) / 16][(this.player.x - 16) / 16 + 2] != 64 && this.logicMap[(this.player.y - 25 + 8 - 16) / 16][(this.player.x - 16) / 16 + 2] != 64 && this.logicMap[(this.player.y - 25 - 16) / 16 + 1][(this.player.x - 16) / 16 + 2] != 64 && this.logicMap[(this.player.y - 25 + 8 - 16) / 16 + 1][(this.player.x - 16) / 16 + 2] != 64 && this.logicMap[(this.player.y - 25 - 16) / 16 + 2][(this.player.x - 16) / 16 + 2] != 64) {
                                // Moving right stops when the left edge reaches (mapWidth << 4) -
                                // 32, the last 32-pixel slot; mapWidth 30 gives 448.
                                this.player.x += 8;
                                this.enemies[this.player.carriedEnemyIndex].x = this.player.x + 4;
                                // The view scrolls right once the player is more than 64 px into
                                // it, and only while its right edge, cameraX + 240, is short of
                                // the map width in pixels.
                                if (this.cameraX + 240 < this.mapWidth << 4 && this.player.x - 16 - this.cameraX > 64) {
                                    this.cameraX += 8;
                                }
                            }
                        }
                    } else if (this.player.isCarriedByEnemy) {
                        // Without a held key, a player carried by an enemy still rises, with the same
                        // tile 64 checks.
                        if (this.player.y - 25 - 24 != 0 && this.logicMap[(this.player.y - 25 - 24) / 16][(this.player.x - 16) / 16] != 64 && this.logicMap[(this.player.y - 25 - 24) / 16][(this.player.x - 16 + 8) / 16 + 1] != 64) {
                            this.player.y -= 8;
                            this.enemies[this.player.carriedEnemyIndex].y = this.player.y - 32;
                        }
                    }

                    if (this.player.isCarriedByEnemy) {
                        // The carried enemy's state counts ticks. At 30 (the 31st tick) the enemy
                        // is released, carriedEnemyIndex drops to -1, and the player gets action 45 when
                        // facing right (facing 3) and 44 otherwise. This block indexes enemies
                        // by carriedEnemyIndex, so it must be a valid index while isCarriedByEnemy is set.
                        if (this.enemies[this.player.carriedEnemyIndex].carryTicks == 30) {
                            this.enemies[this.player.carriedEnemyIndex].carryTicks = 0;
                            this.enemies[this.player.carriedEnemyIndex].grabbed = false;
                            this.enemySprites[this.player.carriedEnemyIndex].setAnimation(11, 2);
                            this.enemies[this.player.carriedEnemyIndex].defeated = true;
                            this.player.carriedEnemyIndex = -1;
                            this.player.isCarriedByEnemy = false;
                            if (this.player.facing == 3) {
                                this.action = 45;
                            } else {
                                this.action = 44;
                            }

                            this.player.setActionAnimation(this.action);
                        } else {
                            ++this.enemies[this.player.carriedEnemyIndex].carryTicks;
                        }
                    }

                    // Support is resolved only when the player is not rising, gliding or
                    // hanging, and not in action 36 or 37.
                    if (!this.player.isRising && !this.player.isGliding && this.action != 36 && this.action != 37 && !this.player.isHanging) {
                        // Keeps the probed row, top/16 + 2, inside a map mapHeight rows tall. With
                        // mapHeight 20 (320 px) the test holds only while y is at most 302,
                        // so the top (y - 25) is at most 277 and the row at most 19.
                        if ((this.mapHeight << 4) - this.player.y - 25 > -8) {
                            if (this.logicMap[(this.player.y - 25) / 16 + 2][(this.player.x - 16) / 16] != 64 && this.logicMap[(this.player.y - 25) / 16 + 2][(this.player.x - 16 + 8) / 16 + 1] != 64) {
                                // no solid tile below: check the sprites the player stands on
                                for(int n = 0; n < this.spriteTypes[this.world - 1][this.level - 1].length; ++n) {
                                    // The probe is a 32 x 1 pixel strip on the row just below the
                                    // player's 32-pixel-tall body: left edge x - 16, top
                                    // y - 25 + 32. Sprites not under it run the release
                                    // branch; the first touching, visible, active, ungrounded
                                    // sprite decides and ends the scan.
                                    if (!rectsIntersect(this.player.x - 16, this.player.y - 25 + 32, 32, 1, this.sprites[n].posX, this.sprites[n].posY, this.sprites[n].width, this.sprites[n].height)) {
                                        this.player.isPathClear = true;
                                        if (this.player.isOnLift) {
                                            this.player.isOnLift = false;
                                        }

                                        if (this.player.isOnMovingPlatform) {
                                            this.player.isOnMovingPlatform = false;
                                        }

                                        if (this.sprites[n].type == 6) {
                                            this.player.isOnSpring = false;
                                            if (this.sprites[n].pressed) {
                                                this.sprites[n].pressed = false;
                                                this.sprites[n].posY = this.sprites[n].startY;
                                                this.sprites[n].height = 32;
                                            }
                                        }

                                        if (this.sprites[n].type == 16 && !this.sprites[n].locked && !this.sprites[n].hidden) {
                                            this.releaseSeesaw(n);
                                        }

                                        if (this.sprites[n].type == 24) {
                                            this.sprites[n].coins = 0;
                                            // Type 24 drives its partner at index n + 1, so a type
                                            // 24 entry can never be the last sprite of a level.
                                            this.sprites[n + 1].pushing = false;
                                        }
                                    } else if (this.sprites[n].visible && this.sprites[n].active && !this.sprites[n].thrown) {
                                        if (this.sprites[n].type != 4) {
                                            this.player.isPathClear = false;
                                        }

                                        if (this.sprites[n].type == 5) {
                                            this.player.isOnLift = true;
                                            // y = posY - 7 puts the player's top (y -
                                            // 25) at posY - 32, so the 32-pixel body rests on the
                                            // sprite. For example, posY 160 gives y 153, top
                                            // 128 and bottom 160.
                                            this.player.y = this.sprites[n].posY - 7;
                                            break;
                                        }

                                        if (this.sprites[n].type == 6) {
                                            this.player.isOnSpring = true;
                                            this.sprites[n].pressed = true;
                                            // The sprite is pressed 8 px: its top moves to startY
                                            // + 8 and its height drops from 32 to 24. y =
                                            // startY + 1 puts the player's bottom on that new top.
                                            // Leaving the sprite restores posY and height in the
                                            // release branch above.
                                            this.player.y = this.sprites[n].startY - 7 + 8;
                                            this.sprites[n].posY = this.sprites[n].startY + 8;
                                            this.sprites[n].height = 24;
                                            break;
                                        }

                                        if (this.sprites[n].type == 7) {
                                            this.player.isPathClear = true;

                                            for(int j = 0; j < this.spriteTypes[this.world - 1][this.level - 1].length; ++j) {
                                                if (rectsIntersect(this.player.x - 16, this.player.y - 25 + 32, 32, 1, this.sprites[j].posX, this.sprites[j].posY, this.sprites[j].width, this.sprites[j].height) && this.sprites[j].type == 8) {
                                                    this.player.isPathClear = false;
                                                }
                                            }
                                            break;
                                        } else {
                                            if (this.sprites[n].type == 9) {
                                                this.player.isOnMovingPlatform = true;
                                                this.player.y = this.sprites[n].posY - 7;
                                                break;
                                            }

                                            if (this.sprites[n].type == 10) {
                                                this.player.isOnMovingPlatform = true;
                                                this.player.y = this.sprites[n].posY - 7;
                                                break;
                                            }

                                            if (this.sprites[n].type == 13) {
                                                this.player.isPathClear = true;
                                                break;
                                            }

                                            if (this.sprites[n].type == 14) {
                                                if (this.sprites[n].pushing) {
                                                    this.player.isPathClear = true;
                                                }
                                                break;
                                            }

                                            if (this.sprites[n].type == 15) {
                                                if (this.sprites[n].invincible) {
                                                    this.player.isPathClear = true;
                                                } else {
                                                    this.sprites[n].pushing = true;
                                                }
                                                break;
                                            }

                                            if (this.sprites[n].type == 16) {
                                                if (!this.sprites[n].locked && !this.sprites[n].hidden) {
                                                    this.pressSeesaw(n);

                                                    // y snaps to the sprite only on the contact
                                                    // that first sets isOnSeesaw; later ticks leave it to
                                                    // the shifts below.
                                                    if (!this.player.isOnSeesaw) {
                                                        this.player.isOnSeesaw = true;
                                                        this.player.y = this.sprites[n].startY - 7;
                                                    }

                                                    // Shifts the rider 8 px down while the sprite is
                                                    // shielded and taller than 8 px, and 8 px up while
                                                    // it is collected and shorter than 80 px. When both
                                                    // hold, the shifts cancel.
                                                    if (this.sprites[n].shielded && this.sprites[n].height > 8) {
                                                        this.player.y += 8;
                                                    }

                                                    if (this.sprites[n].collected && this.sprites[n].height < 80) {
                                                        this.player.y -= 8;
                                                    }
                                                    break;
                                                }

                                                if (!this.sprites[n].locked && this.sprites[n].hidden) {
                                                    if (!this.player.isOnSeesaw) {
                                                        this.player.isOnSeesaw = true;
                                                    }
                                                    break;
                                                }

                                                if (this.sprites[n].locked && !this.sprites[n].hidden) {
                                                    this.releaseSeesaw(n);

                                                    if (!this.player.isOnSeesaw) {
                                                        this.player.isOnSeesaw = true;
                                                        this.player.y = this.sprites[n].posY - 7;
                                                    }

                                                    if (this.sprites[n].shielded && this.sprites[n].height > 8) {
                                                        this.player.y += 8;
                                                    }

                                                    if (this.sprites[n].collected && this.sprites[n].height < 80) {
                                                        this.player.y -= 8;
                                                    }
                                                }
                                                break;
                                            }

                                            if (this.sprites[n].type == 17) {
                                                this.player.isPathClear = true;
                                                break;
                                            }

                                            if (this.sprites[n].type == 24) {
                                                this.player.isPathClear = true;
                                                this.sprites[n].coins = 4;
                                                this.sprites[n + 1].pushing = true;
                                                break;
                                            }

                                            if (this.sprites[n].type == 25) {
                                                this.player.isPathClear = true;
                                                break;
                                            }

                                            if (this.sprites[n].type == 26) {
                                                // Type 26 counts as support only when its waitTimer
                                                // is exactly 32.
                                                if (this.sprites[n].waitTimer == 32) {
                                                    this.player.isPathClear = true;
                                                }
                                                break;
                                            }

                                            if (this.sprites[n].type == 27) {
                                                this.player.isPathClear = true;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                }

                                // A true isPathClear leads to applyGravity and a false one to
                                // landPlayer. Riding a leaf and standing on its top skip both; being carried by an enemy
                                // skips only applyGravity.
                                if (this.player.isPathClear) {
                                    if (!this.player.isRidingLeaf && !this.player.isOnLeafTop && !this.player.isCarriedByEnemy) {
                                        this.applyGravity();
                                    }
                                } else if (!this.player.isRidingLeaf && !this.player.isOnLeafTop) {
                                    this.landPlayer();
                                }
                            } else {
                                // Below the row limit only type 24 sprites are tracked. Unlike the
                                // branch above, a locked type 24 keeps its partner's pushing flag
                                // when the player steps off.
                                for(int n = 0; n < this.spriteTypes[this.world - 1][this.level - 1].length; ++n) {
                                    if (!rectsIntersect(this.player.x - 16, this.player.y - 25 + 32, 32, 1, this.sprites[n].posX, this.sprites[n].posY, this.sprites[n].width, this.sprites[n].height)) {
                                        if (this.sprites[n].type == 24) {
                                            this.sprites[n].coins = 0;
                                            if (!this.sprites[n].locked) {
                                                this.sprites[n + 1].pushing = false;
                                            }
                                        }
                                    } else if (this.sprites[n].visible && this.sprites[n].active && !this.sprites[n].thrown) {
                                        if (this.sprites[n].type == 24) {
                                            this.player.isPathClear = true;
                                            this.sprites[n].coins = 4;
                                            this.sprites[n + 1].pushing = true;
                                        }
                                        break;
                                    }
                                }

                                if (!this.player.isRidingLeaf && !this.player.isOnLeafTop) {
                                    this.landPlayer();
                                }
                            }

                            // tile 3 hurts the player
                            if (this.logicMap[(this.player.y - 25) / 16 + 2][(this.player.x - 16) / 16] == 3 || this.logicMap[(this.player.y - 25) / 16 + 2][(this.player.x - 16 + 8) / 16 + 1] == 3) {
                                // isHurt blocks a second hit until the hurt cycle ends. The
                                // current action is saved in player.savedAction so it can be restored at
                                // tick 5. If facing is neither 2 nor 3 the action is unchanged,
                                // but the cycle still starts.
                                if (!this.player.isHurt) {
                                    if (this.player.facing == 3) {
                                        this.player.savedAction = this.action;
                                        this.action = 33;
                                    } else if (this.player.facing == 2) {
                                        this.player.savedAction = this.action;
                                        this.action = 32;
                                    }

                                    this.player.isHurt = true;
                                    this.player.hurtTicks = 0;
                                    this.player.setActionAnimation(this.action);
                                }
                            }
                        }
                    } else if (this.player.isRising) {
                        for(int n = 0; n < this.spriteTypes[this.world - 1][this.level - 1].length; ++n) {
                            if (this.sprites[n].visible && this.sprites[n].active && !this.sprites[n].thrown) {
                                if (!rectsIntersect(this.player.x - 16, this.player.y - 25 + 32, 32, 1, this.sprites[n].posX, this.sprites[n].posY, this.sprites[n].width, this.sprites[n].height) && this.sprites[n].type == 16 && !this.sprites[n].locked && !this.sprites[n].hidden) {
                                    this.releaseSeesaw(n);
                                }

                                // This probe sits on the player's top row (no + 32), not below the
                                // feet. A type 26 with waitTimer 0 there ends defeated and
                                // zeroes the timers and speed.
                                if (rectsIntersect(this.player.x - 16, this.player.y - 25, 32, 1, this.sprites[n].posX, this.sprites[n].posY, this.sprites[n].width, this.sprites[n].height) && this.sprites[n].type == 26 && this.sprites[n].waitTimer == 0) {
                                    this.player.isPathClear = false;
                                    this.player.isRising = false;
                                    this.player.riseTicks = 0;
                                    this.player.throwRiseBonus = 0;
                                    this.player.springRiseBonus = 0;
                                }
                            }
                        }

                        this.updateJumpRise();
                    } else if (this.player.isGliding) {
                        // A jump lasts at most 10 ticks. Landing on tile 64 below ends it early
                        // and turns action 31 into 1 and action 30 into 0.
                        if (this.player.glideTicks < 10) {
                            ++this.player.glideTicks;
                            if (this.action == 31) {
                                this.movePlayer(this.player.facing);
                            } else if (this.action == 30) {
                                this.movePlayer(this.player.facing);
                            }

                            if ((this.mapHeight << 4) - this.player.y - 25 > -8 && (this.logicMap[(this.player.y - 25) / 16 + 2][(this.player.x - 16) / 16] == 64 || this.logicMap[(this.player.y - 25) / 16 + 2][(this.player.x - 16 + 8) / 16 + 1] == 64)) {
                                if (this.action == 31) {
                                    this.action = 1;
                                } else if (this.action == 30) {
                                    this.action = 0;
                                }

                                this.player.glideTicks = 0;
                                this.player.isGliding = false;
                                this.player.setActionAnimation(this.action);
                            }
                        } else {
                            this.player.glideTicks = 0;
                            this.player.isGliding = false;
                        }
                    } else if (this.keyHeld) {
                        if (this.action == 36) {
                            if (this.logicMap[(this.player.y - 25 - 8) / 16][(this.player.x - 16) / 16] != 64 && this.logicMap[(this.player.y - 25 - 8) / 16][(this.player.x - 16 + 8) / 16 + 1] != 64) {
                                // The view scrolls up once the player's top is within 144 px of
                                // the view's top.
                                if (this.cameraY > 0 && this.player.y - 25 - this.cameraY <= 144) {
                                    this.cameraY -= 8;
                                }

                                if (this.player.y - 25 > 0) {
                                    this.player.y -= 8;
                                }
                            }
                        } else if (this.action == 37) {
                            // The view scrolls down once the top is more than 112 px below the
                            // view's top, while the view's bottom, cameraY + 304, is above the map
                            // bottom.
                            if (this.cameraY + 304 < this.mapHeight << 4 && this.player.y - 25 - this.cameraY > 112) {
                                this.cameraY += 8;
                            }

                            // Moves down only while top + 28 stays under the map bottom minus 8
                            // and the line's cell under the feet after the step is not solid (a
                            // line that goes on through a floor is climbed on through it).
                            if (this.player.y - 25 + 28 < (this.mapHeight << 4) - 8 && this.logicMap[(this.player.y - 25 + 8 + 31) / 16][(this.player.x - 16 + 8) / 16] != 64) {
                                this.player.y += 8;
                            }
                        }
                    }

                    // Moving right or left in the air each add a step: horizontal only while rising, a
                    // full move otherwise.
                    if (this.player.isMovingRight) {
                        if (this.player.isRising) {
                            this.moveHorizontal(this.player.facing);
                        } else {
                            this.movePlayer(this.player.facing);
                        }
                    } else if (this.player.isMovingLeft) {
                        if (this.player.isRising) {
                            this.moveHorizontal(this.player.facing);
                        } else {
                            this.movePlayer(this.player.facing);
                        }
                    }

                    if (this.action == 16 || this.action == 17) {
                        // Actions 16 and 17 hold until animation tick 9, then return to the action
                        // saved in player.savedAction.
                        if (AnimationPlayer.frameTicks == 9) {
                            if (this.action == 16) {
                                this.action = this.player.savedAction;
                                this.player.hasToggledSwitch = false;
                            } else if (this.action == 17) {
                                this.action = this.player.savedAction;
                                this.player.hasToggledSwitch = false;
                            }

                            this.player.setActionAnimation(this.action);
                        }
                    }

                    // extraTileColumns is 0 only when the view sits exactly at the right limit. (mapWidth
                    // << 4) - 240 is always a multiple of 8 (16k - 240 = 8(2k - 30)), so 8-pixel
                    // steps from a multiple of 8 land on it exactly. The same holds for the
                    // 304-pixel height.
                    if (this.cameraX == (this.mapWidth << 4) - 240) {
                        this.extraTileColumns = 0;
                    } else {
                        this.extraTileColumns = 1;
                    }

                    if (this.cameraY == (this.mapHeight << 4) - 304) {
                        this.extraTileRows = 0;
                    } else {
                        this.extraTileRows = 1;
                    }

                    if (this.player.isHurt) {
                        // The hurt cycle runs 15 ticks. At tick 5 one heart is taken. If some
                        // remain, the saved action returns, with the moving actions 8 and 9 turned
                        // into 0 and 1. If none remain, the last life starts the death sequence
                        // and any other starts a respawn through isRespawning.
                        if (this.player.hurtTicks < 15) {
                            ++this.player.hurtTicks;
                            if (this.player.hurtTicks == 5) {
                                this.player.hearts--;
                                if (this.player.hearts != 0) {
                                    if (this.player.savedAction != 8 && this.player.savedAction != 9) {
                                        this.action = this.player.savedAction;
                                    } else if (this.player.savedAction == 8) {
                                        this.action = 0;
                                    } else if (this.player.savedAction == 9) {
                                        this.action = 1;
                                    }

                                    this.player.setActionAnimation(this.action);
                                } else {
                                    if (this.player.lives == 1) {
                                        this.deathSequence = true;
                                    } else {
                                        this.player.isRespawning = true;
                                    }

                                    this.player.isHurt = false;
                                    this.player.hurtTicks = 0;
                                }
                            }
                        } else {
                            this.player.isHurt = false;
                            this.player.hurtTicks = 0;
                        }
                    }

                    if (this.action == 18 || this.action == 19) {
                        if (!this.player.isCarriedByEnemy) {
                            // Without a charge, actions 18 and 19 finish at animation tick 4 and
                            // become 2 and 3. When rising or descending, the follow-up depends
                            // on savedAction (22 to 24, 44 to 46, 23 to 25, 45 to 47); if none matches,
                            // the action stays 18 or 19. The grabbed enemy or held sprite is then
                            // placed on the player and isCarrying is set.
                            if (AnimationPlayer.frameTicks == 4) {
                                if (this.player.isRising || this.player.isDescending) {
                                    if (this.action == 18) {
                                        if (this.player.savedAction == 22) {
                                            this.action = 24;
                                        }

                                        if (this.player.savedAction == 44) {
                                            this.action = 46;
                                        }
                                    } else if (this.action == 19) {
                                        if (this.player.savedAction == 23) {
                                            this.action = 25;
                                        }

                                        if (this.player.savedAction == 45) {
                                            this.action = 47;
                                        }
                                    }
                                } else if (this.action == 18) {
                                    this.action = 2;
                                } else if (this.action == 19) {
                                    this.action = 3;
                                }

                                this.player.setActionAnimation(this.action);
                                if (this.player.carriedEnemyIndex >= 0) {
                                    if (this.enemies[this.player.carriedEnemyIndex].kind == 0) {
                                        this.enemySprites[this.player.carriedEnemyIndex].setAnimation(1, 0);
                                    } else if (this.enemies[this.player.carriedEnemyIndex].kind == 2) {
                                        this.enemySprites[this.player.carriedEnemyIndex].setAnimation(3, 0);
                                    } else if (this.enemies[this.player.carriedEnemyIndex].kind == 8 && !this.enemies[this.player.carriedEnemyIndex].fuseLit) {
                                        this.enemySprites[this.player.carriedEnemyIndex].setAnimation(9, 0);
                                        this.enemies[this.player.carriedEnemyIndex].fuseLit = true;
                                        this.enemies[this.player.carriedEnemyIndex].fuseCount = this.enemies[this.player.carriedEnemyIndex].fuseLength;
                                    }

                                    this.enemies[this.player.carriedEnemyIndex].x = this.player.x;
                                    this.enemies[this.player.carriedEnemyIndex].y = this.player.y - 32;
                                } else if (this.player.carriedSpriteIndex >= 0) {
                                    this.sprites[this.player.carriedSpriteIndex].posX = this.player.x - 16 + 4;
                                    this.sprites[this.player.carriedSpriteIndex].posY = this.player.y - 25 - 20;
                                }

                                this.player.isCarrying = true;
                            }
                        } else if (AnimationPlayer.frameTicks == 1) {
                            if (this.action == 18) {
                                this.action = 48;
                            } else if (this.action == 19) {
                                this.action = 49;
                            }

                            this.player.setActionAnimation(this.action);
                            if (this.player.carriedEnemyIndex >= 0) {
                                this.enemySprites[this.player.carriedEnemyIndex].setAnimation(7, 0);
                                if (this.player.facing == 3) {
                                    this.enemies[this.player.carriedEnemyIndex].x = this.player.x + 4;
                                } else if (this.player.facing == 2) {
                                    this.enemies[this.player.carriedEnemyIndex].x = this.player.x - 4;
                                }

                                this.enemies[this.player.carriedEnemyIndex].y = this.player.y - 32;
                            }
                        }
                    }

                    // Runs after all player movement, so the rest of the tick sees the final
                    // position. The aux animation pauses during actions 36 and 37 unless an action
                    // is pending.
                    this.updatePlayerActions();
                    if (!this.deathSequence) {
                        if (this.action != 36 && this.action != 37) {
                            this.playerSprite.update();
                        } else if (this.keyHeld) {
                            this.playerSprite.update();
                        }
                    }

                    this.updateEnemies();
                    this.collectPickups();
                    this.updateSprites();
                    if (this.level == 6) {
                        this.updateBoss();
                    }

                    // The view follows in 8-pixel steps so the player's top stays about 80 px
                    // below the view's top. It stops 16 px short of the map bottom, or 64 px short
                    // on level 6. With mapHeight 40 (640 px), cameraY stops at 320, or at 272 on
                    // level 6.
                    if (this.level != 6) {
                        if (this.cameraY > 0 && this.player.y - 25 - this.cameraY <= 80) {
                            this.cameraY -= 8;
                        }

                        if (this.cameraY + 304 < (this.mapHeight << 4) - 16 && this.player.y - 25 - this.cameraY > 80) {
                            this.cameraY += 8;
                        }
                    } else {
                        if (this.cameraY > 0 && this.player.y - 25 - this.cameraY <= 80) {
                            this.cameraY -= 8;
                        }

                        if (this.cameraY + 304 < (this.mapHeight << 4) - 64 && this.player.y - 25 - this.cameraY > 80) {
                            this.cameraY += 8;
                        }

                        // tile 53 above the player kills it
                        if ((this.mapHeight << 4) - this.player.y - 25 > -8 && (this.logicMap[(this.player.y - 25) / 16 - 1][(this.player.x - 16) / 16] == 53 || this.logicMap[(this.player.y - 25) / 16 - 1][(this.player.x - 16 + 8) / 16 + 1] == 53)) {
                            // On level 6 this ends like running out of hurt lives: death on the
                            // last life, respawn otherwise.
                            if (this.player.lives == 1) {
                                this.deathSequence = true;
                            } else {
                                this.player.isRespawning = true;
                            }
                        }
                    }

                    // Tile triggers are checked last, after the camera and sprite updates.
                    this.checkTileTriggers();
                } else if (!this.helpVisible) {
                    if (this.endingLevel) {
                        ++this.endingTimer;
                        // endGame runs exactly once, on the first ending tick; the timer keeps
                        // counting after that.
                        if (this.endingTimer == 1) {
                            this.gameMain.musicPlayer.stopPlayback();
                        }
                    } else if (this.player.isRespawning) {
                        ++this.player.respawnTicks;
                        // Respawn comes after 10 ticks. The map reloads before the player state is
                        // reset, and one life is spent.
                        if (this.player.respawnTicks == 10) {
                            this.action = 1;
                            this.player.setActionAnimation(this.action);
                            this.enterStage(this.world, this.level, this.stage);
                            this.resetPlayerState();
                            --this.player.lives;
                            this.player.respawnTicks = 0;
                            this.player.isRespawning = false;
                            this.player.isHurt = false;
                            this.player.hurtTicks = 0;
                            if (this.level == 6) {
                                this.boss.reset();
                            }
                        }
                    } else if (this.missionCleared) {
                        // During a stage change, transitionTimer counts ticks: 10 before the next stage
                        // loads, or 20 before the game ends when nextLevel is 7.
                        if (this.nextLevel == 7) {
                            if (this.transitionTimer < 20) {
                                ++this.transitionTimer;
                            } else {
                                this.endingLevel = true;
                            }
                        } else if (this.transitionTimer < 10) {
                            ++this.transitionTimer;
                        } else if (this.nextLevel != 7) {
                            // Entering row 6 drops chapterBackground and loads the boss level's images
                            // before the stage loads. System.gc only requests collection.
                            if (this.nextLevel == 6) {
                                this.chapterBackground = null;
                                this.loadBossLevelImages();
                                this.loadBoss3();
                                System.gc();
                            }

                            // Enemies, pickups and sprites load before the map. missionCleared is
                            // cleared afterwards, so the next tick resumes play.
                            this.loadEnemies(this.nextWorld, this.nextLevel, this.nextStage);
                            this.loadPickups(this.nextWorld, this.nextLevel, this.nextStage);
                            this.loadNpcs(this.nextWorld, this.nextLevel, this.nextStage);
                            this.resetPlayerState();
                            this.player.stars = 0;
                            this.hasKeyA = false;
                            this.hasKeyB = false;
                            this.hasKeyC = false;
                            this.enterStage(this.nextWorld, this.nextLevel, this.nextStage);
                            this.transitionTimer = 0;
                            this.missionCleared = false;
                            this.transitionImage = null;
                            System.gc();
                            if (this.nextLevel == 6) {
                                this.player.setActionAnimation(1);
                                this.player.facing = 3;
                            }
                        }
                    } else if (this.pauseMenuOpen) {
                        // The counter cycles from 0 to 10; nothing here clears pauseMenuOpen.
                        if (this.blinkCounter < 10) {
                            ++this.blinkCounter;
                        } else {
                            this.blinkCounter = 0;
                        }
                    } else if (this.bossDefeated) {
                        // After 30 counting ticks, the next tick marks completion, sets
                        // missionStatus[5] to 2 and saves. The manager exists only for that save.
                        if (this.cutsceneTimer < 30) {
                            ++this.cutsceneTimer;
                        } else {
                            this.gameMain.gameScreen.useAlternateStory = true;
                            this.cutsceneTimer = 0;
                            this.bossDefeated = false;
                            this.endingLevel = true;
                            this.gameMain.gameScreen.missionStatus[5] = 2;
                            this.gameMain.gameScreen.saveManager = new SaveManager(this.gameMain.gameScreen);
                            this.gameMain.gameScreen.saveManager.save();
                            this.gameMain.gameScreen.saveManager = null;
                        }
                    } else if (this.deathSequence) {
                        ++this.deathTimer;
                        // 42 ticks pass before the ending starts.
                        if (this.deathTimer > 41) {
                            this.deathTimer = 0;
                            this.deathSequence = false;
                            this.endingLevel = true;
                        }
                    }
                }

                // The sleep is a fixed 50 ms, so a tick lasts 50 ms plus update and paint time,
                // giving fewer than 20 ticks a second.
                Thread.sleep(50L);
                System.currentTimeMillis();
                // The first serviceRepaints flushes any pending paint; the second blocks until
                // this tick's frame is drawn, before the next update starts.
                this.serviceRepaints();
                this.repaint();
                this.serviceRepaints();
            } catch (Exception exception) {
            }
        }
        }
    }
}
