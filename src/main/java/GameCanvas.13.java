import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level screen: paint draws one mode per call, and collectPickups applies the pickups the
 * player touches.
 */
public final class GameCanvas extends Canvas implements Runnable {

	private GameMain gameMain;
	public Actor player;


	private Boss boss;
	public Actor2[] enemies;

	/**
	 * Used as pickups: height and originX hold the position, width the kind, flipped marks one
	 * that was touched, and active marks one that has finished and is no longer drawn.
	 */
	public FrameInfo[] bosses;
	public LevelObject[] sprites;

	private Font font;

	private Image[] dialogImages;
	public AnimationPlayer auxSprite;
	public AnimationPlayer bossSprite;
	public AnimationPlayer[] enemySprites;
	public AnimationPlayer[] animators;


	private Image[] frameSetA;

	private Image[] enemyImages;
	private Image[] bossImages;
	private Image[] finalBossImages;

	private Image background;
	private int[][] tileMap;
	public int[][] tileMap2;

	private Image logo;
	private Image[] tileMap2Images;
	private int anchorX;
	private int anchorY;

	private Image background2;
	private Image[] backgroundFrames;
	private Image cursorShadow;

	private int idleTicks;
	private int countdown;
	private boolean hasItemA;
	private boolean dirty;
	private boolean fading;

	private Image[] digitImages;

	private boolean busy;
	private Image helpImage;
	private Image helpBackground;
	private String helpText;
	private int coinCount;
	private int cursorY;
	private boolean cursorFlipped;

	private Image cursorImage;
	private Image boxImage;
	private Image[] doorImages;
	private Image fireImage;
	private Image imageD;
	private Image imageE;
	private Image[] imageFramesB;
	private Image emptyImage;
	private Image floatImage;
	private Image iceImage;
	private Image imageI;
	private Image imageJ;
	private Image imageK;
	private Image imageL;
	private Image flickerImage;
	private Image glowImage;
	private Image imageO;
	private Image clogImage;
	private Image doorImageA;
	private Image doorImageB;
	private Image doorImageC;
	private Image[] doorFrames;
	private Image imageT;
	private Image cannonImage;
	private Image imageV;
	private Image allImage;
	private Image[] exitImages;


	private Image[] bossFrames;

	/**
	 * These are indexed [world - 1][level - 1], and only their lengths are used, as per-level
	 * object counts.
	 */
	private int[][][] actorCounts;
	private int[][][] bossTypes;
	public int[][][] levelData;

	public int cameraX;
	public int cameraY;
	public int world;
	public int level;
	private boolean invulnerable;
	private Image transitionImage;
	private boolean blinking;
	private Image[] continueImages;
	private int dialogFrame;
	private int blinkCounter;

	private boolean endingLevel;
	private int endingTimer;
	private Thread gameThread;
	private boolean running;
	private boolean active;
	private boolean confirming;

	public boolean busy2;
	private Image overlayImage;

	private boolean deathSequence;
	private int deathTimer;
	private Image[] introImages;

