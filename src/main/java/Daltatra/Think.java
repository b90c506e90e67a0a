/*
 * Chooses the computer's move in a shogi-style game held in a Phase. It tries an opening book
 * lookup first. If more than two pieces with the white bit sit near the black king, it then runs a
 * short forced-mate probe. Otherwise it runs an iterative-deepening negamax alpha-beta search. The
 * search orders moves by the SEE score, tries a null move, stops early by a margin test on piece
 * value, and reuses results through the table field across iterations and calls. Move generation
 * applies each candidate with advance, tests it with verifyCheck and undoes it with rewind, so
 * every method here relies on advance and rewind restoring the shared Phase exactly.
 */
package Daltatra;

import java.util.ArrayList;

/**
 * Piece codes, black and white, diff, Reverse, Dan, canMove, canJump, canPromote and margin are
 * used unqualified here, so they reach this class through the implemented interfaces.
 */
public class Think implements Piece, Direction, Player {
	

	/**
	 * Copied from Main when the Think is built, so a later change to Main.depthlimit does not
	 * reach an existing object; SelectMove runs deepening iterations 1 through this value.
	 */
	int depthlimit = Main.depthlimit;
	int node;
	int leaf;
	/**
	 * Holds the start timestamp in milliseconds while SelectMove searches, and negaMax measures
	 * elapsed time from it; at the end of the search it is overwritten with the elapsed time.
	 */
	long time;
	/**
	 * Time budget in milliseconds, compared in negaMax with the difference of two
	 * System.currentTimeMillis readings; copied once at construction.
	 */
	long time_limit = Main.time_limit;
	/**
	 * One table per Think, kept across deepening iterations and across SelectMove calls, so deeper
	 * or later searches can reuse stored scores.
	 */
	Table table = new Table();
	/**
	 * Opening book loaded from public_big.bin under Main.directory when the Think is constructed.
	 */
	Joseki joseki = new Joseki(Main.directory+"/public_big.bin"); 
	
	Think(){}
	
	
	/**
	 * Returns the score of ph for the side to move, searched from ply depth down to depthlimit
	 * within the window alpha..beta, and copies the best move's fields into best. Recursive calls
	 * pass a fresh Move, so only the caller's best receives a move. ph is changed by advance,
	 * rewind and the null-move turn flip, and is restored before every return that follows those
	 * changes. With no legal moves the loop is skipped and value stays -99999999.
	 */
	int negaMax(Move best , Phase ph , int depth , int depthlimit , int alpha ,int beta){
		
		// Checked first so a user interrupt stops every node at once; the returned sentinel is the
		// same minus-infinity value used for value and the root window.
		if(GameScreen.interrupted){
			System.out.println("interrunpted");
			return -99999999;			
		}
		
		// Leaf node: ph.evaluate() is taken from black's side and negated when white is to move,
		// which keeps the negamax rule that each ply scores for its own mover.
		if(depth >= depthlimit){
			if(ph.turn == black) return ph.evaluate();
			else return -ph.evaluate();
		}	
		
		// 経過時間を確認
		long interim = System.currentTimeMillis() - time;
		// Once the budget is spent, every further node becomes a leaf and returns a static score,
		// so the tree is cut short rather than aborted; SelectMove's deepening loop still runs all
		// its iterations.
		if(interim > time_limit){
			if(ph.turn == black) return ph.evaluate();
			else return -ph.evaluate();
		}	
		
		// 置換表を検索
		Entry e;
		// A stored entry is used only if it was stored at this ply or an earlier one and searched
		// at least as many remaining plies as this node needs. An eval at or above beta returns
		// unless flag is 1, and an eval at or below alpha returns unless flag is 2. Example: at
		// depth 2 with depthlimit 5 the entry needs remain of 3 or more.
		if((e=table.searchPhase(ph.hashval, depth, alpha, beta))!=null){		
			if(e.eval >= beta && e.depth <= depth && e.remain >= depthlimit - depth && e.flag!=1){
				return e.eval;						
			}
			else if(e.eval <= alpha && e.depth <= depth && e.remain >= depthlimit - depth && e.flag!=2){
				return e.eval;						
			}
		}			

		// Starts at the minus-infinity sentinel, so any move scoring above it becomes the best so
		// far.
		int value = -99999999;
		int alpha_origin = alpha; // 置換表に上限値か下限値かを書くために、探索前のalphaを残す
		int eval;
		Move next_depth_best;

		// 候補手を生成する
		ArrayList<Move> moves = new ArrayList<Move>();
		// Full list including drops (capturemove false); every move in it has already passed the
		// own-king test.
		moves = getPossibleMoves(ph , moves , false);
						
		// 各手のSEEを求める
		for(Move move : moves) {
			
			// SEE is called with the move applied, so it scores replies onto move.to; the sign is
			// chosen by ph.turn as it stands after advance.
			ph.advance(move); // move の1手を適用
			
			if(ph.turn == black) {
				move.value = SEE(ph,move);
			}
			else {
				move.value = -SEE(ph,move);
			}					
			ph.rewind(move); // 戻す
		}
						
		// SEEの高い順に並び替え
		int i , j;
		int n = moves.size();
		
		// Bubble sort into descending value, stable because only a strictly smaller left value
		// swaps. Example with values 3, 7, 5: the first pass swaps 3 with 7 and then 3 with 5,
		// giving 7, 5, 3, and the later passes change nothing.
		for(i=0 ; i<n ; i++) {
			for(j=0; j<n-1-i ; j++){ // 比較しながら大きい方を並べる
				if(moves.get(j).value < moves.get(j+1).value){
					// The element leaving slot j is held as a copy before the two set calls
					// overwrite the slots.
					Move tmp = moves.get(j).copy();
					moves.set(j,moves.get(j+1));
					moves.set(j+1,tmp);

				}
			}
		}	
		
		// Holder for the null-move search only; nothing reads its contents afterwards.
		next_depth_best = new Move(0,0,(byte)0,false,(byte)0,0);
	
		// null move
		if(ph.turn==black) ph.turn = white;
		else ph.turn = black;					
		// The null move flips only ph.turn, moves no piece, and searches one ply deeper with the
		// negated window. The turn is flipped back before ph is used again.
		eval = -negaMax(next_depth_best , ph ,  depth + 1 , depthlimit , -beta , -alpha);
		if(ph.turn==black) ph.turn = white;
		else ph.turn = black;
		
		// 一手パスしてもbeta以上なら探索しない
		if(eval>=beta) return beta;
		
		// Moves are searched in SEE order, so a beta cutoff or the margin test drops the
		// lower-ranked tail of the list.
		for(Move move : moves) {			
				
			ph.advance(move); // move の1手を適用			
			// Its return value is discarded; the call comes before ph.piece_value is read on the
			// next line.
			ph.evaluate(); // 評価関数を生成
			
			// futility pruning
			int post_piece_value = ph.piece_value;
			// margin is added to the child's piece_value for the stop test after the child search.
			int move_value = margin;	
			
			next_depth_best = new Move(0,0,(byte)0,false,(byte)0,0);
			// The child is searched with the window negated and swapped, and its score is negated
			// back to this side's view.
			eval = -negaMax(next_depth_best,ph,depth + 1,depthlimit , -beta , -alpha); // 一手深く進む
			// move.value now holds the search score, replacing the SEE score used for ordering.
			move.value = eval;			
			// Undone before the cutoff tests, so breaking out of the loop never leaves the move on
			// ph. The loop then stops when eval >= beta, or when the child's piece_value plus
			// margin is at most alpha; for example, with piece_value 120, margin 30 and alpha 200,
			// 150 <= 200 ends the loop.
			ph.rewind(move); // 戻す
								
			// Only a strictly higher score replaces best, so among equal scores the earliest move
			// in SEE order is kept. The fields are copied one by one into the caller's object,
			// because reassigning the parameter would not reach the caller.
			if(eval > value){
				value = eval;
				// alpha rises with the best score, so later children are searched with a narrower
				// window.
				if(eval > alpha) alpha = eval;
				best.from = move.from;
				best.to = move.to;
				best.piecekind = move.piecekind;
				best.promote = move.promote;
				best.captured = move.captured;
				best.value = move.value;
			}
			
			// futility pruning													
			if(eval>=beta) break;
			else if(post_piece_value + move_value <= alpha) break;			
		}
		
		// 各局面の評価値を置換表に書き込む
		table.addtoTable(ph.hashval , value , alpha_origin , beta , depth , depthlimit-depth , ph.turn);

		// value may exceed beta after a cutoff, and is -99999999 when no move was generated. It
		// has already been stored in the table together with alpha_origin, beta, the ply and the
		// remaining depth.
		return value;		
	}
	
