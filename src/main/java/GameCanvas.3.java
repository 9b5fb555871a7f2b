import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {
	public KeyActionMapper player;
	public Actor[] sprites;
	public int mapWidth;
	public int[][] tileMap2;
	private int idleTicks;
	private int countdown;
	private boolean hasItemA;
	private boolean dirty;
	private boolean fading;
	public int[][][] levelData;
	public int cameraX;
	public int world;
	public int level;

	// Moves the player one step left (2) or right (3); tile value 64 blocks movement.
	private void movePlayer(int direction_of_movement) {
		switch (direction_of_movement) {
		case 1:
		default:
			break;

		case 2:
			if (direction_of_movement == 2) {
				if (player.keyState - 16 == 0)
					break;
				// ((x + 8) / 16) - 1 is the tile column left of the body. For x = 32 it gives
				// column 1, while the body covers columns 2 and 3.
				if (tileMap2[(player.lastKey - 25) / 16][((player.keyState - 16) + 8) / 16 - 1] == 64)
					break;
				if (tileMap2[(player.lastKey - 25 + 8) / 16][((player.keyState - 16) + 8) / 16 - 1] == 64)
					break;
				if (tileMap2[(player.lastKey - 25 + 8) / 16 + 1][((player.keyState - 16) + 8) / 16 - 1] == 64)
					break;
				if (tileMap2[(player.lastKey - 25) / 16 + 1][((player.keyState - 16) + 8) / 16 - 1] == 64)
					break;
				// the upper half of the body is checked as well in this state
				if (player.isDead && !player.isClimbing) {
					if (tileMap2[(player.lastKey - 25 - 32) / 16][((player.keyState - 16) + 8) / 16 - 1] == 64)
						break;
					if (tileMap2[(player.lastKey - 25 + 8 - 32) / 16][((player.keyState - 16) + 8) / 16 - 1] == 64)
						break;
					if (tileMap2[(player.lastKey - 25 + 8 - 32) / 16 + 1][((player.keyState - 16) + 8) / 16 - 1] == 64)
						break;
					if (tileMap2[(player.lastKey - 25 - 32) / 16 + 1][((player.keyState - 16) + 8) / 16 - 1] == 64)
						break;
				}
				// check collision with sprites in the direction of movement
				for (int i = 0; i < levelData[world - 1][level - 1].length; i++)
					if (!rectsIntersect(player.keyState - 16 - 8,
							player.lastKey - 25 + 1, 1, 24, sprites[i].posX,
							sprites[i].posY, sprites[i].width,
							sprites[i].height))
						if (sprites[i].type == 12) {
							sprites[i].coins = 0;
							player.isOnGround = true;
						} else {
							player.isOnGround = true;
						}
					else if (sprites[i].visible && sprites[i].active) {
						player.isOnGround = false;
						if (sprites[i].type == 7) {
							player.isOnGround = true;
						}
						if (sprites[i].type == 2) {
							if (hasItemA) {
								sprites[i].visible = false;
								sprites[i].jumping = true;
							}
							break;
						}
						if (sprites[i].type == 3) {
							if (dirty) {
								sprites[i].visible = false;
								sprites[i].jumping = true;
							}
							break;
						}
						if (sprites[i].type == 18) {
							if (fading) {
								sprites[i].visible = false;
								sprites[i].jumping = true;
							}
							break;
						}
						if (sprites[i].type == 12) {
							sprites[i].coins = 16;
							player.isOnGround = true;
							break;
						}
						if (sprites[i].type == 13) {
							player.isOnGround = true;
							break;
						}
						if (sprites[i].type == 14) {
							if (sprites[i].pushing) {
								player.isOnGround = true;
							}
							break;
						}
						if (sprites[i].type == 17) {
							player.isOnGround = true;
							break;
						}
						if (sprites[i].type == 24) {
							player.isOnGround = true;
							// Type 24 writes to the next sprite, so it must never be the last
							// entry.
							sprites[i + 1].pushing = true;
							break;
						}
						if (sprites[i].type == 25) {
							player.isOnGround = true;
							break;
						}
						if (sprites[i].type == 26) {
							if (sprites[i].waitTimer == 32) {
								player.isOnGround = true;
							}
							break;
						}
						if (sprites[i].type == 27) {
							player.isOnGround = true;
							break;
						}
						break;
					}

			}
			// After the loop, isOnGround means the step is allowed.
			if (player.isOnGround) {
				// The camera scrolls left only while the player is within 96 pixels of the view's
				// left edge.
				if (cameraX > 0 && player.keyState - 16 - cameraX <= 96) {
					cameraX -= 8;
					// Both counters wrap over -351..351 in the opposite direction to the
					// right-hand branch. A step at 351 gives -351.
					if (idleTicks != 351)
						idleTicks++;
					else
						idleTicks = -351;
					if (countdown != 351)
						countdown++;
					else
						countdown = -351;
				}
				if (player.keyState - 16 > 0)
					player.keyState -= 8;
			}

			break;

		case 3:
			if (direction_of_movement == 3) {
				// The player body is 32 pixels wide, so stepping stops at two tiles short of the
				// map's pixel width. The test is an equality, so the position must stay on the
				// 8-pixel grid.
				if (player.keyState - 16 == (mapWidth << 4) - 32)
					break;
				// x / 16 + 2 is the column right of the body. For x = 32 it gives column 4.
				if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16 + 2] == 64)
					break;
				if (tileMap2[(player.lastKey - 25 + 8) / 16][(player.keyState - 16) / 16 + 2] == 64)
					break;
				if (tileMap2[(player.lastKey - 25) / 16 + 1][(player.keyState - 16) / 16 + 2] == 64)
					break;
				if (tileMap2[(player.lastKey - 25 + 8) / 16 + 1][(player.keyState - 16) / 16 + 2] == 64)
					break;
				// the upper half of the body is checked as well in this state
				if (player.isDead && !player.isClimbing) {
					if (tileMap2[(player.lastKey - 25 - 32) / 16][(player.keyState - 16) / 16 + 2] == 64)
						break;
					if (tileMap2[(player.lastKey - 25 + 8 - 32) / 16][(player.keyState - 16) / 16 + 2] == 64)
						break;
					if (tileMap2[(player.lastKey - 25 - 32) / 16 + 1][(player.keyState - 16) / 16 + 2] == 64)
						break;
					if (tileMap2[(player.lastKey - 25 + 8 - 32) / 16 + 1][(player.keyState - 16) / 16 + 2] == 64)
						break;
				}
				// check collision with sprites in the direction of movement
				for (int i = 0; i < levelData[world - 1][level - 1].length; i++)
					if (!rectsIntersect(player.keyState - 16 + 32,
							player.lastKey - 25 + 1, 1, 24, sprites[i].posX,
							sprites[i].posY, sprites[i].width,
							sprites[i].height))
						if (sprites[i].type == 11) {
							sprites[i].coins = 0;
							player.isOnGround = true;
						} else {
							player.isOnGround = true;
						}
					else if (sprites[i].visible && sprites[i].active) {
						player.isOnGround = false;
						if (sprites[i].type == 7) {
							player.isOnGround = true;
						}
						if (sprites[i].type == 2) {
							if (hasItemA) {
								sprites[i].visible = false;
								sprites[i].jumping = true;
							}
							break;
						}
						if (sprites[i].type == 3) {
							if (dirty) {
								sprites[i].visible = false;
								sprites[i].jumping = true;
							}
							break;
						}
						if (sprites[i].type == 18) {
							if (fading) {
								sprites[i].visible = false;
								sprites[i].jumping = true;
							}
							break;
						}
						if (sprites[i].type == 11) {
							sprites[i].coins = 16;
							player.isOnGround = true;
							break;
						}
						if (sprites[i].type == 13) {
							player.isOnGround = true;
							break;
						}
						if (sprites[i].type == 14) {
							if (sprites[i].pushing) {
								player.isOnGround = true;
							}
							break;
						}
						if (sprites[i].type == 17) {
							player.isOnGround = true;
							break;
						}
						if (sprites[i].type == 24) {
							player.isOnGround = true;
							sprites[i + 1].pushing = true;
							break;
						}
						if (sprites[i].type == 25) {
							player.isOnGround = true;
							break;
						}
						if (sprites[i].type == 26) {
							if (sprites[i].waitTimer == 32) {
								player.isOnGround = true;
							}
							break;
						}
						if (sprites[i].type == 27) {
							player.isOnGround = true;
							break;
						}
						break;
					}
			}
			if (player.isOnGround) {
				// The right edge stops at the map width less a 240-pixel view. With mapWidth 40
				// (640 pixels), cameraX stops at 400.
				if (cameraX + 240 < (mapWidth << 4)
						&& player.keyState - 16 - cameraX > 64) {
					cameraX += 8;
					if (idleTicks != -351)
						idleTicks--;
					else
						idleTicks = 351;
					if (countdown != -351)
						countdown--;
					else
						countdown = 351;
				}
				// A right step needs x + 28 to stay below the map width less 8.
				if (player.keyState - 16 + 28 < (mapWidth << 4) - 8)
					player.keyState += 8;
			}
			break;
		}
	}
}