	/**
	 * Exactly one mode is painted per call, tested in this order: normal play when active and no
	 * other mode flag is set, then endingLevel, player.isSelected, invulnerable and deathSequence.
	 */
	public final void paint(Graphics g) {
		int i;

		g.setFont(font);

		if (active && !endingLevel && !player.isSelected && !invulnerable && !deathSequence) {
			g.setColor(0x00, 0x00, 0x00);
			// The play area is 240x304, and the strip from 304 to 320 holds the HUD drawn later.
			g.fillRect(0, 0, 240, 304);

			if (world == 1) {

				if (level != 6) {
					g.setColor(0x78, 0x78, 0xf8);
					g.fillRect(0, 0, 240, 304 - background2.getHeight());
					g.drawImage(background2, idleTicks, 304 - background2.getHeight(), 0);
					g.drawImage(background2, countdown, 304 - background2.getHeight(), 0);

				} else {
					g.setColor(0x78, 0x78, 0xf8);
					g.fillRect(0, 0, 240, 304);
					g.drawImage(backgroundFrames[0], 0, 0, 0);

				}
			}
			// Tiles are 16px. Columns run from cameraX / 16 up to, but not including, (cameraX +
			// 240) / 16 plus anchorX, and rows work the same way with 304 and anchorY. With
			// cameraX at 40 that is columns 2 to 16 plus anchorX. There is no bounds check, so the
			// camera must keep these indexes inside tileMap.
			for (int ty = cameraY / 16; ty < (cameraY + 304) / 16 + anchorY; ty++) {
				for (int tx = cameraX / 16; tx < (cameraX + 240) / 16 + anchorX; tx++) {
					// Tile 0 is empty, and any other value n draws tileMap2Images[n - 1].
					int tile = tileMap[ty][tx];
					if (tile != 0) {
						g.drawImage(tileMap2Images[tile - 1], (tx << 4) - cameraX, (ty << 4) - cameraY, 0);
					}
				}
			}

			// coinCount and cursorY hold the world position of a 32x32 object. Once cursorFlipped
			// is set, when player.level reaches 3, the image moves 32px left to show its second
			// frame.
			g.setClip(coinCount - cameraX, cursorY - cameraY, 32, 32);
			if (cursorFlipped) {
				g.drawImage(cursorImage, coinCount - 32 - cameraX, cursorY - cameraY, 0);
			} else {
				g.drawImage(cursorImage, coinCount - cameraX, cursorY - cameraY, 0);
			}
			g.setClip(0, 0, 240, 320);
			// world and level are 1-based. The loop counts come from bossTypes, levelData and
			// actorCounts for the current level, so bosses, sprites and enemies must be at least
			// that long.
			for (i = 0; i < bossTypes[world - 1][level - 1].length; i++) {
				if (!bosses[i].visible || bosses[i].active) {
					continue;
				}

				// In these entries height is the x position, originX the y position and width the
				// kind. The cull box is 16x16 and starts 4px up and to the left.
				if (bosses[i].height - 4 < cameraX + 240
						&& bosses[i].height - 4 + 16 > cameraX
						&& bosses[i].originX - 4 < cameraY + 304
						&& bosses[i].originX - 4 + 16 > cameraY) {
					if (bosses[i].width < 5) {
						animators[i].draw(g, bosses[i].height - cameraX,
								bosses[i].originX - cameraY);
					}
					// Kinds 5, 6 and 7 show on the map only until the matching flag (hasItemA,
					// dirty or fading) is set, and the HUD shows them after that.
					if (bosses[i].width == 5 && !hasItemA) {
						g.drawImage(digitImages[6], bosses[i].height - cameraX,
								bosses[i].originX - cameraY, 0);
					}
					if (bosses[i].width == 6 && !dirty) {
						g.drawImage(digitImages[7], bosses[i].height - cameraX,
								bosses[i].originX - cameraY, 0);
					}
					if (bosses[i].width == 7 && !fading) {
						g.drawImage(digitImages[8], bosses[i].height - cameraX,
								bosses[i].originX - cameraY, 0);
					}
				}
			}

			for (i = 0; i < levelData[world - 1][level - 1].length; i++) {
				if (sprites[i].visible && sprites[i].active) {

					if (sprites[i].posX < cameraX + 240 && sprites[i].posX + sprites[i].width + 32 > cameraX
							&& sprites[i].posY < cameraY + 304 && sprites[i].posY + sprites[i].height + 32 > cameraY) {

						if (sprites[i].type == 1) {
							g.drawImage(boxImage, sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 2) {
							// Types 2, 3 and 18 show one 16x16 frame of doorImages[0] through a
							// window at posX + 8. An image shift of 16, 0 or 32 picks frame 1, 0
							// or 2, and then doorImages[1] is drawn whole over it.
							g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
							g.drawImage(doorImages[0], sprites[i].posX + 8 - 16 - cameraX,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
							g.drawImage(doorImages[1], sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 3) {
							g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
							g.drawImage(doorImages[0], sprites[i].posX + 8 - cameraX,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
							g.drawImage(doorImages[1], sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 18) {
							g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
							g.drawImage(doorImages[0], sprites[i].posX + 8 - cameraX - 32,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
							g.drawImage(doorImages[1], sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 4) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY, 32, 32);
							if (!sprites[i].hurt) {
								// Frames in fireImage are 32px apart. velX % 2 picks frame 0 or 1,
								// and hurt adds 64 to use frames 2 and 3. For odd negative velX
								// the Java remainder is -1, which moves the image 32px right.
								g.drawImage(fireImage,
										sprites[i].posX - cameraX - ((sprites[i].velX % 2) << 5),
										sprites[i].posY - cameraY, 0);
							} else {
								g.drawImage(fireImage,
										sprites[i].posX - cameraX - 64 - ((sprites[i].velX % 2) << 5),
										sprites[i].posY - cameraY, 0);
							}
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 5) {
							g.drawImage(imageD, sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 6) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY, 32, 32);
							if (sprites[i].stunned) {
								g.drawImage(imageE, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY - 8, 0);
							} else {
								g.drawImage(imageE, sprites[i].posX - cameraX - 32,
										sprites[i].posY - cameraY, 0);
							}
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 8) {
							g.drawImage(emptyImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 9) {
							g.drawImage(floatImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 10) {
							g.drawImage(iceImage, sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 11) {
							// Types 11 to 13 slide their image left through the clip by coins.
							// Type 14 slides it up and type 24 down by coins, and types 25, 26 and
							// 27 slide it left by counter, waitTimer or bounceCount.
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(imageI, sprites[i].posX - cameraX - sprites[i].coins,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 12) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(imageJ, sprites[i].posX - cameraX - sprites[i].coins,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 13) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(imageK, sprites[i].posX - cameraX - sprites[i].coins,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 14) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(imageL, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY - sprites[i].coins, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 15) {
							// The object is hidden while invincible. Past state 4 it shows only on
							// odd states, for example 5 and 7 but not 6 or 8, so it flickers.
							if (!sprites[i].invincible
									&& (sprites[i].state <= 4 || sprites[i].state % 2 == 1)) {
								g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
										sprites[i].width, sprites[i].height);
								g.drawImage(flickerImage, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY, 0);
							}
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 16) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(glowImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 17) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(imageO, sprites[i].posX - cameraX - (sprites[i].frameIndex << 4),
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 19) {
							g.drawImage(clogImage, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
						} else if (sprites[i].type == 20) {
							if (!sprites[i].paused) {
								g.drawImage(doorImageA, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY, 0);
							} else {
								// While paused, types 20 to 22 show doorFrames[timer % 2] twice,
								// stacked 32px apart, so the frame alternates as timer changes.
								g.drawImage(doorFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
								g.drawImage(doorFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY - 32, 0);
							}
						} else if (sprites[i].type == 21) {
							if (!sprites[i].paused) {
								g.drawImage(doorImageB, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY, 0);
							} else {
								g.drawImage(doorFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
								g.drawImage(doorFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY - 32, 0);
							}
						} else if (sprites[i].type == 22) {
							if (!sprites[i].paused) {
								g.drawImage(doorImageC, sprites[i].posX - cameraX,
										sprites[i].posY - cameraY, 0);
							} else {
								g.drawImage(doorFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY, 0);
								g.drawImage(doorFrames[sprites[i].timer % 2],
										sprites[i].posX - cameraX, sprites[i].posY - cameraY - 32, 0);
							}
						} else if (sprites[i].type == 24) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(imageT, sprites[i].posX - cameraX,
									sprites[i].posY - cameraY + sprites[i].coins, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 25) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY,
									sprites[i].width, sprites[i].height);
							g.drawImage(cannonImage, sprites[i].posX - cameraX - sprites[i].counter,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 26) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY, 32, 32);
							g.drawImage(imageV, sprites[i].posX - cameraX - sprites[i].waitTimer,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 27) {
							g.setClip(sprites[i].posX - cameraX, sprites[i].posY - cameraY, 16, 16);
							g.drawImage(allImage, sprites[i].posX - cameraX - sprites[i].bounceCount,
									sprites[i].posY - cameraY, 0);
							g.setClip(0, 0, 240, 320);
						} else if (sprites[i].type == 99 && sprites[i].special) {
							g.drawImage(exitImages[sprites[i].pointsValue], sprites[i].posX - cameraX,
									sprites[i].posY - cameraY, 0);
						}
					}

					// Type 7 is checked apart from the culling above, and only its horizontal
					// range matters. Its five pieces sit at fixed x offsets, each raised from
					// startY by its frameSequence entry, so frameSequence needs at least five
					// values.
					if (sprites[i].posX < cameraX + 240 && sprites[i].posX + sprites[i].width + 32 > cameraX
							&& sprites[i].type == 7) {
						g.drawImage(imageFramesB[0], sprites[i].posX + 22 - cameraX,
								sprites[i].startY - sprites[i].frameSequence[0] - cameraY, 0);
						g.drawImage(imageFramesB[1], sprites[i].posX + 13 - cameraX,
								sprites[i].startY - sprites[i].frameSequence[1] - cameraY, 0);
						g.drawImage(imageFramesB[2], sprites[i].posX + 6 - cameraX,
								sprites[i].startY - sprites[i].frameSequence[2] - cameraY, 0);
						g.drawImage(imageFramesB[3], sprites[i].posX - cameraX,
								sprites[i].startY - sprites[i].frameSequence[3] - cameraY, 0);
						g.drawImage(imageFramesB[4], sprites[i].posX + 29 - cameraX,
								sprites[i].startY - sprites[i].frameSequence[4] - cameraY, 0);
					}
				}

				// hidden but still active objects only draw their door part
				if (!sprites[i].visible && sprites[i].active) {
					if (sprites[i].type == 2) {
						g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
						g.drawImage(doorImages[0], sprites[i].posX + 8 - 16 - cameraX,
								sprites[i].posY - cameraY, 0);
						g.setClip(0, 0, 240, 320);
					}
					if (sprites[i].type == 3) {
						g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
						g.drawImage(doorImages[0], sprites[i].posX + 8 - cameraX,
								sprites[i].posY - cameraY, 0);
						g.setClip(0, 0, 240, 320);
					}
					if (sprites[i].type == 18) {
						g.setClip(sprites[i].posX + 8 - cameraX, sprites[i].posY - cameraY, 16, 16);
						g.drawImage(doorImages[0], sprites[i].posX + 8 - 32 - cameraX,
								sprites[i].posY - cameraY, 0);
						g.setClip(0, 0, 240, 320);
					}
				}
			}

			// Only entries whose alive flag is false are drawn, inside a 32x32 cull box centred on
			// x, y.
			for (i = 0; i < actorCounts[world - 1][level - 1].length; i++) {
				if (!enemies[i].alive
						&& enemies[i].x - 16 < cameraX + 240
						&& enemies[i].x - 16 + 32 > cameraX
						&& enemies[i].y - 16 < cameraY + 304
						&& enemies[i].y - 16 + 32 > cameraY) {
					enemySprites[i].draw(g, enemies[i].x - cameraX, enemies[i].y - cameraY);
					// Kind 8 with dead set also prints its speedY value 28px above it.
					if (enemies[i].kind == 8 && enemies[i].dead) {
						drawNumber(g, enemies[i].speedY, enemies[i].x - cameraX - 6,
								enemies[i].y - cameraY - 28);
					}
				}
			}

			if (level == 6) {
				g.drawImage(cursorShadow, 186, 0, 0);
				g.setColor(0x00, 0xff, 0x00);
				bossSprite.draw(g, boss.x - cameraX, boss.y - cameraY);
				// The bar is 15px wide per boss life, so 3 lives give 45px.
				g.fillRect(192, 2, boss.lives * 15, 10);
				if (boss.nextState == 0) {
					if (boss.hopStep < 20) {
						g.setClip(boss.bottomY - cameraX, 224 - cameraY, 24, 24);
						// A 24x24 window shows frame hopStep % 4 of the background strip. hopStep
						// 6 gives frame 2, which shifts the image 48px left.
						g.drawImage(background, boss.bottomY - boss.hopStep % 4 * 24 - cameraX, 224 - cameraY, 0);
						g.setClip(0, 0, 240, 320);
					}
				} else if (boss.nextState == 3) {
					// Eight copies are drawn, so offsetX and offsetY need at least eight entries.
					for (i = 0; i < 8; i++) {
						g.drawImage(bossFrames[boss.frame], boss.offsetX[i] - cameraX, boss.offsetY[i] - cameraY, 0);
					}
				}
				if (busy2) {
					g.drawImage(overlayImage, (240 - overlayImage.getWidth()) / 2,
							(304 - overlayImage.getHeight()) / 2, 0);
				}
			}

			if (!deathSequence) {
				drawPlayer(g);
			}

			g.drawImage(digitImages[0], 0, 304, 0);
			g.drawImage(digitImages[1], 2, 1, 0);
			g.setClip(19, 1, 8, 10);
			g.drawImage(digitImages[5], 19 - 88, 1, 0);
			drawNumber(g, player.lives, 48 - 19, 1);

			g.drawImage(digitImages[2], 51, 1, 0);
			// Counts above 9 start 8px further left than single digits.
			if (player.coins > 9) {
				drawNumber(g, player.coins, 65, 1);
			} else {
				drawNumber(g, player.coins, 73, 1);
			}
			g.setClip(81, 1, 8, 10);
			g.drawImage(digitImages[5], 81 - 96, 1, 0);
			// The fixed 30 is the coin threshold from collectPickups, so change both together.
			drawNumber(g, 30, 109 - 19, 1);


			// One icon is drawn per maxLives, 22px apart, and collectPickups caps maxLives at 3.
			for (i = 0; i < player.maxLives; i++) {
				g.drawImage(digitImages[3], 17 + i * 22, 308, 0);
			}
			if (hasItemA) {
				g.drawImage(digitImages[6], 82, 304, 0);
			}
			if (dirty) {
				g.drawImage(digitImages[7], 106, 304, 0);
			}
			if (fading) {
				g.drawImage(digitImages[8], 130, 304, 0);
			}

			for (i = 0; i < player.level; i++) {
				g.drawImage(digitImages[4], 156 + i * 27, 304, 0);
			}

			g.setClip(0, 0, 240, 320);

			if (busy) {
				g.setColor(0xf8, 0xf8, 0xe0);
				g.fillRect(64, 96, 112, 144);
				g.drawImage(helpImage, 64, 208, 0);

				// top-left
				g.setClip(48, 80, 18, 18);
				// The right corners sit at clip x 176 while helpBackground is drawn at 140, so
				// they show image columns 36 to 53. The bottom corners likewise show rows 36 to
				// 53, and the left and top ones show 0 to 17.
				g.drawImage(helpBackground, 48, 80, 0);
				// top-right
				g.setClip(140 + 36, 80, 18, 18);
				g.drawImage(helpBackground, 140, 80, 0);
				// bottom-left
				g.setClip(48, 204 + 36, 18, 18);
				g.drawImage(helpBackground, 48, 204, 0);
				// bottom-right
				g.setClip(140 + 36, 204 + 36, 18, 18);
				g.drawImage(helpBackground, 140, 204, 0);

				// Each edge strip has a clip at 64 + 16i and the image at 46 + 16i, so it shows
				// image columns 18 to 33. Seven strips of 16px give 112px, the width of the box.
				for (i = 0; i < 7; i++) {
					g.setClip(32 + (i << 4) + 32, 80, 16, 18);
					g.drawImage(helpBackground, 14 + (i << 4) + 32, 80, 0);
					g.setClip(32 + (i << 4) + 32, 204 + 36, 16, 18);
					g.drawImage(helpBackground, 14 + (i << 4) + 32, 204, 0);
				}

				// The side strips show image rows 18 to 33 in the same way. Nine strips of 16px
				// give 144px, the height of the box.
				for (i = 0; i < 9; i++) {
					g.setClip(48, 32 + (i << 4) + 64, 18, 16);
					g.drawImage(helpBackground, 48, 14 + (i << 4) + 64, 0);
					g.setClip(140 + 36, 32 + (i << 4) + 64, 18, 16);
					g.drawImage(helpBackground, 140, 14 + (i << 4) + 64, 0);
				}

				g.setClip(0, 0, 240, 320);

				g.setColor(0x00, 0x00, 0x00);
				g.drawLine(52, 192, 220, 192);

				// help text is wrapped at 18 characters per line
				String text = helpText;
				font.stringWidth("a");
				int lineHeight = font.getHeight();
				g.setFont(font);
				// Length / 18 counts full lines. With more than two, each full line is drawn and
				// then the rest, so 60 characters give three lines of 18 and one of 6. Exactly 36
				// characters draw two lines, and 37 to 53 draw 18, 18 and the rest. Text under 18
				// characters is drawn one line lower, at 105 plus lineHeight.
				if (text.length() / 18 > 2) {
					for (int line = 0; line < text.length() / 18; line++) {
						g.drawString(text.substring(line * 18, line * 18 + 18), 57, 105 + lineHeight * line, 0);
					}
					g.drawString(text.substring(text.length() / 18 * 18, text.length()), 57,
							105 + lineHeight * (text.length() / 18), 0);
				} else if (text.length() / 18 == 2) {
					g.drawString(text.substring(0, 18), 57, 105, 0);
					if (text.length() % 18 == 0) {
						g.drawString(text.substring(18, text.length()), 57, lineHeight + 105, 0);
					} else {
						g.drawString(text.substring(18, 36), 57, lineHeight + 105, 0);
						g.drawString(text.substring(36, text.length()), 57, 105 + (lineHeight << 1), 0);
					}
				} else if (text.length() / 18 == 1) {
					g.drawString(text.substring(0, 18), 57, 105, 0);
					g.drawString(text.substring(18, text.length()), 57, lineHeight + 105, 0);
				} else if (text.length() / 18 == 0) {
					g.drawString(text.substring(0, text.length()), 57, lineHeight + 105, 0);
				}

			} else {
				if (blinking) {
					g.drawImage(continueImages[0], (240 - continueImages[0].getWidth()) / 2, 102, 0);
					// A blinkCounter % 4 of 2 or 3 moves both arrows 4px outward, so they step out
					// and back every two counts. The left arrow shows the first 16px frame of
					// continueImages[1]. The right arrow is drawn 16px left of its clip, so it
					// shows the second frame.
					if (blinkCounter % 4 != 0 && blinkCounter % 4 != 1) {
						g.setClip((240 - continueImages[0].getWidth()) / 2 - 16 - 4, 104, 16, 16);
						g.drawImage(continueImages[1],
								(240 - continueImages[0].getWidth()) / 2 - 16 - 4, 104, 0);
						g.setClip((240 - continueImages[0].getWidth()) / 2 + continueImages[0].getWidth() + 4,
								104, 16, 16);
						g.drawImage(continueImages[1],
								(240 - continueImages[0].getWidth()) / 2 - 16 + continueImages[0].getWidth() + 4,
								104, 0);
					} else {
						g.setClip((240 - continueImages[0].getWidth()) / 2 - 16, 104, 16, 16);
						g.drawImage(continueImages[1],
								(240 - continueImages[0].getWidth()) / 2 - 16, 104, 0);
						g.setClip((240 - continueImages[0].getWidth()) / 2 + continueImages[0].getWidth(), 104, 16, 16);
						g.drawImage(continueImages[1],
								(240 - continueImages[0].getWidth()) / 2 - 16 + continueImages[0].getWidth(), 104, 0);
					}
					g.setClip(0, 0, 240, 304);
					// The dialog is centred on the width of frame 0, so every frame needs that
					// width. The clip stays at height 304, so the HUD is not covered.
					g.drawImage(dialogImages[dialogFrame], (240 - dialogImages[0].getWidth()) / 2, 104, 0);
				}
			}

			// The sound prompt is painted last, so it covers the whole screen, including the HUD.
			if (confirming) {
				g.setClip(0, 0, 240, 320);

				g.setColor(0x00, 0x00, 0x00);
				g.fillRect(0, 0, 240, 320);

				g.setColor(0xff, 0xff, 0xff);
				g.drawString("Sound?", (240 - font.stringWidth("Sound?")) / 2, 20, 0);
				g.setColor(0xff, 0x00, 0x00);
				g.drawString("Yes", 10, 290, 0);
				g.setColor(0x00, 0xff, 0x00);
				g.drawString("No", 210, 290, 0);

			}

		} else if (endingLevel) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, 240, 304);
			if (endingTimer < 25) {
				g.setColor(0xff, 0x00, 0x00);
				// The bar grows 4px per tick inside a 100px outline, reaching 96px at 24. A value
				// of 25 ends the level instead.
				g.fillRect(70, 148, endingTimer << 2, 8);
				g.setColor(0xff, 0xff, 0xff);
				g.drawRect(70, 148, 100, 8);
			} else {
				if (!gameMain.gameScreen.isFacingLeft) {
					gameMain.gameScreen.direction = 2;
				} else {
					gameMain.gameScreen.direction = 4;
				}
				gameMain.gameScreen.grounded = true;
				gameMain.gameScreen.dead = true;
				endingTimer = 0;
				gameMain.gameScreen.visible = true;
				gameMain.gameScreen.thread = new Thread(gameMain.gameScreen);
				gameMain.gameScreen.thread.start();

				// Every level asset is dropped and collected before gameScreen.startGame(), so
				// that memory is free for the next screen. Afterwards player is null, so paint
				// must not reach the first branch or the player.isSelected test while it stays
				// null.
				backgroundFrames = null;
				background2 = null;
				cursorShadow = null;
				logo = null;
				tileMap2Images = null;
				tileMap = null;
				tileMap2 = null;
				frameSetA = null;
				enemyImages = null;
				bossImages = null;
				finalBossImages = null;

				background = null;
				bossFrames = null;
				player = null;
				enemies = null;

				bosses = null;
				sprites = null;


				auxSprite = null;
				enemySprites = null;
				animators = null;
				bossSprite = null;
				helpImage = null;
				helpBackground = null;
				digitImages = null;
				cursorImage = null;
				boxImage = null;
				doorImages = null;
				fireImage = null;



				imageFramesB = null;
				imageD = null;
				imageE = null;
				emptyImage = null;
				floatImage = null;
				iceImage = null;
				imageI = null;
				imageJ = null;
				imageK = null;
				imageL = null;
				flickerImage = null;
				glowImage = null;
				transitionImage = null;
				continueImages = null;
				dialogImages = null;
				overlayImage = null;
				introImages = null;


				imageO = null;
				clogImage = null;
				doorImageA = null;
				doorImageB = null;
				doorImageC = null;

				imageT = null;
				cannonImage = null;
				imageV = null;
				allImage = null;

				doorFrames = null;
				exitImages = null;

				System.gc();
				gameMain.gameScreen.startGame();
				gameMain.showScreen(gameMain.gameScreen);

				running = false;
				gameThread = null;
				endingLevel = false;
				gameMain.gameScreen.dataCache = null;
				System.gc();

				if (gameMain.gameScreen.won) {
					gameMain.gameData.playTrack("/My_Home_PS2.mid");
					gameMain.gameData.playTrack(100);
				} else {
					gameMain.gameData.stopMusic();
				}

			}
		} else if (player.isSelected) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, 240, 320);
			if (!deathSequence) {
				drawPlayer(g);
			}
		} else if (invulnerable) {
			drawTransition(g);
		} else if (deathSequence) {
			g.setColor(0x00, 0x00, 0x00);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(introImages[0], 104, 123, 0);
			g.setClip(106, 107, 32, 16);
			// deathTimer % 6 / 2 cycles 0,0,1,1,2,2 and picks a 32px frame. The +2 lines frame f
			// up with the clip at 106: deathTimer 4 puts the image at 42, so its third frame fills
			// the window.
			g.drawImage(introImages[1], 104 - ((deathTimer % 6 / 2) << 5) + 2, 107, 0);
			g.setClip(0, 0, 240, 320);
		}

	}


	/**
	 * Advances every visible, unfinished pickup. On first contact its effect applies and flipped
	 * is set. After that, originY counts up to 12 and the pickup becomes active, which hides it,
	 * so each pickup is collected once and disappears after 12 calls.
	 */
	private void collectPickups() {
		for (int i = 0; i < bossTypes[world - 1][level - 1].length; i++) {

			if (bosses[i].visible && !bosses[i].active) {
				animators[i].update();
				if (!bosses[i].flipped) {
					// keyState and lastKey serve as the player's position, with a 32x32 box
					// starting 16px left and 25px up.
					if (rectsIntersect(player.keyState - 16, player.lastKey - 25, 32, 32, bosses[i].height - 4,
							bosses[i].originX - 4, 16, 16)) {
						if (bosses[i].width == 0 || bosses[i].width == 1) {
							animators[i].setAnimation(13, 0);
							bosses[i].flipped = true;
							if (bosses[i].width == 0) {
								player.coins++;
							} else if (bosses[i].width == 1) {
								player.coins += 5;
							}
							// every 30 coins give an extra life
							if (player.coins >= 30) {
								player.coins = 0;
								if (player.lives < 9) {
									player.lives++;
								}
							}
						} else if (bosses[i].width == 2) {
							animators[i].setAnimation(13, 0);
							bosses[i].flipped = true;
							// level has no cap here. Each point adds a HUD icon 27px apart from x
							// 156, and reaching 3 sets cursorFlipped.
							player.level++;
							if (player.level == 3) {
								cursorFlipped = true;
							}
						} else if (bosses[i].width == 3) {
							animators[i].setAnimation(12, 0);
							bosses[i].flipped = true;
							if (player.maxLives < 3) {
								player.maxLives++;
							}
						} else if (bosses[i].width == 4) {
							animators[i].setAnimation(12, 0);
							bosses[i].flipped = true;
							if (player.lives < 9) {
								player.lives++;
							}
						} else if (bosses[i].width == 5) {
							// Kinds 5 to 7 skip the animation change, and their flags hide the map
							// icon and show the HUD one.
							bosses[i].flipped = true;
							hasItemA = true;
						} else if (bosses[i].width == 6) {
							bosses[i].flipped = true;
							dirty = true;
						} else if (bosses[i].width == 7) {
							bosses[i].flipped = true;
							fading = true;
						}
					}
				} else {
					// originY is reused here as a countdown and must be at most 12 when flipped is
					// set, or it never equals 12 and the pickup never finishes.
					bosses[i].originY = bosses[i].originY + 1;
					if (bosses[i].originY == 12) {
						bosses[i].originY = 0;
						bosses[i].active = true;
					}
				}
			}
		}
	}
}
