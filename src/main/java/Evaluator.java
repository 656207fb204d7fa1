/**
 * Evaluator
 * Material balance of a chess board
 */

public class Evaluator{

	// Value of each piece type: king, advisor, elephant, horse, chariot, cannon, pawn
	private static final int[] VALUES = {0, 20, 20, 45, 90, 45, 10};

	// Score for the side to move: its pieces less the other side's.
	public int score(byte[][] board, boolean blackToMove){
		int sum = 0;
		for (int i=0; i<10; i++){
			for (int j=0; j<9; j++){
				int piece = board[i][j];
				if (piece == 0) continue;
				if (piece <= 7) sum += VALUES[piece-1];
				else sum -= VALUES[piece-8];
			}
		}
		return blackToMove ? -sum : sum;
	}

}
