import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Screen;

/**
 * ChessCanvas
 * The game screen: draws the board, takes the player's keys and runs the computer's moves
 */

public class ChessCanvas extends Canvas implements Runnable{

    // Game state: 3 while a game is played, 2 once it is over
    public int state;

    // Set when the computer is to move
    public boolean computerTurn;

    // Menu of the score screen: next game, new game, exit
    public ChoiceGroup menu;

    // True when the player won the last game
    public boolean levelSelect;

    // Level of the game
    public int level = 1;

    // Search depth of the computer
    public int depth = 3;

    // Letters of the piece types: king, advisor, elephant, horse, chariot, cannon, pawn
    private static final String LETTERS = "KAEHRCP";

    // First row of each side: chariot, horse, elephant, advisor, king, advisor, elephant, horse, chariot
    private static final byte[] BACK_ROW = {5, 4, 3, 2, 1, 2, 3, 4, 5};

    private Display display;

    // The computer's search; its squares is the game's board
    Board board = new AlphaBetaSearch();
    private MoveGenerator moveGenerator = new MoveGenerator();

    private Point cursor = new Point();

    // Square of the picked-up chessman, or null
    private Point picked;

    private int won;
    private int lost;

    private volatile Thread thread;

    public ChessCanvas(Display display, Chess midlet){
        this.display = display;
        board.setMoveGenerator(moveGenerator);
        board.setEvaluator(new Evaluator());
        layout();
    }

    // Standard starting position, nothing picked up, cursor on the player's king
    private void layout(){
        byte[][] squares = board.squares;
        for (int i=0; i<10; i++){
            for (int j=0; j<9; j++){
                squares[i][j] = 0;
            }
        }
        for (int j=0; j<9; j++){
            squares[0][j] = BACK_ROW[j];
            squares[9][j] = (byte)(BACK_ROW[j]+7);
            if (j%2 == 0){
                squares[3][j] = 7;
                squares[6][j] = 14;
            }
        }
        squares[2][1] = squares[2][7] = 6;
        squares[7][1] = squares[7][7] = 13;
        picked = null;
        cursor.row = 9;
        cursor.col = 4;
    }

    // Show the canvas and start the computer's thread
    public void start(){
        display.setCurrent(this);
        if (thread == null){
            thread = new Thread(this);
            thread.start();
        }
    }

    public void pause(){
        thread = null;
    }

    public void stop(){
        thread = null;
    }

    // New game
    public void refresh(){
        // Waits for a search that is still running on the board
        synchronized (this){
            layout();
            if (state == 2) state = 3;
        }
        start();
        repaint();
    }

    public void run(){
        while (thread == Thread.currentThread()){
            synchronized (this){
                if (state == 3 && computerTurn){
                    board.setDepth(depth);
                    board.play(board.squares);
                    computerTurn = false;
                    checkEnd();
                    repaint();
                }
            }
            try{
                Thread.sleep(50);
            } catch (InterruptedException e){
            }
        }
    }

    // Ends the game when a king is gone; returns true when it did
    private boolean checkEnd(){
        int result = board.evaluate(board.squares, board.side);
        if (result == 0) return false;
        state = 2;
        levelSelect = result < 0;
        if (levelSelect) won++;
        else lost++;
        return true;
    }

    protected void keyPressed(int keyCode){
        if (state != 3 || computerTurn) return;
        switch (getGameAction(keyCode)){
        case UP:
            if (cursor.row > 0) cursor.row--;
            break;
        case DOWN:
            if (cursor.row < 9) cursor.row++;
            break;
        case LEFT:
            if (cursor.col > 0) cursor.col--;
            break;
        case RIGHT:
            if (cursor.col < 8) cursor.col++;
            break;
        case FIRE:
            fire();
            break;
        }
        repaint();
    }

    private void fire(){
        if (picked == null){
            if (board.squares[cursor.row][cursor.col] >= 8){
                picked = new Point();
                picked.row = cursor.row;
                picked.col = cursor.col;
            }
            return;
        }
        if (picked.row == cursor.row && picked.col == cursor.col){
            picked = null;
            return;
        }
        // Row 0 of the moves is free: the search generates from ply 1 up.
        int n = moveGenerator.generate(board.squares, 0, 1);
        for (int i=0; i<n; i++){
            Move move = moveGenerator.moves[0][i];
            if (move.from.row == picked.row && move.from.col == picked.col
                    && move.to.row == cursor.row && move.to.col == cursor.col){
                board.applyMove(move);
                picked = null;
                computerTurn = !checkEnd();
                return;
            }
        }
    }

    protected void paint(Graphics g){
        int w = getWidth();
        int h = getHeight();
        int cell = Math.min(w/9, h/10);
        int x0 = (w - 8*cell)/2;
        int y0 = (h - 9*cell)/2;
        g.setColor(0xf0d090);
        g.fillRect(0, 0, w, h);
        g.setColor(0x000000);
        for (int i=0; i<10; i++){
            g.drawLine(x0, y0+i*cell, x0+8*cell, y0+i*cell);
        }
        // Inner files stop at the river between rows 4 and 5
        for (int j=0; j<9; j++){
            if (j == 0 || j == 8){
                g.drawLine(x0+j*cell, y0, x0+j*cell, y0+9*cell);
            }
            else{
                g.drawLine(x0+j*cell, y0, x0+j*cell, y0+4*cell);
                g.drawLine(x0+j*cell, y0+5*cell, x0+j*cell, y0+9*cell);
            }
        }
        for (int i=0; i<10; i+=7){
            g.drawLine(x0+3*cell, y0+i*cell, x0+5*cell, y0+(i+2)*cell);
            g.drawLine(x0+5*cell, y0+i*cell, x0+3*cell, y0+(i+2)*cell);
        }
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        int radius = cell/2 - 1;
        for (int i=0; i<10; i++){
            for (int j=0; j<9; j++){
                int piece = board.squares[i][j];
                if (piece == 0) continue;
                int x = x0+j*cell;
                int y = y0+i*cell;
                boolean isPicked = picked != null && picked.row == i && picked.col == j;
                g.setColor(isPicked ? 0x80ff80 : 0xffffe0);
                g.fillArc(x-radius, y-radius, 2*radius, 2*radius, 0, 360);
                g.setColor(piece <= 7 ? 0xc00000 : 0x000000);
                g.drawArc(x-radius, y-radius, 2*radius, 2*radius, 0, 360);
                g.drawString(LETTERS.substring((piece-1)%7, (piece-1)%7+1), x, y-font.getHeight()/2,
                        Graphics.TOP|Graphics.HCENTER);
            }
        }
        g.setColor(0x0000ff);
        g.drawRect(x0+cursor.col*cell-cell/2, y0+cursor.row*cell-cell/2, cell, cell);
        if (state == 2){
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString(levelSelect ? "You win" : "You lose", w/2, h/2, Graphics.BASELINE|Graphics.HCENTER);
        }
    }

    // Screen with the level, the games won and lost, and the menu
    public Screen createScoreScreen(){
        Form form = new Form("Scores");
        form.append("Level: " + level + "\n");
        form.append("Won: " + won + "\n");
        form.append("Lost: " + lost + "\n");
        menu = new ChoiceGroup(null, Choice.EXCLUSIVE, new String[]{"Next game", "New game", "Exit"}, null);
        form.append(menu);
        return form;
    }

}
