import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    public KeyActionMapper player;
    public Actor2[] enemies;
    public Actor[] sprites;
    public AnimationPlayer[] enemySprites;
    public int action;
    public int mapWidth;
    public int mapHeight;
    public int[][] tileMap2;
    private int[][][] actorCounts;
    public int[][][] levelData;
    public int cameraX;
    public int cameraY;
    public int world;
    public int level;
    private int stage;
    private int savedCameraX;
    private int savedCameraY;

    private boolean actionPending;

    private void updateSprites() {
        for (int id = 0; id < levelData[world - 1][level - 1].length; id++) {
            int idC;
            if (sprites[id].active && sprites[id].visible) {
                if (sprites[id].type == 7) {
                    // Grows upwards while no solid tile (64) is above it.
                    if (tileMap2[sprites[id].posY / 16 - 3][sprites[id].posX / 16] != 64
                            && tileMap2[sprites[id].posY / 16 - 3][sprites[id].posX / 16 + 1] != 64) {
                        sprites[id].posY = sprites[id].posY - 8;
                        sprites[id].height = sprites[id].height + 8;
                    }

                    idC = 0;
                    while (idC < levelData[world - 1][level - 1].length) {
                        if (sprites[idC].active && sprites[idC].visible) {
                            if (sprites[idC].type == 1 || sprites[idC].type == 20 || sprites[idC].type == 19 || sprites[idC].type == 21 || sprites[idC].type == 22) {
                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[idC].posX, sprites[idC].posY, sprites[idC].width, sprites[idC].height)) {
                                    sprites[id].height = 64;
                                    sprites[id].posY = sprites[id].startY;

                                    if (player.isDashing) {
                                        sprites[id].riding = false;
                                        sprites[id].climbing = false;
                                    }
                                }
                            }

                            if (sprites[idC].type == 9) {
                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[idC].posX - 32, sprites[idC].posY, sprites[idC].width + 48, sprites[idC].height)) {
                                    sprites[id].height = 64;
                                    sprites[id].posY = sprites[id].startY;
                                    if (player.isDashing) {
                                        player.isDashing = false;
                                        player.isClimbing = false;
                                        sprites[id].riding = false;
                                        sprites[id].climbing = false;
                                    }
                                }
                            }

                            if (sprites[idC].type == 26) {
                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[idC].posX, sprites[idC].posY, sprites[idC].width, sprites[idC].height)) {
                                    if (sprites[idC].waitTimer == 0) {
                                        sprites[id].height = sprites[id].startY - sprites[idC].posY - sprites[idC].height;
                                        sprites[id].posY = (sprites[idC].posY + sprites[idC].height) + 32;
                                    }
                                }
                            }
                        }
                        idC = idC + 1;
                    }

                    int idF = 0;
                    while (idF < 5) {
                        if (sprites[id].frameSequence[idF] > sprites[id].height - 48) {
                            if (idF == 0) {
                                sprites[id].frameSequence[idF] = 1;
                            } else if (idF == 1) {
                                sprites[id].frameSequence[idF] = 2;
                            } else if (idF == 2) {
                                sprites[id].frameSequence[idF] = 3;
                            } else if (idF == 3) {
                                sprites[id].frameSequence[idF] = 4;
                            } else if (idF == 4) {
                                sprites[id].frameSequence[idF] = 5;
                            }
                        } else {
                            if (idF == 0) {
                                sprites[id].frameSequence[idF] = sprites[id].frameSequence[idF] + 10;
                            } else if (idF == 1) {
                                sprites[id].frameSequence[idF] = sprites[id].frameSequence[idF] + 11;
                            } else if (idF == 2) {
                                sprites[id].frameSequence[idF] = sprites[id].frameSequence[idF] + 12;
                            } else if (idF == 3) {
                                sprites[id].frameSequence[idF] = sprites[id].frameSequence[idF] + 13;
                            } else if (idF == 4) {
                                sprites[id].frameSequence[idF] = sprites[id].frameSequence[idF] + 14;
                            }
                        }
                        idF = idF + 1;
                    }

                    if (!player.isDead || player.heldKey == -1) {
                        if (!sprites[id].riding) {
                            if (rectsIntersect(player.keyState - 16, player.lastKey - 25, 32, 1, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height - 64)) {
                                player.isJumping = false;
                                player.isFalling = false;
                                actionPending = false;
                                player.onGround = false;
                                player.isSpawned = false;
                                player.direction = 0;
                                player.elapsed = 0;
                                player.speed = 0;
                                player.isFacingLeft = false;
                                if (!player.isDashing) {

                                    if (player.actionId == 2) {
                                        if (player.isDead) {
                                            action = 46;
                                        } else {
                                            action = 44;
                                        }
                                        if (player.keyState > sprites[id].posX + 32) {
                                            player.keyState = player.keyState - 24;
                                            if (cameraX > 24) {
                                                cameraX = cameraX - 24;
                                            }
                                        }
                                    } else if (player.actionId == 3) {
                                        if (player.isDead) {
                                            action = 47;
                                        } else {
                                            action = 45;
                                        }
                                        if (player.keyState < sprites[id].posX) {
                                            player.keyState = player.keyState + 24;
                                            if (cameraX + 240 < (mapWidth << 4) - 24) {
                                                cameraX = cameraX + 24;
                                            }
                                        }
                                    }
                                    player.handleKey(action);
                                }

                                player.isDashing = true;
                                sprites[id].climbing = true;
                            }
                            if (rectsIntersect(player.keyState - 16, player.lastKey - 25 + 32, 32, 1, sprites[id].posX, sprites[id].posY, sprites[id].width, 1)) {
                                if (sprites[id].climbing) {
                                    if (player.isDashing) {
                                        player.isDashing = false;
                                        player.isClimbing = true;
                                    }
                                }
                            } else {
                                if (!rectsIntersect(player.keyState - 16, player.lastKey - 25 + 32, 32, 1, sprites[id].posX, sprites[id].posY, sprites[id].width, 1)) {
                                    if (sprites[id].climbing) {
                                        if (player.isClimbing) {
                                            player.isClimbing = false;
                                            sprites[id].climbing = false;
                                            sprites[id].riding = false;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (sprites[id].riding) {
                                if (!rectsIntersect(player.keyState - 16, player.lastKey - 25 + 32, 32, 1, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                                    if (sprites[id].climbing) {
                                        if (player.isClimbing) {
                                            player.isClimbing = false;
                                            sprites[id].climbing = false;
                                            sprites[id].riding = false;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (sprites[id].climbing) {
                        if (player.isDashing) {

                            player.lastKey = player.lastKey - 8;

                            if (player.isDead) {
                                if (player.pendingKey >= 0) {
                                    enemies[player.pendingKey].x = player.keyState;
                                    enemies[player.pendingKey].y = player.lastKey - 32;
                                }
                            }

                            player.hitCount = 0;
                            idC = 0;
                            while (idC < levelData[world - 1][level - 1].length) {
                                if (sprites[idC].active && sprites[idC].visible) {
                                    if (sprites[idC].type == 8) {
                                        if (rectsIntersect(player.keyState - 16, player.lastKey - 25 - 16, 32, 1, sprites[idC].posX, sprites[idC].posY, sprites[idC].width, 1)) {
                                            sprites[id].riding = true;

                                            if (player.isDashing) {
                                                player.isDashing = false;
                                                player.isClimbing = true;
                                            }
                                        }
                                    } else if (sprites[idC].type == 26) {
                                        if (rectsIntersect(player.keyState - 16, player.lastKey - 25 - 16, 32, 1, sprites[idC].posX, sprites[idC].posY, sprites[idC].width, 32)) {
                                            if (sprites[idC].waitTimer == 0) {
                                                sprites[id].height = sprites[id].startY - sprites[idC].posY - sprites[idC].height;
                                                sprites[id].posY = (sprites[idC].posY + sprites[idC].height) + 32;
                                                sprites[id].riding = true;

                                                if (player.isDashing) {
                                                    player.isDashing = false;
                                                    player.isClimbing = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                idC = idC + 1;
                            }

                        } else if (player.isClimbing) {
                            player.hitCount = 0;
                        }
                    }
                }

                if (sprites[id].type == 5) {
                    if (sprites[id].onGround) {
                        sprites[id].moveUp(sprites[id].dirX);
                    } else {
                        sprites[id].moveDown(sprites[id].dirY);
                    }
                }

                if (sprites[id].type == 9) {
                    if (sprites[id].facingRight) {
                        sprites[id].moveLeft(0);
                    } else {
                        sprites[id].moveRight(0);
                    }
                }

                if (sprites[id].type == 10) {
                    if (sprites[id].facingRight) {
                        sprites[id].moveLeft(0);
                    } else {
                        sprites[id].moveRight(0);
                    }
                }

                if (sprites[id].type == 4) {
                    if (!player.isDead) {
                        if (rectsIntersect(player.keyState - 16, player.lastKey - 25, 16, 16, sprites[id].posX, sprites[id].posY + 32, 1, 1)) {
                            player.isSpawned = false;
                            player.direction = 0;
                            player.elapsed = 0;
                            player.speed = 0;

                            if (player.actionId == 3) {
                                action = 49;
                            } else if (player.actionId == 2) {
                                action = 48;
                            }
                            player.handleKey(action);
                            actionPending = false;
                            player.isJumping = false;
                            player.isFalling = false;
                            player.isHanging = true;
                            player.keyState = sprites[id].posX + 16;
                            player.lastKey = sprites[id].posY + 32 + 16 - 7;
                            sprites[id].hurt = true;
                        } else {
                            sprites[id].hurt = false;
                        }
                    }
                    if (sprites[id].velX < 9) {
                        sprites[id].velX = sprites[id].velX + 1;
                    } else {
                        sprites[id].velX = 0;
                    }
                }

                if (sprites[id].type == 13) {
                    if (action == 17) {
                        if (rectsIntersect(player.keyState - 16 + 32, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (sprites[id].coins == 0) {
                                sprites[id].coins = 16;
                                sprites[id + 1].pushing = true;

                                if (world == 1 && level == 2 && stage == 3) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 2 && stage == 4) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                }
                            }
                        }
                    } else if (action == 16) {
                        if (rectsIntersect(player.keyState - 16 - 24, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (sprites[id].coins == 0) {
                                sprites[id].coins = 16;
                                sprites[id + 1].pushing = true;

                                if (world == 1 && level == 2 && stage == 4) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 3 && stage == 4) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 4 && stage == 2) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 5 && stage == 3) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                } else if (world == 1 && level == 5 && stage == 4) {
                                    sprites[id].sliding = true;
                                    sprites[id].health = 0;
                                }
                            }
                        }
                    }
                    if (sprites[id].sliding) {
                        if (sprites[id].health < 100) {
                            sprites[id].health++;
                        } else {
                            sprites[id].sliding = false;
                            sprites[id].health = 0;
                            sprites[id].coins = 0;
                            sprites[id + 1].pushing = false;
                        }
                    }
                }

                if (sprites[id].type == 14) {
                    if (sprites[id].pushing) {
                        if (sprites[id].coins < 32) {
                            sprites[id].coins = sprites[id].coins + 4;
                        }
                    } else {
                        if (sprites[id].coins > 0) {
                            sprites[id].coins = sprites[id].coins - 4;
                        }
                    }
                }

                if (sprites[id].type == 15) {
                    if (sprites[id].pushing) {
                        if (sprites[id].state < 32) {
                            sprites[id].state++;
                        } else {
                            sprites[id].state = 0;
                            sprites[id].invincible = true;
                            sprites[id].pushing = false;
                        }
                    }

                    if (sprites[id].invincible) {
                        if (sprites[id].state < 32) {
                            sprites[id].state++;
                        } else {
                            sprites[id].state = 0;
                            sprites[id].invincible = false;
                        }
                    }

                    if (sprites[id].onGround) {
                        sprites[id].moveUp(sprites[id].dirX);
                    } else {
                        sprites[id].moveDown(sprites[id].dirY);
                    }
                }

                if (sprites[id].type == 16) {
                    if (sprites[id].collected) {
                        if (sprites[id].height < 80) {
                            sprites[id].height = sprites[id].height + 8;
                            sprites[id].posY = sprites[id].posY - 8;
                        }
                    } else if (sprites[id].shielded) {
                        if (sprites[id].height > 8) {
                            sprites[id].height = sprites[id].height - 8;
                            sprites[id].posY = sprites[id].posY + 8;
                        }
                    } else {
                        // settle back to the resting height of 48
                        if (sprites[id].height < 48) {
                            sprites[id].height = sprites[id].height + 8;
                            sprites[id].posY = sprites[id].posY - 8;
                        } else if (sprites[id].height > 48) {
                            sprites[id].height = sprites[id].height - 8;
                            sprites[id].posY = sprites[id].posY + 8;
                        }
                    }
                }

                if (sprites[id].type == 17) {
                    if (action == 17) {
                        if (rectsIntersect(player.keyState - 16 + 32, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            action = 1;
                            player.handleKey(action);

                            savedCameraX = cameraX;
                            savedCameraY = cameraY;
                            if (world == 1 && level == 3) {
                                if (sprites[17].frameIndex < 3) {
                                    sprites[17].frameIndex++;
                                } else {
                                    sprites[17].frameIndex = 0;
                                }

                                if (sprites[id].frameIndex == 1) {
                                    loadMap2(1, 3, 5);
                                } else if (sprites[id].frameIndex == 2) {
                                    loadMap2(1, 3, 6);
                                } else if (sprites[id].frameIndex == 3) {
                                    loadMap2(1, 3, 7);
                                } else if (sprites[id].frameIndex == 0) {
                                    loadMap2(1, 3, 4);
                                }
                            }
                            player.keyState = sprites[id].posX;
                            player.lastKey = sprites[id].posY - 7;

                            cameraX = savedCameraX;
                            cameraY = savedCameraY;
                        }
                    } else if (action == 16) {
                        if (rectsIntersect(player.keyState - 16 - 24, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            action = 0;
                            player.handleKey(action);
                            savedCameraX = cameraX;
                            savedCameraY = cameraY;
                            if (world == 1 && level == 3) {
                                if (sprites[17].frameIndex < 3) {
                                    sprites[17].frameIndex++;
                                } else {
                                    sprites[17].frameIndex = 0;
                                }

                                if (sprites[id].frameIndex == 1) {
                                    loadMap2(1, 3, 5);
                                } else if (sprites[id].frameIndex == 2) {
                                    loadMap2(1, 3, 6);
                                } else if (sprites[id].frameIndex == 3) {
                                    loadMap2(1, 3, 7);
                                } else if (sprites[id].frameIndex == 0) {
                                    loadMap2(1, 3, 4);
                                }
                            }
                            player.keyState = sprites[id].posX;
                            player.lastKey = sprites[id].posY - 7;

                            cameraX = savedCameraX;
                            cameraY = savedCameraY;
                        }
                    }
                }

                if (sprites[id].type == 1 || sprites[id].type == 20 || sprites[id].type == 21 || sprites[id].type == 22) {

                    if (!sprites[id].paused) {
                        if (action == 17) {
                            if (rectsIntersect(player.keyState - 16 + 32, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                                action = 19;
                                player.handleKey(action);
                                player.heldKey = id;
                                sprites[id].dead = true;
                                if (sprites[id].attacking) {
                                    sprites[id].attacking = false;
                                    enemies[sprites[id].targetIndex].hidden = false;
                                    enemies[sprites[id].targetIndex].timer = 0;
                                    sprites[id].targetIndex = 0;
                                }
                                if (!player.invincible) {
                                    if (sprites[id].hidden) {
                                        sprites[id].hidden = false;
                                        clearPairSelection(sprites[id].target);
                                        sprites[sprites[id].target].hidden = false;
                                        sprites[id].target = -1;
                                        return;
                                    }
                                } else {
                                    if (sprites[id].hidden) {
                                        sprites[id].hidden = false;
                                        sprites[sprites[id].target].hidden = false;
                                        sprites[id].target = -1;
                                        if (world == 1 && level == 4 && stage == 5) {
                                            clearPairSelection(23);
                                        }
                                        return;
                                    }
                                }
                                break;
                            }
                        } else if (action == 16) {
                            if (rectsIntersect(player.keyState - 16 - 24, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                                action = 18;
                                player.handleKey(action);
                                player.heldKey = id;
                                sprites[id].dead = true;
                                if (sprites[id].attacking) {
                                    sprites[id].attacking = false;
                                    enemies[sprites[id].targetIndex].hidden = false;
                                    enemies[sprites[id].targetIndex].timer = 0;
                                    sprites[id].targetIndex = 0;
                                }
                                if (!player.invincible) {
                                    if (sprites[id].hidden) {
                                        sprites[id].hidden = false;
                                        clearPairSelection(sprites[id].target);
                                        sprites[sprites[id].target].hidden = false;
                                        sprites[id].target = -1;
                                        return;
                                    }
                                } else {
                                    if (sprites[id].hidden) {
                                        sprites[id].hidden = false;
                                        sprites[sprites[id].target].hidden = false;
                                        sprites[id].target = -1;
                                        if (world == 1 && level == 4 && stage == 5) {
                                            clearPairSelection(23);
                                        }
                                        return;
                                    }
                                }
                                break;
                            }
                        }
                    } else {
                        if (sprites[id].timer < 24) {
                            if (sprites[id].type == 20) {
                                sprites[id].posY = sprites[id].posY - 4;
                            } else if (sprites[id].type == 21) {
                                sprites[id].posX = sprites[id].posX + 4;
                            } else if (sprites[id].type == 22) {
                                sprites[id].posY = sprites[id].posY + 4;
                            }
                            sprites[id].timer = sprites[id].timer + 1;

                            idC = 0;
                            while (idC < levelData[world - 1][level - 1].length) {
                                if (sprites[idC].active && sprites[idC].visible && id != idC) {
                                    if (rectsIntersect(sprites[id].posX, sprites[id].posY, 32, 32, sprites[idC].posX, sprites[idC].posY, sprites[idC].width, sprites[idC].height)) {
                                        if (sprites[idC].type == 19) {
                                            sprites[idC].visible = false;
                                            sprites[idC].jumping = true;
                                        } else if (sprites[idC].type == 13) {
                                            if (world == 1 && level == 2 && stage == 3) {
                                                sprites[idC].coins = 16;
                                                sprites[idC + 1].pushing = true;
                                                sprites[idC].sliding = true;
                                                sprites[idC].health = 0;
                                            } else {
                                                sprites[idC].coins = 16;
                                                sprites[idC + 1].pushing = true;
                                            }
                                        } else if (sprites[idC].type == 20) {
                                            if (!sprites[idC].paused) {
                                                sprites[idC].paused = true;
                                                sprites[idC].timer = 0;
                                                sprites[idC].grounded = false;

                                                System.out.println("xas");
                                                if (sprites[idC].hidden) {
                                                    System.out.println("hyhj");
                                                    sprites[idC].hidden = false;
                                                    sprites[sprites[idC].target].hidden = false;
                                                    sprites[idC].target = -1;

                                                    if (world == 1 && level == 5 && stage == 5) {
                                                        clearPairSelection(20);
                                                    }
                                                }
                                            }
                                        } else if (sprites[idC].type == 21) {
                                            if (!sprites[idC].paused) {
                                                sprites[idC].paused = true;
                                                sprites[idC].timer = 0;
                                                sprites[idC].grounded = false;
                                            }
                                        } else if (sprites[idC].type == 22) {
                                            if (!sprites[idC].paused) {
                                                sprites[idC].paused = true;
                                                sprites[idC].timer = 0;
                                                sprites[idC].grounded = false;
                                            }
                                        }
                                    }
                                }
                                idC = idC + 1;
                            }
                        } else {
                            sprites[id].paused = false;
                            sprites[id].visible = false;
                            sprites[id].timer = 0;
                        }
                    }
                }

                if (sprites[id].type == 24) {
                    idC = 0;
                    while (idC < levelData[world - 1][level - 1].length) {
                        if (sprites[idC].active && sprites[idC].visible && id != idC) {
                            if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[idC].posX, sprites[idC].posY, sprites[idC].width, sprites[idC].height)) {
                                if (sprites[idC].type == 1 || sprites[idC].type == 20 || sprites[idC].type == 21 || sprites[idC].type == 22) {
                                    sprites[id].coins = 4;
                                    sprites[id + 1].pushing = true;
                                    sprites[id].locked = true;
                                    sprites[idC].posY = sprites[id].posY - 16;
                                    break;
                                }
                            } else {
                                if (sprites[idC].type == 1 || sprites[idC].type == 20 || sprites[idC].type == 21 || sprites[idC].type == 22) {
                                    if (sprites[id].locked) {
                                        sprites[id].locked = false;
                                    }
                                }
                            }
                        }
                        idC = idC + 1;
                    }
                    idC = 0;
                    while (idC < actorCounts[world - 1][level - 1].length) {
                        if (!enemies[idC].alive) {
                            if (rectsIntersect(sprites[id].posX, sprites[id].posY, 24, 24, enemies[idC].x - 16, enemies[idC].y - 16, 32, 32)) {
                                if (enemies[idC].dead) {
                                    sprites[id].coins = 4;
                                    sprites[id + 1].pushing = true;
                                    sprites[id].locked = true;
                                    break;
                                }
                            } else {
                                if (enemies[idC].dead) {
                                    if (sprites[id].locked) {
                                        sprites[id].locked = false;
                                    }
                                }
                            }
                        }
                        idC = idC + 1;
                    }
                }

                if (sprites[id].type == 25) {
                    if (action == 17) {
                        if (rectsIntersect(player.keyState - 16 + 32, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (!player.isLocked) {
                                if (world == 1 && level == 4 && stage == 1) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[1].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[1].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 4 && stage == 2) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[3].waitTimer = 0;
                                        sprites[4].waitTimer = 0;
                                        sprites[5].waitTimer = 32;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[3].waitTimer = 32;
                                        sprites[4].waitTimer = 32;
                                        sprites[5].waitTimer = 0;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 4 && stage == 4) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[12].waitTimer = 0;
                                        sprites[18].waitTimer = 0;
                                        sprites[19].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[12].waitTimer = 32;
                                        sprites[18].waitTimer = 32;
                                        sprites[19].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 4 && stage == 5) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[13].waitTimer = 32;
                                        sprites[22].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[13].waitTimer = 0;
                                        sprites[22].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 4 && stage == 6) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[35].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[35].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 5 && stage == 2) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[0].waitTimer = 32;
                                        sprites[1].waitTimer = 0;
                                        sprites[5].waitTimer = 32;
                                        sprites[6].waitTimer = 0;
                                        sprites[7].waitTimer = 32;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[0].waitTimer = 0;
                                        sprites[1].waitTimer = 32;
                                        sprites[5].waitTimer = 0;
                                        sprites[6].waitTimer = 32;
                                        sprites[7].waitTimer = 0;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 5 && stage == 3) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[12].waitTimer = 32;
                                        sprites[13].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[12].waitTimer = 0;
                                        sprites[13].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 5 && stage == 4) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[16].waitTimer = 32;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[16].waitTimer = 0;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 5 && stage == 5) {
                                    if (id == 18) {
                                        if (sprites[id].counter == 0) {
                                            sprites[id].counter = 16;
                                            sprites[id].enabled = false;
                                            sprites[19].waitTimer = 32;
                                            player.isLocked = true;
                                            unblockCells();
                                        } else {
                                            sprites[id].counter = 0;
                                            sprites[id].enabled = true;
                                            sprites[19].waitTimer = 0;
                                            player.isLocked = true;
                                            blockCells();
                                        }
                                    } else if (id == 26) {
                                        if (sprites[id].counter == 0) {
                                            sprites[id].counter = 16;
                                            sprites[id].enabled = false;
                                            sprites[27].waitTimer = 32;
                                            sprites[28].waitTimer = 0;
                                            player.isLocked = true;
                                            unblockCells();
                                        } else {
                                            sprites[id].counter = 0;
                                            sprites[id].enabled = true;
                                            sprites[27].waitTimer = 0;
                                            sprites[28].waitTimer = 32;
                                            player.isLocked = true;
                                            blockCells();
                                        }
                                    }
                                } else if (world == 1 && level == 5 && stage == 6) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[31].waitTimer = 32;
                                        sprites[32].waitTimer = 0;
                                        sprites[33].waitTimer = 32;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[31].waitTimer = 0;
                                        sprites[32].waitTimer = 32;
                                        sprites[33].waitTimer = 0;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                }
                            }
                        }
                    } else if (action == 16) {
                        if (rectsIntersect(player.keyState - 16 - 24, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (!player.isLocked) {
                                if (world == 1 && level == 4 && stage == 1) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[1].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[1].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 4 && stage == 2) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[4].waitTimer = 0;
                                        sprites[5].waitTimer = 0;
                                        sprites[6].waitTimer = 32;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[4].waitTimer = 32;
                                        sprites[5].waitTimer = 32;
                                        sprites[6].waitTimer = 0;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 4 && stage == 4) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[12].waitTimer = 0;
                                        sprites[18].waitTimer = 0;
                                        sprites[19].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[12].waitTimer = 32;
                                        sprites[18].waitTimer = 32;
                                        sprites[19].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 4 && stage == 5) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[13].waitTimer = 32;
                                        sprites[22].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[13].waitTimer = 0;
                                        sprites[22].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 4 && stage == 6) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[35].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[35].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 5 && stage == 2) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[0].waitTimer = 32;
                                        sprites[1].waitTimer = 0;
                                        sprites[5].waitTimer = 32;
                                        sprites[6].waitTimer = 0;
                                        sprites[7].waitTimer = 32;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[0].waitTimer = 0;
                                        sprites[1].waitTimer = 32;
                                        sprites[5].waitTimer = 0;
                                        sprites[6].waitTimer = 32;
                                        sprites[7].waitTimer = 0;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 5 && stage == 3) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[12].waitTimer = 32;
                                        sprites[13].waitTimer = 0;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[12].waitTimer = 0;
                                        sprites[13].waitTimer = 32;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 5 && stage == 4) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[16].waitTimer = 32;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[16].waitTimer = 0;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                } else if (world == 1 && level == 5 && stage == 5) {
                                    if (id == 18) {
                                        if (sprites[id].counter == 0) {
                                            sprites[id].counter = 16;
                                            sprites[id].enabled = false;
                                            sprites[19].waitTimer = 32;
                                            player.isLocked = true;
                                            unblockCells();
                                        } else {
                                            sprites[id].counter = 0;
                                            sprites[id].enabled = true;
                                            sprites[19].waitTimer = 0;
                                            player.isLocked = true;
                                            blockCells();
                                        }
                                    } else if (id == 26) {
                                        if (sprites[id].counter == 0) {
                                            sprites[id].counter = 16;
                                            sprites[id].enabled = false;
                                            sprites[27].waitTimer = 32;
                                            sprites[28].waitTimer = 0;
                                            player.isLocked = true;
                                            unblockCells();
                                        } else {
                                            sprites[id].counter = 0;
                                            sprites[id].enabled = true;
                                            sprites[27].waitTimer = 0;
                                            sprites[28].waitTimer = 32;
                                            player.isLocked = true;
                                            blockCells();
                                        }
                                    }
                                } else if (world == 1 && level == 5 && stage == 6) {
                                    if (sprites[id].counter == 0) {
                                        sprites[id].counter = 16;
                                        sprites[id].enabled = false;
                                        sprites[31].waitTimer = 32;
                                        sprites[32].waitTimer = 0;
                                        sprites[33].waitTimer = 32;
                                        player.isLocked = true;
                                        unblockCells();
                                    } else {
                                        sprites[id].counter = 0;
                                        sprites[id].enabled = true;
                                        sprites[31].waitTimer = 0;
                                        sprites[32].waitTimer = 32;
                                        sprites[33].waitTimer = 0;
                                        player.isLocked = true;
                                        blockCells();
                                    }
                                }
                            }
                        }
                    }
                }

                if (sprites[id].type == 26) {
                    if (sprites[id].waitTimer == 0) {
                        sprites[id].width = 32;
                        sprites[id].height = 32;
                    } else if (sprites[id].waitTimer == 32) {
                        sprites[id].width = 0;
                        sprites[id].height = 0;
                    }
                }

                if (sprites[id].type == 27) {
                    if (action == 17) {
                        if (rectsIntersect(player.keyState - 16 + 32, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (sprites[id].bounceCount == 0) {
                                sprites[id].bounceCount = 16;
                            }
                        }
                    } else if (action == 16) {
                        if (rectsIntersect(player.keyState - 16 - 24, player.lastKey - 25, 24, 24, sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height)) {
                            if (sprites[id].bounceCount == 0) {
                                sprites[id].bounceCount = 16;
                            }
                        }
                    }
                    if (sprites[id].bounceCount == 16) {
                        if (sprites[id].bounceTimer < 50) {
                            sprites[id].bounceTimer = sprites[id].bounceTimer + 1;
                        } else {
                            sprites[id].bounceTimer = 0;
                            sprites[id].bounceCount = 0;
                        }
                    }

                    // all three switches hit at once: lock them and open the linked object
                    if (world == 1 && level == 4 && stage == 5) {
                        if (sprites[29].bounceCount == 16 && sprites[30].bounceCount == 16 && sprites[28].bounceCount == 16) {
                            sprites[29].bounceCount = 32;
                            sprites[30].bounceCount = 32;
                            sprites[28].bounceCount = 32;
                        } else if (sprites[29].bounceCount == 32 && sprites[30].bounceCount == 32 && sprites[28].bounceCount == 32) {
                            sprites[31].pushing = true;
                        }
                    } else if (world == 1 && level == 4 && stage == 6) {
                        if (sprites[37].bounceCount == 16 && sprites[38].bounceCount == 16 && sprites[39].bounceCount == 16) {
                            sprites[37].bounceCount = 32;
                            sprites[38].bounceCount = 32;
                            sprites[39].bounceCount = 32;
                        } else if (sprites[37].bounceCount == 32 && sprites[38].bounceCount == 32 && sprites[39].bounceCount == 32) {
                            sprites[40].pushing = true;
                        }
                    }
                }

                if (sprites[id].grounded) {
                    idC = 0;
                    while (idC < actorCounts[world - 1][level - 1].length) {
                        if (!enemies[idC].alive) {
                            if (rectsIntersect(sprites[id].posX, sprites[id].posY, 24, 24, enemies[idC].x - 16, enemies[idC].y - 16, 32, 32)) {
                                if (enemies[idC].kind != 10) {
                                    if (enemies[idC].kind == 8) {
                                        enemySprites[idC].setAnimation(22, 2);
                                        enemies[idC].carrying = false;
                                        enemies[idC].turnedAround = true;
                                        enemies[idC].dead = false;
                                        enemies[idC].speedY = 0;
                                        enemies[idC].speedX = 0;
                                        break;
                                    } else {
                                        enemySprites[idC].setAnimation(11, 2);
                                        enemies[idC].carrying = false;
                                        enemies[idC].turnedAround = true;
                                        break;
                                    }
                                } else {
                                    if (sprites[id].direction == 2) {
                                        sprites[id].posX = sprites[id].posX + (16 - sprites[id].posX % 16) + 16;
                                        player.queuedKey = -1;
                                        sprites[id].grounded = false;
                                    } else if (sprites[id].direction == 3) {
                                        sprites[id].posX = sprites[id].posX - sprites[id].posX % 16 - 24;
                                        player.queuedKey = -1;
                                        sprites[id].grounded = false;
                                    }
                                    break;
                                }
                            }
                        }
                        idC = idC + 1;
                    }

                    if (sprites[id].direction == 2) {
                        idC = 0;
                        while (idC < levelData[world - 1][level - 1].length) {
                            if (sprites[idC].active && sprites[idC].visible) {
                                if (id != idC) {
                                    if (sprites[idC].type != 7) {
                                        if (rectsIntersect(sprites[id].posX, sprites[id].posY, 24, 24, sprites[idC].posX + sprites[idC].width + 8, sprites[idC].posY, sprites[idC].width, sprites[idC].height)) {
                                            if (sprites[idC].type != 14) {
                                                if (sprites[idC].type != 26) {
                                                    if (sprites[idC].type != 25) {
                                                        sprites[id].posX = sprites[idC].posX + sprites[idC].width + 16;
                                                        player.queuedKey = -1;
                                                        sprites[id].grounded = false;
                                                    } else {
                                                        if (!sprites[idC].exploding) {
                                                            toggleCell(idC);
                                                            sprites[idC].exploding = true;
                                                        }
                                                    }
                                                } else {
                                                    if (sprites[idC].waitTimer == 0) {
                                                        sprites[id].posX = sprites[idC].posX + sprites[idC].width + 16;
                                                        player.queuedKey = -1;
                                                        sprites[id].grounded = false;
                                                    }
                                                }
                                            } else {
                                                if (!sprites[idC].pushing) {
                                                    sprites[id].posX = sprites[idC].posX + sprites[idC].width + 16;
                                                    player.queuedKey = -1;
                                                    sprites[id].grounded = false;
                                                }
                                            }
                                            break;
                                        } else {
                                            if (sprites[idC].type == 25) {
                                                sprites[idC].exploding = false;
                                            }
                                        }
                                    }
                                }
                            }
                            idC = idC + 1;
                        }
                    } else if (sprites[id].direction == 3) {
                        idC = 0;
                        while (idC < levelData[world - 1][level - 1].length) {
                            if (sprites[idC].active && sprites[idC].visible) {
                                if (id != idC) {
                                    if (sprites[idC].type != 7) {
                                        if (rectsIntersect(sprites[id].posX + 24 + 8, sprites[id].posY, 24, 24, sprites[idC].posX, sprites[idC].posY, sprites[idC].width, sprites[idC].height)) {
                                            if (sprites[idC].type != 14) {
                                                if (sprites[idC].type != 26) {
                                                    if (sprites[idC].type != 25) {
                                                        sprites[id].posX = sprites[idC].posX - sprites[idC].width - 16;
                                                        player.queuedKey = -1;
                                                        sprites[id].grounded = false;
                                                    } else {
                                                        if (!sprites[idC].exploding) {
                                                            toggleCell(idC);
                                                            sprites[idC].exploding = true;
                                                        }
                                                    }
                                                } else {
                                                    if (sprites[idC].waitTimer == 0) {
                                                        sprites[id].posX = sprites[idC].posX - sprites[idC].width - 16;
                                                        player.queuedKey = -1;
                                                        sprites[id].grounded = false;
                                                    }
                                                }
                                            } else {
                                                if (!sprites[idC].pushing) {
                                                    sprites[id].posX = sprites[idC].posX - sprites[id].width - 16;
                                                    player.queuedKey = -1;
                                                    sprites[id].grounded = false;
                                                }
                                            }
                                            break;
                                        } else {
                                            if (sprites[idC].type == 25) {
                                                sprites[idC].exploding = false;
                                            }
                                        }
                                    }
                                }
                            }
                            idC = idC + 1;
                        }
                    }

                    sprites[id].moveInDirection(sprites[id].direction);
                }

                if (!sprites[id].grounded) {
                    if (!sprites[id].dead) {
                        if (sprites[id].type == 1 || sprites[id].type == 20 || sprites[id].type == 21 || sprites[id].type == 22) {
                            if (!sprites[id].paused) {
                                idC = 0;
                                while (idC < levelData[world - 1][level - 1].length) {
                                    if (sprites[idC].active && sprites[idC].visible) {
                                        if (id != idC) {
                                            if (sprites[idC].type != 7) {
                                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, sprites[id].width, sprites[id].height, sprites[idC].posX, sprites[idC].posY, sprites[idC].width, sprites[idC].height)) {
                                                    if (sprites[id].canFly) {
                                                        if (sprites[idC].type != 26) {
                                                            if (sprites[idC].type != 25) {
                                                                sprites[id].flying = false;
                                                                sprites[id].posY = sprites[idC].posY - sprites[id].height;
                                                                player.queuedKey = -1;
                                                                sprites[id].grounded = false;
                                                            } else {
                                                                if (!sprites[idC].exploding) {
                                                                    toggleCell(idC);
                                                                    sprites[idC].exploding = true;
                                                                }
                                                            }
                                                        } else {
                                                            if (sprites[idC].waitTimer == 0) {
                                                                sprites[id].flying = false;
                                                                sprites[id].posY = sprites[idC].posY - sprites[id].height;
                                                                player.queuedKey = -1;
                                                                sprites[id].grounded = false;
                                                            }
                                                        }
                                                    }
                                                    if (sprites[idC].type == 5 || sprites[idC].type == 9 || sprites[idC].type == 10) {
                                                        // carried along by the moving platform
                                                        sprites[id].onPlatform = true;
                                                        if (sprites[id].onPlatform) {
                                                            if (sprites[idC].facingRight) {
                                                                sprites[id].posX = sprites[id].posX - 8;
                                                            } else {
                                                                sprites[id].posX = sprites[id].posX + 8;
                                                            }
                                                        }
                                                    } else {
                                                        if (sprites[idC].type == 16) {
                                                            sprites[idC].hidden = true;
                                                            sprites[id].target = idC;
                                                            sprites[id].hidden = true;
                                                            if (!sprites[idC - 1].hidden) {
                                                                selectPair(idC);
                                                            }
                                                        }
                                                    }
                                                    break;

                                                } else {
                                                    sprites[id].flying = true;
                                                    if (sprites[idC].type == 5 || sprites[idC].type == 9 || sprites[idC].type == 10) {
                                                        sprites[id].onPlatform = false;
                                                    } else {
                                                        if (sprites[idC].type == 25) {
                                                            sprites[idC].exploding = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    idC = idC + 1;
                                }
                                if ((mapHeight << 4) - sprites[id].posY > -8) {
                                    if (tileMap2[(sprites[id].posY + 8) / 16 + 1][sprites[id].posX / 16] == 64
                                            || tileMap2[(sprites[id].posY + 8) / 16 + 1][(sprites[id].posX + 12) / 16] == 64) {
                                        sprites[id].canFly = false;
                                    } else {
                                        if (sprites[id].flying) {
                                            sprites[id].posY = sprites[id].posY + 8;
                                        }
                                        sprites[id].canFly = true;
                                    }
                                } else {
                                    sprites[id].canFly = false;
                                }
                                if (sprites[id].canFly) {
                                    if (sprites[id].flying) {
                                        idC = 0;
                                        while (idC < actorCounts[world - 1][level - 1].length) {
                                            if (!enemies[idC].alive) {
                                                if (rectsIntersect(sprites[id].posX, sprites[id].posY, 24, 24, enemies[idC].x - 16, enemies[idC].y - 16, 32, 32)) {
                                                    if (enemies[idC].kind != 10) {
                                                        if (enemies[idC].kind == 8) {
                                                            enemySprites[idC].setAnimation(22, 2);
                                                            enemies[idC].carrying = false;
                                                            enemies[idC].turnedAround = true;
                                                            enemies[idC].dead = false;
                                                            enemies[idC].speedY = 0;
                                                            enemies[idC].speedX = 0;
                                                        } else {
                                                            enemySprites[idC].setAnimation(11, 2);
                                                            enemies[idC].carrying = false;
                                                            enemies[idC].turnedAround = true;
                                                        }
                                                    } else {
                                                        // lands on top of the enemy and presses it down
                                                        sprites[id].posX = (enemies[idC].x - 16);
                                                        sprites[id].posY = (enemies[idC].y - 16) - 16;
                                                        sprites[id].attacking = true;
                                                        sprites[id].targetIndex = idC;
                                                        if (((mapHeight << 4) - enemies[idC].y) - 16 > -8) {
                                                            if (tileMap2[(enemies[idC].y - 16) / 16 + 2][(enemies[idC].x - 16) / 16] != 64
                                                                    && tileMap2[(enemies[idC].y - 16) / 16 + 2][(enemies[idC].x - 16 + 8) / 16 + 1] != 64) {
                                                                if (!enemies[idC].hidden) {
                                                                    enemies[idC].y = enemies[idC].y + (8 - enemies[idC].y % 8);
                                                                }
                                                                enemies[idC].hidden = true;
                                                                enemies[idC].y = enemies[idC].y + 8;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    enemies[idC].hidden = false;
                                                }
                                            }
                                            idC = idC + 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
