import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Objects of mission 4 played with keys in MicroEmulator: switches and the blocks they show, a
 * weight held down by a box, and three switches hit in time. Before doing the job with keys, a
 * test only sets up by reflection: it loads a section, places the player (x and y are its
 * box's left edge + 16 and top + 25) or puts a box down.
 */
public class ObjectTest {
    private Object level;
    private Object player;

    @Before
    public void startMissionFour() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        Arrays.fill((int[]) Emulator.get(Emulator.gameScreen(), "missionStatus"), 0);
        level = Emulator.toMission(4);
        player = Emulator.get(level, "player");
        Emulator.tap('8');
        Emulator.await("first tip closed", () -> !(Boolean) Emulator.get(level, "helpVisible"));
    }

    private Object sprite(int index) {
        return ((Object[]) Emulator.get(level, "sprites"))[index];
    }

    private int x() {
        return Emulator.getInt(player, "x");
    }

    private int y() {
        return Emulator.getInt(player, "y");
    }

    private boolean standing() {
        int action = Emulator.getInt(level, "action");
        return action == 0 || action == 1;
    }

    /** Waits until the player stands, presses 5 (use) and waits until the player stands again. */
    private void use() throws InterruptedException {
        Emulator.await("standing", this::standing);
        Emulator.press('5');
        Emulator.await("used", () -> Emulator.getInt(level, "action") / 2 == 8);
        Thread.sleep(100);
        Emulator.release('5');
        Emulator.await("standing", this::standing);
    }

    /** Jumps with the direction key held through the rise, then waits to stand at y y. */
    private void jump(int direction, int y) throws InterruptedException {
        Emulator.await("standing", this::standing);
        Emulator.press('2');
        Emulator.press(direction);
        Thread.sleep(300);
        // a busy machine runs fewer ticks in that time: the keys stay down until the rise passes y
        Emulator.await("risen past " + y, () -> y() < y);
        Emulator.release(direction);
        Emulator.release('2');
        Emulator.await("landed at " + y, () -> y() == y && standing());
    }

    /**
     * The first room's way out is five rows up: the switch at its far end shows the block that
     * makes the step to the ledge of the exit to section 2.
     */
    @Test
    public void aSwitchShowsTheBlockThatLeadsOutOfTheFirstRoom() throws Exception {
        Object block = sprite(1);
        assertEquals(0, Emulator.getInt(block, "width"));
        Emulator.hold('6', "by the switch", () -> x() >= 480 && y() == 265);
        use();
        Emulator.await("block shown", () -> Emulator.getInt(block, "width") == 32);
        Emulator.hold('4', "by the block", () -> x() <= 432);
        jump('4', 217);
        jump('6', 185);
        Emulator.hold('6', "section 2", () -> Emulator.getInt(level, "stage") == 2);
    }

    /** Facing left or right, a press of section 2's switch swaps the same blocks. */
    @Test
    public void aSwitchPressedFacingLeftSwapsTheSameBlocks() throws Exception {
        Emulator.loadSection(2);
        Emulator.await("block 5 shown", () -> Emulator.getInt(sprite(3), "width") == 0
                && Emulator.getInt(sprite(5), "width") == 32);
        Emulator.place(744, 377);
        Emulator.set(level, "action", 0);
        use();
        Emulator.await("blocks swapped", () -> Emulator.getInt(sprite(3), "width") == 32);
        assertEquals(32, Emulator.getInt(sprite(4), "width"));
        assertEquals(0, Emulator.getInt(sprite(5), "width"));
    }

    /** A box dropped on the weight keeps its door open after the player walks off through it. */
    @Test
    public void aBoxOnTheWeightHoldsItsDoorOpen() throws Exception {
        Emulator.loadSection(2);
        Object box = sprite(6);
        Object weight = sprite(7);
        Emulator.place(488, 153);
        Emulator.set(box, "posX", 512);
        Emulator.set(box, "posY", 136);
        Emulator.press('5');
        Emulator.await("box lifted", () -> Emulator.getInt(player, "carriedSpriteIndex") == 6);
        Emulator.release('5');
        Emulator.await("carrying", () -> Emulator.getInt(level, "action") == 3);
        assertFalse((Boolean) Emulator.get(weight, "locked"));
        Emulator.press('2');
        Thread.sleep(150);
        Emulator.release('2');
        Emulator.tap('2');
        Emulator.await("box on the weight", () -> (Boolean) Emulator.get(weight, "locked"));
        Emulator.hold('6', "through the door", () -> x() >= 640);
        assertTrue((Boolean) Emulator.get(sprite(8), "pushing"));
    }

    /** The three switches of section 6, hit one after another, lock and open their door. */
    @Test
    public void threeSwitchesHitInTimeOpenTheirDoor() throws Exception {
        Emulator.loadSection(6);
        Emulator.place(408, 249);
        use();
        Emulator.hold('6', "by the second switch", () -> x() >= 440);
        use();
        Emulator.hold('6', "by the third switch", () -> x() >= 472);
        use();
        Emulator.await("door open", () -> (Boolean) Emulator.get(sprite(40), "pushing"));
        for (int i = 37; i <= 39; i++) {
            assertEquals(32, Emulator.getInt(sprite(i), "bounceCount"));
        }
    }
}
