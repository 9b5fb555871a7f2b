/**
 * Moving actor on the tile map. Coordinates carry a 16px offset (the map pixel is x-16, y-16) and
 * the actor spans two 16px tiles each way. logicMap is indexed [row][col], and cells holding 64
 * stop movement.
 */
public final class Actor2 {
    /**
     * The GameCanvas every method reads and writes: its player, action, logicMap, sprites,
     * enemySprites and map size drive all movement and contact checks.
     */
    private GameCanvas scene;

    public int x;
    public int y;

    /**
     * moveDirection treats kind 8 differently: a stopped kind 8 only ends the carry, while any
     * other kind also sets an enemy sprite animation and becomes defeated.
     */
    public int kind;

    /**
     * Spawn position, fixed at construction. The patrol moves stop at startX and startY on one
     * side, and at startX + 80 and startY + moveRange on the other.
     */
    private int startX;
    private int startY;

    /**
     * Vertical patrol length in pixels, read only by moveDown. moveDown stops on equality in 2px
     * steps, so the value must be even for it to stop; the default 80 takes 40 calls.
     */
    public int moveRange;

    /**
     * The walk and patrol methods set 1 at the left or top limit and 0 at the right or bottom
     * limit.
     */
    public int facing;
    public int throwDirection;
    public int defeatTicks;
    public int spawnTicks;
    public int carryTicks;

    public boolean inactive;
    public boolean grabbed;
    /**
     * moveDirection clears thrown when a throw is stopped. For kinds other than 8 it also sets
     * defeated.
     */
    public boolean thrown;
    public boolean defeated;

    public boolean spawning;

    public boolean pinned;

    public boolean fuseLit;

    public boolean falling;

    public int fuseTicks;
    public int fuseCount;
    public int fuseLength;


    /**
     * Starts inactive, facing 1 and not carried, and takes the given position as the patrol
     * anchor.
     */
    public Actor2(GameCanvas scene, int x, int y, int kind) {
        this.scene = scene;
        this.x = x;
        this.y = y;
        this.startX = x;
        this.startY = y;
        this.kind = kind;
        this.facing = 1;
        this.throwDirection = 0;
        this.defeatTicks = 0;
        this.spawnTicks = 0;
        this.inactive = true;
        this.defeated = false;
        this.spawning = false;
        this.grabbed = false;
        this.thrown = false;
        this.pinned = false;
        this.falling = false;
        this.carryTicks = 0;
        this.fuseLit = false;
        this.fuseTicks = 0;
        this.fuseCount = 0;
        this.fuseLength = 0;
        this.moveRange = 80;
    }

    /**
     * Fires once: setting player.isHurt makes the test fail on later frames until something clears
     * it. When player.facing is 2 or 3, the current scene.action is kept in player.savedAction before
     * being replaced.
     */
    public final void touchPlayer() {
        // The player box is 32x32, starting at (player.x - 16, player.y - 25). The actor box is
        // 24x24, inset 4px from the actor's left edge. No hurt is applied while scene.action is
        // 16.
        if (GameCanvas.rectsIntersect(this.scene.player.x - 16,
                this.scene.player.y - 25, 32, 32,
                this.x - 16 + 4, this.y - 16, 24, 24)
                && !this.scene.player.isHurt
                && this.scene.action != 16) {
            // Only facings 3 and 2 change the action, to 33 and 32. For any other facing the
            // player is still hurt, and the current action's animation restarts.
            if (this.scene.player.facing == 3) {
                this.scene.player.savedAction = this.scene.action;
                this.scene.action = 33;
            } else if (this.scene.player.facing == 2) {
                this.scene.player.savedAction = this.scene.action;
                this.scene.action = 32;
            }
            this.scene.player.isHurt = true;
            // Resetting hurtTicks restarts the player's hurt timer from zero.
            this.scene.player.hurtTicks = 0;
            this.scene.player.setActionAnimation(this.scene.action);
        }
    }

