/**
 * Drives one opponent as a state machine. update is given the current state, normally currentState,
 * and setState mirrors each state onto bossSprite.
 */
public final class PlayerController {
    private GameCanvas game;
    int x;
    int y;
    int currentState;
    int lives;
    private int pickupResetTicks;
    public int emergeTicks;
    public int emergeEffectX;
    private int lane;
    private int riseCount;
    public int[] hazardX;
    public int[] hazardY;
    private int chosenLayout;
    public int hazardFrame;
    private int waveCount;
    public int enemyLayout;
    private int hitPauseTicks;
    private int defeatTicks;

    public PlayerController(GameCanvas game) {
        this.game = game;
        lives = 3;
        hazardX = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        hazardY = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        x = 182;
        emergeEffectX = x - 8;
        y = 396;
        emergeTicks = 78;
        lane = 3;
        riseCount = 0;
        waveCount = 0;
        enemyLayout = 0;
    }

    public final void reset() {
        defeatTicks = 0;
        pickupResetTicks = 0;
        x = 182;
        emergeEffectX = x - 8;
        y = 396;
        lives = 3;
        emergeTicks = 0;
        lane = 3;
        currentState = 0;
        setState(currentState);
        riseCount = 0;
        waveCount = 0;
        enemyLayout = 0;
        hitPauseTicks = 0;
    }

    public final void update(int requestedState) {
        // While pickups[0] is finished, it is switched off after 200 more ticks and pickup sprite 0 then
        // plays animation 17.
        if (game.pickups[0].finished) {
            if (pickupResetTicks < 200) {
                pickupResetTicks++;
            } else {
                pickupResetTicks = 0;
                game.pickups[0].finished = false;
                game.pickups[0].visible = false;
                game.pickupSprites[0].setAnimation(17, 0);
            }
        }
        switch (requestedState) {
            case 0:
                // State 0: emergeTicks counts from 1 to 120, then the machine moves to state 1.
                if (emergeTicks < 120) {
                    emergeTicks++;
                    // y drops 4 per tick while emergeTicks is 20 to 47 or 71 to 120, 78 ticks in
                    // all. From 396 it ends at 396 - 312 = 84.
                    if (emergeTicks >= 20) {
                        if (emergeTicks < 48) {
                            y -= 4;
                        } else if (emergeTicks > 70) {
                            y -= 4;
                        }                        if (emergeTicks == 25) {
                            game.sprites[lane].pillarFrame = 1;
                            return;
                        }                        else if (emergeTicks == 30) {
                            game.sprites[lane].pillarFrame = 2;
                            return;
                        }                        else if (emergeTicks == 35) {
                            game.sprites[lane].pillarFrame = 3;
                            return;
                        }                        else if (emergeTicks == 40) {
                            game.sprites[lane].pillarFrame = 4;
                            return;
                        }                        else if (emergeTicks == 45) {
                            // At 45 the lane sprite loses pillarStanding and its size, so pickLane will
                            // not choose this lane again until state 3 restores it.
                            game.sprites[lane].pillarStanding = false;
                            game.sprites[lane].width = 0;
                            game.sprites[lane].height = 0;
                            return;
                        }
                    }
                    break;
                }                emergeTicks = 0;
                currentState = 1;
                setState(currentState);
                return;
            case 1:
                // State 1: y climbs 16 per tick back to 396. From 84 that takes 20 ticks and
                // ends at 404.
                if (y >= 396) {
                    // riseCount is tested before it is raised, so after a reset state 0 runs
                    // three times before state 3 starts.
                    if (riseCount == 2) {
                        chosenLayout = game.randomInt(3);
                        currentState = 3;
                        setState(currentState);
                        applyLayout(chosenLayout);
                        hazardFrame = 0;
                        waveCount = 0;
                        return;
                    }                    pickLane();
                    riseCount++;
                    // + binds tighter than <<, so this is (lane * 3 + 1) * 16 + 22. Lane 3 gives
                    // 182, the starting x.
                    x = (lane * 3 + 1 << 4) + 22;
                    emergeEffectX = x - 8;
                    y = 396;
                    currentState = 0;
                    setState(currentState);
                    return;
                }                y += 16;
                return;
            case 2:
                // State 2 waits 20 ticks, then resumes state 0 while lives remain and otherwise
                // enters state 4.
                if (hitPauseTicks < 20) {
                    hitPauseTicks++;
                    return;
                }                hitPauseTicks = 0;
                if (lives != 0) {
                    currentState = 0;
                    setState(currentState);
                    return;
                }                currentState = 4;
                setState(currentState);
                return;
            case 3:
                // frame cycles through 0, 1, 2 and 3.
                if (hazardFrame < 3) {
                    hazardFrame++;
                } else {
                    hazardFrame = 0;
                }                if (hazardY[5] > 400) {
                    if (waveCount == 2) {
                        // After the third wave every sprite of the current level is restored as
                        // pillarStanding, 48 by 96, at pillarFrame 0. sprites must hold at least as many
                        // entries as the level data.
                        for (int index = 0; index < game.spriteTypes[game.world - 1][game.level - 1].length; index++) {
                            game.sprites[index].pillarStanding = true;
                            game.sprites[index].pillarFrame = 0;
                            game.sprites[index].width = 48;
                            game.sprites[index].height = 96;
                        }                        pickLane();
                        x = (lane * 3 + 1 << 4) + 22;
                        emergeEffectX = x - 8;
                        y = 396;
                        currentState = 0;
                        setState(currentState);
                        riseCount = 0;
                        // toggle swaps between the two enemy type pairs on each completed attack.
                        if (enemyLayout == 0) {
                            enemyLayout = 1;
                            game.enemies[0].x = 48;
                            game.enemies[1].x = 320;
                        } else if (enemyLayout == 1) {
                            enemyLayout = 0;
                            game.enemies[0].x = 128;
                            game.enemies[1].x = 224;
                        }                        if (game.player.y > 249) {
                            game.cameraY = 48;
                            game.player.y = 249;
                            return;
                        }                        break;
                    }                    waveCount++;
                    chosenLayout = game.randomInt(3);
                    currentState = 3;
                    setState(currentState);
                    applyLayout(chosenLayout);
                    return;
                }                for (int index = 0; index < 8; index++) {
                    hazardY[index] += 8;
                }
                return;
            case 4:
                // State 4 waits 34 ticks, then sets bossDefeated. defeatTicks restarts at 0, so staying
                // in this state sets it again every 35 calls.
                if (defeatTicks < 34) {
                    defeatTicks++;
                    return;
                }                defeatTicks = 0;
                game.bossDefeated = true;
                break;
            default:
                break;
        }
    }

