/**
 * Drives one opponent as a state machine. update is given the current state, normally nextState,
 * and setState mirrors each state onto bossSprite.
 */
public final class PlayerController {
    private GameCanvas game;
    int rowY;
    int scrollX;
    int nextState;
    int lives;
    private int idleTimer;
    public int hopStep;
    public int bottomY;
    private int lane;
    private int cycleCount;
    public int[] offsetX;
    public int[] offsetY;
    private int pick;
    public int frame;
    private int phase;
    public int toggle;
    private int waitCounter;
    private int delayCounter;

    public PlayerController(GameCanvas game) {
        this.game = game;
        lives = 3;
        offsetX = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        offsetY = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        rowY = 182;
        bottomY = rowY - 8;
        scrollX = 396;
        hopStep = 78;
        lane = 3;
        cycleCount = 0;
        phase = 0;
        toggle = 0;
    }

    public final void reset() {
        delayCounter = 0;
        idleTimer = 0;
        rowY = 182;
        bottomY = rowY - 8;
        scrollX = 396;
        lives = 3;
        hopStep = 0;
        lane = 3;
        nextState = 0;
        setState(nextState);
        cycleCount = 0;
        phase = 0;
        toggle = 0;
        waitCounter = 0;
    }

    public final void update(int action) {
        // While bosses[0] is active, it is switched off after 200 more ticks and animator 0 then
        // plays animation 17.
        if (game.bosses[0].active) {
            if (idleTimer < 200) {
                idleTimer++;
            } else {
                idleTimer = 0;
                game.bosses[0].active = false;
                game.bosses[0].visible = false;
                game.animators[0].setAnimation(17, 0);
            }
        }
        int state = action;
        PlayerController self = this;
        switch (state) {
            case 0:
                // State 0: hopStep counts from 1 to 120, then the machine moves to state 1.
                if (self.hopStep < 120) {
                    self.hopStep++;
                    // scrollX drops 4 per tick while hopStep is 20 to 47 or 71 to 120, 78 ticks in
                    // all. From 396 it ends at 396 - 312 = 84.
                    if (self.hopStep >= 20) {
                        if (self.hopStep < 48) {
                            self.scrollX -= 4;
                        } else if (self.hopStep > 70) {
                            self.scrollX -= 4;
                        }                        if (self.hopStep == 25) {
                            self.game.sprites[self.lane].pointsValue = 1;
                            return;
                        }                        else if (self.hopStep == 30) {
                            self.game.sprites[self.lane].pointsValue = 2;
                            return;
                        }                        else if (self.hopStep == 35) {
                            self.game.sprites[self.lane].pointsValue = 3;
                            return;
                        }                        else if (self.hopStep == 40) {
                            self.game.sprites[self.lane].pointsValue = 4;
                            return;
                        }                        else if (self.hopStep == 45) {
                            // At 45 the lane sprite loses special and its size, so pickLane will
                            // not choose this lane again until state 3 restores it.
                            self.game.sprites[self.lane].special = false;
                            self.game.sprites[self.lane].width = 0;
                            self.game.sprites[self.lane].height = 0;
                            return;
                        }
                    }
                    break;
                }                self.hopStep = 0;
                self.nextState = 1;
                self.setState(self.nextState);
                return;
            case 1:
                // State 1: scrollX climbs 16 per tick back to 396. From 84 that takes 20 ticks and
                // ends at 404.
                if (self.scrollX >= 396) {
                    // cycleCount is tested before it is raised, so after a reset state 0 runs
                    // three times before state 3 starts.
                    if (self.cycleCount == 2) {
                        self.pick = self.game.randomInt(3);
                        self.nextState = 3;
                        self.setState(self.nextState);
                        self.applyLayout(self.pick);
                        self.frame = 0;
                        self.phase = 0;
                        return;
                    }                    self.pickLane();
                    self.cycleCount++;
                    // + binds tighter than <<, so this is (lane * 3 + 1) * 16 + 22. Lane 3 gives
                    // 182, the starting rowY.
                    self.rowY = (self.lane * 3 + 1 << 4) + 22;
                    self.bottomY = self.rowY - 8;
                    self.scrollX = 396;
                    self.nextState = 0;
                    self.setState(self.nextState);
                    return;
                }                self.scrollX += 16;
                return;
            case 2:
                // State 2 waits 20 ticks, then resumes state 0 while lives remain and otherwise
                // enters state 4.
                if (self.waitCounter < 20) {
                    self.waitCounter++;
                    return;
                }                self.waitCounter = 0;
                if (self.lives != 0) {
                    self.nextState = 0;
                    self.setState(self.nextState);
                    return;
                }                self.nextState = 4;
                self.setState(self.nextState);
                return;
            case 3:
                // frame cycles through 0, 1, 2 and 3.
                if (self.frame < 3) {
                    self.frame++;
                } else {
                    self.frame = 0;
                }                if (self.offsetY[5] > 400) {
                    if (self.phase == 2) {
                        // After the third wave every sprite of the current level is restored as
                        // special, 48 by 96, with no points. sprites must hold at least as many
                        // entries as the level data.
                        for (int index = 0; index < self.game.levelData[self.game.world - 1][self.game.level - 1].length; index++) {
                            self.game.sprites[index].special = true;
                            self.game.sprites[index].pointsValue = 0;
                            self.game.sprites[index].width = 48;
                            self.game.sprites[index].height = 96;
                        }                        self.pickLane();
                        self.rowY = (self.lane * 3 + 1 << 4) + 22;
                        self.bottomY = self.rowY - 8;
                        self.scrollX = 396;
                        self.nextState = 0;
                        self.setState(self.nextState);
                        self.cycleCount = 0;
                        // toggle swaps between the two enemy type pairs on each completed attack.
                        if (self.toggle == 0) {
                            self.toggle = 1;
                            self.game.enemies[0].x = 48;
                            self.game.enemies[1].x = 320;
                        } else if (self.toggle == 1) {
                            self.toggle = 0;
                            self.game.enemies[0].x = 128;
                            self.game.enemies[1].x = 224;
                        }                        if (self.game.player.lastKey > 249) {
                            self.game.cameraY = 48;
                            self.game.player.lastKey = 249;
                            return;
                        }                        break;
                    }                    self.phase++;
                    self.pick = self.game.randomInt(3);
                    self.nextState = 3;
                    self.setState(self.nextState);
                    self.applyLayout(self.pick);
                    return;
                }                for (int index = 0; index < 8; index++) {
                    self.offsetY[index] += 8;
                }
                return;
            case 4:
                // State 4 waits 34 ticks, then sets busy2. delayCounter restarts at 0, so staying
                // in this state sets it again every 35 calls.
                if (self.delayCounter < 34) {
                    self.delayCounter++;
                    return;
                }                self.delayCounter = 0;
                self.game.busy2 = true;
                break;
            default:
                break;
        }
    }

    /**
     * Retries recursively while the random lane lands on a level sprite that is not special.
     * Indexes beyond the level's entries are always accepted.
     */
    private void pickLane() {
        lane = game.randomInt(7);
        for (int index = 0; index < game.levelData[game.world - 1][game.level - 1].length; index++) {
            if (!game.sprites[index].special && lane == index) {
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
                    offsetX[index] = 16 + index * 64;
                    offsetY[index] = -32;
                } else {
                    offsetX[index] = 48 + 64 * (index - 4);
                    offsetY[index] = -128;
                }            }
            return;
        }        if (layout == 1) {
            for (int index = 0; index < 8; index++) {
                if (index < 4) {
                    offsetX[index] = 64 + index * 64;
                    offsetY[index] = -32;
                } else {
                    offsetX[index] = 96 + 64 * (index - 4);
                    offsetY[index] = -128;
                }            }
            return;
        }        if (layout == 2) {
            for (int index = 0; index < 8; index++) {
                if (index < 4) {
                    offsetX[index] = 96 + index * 64;
                    offsetY[index] = -32;
                } else {
                    offsetX[index] = 128 + 64 * (index - 4);
                    offsetY[index] = -128;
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
