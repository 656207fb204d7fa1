/**
 * MoveGenerator
 * Generates the moves of one side by the rules of Chinese chess
 */

public class MoveGenerator{

	// Most moves one side can have: 2 chariots and 2 cannons 17 each, 2 horses 8 each,
	// 2 elephants and 2 advisors 4 each, king 5, 5 pawns 3 each.
	public static final int MAX_MOVES = 120;

	// One row of moves per ply; the search keeps depth below 10.
	public Move[][] moves = new Move[10][MAX_MOVES];

	private static final int[][] LINES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
	private static final int[][] DIAGONALS = {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}};

	private byte[][] squares;
	private Move[] list;
	private int side;
	private int count;

	public MoveGenerator(){
		for (int i=0; i<moves.length; i++){
			for (int j=0; j<MAX_MOVES; j++){
				moves[i][j] = new Move();
			}
		}
	}

	// Fills moves[ply] with the moves of side (0: pieces 1-7, 1: pieces 8-14) and returns their count.
	public int generate(byte[][] squares, int ply, int side){
		this.squares = squares;
		this.list = moves[ply];
		this.side = side;
		count = 0;
		// Side 0 stands on rows 0-4 and moves down the rows, side 1 on rows 5-9 and moves up.
		int forward = side == 0 ? 1 : -1;
		for (int r=0; r<10; r++){
			for (int c=0; c<9; c++){
				int piece = squares[r][c];
				if (piece == 0 || (piece-1)/7 != side) continue;
				switch ((piece-1)%7){
				case 0:		// king
					for (int k=0; k<4; k++){
						int tr = r+LINES[k][0], tc = c+LINES[k][1];
						if (inPalace(tr, tc)) add(r, c, tr, tc);
					}
					// Takes the other king along an open file
					int fr = r+forward;
					while (inBoard(fr, c) && squares[fr][c] == 0) fr += forward;
					if (inBoard(fr, c) && squares[fr][c] == (side == 0 ? 8 : 1)) add(r, c, fr, c);
					break;
				case 1:		// advisor
					for (int k=0; k<4; k++){
						int tr = r+DIAGONALS[k][0], tc = c+DIAGONALS[k][1];
						if (inPalace(tr, tc)) add(r, c, tr, tc);
					}
					break;
				case 2:		// elephant, not across the river nor over an occupied eye
					for (int k=0; k<4; k++){
						int tr = r+2*DIAGONALS[k][0], tc = c+2*DIAGONALS[k][1];
						if ((side == 0 ? tr <= 4 : tr >= 5) && inBoard(tr, tc)
								&& squares[r+DIAGONALS[k][0]][c+DIAGONALS[k][1]] == 0) add(r, c, tr, tc);
					}
					break;
				case 3:		// horse, one step along a free leg, then one diagonally outward
					for (int k=0; k<4; k++){
						int lr = r+LINES[k][0], lc = c+LINES[k][1];
						if (!inBoard(lr, lc) || squares[lr][lc] != 0) continue;
						add(r, c, lr+LINES[k][0]+LINES[k][1], lc+LINES[k][1]+LINES[k][0]);
						add(r, c, lr+LINES[k][0]-LINES[k][1], lc+LINES[k][1]-LINES[k][0]);
					}
					break;
				case 4:		// chariot
				case 5:		// cannon, takes only by jumping exactly one piece
					boolean cannon = (piece-1)%7 == 5;
					for (int k=0; k<4; k++){
						int tr = r+LINES[k][0], tc = c+LINES[k][1];
						while (inBoard(tr, tc) && squares[tr][tc] == 0){
							add(r, c, tr, tc);
							tr += LINES[k][0];
							tc += LINES[k][1];
						}
						if (cannon){
							do{
								tr += LINES[k][0];
								tc += LINES[k][1];
							} while (inBoard(tr, tc) && squares[tr][tc] == 0);
						}
						add(r, c, tr, tc);
					}
					break;
				default:	// pawn, also sideways once across the river
					add(r, c, r+forward, c);
					if (side == 0 ? r >= 5 : r <= 4){
						add(r, c, r, c-1);
						add(r, c, r, c+1);
					}
				}
			}
		}
		return count;
	}

	private boolean inBoard(int r, int c){
		return r >= 0 && r < 10 && c >= 0 && c < 9;
	}

	private boolean inPalace(int r, int c){
		return c >= 3 && c <= 5 && (side == 0 ? r >= 0 && r <= 2 : r >= 7 && r <= 9);
	}

	// Adds the move when the target is on the board and holds no piece of the own side.
	private void add(int r, int c, int tr, int tc){
		if (!inBoard(tr, tc)) return;
		int target = squares[tr][tc];
		if (target != 0 && (target-1)/7 == side) return;
		Move move = list[count++];
		move.from.row = (byte)r;
		move.from.col = (byte)c;
		move.to.row = (byte)tr;
		move.to.col = (byte)tc;
	}

}
