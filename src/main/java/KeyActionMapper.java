/**
 * Holds input and play-state fields and maps key codes to animations on the game's auxSprite.
 */
public final class KeyActionMapper {
	private GameCanvas game;
	public int keyState;
	public int lastKey;
	public int pendingKey;
	public int heldKey;
	public int prevKey;
	public int queuedKey;
	public int actionId;
	public int stage;
	public int direction;
	public int hitCount;
	public int comboCount;
	public int timer;
	public int elapsed;
	public int speed;
	public boolean isPaused;
	public boolean isFrozen;
	public boolean isJumping;
	public boolean isFalling;
	public boolean isAttacking;
	public boolean isHurt;
	public boolean isDead;
	public boolean isWon;
	public boolean isOnGround;
	public boolean isFacingLeft;
	public boolean isShielded;
	public boolean isInvincible;
	public boolean isSoundOn;
	public boolean isDashing;
	public boolean isClimbing;
	public boolean isSwimming;
	public boolean isCharging;
	public boolean isSpawned;
	public int lives;
	public int coins;
	public int maxLives;
	public int level;
	public int phase;
	public boolean isSelected;
	public boolean isLocked;
  
	/**
	 * A value of -1 in the key fields means no key. Lives start at 2 out of a maximum of 3; fields
	 * not set here keep their Java defaults.
	 */
	public KeyActionMapper(GameCanvas game) {
		this.game = game;
		this.direction = 0;
		this.keyState = 0;
		this.lastKey = 0;
		this.pendingKey = -1;
		this.prevKey = -1;
		this.heldKey = -1;
		this.queuedKey = -1;
		this.actionId = 0;
		this.stage = 0;
		this.hitCount = 0;
		this.comboCount = 0;
		this.elapsed = 0;
		this.speed = 0;
		this.isPaused = false;
		this.isFrozen = false;
		this.isJumping = false;
		this.isFalling = false;
		this.isAttacking = false;
		this.isDead = false;
		this.isWon = false;
		this.isShielded = false;
		this.lives = 2;
		this.coins = 0;
		this.maxLives = 3;
		this.level = 0;
		this.phase = 0;
		this.isSelected = false;
		this.isOnGround = false;
		this.isFacingLeft = false;
        	this.isClimbing = false;
        	this.isSwimming = false;
        	this.isCharging = false;
        	this.isSpawned = false;
        	this.isDashing = false;
        	this.isLocked = false;
	}


