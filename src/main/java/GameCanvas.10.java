import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    public KeyActionMapper keyActionMapper;
    public int action;
    private ResourceArchive resLoader;
    public int map_max_w;
    public int map_max_h;
    private int[][] map;
    public int[][] map2;
    private int idle;
    private int levelTimer;
    private boolean isCountDown;
    public int currentWorld;
    public int currentLevel;
    private int currentStage;
    private boolean isVisitObject;
    private boolean catchKey;
    private boolean isLoadMap;
    private boolean releaseA;
    public boolean isLoadOtherStage;


    /**
     * Handle key released event
     *
     * @param keyCode The key code of the released key
     */
    public final void keyReleased(int keyCode) {
        if (!isLoadOtherStage && !keyActionMapper.isDeath && isLoadMap && !catchKey && !isCountDown &&
                action != 36 && action != 37 &&
                !keyActionMapper.isWalkToSwing && !keyActionMapper.isSwing && !keyActionMapper.isJumpKick) {
            releaseA = false;
            if (!releaseA) {
                if (!keyActionMapper.isTransformed) {
                    if (action == 9) {
                        action = 1;
                    } else if (action == 8) {
                        action = 0;
                    } else if (action == 36) {
                        action = keyActionMapper.normalAction;
                    } else if (action == 37) {
                        action = keyActionMapper.normalAction;
                    }
                } else if (action == 11) {
                    action = 3;
                } else if (action == 10) {
                    action = 2;
                }

                // Jump logic
                if (keyActionMapper.isJumping) {
                    keyActionMapper.jumpKick = 0;
                    keyActionMapper.isJumping = false;
                }

                // Reset flags
                keyActionMapper.isFalling = false;
                keyActionMapper.isAttacking = false;

                // Releasing key 5 ends actions 16 and 17
                if (keyCode == 5 || keyCode == 53) {
                    if (!keyActionMapper.isTransformed) {
                        if (action == 16) {
                            action = keyActionMapper.normalAction;
                            keyActionMapper.isShielded = false;
                        } else if (action == 17) {
                            action = keyActionMapper.normalAction;
                            keyActionMapper.isShielded = false;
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
                    // Returning skips handleKey, so these actions keep running after the key is
                    // let go.
                    return;
                }
                keyActionMapper.handleKey(action);
            }
            return;
        }

        if (action == 36 || action == 37) {
            // 50 and 56 are the MIDP key codes for the keys 2 and 8.
            if (keyCode == 50 || keyCode == Canvas.UP) {
                releaseA = false;
            } else if (keyCode == 56 || keyCode == 2) {
                releaseA = false;
                action = 36;
            }
            keyActionMapper.handleKey(action);
        }

        if (keyActionMapper.isSwing) {
            releaseA = false;
        }

        if (keyActionMapper.isJumpKick) {
            if (keyActionMapper.isJumping) {
                keyActionMapper.jumpKick = 0;
                keyActionMapper.isJumping = false;
            }
            keyActionMapper.isFalling = false;
            keyActionMapper.isAttacking = false;
            releaseA = false;
        }

    }

    private void loadMap2(int level, int stage, int worldIndex) {
        idle = 0;
        levelTimer = 351;
        // Stays false until every layer and setup step below succeeds, so keyReleased ignores
        // input during the load and after a failed one.
        isLoadMap = false;
        releaseA = false;
        keyActionMapper.isAttacking = false;
        keyActionMapper.isFalling = false;
        // Same 9->1 and 8->0 reset that keyReleased does, so the new map starts from the resting
        // action.
        if (action == 9) {
            action = 1;
        } else if (action == 8) {
            action = 0;
        }
        keyActionMapper.handleKey(action);
        levels(level, stage, worldIndex);
        try {
            // The file name is built from the three arguments in call order, so level 1, stage 2,
            // world 3 opens "m1_2_3.m".
            DataInputStream dataInputStream = resLoader.openStream("m" + String.valueOf(level) + "_" + String.valueOf(stage) + "_" + String.valueOf(worldIndex) + ".m");

            // Width and height are single signed bytes, so at most 127; a stored value above 127
            // reads as negative and the array allocation throws into the catch below.
            map_max_w = dataInputStream.readByte();
            map_max_h = dataInputStream.readByte();

            System.out.println(new StringBuffer().append("w").append(map_max_w).append(",h").append(map_max_h).toString());

            // Layout after the two size bytes is h*w tiles per layer, row by row, map layer first.
            // For 10x5 that is 2 + 50 + 50 = 102 bytes.
            map = new int[map_max_h][map_max_w];

            // Load first map layer
            for (int h = 0; h < map_max_h; h++) {
                for (int w = 0; w < map_max_w; w++) {
                    // Masking gives tile ids 0..255 instead of negative values for bytes above
                    // 127.
                    map[h][w] = dataInputStream.readByte() & 0xFF;
                }
            }

            // Load second map layer
            map2 = new int[map_max_h][map_max_w];
            for (int h = 0; h < map_max_h; h++) {
                for (int w = 0; w < map_max_w; w++) {
                    map2[h][w] = dataInputStream.readByte() & 0xFF;
                }
            }

            randomStar(level, stage, worldIndex);
            setBgTexture(level, stage, worldIndex);
            findShurikenHighlight(level, stage, worldIndex);
            setDoorPosition(level, stage, worldIndex);
            // Recorded only after a complete load, so a failed load keeps the previous values.
            currentWorld = level;
            currentLevel = stage;
            currentStage = worldIndex;
            isLoadMap = true;
            isVisitObject = false;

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

}
