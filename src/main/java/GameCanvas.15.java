import javax.microedition.lcdui.Canvas;

public final class GameCanvas
  extends Canvas
  implements Runnable
{
  public KeyActionMapper player;
  private PlayerController boss;
  public Actor2[] enemies;
  public Actor[] sprites;
  public AnimationPlayer bossSprite;
  public AnimationPlayer[] enemySprites;
  public int action;
  /**
   * Indexed [world - 1][level - 1][enemy index]; used to put an enemy back after it turns around.
   */
  private int[][][] enemyStartX;
  private int[][][] enemyStartY;
  /**
   * Only the length of each [world - 1][level - 1] row is read: it gives the number of enemies in
   * that level.
   */
  private int[][][] actorCounts;
  /**
   * The length of each [world - 1][level - 1] row gives the number of sprites checked each frame.
   */
  public int[][][] levelData;
  public int world;
  public int level;
  private int stage;

  private void updateEnemies()
  {
    // World and level are 1-based. The enemy count comes from the length of the actorCounts row,
    // not from enemies.length, so enemies and enemySprites must have at least that many entries.
    for (int i = 0; i < this.actorCounts[this.world - 1][this.level - 1].length; i++)
    {
      // Only enemies whose alive flag is false are updated here.
      if (!this.enemies[i].alive)
      {
        this.enemySprites[i].update();
        // Idle state: none of the five state flags set. Each kind moves by its own rule; specific
        // enemies in specific world/level/stage slots override the kind's default direction.
        if ((!this.enemies[i].attacking) && (!this.enemies[i].carrying) && (!this.enemies[i].turnedAround) && (!this.enemies[i].collidable) && (!this.enemies[i].grounded))
        {
          if (this.enemies[i].kind == 0)
          {
            this.enemies[i].drop();
            if (this.enemies[i].facing == 0)
            {
              this.enemies[i].walkLeft();
              this.enemySprites[i].upright = false;
            }
            else
            {
              this.enemies[i].walkRight();
              this.enemySprites[i].upright = true;
            }
          }
          else if (this.enemies[i].kind == 2)
          {
            if (this.enemies[i].facing == 0)
            {
              // In world 1, level 1, stage 2, enemy 4 runs horizontally where other kind-2 enemies
              // run vertically.
              if ((this.world == 1) && (this.level == 1) && (this.stage == 2) && (i == 4))
              {
                this.enemies[i].moveLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].moveUp();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 2) && (i == 4))
            {
              this.enemies[i].moveRight();
              this.enemySprites[i].upright = true;
            }
            else
            {
              this.enemies[i].moveDown();
              this.enemySprites[i].upright = true;
            }
          }
          else if (this.enemies[i].kind == 6)
          {
            this.enemies[i].update();
          }
          else if (this.enemies[i].kind == 8)
          {
            // Kind-8 enemies move only in the listed world/level/stage/index slots. Anywhere else
            // they stay still while idle.
            if ((this.world == 1) && (this.level == 1) && (this.stage == 2) && (i == 1))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 2) && (i == 2))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 3) && (i == 4))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 4) && (i == 6))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 5) && (i == 7))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 1) && (this.stage == 5) && (i == 8))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 1) && (i == 0))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 3) && (i == 2))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 4) && (i == 4))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 4) && (i == 5))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 5) && (i == 6))
            {
              // These two slots move vertically, and the sprite stays not upright in both
              // directions.
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].moveUp();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].moveDown();
                this.enemySprites[i].upright = false;
              }
            }
            else if ((this.world == 1) && (this.level == 3) && (this.stage == 2) && (i == 0))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 3) && (this.stage == 2) && (i == 2))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 3) && (this.stage == 3) && (i == 3))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 3) && (this.stage == 8) && (i == 4))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].moveUp();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].moveDown();
                this.enemySprites[i].upright = false;
              }
            }
            else if ((this.world == 1) && (this.level == 4) && (this.stage == 2) && (i == 0))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 4) && (this.stage == 5) && (i == 1))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 2) && (i == 0))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 3) && (i == 1))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 4) && (i == 5))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 5) && (i == 6))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 5) && (i == 7))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 5) && (i == 10))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
            else if ((this.world == 1) && (this.level == 5) && (this.stage == 6) && (i == 11))
            {
              if (this.enemies[i].facing == 0)
              {
                this.enemies[i].walkLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].walkRight();
                this.enemySprites[i].upright = true;
              }
            }
          }
          else if ((this.enemies[i].kind == 10) && (!this.enemies[i].hidden))
          {
            if (this.enemies[i].facing == 0)
            {
              if ((this.world == 1) && (this.level == 2) && (this.stage == 3) && (i == 14))
              {
                this.enemies[i].moveLeft();
                this.enemySprites[i].upright = false;
              }
              else
              {
                this.enemies[i].moveUp();
              }
            }
            else if ((this.world == 1) && (this.level == 2) && (this.stage == 3) && (i == 14))
            {
              this.enemies[i].moveRight();
              this.enemySprites[i].upright = true;
            }
            else
            {
              this.enemies[i].moveDown();
            }
            for (int k = 0; k < this.actorCounts[this.world - 1][this.level - 1].length; k++) {
              // Kind-10 enemies test a 32x24 box, shorter than the 32x32 box of the enemy they
              // strike. A hit releases whatever the player holds and sends enemy k into its
              // turned-around state.
              if ((!this.enemies[k].alive) && (i != k) && (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 24, this.enemies[k].x - 16, this.enemies[k].y - 16, 32, 32)))
              {
                // Clears the player's hold on any enemy, so the action is remapped below before it
                // is passed to handleKey.
                this.player.isDead = false;
                this.player.pendingKey = -1;
                this.enemies[k].attacking = false;
                // drop back from the carrying poses to the matching plain ones
                if (this.action == 2) {
                  this.action = 0;
                } else if (this.action == 3) {
                  this.action = 1;
                }
                if (this.action == 10) {
                  this.action = 8;
                } else if (this.action == 11) {
                  this.action = 9;
                }
                if (this.action == 24) {
                  this.action = 22;
                } else if (this.action == 25) {
                  this.action = 23;
                }
                if (this.action == 46) {
                  this.action = 44;
                } else if (this.action == 47) {
                  this.action = 45;
                }
                if (this.action == 42) {
                  this.action = 40;
                } else if (this.action == 43) {
                  this.action = 41;
                }
                this.player.handleKey(this.action);
                this.enemySprites[k].setAnimation(11, 2);
                this.enemies[k].carrying = false;
                this.enemies[k].turnedAround = true;
              }
            }
          }
          // Grab check. Action 17 probes a 24x24 box to the right of the player (left edge
          // player.x + 16); action 16 probes one to the left (left edge player.x - 40). For
          // player.x = 100 those span 116..140 and 60..84. pendingKey records which enemy index
          // was taken.
          if (this.enemies[i].kind != 10)
          {
            if (this.action == 17)
            {
              if (rectsIntersect(this.player.x - 16 + 32, this.player.y - 25, 24, 24, this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32))
              {
                this.action = 19;
                this.player.handleKey(this.action);
                this.player.pendingKey = i;
                this.enemies[i].attacking = true;
                // A kind-6 enemy also resets the player's pose, elapsed time and speed, and sets
                // isCharging.
                if (this.enemies[i].kind == 6)
                {
                  this.player.isCharging = true;
                  this.player.isPaused = false;
                  this.player.pose = 0;
                  this.player.elapsed = 0;
                  this.player.speed = 0;
                }
                // The return ends the whole update for this frame, so enemies after i are not
                // updated until the next call. Only one enemy can be grabbed per frame.
                return;
              }
            }
            else if (this.action == 16)
            {
              if (rectsIntersect(this.player.x - 16 - 24, this.player.y - 25, 24, 24, this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32))
              {
                this.action = 18;
                this.player.handleKey(this.action);
                this.player.pendingKey = i;
                this.enemies[i].attacking = true;
                if (this.enemies[i].kind == 6)
                {
                  this.player.isCharging = true;
                  this.player.isPaused = false;
                  this.player.pose = 0;
                  this.player.elapsed = 0;
                  this.player.speed = 0;
                }
                return;
              }
            }
          }
        }
        else
        {
          // Only the first other enemy struck is handled, because of the break. The thrown enemy
          // always stops. The one struck is stopped too unless it is kind 10, which is left as it
          // was.
          if (this.enemies[i].carrying)
          {
            for (int j = 0; j < this.actorCounts[this.world - 1][this.level - 1].length; j++) {
              if ((!this.enemies[j].alive) && (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32, this.enemies[j].x - 16, this.enemies[j].y - 16, 32, 32)) && (i != j))
              {
                if (this.enemies[i].kind != 8)
                {
                  this.enemySprites[i].setAnimation(11, 2);
                  this.enemies[i].carrying = false;
                  this.enemies[i].turnedAround = true;
                }
                else if (this.enemies[i].kind == 8)
                {
                  this.enemySprites[i].setAnimation(22, 2);
                  this.enemies[i].carrying = false;
                  this.enemies[i].turnedAround = true;
                  this.enemies[i].grounded = false;
                  this.enemies[i].speedY = 0;
                  this.enemies[i].speedX = 0;
                }
                // Stops the carried movement further below in this frame.
                this.player.prevKey = -1;
                // Kinds 10 and 8 are the only ones that skip this plain reset; kind 8 gets the
                // longer reset below.
                if ((this.enemies[j].kind != 10) && (this.enemies[j].kind != 8))
                {
                  this.enemySprites[j].setAnimation(11, 2);
                  this.enemies[j].carrying = false;
                  this.enemies[j].turnedAround = true;
                  break;
                }
                if (this.enemies[j].kind == 8)
                {
                  this.enemySprites[j].setAnimation(22, 2);
                  this.enemies[j].carrying = false;
                  this.enemies[j].turnedAround = true;
                  this.enemies[j].grounded = false;
                  this.enemies[j].speedY = 0;
                  this.enemies[j].speedX = 0;
                }
                break;
              }
            }
            // This loop is bounded by the level's levelData row, not by sprites.length. The sprite
            // box here is always 24x24 whatever the sprite's own size. Types 7 and 4 fall through
            // both branches, so they never stop a carried enemy.
            for (int j = 0; j < this.levelData[(this.world - 1)][(this.level - 1)].length; j++) {
              if ((this.sprites[j].active) && (this.sprites[j].visible) && (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 24, this.sprites[j].posX, this.sprites[j].posY, 24, 24)))
              {
                if ((this.sprites[j].type != 7) && (this.sprites[j].type != 4) && (this.sprites[j].type != 26))
                {
                  if (this.sprites[j].coins == 0)
                  {
                    // The enemy is set flush with the side of the block it hit. With posX = 200
                    // and width = 24: frame 2 gives x = 240, so its left edge (x - 16) is 224, the
                    // block's right edge. Frame 3 gives x = 184, so its right edge (x - 16 + 32)
                    // is 200, the block's left edge.
                    if (this.enemies[i].animFrame == 2) {
                      this.enemies[i].x = (this.sprites[j].posX + this.sprites[j].width + 16);
                    } else if (this.enemies[i].animFrame == 3) {
                      this.enemies[i].x = (this.sprites[j].posX - 32 + 16);
                    }
                    // A kind-8 enemy always stops carrying. It turns around only against type 13
                    // or 25; against any other type every state flag is left clear, so next frame
                    // it takes the idle branch.
                    if (this.enemies[i].kind != 8)
                    {
                      this.enemySprites[i].setAnimation(11, 2);
                      this.enemies[i].carrying = false;
                      this.enemies[i].turnedAround = true;
                    }
                    else
                    {
                      this.enemies[i].carrying = false;
                      if (this.sprites[j].type == 13)
                      {
                        this.enemySprites[i].setAnimation(22, 2);
                        this.enemies[i].turnedAround = true;
                        this.enemies[i].grounded = false;
                        this.enemies[i].speedY = 0;
                        this.enemies[i].speedX = 0;
                      }
                      else if (this.sprites[j].type == 25)
                      {
                        this.enemySprites[i].setAnimation(22, 2);
                        this.enemies[i].turnedAround = true;
                        this.enemies[i].grounded = false;
                        this.enemies[i].speedY = 0;
                        this.enemies[i].speedX = 0;
                      }
                    }
                    this.player.prevKey = -1;
                    if (this.sprites[j].type == 13)
                    {
                      // coins goes nonzero here, and the branch above runs only while coins is 0,
                      // so this block reacts to one hit. The next sprite slot is flagged too, so a
                      // type-13 sprite must never be the last entry in sprites.
                      this.sprites[j].coins = 16;
                      this.sprites[(j + 1)].pushing = true;
                      if ((this.world == 1) && (this.level == 2) && (this.stage == 3))
                      {
                        this.sprites[j].sliding = true;
                        this.sprites[j].health = 0;
                      }
                      else if ((this.world == 1) && (this.level == 2) && (this.stage == 4))
                      {
                        this.sprites[j].sliding = true;
                        this.sprites[j].health = 0;
                      }
                    }
                    else if (this.sprites[j].type == 25) {}
                  }
                }
                else if (this.sprites[j].type == 26)
                {
                  // Type 26 reacts only while its waitTimer is 0. Either way the loop breaks at
                  // the first type-26 overlap, so sprites after it are not checked this frame.
                  if (this.sprites[j].waitTimer == 0)
                  {
                    if (this.enemies[i].animFrame == 2) {
                      this.enemies[i].x = (this.sprites[j].posX + this.sprites[j].width + 16);
                    } else if (this.enemies[i].animFrame == 3) {
                      this.enemies[i].x = (this.sprites[j].posX - 32 + 16);
                    }
                    if (this.enemies[i].kind != 8)
                    {
                      this.enemySprites[i].setAnimation(11, 2);
                      this.enemies[i].carrying = false;
                      this.enemies[i].turnedAround = true;
                      break;
                    }
                    this.enemies[i].carrying = false;
                    this.player.prevKey = -1;
                  }
                  break;
                }
              }
            }
            // Boss level only. The boss is read nowhere else in this method, so any level numbered
            // 6 needs a boss. The first test asks for a hit from above: the enemy's left edge must
            // lie past boss.x - 28, and its right edge (left + 24) before boss.x + 20. With boss.x
            // = 200 that means 188 < enemy.x < 212. Then a 1-pixel strip at enemy.y + 12 must
            // cross the top 8 rows of the boss box.
            if (this.level == 6)
            {
              // hitting the boss from above, within its width, costs it a life
              if ((this.enemies[i].x - 16 > this.boss.x - 20 - 8) && (this.enemies[i].x - 16 + 24 < this.boss.x - 20 + 40) && (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16 + 28, 32, 1, this.boss.x - 20, this.boss.y - 20, 40, 8)))
              {
                // Contact with the boss ends the carry whether or not a life is taken. The return
                // stops further enemy updates this frame.
                this.enemySprites[i].setAnimation(11, 2);
                this.enemies[i].carrying = false;
                this.enemies[i].turnedAround = true;
                this.player.prevKey = -1;
                // The life is taken only while nextState is 0. Setting it to 2 at once means later
                // contacts cost nothing until the boss leaves that state, so one throw removes at
                // most one life.
                if (this.boss.nextState == 0)
                {
                  this.boss.lives--;
                  this.boss.nextState = 2;
                  this.boss.setState(this.boss.nextState);
                }
                return;
              }
              // Side contact only drops the enemy; the boss loses nothing.
              if (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32, this.boss.x - 20, this.boss.y - 20, 40, 40))
              {
                this.enemySprites[i].setAnimation(11, 2);
                this.enemies[i].carrying = false;
                this.enemies[i].turnedAround = true;
                this.player.prevKey = -1;
                return;
              }
            }
            // A carried enemy keeps moving along animFrame each frame. Every release above sets
            // prevKey to -1, so the move is skipped on the frame it lands. The continue keeps a
            // carried enemy out of the turnedAround, collidable and grounded branches below.
            if (this.player.prevKey != -1) {
              this.enemies[i].moveDirection(this.enemies[i].animFrame);
            }
            continue;
          }
          // animTimer counts frames spent turned around. At 12 the enemy respawns, and for those
          // 12 frames a kind-8 enemy acts on the area around it.
          if (this.enemies[i].turnedAround)
          {
            this.enemies[i].animTimer++;
            if (this.enemies[i].kind == 8)
            {
              // Kind 8 covers a 56x48 area from x - 32 to x + 24 and from y - 24 to y + 24. The
              // player is hit only while not already hurt. The remapped action is saved in
              // direction before being replaced by 33 (facing 3) or 32 (facing 2).
              if ((rectsIntersect(this.player.x - 16, this.player.y - 25, 24, 24, this.enemies[i].x - 16 - 16, this.enemies[i].y - 16 - 8, 56, 48)) && (!this.player.isHurt))
              {
                this.player.isDead = false;
                this.player.pendingKey = -1;
                this.enemies[i].attacking = false;
                if (this.action == 2) {
                  this.action = 0;
                } else if (this.action == 3) {
                  this.action = 1;
                }
                if (this.action == 10) {
                  this.action = 8;
                } else if (this.action == 11) {
                  this.action = 9;
                }
                if (this.action == 24) {
                  this.action = 22;
                } else if (this.action == 25) {
                  this.action = 23;
                }
                if (this.action == 46) {
                  this.action = 44;
                } else if (this.action == 47) {
                  this.action = 45;
                }
                if (this.action == 42) {
                  this.action = 40;
                } else if (this.action == 43) {
                  this.action = 41;
                }
                if (this.player.facing == 3)
                {
                  this.player.direction = this.action;
                  this.action = 33;
                }
                else if (this.player.facing == 2)
                {
                  this.player.direction = this.action;
                  this.action = 32;
                }
                this.player.isHurt = true;
                this.player.timer = 0;
                this.player.handleKey(this.action);
              }
              // Other non-alive enemies in the area are pushed into the same turned-around state,
              // but only if they are grounded.
              for (int j = 0; j < this.actorCounts[this.world - 1][this.level - 1].length; j++) {
                if ((!this.enemies[j].alive) && (rectsIntersect(this.enemies[i].x - 16 - 16, this.enemies[i].y - 16 - 8, 56, 48, this.enemies[j].x - 16, this.enemies[j].y - 16, 32, 32)) && (i != j) && (this.enemies[j].grounded))
                {
                  this.enemySprites[j].setAnimation(22, 2);
                  this.enemies[j].carrying = false;
                  this.enemies[j].turnedAround = true;
                  this.enemies[j].grounded = false;
                  this.enemies[j].speedX = 0;
                  this.enemies[j].speedY = 0;
                  this.enemies[j].attacking = false;
                }
              }
              // Type 19 is hidden and set jumping. Types 20, 21 and 22 are paused once; their
              // timer is not reset again while they stay paused. Type 25 is toggled only when
              // animTimer is 2, so once per turn-around.
              for (int j = 0; j < this.levelData[(this.world - 1)][(this.level - 1)].length; j++) {
                if ((this.sprites[j].active) && (this.sprites[j].visible) && (rectsIntersect(this.enemies[i].x - 16 - 16, this.enemies[i].y - 16 - 8, 56, 48, this.sprites[j].posX, this.sprites[j].posY, this.sprites[j].width, this.sprites[j].height)))
                {
                  if (this.sprites[j].type == 19) {
                    this.sprites[j].visible = false;
                    this.sprites[j].jumping = true;
                  } else if ((this.sprites[j].type != 20) && (this.sprites[j].type != 21) && (this.sprites[j].type != 22)) {
                    if ((this.sprites[j].type == 25) && (this.enemies[i].animTimer == 2)) {
                      toggleCell(j);
                    }
                  } else if (!this.sprites[j].paused)
                  {
                    this.sprites[j].paused = true;
                    this.sprites[j].timer = 0;
                    this.sprites[j].grounded = false;
                  }
                }
              }
            }
            // On levels other than 6 the enemy returns to its start position, indexed by [world -
            // 1][level - 1][i]. On level 6, enemies 0 and 1 are both placed from boss.toggle,
            // whichever index i is. If toggle is neither 0 nor 1 their x stays unchanged, and only
            // enemy i gets y = 112.
            if (this.enemies[i].animTimer == 12)
            {
              if (this.level != 6)
              {
                this.enemies[i].collidable = true;
                this.enemies[i].turnedAround = false;
                this.enemySprites[i].setAnimation(14, 2);
                this.enemies[i].x = this.enemyStartX[(this.world - 1)][(this.level - 1)][i];
                this.enemies[i].y = this.enemyStartY[(this.world - 1)][(this.level - 1)][i];
              }
              else
              {
                this.enemies[i].turnedAround = false;
                this.enemies[i].collidable = true;
                this.enemySprites[i].setAnimation(14, 2);
                if (this.boss.toggle == 0)
                {
                  this.enemies[0].x = 128;
                  this.enemies[1].x = 224;
                }
                else if (this.boss.toggle == 1)
                {
                  this.enemies[0].x = 48;
                  this.enemies[1].x = 320;
                }
                this.enemies[i].y = 112;
              }
              this.enemies[i].animTimer = 0;
            }
          }
          else if (this.enemies[i].collidable)
          {
            this.enemies[i].frameCount++;
            // After 12 frames the base animation for the kind is restored. Kinds other than 0, 2,
            // 6 and 8 keep their current animation.
            if (this.enemies[i].frameCount == 12)
            {
              this.enemies[i].collidable = false;
              if (this.enemies[i].kind == 0) {
                this.enemySprites[i].setAnimation(0, 0);
              } else if (this.enemies[i].kind == 2) {
                this.enemySprites[i].setAnimation(2, 0);
              } else if (this.enemies[i].kind == 6) {
                this.enemySprites[i].setAnimation(6, 0);
              } else if (this.enemies[i].kind == 8) {
                this.enemySprites[i].setAnimation(8, 0);
              }
              this.enemies[i].frameCount = 0;
            }
          }
          else if (this.enemies[i].grounded)
          {
            // Same grab probes as for idle enemies, but a kind-6 enemy gets no player reset here.
            // The return again ends the frame's update.
            if (this.action == 17) {
              if (rectsIntersect(this.player.x - 16 + 32, this.player.y - 25, 24, 24, this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32))
              {
                this.action = 19;
                this.player.handleKey(this.action);
                this.player.pendingKey = i;
                this.enemies[i].attacking = true;
                return;
              }
            } else if ((this.action == 16) && (rectsIntersect(this.player.x - 16 - 24, this.player.y - 25, 24, 24, this.enemies[i].x - 16, this.enemies[i].y - 16, 32, 32)))
            {
              this.action = 18;
              this.player.handleKey(this.action);
              this.player.pendingKey = i;
              this.enemies[i].attacking = true;
              return;
            }
            if ((!this.enemies[i].attacking) && (!this.enemies[i].carrying) && (!this.enemies[i].turnedAround) && (!this.enemies[i].collidable))
            {
              // Ground probe: a 1-pixel strip at enemy.y + 24, the row just under a 40-pixel-tall
              // enemy. Each active visible sprite that misses sets jumping, and the first hit
              // breaks out. A hit on a non-7 sprite clears jumping, unless it is type 26 at
              // waitTimer 32. A hit on type 7 leaves whatever the previous sprite set.
              for (int n = 0; n < this.levelData[(this.world - 1)][(this.level - 1)].length; n++) {
                if ((this.sprites[n].active) && (this.sprites[n].visible))
                {
                  if (rectsIntersect(this.enemies[i].x - 16, this.enemies[i].y - 16 + 40, 32, 1, this.sprites[n].posX, this.sprites[n].posY, this.sprites[n].width, this.sprites[n].height))
                  {
                    if (this.sprites[n].type != 7)
                    {
                      this.enemies[i].jumping = false;
                      if ((this.sprites[n].type == 26) && (this.sprites[n].waitTimer == 32)) {
                        this.enemies[i].jumping = true;
                      }
                    }
                    break;
                  }
                  this.enemies[i].jumping = true;
                }
              }
              if (this.enemies[i].jumping) {
                this.enemies[i].drop();
              }
            }
            // speedY counts down the time left. speedX climbs 0..10, and on the next frame resets
            // while speedY drops by one, so each step of speedY lasts 11 frames. Starting from 4,
            // speedY hits 0 after 44 frames, and the frame after that turns the enemy around.
            // Animation 23 shows at speedY 3 and 21 at speedY 1.
            if (this.enemies[i].speedY == 0)
            {
              this.enemySprites[i].setAnimation(22, 2);
              this.enemies[i].carrying = false;
              this.enemies[i].turnedAround = true;
              this.enemies[i].grounded = false;
              this.enemies[i].speedX = 0;
              this.enemies[i].speedY = 0;
            }
            else if (this.enemies[i].speedX < 10)
            {
              this.enemies[i].speedX++;
            }
            else
            {
              this.enemies[i].speedX = 0;
              this.enemies[i].speedY--;
              if (this.enemies[i].speedY == 3) {
                this.enemySprites[i].setAnimation(23, 0);
              } else if (this.enemies[i].speedY == 1) {
                this.enemySprites[i].setAnimation(21, 0);
              }
            }
          }
        }
      }
    }
  }

  private void updateBoss()
  {
    // The sprite advances before the boss logic each frame, and the boss updates with its own
    // pending state.
    this.bossSprite.update();
    this.boss.update(this.boss.nextState);
    // State 2 makes body contact harmless. In state 3 the hazard moves to eight separate 24x24
    // boxes.
    if (this.boss.nextState != 3)
    {
      // The player box here is 32x32, larger than the 24x24 used in the other player checks.
      if ((rectsIntersect(this.player.x - 16, this.player.y - 25, 32, 32, this.boss.x - 20, this.boss.y - 20, 40, 30)) && (!this.player.isHurt))
      {
        if (this.boss.nextState != 2)
        {
          if (this.player.facing == 3)
          {
            this.player.direction = this.action;
            this.action = 33;
          }
          else if (this.player.facing == 2)
          {
            this.player.direction = this.action;
            this.action = 32;
          }
          this.player.isHurt = true;
          this.player.timer = 0;
          this.player.handleKey(this.action);
        }
      }
    }
    else
    {
      // The boss offset arrays need at least 8 entries. isHurt is set on the first box hit, so the
      // remaining boxes cannot hurt the player again in the same frame.
      for (int i = 0; i < 8; i++) {
        if ((rectsIntersect(this.player.x - 16, this.player.y - 25, 24, 24, this.boss.offsetX[i], this.boss.offsetY[i], 24, 24)) && (!this.player.isHurt))
        {
          if (this.player.facing == 3)
          {
            this.player.direction = this.action;
            this.action = 33;
          }
          else if (this.player.facing == 2)
          {
            this.player.direction = this.action;
            this.action = 32;
          }
          this.player.isHurt = true;
          this.player.timer = 0;
          this.player.handleKey(this.action);
        }
      }
    }
  }
}
