/*
 * Each test starts a new emulator running WRAPPER, goes through the portal and the sound prompt
 * into mission 1, closes the first tip and then drives the level with Emulator's key and
 * reflection helpers. The level and its player are read once per test; later checks poll their
 * fields by name, mostly with await rather than fixed sleeps. Fields come back boxed and are cast,
 * so a renamed or retyped game field fails only when the test runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

/**
 * Level jobs of mission 1 played with keys in MicroEmulator: catching, carrying and throwing,
 * pickups, getting hurt, losing a life and game over. Before doing the job with keys, a test only
 * sets up by reflection: it places the player (x and y are its box's left edge + 16 and top
 * + 25), sets a count, loads a section or wakes a second monster.
 */
public class LevelActionTest {
    /**
     * Tests keep using this object after Emulator.loadSection, which loads the new section into
     * the same level.
     */
    private Object level;
    private Object player;

    @Before
    public void startMissionOne() throws Exception {
        // Each test gets a new emulator with empty record stores, so no test carries over
        // another's progress.
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        level = Emulator.toMission(1);
        player = Emulator.get(level, "player");
        Emulator.tap('8');
        // Waiting matters because the level's loop is held while helpVisible is set, as
        // Emulator.loadSection relies on.
        Emulator.await("first tip closed", () -> !(Boolean) Emulator.get(level, "helpVisible"));
    }

    /**
     * Unlike Emulator.hold, this presses for a fixed time and does not repeat the press; its
     * effect is checked afterwards with await.
     */
    private void hold(int key, long millis) throws InterruptedException {
        Emulator.press(key);
        Thread.sleep(millis);
        Emulator.release(key);
    }

    /**
     * 0 and 1 are standing facing left and right, as Emulator.place and Emulator.hold use them; 3
     * is seen while carrying and 16 on a grab facing left.
     */
    private int action() {
        return Emulator.getInt(level, "action");
    }

    @Test
    public void catchCarryAndThrowAMonsterThatStopsAnother() throws Exception {
        Object[] enemies = (Object[]) Emulator.get(level, "enemies");
        Object walker = enemies[0];
        // The player is placed relative to the monster's x, so the monster must have finished
        // spawning first.
        Emulator.await("monster walks", () -> !(Boolean) Emulator.get(walker, "spawning"));
        Emulator.place(Emulator.getInt(walker, "x") - 40, 153);
        Emulator.press('5');
        Emulator.await("monster lifted", () -> action() == 3 && (Boolean) Emulator.get(player, "isCarrying"));
        Emulator.release('5');
        // Index 0 is the walker, enemies[0].
        assertEquals(0, Emulator.getInt(player, "carriedEnemyIndex"));
        int x = Emulator.getInt(player, "x");
        hold('6', 250);
        // While carried, the monster's x follows the player's exactly.
        Emulator.await("carried along", () -> Emulator.getInt(walker, "x") == Emulator.getInt(player, "x"));
        assertTrue(Emulator.getInt(player, "x") > x);
        // no section holds two monsters on one floor: wake a second one (a bomb) in the throw's path
        Object other = enemies[1];
        Emulator.set(other, "y", 144);
        Emulator.set(other, "x", Emulator.getInt(player, "x") + 120);
        // Clearing both spawning and inactive wakes it, 120 px ahead of the player.
        Emulator.set(other, "spawning", false);
        Emulator.set(other, "inactive", false);
        hold('5', 150);
        Emulator.await("thrown", () -> (Boolean) Emulator.get(walker, "thrown"));
        assertFalse((Boolean) Emulator.get(player, "isCarrying"));
        Emulator.await("the other stopped", () -> (Boolean) Emulator.get(other, "defeated"));
        // The throw ends with both monsters defeated, the thrown one and the one it stopped.
        assertTrue((Boolean) Emulator.get(walker, "defeated"));
    }

