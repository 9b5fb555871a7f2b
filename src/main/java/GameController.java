import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The portal in front of the game: shows the menu (Start, Login, Help, Exit) and, being a Form
 * itself, the busy screen that covers a login while it runs.
 */
public class GameController extends Form implements CommandListener, Runnable {
    private final MIDlet midlet;
    private final Display display;
    private final Command backCommand = new Command("Back", Command.BACK, 1);
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private WRAPPER wrapper;
    private String appId;
    private LabeledCommand[] rows;
    private MenuCanvas menu;
    private TextField nameField;
    private TextField passwordField;

    public GameController(MIDlet midlet) {
        super("Please wait");
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        append("Signing in...");
        setCommandListener(this);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setWrapper(WRAPPER wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Runs the controller on its own thread, so startApp returns at once.
     */
    public void start() {
        new Thread(this).start();
    }

    /**
     * Builds the menu rows, told apart by their command ids, and shows the menu.
     */
    public void run() {
        rows = new LabeledCommand[] {
            new LabeledCommand(null, Command.SCREEN, 1, "cmd:start", "Play the game", "Start"),
            new LabeledCommand(null, Command.SCREEN, 2, "cmd:login", "Sign in with your name and password", "Login"),
            new LabeledCommand(null, Command.HELP, 3, "cmd:help", "Show what each item does", "Help"),
            new LabeledCommand(null, Command.EXIT, 4, "cmd:exit", "Leave the game", "Exit")
        };
        menu = new MenuCanvas(this, rows);
        display.setCurrent(menu);
    }

    public void commandSelected(LabeledCommand cmd) {
        String id = cmd.getCommandId();
        if ("cmd:start".equals(id)) {
            wrapper.launchGame();
        } else if ("cmd:exit".equals(id)) {
            wrapper.quit();
        } else if ("cmd:help".equals(id)) {
            Form help = new Form("Help");
            for (int i = 0; i < rows.length; i++) {
                help.append(new StringItem(rows[i].getLabel(), rows[i].getDescription()));
            }
            showForm(help);
        } else if ("cmd:login".equals(id)) {
            Form login = new Form("Login");
            nameField = new TextField("Name", "", 32, TextField.ANY);
            passwordField = new TextField("Password", "", 32, TextField.PASSWORD);
            login.append(nameField);
            login.append(passwordField);
            login.addCommand(okCommand);
            showForm(login);
        }
    }

    /**
     * Shows a form whose Back returns to the menu and, on the login form, whose OK signs in.
     */
    private void showForm(Form form) {
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * OK signs in on a task thread: the busy screen covers it, and success adds Back to that
     * screen. Any other command returns to the menu.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            final String name = nameField.getString();
            final String password = passwordField.getString();
            BackgroundTask task = new BackgroundTask(this) {
                protected void doWork() {
                    String session = Portal.signIn(name, password);
                    if (session == null) {
                        throw new RuntimeException("Login refused: enter your name");
                    }
                    RecordSaveThread save = new RecordSaveThread(Storage.ACCOUNT_STORE, name, session, appId, "", "", "", new byte[0]);
                    save.start();
                    try {
                        save.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e.toString());
                    }
                    if (save.getError() != null) {
                        throw new RuntimeException(save.getError().toString());
                    }
                }
            };
            task.setListener(new ChainedListener(this, new ScreenCommandBinding(this, backCommand)));
            new Thread(task).start();
        } else {
            display.setCurrent(menu);
        }
    }

    /**
     * Covers the screen while a task runs.
     */
    public void show() {
        display.setCurrent(this);
    }

    /**
     * Ends the busy screen by returning to the menu.
     */
    public void hide() {
        display.setCurrent(menu);
    }

    public void handleError(Exception e) {
        showError(e);
    }

    /**
     * Shows the message in an Alert, which then gives way to the menu. The alert waits for screen
     * changes still queued (a hide() just before), so none of them can cover it.
     */
    public void showError(Exception e) {
        final Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
        display.callSerially(new Runnable() {
            public void run() {
                display.setCurrent(alert, menu);
            }
        });
    }

    /**
     * Closes the store if there is one; a failure to close is ignored.
     */
    public static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