	/**
	 * Produces one computer move. It records the start time, then returns the first of these that
	 * yields a move: a book move, a move found by the mate probe, or the best move of the
	 * deepening search. Every return path sets GamePanel.play to true first.
	 */
	@Override
	public Move SelectMove(Phase ph){
				
		// Stored in the field so that negaMax can measure elapsed time against time_limit.
		time = System.currentTimeMillis(); // ミリ秒単位でカウント
						
		int i;
		int eval;
		// Shared by all deepening iterations; each root search overwrites its fields when a move
		// scores above the starting sentinel, so the deepest such iteration decides the result.
		Move best = new Move(0,0,(byte)0,false,(byte)0,0); // 最善手


		// 1.定跡を読む
		if(ph.first==computer){
			// When the computer moved first, the lookup is made on a board rotated by Record, and
			// the returned book move is mapped back to ph's orientation with rotateMove.
			Record record = new Record();
			Phase turned = record.rotate(ph);
			System.out.println("joseki turn:"+turned.turn);

			Move te;

			// A null result means no book move, and control falls through to the later steps.
			if((te=joseki.fromJoseki(turned, ph.stage))!= null){
				te = record.rotateMove(te);
				System.out.println("定跡");
				GamePanel.play=true;
				System.out.println("time="+time+"\n");
				return te;
			}
		}
		else{
			System.out.println("joseki turn:"+ph.turn);
			Move te;
			// Here ph is looked up without rotation, and the book move is returned as it is.
			if((te=joseki.fromJoseki(ph,ph.stage))!= null){
				System.out.println("定跡");
				GamePanel.play=true;
				System.out.println("time="+time+"\n");
				return te;
			}
		}
		System.out.println("定跡がありませんでした");


		// 2.王の周りに相手の駒が多い時の詰将棋
		int king_danger = checkFinal(ph);
		// The probe runs only when checkFinal counts three or more such pieces. It returns the
		// first legal move, in generation order, after which checkMate reports true.
		if(king_danger > 2){
			// 候補手を生成する
			ArrayList<Move> moves = new ArrayList<Move>();
			moves = getPossibleMoves(ph , moves , false);
			for(Move move : moves) {			
				ph.advance(move); // move1手を適用してみる
				// 相手が逃げるところがなければOK
				boolean check = checkMate(ph,0);
				ph.rewind(move); // 戻す				
				if(check) {
					System.out.println("check="+check);
					GamePanel.play=true;
					return move;
				}
				else System.out.println("check="+check);
			}
		}

		// 3.反復深化によるアルファベータ探索
		for(i=1;i<=depthlimit;i++){
			// Each iteration searches from the root with the full window and a limit one ply
			// deeper than the last; entries in the table carry over between iterations, and eval
			// is only printed.
			eval = negaMax(best, ph, 0, i, -99999999, 99999999);
			System.out.println("eval:"+eval);
		}
		
		System.out.println("value:"+best.value);
		
		GamePanel.play=true;
		// Clears the interrupt flag so the next search does not stop at its first node.
		if(GameScreen.interrupted) GameScreen.interrupted = false;
		// time is reused to hold the elapsed milliseconds for the log line.
		time = System.currentTimeMillis() - time;
		System.out.println("time="+time+"\n");
		return best;
	}
	
	
	/**
	 * Counts board squares holding a piece with the white bit inside the 5 by 5 block centred on
	 * the black king, using strict bounds of plus or minus 2 on file and rank. Example: a king on
	 * file 5, rank 8 counts files 3 to 7 and ranks 6 to 9. If no black king is found the centre
	 * stays at file 1, rank 1; if several are found, the last one scanned is used. It always
	 * examines the black king, whichever side the computer plays.
	 */
	int checkFinal(Phase ph){
		int f_value=0;
		int kingB_suji = 1, kingB_dan = 1;
		for(int i=1 ; i<=9 ; i++){
			for(int j=1 ; j<=9 ; j++){
				// Squares are indexed file*11+rank with file and rank from 1 to 9, giving indexes
				// 12 to 108.
				int piecekind = ph.position[i*11+j];
				if(piecekind == bgyoku){
					kingB_suji = i; kingB_dan = j;
				}
			}
		}			
										
		for(int i=1 ; i<=9 ; i++){
			for(int j=1 ; j<=9 ; j++){
				int piecekind = ph.position[i*11+j];
				if((piecekind & white) != 0){
					if(kingB_suji-3 < i && i < kingB_suji+3 
					&&kingB_dan-3 < j && j < kingB_dan+3) f_value++; 
				}
			}
		}		
		
		return f_value;	
	}

	/**
	 * Returns true when the side to move has no legal moves. Otherwise it returns true only if
	 * every one of its moves leads to a position for which the recursive call is also true; both
	 * sides' moves are treated alike. Past depth 7, a position that still has moves returns false,
	 * so at most eight plies are expanded below the starting position. The empty test comes first,
	 * so a position with no moves returns true at any depth.
	 */
	boolean checkMate(Phase ph , int depth){
		boolean check;
		int limit = 7;

		// 候補手を生成する
		ArrayList<Move> moves = new ArrayList<Move>();
		moves = getPossibleMoves(ph,moves,false);

		if(moves.size() == 0){
			return true;
		}
		else if(depth>limit) return false;
	
		else{
			int n = moves.size();
			int i;
			// 指し手のすべてが詰みになって初めてtrueとする
			for(i=0 ; i<n ; i++) {		
				boolean u = false;	
				// Each move is undone before its result is tested, so ph is restored on the early
				// false return as well.
				ph.advance(moves.get(i)); // move1手を適用
				u = checkMate(ph,depth+1);
				ph.rewind(moves.get(i)); // 戻す
				if(u==false){
					check = false;
					return check;
				}
			}			
			check = true;
		}
		return check;
	}
	

	// SEE: 移動先に利いている駒による取り返しを評価する
	
