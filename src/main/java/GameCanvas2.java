/*
 * Runs the game's front end on one canvas. A numeric screenState picks what is shown: logo (7),
 * sound prompt (8), intro animation (0), main menu (2), story dialogue (4), mission map (6),
 * loading bar (1) and ending picture (5). A thread started in the constructor advances
 * frameCounter about every 50 ms, moves on from the timed states and asks for repaints. keyPressed
 * moves between the interactive states, and paint draws whichever state is current. Callers set
 * screenState before calling loadImages, which first drops the images the new state does not draw.
 * In state 1 the loop feeds the chosen chapter, mission and stage into GameCanvas's load methods
 * tick by tick, then paint hands the display to that canvas and ends the loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * 游戏主菜单及流程控制类（GameCanvas2）：
 * 该类管理游戏的主菜单界面、剧情界面、选关界面以及关卡切换，
 * 用户通过键盘输入控制导航，并负责存档加载等功能。
 */
public final class GameCanvas2 extends Canvas implements Runnable {

    // =========================================
    // 成员变量声明
    // =========================================
    private GameMain game;                          // 主游戏控制
    /**
     * Built in the constructor, so state 1 can pass loading calls to it; run rebuilds it if it is
     * null. When the loading bar completes, paint makes it the displayed screen.
     */
    public GameCanvas missionController;            // 关卡逻辑控制（运行各关卡画面）
    /**
     * Used only inside the constructor. It is built with this canvas, loads progress when saved
     * data exists, and is then set back to null.
     */
    public SaveManager saveManager;                // 存档管理
    /**
     * run locks this object and waits on it between ticks, and paint clears the field when it
     * hands over to the mission canvas.
     */
    public Thread gameThread;                      // 主循环线程

    /**
     * Every image in this class comes from loadImage on this archive, and unloadImages clears its
     * cache each time it runs.
     */
    private ResourceArchive resourceLoader;         // 资源加载与读取

    /**
     * Copied from GameCanvas's constants; the centring sums in paint, such as (screenWidth - 164)
     * / 2, depend on them.
     */
    private int screenWidth, screenHeight;          // 屏幕尺寸
    /**
     * Values used: 0 intro, 1 loading, 2 menu, 4 story, 5 ending, 6 map, 7 logo, 8 sound prompt;
     * run only counts ticks for 9 and 10. loadImages and unloadImages branch on the value already
     * stored here.
     */
    public int screenState;                        // 当前画面状态
    /**
     * Its range depends on the state: the intro runs 0 to 84, the menu loops 0 to 16, story and
     * map loop 0 to 9, the ending runs 0 to 50, the logo runs 0 to 20, and loading counts up until
     * paint sees 25. Most state changes reset it to 0.
     */
    private int frameCounter;                      // 通用帧计数
    /**
     * Top-level menu uses 0 to 4, and paint shows menuTextFrames[0..4]. The open submenu uses 0 to
     * 1, and paint shows menuTextFrames[5..6].
     */
    private int menuIndex;                         // 主菜单选项索引
    /**
     * Index into storyLines or alternateStoryLines, whichever useAlternateStory selects.
     * keyPressed resets it to 0 when a story ends.
     */
    private int storyIndex;                        // 剧情文本索引
    /**
     * Pixel spot of the selected mission. The six fixed pairs also serve as the mission's identity
     * in keyPressed and paint; (53, 82) is mission 1.
     */
    private int cursorX, cursorY;                  // 选关界面中光标坐标

    /**
     * Entry k belongs to mission k+1. At start only mission 1 is not 1, so the map cursor cannot
     * leave mission 1 in either direction until another entry changes.
     */
    public int[] missionStatus;                 // 各关卡状态：1 表示不可进入，0 和 2 在地图上显示不同标记
    /**
     * keyPressed ignores every key while this is false; the constructor sets it true.
     */
    private boolean inputEnabled;                  // 控制输入响应
    /**
     * Condition of run's loop. It is cleared when Start is chosen from the menu and when the
     * loading bar hands over to the mission.
     */
    public boolean running;                       // 主循环是否继续
    /**
     * Set true at construction and false in paint when the mission canvas takes over.
     */
    public boolean active;                        // 活动标志
    /**
     * paint returns right after setting the font when this is false. It is cleared at the
     * hand-over so no further frames of this canvas are drawn.
     */
    public boolean drawEnabled;                   // 绘图是否有效
    /**
     * True while loadImages runs; keyPressed ignores keys in that time so no state change can
     * happen in the middle of a load.
     */
    private boolean loadingImages;                 // 图片加载控制标志
    /**
     * When true, the menu offers the two entries story and mission map; key 7 or leaving via the
     * story or map closes it.
     */
    private boolean subMenuOpen;                   // 主菜单下是否展开子菜单（开始剧情或选关）
    /**
     * Set by run when the intro animation ends. The sound prompt then goes back to the menu
     * instead of replaying the intro.
     */
    private boolean introDone;                     // 片头动画是否完成
    /**
     * Read when a mission starts, on loading tick 20, to decide between looping the menu track and
     * stopping playback.
     */
    public boolean soundOn;                       // 声音开关标志

    // 当前游戏进度数据
    private int chapter = 1, missionNumber = 1, stage = 1;

    public int pendingAction;

    // 剧情文本（开场剧情与另一段剧情）
    private String[] storyLines, alternateStoryLines;
    /**
     * When true, the story screen uses the second portrait set (pt4 to pt7) and
     * alternateStoryLines, and it ends on the ending picture. keyPressed clears it once that story
     * is finished.
     */
    public boolean useAlternateStory;             // 是否使用另一段剧情

    // =========================================
    // 图像资源（封面、背景、角色、剧情头像等）
    // =========================================
    private Image titleImage;                    // 游戏标题封面
    /**
     * Its width sets where the menu bar and the two arrows sit in state 2.
     */
    private Image menuBar;                       // 主菜单背景条
    /**
     * Drawn through 16 by 16 clip windows on each side of the menu bar.
     */
    private Image arrowImage;                    // 箭头图标
    private Image backgroundImage;               // 主界面背景
    private Image characterImage;                // 角色图像（主界面上的人形角色）
    /**
     * The intro loads four frames for its bounce. When the menu loads it, the array has a single
     * frame, because the menu draws only frame 0.
     */
    private Image[] boardFrames;                 // 装饰板帧动画
    /**
     * Three pieces slide in during the intro; the menu draws only piece 0.
     */
    private Image[] shadowFrames;                // 阴影帧动画
    /**
     * Four walk frames; the menu shows each for two ticks of an eight-tick cycle.
     */
    private Image[] characterFrames;             // 角色帧动画
    /**
     * Seven label frames: 0 to 4 for the top menu entries, 5 and 6 for the submenu entries.
     */
    private Image[] menuTextFrames;              // 主菜单文字帧动画