    /** A grab facing left keeps off a monster walking left into the player's back, as from any other monster. */
    @Test
    public void aGrabFacingLeftKeepsOffAMonsterWalkingLeft() throws Exception {
        Object walker = ((Object[]) Emulator.get(level, "enemies"))[0];
        Emulator.await("monster walks", () -> !(Boolean) Emulator.get(walker, "spawning"));
        Emulator.set(walker, "x", 760);
        Emulator.place(600, 153);
        // Action 0 turns the placed player to face left before the grab.
        Emulator.set(level, "action", 0);
        Emulator.press('5');
        Emulator.await("grab facing left", () -> action() == 16);
        Emulator.set(walker, "facing", 0);
        // Facing 0 is walking left; x 616 puts it 16 px right of the player, at the player's back.
        Emulator.set(walker, "x", 616);
        // The sleep keeps the grab held while the level checks the contact.
        Thread.sleep(150);
        Emulator.release('5');
        assertFalse((Boolean) Emulator.get(player, "isHurt"));
    }

    /** A monster walking up to either open edge of the map turns there. */
    @Test
    public void monstersTurnAtTheMapsOpenEdges() throws Exception {
        Object walker = ((Object[]) Emulator.get(level, "enemies"))[0];
        // With the loop held, only the direct walkLeft and walkRight calls below move the monster.
        Emulator.set(level, "helpVisible", true);
        Thread.sleep(200);
        Emulator.set(walker, "x", 16);
        Emulator.set(walker, "y", 272);
        walker.getClass().getMethod("walkLeft").invoke(walker);
        assertEquals(1, Emulator.getInt(walker, "facing"));
        // The right edge is 16 + mapWidth * 16 - 32; for a map 65 tiles wide that is 16 + 1040 -
        // 32 = 1024.
        Emulator.set(walker, "x", 16 + Emulator.getInt(level, "mapWidth") * 16 - 32);
        Emulator.set(walker, "y", 208);
        walker.getClass().getMethod("walkRight").invoke(walker);
        assertEquals(0, Emulator.getInt(walker, "facing"));
    }

    /** A 1-up in a section's slots starts its own animation, as the other pickups do. */
    @Test
    public void oneUpsShowTheirAnimationInEverySection() throws Exception {
        Object[] pickups = (Object[]) Emulator.get(level, "pickups");
        Object[] pickupSprites = (Object[]) Emulator.get(level, "pickupSprites");
        Method select = level.getClass().getDeclaredMethod("showStagePickups", int.class, int.class, int.class);
        select.setAccessible(true);
        // slot 7 of mission 1 section 2, slot 0 of mission 2 section 1
        for (int[] slot : new int[][] {{7, 1, 1, 2}, {0, 1, 2, 1}}) {
            // Kind 4 is the 1-up, as the pickups test below uses it; the kind is set before the
            // call so the call picks its animation.
            Emulator.set(pickups[slot[0]], "kind", 4);
            select.invoke(level, slot[1], slot[2], slot[3]);
            assertEquals(16, Emulator.getInt(pickupSprites[slot[0]], "animIndex"));
        }
    }

    @Test
    public void liftCarryAndThrowABox() throws Exception {
        Object box = ((Object[]) Emulator.get(level, "sprites"))[0];
        Emulator.place(80, 153);
        Emulator.press('5');
        Emulator.await("box lifted", () -> action() == 3 && Emulator.getInt(player, "carriedSpriteIndex") == 0);
        Emulator.release('5');
        // A smaller posY is higher; below 128 the box is over the player's head.
        Emulator.await("box overhead", () -> Emulator.getInt(box, "posY") < 128);
        int x = Emulator.getInt(box, "posX");
        hold('5', 150);
        // -1 means nothing is carried; moving more than 16 px right shows the box left the player.
        Emulator.await("box thrown", () -> Emulator.getInt(player, "carriedSpriteIndex") == -1 && Emulator.getInt(box, "posX") > x + 16);
        assertFalse((Boolean) Emulator.get(player, "isCarrying"));
    }

