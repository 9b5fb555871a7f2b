/*
 * JUnit tests that drive the game's own menus in MicroEmulator through the shared Emulator helper:
 * each test starts the MIDlet fresh, sends key taps, waits on named conditions, and reads or
 * writes game fields by name. The helpers here sit on top of that. settle lines the test up with
 * the display's event queue, so checks of painted text only run after earlier taps were handled.
 * marks repaints the game screen into an offscreen image to record where the mission marker sheet
 * is drawn. awaitMission checks that a level really loaded and runs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game's own menus (GameCanvas2) played with keys in MicroEmulator: sound prompt, main menu,
 * story, mission map and the progress it shows.
 */
public class MenuTest {

    private static Object screen() {
        return Emulator.gameScreen();
    }

    private static void awaitMenuShown() throws InterruptedException {
        // Screen state 2 alone is not enough before sending keys; the game screen must also be the
        // displayable shown, so both are waited for.
        Emulator.awaitScreenState(2);
        Emulator.await("menu shown", () -> Emulator.current() == screen());
    }

    private static void awaitPainted(String text) throws InterruptedException {
        // Settling first means the text is looked for only after the keys already tapped were
        // handled, not in a frame painted before them.
        settle();
        Emulator.await(text, () -> Emulator.painted().contains(text));
    }

    /** Waits until the key events sent so far have been handled. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the countdown behind the events already pending on the display, so
        // the latch opens only after they ran.
        Display.getDisplay(Emulator.midlet()).callSerially(done::countDown);
        // The ten second bound fails the test instead of letting it hang when the event thread is
        // stuck.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** From the main menu: Start, Mission map. */
    private static void openMap() throws InterruptedException {
        Emulator.tap(-7, '5', '8', '5');
        Emulator.awaitScreenState(6);
    }

