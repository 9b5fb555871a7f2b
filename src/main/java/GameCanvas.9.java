import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

   public int action;
   private int dialogFrame;
   private int stage;
   public int world;
   public int level;
   private int nextStageRow;
   private int nextStageIndex;
   private GameMain gameMain;

   public KeyActionMapper player;
   public Actor[] sprites;
   public Actor2[] enemies;
   public AnimationPlayer[] enemySprites;
   private boolean active;
   private boolean fading;
   private boolean dirty;
   private boolean endingLevel;
   private boolean busy;

   public boolean confirming;
   private boolean blinking;
   private boolean invulnerable;

   private Image helpImage;
   private Image helpBackground;
   private Image transitionImage;

   private ResourceArchive mapImageLoader;
   private ResourceArchive imageLoader;
   public int[][][] levelData;
   public int[][] tileMap2;
   private int difficulty;
   private String helpText;
   private boolean actionPending;
   private boolean cursorFlipped;

   private boolean busy2;

   public final void keyPressed(int key) {
      // Any key press clears hitCount, before any state is checked.
      player.hitCount = 0;

      // Math.abs folds negative device key codes onto small positive ones, so a code and its
      // negation take the same branch. 50, 56, 52, 54 and 53 are Canvas.KEY_NUM2, KEY_NUM8,
      // KEY_NUM4, KEY_NUM6 and KEY_NUM5, each paired with one small code.
      int keyCode = Math.abs(key);
      // Free movement is taken only when no hint, menu, prompt, lock or carry is active and the
      // action is not one of the listed states. Otherwise the modal branches after the return
      // handle the key.
      if (!confirming && !player.awaitsJump && !blinking && !player.isBusy && active && !endingLevel && !busy
            && this.action != 40 && this.action != 41 && this.action != 18 && this.action != 19
            && this.action != 42 && this.action != 43 && this.action != 20 && this.action != 21
            && this.action != 28 && this.action != 29 && this.action != 26 && this.action != 27
            && this.action != 36 && this.action != 37
            && !player.isAttackLocked && !player.isTurnLocked && !player.isHolding) {
         // Tiles are 16 px with origin offsets of 16 in x and 25 in y. For example x=48, y=57
         // gives row 2, column 2, so row 2 columns 2 and 3 and row 3 columns 2 and 3 are tested.
         // The last test uses y+8 ((57-17)/16+1 = 3). Those indices must stay inside tileMap2.
         if (keyCode == 50 || keyCode == 1) {
            // the tiles above the player must be free to jump; a tile of 1 shows a hint instead
            if (this.tileMap2[(player.y - 25) / 16][(player.x - 16) / 16] != 2
                  && this.tileMap2[(player.y - 25) / 16][(player.x - 16) / 16 + 1] != 2
                  && this.tileMap2[(player.y - 25) / 16 + 1][(player.x - 16) / 16] != 2
                  && this.tileMap2[(player.y - 25 + 8) / 16 + 1][(player.x - 16) / 16 + 1] != 2) {
               if (this.tileMap2[(player.y - 25) / 16][(player.x - 16) / 16] != 1
                     && this.tileMap2[(player.y - 25) / 16][(player.x - 16) / 16 + 1] != 1) {
                  // Actions come in pairs: the even one goes with facing 2 and the odd one with
                  // facing 3. New states must keep that pairing or the facing-based lookups go
                  // wrong.
                  if (!player.isDead) {
                     if (!player.isJumping && !player.isFalling) {
                        if (this.action == 0 || this.action == 8) {
                           this.action = 22;
                           player.isJumping = true;
                           player.isSwimming = false;
                           player.isInvincible = false;
                        } else if (this.action == 1 || this.action == 9) {
                           this.action = 23;
                           player.isJumping = true;
                           player.isSwimming = false;
                           player.isInvincible = false;
                        }
                     }
                  } else if (!player.isJumping && !player.isFalling) {
                     if (this.action == 2 || this.action == 10) {
                        this.action = 24;
                        player.isJumping = true;
                        player.isSwimming = false;
                        player.isInvincible = false;
                     } else if (this.action == 3 || this.action == 11) {
                        this.action = 25;
                        player.isJumping = true;
                        player.isSwimming = false;
                        player.isInvincible = false;
                     }
                  } else if (player.elapsed != 7) {
                     if (this.action == 24 || this.action == 46) {
                        player.previousAction = this.action;
                        this.action = 26;
                     } else if (this.action == 25 || this.action == 47) {
                        player.previousAction = this.action;
                        this.action = 27;
                     }

                     player.isWon = true;
                     if (player.isJumping) {
                        player.elapsed = 7;
                     }
                  }

                  // isSoundOn is cleared on first use, so stunned enemies are reset only once. The
                  // loop runs over levelData[world-1][level-1], so world and level are 1-based and
                  // enemies must hold at least that many entries.
                  if (player.isSoundOn) {
                     player.isSoundOn = false;

                     for(int i = 0; i < this.levelData[this.world - 1][this.level - 1].length; ++i) {
                        if (enemies[i].alive && enemies[i].active && !enemies[i].isStanding && enemies[i].isStunned) {
                           enemies[i].isStunned = false;
                           enemies[i].y = enemies[i].startY;
                           enemies[i].height = 32;
                        }
                     }

                     player.speed = 10;
                  }
               } else if (this.action == 0 || this.action == 1 || this.action == 2 || this.action == 3) {
                  // show the hint for the current stage
                  this.helpImage = this.imageLoader.loadImage(new StringBuffer().append("help")
                        .append(String.valueOf(this.world))
                        .append(String.valueOf(this.level))
                        .append(String.valueOf(this.stage))
                        .append(".png").toString());
                  this.helpBackground = this.imageLoader.loadImage("helpbg.png");
                  // Only the stages below get text. Elsewhere helpText stays null, since closing
                  // the hint clears it.
                  if (this.world == 1 && this.level == 1 && this.stage == 2) {
                     this.helpText = "pick up a boomie repeat\uff0cbut it'll bomb time out";
                  } else if (this.world == 1 && this.level == 1 && this.stage == 4) {
                     this.helpText = "Use a Boomie to clear away obstacles.";
                  } else if (this.world == 1 && this.level == 2 && this.stage == 1) {
                     this.helpText = "If arrow be destroyed,it can destroy the wall.";
                  } else if (this.world == 1 && this.level == 2 && this.stage == 5) {
                     this.helpText = "If the switch be pressed,the door will be open";
                  } else if (this.world == 1 && this.level == 4 && this.stage == 1) {
                     this.helpText = "If activate the switch, box will be changed.";
                  } else if (this.world == 1 && this.level == 4 && this.stage == 6) {
                     this.helpText = "The door can be opened by activating 3 switches";
                  }

                  // busy makes the guard fail, so the next key press of any kind falls to the
                  // branch that dismisses the hint.
                  this.busy = true;
               }
            } else if (this.action == 0 || this.action == 1) {
               if (this.cursorFlipped) {
                  System.out.println(new StringBuffer().append("house_number").append(this.level).toString());
                  this.invulnerable = true;
                  this.transitionImage = this.mapImageLoader.loadImage("r_number.png");
                  // Each level N sets nextStageRow to N+1, levelStates[N] to 0 and
                  // levelStates[N-1] to 2. For example level 3 gives row 4, levelStates[3]=0 and
                  // levelStates[2]=2. Other worlds and levels still save, but with unchanged
                  // states.
                  if (this.world == 1 && this.level == 1) {
                     this.difficulty = 1;
                     this.nextStageRow = 2;
                     this.nextStageIndex = 1;
                     this.gameMain.gameScreen.levelStates[1] = 0;
                     this.gameMain.gameScreen.levelStates[0] = 2;
                  } else if (this.world == 1 && this.level == 2) {
                     this.difficulty = 1;
                     this.nextStageRow = 3;
                     this.nextStageIndex = 1;
                     this.gameMain.gameScreen.levelStates[2] = 0;
                     this.gameMain.gameScreen.levelStates[1] = 2;
                  } else if (this.world == 1 && this.level == 3) {
                     this.difficulty = 1;
                     this.nextStageRow = 4;
                     this.nextStageIndex = 1;
                     this.gameMain.gameScreen.levelStates[3] = 0;
                     this.gameMain.gameScreen.levelStates[2] = 2;
                  } else if (this.world == 1 && this.level == 4) {
                     this.difficulty = 1;
                     this.nextStageRow = 5;
                     this.nextStageIndex = 1;
                     this.gameMain.gameScreen.levelStates[4] = 0;
                     this.gameMain.gameScreen.levelStates[3] = 2;
                  } else if (this.world == 1 && this.level == 5) {
                     this.difficulty = 1;
                     this.nextStageRow = 6;
                     this.nextStageIndex = 1;
                     this.gameMain.gameScreen.levelStates[5] = 0;
                     this.gameMain.gameScreen.levelStates[4] = 2;
                  }

                  // The SaveManager is built only to save, then dropped, so no reference outlives
                  // the call.
                  this.gameMain.gameScreen.saveManager = new SaveManager(this.gameMain.gameScreen);
                  this.gameMain.gameScreen.saveManager.save();
                  this.gameMain.gameScreen.saveManager = null;
               }
            }
         } else if (keyCode == 56 || keyCode == 2) {
            if (player.isDead) {
               if (this.action == 0 || this.action == 1) {
                  this.action = 4;
               }
            }
         } else if (keyCode == 54 || keyCode == 4) {
            // On the ground the turn is accepted only from actions 0, 1, 6 and 4. In the air the
            // jump or fall action is switched instead, and isMovingRight is set.
            if (!player.isDead) {
               if (!player.isJumping && !player.isFalling) {
                  if (this.action == 0 || this.action == 1 || this.action == 6 || this.action == 4) {
                     this.action = 9;
                     player.facing = 3;
                  }
               } else if (player.isJumping) {
                  player.isMovingRight = true;
                  this.action = 23;
                  player.facing = 3;
               } else {
                  player.isMovingRight = true;
                  this.action = 45;
                  player.facing = 3;
               }
            } else if (!player.isJumping && !player.isFalling) {
               if (this.action == 2 || this.action == 3) {
                  this.action = 11;
                  player.facing = 3;
               }
            } else if (player.isJumping) {
               player.isMovingRight = true;
               this.action = 25;
               player.facing = 3;
            } else {
               player.isMovingRight = true;
               this.action = 47;
               player.facing = 3;
            }
         } else if (keyCode == 52 || keyCode == 3) {
            if (!player.isDead) {
               if (!player.isJumping && !player.isFalling) {
                  if (this.action == 0 || this.action == 1 || this.action == 6 || this.action == 4) {
                     this.action = 8;
                     player.facing = 2;
                  }
               } else if (player.isJumping) {
                  this.action = 22;
                  player.isMovingLeft = true;
                  player.facing = 2;
               } else {
                  this.action = 44;
                  player.isMovingLeft = true;
                  player.facing = 2;
               }
            } else if (!player.isJumping && !player.isFalling) {
               if (this.action == 2 || this.action == 3) {
                  this.action = 10;
                  player.facing = 2;
               }
            } else if (player.isJumping) {
               this.action = 24;
               player.isMovingLeft = true;
               player.facing = 2;
            } else {
               this.action = 46;
               player.isMovingLeft = true;
               player.facing = 2;
            }
         }

         // This is a separate if, not part of the chain above, so the action key is checked after
         // the move keys in the same call. previousAction keeps the state to return to.
         if (keyCode == 53 || keyCode == 5) {
            if (!player.isDead) {
               if (this.action == 0 || this.action == 22 || this.action == 44 || this.action == 40) {
                  player.previousAction = this.action;
                  this.action = 16;
               } else if (this.action == 1 || this.action == 23 || this.action == 45 || this.action == 41) {
                  player.previousAction = this.action;
                  this.action = 17;
               }
            } else if (this.action == 2) {
               player.previousAction = this.action;
               this.action = 20;
            } else if (this.action == 3) {
               player.previousAction = this.action;
               this.action = 21;
            } else if (this.action == 24 || this.action == 46) {
               player.previousAction = this.action;
               this.action = 28;
            } else if (this.action == 25 || this.action == 47) {
               player.previousAction = this.action;
               this.action = 29;
            }
         } else if (keyCode == 6) {
            loadMenuImages();
            blinking = true;
         }

         // 49 and 51 (KEY_NUM1, KEY_NUM3) start climbing only from the jump actions 22 and 23.
         if (keyCode == 49) {
            if (!player.isDead && this.action == 22) {
               this.action = 30;
               player.facing = 2;
               player.isClimbing = true;
               player.isJumping = false;
               player.direction = 0;
            }
         } else if (keyCode == 51 && !player.isDead && this.action == 23) {
            this.action = 31;
            player.facing = 3;
            player.isClimbing = true;
            player.isJumping = false;
            player.direction = 0;
         }

         // handleKey is passed the action here only while actionPending is false. This method sets
         // the flag but never clears it.
         if (!actionPending) {
            actionPending = true;
            if (this.action == 34) {
               this.action = 4;
            }

            player.handleKey(this.action);
         }

         return;
      }

      // Any key closes the hint. The images are released before System.gc so their memory can be
      // reclaimed.
      if (busy) {
         busy = false;
         helpImage = null;
         helpBackground = null;
         helpText = null;
         System.gc();
         return;
      }

      // The menu has five entries, 0 to 4, and wraps at both ends. 2 and 4 step back and 8 and 6
      // step forward, for example 0 back to 4.
      if (blinking) {
         // pause menu navigation
         if (keyCode == 50 || keyCode == 1) {
            if (dialogFrame == 0) {
               dialogFrame = 4;
            } else {
               --dialogFrame;
            }
         } else if (keyCode == 56 || keyCode == 2) {
            if (dialogFrame == 4) {
               dialogFrame = 0;
            } else {
               ++dialogFrame;
            }
         } else if (keyCode == 52 || keyCode == 3) {
            if (dialogFrame == 0) {
               dialogFrame = 4;
            } else {
               --dialogFrame;
            }
         } else if (keyCode == 54 || keyCode == 4) {
            if (dialogFrame == 4) {
               dialogFrame = 0;
            } else {
               ++dialogFrame;
            }
         }

         if (keyCode == 53 || keyCode == 5 || keyCode == 6) {
            // busy2 marks the music prompt opened by entry 2. While it is set, confirm turns music
            // on and key 7 turns it off, and both return to the menu.
            if (!busy2) {
               switch (dialogFrame) {
                  case 0:
                     blinking = false;
                     dialogFrame = 0;
                     return;
                  case 1:
                     // Entry 1 restarts the stage. On level 6 it does nothing and the menu stays
                     // open.
                     if (this.level != 6) {
                        player.isInvincible = false;
                        player.isSwimming = false;
                        player.isDead = false;
                        player.isOnGround = false;
                        player.isFacingLeft = false;
                        player.isAttackLocked = false;
                        player.isTurnLocked = false;
                        player.isHolding = false;
                        player.isCharging = false;
                        player.isLocked = false;
                        // -1 marks no held, target, touched or pressed object. The index fields
                        // below rely on it.
                        player.heldIndex = -1;
                        player.targetIndex = -1;
                        player.touchIndex = -1;
                        player.pressIndex = -1;
                        // The idle action is chosen from facing to keep the even/odd pairing.
                        if (player.facing == 3) {
                           this.action = 1;
                        } else {
                           this.action = 0;
                        }

                        player.handleKey(this.action);
                        this.loadMap2(this.world, this.level, this.stage);
                        blinking = false;
                        dialogFrame = 0;
                        return;
                     }
                     break;
                  case 2:
                     busy2 = true;
                     return;
                  case 3:
                     gameMain.showMainMenu();
                     return;
                  case 4:
                     // The menu stays open. endingLevel keeps the free-movement guard shut from
                     // now on.
                     endingLevel = true;
                     break;
                  default:
                     break;
               }

               return;
            }

            // confirm turning the music on
            gameMain.soundPlayer.load("/My_Home_PS2.mid");
            gameMain.soundPlayer.play(100);
            gameMain.gameScreen.musicOn = true;
            busy2 = false;
            return;
         }

         // Without the music prompt, key 7 just closes the menu.
         if (keyCode == 7) {
            if (!busy2) {
               blinking = false;
               return;
            }

            gameMain.soundPlayer.stop();
            gameMain.gameScreen.musicOn = false;
            busy2 = false;
            return;
         }
      } else {
         // Actions 36 and 37 are excluded from the guard and handled only here. Left or right
         // leaves them by jumping, and that call is not gated by actionPending.
         if (this.action == 36 || this.action == 37) {
            if (keyCode == 50 || keyCode == 1) {
               this.action = 36;
               if (!actionPending) {
                  actionPending = true;
                  player.handleKey(this.action);
               }
            } else if (keyCode == 56 || keyCode == 2) {
               this.action = 37;
               if (!actionPending) {
                  actionPending = true;
                  player.handleKey(this.action);
               }
            } else if (keyCode == 52 || keyCode == 3) {
               this.action = 22;
               player.isJumping = true;
               player.handleKey(this.action);
               player.isMovingLeft = true;
               player.isMovingRight = false;
               player.facing = 2;
            } else if (keyCode == 54 || keyCode == 4) {
               this.action = 23;
               player.isJumping = true;
               player.handleKey(this.action);
               player.isMovingRight = true;
               player.isMovingLeft = false;
               player.facing = 3;
            }

            return;
         }

         // If facing is neither 2 nor 3, the action is unchanged, but direction is still reset.
         if (player.awaitsJump) {
            if (keyCode == 50 || keyCode == 1) {
               if (player.facing == 2) {
                  this.action = 22;
                  player.isJumping = true;
                  player.awaitsJump = false;
                  player.isMovingRight = false;
                  player.isMovingLeft = true;
               } else if (player.facing == 3) {
                  this.action = 23;
                  player.awaitsJump = false;
                  player.isJumping = true;
                  player.isMovingRight = false;
                  player.isMovingLeft = true;
               }

               player.direction = 0;
               if (!actionPending) {
                  actionPending = true;
                  player.handleKey(this.action);
               }
            } else if (keyCode == 52 || keyCode == 3) {
               player.facing = 2;
               this.action = 48;
               player.handleKey(this.action);
            } else if (keyCode == 54 || keyCode == 4) {
               player.facing = 3;
               this.action = 49;
               player.handleKey(this.action);
            }

            return;
         }

         // While attack-locked only the action key counts. handleKey is called even if
         // actionPending is set.
         if (player.isAttackLocked) {
            if (keyCode == 53 || keyCode == 5) {
               if (!player.isDead) {
                  if (this.action == 0 || this.action == 22 || this.action == 44 || this.action == 40) {
                     player.previousAction = this.action;
                     this.action = 16;
                  } else if (this.action == 1 || this.action == 23 || this.action == 45 || this.action == 41) {
                     player.previousAction = this.action;
                     this.action = 17;
                  }
               } else if (this.action == 2) {
                  player.previousAction = this.action;
                  this.action = 20;
               } else if (this.action == 3) {
                  player.previousAction = this.action;
                  this.action = 21;
               } else if (this.action == 24 || this.action == 46) {
                  player.previousAction = this.action;
                  this.action = 28;
               } else if (this.action == 25 || this.action == 47) {
                  player.previousAction = this.action;
                  this.action = 29;
               }

               player.handleKey(this.action);
            }

            return;
         }

         // While turn-locked the action key is handled as above, and left or right then switches
         // to the paired drift action. isDead picks 46 or 47 over 44 or 45.
         if (player.isTurnLocked) {
            if (keyCode == 53 || keyCode == 5) {
               if (!player.isDead) {
                  if (this.action == 0 || this.action == 22 || this.action == 44 || this.action == 40) {
                     player.previousAction = this.action;
                     this.action = 16;
                  } else if (this.action == 1 || this.action == 23 || this.action == 45 || this.action == 41) {
                     player.previousAction = this.action;
                     this.action = 17;
                  }
               } else if (this.action == 2) {
                  player.previousAction = this.action;
                  this.action = 20;
               } else if (this.action == 3) {
                  player.previousAction = this.action;
                  this.action = 21;
               } else if (this.action == 24 || this.action == 46) {
                  player.previousAction = this.action;
                  this.action = 28;
               } else if (this.action == 25 || this.action == 47) {
                  player.previousAction = this.action;
                  this.action = 29;
               }

               player.handleKey(this.action);
            }

            if (keyCode == 52 || keyCode == 3) {
               actionPending = true;
               player.facing = 2;
               if (player.isDead) {
                  if (this.action != 46) {
                     this.action = 46;
                  }
               } else if (this.action != 44) {
                  this.action = 44;
               }

               player.handleKey(this.action);
               return;
            }

            if (keyCode == 54 || keyCode == 4) {
               actionPending = true;
               if (player.isDead) {
                  if (this.action != 47) {
                     this.action = 47;
                  }
               } else if (this.action != 45) {
                  this.action = 45;
               }

               player.handleKey(this.action);
               player.facing = 3;
            }

            return;
         }

         // heldIndex must be a valid slot while isHolding. sprites and enemySprites share that
         // index.
         if (player.isHolding) {
            if (!actionPending) {
               actionPending = true;
            }

            if (keyCode == 52 || keyCode == 3) {
               // The carried object moves 4 px to the new side only when the player actually
               // turns. Pressing the direction already faced does nothing.
               if (player.facing == 3) {
                  this.action = 48;
                  sprites[player.heldIndex].x = player.x - 4;
                  player.handleKey(this.action);
                  player.facing = 2;
               }

               return;
            }

            if (keyCode == 54 || keyCode == 4) {
               if (player.facing == 2) {
                  this.action = 49;
                  sprites[player.heldIndex].x = player.x + 4;
                  player.handleKey(this.action);
                  player.facing = 3;
               }

               return;
            }

            if (keyCode == 53 || keyCode == 5) {
               // drop the carried object
               sprites[player.heldIndex].velocity = 0;
               sprites[player.heldIndex].isCarried = false;
               enemySprites[player.heldIndex].setAnimation(11, 2);
               sprites[player.heldIndex].isDropped = true;
               // Clearing heldIndex together with isHolding keeps the rule that -1 means nothing
               // is held.
               player.heldIndex = -1;
               player.isHolding = false;
               if (player.facing == 3) {
                  this.action = 45;
               } else {
                  this.action = 44;
               }

               player.handleKey(this.action);
            }
         }
      }
   }

}
