/**
 * SearchTables
 * Tables shared by the search
 */

public interface SearchTables{

	// History score of each move, from-square x to-square, squares numbered row*9+col
	public int[][] history = new int[90][90];

	// Scratch array of mergeSort, as long as the longest move list
	public Move[] buffer = new Move[MoveGenerator.MAX_MOVES];

}