    /** The map's mission markers as painted: "node x:image x" (the image x picks open or cleared). */
    private static List<String> marks() throws Exception {
        // Only drawImage calls given this exact frame, the marker sheet, are recorded; other
        // images are drawn without a record.
        Object sheet = ((Object[]) Emulator.get(screen(), "missionMapFrames"))[2];
        List<String> at = new ArrayList<String>();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        java.awt.Graphics2D awt = (java.awt.Graphics2D) image.getImage().getGraphics();
        // The clip covers the whole 240x320 image, so any clip x recorded comes from the clip the
        // paint code sets for a marker.
        awt.setClip(0, 0, 240, 320);
        // The override records the clip x and image x before still drawing, so painting runs
        // exactly as it would unrecorded.
        Graphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawImage(Image img, int x, int y, int anchor) {
                if (img == sheet) {
                    at.add(getClipX() + ":" + x);
                }
                super.drawImage(img, x, y, anchor);
            }
        };
        // Canvas.paint is protected, so it is called through reflection with the offscreen
        // Graphics instead of waiting for a display repaint.
        Method paint = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(screen(), g);
        return at;
    }

    /** Waits for the loading bar, then for the mission's level to run, and checks what it loaded. */
    private static Object awaitMission(int mission) throws InterruptedException {
        Emulator.awaitScreenState(1);
        Emulator.await("mission " + mission + " running",
                () -> Emulator.current() == Emulator.level() && (Boolean) Emulator.get(Emulator.level(), "active"));
        Object level = Emulator.level();
        assertEquals(mission, Emulator.getInt(level, "level"));
        // A null in any of these fields means the level data was not loaded, and the field name
        // becomes the failure message.
        for (String loaded : new String[] {"player", "enemies", "pickups", "sprites", "doorImage"}) {
            assertNotNull(loaded, Emulator.get(level, loaded));
        }
        assertTrue(((Thread) Emulator.get(level, "gameThread")).isAlive());
        // and it paints without an exception
        Emulator.painted();
        return level;
    }

    /** Pause menu, up to its last entry "back to menu", select. */
    private static void backToMenu() throws InterruptedException {
        Emulator.tap(-6, '2', '5');
        awaitMenuShown();
    }

    @Test
    public void soundYesLoopsTheMusicAndNoStopsIt() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.await("portal menu", () -> Emulator.current().getClass().getName().equals("MenuCanvas"));
        // '5' on the portal menu leads to state 8, the sound prompt.
        Emulator.tap('5');
        Emulator.awaitScreenState(8);
        awaitPainted("Sound?");
        // Answering yes passes through state 0 to the main menu, state 2, with the music looping.
        Emulator.tap('5');
        Emulator.awaitScreenState(0);
        Emulator.awaitScreenState(2);
        Object music = Emulator.get(Emulator.midlet(), "musicPlayer");
        // The loop thread is kept now so its end can be awaited after sound is turned off.
        Thread loop = (Thread) Emulator.get(music, "loopThread");
        assertTrue((Boolean) Emulator.get(screen(), "soundOn"));
        assertTrue((Boolean) Emulator.get(music, "looping"));
        assertTrue(loop.isAlive());

        Emulator.tap('8', '5');
        Emulator.awaitScreenState(8);
        // The sound prompt is reopened from the main menu, and -7 declines it this time.
        Emulator.tap(-7);
        Emulator.awaitScreenState(2);
        assertFalse((Boolean) Emulator.get(screen(), "soundOn"));
        Emulator.await("music loop ended", () -> !loop.isAlive());
        assertFalse((Boolean) Emulator.get(music, "looping"));
    }

    @Test
    public void mainMenuWrapsAndShowsItsScreens() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        // Two steps up from the top entry wrap round to About, which is checked by its title.
        Emulator.tap('2', '2', '5');
        Emulator.await("About", () -> "About".equals(Emulator.current().getTitle()));
        Emulator.command("Back");
        awaitMenuShown();

        Emulator.tap('8', '8', '5');
        Emulator.await("submenu", () -> (Boolean) Emulator.get(screen(), "subMenuOpen"));
        Emulator.tap(-7, '8', '8', '5');
        Emulator.await("help", () -> "help".equals(Emulator.current().getTitle()));
        Emulator.command("Back");
        awaitMenuShown();

        // The final selection ends on the mission map, state 6.
        Emulator.tap('2', '2', '5', '2', '5');
        Emulator.awaitScreenState(6);
    }

    @Test
    public void storyPlaysLineByLineThenLoadsMissionOne() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        Emulator.tap('5', '5');
        Emulator.awaitScreenState(4);
        awaitPainted("good!I finally escaped");
        Emulator.tap('5');
        awaitPainted("please wait");
        // Thirteen taps, for i from 2 to 14, step through the middle lines of the story.
        for (int i = 2; i < 15; i++) {
            Emulator.tap('5');
        }
        awaitPainted("ok,but take care");
        Emulator.tap('5');
        awaitMission(1);
    }

    /** After the won game's ending story, Story is the opening one again and starts mission 1. */
    @Test
    public void afterTheEndingStoryStartsTheGameAgain() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        // as beating mission 6, chosen on the map, leaves them
        Emulator.set(screen(), "useAlternateStory", true);
        Emulator.set(screen(), "missionNumber", 6);
        Emulator.tap('5', '5');
        Emulator.awaitScreenState(4);
        awaitPainted("kill it over.");
        // Twenty taps run past the ending story's last line, and states 5, 0 and 2 then follow in
        // that order.
        for (int i = 0; i < 20; i++) {
            Emulator.tap('5');
        }
        Emulator.awaitScreenState(5);
        Emulator.awaitScreenState(0);
        Emulator.awaitScreenState(2);
        // Story again shows the opening text, not the ending one.
        Emulator.tap('5', '5');
        Emulator.awaitScreenState(4);
        awaitPainted("good!I finally escaped");
        for (int i = 0; i < 15; i++) {
            Emulator.tap('5');
        }
        awaitMission(1);
    }

    @Test
    public void mapWalksOpenMissionsAndLoadsEachOne() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        openMap();
        // At the start only mission 1's marker is drawn, with the sheet at the clip's own x, 53.
        assertEquals(Arrays.asList("53:53"), marks());
        // With only mission 1 open, all four moves stay on it.
        Emulator.tap('8', '6', '2', '4');
        awaitPainted("Mission 1");

        int[] states = (int[]) Emulator.get(screen(), "missionStatus");
        // The array is written in place, so the next paint shows five cleared missions (2) and an
        // open sixth (0) without any key.
        System.arraycopy(new int[] {2, 2, 2, 2, 2, 0}, 0, states, 0, 6);
        // Each cleared marker draws its sheet 24 pixels left of its clip, for example 53 and 29.
        assertEquals(Arrays.asList("53:29", "73:49", "101:77", "121:97", "106:82", "83:67"), marks());
        Emulator.tap('8', '6', '8', '6', '8');
        awaitPainted("Mission 6");
        // '8' on mission 6 wraps to mission 1, and '2' then '4' from there reach mission 5.
        Emulator.tap('8');
        awaitPainted("Mission 1");
        Emulator.tap('2', '4');
        awaitPainted("Mission 5");

        // With mission 6 set to 1, '8' no longer leaves mission 5; the state is set back to 0
        // afterwards.
        states[5] = 1;
        Emulator.tap('8');
        awaitPainted("Mission 5");
        states[5] = 0;
        Emulator.tap(-7);
        awaitMenuShown();
        // mission 1 last: its first tip would take the pause key
        for (int mission : new int[] {2, 3, 4, 5, 6, 1}) {
            openMap();
            // Each '8' moves the selection one mission on from mission 1, so mission - 1 presses
            // select that mission.
            for (int i = 1; i < mission; i++) {
                Emulator.tap('8');
            }
            Emulator.tap('5');
            awaitMission(mission);
            if (mission != 1) {
                backToMenu();
            }
        }
    }

    @Test
    public void aClearedMissionOpensTheNextOnTheMapAlsoAfterARestart() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        openMap();
        Emulator.tap('5');
        Object level = awaitMission(1);
        Emulator.tap('5');
        Emulator.await("first tip closed", () -> !(Boolean) Emulator.get(level, "helpVisible"));
        // three stars taken, the player on the floor under the door (1184,192)
        Object player = Emulator.get(level, "player");
        Emulator.set(player, "x", 1184);
        Emulator.set(player, "y", 217);
        // With the door marked open, '2' at the door clears the mission and loads mission 2.
        Emulator.set(level, "doorOpen", true);
        Emulator.tap('2');
        Emulator.await("mission 2 running", () -> Emulator.getInt(level, "level") == 2
                && !(Boolean) Emulator.get(level, "missionCleared"));
        // After clearing, mission 1 is 2, mission 2 is 0 and missions 3 to 6 stay 1.
        assertArrayEquals(new int[] {2, 0, 1, 1, 1, 1}, (int[]) Emulator.get(screen(), "missionStatus"));
        backToMenu();
        assertMissionOneClearedAndTwoOpen();
        // The same markers are expected after a restart, so the progress must come from saved data
        // and not only from memory.
        Emulator.restart();
        Emulator.toMainMenu(-7);
        assertMissionOneClearedAndTwoOpen();
    }

    private static void assertMissionOneClearedAndTwoOpen() throws Exception {
        openMap();
        // Mission 1 shows the cleared offset (53 to 29) and mission 2 is drawn at its clip x, 73.
        assertEquals(Arrays.asList("53:29", "73:73"), marks());
        Emulator.tap('8');
        awaitPainted("Mission 2");
    }
}