    // 剧情头像（Corona, XiaoGuDu, GangYa 等）
    private Image portrait0, portrait1, portrait2, portrait3;
    /**
     * An 8 by 8 pixel tile, repeated to build the frame around the portrait.
     */
    private Image storyBackground;               // 剧情界面背景图（平铺）
    /**
     * Bobs by 3 pixels to show that a key press moves the story on.
     */
    private Image handImage;                    // 剧情界面手图标（提示继续）
    /**
     * A strip viewed through an 8 by 4 window and shifted 8 pixels every three ticks.
     */
    private Image switchImage;                  // 剧情界面开关动画图标
    /**
     * Centred on the assumption that it is 155 by 33 pixels.
     */
    private Image gameOverImage;                // 结束画面

    /**
     * Frame 1 is a 3 by 3 grid of 16 pixel border tiles, and frame 2 holds the marker pictures,
     * which are picked by offset.
     */
    private Image[] missionMapFrames;           // 选关地图图像（[0] 地图，[1] 边框，[2] 关卡标记，[3] 光标角色）
    /**
     * A strip of 14 pixel frames that runs along the leading edge of the loading bar.
     */
    private Image starImage;                    // 转场动画：星星图标
    /**
     * Centred on the assumption that it is 240 by 320 pixels, and drawn for the first 20 logo
     * ticks.
     */
    private Image logoImage;                    // Logo 图（启动时显示）
    /**
     * Used for all text and for the line height in drawWrappedText.
     */
    private Font smallFont;                    // 使用的字体

    // =========================================
    // 构造函数（初始化变量并开启线程及各界面控制类）
    // =========================================
    public GameCanvas2() {}

    /**
     * Puts the canvas in the logo state, loads any saved progress, builds the mission canvas,
     * starts the tick loop, loads the logo image and turns on full screen. The thread starts
     * before the first loadImages call, so the loop is already ticking while the logo loads.
     */
    public GameCanvas2(GameMain gameInstance) {
        this.screenWidth = GameCanvas.SCREEN_WIDTH;
        this.screenHeight = GameCanvas.SCREEN_HEIGHT;
        this.screenState = 7;      // 启动时显示 Logo 动画
        inputEnabled = true;
        active = true;
        running = true;
        drawEnabled = true;
        loadingImages = false;
        // All of this class's image loading goes through this archive.
        resourceLoader = new ResourceArchive('f', 30);

        // 加载字体
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        // The only font kept; paint sets it on every call.
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

        // =========================================
        // 初始化剧情文本
        // =========================================
        storyLines = new String[] {
            "good!I finally escaped", "Corona\uff0cplease wait", "good,we go to eat",
            "Boss!!", "I get some food,", "I hope food", "nradish,jusatradish\uff01\uff1f",
            "Boss, I don\u2019t likeradish.i want other", "Sorry,we just haveradish,", "other food GangYa get it",
            "gangya,get all of the food", "just live radish?", "don't worry I help you take food back",
            "At that I can get nic food", "ok,but take care"
        };
        // 20 lines in all, against 15 in storyLines. paint matches indexes to portraits and
        // speaker names by fixed lists. In this story, indexes 18 and 19 draw no portrait, so
        // adding or removing lines means changing those lists too.
        alternateStoryLines = new String[] {
            "kill it over.", "can I eat it?", "Good I get good dream,who are you? ", "No it is a boy?",
            "what? ", "why you lik this", "I do\u2019t know before,my parent ask me eat radish,",
            "but I don\u2019t like it,", "I want eat l like food.so I sleep insleep ieat nice food ,you come here",
            "Must Belial", "Why?", "it\u2019s bad man,", "but why get all of food,", "just live radish",
            "It seems that all food has been eaten up", "it\u2019s not good", "I must kill Belial", "Sorry",
            "ok I go wit you", "wait,me too"
        };

        // 初始化关卡解锁状态
        missionStatus = new int[] { 0, 1, 1, 1, 1, 1 };
        pendingAction = 0;

        // 加载存档（若有存档则读取进度）
        saveManager = new SaveManager(this);
        // Progress is read only when saved data exists; otherwise the defaults above stay in
        // place.
        if (saveManager.hasSavedData()) {
            saveManager.load();
        }
        // The reference is dropped once loading is done; nothing later in this class uses it.
        saveManager = null;

        // 保存主控类引用，初始化关卡控制对象
        game = gameInstance;
        // Built up front so the loading ticks in run can call its load methods straight away.
        missionController = new GameCanvas(game);

        // 启动主线程
        gameThread = new Thread(this);
        // run locks on this same Thread object and waits 50 ms on it between ticks.
        gameThread.start();

        frameCounter = 0;
        // 加载初始图像资源
        loadImages();
        // 设置全屏显示
        setFullScreenMode(true);
    }

