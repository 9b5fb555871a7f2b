/**
 * Game object whose public fields are read and written directly by the stage; its size and flying
 * flags come from type.
 */
public final class Actor
{
    private GameCanvas stage; 
    public int type;
    public int posX;
    public int posY;
    public int startX;
    public int startY;
    public int width;
    public int height;
    public int animTicks;
    public int throwDirection;
    public int liftTopY;
    public int liftBottomY;
    public int pinnedEnemyIndex;
    public boolean active;
    public boolean visible;
    public boolean carried;
    public boolean thrown;
    public boolean removed;
    public boolean canFly;
    public boolean flying;
    public boolean holdingPlayer;
    public boolean movingUp;
    public boolean pressed;
    public boolean carryingPlayer;
    public boolean reachedTop;
    public boolean movingLeft;
    public boolean pinningEnemy;
    public boolean onMovingPlatform;
    public boolean pushing;
    public boolean sliding;
    public boolean invincible;
    public int coins;
    public int health;
    public int state;
    public boolean collected;
    public boolean shielded;
    public boolean hidden;
    public boolean locked;    
    public int seesawIndex;
    public int frameIndex;
    public int[] frameSequence;
    public boolean paused;
    public int timer;
    public int waitTimer;
    public int counter;
    public boolean enabled;
    public boolean exploding;
    public int bounceCount;
    public int hitCount;
    public int pillarFrame;
    public boolean pillarStanding;
    
    
    
    public Actor(GameCanvas stage, int type, int startX, int startY)
    { 
        this.stage = stage;
        this.type = type;
        this.posX = startX;
        this.posY = startY;
        this.startX = startX;
        this.startY = startY;
        active = false;
        visible = false;
        carried = false;
        thrown = false;
        removed = false;
        holdingPlayer = false;
        carryingPlayer = false;
        reachedTop = false;
        movingLeft = false;
        pressed = false;
        canFly = false;
        flying = false;
        pinningEnemy = false;
        onMovingPlatform = false;
        pushing = false;
        invincible = false;
        collected = false;
        shielded = false;
        hidden = false;
        locked = false;
        // -1 means no target.
        seesawIndex = -1;
        state = 0;
        coins = 0;
        sliding = false;
        health = 0;
        throwDirection = 0;
        animTicks = 0;
        pinnedEnemyIndex = -1;
        frameIndex = 0;
        frameSequence = new int[] {1, 2, 3, 4, 5};
        paused = false;
        timer = 0;
        waitTimer = 0;
        counter = 0;
        exploding = false;
        bounceCount = 0;
        hitCount = 0;
        enabled = true;
        // Sizes are in pixels. Types 1 and 20 to 22 start flying; a type not listed here keeps
        // width and height at 0.
        if (this.type == 1) {
        width = 24;
        height = 24;
        canFly = true;
        flying = true;
        } else if (this.type == 2) {
        width = 32;
        height = 32;
        } else if (this.type == 3) {
        width = 32;
        height = 32;
        } else if (this.type == 5) {
        width = 32;
        height = 16;
        } else if (this.type == 6) {
        width = 32;
        height = 64;
        } else if (this.type == 7) {
        width = 32;
        height = 64;
        } else if (this.type == 8) {
        width = 32;
        height = 16;
        } else if (this.type == 9) {
        width = 32;
        height = 16;
        } else if (this.type == 10) {
        width = 32;
        height = 16;
        } else if (this.type == 11) {
        width = 16;
        height = 32;
        } else if (this.type == 12) {
        width = 16;
        height = 32;
        } else if (this.type == 13) {
        width = 16;
        height = 16;
        } else if (this.type == 14) {
        width = 16;
        height = 32;
        } else if (this.type == 15) {
        width = 32;
        height = 16;
        } else if (this.type == 16) {
        width = 24;
        height = 48;
        } else if (this.type == 17) {
        width = 16;
        height = 16;
        } else if (this.type == 18) {
        width = 32;
        height = 32;
        } else if (this.type == 19) {
        width = 32;
        height = 32;
        } else if (this.type == 20) {
        width = 24;
        height = 24;
        canFly = true;
        flying = true;
        } else if (this.type == 21) {
        width = 24;
        height = 24;
        canFly = true;
        flying = true;
        } else if (this.type == 22) {
        width = 24;
        height = 24;
        canFly = true;
        flying = true;
        } else if (this.type == 24) {
        width = 32;
        height = 8;
        } else if (this.type == 25) {
        width = 16;
        height = 16;
        } else if (this.type == 26) {
        width = 32;
        height = 32;
        } else if (this.type == 27) {
        width = 16;
        height = 16;
        } else if (this.type == 99) {
        width = 48;
        height = 96;
        pillarFrame = 0;
        pillarStanding = true;
        }
    }
    
    
    