	int SEE(Phase ph, Move move){
		
		// Sums a signed amount for each piece that can legally move onto move.to in a position
		// that already holds move. The sign and size depend only on the code of the piece standing
		// on move.to, not on who the mover is. Codes 17..23 subtract twice piece_value[code-17],
		// and codes 33..39 add twice that entry. The listed promoted codes use a base entry plus a
		// promoted entry. Example: a code 18 on move.to with two legal movers onto it gives -4 *
		// piece_value[1].
		int eval = 0;
		
		int direct;
		
		// 隣接する駒の利き
		for(direct=0; direct<12 ;direct++){
			// Twelve step directions are tried from move.to; squares outside 12..108, walls and
			// empty squares are skipped.
			int p;
			p = move.to + diff[direct];
			if(p > 108 || p < 12) continue;
			byte another = ph.position[p];
			if(another == wall) continue;
			if(another == 0) continue;
			
			// The neighbour reaches move.to by moving in the reverse of direct, so canMove is
			// indexed by that reverse direction and by kind = another - 17, with 31 kinds in each
			// direction row.
			int anotherdirect = Reverse[direct];
			int kind = another - 17;						
			if(canMove[anotherdirect*31+kind]){							
				// 取り返す側が成れる		
				if(canPromote[kind]){
					// Promotion is chosen per mover. A piece with the white bit takes the
					// promoting move when move.to or p is at rank 7 or more; any other piece does
					// so when either square is at rank 3 or less. Outside those zones the plain
					// move is used. Example: a white mover from rank 6 onto rank 7 takes the
					// promoting branch.
					if((another & white) !=0 ){
						if(Dan[move.to] < 7 && Dan[p] < 7){ // 成れない位置なので不成で評価
							// The reply carries move.piecekind as its captured piece and is tried
							// with advance, verifyCheck and rewind, so a reply that leaves its own
							// king attacked adds nothing.
							Move move2 = new Move(p,move.to,another,false,move.piecekind,0);
							ph.advance(move2); // move2 の1手を適用		
							boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ			
							ph.rewind(move2);
							if(!check){
								// Read after rewind, so this is the piece standing on move.to in
								// the position with move applied, which the reply would take.
								int captured = ph.position[move2.to];							
								if(captured != 0){
									// Codes 17..31 subtract and codes 33..47 add; codes 29, 32 and
									// 45, and any other value, change nothing. Code 24 subtracts
									// piece_value[13] and then, through the following case, adds
									// twice piece_value[0].
									switch(captured){
										case 17: 
											eval -= 2 * Main.piece_value[0];
										break;
										case 18: 
											eval -= 2 * Main.piece_value[1];
										break;
										case 19: 
											eval -= 2 * Main.piece_value[2];
										break;
										case 20: 
											eval -= 2 * Main.piece_value[3];
										break;
										case 21: 
											eval -= 2 * Main.piece_value[4];
										break;
										case 22: 
											eval -= 2 * Main.piece_value[5];
										break;
										case 23: 
											eval -= 2 * Main.piece_value[6];
										break;
										case 25: 
											eval -= Main.piece_value[0];
											eval -= Main.piece_value[7];
										break;
										case 26: 
											eval -= Main.piece_value[1];
											eval -= Main.piece_value[8];
										break;
										case 27: 
											eval -= Main.piece_value[2];
											eval -= Main.piece_value[9];
										break;
										case 28: 
											eval -= Main.piece_value[3];
											eval -= Main.piece_value[10];
										break;
										case 30: 
											eval -= Main.piece_value[4];
											eval -= Main.piece_value[11];
										break;
										case 31: 
											eval -= Main.piece_value[5];
											eval -= Main.piece_value[12];
										break;
										case 24: 
											eval -= Main.piece_value[13];
											// fall through
										case 33: 
											eval += 2 * Main.piece_value[0];
										break;
										case 34: 
											eval += 2 * Main.piece_value[1];
										break;
										case 35: 
											eval += 2 * Main.piece_value[2];
										break;
										case 36: 
											eval += 2 * Main.piece_value[3];
										break;
										case 37: 
											eval += 2 * Main.piece_value[4];
										break;
										case 38: 
											eval += 2 * Main.piece_value[5];
										break;
										case 39: 
											eval += 2 * Main.piece_value[6];
										break;
										case 40: 
											eval += Main.piece_value[13];
										break;
										case 41: 
											eval += Main.piece_value[0];
											eval += Main.piece_value[7];
										break;
										case 42: 
											eval += Main.piece_value[1];
											eval += Main.piece_value[8];
										break;
										case 43: 
											eval += Main.piece_value[2];
											eval += Main.piece_value[9];
										break;
										case 44: 
											eval += Main.piece_value[3];
											eval += Main.piece_value[10];
										break;
										case 46: 
											eval += Main.piece_value[4];
											eval += Main.piece_value[11];
										break;
										case 47: 
											eval += Main.piece_value[5];
											eval += Main.piece_value[12];
										break;
									}
								}
							}
						}
						else{
							// 成りルート
							Move move2 = new Move(p,move.to,another,true,move.piecekind,0);
							// Same scoring as the plain branch, but the trial move has the promote
							// flag set, so the king test is made on that move.
							ph.advance(move2); // move2 の1手を適用				
							boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ						
							ph.rewind(move2);
							
							if(!check){
								int captured = ph.position[move2.to];
								if(captured != 0){
									switch(captured){
										case 17: 
											eval -= 2 * Main.piece_value[0];
										break;
										case 18: 
											eval -= 2 * Main.piece_value[1];
										break;
										case 19: 
											eval -= 2 * Main.piece_value[2];
										break;
										case 20: 
											eval -= 2 * Main.piece_value[3];
										break;
										case 21: 
											eval -= 2 * Main.piece_value[4];
										break;
										case 22: 
											eval -= 2 * Main.piece_value[5];
										break;
										case 23: 
											eval -= 2 * Main.piece_value[6];
										break;
										case 25: 
											eval -= Main.piece_value[0];
											eval -= Main.piece_value[7];
										break;
										case 26: 
											eval -= Main.piece_value[1];
											eval -= Main.piece_value[8];
										break;
										case 27: 
											eval -= Main.piece_value[2];
											eval -= Main.piece_value[9];
										break;
										case 28: 
											eval -= Main.piece_value[3];
											eval -= Main.piece_value[10];
										break;
										case 30: 
											eval -= Main.piece_value[4];
											eval -= Main.piece_value[11];
										break;
										case 31: 
											eval -= Main.piece_value[5];
											eval -= Main.piece_value[12];
										break;
										case 24: 
											eval -= Main.piece_value[13];
											// fall through
										case 33: 
											eval += 2 * Main.piece_value[0];
										break;
										case 34: 
											eval += 2 * Main.piece_value[1];
										break;
										case 35: 
											eval += 2 * Main.piece_value[2];
										break;
										case 36: 
											eval += 2 * Main.piece_value[3];
										break;
										case 37: 
											eval += 2 * Main.piece_value[4];
										break;
										case 38: 
											eval += 2 * Main.piece_value[5];
										break;
										case 39: 
											eval += 2 * Main.piece_value[6];
										break;
										case 40: 
											eval += Main.piece_value[13];
										break;
										case 41: 
											eval += Main.piece_value[0];
											eval += Main.piece_value[7];
										break;
										case 42: 
											eval += Main.piece_value[1];
											eval += Main.piece_value[8];
										break;
										case 43: 
											eval += Main.piece_value[2];
											eval += Main.piece_value[9];
										break;
										case 44: 
											eval += Main.piece_value[3];
											eval += Main.piece_value[10];
										break;
										case 46: 
											eval += Main.piece_value[4];
											eval += Main.piece_value[11];
										break;
										case 47: 
											eval += Main.piece_value[5];
											eval += Main.piece_value[12];
										break;
									}
								}
							}
						}
					}
					else if(Dan[move.to] > 3 && Dan[p] > 3){
						// 成れない位置なので不成で評価
						Move move2 = new Move(p,move.to,another,false,move.piecekind,0);
						// Movers without the white bit whose two squares both lie outside ranks
						// 1..3 use the plain move.
						ph.advance(move2); // move2 の1手を適用				
						boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ									
						ph.rewind(move2);

						if(!check){
							int captured = ph.position[move2.to];
							if(captured != 0){
								switch(captured){
									case 17: 
										eval -= 2 * Main.piece_value[0];
									break;
									case 18: 
										eval -= 2 * Main.piece_value[1];
									break;
									case 19: 
										eval -= 2 * Main.piece_value[2];
									break;
									case 20: 
										eval -= 2 * Main.piece_value[3];
									break;
									case 21: 
										eval -= 2 * Main.piece_value[4];
									break;
									case 22: 
										eval -= 2 * Main.piece_value[5];
									break;
									case 23: 
										eval -= 2 * Main.piece_value[6];
									break;
									case 25: 
										eval -= Main.piece_value[0];
										eval -= Main.piece_value[7];
									break;
									case 26: 
										eval -= Main.piece_value[1];
										eval -= Main.piece_value[8];
									break;
									case 27: 
										eval -= Main.piece_value[2];
										eval -= Main.piece_value[9];
									break;
									case 28: 
										eval -= Main.piece_value[3];
										eval -= Main.piece_value[10];
									break;
									case 30: 
										eval -= Main.piece_value[4];
										eval -= Main.piece_value[11];
									break;
									case 31: 
										eval -= Main.piece_value[5];
										eval -= Main.piece_value[12];
									break;
									case 24: 
										eval -= Main.piece_value[13];
										// fall through
									case 33: 
										eval += 2 * Main.piece_value[0];
									break;
									case 34: 
										eval += 2 * Main.piece_value[1];
									break;
									case 35: 
										eval += 2 * Main.piece_value[2];
									break;
									case 36: 
										eval += 2 * Main.piece_value[3];
									break;
									case 37: 
										eval += 2 * Main.piece_value[4];
									break;
									case 38: 
										eval += 2 * Main.piece_value[5];
									break;
									case 39: 
										eval += 2 * Main.piece_value[6];
									break;
									case 40: 
										eval += Main.piece_value[13];
									break;
									case 41: 
										eval += Main.piece_value[0];
										eval += Main.piece_value[7];
									break;
									case 42: 
										eval += Main.piece_value[1];
										eval += Main.piece_value[8];
									break;
									case 43: 
										eval += Main.piece_value[2];
										eval += Main.piece_value[9];
									break;
									case 44: 
										eval += Main.piece_value[3];
										eval += Main.piece_value[10];
									break;
									case 46: 
										eval += Main.piece_value[4];
										eval += Main.piece_value[11];
									break;
									case 47: 
										eval += Main.piece_value[5];
										eval += Main.piece_value[12];
									break;
								}
							}
						}
					}
					else{
						// 成りルート
						Move move2 = new Move(p,move.to,another,true,move.piecekind,0);
						// Otherwise a mover without the white bit is tried promoting, since one of
						// its squares is at rank 3 or less.
						ph.advance(move2); // move2 の1手を適用				
						boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ									
						ph.rewind(move2);

						if(!check){
							int captured = ph.position[move2.to];
							if(captured != 0){
								switch(captured){
									case 17: 
										eval -= 2 * Main.piece_value[0];
									break;
									case 18: 
										eval -= 2 * Main.piece_value[1];
									break;
									case 19: 
										eval -= 2 * Main.piece_value[2];
									break;
									case 20: 
										eval -= 2 * Main.piece_value[3];
									break;
									case 21: 
										eval -= 2 * Main.piece_value[4];
									break;
									case 22: 
										eval -= 2 * Main.piece_value[5];
									break;
									case 23: 
										eval -= 2 * Main.piece_value[6];
									break;
									case 25: 
										eval -= Main.piece_value[0];
										eval -= Main.piece_value[7];
									break;
									case 26: 
										eval -= Main.piece_value[1];
										eval -= Main.piece_value[8];
									break;
									case 27: 
										eval -= Main.piece_value[2];
										eval -= Main.piece_value[9];
									break;
									case 28: 
										eval -= Main.piece_value[3];
										eval -= Main.piece_value[10];
									break;
									case 30: 
										eval -= Main.piece_value[4];
										eval -= Main.piece_value[11];
									break;
									case 31: 
										eval -= Main.piece_value[5];
										eval -= Main.piece_value[12];
									break;
									case 24: 
										eval -= Main.piece_value[13];
										// fall through
									case 33: 
										eval += 2 * Main.piece_value[0];
									break;
									case 34: 
										eval += 2 * Main.piece_value[1];
									break;
									case 35: 
										eval += 2 * Main.piece_value[2];
									break;
									case 36: 
										eval += 2 * Main.piece_value[3];
									break;
									case 37: 
										eval += 2 * Main.piece_value[4];
									break;
									case 38: 
										eval += 2 * Main.piece_value[5];
									break;
									case 39: 
										eval += 2 * Main.piece_value[6];
									break;
									case 40: 
										eval += Main.piece_value[13];
									break;
									case 41: 
										eval += Main.piece_value[0];
										eval += Main.piece_value[7];
									break;
									case 42: 
										eval += Main.piece_value[1];
										eval += Main.piece_value[8];
									break;
									case 43: 
										eval += Main.piece_value[2];
										eval += Main.piece_value[9];
									break;
									case 44: 
										eval += Main.piece_value[3];
										eval += Main.piece_value[10];
									break;
									case 46: 
										eval += Main.piece_value[4];
										eval += Main.piece_value[11];
									break;
									case 47: 
										eval += Main.piece_value[5];
										eval += Main.piece_value[12];
									break;
								}
							}
						}
					}
				}
				else{
					// 成れないルート
					Move move2 = new Move(p,move.to,another,false,move.piecekind,0);
					// Pieces that cannot promote always use the plain move, with the same king
					// test and scoring.
					ph.advance(move2); // move2 の1手を適用				
					boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ									
					ph.rewind(move2);

					if(!check){
						int captured = ph.position[move2.to];
						if(captured != 0){
							switch(captured){
								case 17: 
									eval -= 2 * Main.piece_value[0];
								break;
								case 18: 
									eval -= 2 * Main.piece_value[1];
								break;
								case 19: 
									eval -= 2 * Main.piece_value[2];
								break;
								case 20: 
									eval -= 2 * Main.piece_value[3];
								break;
								case 21: 
									eval -= 2 * Main.piece_value[4];
								break;
								case 22: 
									eval -= 2 * Main.piece_value[5];
								break;
								case 23: 
									eval -= 2 * Main.piece_value[6];
								break;
								case 25: 
									eval -= Main.piece_value[0];
									eval -= Main.piece_value[7];
								break;
								case 26: 
									eval -= Main.piece_value[1];
									eval -= Main.piece_value[8];
								break;
								case 27: 
									eval -= Main.piece_value[2];
									eval -= Main.piece_value[9];
								break;
								case 28: 
									eval -= Main.piece_value[3];
									eval -= Main.piece_value[10];
								break;
								case 30: 
									eval -= Main.piece_value[4];
									eval -= Main.piece_value[11];
								break;
								case 31: 
									eval -= Main.piece_value[5];
									eval -= Main.piece_value[12];
								break;
								case 24: 
									eval -= Main.piece_value[13];
									// fall through
								case 33: 
									eval += 2 * Main.piece_value[0];
								break;
								case 34: 
									eval += 2 * Main.piece_value[1];
								break;
								case 35: 
									eval += 2 * Main.piece_value[2];
								break;
								case 36: 
									eval += 2 * Main.piece_value[3];
								break;
								case 37: 
									eval += 2 * Main.piece_value[4];
								break;
								case 38: 
									eval += 2 * Main.piece_value[5];
								break;
								case 39: 
									eval += 2 * Main.piece_value[6];
								break;
								case 40: 
									eval += Main.piece_value[13];
								break;
								case 41: 
									eval += Main.piece_value[0];
									eval += Main.piece_value[7];
								break;
								case 42: 
									eval += Main.piece_value[1];
									eval += Main.piece_value[8];
								break;
								case 43: 
									eval += Main.piece_value[2];
									eval += Main.piece_value[9];
								break;
								case 44: 
									eval += Main.piece_value[3];
									eval += Main.piece_value[10];
								break;
								case 46: 
									eval += Main.piece_value[4];
									eval += Main.piece_value[11];
								break;
								case 47: 
									eval += Main.piece_value[5];
									eval += Main.piece_value[12];
								break;
							}
						}
					}
				}
			}
		}

		// 飛び駒の利き
		for(direct=0; direct<8 ;direct++){
			// Line attacks: up to nine steps along each of the eight directions. The walk breaks
			// at the board edge, a wall or the first empty square, so it tests only pieces in an
			// unbroken run of occupied squares starting next to move.to, each against canJump for
			// the reverse direction.
			int i,p;
			for(i=1; i <= 9; i++){
				p = move.to + diff[direct]*i;
				if(p > 108 || p < 12) break;
				byte another = ph.position[p];
				if(another == wall) break;
				if(another == 0) break;
				
				int anotherdirect = Reverse[direct];
				int kind = another - 17;						
				// canJump uses the same index layout as canMove, direction times 31 plus kind.
				if(canJump[anotherdirect*31+kind]){
					// 取り返す側が成れる		
					if(canPromote[kind]){
						// The promotion choice follows the same rank rules as the step replies
						// above.
						if((another & white) !=0 ){
							if(Dan[move.to] < 7 && Dan[p] < 7){ // 成れない位置なので不成で評価
								Move move2 = new Move(p,move.to,another,false,move.piecekind,0);
								ph.advance(move2); // move2 の1手を適用		
								boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ			
								ph.rewind(move2);
								if(!check){
									int captured = ph.position[move2.to];							
									if(captured != 0){
										switch(captured){
											case 17: 
												eval -= 2 * Main.piece_value[0];
											break;
											case 18: 
												eval -= 2 * Main.piece_value[1];
											break;
											case 19: 
												eval -= 2 * Main.piece_value[2];
											break;
											case 20: 
												eval -= 2 * Main.piece_value[3];
											break;
											case 21: 
												eval -= 2 * Main.piece_value[4];
											break;
											case 22: 
												eval -= 2 * Main.piece_value[5];
											break;
											case 23: 
												eval -= 2 * Main.piece_value[6];
											break;
											case 25: 
												eval -= Main.piece_value[0];
												eval -= Main.piece_value[7];
											break;
											case 26: 
												eval -= Main.piece_value[1];
												eval -= Main.piece_value[8];
											break;
											case 27: 
												eval -= Main.piece_value[2];
												eval -= Main.piece_value[9];
											break;
											case 28: 
												eval -= Main.piece_value[3];
												eval -= Main.piece_value[10];
											break;
											case 30: 
												eval -= Main.piece_value[4];
												eval -= Main.piece_value[11];
											break;
											case 31: 
												eval -= Main.piece_value[5];
												eval -= Main.piece_value[12];
											break;
											case 24: 
												eval -= Main.piece_value[13];
												// fall through
											case 33: 
												eval += 2 * Main.piece_value[0];
											break;
											case 34: 
												eval += 2 * Main.piece_value[1];
											break;
											case 35: 
												eval += 2 * Main.piece_value[2];
											break;
											case 36: 
												eval += 2 * Main.piece_value[3];
											break;
											case 37: 
												eval += 2 * Main.piece_value[4];
											break;
											case 38: 
												eval += 2 * Main.piece_value[5];
											break;
											case 39: 
												eval += 2 * Main.piece_value[6];
											break;
											case 40: 
												eval += Main.piece_value[13];
											break;
											case 41: 
												eval += Main.piece_value[0];
												eval += Main.piece_value[7];
											break;
											case 42: 
												eval += Main.piece_value[1];
												eval += Main.piece_value[8];
											break;
											case 43: 
												eval += Main.piece_value[2];
												eval += Main.piece_value[9];
											break;
											case 44: 
												eval += Main.piece_value[3];
												eval += Main.piece_value[10];
											break;
											case 46: 
												eval += Main.piece_value[4];
												eval += Main.piece_value[11];
											break;
											case 47: 
												eval += Main.piece_value[5];
												eval += Main.piece_value[12];
											break;
										}
									}
								}
							}
							else{
								// 成りルート
								Move move2 = new Move(p,move.to,another,true,move.piecekind,0);
								ph.advance(move2); // move2 の1手を適用				
								boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ						
								ph.rewind(move2);
								
								if(!check){
									int captured = ph.position[move2.to];
									if(captured != 0){
										switch(captured){
											case 17: 
												eval -= 2 * Main.piece_value[0];
											break;
											case 18: 
												eval -= 2 * Main.piece_value[1];
											break;
											case 19: 
												eval -= 2 * Main.piece_value[2];
											break;
											case 20: 
												eval -= 2 * Main.piece_value[3];
											break;
											case 21: 
												eval -= 2 * Main.piece_value[4];
											break;
											case 22: 
												eval -= 2 * Main.piece_value[5];
											break;
											case 23: 
												eval -= 2 * Main.piece_value[6];
											break;
											case 25: 
												eval -= Main.piece_value[0];
												eval -= Main.piece_value[7];
											break;
											case 26: 
												eval -= Main.piece_value[1];
												eval -= Main.piece_value[8];
											break;
											case 27: 
												eval -= Main.piece_value[2];
												eval -= Main.piece_value[9];
											break;
											case 28: 
												eval -= Main.piece_value[3];
												eval -= Main.piece_value[10];
											break;
											case 30: 
												eval -= Main.piece_value[4];
												eval -= Main.piece_value[11];
											break;
											case 31: 
												eval -= Main.piece_value[5];
												eval -= Main.piece_value[12];
											break;
											case 24: 
												eval -= Main.piece_value[13];
												// fall through
											case 33: 
												eval += 2 * Main.piece_value[0];
											break;
											case 34: 
												eval += 2 * Main.piece_value[1];
											break;
											case 35: 
												eval += 2 * Main.piece_value[2];
											break;
											case 36: 
												eval += 2 * Main.piece_value[3];
											break;
											case 37: 
												eval += 2 * Main.piece_value[4];
											break;
											case 38: 
												eval += 2 * Main.piece_value[5];
											break;
											case 39: 
												eval += 2 * Main.piece_value[6];
											break;
											case 40: 
												eval += Main.piece_value[13];
											break;
											case 41: 
												eval += Main.piece_value[0];
												eval += Main.piece_value[7];
											break;
											case 42: 
												eval += Main.piece_value[1];
												eval += Main.piece_value[8];
											break;
											case 43: 
												eval += Main.piece_value[2];
												eval += Main.piece_value[9];
											break;
											case 44: 
												eval += Main.piece_value[3];
												eval += Main.piece_value[10];
											break;
											case 46: 
												eval += Main.piece_value[4];
												eval += Main.piece_value[11];
											break;
											case 47: 
												eval += Main.piece_value[5];
												eval += Main.piece_value[12];
											break;
										}
									}
								}
							}
						}
						else if(Dan[move.to] > 3 && Dan[p] > 3){
							// 成れない位置なので不成で評価
							Move move2 = new Move(p,move.to,another,false,move.piecekind,0);
							ph.advance(move2); // move2 の1手を適用				
							boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ									
							ph.rewind(move2);

							if(!check){
								int captured = ph.position[move2.to];
								if(captured != 0){
									switch(captured){
										case 17: 
											eval -= 2 * Main.piece_value[0];
										break;
										case 18: 
											eval -= 2 * Main.piece_value[1];
										break;
										case 19: 
											eval -= 2 * Main.piece_value[2];
										break;
										case 20: 
											eval -= 2 * Main.piece_value[3];
										break;
										case 21: 
											eval -= 2 * Main.piece_value[4];
										break;
										case 22: 
											eval -= 2 * Main.piece_value[5];
										break;
										case 23: 
											eval -= 2 * Main.piece_value[6];
										break;
										case 25: 
											eval -= Main.piece_value[0];
											eval -= Main.piece_value[7];
										break;
										case 26: 
											eval -= Main.piece_value[1];
											eval -= Main.piece_value[8];
										break;
										case 27: 
											eval -= Main.piece_value[2];
											eval -= Main.piece_value[9];
										break;
										case 28: 
											eval -= Main.piece_value[3];
											eval -= Main.piece_value[10];
										break;
										case 30: 
											eval -= Main.piece_value[4];
											eval -= Main.piece_value[11];
										break;
										case 31: 
											eval -= Main.piece_value[5];
											eval -= Main.piece_value[12];
										break;
										case 24: 
											eval -= Main.piece_value[13];
											// fall through
										case 33: 
											eval += 2 * Main.piece_value[0];
										break;
										case 34: 
											eval += 2 * Main.piece_value[1];
										break;
										case 35: 
											eval += 2 * Main.piece_value[2];
										break;
										case 36: 
											eval += 2 * Main.piece_value[3];
										break;
										case 37: 
											eval += 2 * Main.piece_value[4];
										break;
										case 38: 
											eval += 2 * Main.piece_value[5];
										break;
										case 39: 
											eval += 2 * Main.piece_value[6];
										break;
										case 40: 
											eval += Main.piece_value[13];
										break;
										case 41: 
											eval += Main.piece_value[0];
											eval += Main.piece_value[7];
										break;
										case 42: 
											eval += Main.piece_value[1];
											eval += Main.piece_value[8];
										break;
										case 43: 
											eval += Main.piece_value[2];
											eval += Main.piece_value[9];
										break;
										case 44: 
											eval += Main.piece_value[3];
											eval += Main.piece_value[10];
										break;
										case 46: 
											eval += Main.piece_value[4];
											eval += Main.piece_value[11];
										break;
										case 47: 
											eval += Main.piece_value[5];
											eval += Main.piece_value[12];
										break;
									}
								}
							}
						}
						else{
							// 成りルート
							Move move2 = new Move(p,move.to,another,true,move.piecekind,0);
							ph.advance(move2); // move2 の1手を適用				
							boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ									
							ph.rewind(move2);

							if(!check){
								int captured = ph.position[move2.to];
								if(captured != 0){
									switch(captured){
										case 17: 
											eval -= 2 * Main.piece_value[0];
										break;
										case 18: 
											eval -= 2 * Main.piece_value[1];
										break;
										case 19: 
											eval -= 2 * Main.piece_value[2];
										break;
										case 20: 
											eval -= 2 * Main.piece_value[3];
										break;
										case 21: 
											eval -= 2 * Main.piece_value[4];
										break;
										case 22: 
											eval -= 2 * Main.piece_value[5];
										break;
										case 23: 
											eval -= 2 * Main.piece_value[6];
										break;
										case 25: 
											eval -= Main.piece_value[0];
											eval -= Main.piece_value[7];
										break;
										case 26: 
											eval -= Main.piece_value[1];
											eval -= Main.piece_value[8];
										break;
										case 27: 
											eval -= Main.piece_value[2];
											eval -= Main.piece_value[9];
										break;
										case 28: 
											eval -= Main.piece_value[3];
											eval -= Main.piece_value[10];
										break;
										case 30: 
											eval -= Main.piece_value[4];
											eval -= Main.piece_value[11];
										break;
										case 31: 
											eval -= Main.piece_value[5];
											eval -= Main.piece_value[12];
										break;
										case 24: 
											eval -= Main.piece_value[13];
											// fall through
										case 33: 
											eval += 2 * Main.piece_value[0];
										break;
										case 34: 
											eval += 2 * Main.piece_value[1];
										break;
										case 35: 
											eval += 2 * Main.piece_value[2];
										break;
										case 36: 
											eval += 2 * Main.piece_value[3];
										break;
										case 37: 
											eval += 2 * Main.piece_value[4];
										break;
										case 38: 
											eval += 2 * Main.piece_value[5];
										break;
										case 39: 
											eval += 2 * Main.piece_value[6];
										break;
										case 40: 
											eval += Main.piece_value[13];
										break;
										case 41: 
											eval += Main.piece_value[0];
											eval += Main.piece_value[7];
										break;
										case 42: 
											eval += Main.piece_value[1];
											eval += Main.piece_value[8];
										break;
										case 43: 
											eval += Main.piece_value[2];
											eval += Main.piece_value[9];
										break;
										case 44: 
											eval += Main.piece_value[3];
											eval += Main.piece_value[10];
										break;
										case 46: 
											eval += Main.piece_value[4];
											eval += Main.piece_value[11];
										break;
										case 47: 
											eval += Main.piece_value[5];
											eval += Main.piece_value[12];
										break;
									}
								}
							}
						}
					}
					else{
						// 成れないルート
						Move move2 = new Move(p,move.to,another,false,move.piecekind,0);
						// Line pieces that cannot promote use the plain move, with the same king
						// test and scoring.
						ph.advance(move2); // move2 の1手を適用				
						boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ									
						ph.rewind(move2);

						if(!check){
							int captured = ph.position[move2.to];
							if(captured != 0){
								switch(captured){
									case 17: 
										eval -= 2 * Main.piece_value[0];
									break;
									case 18: 
										eval -= 2 * Main.piece_value[1];
									break;
									case 19: 
										eval -= 2 * Main.piece_value[2];
									break;
									case 20: 
										eval -= 2 * Main.piece_value[3];
									break;
									case 21: 
										eval -= 2 * Main.piece_value[4];
									break;
									case 22: 
										eval -= 2 * Main.piece_value[5];
									break;
									case 23: 
										eval -= 2 * Main.piece_value[6];
									break;
									case 25: 
										eval -= Main.piece_value[0];
										eval -= Main.piece_value[7];
									break;
									case 26: 
										eval -= Main.piece_value[1];
										eval -= Main.piece_value[8];
									break;
									case 27: 
										eval -= Main.piece_value[2];
										eval -= Main.piece_value[9];
									break;
									case 28: 
										eval -= Main.piece_value[3];
										eval -= Main.piece_value[10];
									break;
									case 30: 
										eval -= Main.piece_value[4];
										eval -= Main.piece_value[11];
									break;
									case 31: 
										eval -= Main.piece_value[5];
										eval -= Main.piece_value[12];
									break;
									case 24: 
										eval -= Main.piece_value[13];
										// fall through
									case 33: 
										eval += 2 * Main.piece_value[0];
									break;
									case 34: 
										eval += 2 * Main.piece_value[1];
									break;
									case 35: 
										eval += 2 * Main.piece_value[2];
									break;
									case 36: 
										eval += 2 * Main.piece_value[3];
									break;
									case 37: 
										eval += 2 * Main.piece_value[4];
									break;
									case 38: 
										eval += 2 * Main.piece_value[5];
									break;
									case 39: 
										eval += 2 * Main.piece_value[6];
									break;
									case 40: 
										eval += Main.piece_value[13];
									break;
									case 41: 
										eval += Main.piece_value[0];
										eval += Main.piece_value[7];
									break;
									case 42: 
										eval += Main.piece_value[1];
										eval += Main.piece_value[8];
									break;
									case 43: 
										eval += Main.piece_value[2];
										eval += Main.piece_value[9];
									break;
									case 44: 
										eval += Main.piece_value[3];
										eval += Main.piece_value[10];
									break;
									case 46: 
										eval += Main.piece_value[4];
										eval += Main.piece_value[11];
									break;
									case 47: 
										eval += Main.piece_value[5];
										eval += Main.piece_value[12];
									break;
								}
							}
						}
					}	
				}
			}				
		}
						
		// The total is 0 when no piece can legally move onto move.to, or when the piece there has
		// a code missing from the switches.
		return eval;
	}