    /**
     * Falls 8px per call while both floor cells under the body are free of 64. Those cells are in
     * row (y-16)/16 + 2, at column (x-16)/16 and column (x-16+14)/16 + 1. For example, x = 48, y =
     * 48 gives map pixel (32, 32) and tests row 4 at columns 2 and 3.
     */
    public final void drop() {
        // The guard holds while y < mapHeight*16 - 8. With mapHeight 10 that means y < 152, which
        // is a map-pixel top below 136.
        if ((this.scene.mapHeight << 4) - this.y - 16 > -8) {
            if (this.scene.logicMap[(this.y - 16) / 16 + 2][(this.x - 16) / 16] != 64
                    && this.scene.logicMap[(this.y - 16) / 16 + 2]
                    [(this.x - 16 + 14) / 16 + 1] != 64) {
                this.y += 8;
            }
        }
    }

    /**
     * Walks 2px left per call and turns (facing 1) at the map's left edge or at a 64 cell. It then
     * checks for a ledge and for player contact.
     */
    public final void walkLeft() {
        if (this.x - 16 != 0) {
            // The cells tested are in column (x-16+14)/16 - 1, across rows (y-16)/16 and
            // (y-16+8)/16 and the row below each. This covers the two rows the body spans even
            // when y is not tile-aligned. For example, x = 50 gives map x 34 and tests column 2.
            if (this.scene.logicMap[(this.y - 16) / 16]
                    [(this.x - 16 + 14) / 16 - 1] != 64
                    && this.scene.logicMap[(this.y - 16 + 8) / 16]
                    [(this.x - 16 + 14) / 16 - 1] != 64
                    && this.scene.logicMap[(this.y - 16 + 8) / 16 + 1]
                    [(this.x - 16 + 14) / 16 - 1] != 64
                    && this.scene.logicMap[(this.y - 16) / 16 + 1]
                    [(this.x - 16 + 14) / 16 - 1] != 64) {
                if (this.x - 16 > 0) {
                    // The loop bound comes from spriteTypes for the current world and level, so
                    // sprites must hold at least that many entries.
                    for (int i = 0;
                         i <
                                 this.scene.spriteTypes
                                         [this.scene.world - 1]
                                         [this.scene.level - 1]
                                         .length;
                         ++i) {
                        // The probe is a 1px-wide, 32px-tall strip 4px left of the actor. Sprites
                        // of type 7, hidden, inactive, carried or thrown are ignored.
                        if (this.scene.sprites[i].type != 7
                                && GameCanvas.rectsIntersect(
                                this.x - 16 - 4, this.y - 16, 1, 32,
                                this.scene.sprites[i].posX,
                                this.scene.sprites[i].posY + 8,
                                this.scene.sprites[i].width,
                                this.scene.sprites[i].height)
                                && this.scene.sprites[i].visible
                                && this.scene.sprites[i].active
                                && !this.scene.sprites[i].carried
                                && !this.scene.sprites[i].thrown) {
                            // A sprite hit only turns the actor; the loop breaks, but the 2px step
                            // below still happens on this call.
                            this.facing = 1;
                            break;
                        }
                    }
                    // The step comes after the sprite loop, so it runs whether or not a sprite was
                    // found.
                    this.x -= 2;
                }
            } else {
                // A blocked column turns the actor without moving it.
                this.facing = 1;
            }
        } else {
            this.facing = 1;
        }
        // Ledge check: turn when the floor ahead is open but the floor under the actor holds 64.
        // At the map's left edge there is no column ahead to test.
        if ((this.scene.mapHeight << 4) - this.y - 16 > -8 && this.x - 16 > 0) {
            if (this.scene.logicMap[(this.y - 16) / 16 + 2]
                    [(this.x - 16 + 14) / 16 - 1] != 64) {
                if (this.scene.logicMap[(this.y - 16) / 16 + 2]
                        [(this.x - 16 + 14) / 16] == 64) {
                    this.facing = 1;
                }
            }
        }
        // The contact box is lower here (24x22 starting 9px down) than in touchPlayer.
        if (GameCanvas.rectsIntersect(this.scene.player.x - 16,
                this.scene.player.y - 25, 32, 24,
                this.x - 16 + 4, this.y - 16 + 9, 24, 22)
                && !this.scene.player.isHurt
                && this.scene.action != 16) {
            if (this.scene.player.facing == 3) {
                this.scene.player.savedAction = this.scene.action;
                this.scene.action = 33;
            } else if (this.scene.player.facing == 2) {
                this.scene.player.savedAction = this.scene.action;
                this.scene.action = 32;
            }
            this.scene.player.isHurt = true;
            this.scene.player.hurtTicks = 0;
            this.scene.player.setActionAnimation(this.scene.action);
        }
    }

