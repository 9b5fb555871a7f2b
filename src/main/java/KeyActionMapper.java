/**
 * Holds the player's position and play state, and maps action codes to animations on the game's
 * playerSprite.
 */
public final class KeyActionMapper {
	/**
	 * setActionAnimation reaches the player's AnimationPlayer through game.playerSprite on each
	 * call, so the sprite that is current at call time is the one changed.
	 */
	private GameCanvas game;
	/**
	 * Both coordinates start at 0, and nothing in this class moves them.
	 */
	public int x;
	public int y;
	/**
	 * Carried and thrown targets are each an enemy index plus a sprite index, and the constructor
	 * sets all four to -1 together.
	 */
	public int carriedEnemyIndex;
	public int carriedSpriteIndex;
	public int thrownEnemyIndex;
	public int thrownSpriteIndex;
	/**
	 * setActionAnimation neither reads nor writes facing or savedAction, so mirroring there is
	 * decided only by the action number passed in.
	 */
	public int facing;
	public int savedAction;
	/**
	 * Tick counters all start at 0; hurtTicks is not assigned in the constructor and gets 0 as the
	 * Java default.
	 */
	public int riseTicks;
	public int idleTicks;
	public int glideTicks;
	public int hurtTicks;
	public int throwRiseBonus;
	public int springRiseBonus;
	/**
	 * All state flags start false: most are set explicitly in the constructor, while isHurt,
	 * isOnLift and isOnSpring rely on the Java default.
	 */
	public boolean isRising;
	public boolean isDescending;
	public boolean isGliding;
	public boolean isMovingRight;
	public boolean isMovingLeft;
	public boolean isHurt;
	public boolean isCarrying;
	public boolean isDownThrow;
	public boolean isPathClear;
	public boolean isOnLine;
	public boolean isHanging;
	public boolean isOnLift;
	public boolean isOnSpring;
	public boolean isRidingLeaf;
	public boolean isOnLeafTop;
	public boolean isOnMovingPlatform;
	public boolean isCarriedByEnemy;
	public boolean isOnSeesaw;
	/**
	 * Hearts start at 3, and coins and stars start at 0; no method here bounds or changes these
	 * counters.
	 */
	public int lives;
	public int coins;
	public int hearts;
	public int stars;
	/**
	 * respawnTicks starts at 0 with isRespawning false, and hasToggledSwitch starts false.
	 */
	public int respawnTicks;
	public boolean isRespawning;
	public boolean hasToggledSwitch;
  
	/**
	 * A value of -1 in the carried and thrown index fields means none. Lives start at 2 out of a maximum of 3; fields
	 * not set here keep their Java defaults.
	 */
	public KeyActionMapper(GameCanvas game) {
		this.game = game;
		this.riseTicks = 0;
		this.x = 0;
		this.y = 0;
		this.carriedEnemyIndex = -1;
		this.thrownEnemyIndex = -1;
		this.carriedSpriteIndex = -1;
		this.thrownSpriteIndex = -1;
		this.facing = 0;
		this.savedAction = 0;
		this.idleTicks = 0;
		this.glideTicks = 0;
		this.throwRiseBonus = 0;
		this.springRiseBonus = 0;
		this.isRising = false;
		this.isDescending = false;
		this.isGliding = false;
		this.isMovingRight = false;
		this.isMovingLeft = false;
		this.isCarrying = false;
		this.isDownThrow = false;
		this.isHanging = false;
		this.lives = 2;
		this.coins = 0;
		this.hearts = 3;
		this.stars = 0;
		this.respawnTicks = 0;
		this.isRespawning = false;
		this.isPathClear = false;
		this.isOnLine = false;
        	this.isOnLeafTop = false;
        	this.isOnMovingPlatform = false;
        	this.isCarriedByEnemy = false;
        	this.isOnSeesaw = false;
        	this.isRidingLeaf = false;
        	this.hasToggledSwitch = false;
	}