	// 直前に動かした側の王が王手されているかを調べる
	
	boolean verifyCheck(Phase ph){
		// Returns true when the king of the side not on move is attacked: with black to move it
		// looks for the white king and treats black pieces as attackers, and the reverse with
		// white to move. Each call in this class comes right after advance, so it tests whether
		// the move just made left its own king attacked.
		boolean check = false;
		int king = 0;
		int self,enemy,i,j,direct,p;
		// 王の位置を調べる	
			
			if(ph.turn==black){
				// Scans the board for the king code. If none is found, king stays 0; if there are
				// several, the last in scan order is used.
				for(i=1 ; i<=9 ; i++){
					for(j=1 ; j<=9 ; j++){
						if(ph.position[i*11+j]==wgyoku){								
							king = i*11+j;								
						}
					}
				}
				// self and enemy are bit masks, tested with & against piece codes.
				self = white;enemy = black;
			}
			else{
				for(i=1 ; i<=9 ; i++){
					for(j=1 ; j<=9 ; j++){
						if(ph.position[i*11+j]==bgyoku){								
							king = i*11+j;								
						}
					}
				}
				self = black;enemy = white;
			}
			
			// 隣接する駒の利き	
			for(direct=0 ; direct <12 ;direct++){
								
				// Step attacks: an enemy piece on one of the 12 surrounding squares whose canMove
				// entry covers the reverse direction gives check. Out-of-range squares and walls
				// are skipped.
				p = king + diff[direct];
				
				if(p > 108 || p < 12) continue;				
				int another = ph.position[p];
				if(another == wall) continue;
				// An empty square passes this test but fails the enemy test below, so it never
				// counts.
				if((another & self) !=0) continue;

				int anotherdirect = Reverse[direct];
				int kind = another - 17;
				
				// enemy
				if((another & enemy) != 0){
					if(canMove[anotherdirect*31+kind]){
						check = true;
						// This break leaves only the direction loop; the result is returned right
						// after it.
						break;
					}
				}					
			}
			// Line attacks are examined only when no step attack was found.
			if(check) return check;
			else{
				
				// 大駒の利き			
				for(direct=0 ; direct <8 ;direct++){		
					for(i=1; i <= 9; i++){
								
						// Walks outward past empty squares. The first own piece or wall ends the
						// line, and the first enemy piece ends it after its canJump test, since
						// that piece blocks anything beyond.
						p = king + diff[direct]*i;
						if(p > 108 || p < 12) break;					

						int another = ph.position[p];
						if(another == wall) break;
						if((another & self) !=0) break;						
						if((another & enemy) !=0){		

							int anotherdirect = Reverse[direct];
							int kind = another - 17;						
							if(canJump[anotherdirect*31+kind]){
								check = true;
								break;
							}
							// Reached when the enemy piece cannot slide this way; it still blocks
							// the line.
							break;
						}
					}					
				}	
			}	
		return check;			
	}
	