    /**
     * Mirror of walkLeft. The right edge is reached at map x = mapWidth*16 - 32, where the 32px
     * body touches the border.
     */
    public final void walkRight() {
        if (this.x - 16 != (this.scene.mapWidth << 4) - 32) {
            // The leading column is (x-16)/16 + 2, the one just right of the body. For example, x
            // = 48 gives map x 32, a body in columns 2 and 3, and a test of column 4.
            if (this.scene.logicMap[(this.y - 16) / 16]
                    [(this.x - 16) / 16 + 2] != 64
                    && this.scene.logicMap[(this.y - 16 + 8) / 16]
                    [(this.x - 16) / 16 + 2] != 64
                    && this.scene.logicMap[(this.y - 16) / 16 + 1]
                    [(this.x - 16) / 16 + 2] != 64
                    && this.scene.logicMap[(this.y - 16 + 8) / 16 + 1]
                    [(this.x - 16) / 16 + 2] != 64) {
                // Moves only while the map-pixel left edge is below mapWidth*16 - 24.
                if (this.x - 16 + 16 < (this.scene.mapWidth << 4) - 8) {
                    for (int i = 0;
                         i <
                                 this.scene.spriteTypes
                                         [this.scene.world - 1]
                                         [this.scene.level - 1]
                                         .length;
                         ++i) {
                        // The probe strip starts at map x + 36, 4px past the body's right edge. As
                        // in walkLeft, a hit turns the actor, but the 2px step still runs.
                        if (this.scene.sprites[i].type != 7
                                && GameCanvas.rectsIntersect(
                                this.x - 16 + 36, this.y - 16, 1, 32,
                                this.scene.sprites[i].posX,
                                this.scene.sprites[i].posY + 8,
                                this.scene.sprites[i].width,
                                this.scene.sprites[i].height)
                                && this.scene.sprites[i].visible
                                && this.scene.sprites[i].active
                                && !this.scene.sprites[i].carried
                                && !this.scene.sprites[i].thrown) {
                            this.facing = 0;
                            break;
                        }
                    }
                    this.x += 2;
                }
            } else {
                this.facing = 0;
            }
        } else {
            this.facing = 0;
        }
        // Mirrored ledge check: turn when the floor under the right column holds 64 but the next
        // column does not. At the map's right edge there is no next column.
        if ((this.scene.mapHeight << 4) - this.y - 16 > -8
                && this.x - 16 != (this.scene.mapWidth << 4) - 32) {
            if (this.scene.logicMap[(this.y - 16) / 16 + 2]
                    [(this.x - 16) / 16 + 1] == 64) {
                if (this.scene.logicMap[(this.y - 16) / 16 + 2]
                        [(this.x - 16) / 16 + 2] != 64)
                    this.facing = 0;
            }
        }
        if (GameCanvas.rectsIntersect(this.scene.player.x - 16,
                this.scene.player.y - 25, 32, 24,
                this.x - 16 + 4, this.y - 16 + 9, 24, 22)
                && !this.scene.player.isHurt
                && this.scene.action != 16) {
            if (this.scene.player.facing == 3) {
                this.scene.player.savedAction = this.scene.action;
                this.scene.action = 33;
            } else if (this.scene.player.facing == 2) {
                this.scene.player.savedAction = this.scene.action;
                this.scene.action = 32;
            }
            this.scene.player.isHurt = true;
            this.scene.player.hurtTicks = 0;
            this.scene.player.setActionAnimation(this.scene.action);
        }
    }

    /**
     * Vertical patrol, upper end. At startY the actor turns (facing 1) without moving on that
     * call; otherwise it rises 2px.
     */
    public final void moveUp() {
        if (this.y == this.startY)
            this.facing = 1;
        else
            this.y -= 2;
        // The actor box here sits 8px lower than in touchPlayer. The hurt sequence is the same.
        if (GameCanvas.rectsIntersect(this.scene.player.x - 16,
                this.scene.player.y - 25, 32, 32,
                this.x - 16 + 4, this.y - 16 + 8, 24, 24)
                && !this.scene.player.isHurt) {
            if (this.scene.action != 16) {
                if (this.scene.player.facing == 3) {
                    this.scene.player.savedAction = this.scene.action;
                    this.scene.action = 33;
                } else if (this.scene.player.facing == 2) {
                    this.scene.player.savedAction = this.scene.action;
                    this.scene.action = 32;
                }
                this.scene.player.isHurt = true;
                this.scene.player.hurtTicks = 0;
                this.scene.player.setActionAnimation(this.scene.action);
            }
        }
    }

