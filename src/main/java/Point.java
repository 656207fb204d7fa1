/**
 * Point
 */

public class Point{
	
	// Row of chess board
	public int row;
	
	// Column of chess board
	public int col;
		
    
}