   /**
    * Most keys come in pairs that play the same animation: the even key clears upright (mirrored)
    * and the odd key sets it. For example, 22 and 23 both play animation 11. Indices reach 24, so
    * the sprite's set needs an animationCount of at least 25. Otherwise setAnimation logs and keeps the
    * current animation.
    */
   public final void handleKey(int key) {
      switch(key) {
      case 0:
         this.game.auxSprite.setAnimation(0, 0);
         this.game.auxSprite.upright = false;
         break;
      case 1:
         this.game.auxSprite.setAnimation(0, 0);
         this.game.auxSprite.upright = true;
         break;
      case 2:
         this.game.auxSprite.setAnimation(1, 0);
         this.game.auxSprite.upright = false;
         break;
      case 3:
         this.game.auxSprite.setAnimation(1, 0);
         this.game.auxSprite.upright = true;
         break;
      // Keys 4 and 6 have no mirrored partner and always draw upright.
      case 4:
         this.game.auxSprite.setAnimation(2, 0);
         this.game.auxSprite.upright = true;
         break;
      case 6:
         this.game.auxSprite.setAnimation(3, 0);
         this.game.auxSprite.upright = true;
         break;
      case 8:
         this.game.auxSprite.setAnimation(4, 0);
         this.game.auxSprite.upright = false;
         break;
      case 9:
         this.game.auxSprite.setAnimation(4, 0);
         this.game.auxSprite.upright = true;
         break;
      case 10:
         this.game.auxSprite.setAnimation(5, 0);
         this.game.auxSprite.upright = false;
         break;
      case 11:
         this.game.auxSprite.setAnimation(5, 0);
         this.game.auxSprite.upright = true;
         break;
      case 12:
      case 13:
      case 14:
      case 15:
      case 35:
      case 38:
      case 39:
      // Unlisted keys, including 5, 7 and anything above 49, leave both the animation and the
      // upright flag unchanged.
      default:
         break;
      // Animations 8 to 10, 13, 14, 20, 21 and 24 use mode 2, which counts ticks; all others loop
      // in mode 0.
      case 16:
         this.game.auxSprite.setAnimation(8, 2);
         this.game.auxSprite.upright = false;
         break;
      case 17:
         this.game.auxSprite.setAnimation(8, 2);
         this.game.auxSprite.upright = true;
         break;
      case 18:
         this.game.auxSprite.setAnimation(9, 2);
         this.game.auxSprite.upright = false;
         break;
      case 19:
         this.game.auxSprite.setAnimation(9, 2);
         this.game.auxSprite.upright = true;
         break;
      case 20:
         this.game.auxSprite.setAnimation(10, 2);
         this.game.auxSprite.upright = false;
         break;
      case 21:
         this.game.auxSprite.setAnimation(10, 2);
         this.game.auxSprite.upright = true;
         break;
      case 22:
         this.game.auxSprite.setAnimation(11, 0);
         this.game.auxSprite.upright = false;
         break;
      case 23:
         this.game.auxSprite.setAnimation(11, 0);
         this.game.auxSprite.upright = true;
         break;
      case 24:
         this.game.auxSprite.setAnimation(12, 0);
         this.game.auxSprite.upright = false;
         break;
      case 25:
         this.game.auxSprite.setAnimation(12, 0);
         this.game.auxSprite.upright = true;
         break;
      case 26:
         this.game.auxSprite.setAnimation(13, 2);
         this.game.auxSprite.upright = false;
         break;
      case 27:
         this.game.auxSprite.setAnimation(13, 2);
         this.game.auxSprite.upright = true;
         break;
      case 28:
         this.game.auxSprite.setAnimation(14, 2);
         this.game.auxSprite.upright = false;
         break;
      case 29:
         this.game.auxSprite.setAnimation(14, 2);
         this.game.auxSprite.upright = true;
         break;
      case 30:
         this.game.auxSprite.setAnimation(15, 0);
         this.game.auxSprite.upright = false;
         break;
      case 31:
         this.game.auxSprite.setAnimation(15, 0);
         this.game.auxSprite.upright = true;
         break;
      case 32:
         this.game.auxSprite.setAnimation(16, 0);
         this.game.auxSprite.upright = false;
         break;
      case 33:
         this.game.auxSprite.setAnimation(16, 0);
         this.game.auxSprite.upright = true;
         break;
      // Keys 34, 36 and 37 select single upright animations with no mirrored partner.
      case 34:
         this.game.auxSprite.setAnimation(17, 0);
         this.game.auxSprite.upright = true;
         break;
      case 36:
         this.game.auxSprite.setAnimation(18, 0);
         this.game.auxSprite.upright = true;
         break;
      case 37:
         this.game.auxSprite.setAnimation(19, 0);
         this.game.auxSprite.upright = true;
         break;
      case 40:
         this.game.auxSprite.setAnimation(20, 2);
         this.game.auxSprite.upright = false;
         break;
      case 41:
         this.game.auxSprite.setAnimation(20, 2);
         this.game.auxSprite.upright = true;
         break;
      case 42:
         this.game.auxSprite.setAnimation(21, 2);
         this.game.auxSprite.upright = false;
         break;
      case 43:
         this.game.auxSprite.setAnimation(21, 2);
         this.game.auxSprite.upright = true;
         break;
      case 44:
         this.game.auxSprite.setAnimation(22, 0);
         this.game.auxSprite.upright = false;
         break;
      case 45:
         this.game.auxSprite.setAnimation(22, 0);
         this.game.auxSprite.upright = true;
         break;
      case 46:
         this.game.auxSprite.setAnimation(23, 0);
         this.game.auxSprite.upright = false;
         break;
      case 47:
         this.game.auxSprite.setAnimation(23, 0);
         this.game.auxSprite.upright = true;
         break;
      case 48:
         this.game.auxSprite.setAnimation(24, 2);
         this.game.auxSprite.upright = false;
         break;
      case 49:
         this.game.auxSprite.setAnimation(24, 2);
         this.game.auxSprite.upright = true;
      }

   }

}