   /**
    * Most actions come in pairs that play the same animation: the even action clears upright
    * (mirrored) and the odd action sets it. For example, 22 and 23 both play animation 11. Indices
    * reach 24, so the sprite's set needs an animationCount of at least 25. Otherwise setAnimation
    * logs and keeps the current animation.
    */
   public final void setActionAnimation(int action) {
      // Each listed action calls setAnimation, which restarts at frame 0 and resets the shared
      // tick counter even when the same animation is already playing, so calling this every tick
      // with an unchanged action keeps restarting the animation. Only modes 0 and 2 are ever
      // requested here, never 1 or 3.
      switch(action) {
      // Action 0 plays animation 0 in loop mode 0 mirrored; action 1 plays the same animation
      // upright.
      case 0:
         this.game.playerSprite.setAnimation(0, 0);
         this.game.playerSprite.upright = false;
         break;
      case 1:
         this.game.playerSprite.setAnimation(0, 0);
         this.game.playerSprite.upright = true;
         break;
      case 2:
         this.game.playerSprite.setAnimation(1, 0);
         this.game.playerSprite.upright = false;
         break;
      case 3:
         this.game.playerSprite.setAnimation(1, 0);
         this.game.playerSprite.upright = true;
         break;
      // Actions 4 and 6 have no mirrored partner and always draw upright.
      case 4:
         this.game.playerSprite.setAnimation(2, 0);
         this.game.playerSprite.upright = true;
         break;
      case 6:
         this.game.playerSprite.setAnimation(3, 0);
         this.game.playerSprite.upright = true;
         break;
      case 8:
         this.game.playerSprite.setAnimation(4, 0);
         this.game.playerSprite.upright = false;
         break;
      case 9:
         this.game.playerSprite.setAnimation(4, 0);
         this.game.playerSprite.upright = true;
         break;
      case 10:
         this.game.playerSprite.setAnimation(5, 0);
         this.game.playerSprite.upright = false;
         break;
      case 11:
         this.game.playerSprite.setAnimation(5, 0);
         this.game.playerSprite.upright = true;
         break;
      // These actions are listed only to share the default, so animation indices 6 and 7 are never
      // selected by any action.
      case 12:
      case 13:
      case 14:
      case 15:
      case 35:
      case 38:
      case 39:
      // Unlisted actions, including 5, 7 and anything above 49, leave both the animation and the
      // upright flag unchanged.
      default:
         break;
      // Mode 2 actions (16 to 21, 26 to 29, 40 to 43, 48 and 49) advance one frame per update and
      // add one to AnimationPlayer.frameTicks per step when the set has 25 animations. With a
      // 4-frame animation 8, four updates leave frameIndex at 4 and frameTicks at 4; draw then
      // wraps the frame back to 0 while frameTicks keeps counting.
      case 16:
         this.game.playerSprite.setAnimation(8, 2);
         this.game.playerSprite.upright = false;
         break;
      case 17:
         this.game.playerSprite.setAnimation(8, 2);
         this.game.playerSprite.upright = true;
         break;
      case 18:
         this.game.playerSprite.setAnimation(9, 2);
         this.game.playerSprite.upright = false;
         break;
      case 19:
         this.game.playerSprite.setAnimation(9, 2);
         this.game.playerSprite.upright = true;
         break;
      case 20:
         this.game.playerSprite.setAnimation(10, 2);
         this.game.playerSprite.upright = false;
         break;
      case 21:
         this.game.playerSprite.setAnimation(10, 2);
         this.game.playerSprite.upright = true;
         break;
      case 22:
         this.game.playerSprite.setAnimation(11, 0);
         this.game.playerSprite.upright = false;
         break;
      case 23:
         this.game.playerSprite.setAnimation(11, 0);
         this.game.playerSprite.upright = true;
         break;
      case 24:
         this.game.playerSprite.setAnimation(12, 0);
         this.game.playerSprite.upright = false;
         break;
      case 25:
         this.game.playerSprite.setAnimation(12, 0);
         this.game.playerSprite.upright = true;
         break;
      case 26:
         this.game.playerSprite.setAnimation(13, 2);
         this.game.playerSprite.upright = false;
         break;
      case 27:
         this.game.playerSprite.setAnimation(13, 2);
         this.game.playerSprite.upright = true;
         break;
      case 28:
         this.game.playerSprite.setAnimation(14, 2);
         this.game.playerSprite.upright = false;
         break;
      case 29:
         this.game.playerSprite.setAnimation(14, 2);
         this.game.playerSprite.upright = true;
         break;
      case 30:
         this.game.playerSprite.setAnimation(15, 0);
         this.game.playerSprite.upright = false;
         break;
      case 31:
         this.game.playerSprite.setAnimation(15, 0);
         this.game.playerSprite.upright = true;
         break;
      case 32:
         this.game.playerSprite.setAnimation(16, 0);
         this.game.playerSprite.upright = false;
         break;
      case 33:
         this.game.playerSprite.setAnimation(16, 0);
         this.game.playerSprite.upright = true;
         break;
      // Actions 34, 36 and 37 select single upright animations with no mirrored partner.
      case 34:
         this.game.playerSprite.setAnimation(17, 0);
         this.game.playerSprite.upright = true;
         break;
      case 36:
         this.game.playerSprite.setAnimation(18, 0);
         this.game.playerSprite.upright = true;
         break;
      case 37:
         this.game.playerSprite.setAnimation(19, 0);
         this.game.playerSprite.upright = true;
         break;
      case 40:
         this.game.playerSprite.setAnimation(20, 2);
         this.game.playerSprite.upright = false;
         break;
      case 41:
         this.game.playerSprite.setAnimation(20, 2);
         this.game.playerSprite.upright = true;
         break;
      case 42:
         this.game.playerSprite.setAnimation(21, 2);
         this.game.playerSprite.upright = false;
         break;
      case 43:
         this.game.playerSprite.setAnimation(21, 2);
         this.game.playerSprite.upright = true;
         break;
      case 44:
         this.game.playerSprite.setAnimation(22, 0);
         this.game.playerSprite.upright = false;
         break;
      case 45:
         this.game.playerSprite.setAnimation(22, 0);
         this.game.playerSprite.upright = true;
         break;
      case 46:
         this.game.playerSprite.setAnimation(23, 0);
         this.game.playerSprite.upright = false;
         break;
      case 47:
         this.game.playerSprite.setAnimation(23, 0);
         this.game.playerSprite.upright = true;
         break;
      case 48:
         this.game.playerSprite.setAnimation(24, 2);
         this.game.playerSprite.upright = false;
         break;
      case 49:
         this.game.playerSprite.setAnimation(24, 2);
         this.game.playerSprite.upright = true;
      }

   }

}