    // =========================================
    // 加载图像资源：根据当前 screenState 加载对应图像
    // =========================================
    public final void loadImages() {
        // Set first so keyPressed ignores keys while images are being replaced.
        loadingImages = true;
        try {
            // Unloading keys on the destination state, because callers set screenState before
            // calling. For example, entering the story (4) drops every menu image before the
            // portraits load.
            unloadImages();  // 先卸载旧图像

            // The intro needs all four board frames and all three shadow pieces. Arrays are filled
            // only when they are null, so images that are still loaded are kept.
            if (screenState == 0) {  // 游戏主/封面画面
                titleImage = resourceLoader.loadImage("gamename.png");
                characterImage = resourceLoader.loadImage("3.png");
                menuBar = resourceLoader.loadImage("menu_0.png");
                arrowImage = resourceLoader.loadImage("menu_1.png");
                backgroundImage = resourceLoader.loadImage("bg.png");
                if (boardFrames == null) {
                    boardFrames = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        boardFrames[i] = resourceLoader.loadImage("board" + String.valueOf(i) + ".png");
                    }
                }
                if (shadowFrames == null) {
                    shadowFrames = new Image[3];
                    for (int i = 0; i < 3; i++) {
                        shadowFrames[i] = resourceLoader.loadImage("shadow" + String.valueOf(i) + ".png");
                    }
                }
                if (characterFrames == null) {
                    characterFrames = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        characterFrames[i] = resourceLoader.loadImage("v" + String.valueOf(i) + ".png");
                    }
                }
                if (menuTextFrames == null) {
                    menuTextFrames = new Image[7];
                    for (int i = 0; i < 7; i++) {
                        menuTextFrames[i] = resourceLoader.loadImage("z" + String.valueOf(i) + ".png");
                    }
                }
                if (characterImage == null) {
                    characterImage = resourceLoader.loadImage("3.png");
                }
            } else if (screenState == 1) {  // 转场画面（进入关卡前）
                // The only picture the loading bar needs.
                starImage = resourceLoader.loadImage("star.png");
            } else if (screenState == 4) {  // 剧情界面
                // The two stories use separate portrait sets, and paint reads both through the
                // same four fields.
                if (!useAlternateStory) {
                    portrait0 = resourceLoader.loadImage("pt0.png");
                    portrait1 = resourceLoader.loadImage("pt1.png");
                    portrait2 = resourceLoader.loadImage("pt2.png");
                    portrait3 = resourceLoader.loadImage("pt3.png");
                } else {
                    portrait0 = resourceLoader.loadImage("pt4.png");
                    portrait1 = resourceLoader.loadImage("pt5.png");
                    portrait2 = resourceLoader.loadImage("pt6.png");
                    portrait3 = resourceLoader.loadImage("pt7.png");
                }
                storyBackground = resourceLoader.loadImage("bg0.png");
                handImage = resourceLoader.loadImage("hand.png");
                switchImage = resourceLoader.loadImage("switch.png");
            } else if (screenState == 2) {  // 主菜单画面
                if (titleImage == null) {
                    titleImage = resourceLoader.loadImage("gamename.png");
                }
                if (characterImage == null) {
                    characterImage = resourceLoader.loadImage("3.png");
                }
                if (menuBar == null) {
                    menuBar = resourceLoader.loadImage("menu_0.png");
                }
                if (arrowImage == null) {
                    arrowImage = resourceLoader.loadImage("menu_1.png");
                }
                if (backgroundImage == null) {
                    backgroundImage = resourceLoader.loadImage("bg.png");
                }
                if (boardFrames == null) {
                    boardFrames = new Image[1];
                    boardFrames[0] = resourceLoader.loadImage("board0.png");
                }
                if (shadowFrames == null) {
                    shadowFrames = new Image[1];
                    shadowFrames[0] = resourceLoader.loadImage("shadow0.png");
                }
                if (characterFrames == null) {
                    characterFrames = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        characterFrames[i] = resourceLoader.loadImage("v" + String.valueOf(i) + ".png");
                    }
                }
                if (menuTextFrames == null) {
                    menuTextFrames = new Image[7];
                    for (int i = 0; i < 7; i++) {
                        menuTextFrames[i] = resourceLoader.loadImage("z" + String.valueOf(i) + ".png");
                    }
                }
            } else if (screenState == 5) {  // 结束画面
                // Loaded only if it is not already present; entering the intro (state 0) is what
                // drops it.
                if (gameOverImage == null) {
                    gameOverImage = resourceLoader.loadImage("over.png");
                }
            } else if (screenState == 6) {  // 选关地图画面
                // Kept across visits to the map until unloadImages drops it on entering the
                // loading bar or the menu.
                if (missionMapFrames == null) {
                    missionMapFrames = new Image[4];
                    for (int i = 0; i < 4; i++) {
                        missionMapFrames[i] = resourceLoader.loadImage("xg" + String.valueOf(i) + ".png");
                    }
                }
            } else if (screenState == 7) {  // 图标动画（启动 Logo）
                if (logoImage == null) {
                    logoImage = resourceLoader.loadImage("logo.png");
                }
            }

            // Cleared only when every load succeeded, since the catch below does not reset it.
            loadingImages = false;
        } catch (Exception e) {
            System.out.println("sdgsdgds");
        }
    }

    // =========================================
    // 卸载图像资源，根据 screenState 释放对应图像
    // =========================================
    private void unloadImages() {
        // Each branch drops what the state being entered will not draw. Going into the intro after
        // the ending releases the ending picture.
        if (screenState == 0) {          // 封面动画
            gameOverImage = null;
        } else if (screenState == 1) {   // 转场动画
            storyBackground = null;
            portrait0 = null;
            portrait1 = null;
            portrait2 = null;
            portrait3 = null;
            handImage = null;
            switchImage = null;
            missionMapFrames = null;
        } else if (screenState == 4) {   // 剧情界面
            titleImage = null;
            boardFrames = null;
            menuBar = null;
            arrowImage = null;
            backgroundImage = null;
            characterImage = null;
            shadowFrames = null;
            starImage = null;
            characterFrames = null;
            menuTextFrames = null;
        } else if (screenState == 5) {   // 结束画面
            storyBackground = null;
            portrait0 = null;
            portrait1 = null;
            portrait2 = null;
            portrait3 = null;
            handImage = null;
            switchImage = null;
        } else if (screenState == 6) {   // 关卡地图画面
            titleImage = null;
            boardFrames = null;
            menuBar = null;
            arrowImage = null;
            backgroundImage = null;
            characterImage = null;
            shadowFrames = null;
            starImage = null;
            characterFrames = null;
            menuTextFrames = null;
        } else if (screenState == 2) {   // 主菜单画面
            missionMapFrames = null;
        } else if (screenState != 10 && screenState == 8) {   // 声音选择画面
            logoImage = null;
        }
        // Clearing the archive's cache and asking for a collection frees memory before the new
        // state's images load.
        resourceLoader.clearCache();
        System.gc();
    }

    // =========================================
    // 按键处理：根据 screenState 分别处理主菜单、声音选择、剧情、选关等界面输入
    // =========================================
    public final void keyPressed(int keyCode) {
        // Taking the absolute value lets one test match the small codes 1 to 7 whether the device
        // reports them as positive or negative numbers.
        int key = Math.abs(keyCode);
        // Keys during an image load, or while input is off, are dropped rather than queued.
        if (loadingImages || !inputEnabled) {
            return;
        }

        if (screenState == 2) {  // 主菜单画面
            // Up and left step back and down and right step forward, wrapping at the ends. In the
            // top menu, up from 0 goes to 4; in the submenu, up from 0 goes to 1.
            if (key == KEY_NUM2 || key == 1) {  // 上移
                if (!subMenuOpen) {
                    if (menuIndex == 0) {
                        menuIndex = 4;
                    } else {
                        menuIndex--;
                    }
                } else {
                    if (menuIndex == 0) {
                        menuIndex = 1;
                    } else {
                        menuIndex--;
                    }
                }
            }
            if (key == KEY_NUM8 || key == 2) {  // 下移
                if (!subMenuOpen) {
                    if (menuIndex == 4) {
                        menuIndex = 0;
                    } else {
                        menuIndex++;
                    }
                } else {
                    if (menuIndex == 1) {
                        menuIndex = 0;
                    } else {
                        menuIndex++;
                    }
                }
            }
            if (key == KEY_NUM4 || key == 3) {
                if (!subMenuOpen) {
                    if (menuIndex == 0) {
                        menuIndex = 4;
                    } else {
                        menuIndex--;
                    }
                } else {
                    if (menuIndex == 0) {
                        menuIndex = 1;
                    } else {
                        menuIndex--;
                    }
                }
            }
            if (key == KEY_NUM6 || key == 4) {
                if (!subMenuOpen) {
                    if (menuIndex == 4) {
                        menuIndex = 0;
                    } else {
                        menuIndex++;
                    }
                } else {
                    if (menuIndex == 1) {
                        menuIndex = 0;
                    } else {
                        menuIndex++;
                    }
                }
            }
            // Keys 5, KEY_NUM5 and 6 all act as select.
            if (key == 5 || key == KEY_NUM5 || key == 6) {
                if (!subMenuOpen) {
                    // menuIndex stays at 0 here, so paint switches from label 0 to submenu label
                    // 5.
                    if (menuIndex == 0) {
                        subMenuOpen = true;
                    } else if (menuIndex == 1) {
                        // The sound prompt is drawn only with text, so no image load is needed
                        // here.
                        screenState = 8;
                    } else if (menuIndex == 2) {
                        game.showHelp();  // 打开帮助
                    } else if (menuIndex == 3) {
                        // The About form, its two commands and its listener are built and shown
                        // only while helpForm is still null.
                        if (game.helpForm == null) {
                            game.backCommand = new Command("Back", Command.BACK, 0);
                            game.helpCommand = new Command("About", Command.SCREEN, 0);
                            game.helpForm = new Form("About");
                            game.helpForm.append("Sampleworks is a professional company which deals in mobile games and other mobile products, " +
                                "you can find the best and cheapest games here which can make your game experience much more wonderful, " +
                                "each game is selected carefully by our professional staffs in order to make you satisfied. " +
                                "If you have any questions or suggestions, please login our website www.sampleworks.example to find the answers " +
                                "or email us at support@sampleworks.example, we will be always there and waiting for you!\n");
                            game.helpForm.addCommand(game.backCommand);
                            game.helpForm.addCommand(game.helpCommand);
                            game.helpForm.setCommandListener(game);
                            game.showScreen(game.helpForm);
                        }
                    } else if (menuIndex == 4) {
                        // This screen's loop ends; Start builds a new game screen.
                        running = false;
                        // Music stops before the app is destroyed. Clearing running ends this
                        // canvas's loop at its next check.
                        game.musicPlayer.stopPlayback();
                        game.destroyApp(true);
                        WRAPPER.verifyAndStart(game);
                    }
                } else {
                    if (menuIndex == 0) {
                        // The story leads into mission 1, whatever the map chose last.
                        missionNumber = 1;
                        // The state must be set before loadImages, because both loading and
                        // unloading key on screenState.
                        screenState = 4;
                        frameCounter = 0;
                        loadImages();
                    } else if (menuIndex == 1) {
                        // The map always opens with the cursor on mission 1 at (53, 82), the spot
                        // that is never locked.
                        screenState = 6;
                        frameCounter = 0;
                        loadImages();
                        cursorX = 53;
                        cursorY = 82;
                    }
                }
            }
            // Key 7 closes the submenu and goes back to the first top-level entry. In the top menu
            // it only resets the index.
            if (key == 7) {
                subMenuOpen = false;
                menuIndex = 0;
            }
        } else if (screenState == 8) {  // 声音选择画面
            // Yes opens the menu track and loops it.
            if (key == 5 || key == KEY_NUM5 || key == 6) {
                soundOn = true;
                game.musicPlayer.openTrack("/My_Home_PS2.mid");
                game.musicPlayer.startLoop(100);
            }
            // Key 7 means no sound: playback stops.
            if (key == 7) {
                game.musicPlayer.stopPlayback();
                soundOn = false;
            }
            // Any key leaves the prompt, including keys other than select and 7, which keep the
            // current sound setting. The first time, the intro plays; after the intro has
            // finished, the menu returns without loading, since its images are still held.
            if (introDone == false) {
                screenState = 0;
                loadImages();
            } else {
                screenState = 2;
            }
        } else if (screenState == 4) {  // 剧情文本滚动
            // Each key shows the next line. After the last line, the opening story moves to
            // mission loading (state 1) with the current chapter, mission and stage, 1/1/1 when
            // started from the menu. The alternate story moves to the ending (state 5).
            if (!useAlternateStory) {
                if (storyIndex < storyLines.length - 1) {
                    storyIndex++;
                } else {
                    storyIndex = 0;
                    screenState = 1;
                    loadImages();
                    frameCounter = 0;
                    // Closing the submenu here means the menu comes back at its top level later.
                    subMenuOpen = false;
                }
            } else {
                if (storyIndex < alternateStoryLines.length - 1) {
                    storyIndex++;
                } else {
                    storyIndex = 0;
                    // The ending is told once; later stories and returns are the opening ones.
                    useAlternateStory = false;
                    screenState = 5;
                    loadImages();
                    frameCounter = 0;
                    subMenuOpen = false;
                }
            }
        } else if (screenState == 6) {  // 选关地图画面的键盘输入
            // Up and left walk the missions backwards: 1 to 6 to 5 to 4 to 3 to 2 to 1. Only the
            // jump from mission 1 to mission 6 is checked, against missionStatus[5].
            if (key == KEY_NUM2 || key == 1) {
                if (cursorX == 53 && cursorY == 82) {
                    if (missionStatus[5] != 1) {
                        cursorX = 83;
                        cursorY = 73;
                    }
                } else if (cursorX == 83 && cursorY == 73) {
                    cursorX = 106;
                    cursorY = 74;
                } else if (cursorX == 106 && cursorY == 74) {
                    cursorX = 121;
                    cursorY = 84;
                } else if (cursorX == 121 && cursorY == 84) {
                    cursorX = 101;
                    cursorY = 99;
                } else if (cursorX == 101 && cursorY == 99) {
                    cursorX = 73;
                    cursorY = 106;
                } else if (cursorX == 73 && cursorY == 106) {
                    cursorX = 53;
                    cursorY = 82;
                }
            }
            // Down and right walk 1→2→…→6→1. Stepping onto mission k+1 is refused while
            // missionStatus[k] is 1. The step 6→1 is never refused.
            if (key == KEY_NUM8 || key == 2) {
                if (cursorX == 53 && cursorY == 82) {
                    if (missionStatus[1] != 1) {
                        cursorX = 73;
                        cursorY = 106;
                    }
                } else if (cursorX == 73 && cursorY == 106) {
                    if (missionStatus[2] != 1) {
                        cursorX = 101;
                        cursorY = 99;
                    }
                } else if (cursorX == 101 && cursorY == 99) {
                    if (missionStatus[3] != 1) {
                        cursorX = 121;
                        cursorY = 84;
                    }
                } else if (cursorX == 121 && cursorY == 84) {
                    if (missionStatus[4] != 1) {
                        cursorX = 106;
                        cursorY = 74;
                    }
                } else if (cursorX == 106 && cursorY == 74) {
                    if (missionStatus[5] != 1) {
                        cursorX = 83;
                        cursorY = 73;
                    }
                } else if (cursorX == 83 && cursorY == 73) {
                    cursorX = 53;
                    cursorY = 82;
                }
            }
            // Right moves exactly as down does, with the same lock checks.
            if (key == KEY_NUM6 || key == 4) {
                if (cursorX == 53 && cursorY == 82) {
                    if (missionStatus[1] != 1) {
                        cursorX = 73;
                        cursorY = 106;
                    }
                } else if (cursorX == 73 && cursorY == 106) {
                    if (missionStatus[2] != 1) {
                        cursorX = 101;
                        cursorY = 99;
                    }
                } else if (cursorX == 101 && cursorY == 99) {
                    if (missionStatus[3] != 1) {
                        cursorX = 121;
                        cursorY = 84;
                    }
                } else if (cursorX == 121 && cursorY == 84) {
                    if (missionStatus[4] != 1) {
                        cursorX = 106;
                        cursorY = 74;
                    }
                } else if (cursorX == 106 && cursorY == 74) {
                    if (missionStatus[5] != 1) {
                        cursorX = 83;
                        cursorY = 73;
                    }
                } else if (cursorX == 83 && cursorY == 73) {
                    cursorX = 53;
                    cursorY = 82;
                }
            }
            // Left moves exactly as up does; only the jump from mission 1 to mission 6 is checked.
            if (key == KEY_NUM4 || key == 3) {
                if (cursorX == 53 && cursorY == 82) {
                    if (missionStatus[5] != 1) {
                        cursorX = 83;
                        cursorY = 73;
                    }
                } else if (cursorX == 83 && cursorY == 73) {
                    cursorX = 106;
                    cursorY = 74;
                } else if (cursorX == 106 && cursorY == 74) {
                    cursorX = 121;
                    cursorY = 84;
                } else if (cursorX == 121 && cursorY == 84) {
                    cursorX = 101;
                    cursorY = 99;
                } else if (cursorX == 101 && cursorY == 99) {
                    cursorX = 73;
                    cursorY = 106;
                } else if (cursorX == 73 && cursorY == 106) {
                    cursorX = 53;
                    cursorY = 82;
                }
            }
            // The cursor spot sets the mission number from 1 to 6, always in chapter 1, stage 1.
            // If the cursor were on no known spot, the previous chapter, mission and stage would
            // stay, and loading would start anyway.
            if (key == 6 || key == KEY_NUM5 || key == 5) {
                if (cursorX == 53 && cursorY == 82) {
                    chapter = 1;
                    missionNumber = 1;
                    stage = 1;
                } else if (cursorX == 73 && cursorY == 106) {
                    chapter = 1;
                    missionNumber = 2;
                    stage = 1;
                } else if (cursorX == 101 && cursorY == 99) {
                    chapter = 1;
                    missionNumber = 3;
                    stage = 1;
                } else if (cursorX == 121 && cursorY == 84) {
                    chapter = 1;
                    missionNumber = 4;
                    stage = 1;
                } else if (cursorX == 106 && cursorY == 74) {
                    chapter = 1;
                    missionNumber = 5;
                    stage = 1;
                } else if (cursorX == 83 && cursorY == 73) {
                    chapter = 1;
                    missionNumber = 6;
                    stage = 1;
                }
                screenState = 1;
                loadImages();
                frameCounter = 0;
                subMenuOpen = false;
            }
            // Back to the menu. loadImages drops the map pictures and reloads the menu images the
            // map had released.
            if (key == 7) {
                screenState = 2;
                loadImages();
                frameCounter = 0;
            }
        }
    }

    // =========================================
    // 绘制：根据屏幕状态调用不同绘制逻辑
    // =========================================
    public final void paint(Graphics g) {
        // The font is set before the drawEnabled check, so it is in place whenever drawing does go
        // ahead.
        g.setFont(smallFont);
        if (!drawEnabled) return;
        g.setColor(0, 0, 0);
        // Each frame starts from a black screen, so nothing from the previous state is left
        // behind.
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Intro timeline: on ticks 0 to 10 the board drops from y -60 by 7 pixels a tick, reaching
        // y 10 at tick 10. On ticks 11 to 29 the board bounces through frames 0 to 3, at y 10, 22,
        // 37 and 22, chosen by frameCounter % 4.
        if (screenState == 0) {
            g.drawImage(backgroundImage, 0, 0, 0);
            if (frameCounter <= 10) {
                g.drawImage(boardFrames[0], (screenWidth - 164) / 2, -60 + frameCounter * 7, 0);
            } else if (frameCounter > 10 && frameCounter < 30) {
                if (frameCounter % 4 == 0) {
                    g.drawImage(boardFrames[0], (screenWidth - 164) / 2, 10, 0);
                }
                if (frameCounter % 4 == 1) {
                    g.drawImage(boardFrames[1], (screenWidth - 164) / 2, 22, 0);
                }
                if (frameCounter % 4 == 2) {
                    g.drawImage(boardFrames[2], (screenWidth - 164) / 2, 37, 0);
                }
                if (frameCounter % 4 == 3) {
                    g.drawImage(boardFrames[3], (screenWidth - 164) / 2, 22, 0);
                }
            } else if (frameCounter >= 30 && frameCounter < 59) {
                g.drawImage(boardFrames[0], (screenWidth - 164) / 2, 10, 0);
                g.drawImage(titleImage, (screenWidth - 164) / 2 + 3, 20, 0);
                if (frameCounter < 59) {
                    g.drawImage(shadowFrames[2], -262 + (frameCounter - 30) * 10, screenHeight - 126, 0);
                }
                if (frameCounter < 58) {
                    g.drawImage(shadowFrames[1], -242 + (frameCounter - 30) * 10, screenHeight - 126, 0);
                }
                if (frameCounter < 57) {
                    g.drawImage(shadowFrames[0], -222 + (frameCounter - 30) * 10, screenHeight - 126, 0);
                } else {
                    g.drawImage(shadowFrames[0], 46, screenHeight - 126, 0);
                }
            } else if (frameCounter >= 59 && frameCounter < 71) {
                g.drawImage(boardFrames[0], (screenWidth - 164) / 2, 10, 0);
                g.drawImage(titleImage, (screenWidth - 164) / 2 + 3, 20, 0);
                g.drawImage(shadowFrames[0], 46, screenHeight - 126, 0);
                g.drawImage(characterFrames[frameCounter % 4], -96 + (frameCounter - 59 << 3), 70, 0);
                g.drawImage(characterImage, -66 + (frameCounter - 59 << 3), 92, 0);
            } else if (frameCounter >= 71) {
                g.drawImage(boardFrames[0], (screenWidth - 164) / 2, 10, 0);
                g.drawImage(titleImage, (screenWidth - 164) / 2 + 3, 20, 0);
                g.drawImage(shadowFrames[0], 46, screenHeight - 126, 0);
                g.drawImage(characterFrames[frameCounter % 4], 0, 70, 0);
                g.drawImage(characterImage, 30, 92, 0);
            }
        } else if (screenState == 1) {
            // The bar is 100 pixels wide and grows 4 pixels a tick, so it is 96 pixels at tick 24.
            // Below its leading edge, a 14 by 14 clip shows one of four star frames, frameCounter
            // % 4, by shifting the strip left 14 pixels per frame.
            if (frameCounter < 25) {
                g.setColor(255, 0, 0);
                g.fillRect((screenWidth - 100) / 2, (screenHeight - 8) / 2, frameCounter << 2, 8);
                g.setColor(255, 255, 255);
                g.drawRect((screenWidth - 100) / 2, (screenHeight - 8) / 2, 100, 8);
                g.setClip((screenWidth - 100) / 2 + (frameCounter << 2), (screenHeight - 8) / 2 + 10, 14, 14);
                g.drawImage(starImage, (screenWidth - 100) / 2 + (frameCounter << 2) - frameCounter % 4 * 14, (screenHeight - 8) / 2 + 10, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
            } else {
                drawEnabled = false;
                active = false;
                frameCounter = 0;
                running = false;
                gameThread = null;
                unloadImages();
                game.showScreen(missionController);
                starImage = null;
                System.gc();
            }
        } else if (screenState == 2) {
            g.drawImage(backgroundImage, 0, 0, 0);
            g.drawImage(boardFrames[0], (screenWidth - 164) / 2, 10, 0);
            g.drawImage(titleImage, (screenWidth - 164) / 2 + 3, 20, 0);
            g.drawImage(shadowFrames[0], 46, screenHeight - 126, 0);
            // Each of the four walk frames is shown for two ticks of an eight-tick cycle.
            if (frameCounter % 8 == 0 || frameCounter % 8 == 1) {
                g.drawImage(characterFrames[0], 0, 70, 0);
            }
            if (frameCounter % 8 == 2 || frameCounter % 8 == 3) {
                g.drawImage(characterFrames[1], 0, 70, 0);
            }
            if (frameCounter % 8 == 4 || frameCounter % 8 == 5) {
                g.drawImage(characterFrames[2], 0, 70, 0);
            }
            if (frameCounter % 8 == 6 || frameCounter % 8 == 7) {
                g.drawImage(characterFrames[3], 0, 70, 0);
            }
            g.drawImage(characterImage, 30, 92, 0);
            g.drawImage(menuBar, (screenWidth - menuBar.getWidth()) / 2, 168, 0);
            // The arrows blink outward: on ticks where frameCounter % 4 is 0 or 1 they sit against
            // the bar, and otherwise 4 pixels further out. Each is drawn through a 16 by 16 clip.
            if (frameCounter % 4 == 0 || frameCounter % 4 == 1) {
                g.setClip((screenWidth - menuBar.getWidth()) / 2 - 16, 169, 16, 16);
                g.drawImage(arrowImage, (screenWidth - menuBar.getWidth()) / 2 - 16, 169, 0);
                g.setClip((screenWidth - menuBar.getWidth()) / 2 + menuBar.getWidth(), 169, 16, 16);
                g.drawImage(arrowImage, (screenWidth - menuBar.getWidth()) / 2 + menuBar.getWidth() - 15, 169, 0);
            } else {
                g.setClip((screenWidth - menuBar.getWidth()) / 2 - 16 - 4, 169, 16, 16);
                g.drawImage(arrowImage, (screenWidth - menuBar.getWidth()) / 2 - 16 - 4, 169, 0);
                g.setClip((screenWidth - menuBar.getWidth()) / 2 + menuBar.getWidth() + 4, 169, 16, 16);
                g.drawImage(arrowImage, (screenWidth - menuBar.getWidth()) / 2 + menuBar.getWidth() + 4 - 16, 169, 0);
            }
            // The clip is reset before the label is drawn, since it was left around the right
            // arrow.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            // Labels 0 to 4 belong to the top menu. The submenu adds 5, so its entries 0 and 1
            // show labels 5 and 6.
            if (!subMenuOpen) {
                g.drawImage(menuTextFrames[menuIndex],
                    (screenWidth - menuTextFrames[menuIndex].getWidth()) / 2,
                    170, 0);
            } else {
                g.drawImage(menuTextFrames[menuIndex + 5],
                    (screenWidth - menuTextFrames[menuIndex + 5].getWidth()) / 2,
                    170, 0);
            }
        } else if (screenState == 8) {
            // Text only, at fixed positions: the title near the top, with Yes at x 10 and No at x
            // 210, both at y 290.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            String title = "Sound?";
            g.drawString(title, (screenWidth - smallFont.stringWidth(title)) / 2, 20, 0);
            g.setColor(255, 0, 0);
            g.drawString("Yes", 10, 290, 0);
            g.setColor(0, 255, 0);
            g.drawString("No", 210, 290, 0);
        } else if (screenState == 4) {
            // 44 tiles of 8 pixels give two rows of 22 across from x 32, drawn at y 0 and 8 and
            // again at y 112 and 120. The second loop adds 15 tiles down each side, at x 32 and x
            // 200.
            for (int i = 0; i < 44; i++) {
                g.drawImage(storyBackground, (i % 22 << 3) + 32, i / 22 << 3, 0);
                g.drawImage(storyBackground, (i % 22 << 3) + 32, (i / 22 << 3) + 112, 0);
            }
            for (int i = 0; i < 15; i++) {
                g.drawImage(storyBackground, 32, i << 3, 0);
                g.drawImage(storyBackground, 200, i << 3, 0);
            }
            if (!useAlternateStory) {
                // Each group of line indexes shares one portrait; indexes 8 to 14 all use the
                // fourth.
                if (storyIndex == 0 || storyIndex == 1 || storyIndex == 2) {
                    g.drawImage(portrait0, 40, 16, 0);
                } else if (storyIndex == 3 || storyIndex == 4 || storyIndex == 5) {
                    g.drawImage(portrait1, 40, 16, 0);
                } else if (storyIndex == 6 || storyIndex == 7) {
                    g.drawImage(portrait2, 40, 16, 0);
                } else if (storyIndex == 8 || storyIndex == 9 || storyIndex == 10 || storyIndex == 11 ||
                           storyIndex == 12 || storyIndex == 13 || storyIndex == 14) {
                    g.drawImage(portrait3, 40, 16, 0);
                }
                // The hand is drawn 3 pixels higher on ticks 3 to 5 of each six-tick cycle.
                if (frameCounter % 6 == 0 || frameCounter % 6 == 1 || frameCounter % 6 == 2) {
                    g.drawImage(handImage, screenWidth - 18, screenHeight - 30, 0);
                } else {
                    g.drawImage(handImage, screenWidth - 18, screenHeight - 33, 0);
                }
                // frameCounter runs 0 to 9, so frameCounter / 3 gives 0 to 3. That shifts the
                // strip 0, 8, 16 or 24 pixels under the 8 by 4 window.
                g.setClip(screenWidth - 20, screenHeight - 15, 8, 4);
                g.drawImage(switchImage, screenWidth - 20 - (frameCounter / 3 << 3), screenHeight - 15, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
                // Each line index maps to one of three speaker names, each drawn in its own colour
                // at y 130.
                if (storyIndex == 0 || storyIndex == 2 || storyIndex == 5 ||
                    storyIndex == 6 || storyIndex == 10 || storyIndex == 12) {
                    g.setColor(0, 0, 255);
                    g.drawString("Corona", 2, 130, 0);
                } else if (storyIndex == 1 || storyIndex == 3 || storyIndex == 4 ||
                           storyIndex == 7 || storyIndex == 11 || storyIndex == 13) {
                    g.setColor(255, 0, 0);
                    g.drawString("XiaoGuDu", 2, 130, 0);
                } else if (storyIndex == 8 || storyIndex == 9 || storyIndex == 14) {
                    g.setColor(0, 255, 0);
                    g.drawString("GangYa", 2, 130, 0);
                }
                g.setColor(255, 255, 255);
                String text = storyLines[storyIndex];
                smallFont.stringWidth("a");
                // Line text starts at y 150 and wraps every 30 characters.
                drawWrappedText(g, text, 2, 150, smallFont.getHeight(), 30);
            } else {
                if (storyIndex == 0 || storyIndex == 1) {
                    // This story places portraits at x 8, not 40. Indexes 18 and 19 match no
                    // branch, so no portrait is drawn for them.
                    g.drawImage(portrait0, 8, 16, 0);
                } else if (storyIndex == 2 || storyIndex == 3 || storyIndex == 4 || storyIndex == 5) {
                    g.drawImage(portrait1, 8, 16, 0);
                } else if (storyIndex == 6 || storyIndex == 7 || storyIndex == 8) {
                    g.drawImage(portrait2, 8, 16, 0);
                } else if (storyIndex == 9 || storyIndex == 10 || storyIndex == 11 || storyIndex == 12 ||
                           storyIndex == 13 || storyIndex == 14 || storyIndex == 15 || storyIndex == 16 ||
                           storyIndex == 17) {
                    g.drawImage(portrait3, 8, 16, 0);
                }
                if (frameCounter % 6 == 0 || frameCounter % 6 == 1 || frameCounter % 6 == 2) {
                    g.drawImage(handImage, screenWidth - 18, screenHeight - 30, 0);
                } else {
                    g.drawImage(handImage, screenWidth - 18, screenHeight - 33, 0);
                }
                g.setClip(screenWidth - 20, screenHeight - 15, 8, 4);
                g.drawImage(switchImage, screenWidth - 20 - (frameCounter / 3 << 3), screenHeight - 15, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
                // Every index from 0 to 19 appears in exactly one of the three speaker lists.
                if (storyIndex == 0 || storyIndex == 3 || storyIndex == 5 ||
                    storyIndex == 9 || storyIndex == 11 || storyIndex == 12 ||
                    storyIndex == 13 || storyIndex == 16 || storyIndex == 18) {
                    g.setColor(0, 0, 255);
                    g.drawString("Corona", 2, 130, 0);
                } else if (storyIndex == 1 || storyIndex == 4 || storyIndex == 15 || storyIndex == 19) {
                    g.setColor(255, 0, 0);
                    g.drawString("XiaoGuDu", 2, 130, 0);
                } else if (storyIndex == 2 || storyIndex == 6 || storyIndex == 7 || storyIndex == 8 ||
                           storyIndex == 10 || storyIndex == 14 || storyIndex == 17) {
                    g.setColor(0, 255, 0);
                    g.drawString("GangYa", 2, 130, 0);
                }
                g.setColor(255, 255, 255);
                String text = alternateStoryLines[storyIndex];
                smallFont.stringWidth("a");
                drawWrappedText(g, text, 2, 150, smallFont.getHeight(), 30);
                // The current line index is also drawn as a number in the top-left corner.
                g.drawString("" + storyIndex, 0, 0, 0);
            }
        } else if (screenState == 5) {
            g.drawImage(gameOverImage, (screenWidth - 155) / 2, (screenHeight - 33) / 2, 0);
        } else if (screenState == 6) {
            // The map sits at (16, 16), inside a 176 by 136 frame built from the 3 by 3 tile grid
            // in frame 1. Each tile is cut out by clipping a 16 by 16 cell and offsetting the
            // grid. At the top right, the clip at x 160 with the grid drawn at x 128 shows the
            // grid's column at x 32, its right-hand corner.
            g.drawImage(missionMapFrames[0], 16, 16, 0);
            g.setClip(0, 0, 16, 16);
            g.drawImage(missionMapFrames[1], 0, 0, 0);
            g.setClip(160, 0, 16, 16);
            g.drawImage(missionMapFrames[1], 128, 0, 0);
            g.setClip(0, 120, 16, 16);
            g.drawImage(missionMapFrames[1], 0, 88, 0);
            g.setClip(160, 120, 16, 16);
            g.drawImage(missionMapFrames[1], 128, 88, 0);
            // Nine top and bottom edge tiles cover x 16 to 160. Each shows the grid's middle
            // column, because the grid is drawn 16 pixels left of the clip.
            for (int i = 0; i < 9; i++) {
                g.setClip(16 + (i << 4), 0, 16, 16);
                g.drawImage(missionMapFrames[1], 0 + (i << 4), 0, 0);
                g.setClip(16 + (i << 4), 120, 16, 16);
                g.drawImage(missionMapFrames[1], 0 + (i << 4), 88, 0);
            }
            // Seven tiles on each side cover y 16 to 128 and show the grid's middle row.
            for (int i = 0; i < 7; i++) {
                g.setClip(0, 16 + (i << 4), 16, 16);
                g.drawImage(missionMapFrames[1], 0, 0 + (i << 4), 0);
                g.setClip(160, 16 + (i << 4), 16, 16);
                g.drawImage(missionMapFrames[1], 128, 0 + (i << 4), 0);
            }
            // Each mission's marker is an 8 by 8 window at its spot, and the status picks the part
            // of frame 2 shown. For mission 1, status 0 draws the frame at x 53, showing its
            // column 0; status 2 draws it at x 29, showing column 24. A status of 1 draws nothing.
            if (missionStatus[0] == 0) {
                g.setClip(53, 82, 8, 8);
                g.drawImage(missionMapFrames[2], 53, 82, 0);
            } else if (missionStatus[0] == 2) {
                g.setClip(53, 82, 8, 8);
                g.drawImage(missionMapFrames[2], 29, 82, 0);
            }
            if (missionStatus[1] == 0) {
                g.setClip(73, 106, 8, 8);
                g.drawImage(missionMapFrames[2], 73, 106, 0);
            } else if (missionStatus[1] == 2) {
                g.setClip(73, 106, 8, 8);
                g.drawImage(missionMapFrames[2], 49, 106, 0);
            }
            if (missionStatus[2] == 0) {
                g.setClip(101, 99, 8, 8);
                g.drawImage(missionMapFrames[2], 101, 99, 0);
            } else if (missionStatus[2] == 2) {
                g.setClip(101, 99, 8, 8);
                g.drawImage(missionMapFrames[2], 77, 99, 0);
            }
            if (missionStatus[3] == 0) {
                g.setClip(121, 84, 8, 8);
                g.drawImage(missionMapFrames[2], 121, 84, 0);
            } else if (missionStatus[3] == 2) {
                g.setClip(121, 84, 8, 8);
                g.drawImage(missionMapFrames[2], 97, 84, 0);
            }
            if (missionStatus[4] == 0) {
                g.setClip(106, 74, 8, 8);
                g.drawImage(missionMapFrames[2], 106, 74, 0);
            } else if (missionStatus[4] == 2) {
                g.setClip(106, 74, 8, 8);
                g.drawImage(missionMapFrames[2], 82, 74, 0);
            }
            // Mission 6 uses different columns: status 0 draws at x 67, showing column 16, and
            // status 2 draws at x 43, showing column 40.
            if (missionStatus[5] == 0) {
                g.setClip(83, 73, 8, 8);
                g.drawImage(missionMapFrames[2], 67, 73, 0);
            } else if (missionStatus[5] == 2) {
                g.setClip(83, 73, 8, 8);
                g.drawImage(missionMapFrames[2], 43, 73, 0);
            }
            // The cursor figure is an 18 by 29 window whose bottom sits 3 pixels below the spot.
            // Its two frames swap every tick, because frameCounter % 2 shifts the strip by 18
            // pixels.
            g.setClip(cursorX - 5, cursorY - 26, 18, 29);
            g.drawImage(missionMapFrames[3], cursorX - frameCounter % 2 * 18 - 5, cursorY - 26, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(248, 248, 224);
            // The info panel covers y 136 to 208, with a double border and small corner squares.
            // Its label comes from the cursor spot and stays empty if the cursor is on no known
            // spot.
            g.fillRect(0, 136, screenWidth, 72);
            g.setColor(176, 112, 80);
            g.drawRect(2, 138, 172, 67);
            g.drawRect(5, 141, 166, 61);
            g.drawRect(2, 138, 8, 8);
            g.drawRect(166, 138, 8, 8);
            g.drawRect(2, 197, 8, 8);
            g.drawRect(166, 197, 8, 8);
            g.setColor(0, 0, 0);
            String missionText = "";
            if (cursorX == 53 && cursorY == 82) {
                missionText = "Mission 1";
            } else if (cursorX == 73 && cursorY == 106) {
                missionText = "Mission 2";
            } else if (cursorX == 101 && cursorY == 99) {
                missionText = "Mission 3";
            } else if (cursorX == 121 && cursorY == 84) {
                missionText = "Mission 4";
            } else if (cursorX == 106 && cursorY == 74) {
                missionText = "Mission 5";
            } else if (cursorX == 83 && cursorY == 73) {
                missionText = "Mission 6";
            }
            g.drawString(missionText, (screenWidth - smallFont.stringWidth(missionText)) / 2, 156, 0);
        } else if (screenState == 7) {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // The logo shows on a white screen for ticks 0 to 19; run moves on to the sound prompt
            // after tick 20.
            if (frameCounter < 20) {
                g.drawImage(logoImage, (screenWidth - 240) / 2, (screenHeight - 320) / 2, 0);
            }
        }
    }

    // =========================================
    // 辅助方法：将长字符串按每行 30 个字符换行绘制（固定从 (2, 150) 开始）
    // =========================================
    private void drawWrappedText(Graphics g, String text, int x, int y, int lineHeight, int wrapLength) {
        // Always draws at x 2 from y 150 in chunks of 30 characters, whatever x, y and wrapLength
        // hold. A 65 character text gives 65 / 30 = 2 full lines, characters 0 to 29 and 30 to 59,
        // then 60 to 64 at 150 + 2 × lineHeight. A 35 character text gives characters 0 to 29,
        // then 30 to 34. Under 30 characters, the text is drawn on one line.
        g.setFont(smallFont);
        if (text.length() / 30 > 1) {
            for (int i = 0; i < text.length() / 30; i++) {
                g.drawString(text.substring(i * 30, i * 30 + 30), 2, 150 + lineHeight * i, 0);
            }
            g.drawString(text.substring(text.length() / 30 * 30, text.length()), 2, 150 + lineHeight * (text.length() / 30), 0);
        } else if (text.length() / 30 == 1) {
            g.drawString(text.substring(0, 30), 2, 150, 0);
            g.drawString(text.substring(30, text.length()), 2, 150 + lineHeight, 0);
        } else if (text.length() / 30 == 0) {
            g.drawString(text.substring(0, text.length()), 2, 150, 0);
        }
    }

    // =========================================
    // 主线程：循环更新帧动画状态并重绘
    // =========================================
    public final void run() {
        // The lock on gameThread is needed to call wait on it, and it is held for the whole loop.
        // Each tick advances the current state, repaints and then pauses for up to 50 ms.
        synchronized (gameThread) {
            while (running) {
                try {
                    System.currentTimeMillis();
                    // The intro runs 84 ticks and then becomes the menu without loading, because
                    // state 0 has already loaded everything the menu draws. introDone changes what
                    // the sound prompt does later.
                    if (screenState == 0) {
                        if (frameCounter < 84) {
                            frameCounter++;
                        } else {
                            screenState = 2;
                            frameCounter = 0;
                            introDone = true;
                        }
                    } else if (screenState == 1) {
                        // Loading is spread over ticks so the bar keeps moving: music stops on
                        // tick 2, and startGame runs on tick 20. The counter keeps rising until
                        // paint sees 25 and hands over.
                        frameCounter++;
                        if (frameCounter == 2) {
                            game.musicPlayer.stopPlayback();
                            if (missionController == null) {
                                missionController = new GameCanvas(game);
                            }
                        } else if (frameCounter == 5) {
                            // The map is loaded on tick 5 and the background or HUD on tick 7.
                            // Both run before initGame on tick 9, which comes before the enemies,
                            // pickups, door and sprites on ticks 11 to 17.
                            missionController.loadMap(chapter, missionNumber, stage);
                        }
                        if (frameCounter == 7) {
                            // Mission 6 loads the boss level's images in place of a chapter background.
                            if (missionNumber != 6) {
                                missionController.loadBackground(chapter);
                            } else {
                                missionController.loadBossLevelImages();
                            }
                        } else if (frameCounter == 9) {
                            missionController.initGame(chapter, missionNumber, stage);
                        } else if (frameCounter == 11) {
                            missionController.loadEnemies(chapter, missionNumber, stage);
                        } else if (frameCounter == 13) {
                            missionController.loadPickups(chapter, missionNumber, stage);
                        } else if (frameCounter == 15) {
                            missionController.loadDoor(chapter, missionNumber, stage);
                        } else if (frameCounter == 17) {
                            // Mission 6 also loads a boss before its characters.
                            if (missionNumber == 6) {
                                missionController.loadBoss3();
                            }
                            missionController.loadNpcs(chapter, missionNumber, stage);
                        } else if (frameCounter == 19) {
                            // The player is reset after every load call and just before startGame
                            // on the next tick.
                            missionController.resetPlayerState();
                        } else if (frameCounter == 20) {
                            missionController.startGame();
                            // The mission gets the menu track only when sound was chosen at the
                            // prompt.
                            if (soundOn) {
                                game.musicPlayer.openTrack("/My_Home_PS2.mid");
                                game.musicPlayer.startLoop(100);
                            } else {
                                game.musicPlayer.stopPlayback();
                            }
                        }
                    } else if (screenState == 2) {
                        // The menu cycle has 17 values, 0 to 16; paint's % 8 and % 4 patterns
                        // restart at each wrap.
                        if (frameCounter < 16) {
                            frameCounter++;
                        } else {
                            frameCounter = 0;
                        }
                    } else if (screenState == 4) {
                        if (frameCounter < 9) {
                            frameCounter++;
                        } else {
                            frameCounter = 0;
                        }
                    } else if (screenState == 5) {
                        // The ending shows for 50 ticks and then replays the intro. loadImages
                        // drops the ending picture and reloads the intro images.
                        if (frameCounter < 50) {
                            frameCounter++;
                        } else {
                            frameCounter = 0;
                            screenState = 0;
                            loadImages();
                        }
                    } else if (screenState == 6) {
                        if (frameCounter < 9) {
                            frameCounter++;
                        } else {
                            frameCounter = 0;
                        }
                    } else if (screenState == 7) {
                        // After 20 ticks the logo gives way to the sound prompt. That change drops
                        // the logo and loads nothing, since the prompt draws only text.
                        if (frameCounter < 20) {
                            frameCounter++;
                        } else {
                            frameCounter = 0;
                            screenState = 8;
                            loadImages();
                        }
                    } else if (screenState == 9) {
                        frameCounter++;
                    } else if (screenState == 10) {
                        frameCounter++;
                    }
                    // Pending paints are serviced both before and after the repaint request, so
                    // the new frame is drawn before the pause.
                    serviceRepaints();
                    repaint();
                    serviceRepaints();
                    gameThread.wait(50L);  // 控制帧率
                    System.currentTimeMillis();
                } catch (Exception e) {
                    continue;
                }
            }
        }
    }
}
