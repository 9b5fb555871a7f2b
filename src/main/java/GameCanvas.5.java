import javax.microedition.lcdui.Canvas;

/**
 * Canvas that moves the player over a tile grid of 16 pixels per tile and sets up the enemies for
 * each stage, challenge and act.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public KeyActionMapper player;
	public Actor2[] enemies;
	public AnimationPlayer[] enemySprites;
	public int mapWidth, mapHeight;
	/**
	 * Indexed [row][column], one cell per 16 by 16 pixels.
	 */
	public int[][] tileMap2;

	private int anchorX, anchorY;

	/**
	 * Indexed [stage - 1][challenge - 1][enemy].
	 */
	private int[][][] enemyStartX, enemyStartY;
	/**
	 * Each entry is passed to setAnimation for that enemy. The length of the inner array sets how
	 * many enemies loadStage touches.
	 */
	private int[][][] actorCounts;
	/**
	 * These and the other checkpoint tables are indexed [a - 1][b - 1][c - 1] by loadCheckpoint.
	 */
	private int[][][] pathTableA, pathTableB;
	private int[][][] altSavedViewX, altSavedViewY;

	public int cameraX, cameraY;

	private int[][][] pathTableE, pathTableF;
	private int[][][] altSavedPlayerY, altSavedPlayerX;

	private boolean hasTarget;

	/**
	 * Advances the player's current move by one step, lowering lastKey toward the row-0 edge. The
	 * move ends when a tile of 64 is met or the edge is reached.
	 */
	private void updatePlayerMovement() {
		// When heldKey >= 0, the tested row sits 24 pixels further along than in the else branch.
		// Otherwise both branches take the same steps, except that the else branch also clears
		// isFacingLeft on several exits.
		if (player.heldKey >= 0) {
			if (player.lastKey - 25 - 24 != 0) {
				// The row comes from lastKey and the columns from keyState - 16. The left column
				// and the one 8 pixels over plus one are both tested, e.g. keyState 48 gives
				// columns 2 and 3. A tile of 64 in either one blocks the step.
				if (tileMap2[(player.lastKey - 25 - 24) / 16][(player.keyState - 16) / 16] != 64
						&& tileMap2[(player.lastKey - 25 - 24) / 16][(player.keyState - 16 + 8) / 16 + 1] != 64) {
					// The move runs while direction stays under 7 + elapsed + speed, taking 8
					// pixels off lastKey per call. From direction 0 with elapsed and speed at 0,
					// that is 7 calls and 56 pixels.
					if (player.direction < 7 + player.elapsed + player.speed) {
						player.direction++;
						player.lastKey -= 8;

						// mapHeight << 4 is the map height in pixels. This guard keeps the row
						// (lastKey - 25) / 16 + 2 inside the map, e.g. mapHeight 20 admits lastKey
						// up to 302, which gives row 19.
						if ((mapHeight << 4) - player.lastKey - 25 > -8) {
							if (tileMap2[(player.lastKey - 25) / 16 + 2][(player.keyState - 16) / 16] != 64
									&& tileMap2[(player.lastKey - 25) / 16 + 2][(player.keyState - 16 + 8) / 16 + 1] != 64) {
								// Both tiles two rows past the new position are free of 64, so the
								// move carries on next call.
								return;
							}
							// A 64 tile two rows past the new position ends the move. isOnGround
							// is cleared and resolveStateChange runs before the resets.
							player.isOnGround = false;
							resolveStateChange();
							player.isPaused = false;
							player.direction = 0;
							player.elapsed = 0;
							player.speed = 0;
						}
						return;
					}

					// The move budget is spent. The tiles two rows past are checked once more
					// before the move is reset.
					if ((mapHeight << 4) - player.lastKey - 25 > -8) {
						if (tileMap2[(player.lastKey - 25) / 16 + 2][(player.keyState - 16) / 16] == 64
								|| tileMap2[(player.lastKey - 25) / 16 + 2][(player.keyState - 16 + 8) / 16 + 1] == 64) {
							player.isOnGround = false;
							resolveStateChange();
						}
					}
					player.isPaused = false;
					player.direction = 0;
					player.elapsed = 0;
					player.speed = 0;
					return;
				}
				// A 64 tile at the tested row blocks the move. The resets below end it without
				// touching isOnGround.
				player.isPaused = false;
				player.direction = 0;
				player.elapsed = 0;
				player.speed = 0;
				return;
			}
			// lastKey - 25 - 24 is 0, so the move ends at the edge. onTopBoundaryReached fires
			// only when the player is not dashing, climbing or charging.
			player.isPaused = false;
			player.direction = 0;
			player.elapsed = 0;
			player.speed = 0;
			if (!player.isDashing && !player.isClimbing && !player.isCharging) {
				onTopBoundaryReached();
			}
		} else {
			if (player.lastKey - 25 != 0) {
				if (tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16) / 16] != 64
						&& tileMap2[(player.lastKey - 25) / 16][(player.keyState - 16 + 8) / 16 + 1] != 64) {
					if (player.direction < 7 + player.elapsed + player.speed) {
						player.direction++;
						player.lastKey -= 8;

						if ((mapHeight << 4) - player.lastKey - 25 > -8) {
							if (tileMap2[(player.lastKey - 25) / 16 + 2][(player.keyState - 16) / 16] != 64
									&& tileMap2[(player.lastKey - 25) / 16 + 2][(player.keyState - 16 + 8) / 16 + 1] != 64) {
								return;
							}
							resolveStateChange();
							player.isPaused = false;
							player.direction = 0;
							player.elapsed = 0;
							player.speed = 0;
							player.isOnGround = false;
						}
						return;
					}

					player.isPaused = false;
					player.direction = 0;
					player.elapsed = 0;
					player.speed = 0;
					player.isFacingLeft = false;

					if ((mapHeight << 4) - player.lastKey - 25 > -8) {
						if (tileMap2[(player.lastKey - 25) / 16 + 2][(player.keyState - 16) / 16] != 64
								&& tileMap2[(player.lastKey - 25) / 16 + 2][(player.keyState - 16 + 8) / 16 + 1] != 64) {
							return;
						}
						resolveStateChange();
						player.isOnGround = false;
					}
					return;
				}
				player.isPaused = false;
				player.direction = 0;
				player.elapsed = 0;
				player.speed = 0;
			} else {
				player.isPaused = false;
				player.direction = 0;
				player.elapsed = 0;
				player.speed = 0;
				if (!player.isDashing && !player.isClimbing && !player.isCharging) {
					onTopBoundaryReached();
				}
			}
			player.isFacingLeft = false;
		}
	}

	/**
	 * a, b and c are 1-based. Each one picks an entry from four parallel tables, using the
	 * alternate set when hasTarget is true. lastKey takes the table value minus 7.
	 */
	private void loadCheckpoint(int a, int b, int c) {
		if (!hasTarget) {
			cameraX = pathTableA[a - 1][b - 1][c - 1];
			cameraY = pathTableB[a - 1][b - 1][c - 1];
			player.keyState = pathTableE[a - 1][b - 1][c - 1];
			player.lastKey = pathTableF[a - 1][b - 1][c - 1] - 7;
		} else {
			cameraX = altSavedViewX[a - 1][b - 1][c - 1];
			cameraY = altSavedViewY[a - 1][b - 1][c - 1];
			player.keyState = altSavedPlayerY[a - 1][b - 1][c - 1];
			player.lastKey = altSavedPlayerX[a - 1][b - 1][c - 1] - 7;
		}

		// anchorX is 0 only when cameraX equals mapWidth * 16 - 240, e.g. 240 for a 30-tile map.
		// Any other position gives 1.
		if (cameraX == (mapWidth << 4) - 240) {
			anchorX = 0;
		} else {
			anchorX = 1;
		}

		// The same rule applies vertically with 304, e.g. mapHeight 25 needs cameraY 96.
		if (cameraY == (mapHeight << 4) - 304) {
			anchorY = 0;
		} else {
			anchorY = 1;
		}

	}

	/**
	 * @param targetStageIndex     index of the target stage
	 * @param targetChallengeIndex index of the target challenge
	 * @param targetActIndex       index of the target act
	 */
	private void loadStage(int targetStageIndex, int targetChallengeIndex, int targetActIndex) {
		// All three indices are 1-based. The inner actorCounts length is the enemy count for this
		// stage and challenge, so enemies and enemySprites must be at least that long. Each enemy
		// is reset here before the act pass below.
		for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
			enemies[i].turnedAround = false;
			enemies[i].attacking = false;
			enemies[i].carrying = false;
			enemies[i].hidden = false;
			enemies[i].dead = false;
			enemies[i].flipped = false;
			enemies[i].speedX = 0;
			enemies[i].speedY = 0;
			enemies[i].lifeTime = 0;

			// Every enemy starts alive. An act branch below turns a slice of them off, and acts
			// without a branch keep them all alive. upright and moveRange are not reset here, so
			// they carry over from earlier loads.
			enemies[i].alive = true;
			enemies[i].collidable = true;
			enemySprites[i].setAnimation(14, 2);

			// Start positions depend only on stage and challenge. The act index changes which
			// enemies are off, never where they stand.
			enemies[i].x = enemyStartX[targetStageIndex - 1][targetChallengeIndex - 1][i];
			enemies[i].y = enemyStartY[targetStageIndex - 1][targetChallengeIndex - 1][i];
		}

		// Only stage 1 has act rules. In each branch the listed slice is marked not alive, and
		// each sprite gets the animation number stored in actorCounts for that enemy. A lifeTime
		// set there overrides the 0 from the reset. In challenge 1 the slice moves along: act 1
		// covers index 0, act 2 indices 1 and 2, act 3 3 and 4, act 4 5 and 6, and act 5 7 and 8.
		if (targetStageIndex == 1 && targetChallengeIndex == 1 && targetActIndex == 1) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i < 1) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 1 && targetActIndex == 2) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 0 && i < 3) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 1 && targetActIndex == 3) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 2 && i < 5) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					if (i == 4)
						enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 1 && targetActIndex == 4) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 4 && i < 7) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					if (i == 6)
						enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 1 && targetActIndex == 5) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 6 && i < 9) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					if (i == 7)
						enemies[i].lifeTime = 30;
					else if (i == 8)
						enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 2 && targetActIndex == 1) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i < 1) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					// From challenge 2 on, the slice also has upright cleared. Challenge 1
					// branches leave upright as it was.
					enemySprites[i].upright = false;
					if (i == 0)
						enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 2 && targetActIndex == 2) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 0 && i < 2) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 2 && targetActIndex == 3) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 1 && i < 4) {
					if (i == 2)
						enemies[i].lifeTime = 15;
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 2 && targetActIndex == 4) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 3 && i < 6) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 4)
						enemies[i].lifeTime = 15;
					else if (i == 5)
						enemies[i].lifeTime = 10;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 2 && targetActIndex == 5) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 5 && i < 7) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 6)
						enemies[i].lifeTime = 20;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 3 && targetActIndex == 1) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i < 0) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 3 && targetActIndex == 2) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i < 3) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 0)
						enemies[i].lifeTime = 15;
					if (i == 2)
						enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 3 && targetActIndex == 3) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 2 && i < 4) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 3)
						enemies[i].lifeTime = 20;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 3 && targetActIndex == 4) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {

				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 3 && targetActIndex == 5) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {

				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 3 && targetActIndex == 6) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {

				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 3 && targetActIndex == 7) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 3 && targetActIndex == 8) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 3 && i < 5) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 4)
						enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 4 && targetActIndex == 1) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 4 && targetActIndex == 2) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i < 1) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 0)
						enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 4 && targetActIndex == 3) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 4 && targetActIndex == 4) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 4 && targetActIndex == 5) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 0 && i < 2) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 1)
						enemies[i].lifeTime = 20;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 4 && targetActIndex == 6) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 5 && targetActIndex == 1) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				enemies[i].alive = true;
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 5 && targetActIndex == 2) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i < 1) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 0)
						enemies[i].lifeTime = 20;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 5 && targetActIndex == 3) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 0 && i < 3) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 1)
						enemies[i].lifeTime = 15;
					else if (i == 2)
						enemies[i].moveRange = 16 * 3;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 5 && targetActIndex == 4) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 2 && i < 6) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 5)
						enemies[i].lifeTime = 30;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 5 && targetActIndex == 5) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 5 && i < 11) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 6)
						enemies[i].lifeTime = 10;
					else if (i == 7)
						enemies[i].lifeTime = 10;
					else if (i == 10)
						enemies[i].lifeTime = 15;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 5 && targetActIndex == 6) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i > 10 && i < 13) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					enemySprites[i].upright = false;
					if (i == 11)
						enemies[i].lifeTime = 20;
				} else {
					enemies[i].alive = true;
				}
			}
		} else if (targetStageIndex == 1 && targetChallengeIndex == 6 && targetActIndex == 1) {
			for (int i = 0; i < actorCounts[targetStageIndex - 1][targetChallengeIndex - 1].length; i++) {
				if (i < 2) {
					enemies[i].alive = false;
					enemySprites[i].setAnimation(actorCounts[targetStageIndex - 1][targetChallengeIndex - 1][i], 0);
					// Here index 0 is set upright and index 1 is not, unlike the other branches.
					if (i == 0)
						enemySprites[i].upright = true;
					else
						enemySprites[i].upright = false;
				} else {
					enemies[i].alive = true;
				}
			}
		}
	}

}
