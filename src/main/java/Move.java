/**
 * Move
 */

public class Move{
	
	// Move's source position
	public Position from = new Position();
	
	// Move's target position
	public Position to = new Position();
	
	// Move score
	public int score;
		
    
}
