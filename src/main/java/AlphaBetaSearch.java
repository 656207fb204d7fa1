/**
 * AlphaBetaSearch
 */

public class AlphaBetaSearch extends Board implements SearchTables{

	/**
	 * Set only at the root ply by alphaBeta and applied to the board by play, so after each search
	 * it holds the computer's chosen move.
	 */
	public Move bestMove = new Move();

	
	// Computer search move.
	public byte[][] play(byte[][] sq){
		 // The caller's array is assigned as the search board rather than copied, so the returned
		 // array is the same object with the computer's move applied.
		 squares = sq;
         // Making side equal to the depth makes the root call's ply equal side; alphaBeta and
         // evaluate use side minus ply to tell the root's side from the opponent.
         side = depth;
	     // History scores are reset before each search, so move ordering carries nothing over from
	     // the previous turn.
	     clearHistory();
	     alphaBeta(side, -20000, 20000);
	     applyMove(bestMove);
	     return squares;

	}
	
	/**
	 * Negamax form: each score is from the view of the side to move at this ply, and each child's
	 * result is negated with the window swapped. The result is clamped to alpha, so a node where
	 * no move beats alpha returns the alpha it was given.
	 */
	public int alphaBeta(int ply, int alpha, int beta){
		int best = -1;
		
		//try 判断胜负
		int val = evaluate(squares, ply);
		// A missing king ends the search here with a score of 19990 plus the remaining ply, so
		// quicker wins score higher.
		if (val != 0){
			return val;
		}
		
		//达到《深度，评估
		if (ply <= 0){
			// The flag is true when an odd number of plies lie between the root and this node.
			return evaluator.score(squares, (side-ply)%2 == 1);
		}
		
		//进入递归， 产生着法
		int n = moveGenerator.generate(squares, ply, (side-ply)%2);
		
		//n个着法， 搜索历史着法得分，从高到低排序
		for (int i=0; i<n; i++){
			// Ordering uses history only; each move's score is overwritten with its table value
			// before sorting.
			moveGenerator.moves[ply][i].score = getHistory(moveGenerator.moves[ply][i]);
		}
		// false selects the descending merge, so the most rewarded moves are searched first and
		// cutoffs come sooner.
		mergeSort(moveGenerator.moves[ply], n, false);
		
		//产生所有后继着法现场
		for (int i=0; i<n; i++){
			byte piece = applyMove(moveGenerator.moves[ply][i]);
			val = -alphaBeta(ply-1, -beta, -alpha);
			// Restoring the captured byte leaves the board identical for the next sibling and for
			// the caller.
			undoMove(moveGenerator.moves[ply][i], piece);
			
			// Better move found
			if (val > alpha){
				alpha = val;
				// Only the root records its move; deeper plies just raise alpha.
				if (ply == side){
					bestMove = moveGenerator.moves[ply][i];
				}
				best = i;
			}
			// Beta cutoff
			if (alpha >= beta){
				// Recording the cutting move lets it earn the history bonus below.
				best = i; 
				break;
			}
		}

		// best stays -1 when no move raised alpha, and then no history entry changes.
		if (best != -1){
			updateHistory(moveGenerator.moves[ply][best], ply);
		}
		
		
		return alpha;
	}
	
	
    public void clearHistory(){
	    for (int i = 0; i < 90; i++){
		    for (int j = 0; j < 90; j++){
			    history[i][j] = 0xaaaa;
		    }
    	}
    }

    public int getHistory(Move move) { 
        // Squares are numbered row times 9 plus column across the 10-by-9 board, 0 to 89; row 2,
        // column 4 gives 22.
        int s = move.from.row * 9 + move.from.col; 
        int e = move.to.row * 9 + move.to.col; 
        return history[s][e]; 
    } 

    public void updateHistory(Move move, int ply) { 
        int s = move.from.row * 9 + move.from.col; 
        int e = move.to.row * 9 + move.to.col; 
        // The bonus doubles with each remaining ply: ply 1 adds 4 and ply 3 adds 16, so moves that
        // prove good nearer the root weigh more.
        history[s][e] += 2<<ply; 
    } 
    
	//递增
	public void mergeAscending(Move[] source, Move[] target, int left, int middle, int right){
		int i = left;
		int j = middle+1;
		int k = left;
		
		while ((i<=middle) && (j<=right)){
			// Using <= takes from the left run on ties, keeping equal scores in their input order.
			if (source[i].score <= source[j].score){
				target[k++] = source[i++];
			}
			else{
				target[k++] = source[j++];
			}
		}
		if (i>middle){
			for (int m=j; m<=right; m++){
				target[k++] = source[m];
			}
		}
		else{
			for (int m=i; m<=middle; m++){
				target[k++] = source[m];
			}
		}
	}
	
	//递减
	public void mergeDescending(Move[] source, Move[] target, int left, int middle, int right)
	{ 
	    int i = left;       //first subarray index 
	    int j = middle + 1; //second subarray index 
	    int k = left;       //merged array index 
	    
	    while ((i <= middle) && (j <= right)){
	        if (source[i].score >= source[j].score){
	            target[k++] = source[i++]; 
	        }
	        else{
	            target[k++] = source[j++]; 
	        }
	    }

	    if (i > middle){
	        for (int m = j; m <= right; m++){
	        	target[k++] = source[m]; 
	        }
	    }
	    else{
	        for (int m = i; m <= middle; m++){
	        	target[k++] = source[m]; 
	        }         
	    } 
	   
	}
	
	public void mergePass(Move[] source, Move[] target, int s, int n, boolean increase){
		int i = 0; 
	    // Each iteration merges two full runs of length s; with n=5 and s=2 it merges 0-1 with 2-3
	    // and stops at i=4.
	    while ( i <= n-2*s){        
	        //merge two sorted subarrays 
	        if (increase){
	            mergeAscending(source, target, i, i+s-1, i+2*s-1);
	        }
	        else{
	            mergeDescending(source, target, i, i+s-1, i+2*s-1);
	        }
	        i = i+2*s; 
	    } 
	    // A tail longer than s is merged with its shorter partner; otherwise the tail is already
	    // sorted and is copied. With n=5 and s=2 the single index 4 is copied.
	    if ((i+s) < n){
	        if (increase){
	            mergeAscending(source, target, i, i+s-1, n-1);
	        }
	        else{
	            mergeDescending(source, target, i, i+s-1, n-1);
	        }
	    } 
	    else{
	        for (int j = i; j <= n-1; j++){
	        	target[j] = source[j]; 
	        }
	    } 
	}
	
	//合并排序
	public void mergeSort(Move[] moves, int n, boolean increase){
		for (int s = 1; s < n; s = 2 * s){
	        mergePass(moves, buffer, s, n, increase);  //from a[] to b[] 
	        // Passes alternate direction, so after each iteration the result is back in moves;
	        // doubling s between the two calls lets one iteration do two passes.
	        s = 2 * s;
	        mergePass(buffer, moves, s, n, increase);  //from b[] to a[] 
	    } 
	}

}