    /**
     * Retries recursively while the random lane lands on a pillar that is no longer standing.
     * Indexes beyond the level's entries are always accepted.
     */
    private void pickLane() {
        lane = game.randomInt(7);
        for (int index = 0; index < game.spriteTypes[game.world - 1][game.level - 1].length; index++) {
            if (!game.sprites[index].pillarStanding && lane == index) {
                pickLane();
                return;
            }        }
    }

    /**
     * Places eight objects in two rows of four, 64 apart. The back row sits 32 to the right and 96
     * higher. Layouts 0, 1 and 2 start the front row at x 16, 64 and 96; any other value leaves
     * the arrays unchanged.
     */
    private void applyLayout(int layout) {
        if (layout == 0) {
            for (int index = 0; index < 8; index++) {
                if (index < 4) {
                    hazardX[index] = 16 + index * 64;
                    hazardY[index] = -32;
                } else {
                    hazardX[index] = 48 + 64 * (index - 4);
                    hazardY[index] = -128;
                }            }
            return;
        }        if (layout == 1) {
            for (int index = 0; index < 8; index++) {
                if (index < 4) {
                    hazardX[index] = 64 + index * 64;
                    hazardY[index] = -32;
                } else {
                    hazardX[index] = 96 + 64 * (index - 4);
                    hazardY[index] = -128;
                }            }
            return;
        }        if (layout == 2) {
            for (int index = 0; index < 8; index++) {
                if (index < 4) {
                    hazardX[index] = 96 + index * 64;
                    hazardY[index] = -32;
                } else {
                    hazardX[index] = 128 + 64 * (index - 4);
                    hazardY[index] = -128;
                }            }
        }
    }

    /**
     * Plays the animation numbered like the state and always leaves bossSprite mirrored. Only
     * state 4 passes 1 as the second argument, and unknown states change nothing.
     */
    public final void setState(int state) {
        switch (state) {
            case 0:
                game.bossSprite.setAnimation(0, 0);
                game.bossSprite.upright = false;
                return;
            case 1:
                game.bossSprite.setAnimation(1, 0);
                game.bossSprite.upright = false;
                return;
            case 2:
                game.bossSprite.setAnimation(2, 0);
                game.bossSprite.upright = false;
                return;
            case 3:
                game.bossSprite.setAnimation(3, 0);
                game.bossSprite.upright = false;
                return;
            case 4:
                game.bossSprite.setAnimation(4, 1);
                game.bossSprite.upright = false;
                break;
            default:
                break;        }
    }
}