    /**
     * Move in the specified direction.
     * @param dir The direction code: 0 does nothing, 1 stops, 2 steps left, 3 steps right.
     */
    public final void stepDirection(int dir) { 
        // Direction codes: 0 does nothing, 1 stops, 2 moves one tile left, 3 moves one tile right.
        // Every stop writes -1 to stage.player.thrownSpriteIndex and clears thrown.
        if (dir == 0) {
            return;
        } 
        if (dir == 1) {
        stage.player.thrownSpriteIndex = -1;
        thrown = false;
        } 
        else if (dir == 2) {
            // Tiles are 16 pixels, so posX / 16 is the column. Tile 64 blocks, and the step is
            // taken only if the column to the left is clear at posY, posY + 8 and one row below.
            // This needs row posY / 16 + 1 to exist in logicMap.
            if (posX >= 16) {
                if (stage.logicMap[(posY) / 16][(posX) / 16 - 1] != 64 && stage.logicMap[(posY + 8) / 16][(posX) / 16 - 1] != 64 && stage.logicMap[(posY) / 16 + 1][(posX) / 16 - 1] != 64) {
                    posX -= 16;
                } 
                else {
                    // Blocked: snap to the left edge of the current column, for example posX 40
                    // becomes 32.
                    posX -= (posX) % 16;
                    stage.player.thrownSpriteIndex = -1;
                    thrown = false;
                }
            } 
            else {
                // Leftmost column: snap to its edge, for example posX 10 becomes 0.
                posX -= (posX) % 16;
                stage.player.thrownSpriteIndex = -1;
                thrown = false;
            }
        } 
        else if (dir == 3) {
            // mapWidth << 4 is the map width in pixels. The test looks at column posX / 16 + 2,
            // the one after the column to the right.
            if (posX <= (stage.mapWidth << 4) - 48) {
                if (stage.logicMap[(posY) / 16][(posX) / 16 + 2] == 64 || stage.logicMap[(posY + 8) / 16][(posX) / 16 + 2] == 64 || stage.logicMap[(posY) / 16 + 1][(posX) / 16 + 2] == 64) {
                    // Blocked: snap to 8 pixels into the current column, for example posX 45
                    // becomes 40.
                    posX = posX - (posX) % 16 + 8;
                    stage.player.thrownSpriteIndex = -1;
                    thrown = false;
                } else if (posX + 16 < (stage.mapWidth << 4) - 8) {
                    posX += 16;
                }
            } else {
                posX = posX - (posX) % 16 + 8;
                stage.player.thrownSpriteIndex = -1;
                thrown = false;
            }
        }
    }
    
    
    
