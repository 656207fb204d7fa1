/**
 * Position
 */

public class Position{
	
	// Row of chess board
	public byte row;
	
	// Column of chess board
	public byte col;
		
    
}
