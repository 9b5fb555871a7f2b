/*
 * Drives the portal menu and the game it launches through key taps and soft commands in
 * MicroEmulator, and checks each screen by its title, class name or painted text. Every test
 * starts from a fresh WRAPPER run with the selection on Start, so each key sequence counts rows
 * from Start. The await helpers poll until a screen shows up instead of relying on fixed delays,
 * which keeps the tests tolerant of a slow emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The portal menu that WRAPPER opens, driven by keys in MicroEmulator. Rows: Start, Login, Help,
 * Exit; 8 moves down, 2 up, 5 activates.
 */
public class PortalTest {

    /**
     * A new WRAPPER run for each test means no name is signed in yet and the selection starts on
     * Start.
     */
    @Before
    public void startWithNoAccount() throws Exception {
        Emulator.start("WRAPPER");
        awaitMenu();
    }

    /**
     * The screen is recognised by its class name as a string, not by a class reference.
     */
    private static void awaitMenu() throws InterruptedException {
        Emulator.await("portal menu", () -> Emulator.current().getClass().getName().equals("MenuCanvas"));
    }

    private static void awaitTitle(String title) throws InterruptedException {
        Emulator.await(title, () -> title.equals(Emulator.current().getTitle()));
    }

    /**
     * Waits for the menu first, so the painted-text check runs against the menu and not against a
     * screen that is still closing.
     */
    private static void awaitPainted(String text) throws InterruptedException {
        awaitMenu();
        Emulator.await(text, () -> Emulator.painted().contains(text));
    }

    /**
     * A single 8 moves from Start to Login, so this only works while the selection is still on
     * Start; the name goes into the form's first item before OK submits it.
     */
    private static void login(String name) throws Exception {
        Emulator.tap('8', '5');
        awaitTitle("Login");
        ((TextField) ((Form) Emulator.current()).get(0)).setString(name);
        Emulator.command("OK");
    }

    @Test
    public void upAndDownMoveTheSelection() throws Exception {
        // Three downs reach Exit and one up returns to Help, so reaching Help shows that both
        // directions move the selection.
        Emulator.tap('8', '8', '8', '2', '5');
        awaitTitle("Help");
    }

    @Test
    public void startOpensTheGameLogoThenTheSoundPrompt() throws Exception {
        Emulator.tap('5');
        // Screen state 7 is the logo shown by GameCanvas2, and state 8 is the sound prompt that
        // follows it.
        Emulator.awaitScreenState(7);
        assertEquals("GameCanvas2", Emulator.current().getClass().getName());
        Emulator.awaitScreenState(8);
    }

    /** GameMain started as the MIDlet itself, with no portal to set it up, shows the game too. */
    @Test
    public void gameMainStartedAloneOpensTheGame() throws Exception {
        Emulator.start("GameMain");
        Emulator.awaitScreenState(8);
        assertEquals("GameCanvas2", Emulator.current().getClass().getName());
    }

    @Test
    public void helpListsTheRowsAndBackReturns() throws Exception {
        Emulator.tap('8', '8', '5');
        awaitTitle("Help");
        Form help = (Form) Emulator.current();
        String[] labels = {"Start", "Login", "Help", "Exit"};
        assertEquals(labels.length, help.size());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], help.get(i).getLabel());
            assertTrue(((StringItem) help.get(i)).getText().length() > 0);
        }
        Emulator.command("Back");
        awaitMenu();
    }

    @Test
    public void loginWelcomesThePlayerAlsoAfterARestart() throws Exception {
        // Before any login the menu paints Unregistered.
        assertTrue(Emulator.painted().contains("Unregistered"));
        login("Ann");
        awaitPainted("Welcome Ann");
        // The greeting painted after the restart shows that the signed-in name outlives the MIDlet
        // run.
        Emulator.restart();
        awaitPainted("Welcome Ann");
    }

    @Test
    public void loginWithAnEmptyNameShowsTheErrorAndStaysUnregistered() throws Exception {
        // Portal.signIn returns null for an empty name, which the menu shows as an Alert whose
        // text contains "refused".
        login("");
        Emulator.await("error alert", () -> Emulator.current() instanceof Alert);
        assertTrue(((Alert) Emulator.current()).getString().contains("refused"));
        Emulator.command("OK");
        awaitPainted("Unregistered");
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        // Exit is the fourth row, three downs from Start.
        Emulator.tap('8', '8', '8', '5');
        Emulator.await("MIDlet ended", () -> !Emulator.midlet().getClass().getName().equals("WRAPPER"));
    }

    @Test
    public void theGamesExitReturnsToTheMenu() throws Exception {
        Emulator.tap('5');
        Emulator.awaitScreenState(8);
        Emulator.tap(-7);
        Emulator.awaitScreenState(2);
        // The loop thread is captured while the game screen still exists, so the test can later
        // check that leaving the game stops it.
        Thread loop = (Thread) Emulator.get(Emulator.gameScreen(), "gameThread");
        Emulator.tap('8', '8', '8', '8', '5');
        awaitMenu();
        Emulator.await("the game screen's loop ended", () -> !loop.isAlive());
    }
}