	// 指し手を生成する
	ArrayList<Move> getPossibleMoves(Phase ph , ArrayList<Move> moves , boolean capturemove) {
		
		// Appends every legal move of ph.turn to moves and returns that same list. It adds step
		// moves, then line moves, for each own piece, and then drops from hand unless capturemove
		// is true. Each candidate is applied, tested with verifyCheck and undone, so ph is
		// unchanged on return.
		int i;					
		int suji,dan,to,from=0;
		byte piecekind;
		byte captured;			
		
		// suji steps by 11, so i = suji + dan walks squares 12 to 108 file by file.
		for(suji=11 ; suji <= 99; suji+=11){
			for(dan=1 ; dan<=9 ; dan++){					
				i = suji+dan;	
				piecekind = ph.position[i];
				int direct,kind = piecekind-17;		
							
				// Only pieces carrying the bit of the side to move are expanded; an empty square
				// has no bits set and is skipped.
				if((piecekind & ph.turn) != 0){	
					
				// 動き
					for(direct=11 ; direct >=0 ; direct--){
					
						// Directions are tried from 11 down to 0. This fixes the order of moves in
						// the list, which the stable SEE sort keeps among equal values.
						if(canMove[direct*31+kind]){
						
							from = i;					

							to = i+diff[direct];					
							// Square 121 is printed as a diagnostic and produces no move.
							if(to == 121){
								System.out.println("piecekind:"+piecekind+" from:"+from+" direct:"+direct);
							}
							else
							{		
								captured = ph.position[to];	
													
								// Walls and own pieces give no move; an empty or enemy square
								// becomes a move whose captured field holds that square's content.
								if(captured != wall){
									if((ph.position[to] & ph.turn)==0){
										if(ph.position[to] != wall){
											Move m = new Move(from,to,piecekind,false,captured,0);	
											ph.advance(m); // move1手を適用してみる
											boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ			
											ph.rewind(m);
											if(!check){
												// In the zone a promotable piece gets the promoting
												// move. It also gets the plain move only if it is a
												// silver, or a knight or lance landing on rank 3;
												// every other promotable piece there is added
												// promoting only. Example: a black silver from rank
												// 4 to rank 3 yields two moves, while a black pawn
												// making the same step yields one.
												if(canPromote[kind]){
													if(ph.turn==black && (Dan[from] <=3 || Dan[to] <=3) ){
														Move move_promote = new Move(from,to,piecekind,true,captured,0);
														moves.add(move_promote);
														if(Dan[to] == 3 && (piecekind == bkei || piecekind == bkyo) ) moves.add(m);
														if(piecekind == bgin ) moves.add(m);
													}
													else if(ph.turn==white && (Dan[from] >=7 || Dan[to] >=7) ){
														Move move_promote = new Move(from,to,piecekind,true,captured,0);
														moves.add(move_promote);
														if(Dan[to] == 7 && (piecekind == wkei || piecekind == wkyo) ) moves.add(m);
														if(piecekind == wgin ) moves.add(m);
													}
													else moves.add(m);
												}
												else moves.add(m);
											}							
										}
									}
								}					
							}
						}
					}
					
				// 飛び
					for(direct = 7; direct >= 0 ;direct--){
						// Line moves extend p from 1 to 8 squares. The walk stops at the edge, a
						// wall or an own piece, and also after a capture square, since captured is
						// non-zero there.
						if(canJump[direct*31+kind]){
						
							from = i;
							int p;							
							for(p=1; p < 9; p++){
								to = from + diff[direct]*p;

								if(to > 108 || to < 12) break;
								captured = ph.position[to];
								if(captured == wall) break;
								if((captured & ph.turn)!=0) break;
									
								Move m = new Move(from,to,piecekind,false,captured,0);
									
								ph.advance(m); // move1手を適用してみる
									
								boolean check = verifyCheck(ph); // 動かすと自分の王が王手になる手はだめ		
								ph.rewind(m);
																
								if(!check){
									if(canPromote[kind]){
										// Black line pieces that start and end outside ranks 1..3
										// move plain. Otherwise they are added promoting, and a
										// plain lance move is added too when it lands on rank 3.
										if(ph.turn==black){
											if(Dan[from] > 3 && Dan[to] > 3){
												moves.add(m);
											}
											else{
												Move m2;
												m2 = new Move(from,to,piecekind,true,captured,0);
												moves.add(m2);
												// 3段目への不成も可能にする
												if(Dan[to] == 3 && (piecekind == bkyo)){
													m2 = new Move(from,to,piecekind,false,captured,0);
													moves.add(m2);
												}
											}
										}
										else{
											// White uses the mirror test with ranks 7..9, and rank
											// 7 for the plain lance move.
											if(Dan[from] < 7 && Dan[to] < 7){
												moves.add(m);
											}
											else{
												Move m2;
												m2 = new Move(from,to,piecekind,true,captured,0);
												moves.add(m2);
												// 7段目への不成も可能にする
												if(Dan[to] == 7 && (piecekind == wkyo)){
													m2 = new Move(from,to,piecekind,false,captured,0);
													moves.add(m2);
												}
											}
										}
									}
									else{
										moves.add(m);
									}
																	
								}										
								// Ends the line after the capture square even when that capture
								// was rejected by the king test.
								if(captured != 0) break;
							}		
						}								
					}
				}				
			}		
		}
		
		// With capturemove true only board moves are returned; the pawn-drop test below uses this
		// to count the opponent's board replies without generating drops.
		if(capturemove) return moves; // 盤上の手のみ(打つ手は含めない)

		// 持ち駒を打つ
		from = 0;
		// Drops use from 0 and captured 0.
		captured = 0;
			
		if(ph.turn == black){
			// Black drops try hand indexes from bfu to bhisya in code order; only kinds with a
			// positive count in ph.hand are dropped.
			for(piecekind = bfu ; piecekind <= bhisya ; piecekind++){
				if(ph.hand[piecekind] > 0){
					if(piecekind == bfu){
						for(suji=11 ; suji <= 99; suji+=11){
							boolean nifu = false;
							// A file holding a black pawn on any rank gets no pawn drop.
							for(i=1; i<=9; i++){ // 自分の歩と同じ列は除く
								int pposition = suji + i;
								if(ph.position[pposition] == bfu){
									nifu = true; break;
								}
							}
							if(!nifu){
								// Black pawns and lances are dropped on ranks 2..9 and knights on
								// ranks 3..9; other pieces may go on any empty square.
								for(dan = 2 ; dan<=9 ; dan++){
									to = suji + dan;									
									{
										if(ph.position[to] == 0){
											Move m = new Move(from,to,piecekind,false,captured,0);
											ph.advance(m); // move1手を適用してみる

											// 打歩詰の回避
											ArrayList<Move> movesw = new ArrayList<Move>();
											// After the drop, the board moves of the side now to
											// move are generated. When there are none the drop is
											// skipped, whether or not the pawn gives check, and
											// rewind runs before continue so ph is restored.
											movesw = getPossibleMoves(ph,movesw,true);
											if(movesw.size()==0){
												ph.rewind(m);
												continue;
											} 
											else{
												boolean check = verifyCheck(ph); // 置くと自分の王が王手になる手はだめ								
												ph.rewind(m);
												
												if(!check) moves.add(m);	
											}		
										}
									}
								}
							}
						}
					}
					else if(piecekind == bkyo){
						for(suji=11 ; suji <= 99; suji+=11){
							for(dan = 2 ; dan<=9 ; dan++){
								to = suji + dan;									
								{
									if(ph.position[to] == 0){
										Move m = new Move(from,to,piecekind,false,captured,0);
										ph.advance(m); // move1手を適用してみる
										
										boolean check = verifyCheck(ph); // 置くと自分の王が王手になる手はだめ								
										ph.rewind(m);
												
										if(!check) moves.add(m);								
									}
								}
							}
						}
					}
					else if(piecekind == bkei){
						for(suji=11 ; suji <= 99; suji+=11){
							for(dan = 3 ; dan<=9 ; dan++){
								to = suji + dan;
								
								if(ph.position[to] == 0){
									// position[to] is 0 here, so captured stays 0.
									captured = ph.position[to];
									Move m = new Move(from,to,piecekind,false,captured,0);
									
									ph.advance(m); // move1手を適用してみる
									
									boolean check = verifyCheck(ph); // 置くと自分の王が王手になる手はだめ									
									ph.rewind(m);
									
									if(!check) moves.add(m);
								}
							}
						}
					}
					else{
						for(suji=11 ; suji <= 99; suji+=11){						
							for(dan = 1 ; dan<=9 ; dan++){
								to = suji + dan;
								
								if(ph.position[to] == 0){
									Move m = new Move(from,to,piecekind,false,captured,0);
									ph.advance(m); // move1手を適用してみる
															
									boolean check = verifyCheck(ph); // 置くと自分の王が王手になる手はだめ								
									ph.rewind(m);
									
									if(!check) moves.add(m);								
								}
							}
						}
					}
				}
			}
		}
		else{
			// White drops run from wfu up to wryu; the hand count decides which of those codes are
			// dropped.
			for(piecekind = wfu ; piecekind <= wryu ; piecekind++){
				
				if(ph.hand[piecekind] > 0){
					if(piecekind == wfu){
						for(suji=11 ; suji <= 99; suji+=11){
							boolean nifu = false;
							for(i=1; i<=9; i++){ // 自分の歩と同じ列は除く
								int pposition = suji + i;
								if(ph.position[pposition] == wfu){
									nifu = true; break;
								}
							}
							if(!nifu){
								// White pawns and lances use ranks 1..8 and knights ranks 1..7,
								// mirroring black's limits.
								for(dan = 1 ; dan<=8 ; dan++){
									to = suji + dan;
									if(ph.position[suji+dan] == 0){
										Move m = new Move(from,to,piecekind,false,captured,0);
										ph.advance(m); // move1手を適用してみる

										// 打歩詰の回避
										ArrayList<Move> movesb = new ArrayList<Move>();
										// Same pawn-drop test as for black: a drop after which the
										// side to move has no board moves is skipped.
										movesb = getPossibleMoves(ph,movesb,true);
										if(movesb.size()==0){
											ph.rewind(m);
											continue;
										} 
										else{
										boolean check = verifyCheck(ph); // 置くと自分の王が王手になる手はだめ									
										ph.rewind(m);								
										if(!check) {
											to = suji + dan;
											moves.add(m);
										}	
										}																
										
									}
								}
							}
						}
					}
					else if(piecekind == wkyo){
						for(suji=11 ; suji <= 99; suji+=11){
							for(dan = 1 ; dan<=8 ; dan++){
								to = suji + dan;									
								if(ph.position[to] == 0){
									if(captured != wall){
										Move m = new Move(from,to,piecekind,false,captured,0);
										ph.advance(m); // move1手を適用してみる
										
										boolean check = verifyCheck(ph); // 置くと自分の王が王手になる手はだめ								
										ph.rewind(m);
												
										if(!check) moves.add(m);		
									}						
								}
							}
						}
					}
					else if(piecekind == wkei){
						for(suji=11 ; suji <= 99; suji+=11){
							for(dan = 1 ; dan<=7 ; dan++){
								to = suji + dan;
								if(ph.position[to] == 0){
									if(captured != wall){
										Move m = new Move(from,to,piecekind,false,captured,0);
										ph.advance(m); // move1手を適用してみる
																
										boolean check = verifyCheck(ph); // 置くと自分の王が王手になる手はだめ									
										ph.rewind(m);
										
										if(!check) moves.add(m);								
									}
								}
							}
						}
					}
					else{
						for(suji=11 ; suji <= 99; suji+=11){						
							for(dan = 1 ; dan<=9 ; dan++){
								to = suji + dan;
								if(ph.position[to] == 0){
									Move m = new Move(from,to,piecekind,false,captured,0);
									ph.advance(m); // move1手を適用してみる																	
									boolean check = verifyCheck(ph); // 置くと自分の王が王手になる手はだめ									
									ph.rewind(m);										
									if(!check) moves.add(m);								
								}
							}
						}
					}
				}
			}
		}
		
		// Returns the list that was passed in, now extended; callers keep the returned reference.
		return moves;
	}	
}
