import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    public KeyActionMapper keyMapper;

    // Actors
    public Actor[] sprites;

    public int action;

    public int mapWidth;
    public int mapHeight;

    public int[][] tileMap2;

    private int idleTicks;
    private int countdown;

    private boolean hasItemA;
    private boolean dirty;
    private boolean fading;

    public int[][][] levelData;

    // Camera pan
    public int cameraX;

    public int world;
    public int level;

    private boolean skipCycle;

    /* ===================== HORIZONTAL MOVEMENT ===================== */

    private void moveHorizontal(int dir) {
        int k;

        if (dir == 2) {
            // The x position is keyState - 16. At 0 the left column index (x + 8) / 16 - 1 would
            // be -1, so this return also keeps that index in range; x = 8 gives column 0.
            int worldX = keyMapper.keyState - 16;
            if (worldX == 0) return;

            // a tile of value 64 in the column ahead blocks the move
            if (tileMap2[(keyMapper.lastKey - 25) / 16][
                    (keyMapper.keyState - 16 + 8) / 16 - 1] == 64) return;
            if (tileMap2[(keyMapper.lastKey - 25 + 8) / 16][
                    (keyMapper.keyState - 16 + 8) / 16 - 1] == 64) return;
            if (tileMap2[(keyMapper.lastKey - 25 + 8) / 16 + 1][
                    (keyMapper.keyState - 16 + 8) / 16 - 1] == 64) return;
            if (tileMap2[(keyMapper.lastKey - 25) / 16 + 1][
                    (keyMapper.keyState - 16 + 8) / 16 - 1] == 64) return;
            if (tileMap2[(keyMapper.lastKey - 25) / 16 + 2][
                    (keyMapper.keyState - 16 + 8) / 16 - 1] == 64) return;

            // After the loop isOnGround reflects only the last sprite examined. The loop breaks at
            // the first visible, active sprite the probe touches. A touched sprite that is hidden
            // or inactive leaves the flag unchanged, and a miss sets it true. With no entries the
            // flag keeps its previous value. The bound comes from levelData, so sprites must hold
            // at least that many entries; world and level count from 1.
            for (k = 0; k < levelData[world - 1][level - 1].length; k++) {
                // The probe is a strip 1 pixel wide and 32 tall, 8 pixels left of x, tested
                // against each sprite shifted down by 8.
                if (!rectsIntersect(
                        keyMapper.keyState - 16 - 8,
                        keyMapper.lastKey - 25,
                        1, 32,
                        sprites[k].posX,
                        sprites[k].posY + 8,
                        sprites[k].width, sprites[k].height)) {

                    keyMapper.isOnGround = true;
                    // A type 12 sprite's coins go to 16 while the left probe touches it and back
                    // to 0 whenever it misses.
                    if (sprites[k].type == 12)
                        sprites[k].coins = 0;

                } else if (sprites[k].visible && sprites[k].active) {
                    keyMapper.isOnGround = false;

                    // Type 7 matches none of the branches below, so it reaches the final break
                    // with the flag true and the move goes through.
                    if (sprites[k].type == 7) keyMapper.isOnGround = true;
                    // Types 2, 3 and 18 still block this step; when their flag is set they are
                    // also hidden and marked jumping.
                    if (sprites[k].type == 2) {
                        if (hasItemA) {
                            sprites[k].visible = false;
                            sprites[k].jumping = true;
                        }
                        break;
                    }
                    if (sprites[k].type == 3) {
                        if (dirty) {
                            sprites[k].visible = false;
                            sprites[k].jumping = true;
                        }
                        break;
                    }
                    if (sprites[k].type == 18) {
                        if (fading) {
                            sprites[k].visible = false;
                            sprites[k].jumping = true;
                        }
                        break;
                    }
                    // Only the left move lets type 12 through; moving right, it reaches the final
                    // break and blocks.
                    if (sprites[k].type == 12) {
                        sprites[k].coins = 16;
                        keyMapper.isOnGround = true;
                        break;
                    }
                    if (sprites[k].type == 13) {
                        keyMapper.isOnGround = true;
                        break;
                    }
                    if (sprites[k].type == 14) {
                        if (sprites[k].pushing) keyMapper.isOnGround = true;
                        break;
                    }
                    if (sprites[k].type == 25) {
                        keyMapper.isOnGround = true;
                        break;
                    }
                    if (sprites[k].type == 26) {
                        if (sprites[k].waitTimer == 32) keyMapper.isOnGround = true;
                        break;
                    }
                    if (sprites[k].type == 27) {
                        keyMapper.isOnGround = true;
                    }
                    break;
                }
            }

            if (keyMapper.isOnGround) {
                // The camera follows in the same 8-pixel steps, only while x - cameraX is at most
                // 96 and cameraX is above 0.
                if (cameraX > 0 &&
                        keyMapper.keyState - 16 - cameraX <= 96) {
                    cameraX -= 8;
                    // Both counters stay within -351..351 and wrap. A left step from 351 gives
                    // -351, and a right step from -351 gives 351.
                    if (idleTicks != 351) idleTicks++; else idleTicks = -351;
                    if (countdown != 351) countdown++; else countdown = -351;
                }
                if (keyMapper.keyState - 16 > 0)
                    keyMapper.keyState -= 8;
            }

        } else if (dir == 3) {
            // Stopping at mapWidth * 16 - 32 keeps column x / 16 + 2 inside the map. With mapWidth
            // 20, x = 288 would read column 20, while x = 280 reads column 19.
            if (keyMapper.keyState - 16 != (mapWidth << 4) - 32) {

                // a tile of value 64 in the column ahead blocks the move
                if (tileMap2[(keyMapper.lastKey - 25) / 16][
                        (keyMapper.keyState - 16) / 16 + 2] == 64) return;
                if (tileMap2[(keyMapper.lastKey - 25 + 8) / 16][
                        (keyMapper.keyState - 16) / 16 + 2] == 64) return;
                if (tileMap2[(keyMapper.lastKey - 25) / 16 + 1][
                        (keyMapper.keyState - 16) / 16 + 2] == 64) return;
                if (tileMap2[(keyMapper.lastKey - 25 + 8) / 16 + 1][
                        (keyMapper.keyState - 16) / 16 + 2] == 64) return;
                if (tileMap2[(keyMapper.lastKey - 25) / 16 + 2][
                        (keyMapper.keyState - 16) / 16 + 2] == 64) return;

                for (k = 0; k < levelData[world - 1][level - 1].length; k++) {
                    // Same probe as the left move, placed 32 pixels right of x.
                    if (!rectsIntersect(
                            keyMapper.keyState - 16 + 32,
                            keyMapper.lastKey - 25,
                            1, 32,
                            sprites[k].posX,
                            sprites[k].posY + 8,
                            sprites[k].width, sprites[k].height)) {

                        keyMapper.isOnGround = true;

                    } else if (sprites[k].visible && sprites[k].active) {
                        keyMapper.isOnGround = false;

                        if (sprites[k].type == 7) keyMapper.isOnGround = true;
                        if (sprites[k].type == 2) {
                            if (hasItemA) {
                                sprites[k].visible = false;
                                sprites[k].jumping = true;
                            }
                            break;
                        }
                        if (sprites[k].type == 3) {
                            if (dirty) {
                                sprites[k].visible = false;
                                sprites[k].jumping = true;
                            }
                            break;
                        }
                        if (sprites[k].type == 18) {
                            if (fading) {
                                sprites[k].visible = false;
                                sprites[k].jumping = true;
                            }
                            break;
                        }
                        if (sprites[k].type == 13) {
                            keyMapper.isOnGround = true;
                            break;
                        }
                        if (sprites[k].type == 14) {
                            if (sprites[k].pushing) keyMapper.isOnGround = true;
                            break;
                        }
                        if (sprites[k].type == 25) {
                            keyMapper.isOnGround = true;
                            break;
                        }
                        if (sprites[k].type == 26) {
                            if (sprites[k].waitTimer == 32) keyMapper.isOnGround = true;
                            break;
                        }
                        if (sprites[k].type == 27) {
                            keyMapper.isOnGround = true;
                        }
                        break;
                    }
                }

                if (keyMapper.isOnGround) {
                    // cameraX + 240 is kept within the map's pixel width; scrolling right starts
                    // once x - cameraX exceeds 64.
                    if (cameraX + 240 < (mapWidth << 4) &&
                            keyMapper.keyState - 16 - cameraX > 64) {
                        cameraX += 8;
                        if (idleTicks != -351) idleTicks--; else idleTicks = 351;
                        if (countdown != -351) countdown--; else countdown = 351;
                    }
                    // With 8-pixel steps this stops x exactly at the guard above. With mapWidth
                    // 20, 280 + 28 < 312 lets x reach 288, and 288 then fails both tests. This
                    // holds while x stays a multiple of 8.
                    if (keyMapper.keyState - 16 + 28 < (mapWidth << 4) - 8)
                        keyMapper.keyState += 8;
                }
            }
        }
    }

    /* ===================== PLAYER UPDATE ===================== */

    private void updatePlayer() {

        if (!keyMapper.isDead) {

            // Remapping runs before the filter below, so 9, 23 and 31 reach handleKey as 45, and
            // 8, 22 and 30 reach it as 44.
            if ((action == 9) ||
                    (action == 23) ||
                    (action == 31))
                action = 45;
            else if ((action == 8) ||
                    (action == 22) ||
                    (action == 30))
                action = 44;

            // Actions 16 to 19 never reach handleKey here; 16 and 17 only set stage, and 18 and 19
            // do nothing.
            if ((action != 16) &&
                    (action != 17) &&
                    (action != 18) &&
                    (action != 19))
                keyMapper.handleKey(action);
            else if (action == 16)
                keyMapper.stage = 44;
            else if (action == 17)
                keyMapper.stage = 45;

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
                keyMapper.handleKey(action);
        }

        // fall while the two tiles below are not of value 64
        if (((mapHeight << 4) - keyMapper.lastKey - 25 > -8) &&
                (tileMap2[(keyMapper.lastKey - 25) / 16 + 2]
                        [(keyMapper.keyState - 16) / 16] != 64) &&
                (tileMap2[(keyMapper.lastKey - 25) / 16 + 2]
                        [(keyMapper.keyState - 16 + 8) / 16 + 1] != 64)) {
            // The height test works out to lastKey - 25 < mapHeight * 16 - 42. For mapHeight 10
            // that is below 118, so row y / 16 + 2 is at most 9. isFrozen records that a fall step
            // happened.
            keyMapper.lastKey += 8;
            keyMapper.isFrozen = true;
        }
    }

    private void resolveStateChange() {

        if (!keyMapper.isDead) {

            // isFrozen is cleared whenever seen, so 16 or 17 turns into 40 or 41 only after a fall
            // step.
            if (keyMapper.isFrozen) {
                keyMapper.isFrozen = false;
                if (action == 16) {
                    action = 40;
                    keyMapper.stage = 40;
                    keyMapper.handleKey(action);
                } else if (action == 17) {
                    action = 41;
                    keyMapper.stage = 41;
                    keyMapper.handleKey(action);
                }
            }

            // The checks run in sequence on the updated action, but no new value (40, 41, 0, 1)
            // matches a later test, so each call remaps at most once.
            if (action == 31) {
                action = 1;
                keyMapper.handleKey(action);
            } else if (action == 30) {
                action = 0;
                keyMapper.handleKey(action);
            }

            if (action == 23) {
                action = 41;
                keyMapper.handleKey(action);
            } else if (action == 22) {
                action = 40;
                keyMapper.handleKey(action);
            }

            // skipCycle is cleared only on the 44/45 and 46/47 transitions.
            if (action == 45) {
                skipCycle = false;
                action = 41;
                keyMapper.stage = action;
                keyMapper.handleKey(action);
            } else if (action == 44) {
                skipCycle = false;
                action = 40;
                keyMapper.stage = action;
                keyMapper.handleKey(action);
            }

        } else {

            // Same scheme as the other branch, using 20/21, 24/25 and 46/47 and landing on 40 to
            // 43.
            if (keyMapper.isFrozen) {
                keyMapper.isFrozen = false;
                if (action == 20) {
                    action = 40;
                    keyMapper.stage = action;
                    keyMapper.handleKey(action);
                } else if (action == 21) {
                    action = 41;
                    keyMapper.stage = action;
                    keyMapper.handleKey(action);
                }
            }

            if (action == 25) {
                action = 43;
                keyMapper.handleKey(action);
            } else if (action == 24) {
                action = 42;
                keyMapper.handleKey(action);
            }

            if (action == 47) {
                skipCycle = false;
                action = 43;
                keyMapper.stage = action;
                keyMapper.handleKey(action);
            } else if (action == 46) {
                skipCycle = false;
                action = 42;
                keyMapper.stage = action;
                keyMapper.handleKey(action);
            }
        }
    }

}
