import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Entry MIDlet: initGame builds the music player, display and canvas, startApp shows the canvas, and a
 * help form can cover it until Back is pressed.
 */
public class GameMain extends MIDlet implements CommandListener {

    /** The music player instance. */
    public MusicPlayer musicPlayer;
    /** The game screen instance. */
    public GameCanvas2 gameScreen;
    /** The display instance. */
    private Display display;
    public Command backCommand;
    public Command helpCommand;
    public Form helpForm;
    
    
    
    /**
     * Creates the music player, gets the Display instance and creates the game screen.
     */
    public final void initGame() {
        // showScreen relies on display, which stays null until this method runs; startApp calls
        // it when nothing has.
        musicPlayer = new MusicPlayer();
        display = Display.getDisplay(this);
        gameScreen = new GameCanvas2(this);
    }
    
    
    
    /**
     * Launches the game.
     */
    public void startApp()
    {
        if (display == null) {
            initGame();
        }
        // A resume keeps an open help form, and during a mission shows the mission, as Back does.
        showScreen(helpForm != null ? helpForm
                : gameScreen.active ? gameScreen : gameScreen.missionController);
    }
    
    
    
     /**
     * MIDlet start, pause, and destruction callback methods.
     */
    public void pauseApp() {
    }
     
  
    
    public void destroyApp(boolean unconditional) {
    }
    
    
    
    public final void showHelp() {
        // The form is built and shown only when none exists; while one is held, further calls do
        // nothing, not even re-show it.
        if (this.helpForm == null) {
        this.backCommand = new Command("Back", Command.BACK, 0);
        this.helpCommand = new Command("help", Command.SCREEN, 0);
        this.helpForm = new Form("help");
        this.helpForm.append("star county3：Operation\n" +
"Left Soft Key: Confirm (in game)\n" +
"Right Soft Key: Cancel\n" +
"Central Key/Key 5: Confirm or catch the monsters in game.\n" +
"Key 2/Up: Jump or climb up on the line\n" +
"Key 8/Down: Climb down on the line\n" +
"Key 4/Left key: Run to the left\n" +
"Key 6/Right Key: Run to the right\n" +
"Press key 1 when jumping: Fly to the left\n" +
"Press key 3 when jumping: Fly to the right\n" +
"You will be able to open the door after you get three starts in the game.\n");
        this.helpForm.addCommand(this.backCommand);
        this.helpForm.addCommand(this.helpCommand);
        this.helpForm.setCommandListener(this);
        showScreen(this.helpForm);
        }
     }
    
    
    
    /**
     * Only backCommand is handled; helpCommand and any other command are ignored.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == this.backCommand) {
        // Clearing these makes the next showHelp rebuild the form and its Back command.
        this.helpForm = null;
        this.backCommand = null;
        // Back returns to the running game, or to the mission controller while the game is not
        // active.
        if (gameScreen.active) {
            showScreen(gameScreen);
            } 
        else {
            showScreen(gameScreen.missionController);
            }
        }
     }
    
    
    
    /**
     * Switch display to the midlet's Display.
     * @param displayable The screen to display.
     */
    public final void showScreen(Displayable displayable) {
        display.setCurrent(displayable);
    }
}
