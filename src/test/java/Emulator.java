import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs a MIDlet in MicroEmulator as org.microemu.app.Headless does (memory record stores, default
 * device). The MIDlet's classes come from MicroEmulator's MIDlet class loader, so they are not the
 * test's own classes of the same name: tests reach them through the objects returned here and
 * tell them apart by class name.
 */
public final class Emulator {
    private static Common common;

    /**
     * Starts the MIDlet class in a new emulator, with empty record stores, and returns it once it
     * runs.
     */
    public static MIDlet start(String midletClass) throws Exception {
        Field emulator = Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        common = (Common) emulator.get(new Headless());
        common.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", midletClass)),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        return restart();
    }

    /**
     * Destroys the running MIDlet and starts its class again in a new class loader; the memory
     * record stores stay.
     */
    public static MIDlet restart() throws Exception {
        MIDlet old = midlet();
        if (old != null) {
            MIDletBridge.getMIDletAccess(old).destroyApp(true);
            MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(old));
        }
        common.initMIDlet(true);
        await("MIDlet started", () -> midlet() != old);
        return midlet();
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Key events are queued and handled on the emulator's event thread, in order; follow them
     * with await.
     */
    public static void press(int code) {
        display().keyPressed(code);
    }

    /** Does nothing once the MIDlet has ended and its display is gone. */
    public static void release(int code) {
        MIDletContext context = MIDletBridge.getMIDletContext();
        MIDletAccess access = context == null ? null : context.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        if (display != null) {
            display.keyReleased(code);
        }
    }

    /**
     * Presses and releases each key code in turn.
     */
    public static void tap(int... codes) {
        for (int code : codes) {
            press(code);
            release(code);
        }
    }

    /**
     * Fires the current screen's command with this label, as its soft key would.
     */
    public static void command(String label) throws Exception {
        Displayable d = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /**
     * Paints the current Canvas off screen and returns the strings it draws, one a line.
     */
    public static String painted() {
        final StringBuilder texts = new StringBuilder();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        java.awt.Graphics2D awt = (java.awt.Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 240, 320);
        Graphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) {
                texts.append(s).append('\n');
                super.drawString(s, x, y, anchor);
            }
        };
        try {
            Method paint = javax.microedition.lcdui.Canvas.class.getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
            paint.invoke(current(), g);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return texts.toString();
    }

    /**
     * Waits up to 10 s (or the seconds given) for the condition, then fails naming it. A condition
     * that throws counts as not yet true.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        await(what, 10, condition);
    }

    public static void await(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        RuntimeException last = null;
        for (int i = 0; i < seconds * 20; i++) {
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                last = e;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for: " + what, last);
    }
    /**
     * Reads a field, declared in the object's class or a superclass of it.
     */
    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new AssertionError("no field " + name + " in " + target.getClass());
    }

    /** The game's menu screen (GameCanvas2) of the running WRAPPER. */
    public static Object gameScreen() {
        return get(midlet(), "gameScreen");
    }

    /** The level screen (GameCanvas) of the running mission. */
    public static Object level() {
        return get(gameScreen(), "missionController");
    }

    /**
     * Waits for the state and for its images, since GameCanvas2 drops keys while it loads them.
     */
    public static void awaitScreenState(int state) throws InterruptedException {
        await("game screen state " + state, () -> getInt(gameScreen(), "screenState") == state
                && !(Boolean) get(gameScreen(), "loadingImages"));
    }

    /**
     * From the portal menu: Start, the sound prompt answered with the key, the intro, then the main
     * menu.
     */
    public static void toMainMenu(int soundKey) throws InterruptedException {
        await("portal menu", () -> current().getClass().getName().equals("MenuCanvas"));
        tap('5');
        awaitScreenState(8);
        tap(soundKey);
        awaitScreenState(2);
    }

    /**
     * From the main menu: opens the mission map, walks the cursor to the mission (which must be
     * open) and waits until its level runs.
     */
    public static Object toMission(int mission) throws InterruptedException {
        tap('5');
        await("submenu", () -> (Boolean) get(gameScreen(), "subMenuOpen"));
        tap('8', '5');
        awaitScreenState(6);
        for (int i = 1; i < mission; i++) {
            tap('8');
        }
        tap('5');
        await("mission " + mission + " running", () -> current() == level() && (Boolean) get(level(), "active"));
        return level();
    }
    /**
     * Holds the key until the condition holds, pressing it again while the running level's player
     * stands (a key that lands or leaves a line stops the walk).
     */
    public static void hold(int key, String what, BooleanSupplier until) throws InterruptedException {
        Object level = level();
        Object player = get(level, "player");
        press(key);
        try {
            for (int i = 0; i < 200 && !until.getAsBoolean(); i++) {
                Thread.sleep(50);
                int action = getInt(level, "action");
                if (i % 20 == 19 && (action == 0 || action == 1)) {
                    release(key);
                    press(key);
                }
            }
            await(what, until);
        } catch (AssertionError e) {
            throw new AssertionError(what + " not reached: at " + getInt(player, "x") + ","
                    + getInt(player, "y") + ", action " + getInt(level, "action") + ", section "
                    + getInt(level, "stage"), e);
        } finally {
            release(key);
        }
    }

    /**
     * Puts the running level's player at x/y (the box's left edge + 16, its top + 25), standing,
     * facing right and off any line (idling would have changed the action).
     */
    public static void place(int x, int y) throws InterruptedException {
        Object player = get(level(), "player");
        set(player, "isOnLine", false);
        set(player, "y", y);
        set(player, "x", x);
        set(level(), "action", 1);
        Thread.sleep(200);
    }

    /**
     * Loads a section of the running mission as a section change does, with the loop held by helpVisible.
     */
    public static void loadSection(int section) throws Exception {
        Object level = level();
        Method load = level.getClass().getDeclaredMethod("enterStage", int.class, int.class, int.class);
        load.setAccessible(true);
        set(level, "helpVisible", true);
        Thread.sleep(200);
        load.invoke(level, 1, getInt(level, "level"), section);
        set(level, "helpVisible", false);
    }
}
