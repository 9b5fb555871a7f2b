import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * A mission's pause menu, its exit door and the boss of mission 6, played with keys in
 * MicroEmulator.
 */
public class MissionTest {

    private static Object level;

    private static boolean flag(String name) {
        return (Boolean) Emulator.get(level, name);
    }

    private static Object music() {
        return Emulator.get(Emulator.get(Emulator.midlet(), "musicPlayer"), "player");
    }

    private static int[] missions() {
        return (int[]) Emulator.get(Emulator.gameScreen(), "missionStatus");
    }

    /** Starts the game again on the saved progress, as far as the game screen. */
    private static void restartGame() throws Exception {
        Emulator.restart();
        Emulator.await("portal menu", () -> Emulator.current().getClass().getName().equals("MenuCanvas"));
        Emulator.tap('5');
        Emulator.await("game screen", () -> Emulator.gameScreen() != null);
    }

    @Test
    public void pauseMenu() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        level = Emulator.toMission(1);
        Object player = Emulator.get(level, "player");
        int x = Emulator.getInt(player, "x");
        Emulator.tap('5');
        Emulator.await("first tip closed", () -> !flag("helpVisible"));
        // continue
        Emulator.tap(6);
        Emulator.await("menu open", () -> flag("pauseMenuOpen"));
        Emulator.tap('5');
        Emulator.await("menu closed", () -> !flag("pauseMenuOpen"));
        // walk, then reset map
        Emulator.press('6');
        Emulator.await("walked", () -> Emulator.getInt(player, "x") > x + 32);
        Emulator.release('6');
        Emulator.tap(6, '8', '5');
        Emulator.await("reset", () -> !flag("pauseMenuOpen") && Emulator.getInt(Emulator.get(level, "player"), "x") == x);
        // settings: music on, then off
        Emulator.tap(6, '8', '8', '5', '5');
        Emulator.await("music on", () -> (Boolean) Emulator.get(Emulator.gameScreen(), "soundOn") && music() != null);
        Emulator.tap('5', -7);
        Emulator.await("music off", () -> !(Boolean) Emulator.get(Emulator.gameScreen(), "soundOn") && music() == null);
        // help, Back returns to the level
        Emulator.tap('8', '5');
        Emulator.await("help form", () -> "help".equals(Emulator.current().getTitle()));
        Emulator.command("Back");
        Emulator.await("level again", () -> Emulator.current() == level);
        // a pause and resume (a call, another application) comes back to the level
        MIDletAccess access = MIDletBridge.getMIDletAccess(Emulator.midlet());
        access.pauseApp();
        access.startApp();
        Thread.sleep(300);
        assertTrue(Emulator.current() == level);
        // back to menu
        Emulator.tap('8', '5');
        Emulator.awaitScreenState(2);
        Emulator.await("main menu shown", () -> Emulator.current() == Emulator.gameScreen());
    }

    @Test
    public void threeStarsOpenTheDoorThatClearsTheMission() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        level = Emulator.toMission(1);
        Emulator.tap('5');
        Emulator.await("first tip closed", () -> !flag("helpVisible"));
        Object player = Emulator.get(level, "player");
        // two stars taken; the third floats over the floor at x 656
        Emulator.set(player, "stars", 2);
        Emulator.set(player, "x", 660);
        Emulator.set(player, "y", 281);
        Emulator.await("standing", () -> Emulator.getInt(level, "action") <= 1);
        Emulator.press('2');
        Emulator.await("door open", () -> flag("doorOpen"));
        Emulator.release('2');
        // at the door, standing
        Emulator.set(player, "x", 1200);
        Emulator.set(player, "y", 217);
        Emulator.await("standing", () -> Emulator.getInt(level, "action") <= 1);
        Emulator.tap('2');
        Emulator.await("mission 2 running", () -> Emulator.getInt(level, "level") == 2 && !flag("missionCleared"));
        // saved: mission 1 cleared, mission 2 open, also in the game started again
        restartGame();
        assertEquals(2, missions()[0]);
        assertEquals(0, missions()[1]);
    }

    @Test
    public void thrownMonsterBeatsTheBossThenTheEndingPlays() throws Exception {
        Emulator.start("WRAPPER");
        Emulator.toMainMenu(-7);
        Arrays.fill(missions(), 0);
        level = Emulator.toMission(6);
        Object player = Emulator.get(level, "player");
        Object boss = Emulator.get(level, "boss");
        Object monster = ((Object[]) Emulator.get(level, "enemies"))[0];
        Object[] pillars = (Object[]) Emulator.get(level, "sprites");
        // catch the monster that hovers in front of the player: jump, then 5
        Emulator.await("monster low", () -> Emulator.getInt(monster, "y") >= 176);
        Emulator.press('2');
        Thread.sleep(150);
        Emulator.press('5');
        Emulator.await("caught", () -> Emulator.getInt(player, "carriedEnemyIndex") == 0);
        Emulator.release('5');
        Emulator.release('2');
        Emulator.await("landed carrying", () -> Emulator.getInt(level, "action") / 2 == 1);
        // the boss's last life; wait on the ledge right of its lanes until it rises in one, then
        // stand on the edge of the pillar left of it
        Emulator.set(boss, "lives", 1);
        Emulator.set(player, "x", 368);
        Emulator.set(player, "y", 249);
        Emulator.await("boss rising beside a pillar", 40, () -> {
            int lane = Emulator.getInt(boss, "lane");
            int h = Emulator.getInt(boss, "emergeTicks");
            return Emulator.getInt(boss, "currentState") == 0 && h >= 20 && h < 40 && lane > 0
                    && Emulator.getInt(pillars[lane - 1], "width") > 0;
        });
        Emulator.set(player, "x", Emulator.getInt(boss, "x") - 11);
        Emulator.set(player, "y", 249);
        // it stops under the pillar tops: jump, and drop the monster onto it
        Emulator.await("boss waiting", () -> Emulator.getInt(boss, "emergeTicks") >= 48);
        Emulator.tap('2');
        // dropped from 225 (or 217) it lands on the boss's top; from 209 it would meet its side
        for (int i = 0; i < 1000 && Emulator.getInt(player, "y") > 233; i++) {
            Thread.sleep(2);
        }
        Emulator.tap('2');
        Emulator.await("boss hit", () -> Emulator.getInt(boss, "lives") == 0);
        Emulator.await("ending story", 40, () -> Emulator.getInt(Emulator.gameScreen(), "screenState") == 4
                && Emulator.current() == Emulator.gameScreen());
        assertTrue((Boolean) Emulator.get(Emulator.gameScreen(), "useAlternateStory"));
        for (int i = 0; i < 20 && Emulator.getInt(Emulator.gameScreen(), "screenState") == 4; i++) {
            Emulator.tap('5');
            Thread.sleep(50);
        }
        Emulator.awaitScreenState(5);
        Emulator.awaitScreenState(0);
        restartGame();
        assertEquals(2, missions()[5]);
    }
}
