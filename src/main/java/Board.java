/**
 * Board is a chess board
 */

public abstract class Board{
	
	// Chess board data
	public byte[][] squares = new byte[10][9];
	
	// Move generator
	public MoveGenerator moveGenerator;
	
	// Evaluator for chess board
	public Evaluator evaluator;
	
	// Search depth
    public int depth;
    
    //Side
    public int side;
	
	// Computer search move.
	public abstract byte[][] play(byte[][] board);
	
	// Set search depth
	public void setDepth(int d){
		depth = d;
	}
	
	// Set chess board evaluator
	public void setEvaluator(Evaluator eval){
		evaluator = eval;
	}
	
	// Set move generator
	public void setMoveGenerator(MoveGenerator gen){
		moveGenerator = gen;
	}
    
	// Apply move for chess board
	public byte applyMove(Move move){
		// Returns the target square's old value so undoMove can restore it.
		byte oldTo = squares[move.to.row][move.to.col];

        squares[move.to.row][move.to.col] = squares[move.from.row][move.from.col];
        squares[move.from.row][move.from.col] = 0;
        return oldTo;
	}
	
	// Undo move for chess board
	public void undoMove(Move move, byte piece){
		// Expects the same move and the value applyMove returned, with moves undone in reverse
		// order.
		squares[move.from.row][move.from.col] = squares[move.to.row][move.to.col];
        squares[move.to.row][move.to.col] = piece;
	}
	
	//对board局面盘面评估，返回>0则对于side，ply是递归深度。
	public int evaluate(byte[][] board, int ply){
		int kingRed = 0;
		int kingBlack = 0;
		// Only rows 0-2 and 7-9 in columns 3-5 are scanned; a 1 or 8 elsewhere is not counted.
		for (int i=7; i<10; i++){
			for (int j=3; j<6; j++){
				if (board[i][j] == 1) kingRed = 1;				
				if (board[i][j] == 8) kingBlack = 1;
			}
		}
		for (int i=0; i<3; i++){
			for (int j=3; j<6; j++){
				if (board[i][j] == 1) kingRed = 1;				
				if (board[i][j] == 8) kingBlack = 1;
			}
		}
		
		// Because side equals the root ply, rootToMove is 1 at the root and alternates below. Depth 4
		// gives 1 at ply 4 and 0 at ply 3.
		int rootToMove = (side - ply + 1) % 2;
		if (kingBlack == 0){
			// Adding ply ranks quicker results higher: a win seen at ply 4 scores 19994, at ply 1
			// only 19991.
			if (rootToMove != 0) return 19990+ply;
			return -19990-ply;
		}
		if (kingRed == 0){
			if (rootToMove != 0) return -19990-ply;
			return 19990+ply;
		}
		
		return 0;
	}

}
