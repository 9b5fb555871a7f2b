import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    public KeyActionMapper player;

    private boolean actionPending;

    public int action;

    public int[][] tileMap2;

    public int cameraX, cameraY;

    public int world, level;

    private int stage;

    private boolean hasTarget;

    // Checks whether the player stands on a trigger tile and loads the matching map section,
    // then handles the special tile 22 for the player's current action.
    private void checkTileTriggers() {
        // A dead player skips both the map triggers and the tile-22 action handling below.
        if (player.isDead) {
            return;
        }

        if (!player.isFacingLeft) {
            // Row comes from lastKey and column from keyState, each shifted and divided by 16. For
            // example, lastKey 265 and keyState 880 give row 15 and column 54. A trigger fires
            // only when all four cells of the block hold the same tile value.
            if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] == 63 && tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 63 && tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16] == 63 && tileMap2[(player.lastKey - 25  + 8) / 16 + 1][(player.keyState - 16) / 16 + 1] == 63) {
                // The tile values are tested from 63 down to 56, and only the first match is acted
                // on. Each world, level and stage combination loads at most one map per call.
                hasTarget = false;
                if (world == 1 && level == 1 && stage == 2) { loadMap2(1, 1, 3); }
                else if (world == 1 && level == 2 && stage == 1) { loadMap2(1, 2, 2); }
                else if (world == 1 && level == 3 && stage == 3) { loadMap2(1, 3, 4); }
                else if (world == 1 && level == 4 && stage == 1) { loadMap2(1, 4, 2); }
                else if (world == 1 && level == 4 && stage == 2) { loadMap2(1, 4, 3);}
                else if (world == 1 && level == 4 && stage == 3) { loadMap2(1, 4, 4);}
                else if (world == 1 && level == 4 && stage == 5) { loadMap2(1, 4, 6);}
                else if (world == 1 && level == 5 && stage == 1) { loadMap2(1, 5, 2); }
                else if (world == 1 && level == 5 && stage == 3) { loadMap2(1, 5, 4); }
                else if (world == 1 && level == 5 && stage == 4) { if (player.lastKey < 256) loadMap2(1, 5, 5); else { loadMap2(1, 5, 5); cameraX = 256; cameraY = 160; player.keyState = 464; player.lastKey = 361; } }
                else if(world == 1 && level == 5 && stage == 5){ loadMap2(1, 5, 6); }
            } else if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] == 62 && tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 62 && tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16] == 62 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16) / 16 + 1] == 62) {
                hasTarget = false;
                if (world == 1 && level == 2 && stage == 1) { loadMap2(1, 2, 3); }
                else if (world == 1 && level == 3 && stage == 1) { loadMap2(1, 3, 3); }
                else if (world == 1 && level == 3 && stage == 6) { loadMap2(1, 3, 8); cameraX = 0; cameraY = 32; player.keyState = 48; player.lastKey = 153; }
                else if (world == 1 && level == 4 && stage == 3) { if (player.lastKey > 224) loadMap2(1, 4, 5); else if (player.lastKey < 224) { loadMap2(1, 4, 5); cameraX = 0; cameraY = 80; player.keyState = 48; player.lastKey = 281;} }
            } else if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] == 61 && tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 61 && tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16] == 61 && tileMap2[(player.lastKey - 25  + 8) / 16 + 1][(player.keyState - 16) / 16 + 1] == 61) {
                hasTarget = false;
                if (world == 1 && level == 1 && stage == 2) { loadMap2(1, 1, 5); }
                else if (world == 1 && level == 2 && stage == 1) { loadMap2(1, 2, 4); cameraX = 672; cameraY = 32; player.keyState = 880; player.lastKey = 265; }
                else if (world == 1 && level == 3 && stage == 5) { loadMap2(1, 3, 8); }
            } else if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] == 60 && tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 60 && tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16] == 60 && tileMap2[(player.lastKey - 25  + 8) / 16 + 1][(player.keyState - 16) / 16 + 1] == 60) {
                hasTarget = false;
                if (world == 1 && level == 2 && stage == 1) { loadMap2(1, 2, 5); }
                else if (world == 1 && level == 5 && stage == 1) { loadMap2(1, 5, 5); cameraX = 256; cameraY = 688; player.keyState = 464; player.lastKey = 889; }
            } else if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] == 59 && tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 59 && tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16] == 59 && tileMap2[(player.lastKey - 25  + 8) / 16 + 1][(player.keyState - 16) / 16 + 1] == 59) {
                hasTarget = true;
                if (world == 1 && level == 1 && stage == 3) { loadMap2(1, 1, 2); }
                else if (world == 1 && level == 2 && stage == 2) { loadMap2(1, 2, 1); }
                else if (world == 1 && level == 3 && stage == 4) { loadMap2(1, 3, 3); }
                else if (world == 1 && level == 4 && stage == 2) { loadMap2(1, 4, 1); }
                else if (world == 1 && level == 4 && stage == 3) { loadMap2(1, 4, 2); }
                else if (world == 1 && level == 4 && stage == 4) { loadMap2(1, 4, 3); }
                else if (world == 1 && level == 4 && stage == 6) { loadMap2(1, 4, 5); }
                else if (world == 1 && level == 5 && stage == 2) { loadMap2(1, 5, 1); }
                else if (world == 1 && level == 5 && stage == 4) { loadMap2(1, 5, 3); }
                else if (world == 1 && level == 5 && stage == 5) { if (player.lastKey < 240) loadMap2(1, 5, 4); else { loadMap2(1, 5, 4); cameraX = 0; cameraY = 96; player.keyState = 48; player.lastKey = 297;} }
                else if (world == 1 && level == 5 && stage == 6) { loadMap2(1, 5, 5); }
            } else if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] == 58 && tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 58 && tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16] == 58 && tileMap2[(player.lastKey - 25  + 8) / 16 + 1][(player.keyState - 16) / 16 + 1] == 58) {
                hasTarget = true;
                if (world == 1 && level == 2 && stage == 3) { loadMap2(1, 2, 1); cameraX = 0; cameraY = 176; player.keyState = 48; player.lastKey = 441; }
                else if (world == 1 && level == 3 && stage == 3) { loadMap2(1, 3, 1); cameraX = 336; cameraY = 256; player.keyState = 544; player.lastKey = 505; }
                else if (world == 1 && level == 3 && stage == 8) { loadMap2(1, 3, 6); cameraX = 96; cameraY = 16; player.keyState = 304; player.lastKey = 153; }
                else if (world == 1 && level == 4 && stage == 5) { if (player.lastKey > 384) { loadMap2(1, 4, 3); cameraX = 608; cameraY = 144; player.keyState = 816; player.lastKey = 345;} else if (player.lastKey < 384) { loadMap2(1, 4, 3); cameraX = 608; cameraY = 16; player.keyState = 816; player.lastKey = 121;} }
            } else if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] == 57 && tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 57 && tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16] == 57 && tileMap2[(player.lastKey - 25  + 8) / 16 + 1][(player.keyState - 16) / 16 + 1] == 57) {
                hasTarget = true;
                if (world == 1 && level == 1 && stage == 5) { loadMap2(1, 1, 2); cameraX = 0; cameraY = 32; player.keyState = 48; player.lastKey = 265; }
                else if (world == 1 && level == 2 && stage == 4) { loadMap2(1, 2, 1); cameraX = 0; cameraY = 0; player.keyState = 48; player.lastKey = 89; }
                else if (world == 1 && level == 3 && stage == 8) { loadMap2(1, 3, 5); }
            } else if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] == 56 && tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 56 && tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16] == 56 && tileMap2[(player.lastKey - 25  + 8) / 16 + 1][(player.keyState - 16) / 16 + 1] == 56) {
                hasTarget = true;
                if (world == 1 && level == 2 && stage == 5) { loadMap2(1, 2, 1); cameraX = 320; cameraY = 0; player.keyState = 528; player.lastKey = 89; }
                else if (world == 1 && level == 5 && stage == 5) { loadMap2(1, 5, 1); cameraX = 0; cameraY = 32; player.keyState = 48; player.lastKey = 185; }
            }
        } else if (player.isFacingLeft) {
            // When facing left, only two cells are tested. Some checks look one row below the
            // player and others one row above, so the same tile value can lead to different
            // targets depending on that row.
            if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16 + 8) / 16] == 56 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16 + 8) / 16 + 1] == 56) {
                hasTarget = true;
                if (world == 1 && level == 1 && stage == 5) { loadMap2(1, 1, 1); cameraX = 0; cameraY = 0; player.keyState = 56; player.lastKey = 57;}
            } else if (tileMap2[(player.lastKey - 25) / 16 - 1][(player.keyState - 16 + 8) / 16] == 57 && tileMap2[(player.lastKey - 25 + 8) / 16 - 1][(player.keyState - 16 + 8) / 16 + 1] == 57) {
                hasTarget = true;
            } else if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16 + 8) / 16] == 57 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16 + 8) / 16 + 1] == 57) {
                hasTarget = true;
            } else if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16 + 8) / 16] == 58 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16 + 8) / 16 + 1] == 58) {
                hasTarget = true;
            } else if (tileMap2[(player.lastKey - 25) / 16 - 1][(player.keyState - 16 + 8) / 16] == 58 && tileMap2[(player.lastKey - 25 + 8) / 16 - 1][(player.keyState - 16 + 8) / 16 + 1] == 58) {
                hasTarget = true;
                if (world == 1 && level == 1 && stage == 4) { loadMap2(1, 1, 2); cameraX = 784; cameraY = 32; player.keyState = 984; player.lastKey = 297; }
            } else if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16 + 8) / 16] == 59 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16 + 8) / 16 + 1] == 59) {
                hasTarget = true;
                if (world == 1 && level == 1 && stage == 2) { loadMap2(1, 1, 1); }
                else if (world == 1 && level == 2 && stage == 4) { loadMap2(1, 2, 3); }
                else if (world == 1 && level == 5 && stage == 3) { loadMap2(1, 5, 2); }
            } else if (tileMap2[(player.lastKey - 25) / 16 - 1][(player.keyState - 16 + 8) / 16] == 59 && tileMap2[(player.lastKey - 25 + 8) / 16 - 1][(player.keyState - 16 + 8) / 16 + 1] == 59) {
                hasTarget = true;
                if (world == 1 && level == 1 && stage == 4) { loadMap2(1, 1, 3); }
                else if (world == 1 && level == 3 && stage == 2) { loadMap2(1, 3, 1); }
            } else if (tileMap2[(player.lastKey - 25) / 16 - 1][(player.keyState - 16 + 8) / 16] == 60 && tileMap2[(player.lastKey - 25 + 8) / 16 - 1][(player.keyState - 16 + 8) / 16 + 1] == 60) {
                hasTarget = false;
                if (world == 1 && level == 1 && stage == 1) { loadMap2(1, 1, 5); cameraX = 0; cameraY = 32; player.keyState = 56; player.lastKey = 297; }
            } else if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16 + 8) / 16] == 61 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16 + 8) / 16 + 1] == 61) {
                hasTarget = false;
            } else if (tileMap2[(player.lastKey - 25) / 16 - 1][(player.keyState - 16 + 8) / 16] == 61 && tileMap2[(player.lastKey - 25 + 8) / 16 - 1][(player.keyState - 16 + 8) / 16 + 1] == 61) {
                hasTarget = false;
            } else if (tileMap2[(player.lastKey - 25) / 16 - 1][(player.keyState - 16 + 8) / 16] == 62 && tileMap2[(player.lastKey - 25 + 8) / 16 - 1][(player.keyState - 16 + 8) / 16 + 1] == 62) {
                hasTarget = false;
            } else if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16 + 8) / 16] == 62 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16 + 8) / 16 + 1] == 62) {
                hasTarget = false;
                if (world == 1 && level == 1 && stage == 2) { loadMap2(1, 1, 4); cameraX = 0; cameraY = 0; player.keyState = 40; player.lastKey = 57; }
            } else if (tileMap2[(player.lastKey - 25) / 16 - 1][(player.keyState - 16 + 8) / 16] == 63 && tileMap2[(player.lastKey - 25 + 8) / 16 - 1][(player.keyState - 16 + 8) / 16 + 1] == 63) {
                hasTarget = false;
                if (world == 1 && level == 1 && stage == 1) { loadMap2(1, 1, 2); }
                else if (world == 1 && level == 2 && stage == 3) { loadMap2(1, 2, 4); }
                if (world == 1 && level == 5 && stage == 2) { loadMap2(1, 5, 3); }
            } else if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16 + 8) / 16] == 63 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16 + 8) / 16 + 1] == 63) {
                if (world == 1 && level == 1 && stage == 3) { loadMap2(1, 1, 4); }
                else if (world == 1 && level == 3 && stage == 1) { loadMap2(1, 3, 2); }
            } else if (tileMap2[(player.lastKey - 25) / 16 - 1][(player.keyState - 16 + 8) / 16] == 55 && tileMap2[(player.lastKey - 25 + 8) / 16 - 1][(player.keyState - 16 + 8) / 16 + 1] == 55) {
                hasTarget = false;
                if (world == 1 && level == 5 && stage == 1) { loadMap2(1, 5, 6); cameraX = 272; cameraY = 32; player.keyState = 488; player.lastKey = 297; }
            } else if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16 + 8) / 16] == 54 && tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16 + 8) / 16 + 1] == 54) {
                hasTarget = true;
                if (world == 1 && level == 5 && stage == 6) { loadMap2(1, 5, 1); cameraX = 256; cameraY = 0; player.keyState = 424; player.lastKey = 57; }
            }
        }

        // Tile 22 is handled only when keyState % 16 is 8. For such values, (keyState - 8) / 16
        // and (keyState - 16) / 16 + 1 name the same column. For example, keyState 56 gives column
        // 3 in both forms.
        if (player.actionId == 2) {
            if (player.keyState % 16 == 8) {
                if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16 + 8) / 16] != 22) {
                    // Away from tile 22, only actions 36 and 37 continue. Any other action returns
                    // without calling handleKey.
                    if (action != 36 && action != 37) return;
                    if (player.actionId == 2) {
                        // For actionId 2, action 36 or 37 is replaced by 44 before it is passed
                        // on.
                        action = 44;
                    }
                    player.handleKey(action);
                    return;
                }
                // On tile 22, any action other than 36 or 37 is forced to 36, but only while the
                // player is not facing left.
                if (action != 36 && action != 37 && !player.isFacingLeft) {
                    action = 36;
                    // handleKey runs before the flags below are cleared, so it still sees the
                    // previous attacking, falling and facing state.
                    player.handleKey(action);
                    actionPending = false;
                    player.isAttacking = false;
                    player.isFalling = false;
                    // Setting isFacingLeft stops this block from running again on the next call.
                    // It also switches the trigger checks above to the left-facing branch.
                    player.isFacingLeft = true;
                }
            }
        } else if (player.actionId == 3 && player.keyState % 16 == 8) {
            // For actionId 3, the tile-22 test uses the cell one column to the right of (keyState
            // - 16) / 16.
            if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 1] == 22) {
                if (action != 36 && action != 37 && !player.isFacingLeft) {
                    action = 36;
                    player.handleKey(action);
                    actionPending = false;
                    player.isAttacking = false;
                    player.isFalling = false;
                    player.isFacingLeft = true;
                }
            } else {
                // The same filter as for actionId 2 applies here, except that the action passed on
                // becomes 45.
                if (action != 36 && action != 37) return;
                if (player.actionId == 3) {
                    action = 45;
                }
                player.handleKey(action);
            }
        }
    }
}