    /**
     * Vertical patrol, lower end, at startY + moveRange. The equality test needs an even moveRange
     * to stop.
     */
    public final void moveDown() {
        if (this.y == this.startY + this.moveRange)
            this.facing = 0;
        else
            this.y += 2;
        if (GameCanvas.rectsIntersect(this.scene.player.x - 16,
                this.scene.player.y - 25, 32, 32,
                this.x - 16 + 4, this.y - 16 + 8, 24, 24)
                && !this.scene.player.isHurt) {
            if (this.scene.action != 16) {
                if (this.scene.player.facing == 3) {
                    this.scene.player.savedAction = this.scene.action;
                    this.scene.action = 33;
                } else if (this.scene.player.facing == 2) {
                    this.scene.player.savedAction = this.scene.action;
                    this.scene.action = 32;
                }
                this.scene.player.isHurt = true;
                this.scene.player.hurtTicks = 0;
                this.scene.player.setActionAnimation(this.scene.action);
            }
        }
    }

    /**
     * Horizontal patrol, left end. At startX the actor turns without moving; otherwise it steps
     * 2px left.
     */
    public final void moveLeft() {
        if (this.x == this.startX)
            this.facing = 1;
        else
            this.x -= 2;
        // The player box is 32x24 and the actor box 24x24 at the actor's top, so contact reaches
        // less far down than in the vertical patrol.
        if (GameCanvas.rectsIntersect(this.scene.player.x - 16,
                this.scene.player.y - 25, 32, 24,
                this.x - 16 + 4, this.y - 16, 24, 24)
                && !this.scene.player.isHurt) {
            if (this.scene.action != 16) {
                if (this.scene.player.facing == 3) {
                    this.scene.player.savedAction = this.scene.action;
                    this.scene.action = 33;
                } else if (this.scene.player.facing == 2) {
                    this.scene.player.savedAction = this.scene.action;
                    this.scene.action = 32;
                }
                this.scene.player.isHurt = true;
                this.scene.player.hurtTicks = 0;
                this.scene.player.setActionAnimation(this.scene.action);
            }
        }
    }

    /**
     * The right patrol end is a fixed 80px from startX; moveRange is not used. Reaching it needs
     * startX-relative steps of 2, which is 40 calls.
     */
    public final void moveRight() {
        if (this.x == this.startX + 80)
            this.facing = 0;
        else
            this.x += 2;
        if (GameCanvas.rectsIntersect(this.scene.player.x - 16,
                this.scene.player.y - 25, 32, 24,
                this.x - 16 + 4, this.y - 16, 24, 24)
                && !this.scene.player.isHurt) {
            if (this.scene.action != 16) {
                if (this.scene.player.facing == 3) {
                    this.scene.player.savedAction = this.scene.action;
                    this.scene.action = 33;
                } else if (this.scene.player.facing == 2) {
                    this.scene.player.savedAction = this.scene.action;
                    this.scene.action = 32;
                }
                this.scene.player.isHurt = true;
                this.scene.player.hurtTicks = 0;
                this.scene.player.setActionAnimation(this.scene.action);
            }
        }
    }

