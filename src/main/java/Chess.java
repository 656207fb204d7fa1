/*
 * Runs the game as a MIDlet: the constructor builds the display and the ChessCanvas and attaches
 * the first commands, the lifecycle methods forward start, pause and stop to the canvas, and
 * commandAction routes each command from the canvas, the game list, the help form and the score
 * screen. Menu choices act by writing the canvas's public fields (state, depth, level,
 * computerTurn) and then calling refresh. The game list and help form are built here and report
 * back to this same listener.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main control module of the Chess
 */

public class Chess extends MIDlet implements CommandListener{

    // Main display of the MIDlet
    public static Display display;

    // Canvas of the MIDlet
    public static ChessCanvas canvas;

    // Screen of score
    private Screen scoreScreen;

    // Commands
    private Command exitCommand = new Command("Exit",Command.EXIT, 99);
    /**
     * The last constructor argument is the MIDP priority; a lower number asks the device to place
     * the command more prominently.
     */
    private Command doneCommand = new Command("Done", Command.SCREEN, 1);
    private Command helpCommand = new Command("Help", Command.HELP, 2);
    private Command aboutCommand = new Command("About", Command.HELP, 30);
    private Command restartCommand = new Command("Restart", Command.HELP, 1);
    private Command selectCommand = new Command("Select", Command.SCREEN, 1);
    private Command okCommand = new Command("Ok", Command.OK, 30);
    private Command startCommand = new Command("Start", Command.OK, 2);
    private Command scoresCommand = new Command("Scores", Command.SCREEN, 25);

    // Screen of helps
    private Form helpForm = null;

    // Screen of game select
    private List gameList = null;

    // State of menu
    private String menuState = null;

    // Set when the second entry of the canvas menu is chosen
    private boolean computerStart = false;

    // Reference to this MIDlet
    public Chess midlet = this;

    // Constructor of the Chess
    public Chess() {
        // Create a new Display
        display = Display.getDisplay(this);

        // Create a new Canvas
        canvas = new ChessCanvas(display, this);

        // Exit is not attached here; it is added to the canvas only once a game is started from a
        // menu.
        canvas.setCommandListener(this);
        canvas.addCommand(selectCommand);
        canvas.addCommand(helpCommand);
        canvas.addCommand(scoresCommand);
        canvas.addCommand(restartCommand);
    }

    // Start MIDlet run
    public void startApp() throws MIDletStateChangeException {
        canvas.start();
    }

    // Cause MIDlet to pause activity
    public void pauseApp() {
        canvas.pause();
    }

    // Destroy MIDlet
    public void destroyApp(boolean arg) throws MIDletStateChangeException {
        canvas.stop();
    }

    // Command actions
    public void commandAction(Command c, Displayable d) {
        // Commands are matched by reference, so each branch fires only for the instance created in
        // this class; Done and Select both lead back to the game list.
        if(c==doneCommand)      // "Done" command
            showGameList();

        else if(c==helpCommand){        // "Help" command
            // Pause the canvas
            canvas.pause();
            showHelp();
        }
        else if(c==selectCommand)       // "Select" command
            showGameList();

        else if(c==exitCommand){       // "Exit" command
            // If destroyApp refuses the state change, the exception is swallowed and
            // notifyDestroyed is skipped, so the MIDlet keeps running.
            try {
                destroyApp(false);
                notifyDestroyed();
            } catch (MIDletStateChangeException ex) {
            }
        }
        else if(c==restartCommand)   // "restart" command
            canvas.refresh();           // Refresh canvas

        // "Scores" command
        else if(c==scoresCommand){
            // Create scores screen
            scoreScreen = canvas.createScoreScreen();
            // The score screen is rebuilt on every request and given Ok, which the okCommand
            // branch handles according to the canvas menu's selection.
            scoreScreen.addCommand(okCommand);
            scoreScreen.setCommandListener(this);
            // Switch display to new screen
            display.setCurrent(scoreScreen);
        }

        // When player selected a list item
        else if(c==List.SELECT_COMMAND &&
                d==canvas){
            // State 2 is left untouched; any other state becomes 5.
            if(canvas.state != 2)
                canvas.state = 5;
        }

        else if(c==okCommand){
        	// Index 0 starts a game: with level select on, the level rises by one up to 20 and
        	// then wraps to 1 with depth 3; without it, depth is reset to 3.
        	if(canvas.menu.getSelectedIndex()==0){
        		canvas.addCommand(exitCommand);
        		if(canvas.levelSelect){
	                if(canvas.level < 20){
	                	canvas.level++;
	                }
	                else{
	                	canvas.level = 1;
	                	canvas.depth = 3;
	                }
	            }
	            else
	            	canvas.depth = 3;
        		canvas.state = 3;
                canvas.refresh();
        	}
        	else if(canvas.menu.getSelectedIndex()==1){
        		// Index 1 records the choice in computerStart and opens the game list.
        		computerStart = true;
        		showGameList();    
        	}
            else{
            	// Any other index quits the same way as the Exit command.
            	try {
                    destroyApp(false);
                    notifyDestroyed();
                } 
                catch (MIDletStateChangeException ex) {
                }
            }
        }
        // If menu state is game selection; the Start command of the game list comes here too
        else if(menuState.equals("select")){
            // The current display is cast to List, so this branch depends on the game list being
            // shown; its indexes follow the append order in showGameList.
            List currentList = (List)display.getCurrent();
            if(currentList.getSelectedIndex() == 2){
                canvas.pause();
                showHelp();
            }
            else if(currentList.getSelectedIndex() == 3){
                // Index 3, About, only pauses the canvas and leaves the list on screen.
                canvas.pause();
            }
            else if(currentList.getSelectedIndex() == 0){
                canvas.state = 3;
                canvas.removeCommand(selectCommand);
                canvas.addCommand(exitCommand);
                canvas.refresh();
            }
            else{
                // Index 1 differs from index 0 only in giving the first turn to the computer.
                canvas.computerTurn = true;
                canvas.state = 3;
                canvas.removeCommand(selectCommand);
                canvas.addCommand(exitCommand);
                canvas.refresh();
            }
        }
    }

    public void showGameList(){
        // A new list is built on each call; because it is IMPLICIT, choosing an item fires
        // List.SELECT_COMMAND, which skips the canvas branch since the list is not the canvas and
        // reaches the select branch.
        gameList = new List("Game select",List.IMPLICIT);
        gameList.append("People start", null);
        gameList.append("Computer start", null);
        gameList.append("Help", null);
        gameList.append("About", null);
        gameList.addCommand(startCommand);
        gameList.addCommand(exitCommand);
        gameList.setCommandListener(this);
        display.setCurrent(gameList);
        // Set after the list is shown; the select branch of commandAction reads it.
        menuState="select";
    }

    public void showHelp(){
        // The form's text is built only on the first call; later calls reuse it and reattach Done,
        // which returns to the game list.
        if(helpForm==null){
            helpForm = new Form("CChess Help");
            helpForm.append("1.Use arrow key to Move ChessMan\n");
            helpForm.append("2.Use fire key to up or down ChessMan\n");
            helpForm.append("3.Kill enemy's king to win\n");
        }
        helpForm.addCommand(doneCommand);
        helpForm.setCommandListener(this);
        display.setCurrent(helpForm);
    }
}
