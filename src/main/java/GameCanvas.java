import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Runs its own game loop. startGame() hands this object to a new Thread, so run() executes on that
 * thread rather than the UI thread.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Static, so every GameCanvas shares this one cache, which is created with a capacity of 140
     * when the class loads.
     */
    private static Cache imageCache = new Cache(140);
    private GameMain gameMain;
    public KeyActionMapper player;
    private PlayerController boss;
    public Actor2[] enemies;
    public FrameInfo[] bosses;
    public Actor[] sprites;
    private Font font;
    private Image[] dialogImages;
    public AnimationPlayer auxSprite;
    public AnimationPlayer bossSprite;
    public AnimationPlayer[] enemySprites;
    public AnimationPlayer[] animators;
    private AnimationSet effectA;
    private AnimationSet effectB;
    private AnimationSet bossAnim;
    private AnimationSet effectD;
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
    private int anchorX;
    private int anchorY;
    private Image background2;
    private Image[] backgroundFrames;
    private Image cursorShadow;
    private int idleTicks;
    private int countdown;
    private boolean hasItemA;
    private boolean dirty;
    private boolean fading;
    private Image[] digitImages;
    private boolean busy;
    private Image helpImage;
    private Image helpBackground;
    private String helpText;
    private int coinCount;
    private int cursorY;
    private boolean cursorFlipped;
    private Image cursorImage;
    private Image boxImage;
    private Image[] doorImages;
    private Image fireImage;
    private Image imageD;
    private Image imageE;
    private Image[] imageFramesB;
    private Image emptyImage;
    private Image floatImage;
    private Image iceImage;
    private Image imageI;
    private Image imageJ;
    private Image imageK;
    private Image imageL;
    private Image flickerImage;
    private Image glowImage;
    private Image imageO;
    private Image clogImage;
    private Image doorImageA;
    private Image doorImageB;
    private Image doorImageC;
    private Image[] doorFrames;
    private Image imageT;
    private Image cannonImage;
    private Image imageV;
    private Image allImage;
    private Image[] exitImages;
    private Image[] bossFrames;
    private int[][][] enemyStartX;
    private int[][][] enemyStartY;
    private int[][][] actorCounts;
    private int[][][] bossXs;
    private int[][][] bossYs;
    private int[][][] bossTypes;
    private int[][][] npcXs;
    private int[][][] npcYs;
    public int[][][] levelData;
    private int[][][] pathTableA;
    private int[][][] pathTableB;
    private int[][][] altSavedViewX;
    private int[][][] altSavedViewY;
    public int cameraX;
    public int cameraY;
    private int[][][] pathTableE;
    private int[][][] pathTableF;
    private int[][][] altSavedPlayerY;
    private int[][][] altSavedPlayerX;
    public int world;
    public int level;
    private int stage;
    private boolean hasTarget;
    private int savedCameraX;
    private int savedCameraY;
    private boolean invulnerable;
    private int score;
    private int difficulty;
    private int nextStageRow;
    private int nextStageIndex;
    private Image transitionImage;
    private boolean blinking;
    private Image[] continueImages;
    private int dialogFrame;
    private int blinkCounter;
    private boolean endingLevel;
    private int endingTimer;
    private Thread gameThread;
    private boolean running;
    private boolean active;
    private boolean actionPending;
    private boolean confirming;
    public boolean busy2;
    public int cutsceneTimer = 0;
    private Image overlayImage;
    private boolean deathSequence;
    private int deathTimer;
    private Image[] introImages;
    private Random random;
    public boolean vibrateOn = true;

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
        effectA = new AnimationSet();
        effectB = new AnimationSet();
        bossAnim = new AnimationSet();
        effectD = new AnimationSet();
        Font.getFont(64, 1, 16);
        // Only the small (8), bold (1), proportional (64) font is kept in a field. The large (16)
        // and medium (0) lookups on the neighbouring lines keep no result.
        font = Font.getFont(64, 1, 8);
        Font.getFont(64, 1, 0);
        String[] menuItems = { "\u7ee7\u7eed\u6e38\u620f", "\u91cd\u7f6e\u5730\u56fe", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355" };
        difficulty = 1;
        nextStageRow = 1;
        nextStageIndex = 1;
        cameraX = 0;
        cameraY = 0;
        idleTicks = 0;
        countdown = 351;
        GameCanvas canvas = this;
        // Path tables A, B, E and F all have the same shape, with row lengths 5, 5, 8, 6, 6 and 1,
        // so an index that is valid in one is valid in all four. The outer dimension holds a
        // single entry, so only index 0 is valid there.
        pathTableA = new int[][][]{ { { 16, 16, 0, 752, 704 }, { 128, 0, 528, 0, 0 }, { 256, 656, 0, 0, 176, 176, 112, 0 }, { 0, 0, 0, 624, 0, 0 }, { 128, 0, 464, 288, 256, 0 }, { 16 } } };
        canvas.pathTableB = new int[][][]{ { { 64, 32, 64, 0, 32 }, { 48, 0, 32, 32, 256 }, { 256, 0, 16, 32, 32, 48, 32, 32 }, { 32, 144, 304, 48, 272, 128 }, { 32, 224, 16, 80, 32, 32 }, { 48 } } };
        canvas.pathTableE = new int[][][]{ { { 112, 120, 48, 920, 912 }, { 224, 48, 736, 56, 48 }, { 352, 760, 48, 48, 304, 304, 208, 48 }, { 64, 48, 48, 832, 48, 48 }, { 224, 48, 664, 496, 464, 48 }, { 112 } } };
        canvas.pathTableF = new int[][][]{ { { 288, 304, 272, 64, 304 }, { 256, 80, 288, 304, 528 }, { 496, 64, 224, 240, 240, 160, 304, 288 }, { 192, 416, 544, 256, 480, 400 }, { 272, 448, 304, 304, 192, 288 }, { 256 } } };
        // These four saved view and player tables also share one shape, with rows of 3, 3, 6, 5
        // and 5 entries. They have five rows, one fewer than the path tables.
        canvas.altSavedViewX = new int[][][]{ { { 896, 784, 688 }, { 320, 0, 0 }, { 176, 0, 272, 416, 96, 0 }, { 320, 544, 0, 0, 560 }, { 256, 400, 0, 0, 256 } } };
        canvas.altSavedViewY = new int[][][]{ { { 0, 64, 96 }, { 128, 0, 0 }, { 256, 0, 64, 64, 32, 0 }, { 32, 48, 48, 0, 304 }, { 16, 0, 16, 64, 464 } } };
        canvas.altSavedPlayerY = new int[][][]{ { { 1000, 992, 888 }, { 528, 0, 56 }, { 280, 0, 480, 608, 304, 0 }, { 528, 752, 48, 0, 768 }, { 464, 600, 48, 48, 464 } } };
        canvas.altSavedPlayerX = new int[][][]{ { { 64, 176, 368 }, { 336, 0, 64 }, { 528, 0, 272, 240, 240, 0 }, { 192, 160, 256, 0, 576 }, { 240, 64, 288, 176, 672 } } };
        GameCanvas canvas1 = this;
        // enemyStartX, enemyStartY and actorCounts are parallel, with row lengths 9, 7, 5, 2, 18
        // and 2. Entry i in each table belongs with entry i in the other two.
        enemyStartX = new int[][][]{ { { 640, 512, 624, 704, 688, 736, 256, 672, 416 }, { 240, 432, 384, 288, 224, 800, 384 }, { 656, 176, 656, 192, 432 }, {656, 80}, { 480, 160, 144, 432, 224, 64, 336, 400, 144, 192, 224, 96, 224, 976, 464, 336, 320, 736 }, {128, 224} } };
        canvas1.enemyStartY = new int[][][]{ { { 144, 256, 160, 336, 208, 96, 224, 224, 288 }, { 400, 96, 240, 64, 256, 256, 304 }, { 464, 272, 304, 384, 128 }, {368, 96}, { 496, 160, 224, 224, 208, 64, 208, 352, 512, 608, 976, 208, 144, 448, 560, 624, 384, 192 }, {112, 112} } };
        canvas1.actorCounts = new int[][][]{ { { 0, 8, 8, 0, 8, 0, 8, 8, 8 }, { 8, 2, 8, 2, 8, 8, 8 }, { 8, 2, 8, 8, 8 }, {8, 8}, { 8, 8, 10, 10, 2, 8, 8, 8, 2, 10, 8, 8, 2, 0, 10, 2, 10, 0}, { 2, 2 } } };
        GameCanvas canvas2 = this;
        // bossXs, bossYs and bossTypes are parallel, with row lengths 29, 29, 29, 27, 28 and 1.
        // bossTypes values run from 0 to 6.
        bossXs = new int[][][]{ { { 192, 608, 656, 704, 608, 656, 704, 480, 528, 656, 912, 656, 704, 752, 720, 784, 752, 656, 576, 496, 128, 96, 64, 80, 736, 624, 240, 208, 64 }, { 256, 304, 352, 496, 528, 560, 176, 192, 240, 544, 576, 608, 640, 592, 640, 128, 272, 368, 400, 432, 800, 848, 848, 208, 176, 240, 208, 512, 480 }, { 240, 240, 336, 336, 512, 912, 912, 912, 256, 144, 144, 144, 368, 240, 288, 336, 464, 352, 112, 112, 192, 192, 48, 80, 112, 144, 176, 256, 720 }, { 208, 208, 656, 688, 720, 80, 128, 256, 320, 384, 480, 480, 480, 208, 704, 704, 704, 640, 272, 64, 112, 160, 208, 432, 560, 560, 560 }, { 144, 144, 144, 224, 288, 544, 496, 528, 560, 448, 448, 448, 64, 176, 208, 240, 192, 480, 256, 288, 320, 416, 400, 416, 432, 352, 368, 400 }, { 256 } } };
        canvas2.bossYs = new int[][][]{ { { 96, 80, 80, 80, 224, 224, 224, 176, 176, 144, 112, 288, 288, 288, 96, 96, 64, 128, 128, 128, 224, 224, 224, 80, 192, 192, 208, 208, 112 }, { 96, 96, 96, 256, 64, 64, 432, 416, 432, 432, 144, 144, 144, 240, 240, 96, 112, 224, 192, 224, 80, 160, 208, 64, 96, 96, 96, 112, 208 }, { 208, 176, 80, 48, 80, 176, 240, 304, 432, 144, 192, 240, 128, 192, 192, 192, 192, 64, 160, 208, 64, 112, 112, 112, 112, 112, 112, 96, 96 }, { 240, 192, 96, 80, 96, 192, 192, 432, 432, 432, 128, 176, 224, 112, 432, 480, 528, 176, 400, 144, 80, 80, 80, 352, 176, 240, 304 }, { 256, 304, 352, 416, 416, 80, 352, 336, 352, 160, 192, 224, 224, 80, 48, 80, 64, 432, 608, 608, 608, 608, 784, 784, 784, 144, 240, 240 }, { 112 } } };
        canvas2.bossTypes = new int[][][]{ { { 1, 0, 0, 0, 0, 2, 0, 0, 0, 2, 3, 0, 0, 0, 0, 0, 5, 0, 1, 0, 2, 0, 0, 3, 0, 0, 0, 0, 3 }, { 0, 0, 0, 3, 0, 0, 1, 5, 1, 2, 0, 0, 0, 0, 0, 3, 2, 0, 0, 0, 6, 0, 0, 0, 0, 0, 1, 3, 2 }, { 0, 0, 0, 0, 2, 0, 1, 0, 3, 1, 1, 1, 5, 0, 0, 0, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0, 2, 1, 6 }, { 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 1, 2, 6, 0, 0, 0, 2, 0, 1, 0 }, { 0, 0, 0, 0, 0, 3, 0, 2, 0, 0, 0, 0, 3, 0, 0, 0, 1, 2, 0, 0, 0, 3, 0, 2, 0, 1, 0, 0 }, { 3 } } };
        initTables();
        world = 0;
        level = 0;
        stage = 0;
        invulnerable = false;
        score = 0;
        blinking = false;
        dialogFrame = 0;
        endingLevel = false;
        endingTimer = 0;
        hasTarget = false;
        // Seeded from the clock, so each session draws a different sequence.
        random = new Random(System.currentTimeMillis());
        // Gives the canvas the whole screen, hiding the MIDP title and soft-key area. getWidth()
        // and getHeight() report the larger size after this call.
        setFullScreenMode(true);
    }

    // Fills the NPC position and level layout tables.
    private void initTables() {
        // npcXs, npcYs and levelData are parallel, with row lengths 12, 27, 23, 41, 34 and 7. The
        // last row is seven points spaced 48 apart, from x = 16 to x = 304, all at y = 256, and
        // each has a levelData value of 99.
        npcXs = new int[][][]{ { { 96, 480, 784, 1104, 32, 864, 784, 832, 640, 560, 480, 160 }, { 64, 512, 480, 448, 128, 128, 288, 384, 448, 496, 376, 224, 304, 304, 416, 584, 736, 704, 864, 176, 48, 448, 528, 240, 336, 456, 416 }, { 48, 144, 208, 304, 416, 528, 848, 128, 464, 464, 752, 656, 80, 80, 272, 368, 224, 128, 592, 592, 672, 672, 656 }, { 512, 368, 704, 272, 480, 480, 576, 480, 592, 592, 704, 112, 272, 704, 272, 800, 800, 368, 656, 256, 720, 224, 112, 368, 480, 560, 368, 224, 256, 208, 256, 144, 656, 352, 304, 352, 144, 416, 448, 480, 448 }, { 128, 352, 592, 496, 336, 288, 368, 496, 432, 304, 256, 80, 32, 208, 32, 176, 416, 240, 272, 400, 128, 352, 128, 128, 352, 352, 208, 352, 384, 320, 48, 176, 240, 336 }, { 16, 64, 112, 160, 208, 256, 304 } } };
        npcYs = new int[][][]{ { { 136, 320, 320, 320, 240, 240, 320, 320, 80, 80, 80, 208 }, { 416, 64, 304, 424, 312, 336, 544, 448, 512, 264, 136, 256, 248, 272, 112, 248, 112, 144, 240, 528, 280, 392, 232, 520, 496, 296, 224 }, { 512, 384, 272, 144, 32, 480, 512, 480, 352, 320, 192, 176, 384, 352, 336, 336, 96, 112, 224, 160, 224, 160, 96 }, { 256, 224, 336, 272, 256, 352, 360, 152, 128, 272, 544, 544, 224, 144, 200, 320, 96, 208, 192, 256, 200, 512, 544, 528, 528, 176, 256, 288, 224, 192, 144, 80, 344, 400, 240, 160, 96, 240, 208, 240, 112 }, { 192, 208, 496, 256, 224, 224, 224, 224, 232, 240, 256, 144, 256, 176, 272, 208, 176, 192, 144, 112, 384, 496, 264, 392, 424, 992, 832, 960, 736, 256, 192, 208, 96, 96 }, { 256, 256, 256, 256, 256, 256, 256 } } };
        levelData = new int[][][]{ { { 1, 7, 7, 7, 2, 12, 12, 7, 4, 4, 4, 19 }, { 2, 3, 19, 20, 1, 7, 7, 4, 12, 20, 13, 14, 1, 7, 19, 13, 14, 15, 3, 7, 20, 20, 1, 24, 14, 13, 14 }, { 7, 6, 6, 6, 3, 2, 7, 19, 7, 19, 19, 4, 7, 19, 20, 6, 19, 17, 19, 21, 20, 13, 14 }, { 25, 26, 25, 26, 26, 26, 1, 24, 14, 4, 7, 7, 26, 26, 1, 2, 3, 25, 26, 26, 1, 25, 26, 16, 16, 19, 19, 7, 27, 27, 27, 14, 1, 7, 25, 26, 4, 27, 27, 27, 14 }, { 26, 26, 7, 7, 25, 26, 26, 26, 1, 5, 11, 25, 26, 26, 19, 25, 26, 11, 25, 26, 16, 16, 22, 20, 1, 7, 25, 26, 26, 12, 25, 26, 26, 26 }, { 99, 99, 99, 99, 99, 99, 99 } } };
    }

    public final void startGame() {
        // The null check means the digits load only on the first call. The files are ui0.png to
        // ui8.png, stored at indexes 0 to 8.
        if (digitImages == null) {
            digitImages = new Image[9];
            for (int i = 0; i < 9; i++) {
                digitImages[i] = enemyImageLoader.loadImage(new StringBuffer().append("ui").append(String.valueOf(i)).append(".png").toString());
            }
        }
        // Only one thread is ever created. Later calls only set the flags below again.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        running = true;
        active = true;
        actionPending = false;
    }

    /**
     * player must already be set. This clears movement, combo and key state, zeroes coins and
     * restores maxLives to 3. score, world and level keep their values.
     */
    public final void resetPlayerState() {
        player.stage = 0;
        player.direction = 0;
        player.hitCount = 0;
        player.comboCount = 0;
        player.elapsed = 0;
        player.speed = 0;
        player.isPaused = false;
        player.isFrozen = false;
        player.isJumping = false;
        player.isFalling = false;
        player.isFalling = false;
        player.isWon = false;
        player.isDead = false;
        player.isClimbing = false;
        player.isDashing = false;
        player.pendingKey = -1;
        player.prevKey = -1;
        player.heldKey = -1;
        player.queuedKey = -1;
        player.coins = 0;
        player.maxLives = 3;
        player.isSelected = false;
    }
}
