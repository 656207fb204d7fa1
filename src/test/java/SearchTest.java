/*
 * Checks the computer's choice of move, and the move rules beneath it, without any screen. Boards
 * are built from triples, a fresh AlphaBetaSearch at depth 3 picks a move, and allowed asks
 * MoveGenerator whether one exact from-to move is in the list of the moving piece's side. Other
 * tests score a board with Evaluator and sort moves with mergeSort.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The computer's move and the rules it rests on
 */
public class SearchTest {

    // A board holding the given pieces, as triples of row, column and piece.
    static byte[][] board(int... pieces) {
        byte[][] squares = new byte[10][9];
        for (int i = 0; i < pieces.length; i += 3) {
            // Squares left unlisted stay 0, meaning empty; the pieces must come in whole triples,
            // or the read of the third value runs past the end and throws.
            squares[pieces[i]][pieces[i + 1]] = (byte) pieces[i + 2];
        }
        return squares;
    }

    private static byte[][] play(byte[][] squares) {
        AlphaBetaSearch search = new AlphaBetaSearch();
        search.setMoveGenerator(new MoveGenerator());
        search.setEvaluator(new Evaluator());
        // Depth 3 is the same as the canvas's default search depth.
        search.setDepth(3);
        return search.play(squares);
    }

    // Whether the piece on the from square may move to the to square.
    private static boolean allowed(byte[][] squares, int fromRow, int fromCol, int toRow, int toCol) {
        MoveGenerator generator = new MoveGenerator();
        // Gives side 0 for pieces 1 to 7 and side 1 for 8 to 14; an empty from square gives
        // (0-1)/7 = 0 because Java division truncates, and no generated move starts there, so the
        // result is false.
        int n = generator.generate(squares, 1, (squares[fromRow][fromCol] - 1) / 7);
        for (int i = 0; i < n; i++) {
            Move move = generator.moves[1][i];
            if (move.from.row == fromRow && move.from.col == fromCol && move.to.row == toRow && move.to.col == toCol) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void computerTakesTheKingBeforeMaterial() {
        // Computer king (0,3) and chariot (5,5), player king (9,5) and chariot (5,0); the chariot
        // can go down column 5 to the king or along row 5 to the other chariot, and it must choose
        // the king.
        byte[][] squares = play(board(0, 3, 1, 9, 5, 8, 5, 5, 5, 5, 0, 12));
        assertEquals(5, squares[9][5]);
    }

    @Test
    public void computerMovesOutOfALoss() {
        // The chariot attacks along column 4 and (1,3) would face the other king.
        byte[][] squares = play(board(1, 4, 1, 5, 4, 12, 9, 3, 8));
        // Moving to (0,4) or (2,4) keeps the king on the chariot's column, which leaves (1,5) as
        // the only safe square.
        assertEquals(1, squares[1][5]);
    }

    @Test
    public void horseLegAndElephantEyeAndRiver() {
        // Horse on (0,1) with its leg at (1,1); an elephant on (2,4) whose eye toward (0,6) is
        // (1,5), and another on (4,2), whose step to (6,4) would cross the river.
        byte[][] squares = board(0, 1, 4, 2, 4, 3, 4, 2, 3);
        assertTrue(allowed(squares, 0, 1, 2, 2));
        assertTrue(allowed(squares, 2, 4, 0, 6));
        assertTrue(allowed(squares, 4, 2, 2, 0));
        assertFalse(allowed(squares, 4, 2, 6, 4));
        // Pawns placed on the horse's leg and the elephant's eye block both moves.
        squares[1][1] = 7;
        squares[1][5] = 7;
        assertFalse(allowed(squares, 0, 1, 2, 2));
        assertFalse(allowed(squares, 2, 4, 0, 6));
    }

    @Test
    public void chariotAndCannonScreen() {
        // Chariot on (0,0) with its own pawn on (3,0) and the other side's chariot on (0,5);
        // cannon on (2,1), facing the player's pawn on (6,1) with nothing in between.
        byte[][] squares = board(0, 0, 5, 3, 0, 7, 0, 5, 12, 2, 1, 6, 6, 1, 14);
        assertTrue(allowed(squares, 0, 0, 2, 0));
        assertFalse(allowed(squares, 0, 0, 3, 0));
        assertTrue(allowed(squares, 0, 0, 0, 5));
        assertFalse(allowed(squares, 0, 0, 0, 6));
        assertTrue(allowed(squares, 2, 1, 5, 1));
        // With no screen, the cannon slides only as far as (5,1) and finds no second piece beyond
        // the pawn, so it can't take it.
        assertFalse(allowed(squares, 2, 1, 6, 1));
        // The own pawn on (4,1) becomes the screen: the cannon may now take (6,1), but it can no
        // longer reach (5,1).
        squares[4][1] = 7;
        assertTrue(allowed(squares, 2, 1, 6, 1));
        assertFalse(allowed(squares, 2, 1, 5, 1));
    }

    @Test
    public void pawnsBeforeAndAfterTheRiver() {
        // Side 0 pawns on (3,0), before the river, and (5,2), across it; side 1 pawns on (6,4),
        // before it, and (4,6), across it.
        byte[][] squares = board(3, 0, 7, 5, 2, 7, 6, 4, 14, 4, 6, 14);
        assertTrue(allowed(squares, 3, 0, 4, 0));
        assertFalse(allowed(squares, 3, 0, 3, 1));
        assertFalse(allowed(squares, 3, 0, 2, 0));
        assertTrue(allowed(squares, 5, 2, 5, 1));
        assertTrue(allowed(squares, 5, 2, 6, 2));
        assertFalse(allowed(squares, 5, 2, 4, 2));
        assertTrue(allowed(squares, 6, 4, 5, 4));
        assertFalse(allowed(squares, 6, 4, 6, 3));
        assertTrue(allowed(squares, 4, 6, 4, 7));
        assertTrue(allowed(squares, 4, 6, 3, 6));
        assertFalse(allowed(squares, 4, 6, 5, 6));
    }

    @Test
    public void palaceEdgesAndFacingKings() {
        // Kings on (0,3) and (9,3) face each other along an empty column 3; each advisor sits on a
        // palace corner, so its outward diagonal leaves the palace.
        byte[][] squares = board(0, 3, 1, 2, 5, 2, 9, 3, 8, 7, 5, 9);
        assertTrue(allowed(squares, 0, 3, 1, 3));
        assertFalse(allowed(squares, 0, 3, 0, 2));
        assertTrue(allowed(squares, 2, 5, 1, 4));
        assertFalse(allowed(squares, 2, 5, 3, 4));
        assertFalse(allowed(squares, 9, 3, 9, 2));
        assertFalse(allowed(squares, 7, 5, 6, 4));
        assertTrue(allowed(squares, 0, 3, 9, 3));
        assertTrue(allowed(squares, 9, 3, 0, 3));
        // A pawn between the two kings closes the file.
        squares[5][3] = 7;
        assertFalse(allowed(squares, 0, 3, 9, 3));
    }

    @Test
    public void evaluatorScoresForTheSideToMove() {
        // Both kings are worth 0, so only the chariot counts: the sum is 90 for side 0, returned
        // as 90 when blackToMove is false and as -90 when it is true.
        byte[][] squares = board(0, 4, 1, 9, 4, 8, 3, 0, 5);
        Evaluator evaluator = new Evaluator();
        assertTrue(evaluator.score(squares, false) > 0);
        assertTrue(evaluator.score(squares, true) < 0);
    }

    @Test
    public void mergeSortOrdersDescending() {
        int[] scores = {3, 9, 1, 7, 5, 9, 2};
        Move[] moves = new Move[scores.length];
        for (int i = 0; i < moves.length; i++) {
            moves[i] = new Move();
            moves[i].score = scores[i];
        }
        // Sorts the seven moves by score, highest first; the two 9s must end up next to each other
        // at the front.
        new AlphaBetaSearch().mergeSort(moves, moves.length, false);
        int[] sorted = new int[moves.length];
        for (int i = 0; i < moves.length; i++) {
            sorted[i] = moves[i].score;
        }
        assertArrayEquals(new int[] {9, 9, 7, 5, 3, 2, 1}, sorted);
    }
}
