/*
 * Drives the Chess MIDlet end to end inside MicroEmulator's headless host: each test launches it,
 * waits for the game canvas, then plays through soft-key commands and game-action key presses as a
 * device would deliver them. The MIDlet and the computer's search run on their own threads, so
 * every check of a screen or the board polls with await instead of asserting at once. position
 * seeds a started game by copying rows into the canvas's own squares arrays, which the search also
 * reads, so both see the new pieces. sideMoved compares the board with START to tell which side
 * has moved.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * The MIDlet as MicroEmulator's Headless host runs it: soft-key commands and key presses
 */
public class ChessMidletTest {

    // The standard starting position
    private static final byte[][] START = {
        {5, 4, 3, 2, 1, 2, 3, 4, 5},
        {0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 6, 0, 0, 0, 0, 0, 6, 0},
        {7, 0, 7, 0, 7, 0, 7, 0, 7},
        {0, 0, 0, 0, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0},
        {14, 0, 14, 0, 14, 0, 14, 0, 14},
        {0, 13, 0, 0, 0, 0, 0, 13, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0},
        {12, 11, 10, 9, 8, 9, 10, 11, 12}};

    @Before
    public void startMidlet() throws Exception {
        // Set before the emulator starts so that AWT runs without a display; loading the MIDlet
        // through the system class loader makes Chess here the same class the MIDlet runs, so
        // Chess.canvas is readable.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "Chess"});
        await("the canvas", () -> current() == Chess.canvas);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Displayable current() {
        return display().getCurrent();
    }

    private static byte[][] squares() {
        return Chess.canvas.board.squares;
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds; after the deadline, the assert fails the test
        // with the name of what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // Chooses the current screen's command with this label, as its soft key does.
    private static void command(String label) {
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current());
                return;
            }
        }
        fail("no command " + label + " on " + current());
    }

    private static void keys(int... gameActions) {
        for (int action : gameActions) {
            // Key codes come from the canvas's mapping of game actions, and each press is followed
            // by its release, as a real key sends them; the same codes also move the game list's
            // selection.
            display().keyPressed(Chess.canvas.getKeyCode(action));
            display().keyReleased(Chess.canvas.getKeyCode(action));
        }
    }

    private static void gameList() throws InterruptedException {
        command("Select");
        await("the game list", () -> current() instanceof List);
    }

    // Starts the game list's row with the Start soft key.
    private static void start(int row) throws InterruptedException {
        List list = (List) current();
        for (int i = 0; i < row; i++) {
            keys(Canvas.DOWN);
        }
        // Waits until the list reports the row as selected before pressing Start, so that the
        // command acts on that row.
        await("row " + row, () -> list.getSelectedIndex() == row);
        command("Start");
    }

    private static boolean sideMoved(int side) {
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 9; j++) {
                byte piece = squares()[i][j];
                // A changed square counts for a side when the piece now on it belongs to that
                // side, or when it is empty and its starting piece did; for example, a side 0 pawn
                // going from (3,4) to (4,4) marks side 0 on both squares.
                if (piece != START[i][j] && (piece == 0 ? (START[i][j] - 1) / 7 : (piece - 1) / 7) == side) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean computerMoved() {
        // The computer has replied once the game is still running, its turn flag is cleared and
        // one of its pieces has left the start position.
        return Chess.canvas.state == 3 && !Chess.canvas.computerTurn && sideMoved(0);
    }

    // People start, chosen with fire on the game list's first row
    private static void peopleStart() throws InterruptedException {
        gameList();
        keys(Canvas.FIRE);
        await("People start", () -> Chess.canvas.state == 3 && current() == Chess.canvas);
    }

    // A started game on a board holding only the given pieces, as triples of row, column and piece.
    private static void position(int... pieces) throws InterruptedException {
        peopleStart();
        byte[][] board = SearchTest.board(pieces);
        for (int i = 0; i < 10; i++) {
            // Rows are copied in place rather than replaced, so the canvas and the search keep
            // sharing the same arrays.
            System.arraycopy(board[i], 0, squares()[i], 0, 9);
        }
    }

    private static void scoresOk(int row) throws InterruptedException {
        command("Scores");
        await("the scores", () -> current() instanceof Form && Chess.canvas.menu != null);
        // Row 0 is Next game, 1 is New game and 2 is Exit, in the order the score screen builds
        // them.
        Chess.canvas.menu.setSelectedIndex(row, true);
        command("Ok");
    }

    @Test
    public void peopleStartPlayerMovesAndComputerReplies() throws Exception {
        peopleStart();
        assertArrayEquals(START, squares());
        // The cursor starts on the player's king: up to the middle pawn, pick it up, one step forward.
        keys(Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE, Canvas.UP, Canvas.FIRE);
        await("the computer's reply", ChessMidletTest::computerMoved);
        // The pawn that moved from (6,4) to (5,4) is still there, so the computer's reply left it
        // alone.
        assertEquals(14, squares()[5][4]);
        assertEquals(0, squares()[6][4]);
    }

    @Test
    public void playerTakesKingWinsAndNextGameMovesUpALevel() throws Exception {
        // Computer king on (0,4), player king on (9,3) and player chariot on (5,4); from (9,4),
        // four steps up reach the chariot.
        position(0, 4, 1, 9, 3, 8, 5, 4, 12);
        // A square the chariot can't reach leaves it picked up; then it takes the king.
        keys(Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE, Canvas.RIGHT, Canvas.UP, Canvas.FIRE);
        // From (4,5) the cursor returns to column 4 and climbs to (0,4); rows 4 to 1 of that
        // column are empty, so the chariot takes the king.
        keys(Canvas.LEFT, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE);
        await("the end", () -> Chess.canvas.state == 2);
        assertEquals(12, squares()[0][4]);
        assertTrue(Chess.canvas.levelSelect);
        scoresOk(0);
        // The next game is laid out afresh, which puts the player's king back on (9,4), and the
        // level rises from 1 to 2.
        await("the next game", () -> Chess.canvas.state == 3 && squares()[9][4] == 8);
        assertEquals(2, Chess.canvas.level);
    }

    @Test
    public void computerTakesKingAndNewGameShowsTheGameList() throws Exception {
        // Computer king (0,3) and chariot (2,5), player king (9,5) and pawn (6,0); after the pawn
        // steps to (5,0), column 5 from row 3 to row 8 stays empty, so the chariot can take the
        // king.
        position(0, 3, 1, 2, 5, 5, 9, 5, 8, 6, 0, 14);
        keys(Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, Canvas.UP, Canvas.UP, Canvas.UP, Canvas.FIRE);
        keys(Canvas.UP, Canvas.FIRE);
        await("the end", () -> Chess.canvas.state == 2);
        assertEquals(5, squares()[9][5]);
        assertFalse(Chess.canvas.levelSelect);
        scoresOk(1);
        await("the game list", () -> current() instanceof List);
        assertEquals(1, Chess.canvas.level);
    }

    @Test
    public void startOnARowDoesWhatSelectingItDoes() throws Exception {
        gameList();
        // Row 2 of the game list opens the help form, and row 1 starts a game in which the
        // computer moves first.
        start(2);
        await("the help", () -> current() instanceof Form);
        command("Done");
        await("the game list", () -> current() instanceof List);
        start(1);
        await("the computer's first move", ChessMidletTest::computerMoved);
        assertFalse(sideMoved(1));
    }

    @Test
    public void restartLaysOutANewGame() throws Exception {
        position(0, 3, 1, 9, 5, 8);
        command("Restart");
        // Restart replaces the kings-only board with the start position, which puts the player's
        // king back on (9,4).
        await("the new game", () -> squares()[9][4] == 8);
        assertArrayEquals(START, squares());
        assertEquals(3, Chess.canvas.state);
    }

    @Test
    public void exitFromTheScoresEndsTheMidlet() throws Exception {
        scoresOk(2);
        // Exit is chosen straight from the opening canvas, before any game is played.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Chess);
    }
}