    /**
     * Move up 8 pixels, carrying the riding player along.
     * @param minY The minimum y position.
     */
    public final void moveUp(int minY) { 
        // Below minY, it rises 8 pixels. At or above minY, it clears movingUp instead.
        if (posY > minY) {
            posY -= 8; 
        if (stage.player.isOnLift) {
            stage.player.y -= 8;
        // A riding player carries along the enemy at carriedEnemyIndex, when 0 or more, or else
        // the sprite at carriedSpriteIndex, when 0 or more. The sprite gets posX = player.x - 12
        // and posY = player.y - 45.
        if (stage.player.carriedEnemyIndex >= 0) {
            stage.enemies[stage.player.carriedEnemyIndex].x = stage.player.x;
            stage.enemies[stage.player.carriedEnemyIndex].y = stage.player.y - 32;
        } 
        else if (stage.player.carriedSpriteIndex >= 0) {
            stage.sprites[stage.player.carriedSpriteIndex].posX = stage.player.x - 16 + 4;
            stage.sprites[stage.player.carriedSpriteIndex].posY = stage.player.y - 25 - 20;
        }
        }
        } else {
            movingUp = false;
        }
    }
    
    
    
    /**
     * Move down 8 pixels, carrying the riding player along.
     * @param maxY The maximum y position.
     */
    public final void moveDown(int maxY) { 
        // Above maxY, it sinks 8 pixels. At or below maxY, it sets movingUp.
        if (posY < maxY) {
            posY += 8;
        if (stage.player.isOnLift) {
            stage.player.y += 8;
        if (stage.player.carriedEnemyIndex >= 0) {
            stage.enemies[stage.player.carriedEnemyIndex].x = stage.player.x;
            stage.enemies[stage.player.carriedEnemyIndex].y = stage.player.y - 32;
        } 
        else if (stage.player.carriedSpriteIndex >= 0) {
            stage.sprites[stage.player.carriedSpriteIndex].posX = stage.player.x - 16 + 4;
            stage.sprites[stage.player.carriedSpriteIndex].posY = stage.player.y - 25 - 20;
        }
        }
        } else {
            movingUp = true;
        }
    }
    
    
    
    /**
     * Move left 8 pixels, carrying the riding player along.
     * @param minX The minimum x position.
     */
    public final void moveLeft(int minX) { 
        // posX, and the riding player's x and cameraX, move only while stage.vibrateOn is set.
        // The carried enemy or sprite update below runs whenever the player rides this platform.
        if (posX > minX) {
            if (stage.vibrateOn) {
                posX -= 8;
            }
            if (stage.player.isOnMovingPlatform) {
                if (stage.vibrateOn) {
                    stage.player.x -= 8;
                    stage.cameraX -= 8;
                }            
            if (stage.player.carriedEnemyIndex >= 0) {
                stage.enemies[stage.player.carriedEnemyIndex].x = stage.player.x;
                stage.enemies[stage.player.carriedEnemyIndex].y = stage.player.y - 32;
            } 
            else if (stage.player.carriedSpriteIndex >= 0) {
                stage.sprites[stage.player.carriedSpriteIndex].posX = stage.player.x - 16 + 4;
                stage.sprites[stage.player.carriedSpriteIndex].posY = stage.player.y - 25 - 20;
            }
            }
        } else {
            // At or past minX, only the facing flag changes.
            movingLeft = false;
        }
    }

    
    
    /**
     * Move right 8 pixels, carrying the riding player along.
     * @param maxX The maximum x position.
     */
    public final void moveRight(int maxX) { 
        // Mirror of moveLeft: movement needs stage.vibrateOn, and the carried enemy or sprite
        // update runs whenever the player rides this platform.
        if (posX < maxX) {
            if (stage.vibrateOn) {
                posX += 8;
            }
            if (stage.player.isOnMovingPlatform) {
                if (stage.vibrateOn) {
                    stage.player.x += 8;
                    stage.cameraX += 8;
                }           
        if (stage.player.carriedEnemyIndex >= 0) {
            stage.enemies[stage.player.carriedEnemyIndex].x = stage.player.x;
            stage.enemies[stage.player.carriedEnemyIndex].y = stage.player.y - 32;
        } 
        else if (stage.player.carriedSpriteIndex >= 0) {
            stage.sprites[stage.player.carriedSpriteIndex].posX = stage.player.x - 16 + 4;
            stage.sprites[stage.player.carriedSpriteIndex].posY = stage.player.y - 25 - 20;
        }
        }
        } else {
            movingLeft = true;
        }
    }
}
