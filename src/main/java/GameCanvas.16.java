import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Main game canvas: runs the game loop that updates the player, enemies, sprites, map tiles,
// camera and level transitions on each tick.
public final class GameCanvas extends Canvas implements Runnable {

    private GameMain gameMain;
    public Player player;
    public Actor2[] enemies;
    public Actor[] sprites;
    public AnimationPlayer auxSprite;
    public AnimationPlayer[] enemySprites;
    public int action;
    public int world;
    public int level;
    public int[][][] levelData;
    private int stage;
    /**
     * Size in 16-pixel tiles; << 4 converts it to pixels.
     */
    public int mapWidth;
    public int mapHeight;
    public int[][] tileMap2;
    /**
     * 0 when the view is at the right (anchorX) or bottom (anchorY) map limit, 1 otherwise.
     */
    private int anchorX;
    private int anchorY;
    private Image background2;
    /**
     * Also counts ticks during a stage change.
     */
    private int score;
    private PlayerController boss;
    private boolean invulnerable;
    private int difficulty;
    private boolean hasItemA;
    public boolean busy2;
    private int cutsceneTimer = 0;
    private int coinCount;
    private boolean dirty;
    /**
     * Pixel top-left of the 240 x 304 view into the map, changed in 8-pixel steps.
     */
    public int cameraX;
    public int cameraY;
    private int nextStageRow;
    private int nextStageIndex;
    private Image transitionImage;
    private int idleTicks;
    private boolean fading;
    private boolean busy;
    private int frameCount;
    private boolean blinking;
    private int blinkCounter;
    private int endingTimer;
    private boolean endingLevel;
    private boolean deathSequence;
    private int deathTimer;
    private Thread gameThread;
    private boolean running;
    private boolean actionPending;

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
                if (!this.player.isSelected && !this.endingLevel && !this.busy && !this.invulnerable && !this.blinking && !this.busy2 && !this.deathSequence) {
                    if (this.actionPending) {
                        // These eight action codes each step the player once in its facing
                        // direction; other pending actions do not move it here.
                        if (this.action == 9) {
                            this.movePlayer(this.player.actionId);
                        } else if (this.action == 8) {
                            this.movePlayer(this.player.actionId);
                        } else if (this.action == 11) {
                            this.movePlayer(this.player.actionId);
                        } else if (this.action == 10) {
                            this.movePlayer(this.player.actionId);
                        } else if (this.action == 41) {
                            this.movePlayer(this.player.actionId);
                        } else if (this.action == 40) {
                            this.movePlayer(this.player.actionId);
                        } else if (this.action == 43) {
                            this.movePlayer(this.player.actionId);
                        } else if (this.action == 42) {
                            this.movePlayer(this.player.actionId);
                        }

                        // While climbing, the player steps again. When isDead is set, the enemy at
                        // pendingKey takes the player's x for either facing.
                        if (this.player.isClimbing) {
                            this.movePlayer(this.player.actionId);
                            if (this.player.isDead) {
                                if (this.player.actionId == 2) {
                                    this.enemies[this.player.pendingKey].x = this.player.keyState;
                                } else if (this.player.actionId == 3) {
                                    this.enemies[this.player.pendingKey].x = this.player.keyState;
                                }
                            }
                        }

                        if (this.player.isCharging) {
                            // tile 64 blocks movement
                            if (this.player.lastKey - 25 - 24 != 0 && this.tileMap2[(this.player.lastKey - 25 - 24) / 16][(this.player.keyState - 16) / 16] != 64 && this.tileMap2[(this.player.lastKey - 25 - 24) / 16][(this.player.keyState - 16 + 8) / 16 + 1] != 64) {
                                this.player.lastKey -= 8;
                                this.enemies[this.player.pendingKey].y = this.player.lastKey - 32;
                            }

                            if (this.player.actionId == 2) {
                                if (this.player.keyState - 16 != 0) {
                                    // Five probes cover the column left of the player on rows from
                                    // top - 16 down to two rows below it, so a tile 64 anywhere
                                    // beside the carried load blocks the step. The carried enemy
                                    // trails 4 px behind in the direction of travel.
                                    if (this.tileMap2[(this.player.lastKey - 25 - 16) / 16][(this.player.keyState - 16 + 8) / 16 - 1] != 64 && this.tileMap2[(this.player.lastKey - 25 + 8 - 16) / 16][(this.player.keyState - 16 + 8) / 16 - 1] != 64 && this.tileMap2[(this.player.lastKey - 25 - 16) / 16 + 1][(this.player.keyState - 16 + 8) / 16 - 1] != 64 && this.tileMap2[(this.player.lastKey - 25 + 8 - 16) / 16 + 1][(this.player.keyState - 16 + 8) / 16 - 1] != 64 && this.tileMap2[(this.player.lastKey - 25 - 16) / 16 + 2][(this.player.keyState - 16 + 8) / 16 - 1] != 64) {
                                        this.player.keyState -= 8;
                                        this.enemies[this.player.pendingKey].x = this.player.keyState - 4;
                                        // The view scrolls left only while the player's left edge
                                        // is within 96 px of the view's left side.
                                        if (this.cameraX > 0 && this.player.keyState - 16 - this.cameraX <= 96) {
                                            this.cameraX -= 8;
                                        }
                                    }
                                }
                            } else if (this.player.actionId == 3 && this.player.keyState - 16 != (this.mapWidth << 4) - 32 && this.tileMap2[(this.player.lastKey - 25 - 16) / 16][(this.player.keyState - 16) / 16 + 2] != 64 && this.tileMap2[(this.player.lastKey - 25 + 8 - 16) / 16][(this.player.keyState - 16) / 16 + 2] != 64 && this.tileMap2[(this.player.lastKey - 25 - 16) / 16 + 1][(this.player.keyState - 16) / 16 + 2] != 64 && this.tileMap2[(this.player.lastKey - 25 + 8 - 16) / 16 + 1][(this.player.keyState - 16) / 16 + 2] != 64 && this.tileMap2[(this.player.lastKey - 25 - 16) / 16 + 2][(this.player.keyState - 16) / 16 + 2] != 64) {
                                // Moving right stops when the left edge reaches (mapWidth << 4) -
                                // 32, the last 32-pixel slot; mapWidth 30 gives 448.
                                this.player.keyState += 8;
                                this.enemies[this.player.pendingKey].x = this.player.keyState + 4;
                                // The view scrolls right once the player is more than 64 px into
                                // it, and only while its right edge, cameraX + 240, is short of
                                // the map width in pixels.
                                if (this.cameraX + 240 < this.mapWidth << 4 && this.player.keyState - 16 - this.cameraX > 64) {
                                    this.cameraX += 8;
                                }
                            }
                        }
                    } else if (this.player.isCharging) {
                        // Without a pending action, a charging player still climbs, with the same
                        // tile 64 checks.
                        if (this.player.lastKey - 25 - 24 != 0 && this.tileMap2[(this.player.lastKey - 25 - 24) / 16][(this.player.keyState - 16) / 16] != 64 && this.tileMap2[(this.player.lastKey - 25 - 24) / 16][(this.player.keyState - 16 + 8) / 16 + 1] != 64) {
                            this.player.lastKey -= 8;
                            this.enemies[this.player.pendingKey].y = this.player.lastKey - 32;
                        }
                    }

                    if (this.player.isCharging) {
                        // The carried enemy's state counts ticks. At 30 (the 31st tick) the enemy
                        // is released, pendingKey drops to -1, and the player gets action 45 when
                        // facing right (actionId 3) and 44 otherwise. This block indexes enemies
                        // by pendingKey, so it must be a valid index while isCharging is set.
                        if (this.enemies[this.player.pendingKey].state == 30) {
                            this.enemies[this.player.pendingKey].state = 0;
                            this.enemies[this.player.pendingKey].attacking = false;
                            this.enemySprites[this.player.pendingKey].setAnimation(11, 2);
                            this.enemies[this.player.pendingKey].turnedAround = true;
                            this.player.pendingKey = -1;
                            this.player.isCharging = false;
                            if (this.player.actionId == 3) {
                                this.action = 45;
                            } else {
                                this.action = 44;
                            }

                            this.player.handleKey(this.action);
                        } else {
                            ++this.enemies[this.player.pendingKey].state;
                        }
                    }

                    // Support is resolved only when the player is not turned around, jumping or
                    // shielded, and not in action 36 or 37.
                    if (!this.player.turnedAround && !this.player.isJumping && this.action != 36 && this.action != 37 && !this.player.isShielded) {
                        // Keeps the probed row, top/16 + 2, inside a map mapHeight rows tall. With
                        // mapHeight 20 (320 px) the test holds only while lastKey is at most 302,
                        // so the top (lastKey - 25) is at most 277 and the row at most 19.
                        if ((this.mapHeight << 4) - this.player.lastKey - 25 > -8) {
                            if (this.tileMap2[(this.player.lastKey - 25) / 16 + 2][(this.player.keyState - 16) / 16] != 64 && this.tileMap2[(this.player.lastKey - 25) / 16 + 2][(this.player.keyState - 16 + 8) / 16 + 1] != 64) {
                                // no solid tile below: check the sprites the player stands on
                                for(int n = 0; n < this.levelData[this.world - 1][this.level - 1].length; ++n) {
                                    // The probe is a 32 x 1 pixel strip on the row just below the
                                    // player's 32-pixel-tall body: left edge keyState - 16, top
                                    // lastKey - 25 + 32. Sprites not under it run the release
                                    // branch; the first touching, visible, active, ungrounded
                                    // sprite decides and ends the scan.
                                    if (!rectsIntersect(this.player.keyState - 16, this.player.lastKey - 25 + 32, 32, 1, this.sprites[n].posX, this.sprites[n].posY, this.sprites[n].width, this.sprites[n].height)) {
                                        this.player.isOnGround = true;
                                        if (this.player.isInvincible) {
                                            this.player.isInvincible = false;
                                        }

                                        if (this.player.isSwimming) {
                                            this.player.isSwimming = false;
                                        }

                                        if (this.sprites[n].type == 6) {
                                            this.player.isSoundOn = false;
                                            if (this.sprites[n].stunned) {
                                                this.sprites[n].stunned = false;
                                                this.sprites[n].posY = this.sprites[n].startY;
                                                this.sprites[n].height = 32;
                                            }
                                        }

                                        if (this.sprites[n].type == 16 && !this.sprites[n].locked && !this.sprites[n].hidden) {
                                            this.clearPairSelection(n);
                                        }

                                        if (this.sprites[n].type == 24) {
                                            this.sprites[n].coins = 0;
                                            // Type 24 drives its partner at index n + 1, so a type
                                            // 24 entry can never be the last sprite of a level.
                                            this.sprites[n + 1].pushing = false;
                                        }
                                    } else if (this.sprites[n].visible && this.sprites[n].active && !this.sprites[n].grounded) {
                                        if (this.sprites[n].type != 4) {
                                            this.player.isOnGround = false;
                                        }

                                        if (this.sprites[n].type == 5) {
                                            this.player.isInvincible = true;
                                            // lastKey = posY - 7 puts the player's top (lastKey -
                                            // 25) at posY - 32, so the 32-pixel body rests on the
                                            // sprite. For example, posY 160 gives lastKey 153, top
                                            // 128 and bottom 160.
                                            this.player.lastKey = this.sprites[n].posY - 7;
                                            break;
                                        }

                                        if (this.sprites[n].type == 6) {
                                            this.player.isSoundOn = true;
                                            this.sprites[n].stunned = true;
                                            // The sprite is pressed 8 px: its top moves to startY
                                            // + 8 and its height drops from 32 to 24. lastKey =
                                            // startY + 1 puts the player's bottom on that new top.
                                            // Leaving the sprite restores posY and height in the
                                            // release branch above.
                                            this.player.lastKey = this.sprites[n].startY - 7 + 8;
                                            this.sprites[n].posY = this.sprites[n].startY + 8;
                                            this.sprites[n].height = 24;
                                            break;
                                        }

                                        if (this.sprites[n].type == 7) {
                                            this.player.isOnGround = true;

                                            for(int j = 0; j < this.levelData[this.world - 1][this.level - 1].length; ++j) {
                                                if (rectsIntersect(this.player.keyState - 16, this.player.lastKey - 25 + 32, 32, 1, this.sprites[j].posX, this.sprites[j].posY, this.sprites[j].width, this.sprites[j].height) && this.sprites[j].type == 8) {
                                                    this.player.isOnGround = false;
                                                }
                                            }
                                            break;
                                        } else {
                                            if (this.sprites[n].type == 9) {
                                                this.player.isSwimming = true;
                                                this.player.lastKey = this.sprites[n].posY - 7;
                                                break;
                                            }

                                            if (this.sprites[n].type == 10) {
                                                this.player.isSwimming = true;
                                                this.player.lastKey = this.sprites[n].posY - 7;
                                                break;
                                            }

                                            if (this.sprites[n].type == 13) {
                                                this.player.isOnGround = true;
                                                break;
                                            }

                                            if (this.sprites[n].type == 14) {
                                                if (this.sprites[n].pushing) {
                                                    this.player.isOnGround = true;
                                                }
                                                break;
                                            }

                                            if (this.sprites[n].type == 15) {
                                                if (this.sprites[n].invincible) {
                                                    this.player.isOnGround = true;
                                                } else {
                                                    this.sprites[n].pushing = true;
                                                }
                                                break;
                                            }

                                            if (this.sprites[n].type == 16) {
                                                if (!this.sprites[n].locked && !this.sprites[n].hidden) {
                                                    this.selectPair(n);

                                                    // lastKey snaps to the sprite only on the contact
                                                    // that first sets isSpawned; later ticks leave it to
                                                    // the shifts below.
                                                    if (!this.player.isSpawned) {
                                                        this.player.isSpawned = true;
                                                        this.player.lastKey = this.sprites[n].startY - 7;
                                                    }

                                                    // Shifts the rider 8 px down while the sprite is
                                                    // shielded and taller than 8 px, and 8 px up while
                                                    // it is collected and shorter than 80 px. When both
                                                    // hold, the shifts cancel.
                                                    if (this.sprites[n].shielded && this.sprites[n].height > 8) {
                                                        this.player.lastKey += 8;
                                                    }

                                                    if (this.sprites[n].collected && this.sprites[n].height < 80) {
                                                        this.player.lastKey -= 8;
                                                    }
                                                    break;
                                                }

                                                if (!this.sprites[n].locked && this.sprites[n].hidden) {
                                                    if (!this.player.isSpawned) {
                                                        this.player.isSpawned = true;
                                                    }
                                                    break;
                                                }

                                                if (this.sprites[n].locked && !this.sprites[n].hidden) {
                                                    this.clearPairSelection(n);

                                                    if (!this.player.isSpawned) {
                                                        this.player.isSpawned = true;
                                                        this.player.lastKey = this.sprites[n].posY - 7;
                                                    }

                                                    if (this.sprites[n].shielded && this.sprites[n].height > 8) {
                                                        this.player.lastKey += 8;
                                                    }

                                                    if (this.sprites[n].collected && this.sprites[n].height < 80) {
                                                        this.player.lastKey -= 8;
                                                    }
                                                }
                                                break;
                                            }

                                            if (this.sprites[n].type == 17) {
                                                this.player.isOnGround = true;
                                                break;
                                            }

                                            if (this.sprites[n].type == 24) {
                                                this.player.isOnGround = true;
                                                this.sprites[n].coins = 4;
                                                this.sprites[n + 1].pushing = true;
                                                break;
                                            }

                                            if (this.sprites[n].type == 25) {
                                                this.player.isOnGround = true;
                                                break;
                                            }

                                            if (this.sprites[n].type == 26) {
                                                // Type 26 counts as support only when its waitTimer
                                                // is exactly 32.
                                                if (this.sprites[n].waitTimer == 32) {
                                                    this.player.isOnGround = true;
                                                }
                                                break;
                                            }

                                            if (this.sprites[n].type == 27) {
                                                this.player.isOnGround = true;
                                                break;
                                            }
                                            break;
                                        }
                                    }
                                }

                                // A true isOnGround leads to updatePlayer and a false one to
                                // resolveStateChange. Dashing and climbing skip both; charging
                                // skips only updatePlayer.
                                if (this.player.isOnGround) {
                                    if (!this.player.isDashing && !this.player.isClimbing && !this.player.isCharging) {
                                        this.updatePlayer();
                                    }
                                } else if (!this.player.isDashing && !this.player.isClimbing) {
                                    this.resolveStateChange();
                                }
                            } else {
                                // Below the row limit only type 24 sprites are tracked. Unlike the
                                // branch above, a locked type 24 keeps its partner's pushing flag
                                // when the player steps off.
                                for(int n = 0; n < this.levelData[this.world - 1][this.level - 1].length; ++n) {
                                    if (!rectsIntersect(this.player.keyState - 16, this.player.lastKey - 25 + 32, 32, 1, this.sprites[n].posX, this.sprites[n].posY, this.sprites[n].width, this.sprites[n].height)) {
                                        if (this.sprites[n].type == 24) {
                                            this.sprites[n].coins = 0;
                                            if (!this.sprites[n].locked) {
                                                this.sprites[n + 1].pushing = false;
                                            }
                                        }
                                    } else if (this.sprites[n].visible && this.sprites[n].active && !this.sprites[n].grounded) {
                                        if (this.sprites[n].type == 24) {
                                            this.player.isOnGround = true;
                                            this.sprites[n].coins = 4;
                                            this.sprites[n + 1].pushing = true;
                                        }
                                        break;
                                    }
                                }

                                if (!this.player.isDashing && !this.player.isClimbing) {
                                    this.resolveStateChange();
                                }
                            }

                            // tile 3 hurts the player
                            if (this.tileMap2[(this.player.lastKey - 25) / 16 + 2][(this.player.keyState - 16) / 16] == 3 || this.tileMap2[(this.player.lastKey - 25) / 16 + 2][(this.player.keyState - 16 + 8) / 16 + 1] == 3) {
                                // isHurt blocks a second hit until the hurt cycle ends. The
                                // current action is saved in player.stage so it can be restored at
                                // tick 5. If actionId is neither 2 nor 3 the action is unchanged,
                                // but the cycle still starts.
                                if (!this.player.isHurt) {
                                    if (this.player.actionId == 3) {
                                        this.player.stage = this.action;
                                        this.action = 33;
                                    } else if (this.player.actionId == 2) {
                                        this.player.stage = this.action;
                                        this.action = 32;
                                    }

                                    this.player.isHurt = true;
                                    this.player.timer = 0;
                                    this.player.handleKey(this.action);
                                }
                            }
                        }
                    } else if (this.player.turnedAround) {
                        for(int n2 = 0; n2 < this.levelData[this.world - 1][this.level - 1].length; ++n2) {
                            if (this.sprites[n2].visible && this.sprites[n2].active && !this.sprites[n2].grounded) {
                                if (!rectsIntersect(this.player.keyState - 16, this.player.lastKey - 25 + 32, 32, 1, this.sprites[n2].posX, this.sprites[n2].posY, this.sprites[n2].width, this.sprites[n2].height) && this.sprites[n2].type == 16 && !this.sprites[n2].locked && !this.sprites[n2].hidden) {
                                    this.clearPairSelection(n2);
                                }

                                // This probe sits on the player's top row (no + 32), not below the
                                // feet. A type 26 with waitTimer 0 there ends turnedAround and
                                // zeroes the timers and speed.
                                if (rectsIntersect(this.player.keyState - 16, this.player.lastKey - 25, 32, 1, this.sprites[n2].posX, this.sprites[n2].posY, this.sprites[n2].width, this.sprites[n2].height) && this.sprites[n2].type == 26 && this.sprites[n2].waitTimer == 0) {
                                    this.player.isOnGround = false;
                                    this.player.turnedAround = false;
                                    this.player.animTimer = 0;
                                    this.player.elapsed = 0;
                                    this.player.speed = 0;
                                }
                            }
                        }

                        this.updatePlayerMovement();
                    } else if (this.player.isJumping) {
                        // A jump lasts at most 10 ticks. Landing on tile 64 below ends it early
                        // and turns action 31 into 1 and action 30 into 0.
                        if (this.player.state < 10) {
                            ++this.player.state;
                            if (this.action == 31) {
                                this.movePlayer(this.player.actionId);
                            } else if (this.action == 30) {
                                this.movePlayer(this.player.actionId);
                            }

                            if ((this.mapHeight << 4) - this.player.lastKey - 25 > -8 && (this.tileMap2[(this.player.lastKey - 25) / 16 + 2][(this.player.keyState - 16) / 16] == 64 || this.tileMap2[(this.player.lastKey - 25) / 16 + 2][(this.player.keyState - 16 + 8) / 16 + 1] == 64)) {
                                if (this.action == 31) {
                                    this.action = 1;
                                } else if (this.action == 30) {
                                    this.action = 0;
                                }

                                this.player.state = 0;
                                this.player.isJumping = false;
                                this.player.handleKey(this.action);
                            }
                        } else {
                            this.player.state = 0;
                            this.player.isJumping = false;
                        }
                    } else if (this.actionPending) {
                        if (this.action == 36) {
                            if (this.tileMap2[(this.player.lastKey - 25 - 8) / 16][(this.player.keyState - 16) / 16] != 64 && this.tileMap2[(this.player.lastKey - 25 - 8) / 16][(this.player.keyState - 16 + 8) / 16 + 1] != 64) {
                                // The view scrolls up once the player's top is within 144 px of
                                // the view's top.
                                if (this.cameraY > 0 && this.player.lastKey - 25 - this.cameraY <= 144) {
                                    this.cameraY -= 8;
                                }

                                if (this.player.lastKey - 25 > 0) {
                                    this.player.lastKey -= 8;
                                }
                            }
                        } else if (this.action == 37) {
                            // The view scrolls down once the top is more than 112 px below the
                            // view's top, while the view's bottom, cameraY + 304, is above the map
                            // bottom.
                            if (this.cameraY + 304 < this.mapHeight << 4 && this.player.lastKey - 25 - this.cameraY > 112) {
                                this.cameraY += 8;
                            }

                            // Moves down only while top + 28 stays under the map bottom minus 8.
                            if (this.player.lastKey - 25 + 28 < (this.mapHeight << 4) - 8) {
                                this.player.lastKey += 8;
                            }
                        }
                    }

                    // Falling and attacking each add a step: horizontal only when turned around, a
                    // full move otherwise.
                    if (this.player.isFalling) {
                        if (this.player.turnedAround) {
                            this.moveHorizontal(this.player.actionId);
                        } else {
                            this.movePlayer(this.player.actionId);
                        }
                    } else if (this.player.isAttacking) {
                        if (this.player.turnedAround) {
                            this.moveHorizontal(this.player.actionId);
                        } else {
                            this.movePlayer(this.player.actionId);
                        }
                    }

                    if (this.action == 16 || this.action == 17) {
                        // Actions 16 and 17 hold until animation tick 9, then return to the action
                        // saved in player.stage.
                        if (AnimationPlayer.frameTicks == 9) {
                            if (this.action == 16) {
                                this.action = this.player.stage;
                                this.player.fading = false;
                            } else if (this.action == 17) {
                                this.action = this.player.stage;
                                this.player.fading = false;
                            }

                            this.player.handleKey(this.action);
                        }
                    }

                    // anchorX is 0 only when the view sits exactly at the right limit. (mapWidth
                    // << 4) - 240 is always a multiple of 8 (16k - 240 = 8(2k - 30)), so 8-pixel
                    // steps from a multiple of 8 land on it exactly. The same holds for the
                    // 304-pixel height.
                    if (this.cameraX == (this.mapWidth << 4) - 240) {
                        this.anchorX = 0;
                    } else {
                        this.anchorX = 1;
                    }

                    if (this.cameraY == (this.mapHeight << 4) - 304) {
                        this.anchorY = 0;
                    } else {
                        this.anchorY = 1;
                    }

                    if (this.player.isHurt) {
                        // The hurt cycle runs 15 ticks. At tick 5 one maxLives is taken. If some
                        // remain, the saved action returns, with the moving actions 8 and 9 turned
                        // into 0 and 1. If none remain, the last life starts the death sequence
                        // and any other starts a respawn through isSelected.
                        if (this.player.timer < 15) {
                            ++this.player.timer;
                            if (this.player.timer == 5) {
                                this.player.maxLives--;
                                if (this.player.maxLives != 0) {
                                    if (this.player.stage != 8 && this.player.stage != 9) {
                                        this.action = this.player.stage;
                                    } else if (this.player.stage == 8) {
                                        this.action = 0;
                                    } else if (this.player.stage == 9) {
                                        this.action = 1;
                                    }

                                    this.player.handleKey(this.action);
                                } else {
                                    if (this.player.lives == 1) {
                                        this.deathSequence = true;
                                    } else {
                                        this.player.isSelected = true;
                                    }

                                    this.player.isHurt = false;
                                    this.player.timer = 0;
                                }
                            }
                        } else {
                            this.player.isHurt = false;
                            this.player.timer = 0;
                        }
                    }

                    if (this.action == 18 || this.action == 19) {
                        if (!this.player.isCharging) {
                            // Without a charge, actions 18 and 19 finish at animation tick 4 and
                            // become 2 and 3. When turnedAround or frozen, the follow-up depends
                            // on stage (22 to 24, 44 to 46, 23 to 25, 45 to 47); if none matches,
                            // the action stays 18 or 19. The grabbed enemy or held sprite is then
                            // placed on the player and isDead is set.
                            if (AnimationPlayer.frameTicks == 4) {
                                if (this.player.turnedAround || this.player.isFrozen) {
                                    if (this.action == 18) {
                                        if (this.player.stage == 22) {
                                            this.action = 24;
                                        }

                                        if (this.player.stage == 44) {
                                            this.action = 46;
                                        }
                                    } else if (this.action == 19) {
                                        if (this.player.stage == 23) {
                                            this.action = 25;
                                        }

                                        if (this.player.stage == 45) {
                                            this.action = 47;
                                        }
                                    }
                                } else if (this.action == 18) {
                                    this.action = 2;
                                } else if (this.action == 19) {
                                    this.action = 3;
                                }

                                this.player.handleKey(this.action);
                                if (this.player.pendingKey >= 0) {
                                    if (this.enemies[this.player.pendingKey].kind == 0) {
                                        this.enemySprites[this.player.pendingKey].setAnimation(1, 0);
                                    } else if (this.enemies[this.player.pendingKey].kind == 2) {
                                        this.enemySprites[this.player.pendingKey].setAnimation(3, 0);
                                    } else if (this.enemies[this.player.pendingKey].kind == 8 && !this.enemies[this.player.pendingKey].dead) {
                                        this.enemySprites[this.player.pendingKey].setAnimation(9, 0);
                                        this.enemies[this.player.pendingKey].dead = true;
                                        this.enemies[this.player.pendingKey].speedY = this.enemies[this.player.pendingKey].lifeTime;
                                    }

                                    this.enemies[this.player.pendingKey].x = this.player.keyState;
                                    this.enemies[this.player.pendingKey].y = this.player.lastKey - 32;
                                } else if (this.player.heldKey >= 0) {
                                    this.sprites[this.player.heldKey].posX = this.player.keyState - 16 + 4;
                                    this.sprites[this.player.heldKey].posY = this.player.lastKey - 25 - 20;
                                }

                                this.player.isDead = true;
                            }
                        } else if (AnimationPlayer.frameTicks == 1) {
                            if (this.action == 18) {
                                this.action = 48;
                            } else if (this.action == 19) {
                                this.action = 49;
                            }

                            this.player.handleKey(this.action);
                            if (this.player.pendingKey >= 0) {
                                this.enemySprites[this.player.pendingKey].setAnimation(7, 0);
                                if (this.player.actionId == 3) {
                                    this.enemies[this.player.pendingKey].x = this.player.keyState + 4;
                                } else if (this.player.actionId == 2) {
                                    this.enemies[this.player.pendingKey].x = this.player.keyState - 4;
                                }

                                this.enemies[this.player.pendingKey].y = this.player.lastKey - 32;
                            }
                        }
                    }

                    // Runs after all player movement, so the rest of the tick sees the final
                    // position. The aux animation pauses during actions 36 and 37 unless an action
                    // is pending.
                    this.updateGame();
                    if (!this.deathSequence) {
                        if (this.action != 36 && this.action != 37) {
                            this.auxSprite.update();
                        } else if (this.actionPending) {
                            this.auxSprite.update();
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
                        if (this.cameraY > 0 && this.player.lastKey - 25 - this.cameraY <= 80) {
                            this.cameraY -= 8;
                        }

                        if (this.cameraY + 304 < (this.mapHeight << 4) - 16 && this.player.lastKey - 25 - this.cameraY > 80) {
                            this.cameraY += 8;
                        }
                    } else {
                        if (this.cameraY > 0 && this.player.lastKey - 25 - this.cameraY <= 80) {
                            this.cameraY -= 8;
                        }

                        if (this.cameraY + 304 < (this.mapHeight << 4) - 64 && this.player.lastKey - 25 - this.cameraY > 80) {
                            this.cameraY += 8;
                        }

                        // tile 53 above the player kills it
                        if ((this.mapHeight << 4) - this.player.lastKey - 25 > -8 && (this.tileMap2[(this.player.lastKey - 25) / 16 - 1][(this.player.keyState - 16) / 16] == 53 || this.tileMap2[(this.player.lastKey - 25) / 16 - 1][(this.player.keyState - 16 + 8) / 16 + 1] == 53)) {
                            // On level 6 this ends like running out of hurt lives: death on the
                            // last life, respawn otherwise.
                            if (this.player.lives == 1) {
                                this.deathSequence = true;
                            } else {
                                this.player.isSelected = true;
                            }
                        }
                    }

                    // Tile triggers are checked last, after the camera and sprite updates.
                    this.checkTileTriggers();
                } else if (!this.busy) {
                    if (this.endingLevel) {
                        ++this.endingTimer;
                        // endGame runs exactly once, on the first ending tick; the timer keeps
                        // counting after that.
                        if (this.endingTimer == 1) {
                            this.gameMain.gameData.endGame();
                        }
                    } else if (this.player.isSelected) {
                        ++this.player.phase;
                        // Respawn comes after 10 ticks. The map reloads before the player state is
                        // reset, and one life is spent.
                        if (this.player.phase == 10) {
                            this.action = 1;
                            this.player.handleKey(this.action);
                            this.loadMap2(this.world, this.level, this.stage);
                            this.resetPlayerState();
                            --this.player.lives;
                            this.player.phase = 0;
                            this.player.isSelected = false;
                            this.player.isHurt = false;
                            this.player.timer = 0;
                            if (this.level == 6) {
                                this.boss.reset();
                            }
                        }
                    } else if (this.invulnerable) {
                        // During a stage change, score counts ticks: 10 before the next stage
                        // loads, or 20 before the game ends when nextStageRow is 7.
                        if (this.nextStageRow == 7) {
                            if (this.score < 20) {
                                ++this.score;
                            } else {
                                this.endingLevel = true;
                            }
                        } else if (this.score < 10) {
                            ++this.score;
                        } else if (this.nextStageRow != 7) {
                            // Entering row 6 drops background2 and loads the HUD and boss images
                            // before the stage loads. System.gc only requests collection.
                            if (this.nextStageRow == 6) {
                                this.background2 = null;
                                this.loadHudImages();
                                this.loadBoss3();
                                System.gc();
                            }

                            // Enemies, bosses and NPCs load before the map. invulnerable is
                            // cleared afterwards, so the next tick resumes play.
                            this.loadEnemies(this.difficulty, this.nextStageRow, this.nextStageIndex);
                            this.loadBosses(this.difficulty, this.nextStageRow, this.nextStageIndex);
                            this.loadNpcs(this.difficulty, this.nextStageRow, this.nextStageIndex);
                            this.resetPlayerState();
                            this.player.level = 0;
                            this.hasItemA = false;
                            this.dirty = false;
                            this.fading = false;
                            this.loadMap2(this.difficulty, this.nextStageRow, this.nextStageIndex);
                            this.score = 0;
                            this.invulnerable = false;
                            this.transitionImage = null;
                            System.gc();
                            if (this.nextStageRow == 6) {
                                this.player.handleKey(1);
                                this.player.actionId = 3;
                            }
                        }
                    } else if (this.blinking) {
                        // The counter cycles from 0 to 10; nothing here clears blinking.
                        if (this.blinkCounter < 10) {
                            ++this.blinkCounter;
                        } else {
                            this.blinkCounter = 0;
                        }
                    } else if (this.busy2) {
                        // After 30 counting ticks, the next tick marks completion, sets
                        // saveData[5] to 2 and saves. The manager exists only for that save.
                        if (this.cutsceneTimer < 30) {
                            ++this.cutsceneTimer;
                        } else {
                            this.gameMain.gameScreen.gameCompleted = true;
                            this.cutsceneTimer = 0;
                            this.busy2 = false;
                            this.endingLevel = true;
                            this.gameMain.gameScreen.saveData[5] = 2;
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
