import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Moving through mission 1 with keys in MicroEmulator: the HUD, walking, jumping, flying, the
 * line, the hook, the tips, section changes, and the whole mission from its start to its door.
 * A test only places the player (x and y are its box's left edge + 16 and top + 25), sets a
 * count or loads a section by reflection before doing the job with keys.
 */
public class LevelMoveTest {
    private Object level;
    private Object player;

    @Before
    public void startMissionOne() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        level = Emulator.toMission(1);
        player = Emulator.get(level, "player");
    }

    private void closeFirstTip() throws InterruptedException {
        Emulator.tap('8');
        Emulator.await("first tip closed", () -> !(Boolean) Emulator.get(level, "helpVisible"));
    }

    private int get(String field) {
        return Emulator.getInt(player, field);
    }

    private int x() {
        return get("x");
    }

    private int y() {
        return get("y");
    }

    private int action() {
        return Emulator.getInt(level, "action");
    }

    private boolean onGround() {
        return !(Boolean) Emulator.get(player, "isRising") && !(Boolean) Emulator.get(player, "isDescending");
    }

    /** On a line: climbing up or down, with the on-line flag set. */
    private boolean onLine() {
        return (action() == 36 || action() == 37) && (Boolean) Emulator.get(player, "isOnLine");
    }

    /** Standing on a leaf's top after climbing it. */
    private boolean onLeaf() {
        return (Boolean) Emulator.get(player, "isOnLeafTop");
    }

    private int section() {
        return Emulator.getInt(level, "stage");
    }

    private void hold(int key, String what, BooleanSupplier until) throws InterruptedException {
        Emulator.hold(key, what, until);
    }

    /** Paints the level off screen and returns each image drawn as {clip x, x, y}. */
    private static List<int[]> drawnImages() throws Exception {
        final List<int[]> drawn = new ArrayList<>();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        java.awt.Graphics2D awt = (java.awt.Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 240, 320);
        Graphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawImage(Image img, int x, int y, int anchor) {
                drawn.add(new int[] {getClipX(), x, y});
                super.drawImage(img, x, y, anchor);
            }
        };
        Method paint = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(Emulator.current(), g);
        return drawn;
    }

    /** The HUD digit drawn at this x in the top row: the digit strip is clipped to one 8 px cell. */
    private static int digitAt(List<int[]> drawn, int cellX) {
        for (int[] d : drawn) {
            if (d[0] == cellX && d[2] == 1) {
                return (cellX - d[1]) / 8;
            }
        }
        throw new AssertionError("no digit at " + cellX);
    }

    /** How many HUD icons are drawn at y from x0, step apart. */
    private static int iconsAt(List<int[]> drawn, int x0, int step, int y) {
        int n = 0;
        for (int[] d : drawn) {
            if (d[2] == y && d[1] >= x0 && (d[1] - x0) % step == 0) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void hudShowsLivesCoinsHeartsAndStars() throws Exception {
        closeFirstTip();
        List<int[]> hud = drawnImages();
        assertEquals(2, digitAt(hud, 29));
        assertEquals(0, digitAt(hud, 73));
        assertEquals(3, iconsAt(hud, 17, 22, 308));
        assertEquals(0, iconsAt(hud, 156, 27, 304));

        Emulator.set(player, "lives", 3);
        Emulator.set(player, "coins", 12);
        Emulator.set(player, "hearts", 2);
        Emulator.set(player, "stars", 1);
        hud = drawnImages();
        assertEquals(3, digitAt(hud, 29));
        assertEquals(1, digitAt(hud, 65));
        assertEquals(2, digitAt(hud, 73));
        assertEquals(2, iconsAt(hud, 17, 22, 308));
        assertEquals(1, iconsAt(hud, 156, 27, 304));
    }

    @Test
    public void walkWhileHeldAndStopOnRelease() throws Exception {
        closeFirstTip();
        hold('6', "walked right", () -> x() >= 112 + 48);
        Emulator.await("stopped", () -> action() == 1);
        int stop = x();
        Thread.sleep(200);
        assertEquals(stop, x());
        hold('4', "walked left", () -> x() <= stop - 32);
        Emulator.await("stopped", () -> action() == 0);
    }

    @Test
    public void jumpRisesAndLands() throws Exception {
        closeFirstTip();
        Emulator.tap('2');
        Emulator.await("rose", () -> y() <= 281 - 48);
        Emulator.await("landed", () -> y() == 281 && action() == 1);
        assertEquals(112, x());
    }

    @Test
    public void flyWithThreeWhileJumping() throws Exception {
        closeFirstTip();
        Emulator.press('2');
        Emulator.await("in the air", () -> action() == 23 && y() <= 281 - 16);
        Emulator.press(51);
        Emulator.await("flying", () -> action() == 31);
        int height = y();
        Emulator.await("flew right", () -> x() >= 112 + 40);
        assertEquals(height, y());
        Emulator.release(51);
        Emulator.release('2');
        Emulator.await("landed", () -> y() == 281 && action() == 1);
    }

    @Test
    public void climbTheLineUpAndDown() throws Exception {
        closeFirstTip();
        Emulator.place(1024, 281);
        hold('4', "on the line", () -> action() == 36);
        assertEquals(1000, x());
        hold('2', "climbed", () -> y() <= 281 - 48);
        int top = y();
        Thread.sleep(200);
        assertEquals(top, y());
        // The d-pad's down key (-2) climbs down too, and its release stops the climb.
        hold(-2, "climbed down", () -> y() >= top + 16);
        Emulator.await("climb stopped", () -> action() == 36);
        int bottom = y();
        Thread.sleep(200);
        assertEquals(bottom, y());
        assertEquals(36, action());
    }

    /** Climbing down a line ends standing on the floor at its foot, from where 6 gets off it. */
    @Test
    public void climbDownTheLineToItsFootAndWalkOff() throws Exception {
        closeFirstTip();
        hold('4', "on the line", () -> action() == 36);
        assertEquals(56, x());
        hold('2', "climbed", () -> y() <= 281 - 48);
        Emulator.press('8');
        Emulator.await("at the foot", () -> y() == 281);
        Thread.sleep(300);
        assertEquals(281, y());
        Emulator.release('8');
        hold('6', "off the line", () -> x() > 56 && y() == 281 && onGround() && !onLine());
    }

    /** A line caught in a rising jump holds the player, who climbs on into its trigger. */
    @Test
    public void aLineCaughtInAJumpIsClimbedIntoItsTrigger() throws Exception {
        closeFirstTip();
        Emulator.place(168, 153);
        Emulator.tap('2');
        hold('6', "caught the line", () -> onLine());
        hold('2', "section 5", () -> section() == 5);
        assertTrue(onLine());
    }

    @Test
    public void hangFromAHookTurnAndJumpOff() throws Exception {
        closeFirstTip();
        Emulator.loadSection(4);
        Emulator.place(648, 185);
        Emulator.tap('2');
        Emulator.await("hanging", () -> (Boolean) Emulator.get(player, "isHanging") && action() == 49);
        int hangY = y();
        Emulator.tap('4');
        Emulator.await("turned", () -> action() == 48);
        Thread.sleep(200);
        assertEquals(hangY, y());
        Emulator.tap('6');
        Emulator.await("turned back", () -> action() == 49);
        Emulator.press('2');
        Emulator.await("jumped off", () -> y() < hangY && !(Boolean) Emulator.get(player, "isHanging"));
        // facing right, the jump takes the right-hand flag, as a jump off a line does
        assertTrue((Boolean) Emulator.get(player, "isMovingRight"));
        assertFalse((Boolean) Emulator.get(player, "isMovingLeft"));
        Emulator.release('2');
    }

    @Test
    public void tipsShowAndAnyKeyClosesThem() throws Exception {
        assertTrue((Boolean) Emulator.get(level, "helpVisible"));
        assertTrue(Emulator.painted().contains("Press 2 at the Tip"));
        closeFirstTip();
        assertEquals(112, x());

        Emulator.loadSection(2);
        Emulator.place(176, 297);
        Emulator.tap('2');
        Emulator.await("board tip", () -> (Boolean) Emulator.get(level, "helpVisible"));
        assertTrue(Emulator.painted().contains("pick up a boomie"));
        Emulator.tap('6');
        Emulator.await("board tip closed", () -> !(Boolean) Emulator.get(level, "helpVisible"));
        assertEquals(176, x());
    }

    @Test
    public void sectionChangeKeepsLivesCoinsAndStars() throws Exception {
        closeFirstTip();
        Emulator.set(player, "lives", 3);
        Emulator.set(player, "coins", 7);
        Emulator.set(player, "stars", 1);
        Emulator.place(904, 153);
        hold('6', "on the line", () -> action() == 36);
        hold('2', "section 2", () -> section() == 2);
        assertEquals(65, Emulator.getInt(level, "mapWidth"));
        assertEquals(120, x());
        assertEquals(297, y());
        assertEquals(3, get("lives"));
        assertEquals(7, get("coins"));
        assertEquals(1, get("stars"));
    }

    /**
     * Climbing up a line into the section above arrives on that section's line; a jump to the
     * side leaves it, after which a walk-in trigger works again.
     */
    @Test
    public void aChangeOnALineArrivesOnALineAndAJumpOffLeavesIt() throws Exception {
        closeFirstTip();
        Emulator.set(level, "hasKeyA", true);
        Emulator.place(904, 153);
        hold('6', "on the line", () -> action() == 36);
        hold('2', "section 2", () -> section() == 2);
        assertTrue(onLine());
        hold('4', "off the line, on the step", () -> y() == 265 && onGround());
        assertFalse((Boolean) Emulator.get(player, "isOnLine"));
        hold('4', "section 5", () -> section() == 5);
        assertEquals(912, x());
    }

    /**
     * Walks with the key (4 or 6) to section 2's pit wall at x, then jumps out of the pit over it
     * with the key held.
     */
    private void outOfThePit(int key, int wallX) throws InterruptedException {
        int facing = key == '6' ? 1 : 0;
        hold(key, "at the pit's wall", () -> x() == wallX);
        Emulator.await("standing", () -> action() == facing);
        Emulator.press('2');
        Emulator.await("jumping", () -> action() == 22 + facing);
        hold(key, "out of the pit", () -> y() == 297 && onGround());
        Emulator.release('2');
    }

    /** Waits until the monster walks left and is left of x. */
    private static void awaitMonsterLeftOf(Object monster, int x) throws InterruptedException {
        Emulator.await("monster far left", 30, () -> {
            int before = Emulator.getInt(monster, "x");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
            int now = Emulator.getInt(monster, "x");
            return now < before && now < x;
        });
    }

    /**
     * Three stars, one each in sections 1, 2 and 4, then back through 2 to the door in 1. Lines
     * take the player between sections; each arrives on a line that a jump to the side leaves.
     * Mission 2 follows, where a walk-in trigger works from the start.
     */
    @Test
    public void missionOneFromItsStartThroughItsSectionsToTheOpenDoor() throws Exception {
        closeFirstTip();
        // Section 1: up the first leaf, down the gap to the star, up the second leaf to the line.
        hold('6', "on the first leaf", () -> y() == 145 && onLeaf());
        hold('6', "down the gap", () -> y() == 281 && onGround());
        hold('6', "under the star", () -> x() >= 648);
        Emulator.await("standing", () -> action() == 1);
        Emulator.tap('2');
        Emulator.await("first star", () -> get("stars") == 1);
        Emulator.await("landed", () -> y() == 281 && action() == 1);
        hold('6', "on the second leaf", () -> y() == 145 && x() >= 784 && onLeaf());
        hold('6', "on the line up", () -> action() == 36);
        hold('2', "section 2", () -> section() == 2);
        // Section 2: off the line, through the pit, up the long line, left to the star.
        assertTrue(onLine());
        hold('6', "off the line", () -> y() == 297 && onGround() && !onLine());
        outOfThePit('6', 576);
        hold('6', "on the long line", () -> action() == 36);
        awaitMonsterLeftOf(Array.get(Emulator.get(level, "enemies"), 2), 560);
        hold('2', "up the long line", () -> y() <= 169);
        hold('4', "second star", () -> get("stars") == 2);
        Emulator.await("landed by the star", () -> action() == 0);
        // Back onto the line, right onto the upper ledge, down into the room with the hatch.
        hold('6', "on the long line again", () -> action() == 36);
        hold('2', "up the long line", () -> y() <= 169);
        hold('6', "over the right ledge, down in the hatch's room", () -> y() == 297 && x() >= 976 && onGround());
        hold('4', "on the hatch's line", () -> action() == 36);
        hold('8', "section 4", () -> section() == 4);
        // Section 4: down the line, off it, the star past the line back up.
        assertTrue(onLine());
        hold('8', "down the line", () -> y() == 153);
        hold('6', "off the line, third star", () -> get("stars") == 3 && y() == 233 && onGround());
        assertTrue((Boolean) Emulator.get(level, "doorOpen"));
        hold('4', "on the line back", () -> action() == 36);
        hold('2', "section 2", () -> section() == 2);
        // Section 2: off the line and through the gate, left past the long line to the first.
        hold('4', "off the line, through the gate", () -> x() <= 800 && y() == 297 && onGround() && !onLine());
        hold('4', "on the long line", () -> action() == 36);
        outOfThePit('4', 448);
        hold('4', "on the first line", () -> action() == 36);
        hold('8', "section 1", () -> section() == 1);
        // Section 1: off the line, up the third leaf onto the door's ledge; 2 goes through.
        assertTrue(onLine());
        hold('6', "off the line, up the third leaf, at the door", () -> x() == 1200 && onGround() && !onLine());
        Emulator.await("standing", () -> action() == 1);
        Emulator.tap('2');
        Emulator.await("mission cleared", () -> (Boolean) Emulator.get(level, "missionCleared"));
        assertEquals(3, get("stars"));
        // Mission 2 starts off any line: with its key, the walk past barrier 1 into the trigger
        // to section 5 works at once.
        Emulator.await("mission 2 running", () -> Emulator.getInt(level, "level") == 2
                && !(Boolean) Emulator.get(level, "missionCleared"));
        assertFalse(onLine());
        Emulator.set(level, "hasKeyB", true);
        Emulator.set(player, "x", 480);
        Emulator.set(player, "y", 89);
        hold('6', "section 5", () -> section() == 5);
    }
}
