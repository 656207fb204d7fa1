/**
 * Piece
 * Pieces in the chess board
 */

public class Piece{
	
	// Type of piece
	public byte type;
		
    
}