    @Test
    public void pickupsGiveCoinsLivesStarsHeartsAndOneUps() throws Exception {
        Emulator.set(player, "coins", 29);
        Emulator.place(612, 265);
        hold('2', 300);
        // Lives start at 2, so the 30th coin makes 3 and sets the coins back to 0.
        Emulator.await("30th coin gives a life", () -> Emulator.getInt(player, "lives") == 3);
        assertEquals(0, Emulator.getInt(player, "coins"));
        // The next place starts only once the jump has ended and action is back to 1.
        Emulator.await("landed", () -> action() == 1);
        Emulator.place(660, 265);
        hold('2', 300);
        Emulator.await("star", () -> Emulator.getInt(player, "stars") == 1);
        Emulator.await("landed", () -> action() == 1);
        Emulator.loadSection(2);
        Emulator.set(player, "hearts", 2);
        Emulator.place(920, 169);
        hold('2', 300);
        Emulator.await("heart", () -> Emulator.getInt(player, "hearts") == 3);
        // No table places a 1-up, so the heart comes back as one.
        Emulator.await("landed", () -> action() == 1);
        for (Object pickup : (Object[]) Emulator.get(level, "pickups")) {
            if (Emulator.getInt(pickup, "kind") == 3) {
                // Turning the heart (kind 3) into a 1-up also needs pickedUp and finished cleared,
                // or the taken heart would not be collected again.
                Emulator.set(pickup, "kind", 4);
                Emulator.set(pickup, "pickedUp", false);
                Emulator.set(pickup, "finished", false);
            }
        }
        int lives = Emulator.getInt(player, "lives");
        Emulator.place(920, 169);
        hold('2', 300);
        Emulator.await("1-up", () -> Emulator.getInt(player, "lives") == lives + 1);
    }

    @Test
    public void keyItemOpensItsBarrier() throws Exception {
        Emulator.loadSection(3);
        Emulator.place(720, 89);
        hold('6', 200);
        // hasKeyA stays set across the section change below.
        Emulator.await("key item taken", () -> (Boolean) Emulator.get(level, "hasKeyA"));
        Emulator.loadSection(2);
        // sprites[4] of section 2 is the barrier; opened, it stops being visible.
        Object barrier = ((Object[]) Emulator.get(level, "sprites"))[4];
        Emulator.place(80, 265);
        hold('4', 200);
        Emulator.await("barrier open", () -> !(Boolean) Emulator.get(barrier, "visible"));
    }

    @Test
    public void hazardTakesHeartsAndTheLastHeartALifeAndTheSection() throws Exception {
        Emulator.loadSection(3);
        Emulator.place(336, 265);
        // Hearts start at 3; one step on the hazard takes one.
        Emulator.await("hurt", () -> Emulator.getInt(player, "hearts") == 2);
        // the hazard is no floor: the player sinks onto the row below; the next step on it is the last heart
        Emulator.await("hurt ends", () -> !(Boolean) Emulator.get(player, "isHurt"));
        Emulator.set(player, "hearts", 1);
        Emulator.place(336, 265);
        Emulator.await("section restarts", () -> (Boolean) Emulator.get(player, "isRespawning"));
        Emulator.await("respawned", () -> !(Boolean) Emulator.get(player, "isRespawning"));
        // The last heart costs a life, 2 down to 1, and restarts section 3 at x 48 with hearts
        // back at 3.
        assertEquals(1, Emulator.getInt(player, "lives"));
        assertEquals(3, Emulator.getInt(player, "hearts"));
        assertEquals(48, Emulator.getInt(player, "x"));
        assertEquals(3, Emulator.getInt(level, "stage"));
    }

    @Test
    public void monsterTakesTheLastHeartOfTheLastLifeAndTheGameEndsAtTheMainMenu() throws Exception {
        Object walker = ((Object[]) Emulator.get(level, "enemies"))[0];
        Emulator.await("monster walks", () -> !(Boolean) Emulator.get(walker, "spawning"));
        Emulator.set(player, "lives", 1);
        Emulator.set(player, "hearts", 1);
        // Placing the player at the monster's own x makes contact at once, taking the only heart
        // of the only life.
        Emulator.place(Emulator.getInt(walker, "x"), 153);
        Emulator.await("game over", () -> (Boolean) Emulator.get(level, "deathSequence"));
        // State 2 is the main menu, which the game returns to after the death sequence.
        Emulator.awaitScreenState(2);
        Emulator.await("main menu shown", () -> Emulator.current() == Emulator.gameScreen());
    }
}