    /**
     * direction selects the move: 1 is down 12px, 2 is left 16px, 3 is right 16px, and 0 does nothing.
     * When blocked, the carry ends: player.thrownEnemyIndex goes to -1 and thrown is cleared.
     */
    public final void moveDirection(int direction) {
        if (direction == 0)
            return;
        else if (direction == 1) {
            // Below the guard (y >= mapHeight*16 - 8) nothing moves and the carry continues.
            if ((this.scene.mapHeight << 4) - this.y - 16 > -8) {
                // The landing test uses the row under the body at its left column and at column
                // (x-16+14)/16 + 1.
                if (this.scene.logicMap[(this.y - 16) / 16 + 2]
                        [(this.x - 16) / 16] == 64
                        || this.scene.logicMap[(this.y - 16) / 16 + 2]
                        [(this.x - 16 + 14) / 16 + 1] == 64) {
                    // player.thrownEnemyIndex indexes enemySprites here, so it must be a valid index
                    // whenever a kind other than 8 is stopped. It is set to -1 right after.
                    if (this.kind != 8) {
                        this.scene.enemySprites[this.scene.player.thrownEnemyIndex]
                                .setAnimation(11, 2);
                        this.scene.player.thrownEnemyIndex = -1;
                        this.thrown = false;
                        this.defeated = true;
                    } else {
                        this.scene.player.thrownEnemyIndex = -1;
                        this.thrown = false;
                        // This snaps y down to a multiple of 16, so the actor rests on the tile
                        // grid. For example, y = 60 becomes 48, which is map y 32. Because of the
                        // 16px offset, map y is snapped too.
                        this.y -= this.y % 16;
                    }
                    return;
                }
                // Falls 12px per call until a 64 floor is found.
                this.y += 12;
            }
        } else if (direction == 2) {
            // Moves only with at least one full tile of room on the left (map x >= 16).
            if (this.x - 16 >= 16) {
                if (this.scene.logicMap[(this.y - 16) / 16]
                        [(this.x - 16) / 16 - 1] != 64
                        && this.scene.logicMap[(this.y - 16 + 8) / 16]
                        [(this.x - 16) / 16 - 1] != 64
                        && this.scene.logicMap[(this.y - 16 + 8) / 16 + 1]
                        [(this.x - 16) / 16 - 1] != 64
                        && this.scene.logicMap[(this.y - 16) / 16 + 1]
                        [(this.x - 16) / 16 - 1] != 64) {
                    this.x -= 16;
                } else {
                    // Snaps x to the grid before ending the carry. For example, x = 70 becomes 64.
                    this.x -= this.x % 16;
                    if (this.kind != 8) {
                        this.scene.enemySprites[this.scene.player.thrownEnemyIndex]
                                .setAnimation(11, 2);
                        this.scene.player.thrownEnemyIndex = -1;
                        this.thrown = false;
                        this.defeated = true;
                    } else {
                        this.scene.player.thrownEnemyIndex = -1;
                        this.thrown = false;
                    }
                }
            } else {
                // At the left border the carry ends without snapping x.
                if (this.kind != 8) {
                    this.scene.enemySprites[this.scene.player.thrownEnemyIndex]
                            .setAnimation(11, 2);
                    this.scene.player.thrownEnemyIndex = -1;
                    this.thrown = false;
                    this.defeated = true;
                } else {
                    this.scene.player.thrownEnemyIndex = -1;
                    this.thrown = false;
                }
            }
        } else if (direction == 3) {
            // Moves only while map x <= mapWidth*16 - 48, leaving room for a full 16px step beyond
            // the 32px body.
            if (this.x - 16 <= (this.scene.mapWidth << 4) - 48) {
                if (this.scene.logicMap[(this.y - 16) / 16]
                        [(this.x - 16) / 16 + 2] == 64
                        || this.scene.logicMap[(this.y - 16 + 8) / 16]
                        [(this.x - 16) / 16 + 2] == 64
                        || this.scene.logicMap[(this.y - 16) / 16 + 1]
                        [(this.x - 16) / 16 + 2] == 64
                        || this.scene.logicMap[(this.y - 16 + 8) / 16 + 1]
                        [(this.x - 16) / 16 + 2] == 64) {
                    // A hit in the column right of the body snaps x to the grid and ends the
                    // carry.
                    this.x -= this.x % 16;
                    if (this.kind != 8) {
                        this.scene.enemySprites[this.scene.player.thrownEnemyIndex]
                                .setAnimation(11, 2);
                        this.scene.player.thrownEnemyIndex = -1;
                        this.thrown = false;
                        this.defeated = true;
                    } else {
                        this.scene.player.thrownEnemyIndex = -1;
                        this.thrown = false;
                    }
                } else {
                    if (this.x - 16 + 16 < (this.scene.mapWidth << 4) - 8) {
                        this.x += 16;
                    }
                }
            } else {
                // With no room on the right, the carry ends without snapping.
                if (this.kind != 8) {
                    this.scene.enemySprites[this.scene.player.thrownEnemyIndex]
                            .setAnimation(11, 2);
                    this.scene.player.thrownEnemyIndex = -1;
                    this.thrown = false;
                    this.defeated = true;
                } else {
                    this.scene.player.thrownEnemyIndex = -1;
                    this.thrown = false;
                }
            }
        }
    }
}
