/*
 * Holds a shogi position, which is an 11×11 byte board whose playable cells are suji*11+dan for
 * 1..9, a hand array indexed by coloured piece code, and the side to move, and changes it in
 * place. advance applies a Move and rewind undoes it given the same Move; each recomputes hashval
 * and moves stage, so search code must pair them last-in-first-out. evaluate scores the position
 * from black's side as material plus king-relative piece and piece-pair terms read from Main's
 * tables. copy and equals work on board, hand and turn.
 */
package Daltatra;

import java.io.Serializable;

/**
 *  局面を表すクラス
 */
public class Phase implements Piece, Form, Serializable{
	/**
	 * Board of 11×11 cells addressed as suji*11+dan. Only suji and dan 1..9 are read by the loops
	 * here, so the outer ring only pads the grid. Each cell holds a coloured piece code from Piece
	 * or empty.
	 */
	byte[] position;
	/**
	 * Pieces in hand, counted per coloured piece code. A black-held silver counts at bgin (0x14)
	 * and a white-held one at wgin (0x24); only indices bfu..39 are used.
	 */
	byte[] hand;
	byte first;
	byte player;
	int turn;
	int stage;
	boolean selfmode;
	private static final long serialVersionUID=1L;
	String blackplayer;
	String whiteplayer;
	int eval;
    int piece_value;
    int position_value;
    int[] x;
    /**
     * Rebuilt from board and hand only; the side to move is not folded in.
     */
    int hashval; //局面をハッシュ化したもの
    /**
     * Written by evaluate. black_eval is the score from black's tables, white_eval the negated
     * score from the mirrored view, and eval is their sum plus piece_value.
     */
    int black_eval;
    int white_eval;

	/**
	 * コンストラクタ
	 */
	public Phase(){
		// stage starts at 1; advance raises it and rewind lowers it.
		stage = 1;
		position = new byte[121];
		hand = new byte[48];
	    x = new int[14]; 
	}

	/**
	 *  初期化
	 */
	public void init(){
		// 盤面を初期化
		for(int i=0;i<11;i++){
			for(int j=0;j<11;j++){
				// Copies all 121 cells, padding included, from the shared start layout.
				position[i*11+j] = Main.initPosition[i*11+j];
			}
		}
		// 持ち駒を初期化
		for(int i=0;i<=39;i++){
			// Clears every hand count the code reads, up to whisya (39). turn and stage are left
			// as they are.
			hand[i] = 0;
		}
	}
	/**
	 * 局面をコピー
	 * @return コピーされた局面
	 */
	public Phase copy(){
		// The constructor gives the new Phase its own arrays and values are copied element by
		// element, so moves made on the copy leave this position unchanged.
		Phase ph = new Phase();
		
		for(int i=0;i<121;i++){
			ph.position[i] = position[i];
		}
		
		// Hand entries below bfu are never used, so copying starts at bfu.
		for(int i=bfu;i<=39;i++){
			ph.hand[i] = hand[i];
		}

		// Only first, turn and stage are carried over. hashval, the eval fields, player and the
		// player names keep their defaults until recomputed or set.
		ph.first = first;
		ph.turn = turn;
		ph.stage = stage;
		return ph;
	}

	/**
	 * @param ph 比較対象の局面
	 * @return 等しければtrue
	 */
	public boolean equals(Phase ph){
		// Because the parameter is declared as Phase, this overloads Object.equals rather than
		// overriding it, so it is chosen only when the argument's static type is Phase. The side
		// to move is compared first as the cheapest test.
		if(this.turn != ph.turn) return false;
		
		// suji steps 11..99 by 11, so suji+dan visits exactly the 81 playable cells.
		for(int suji=11;suji<=99;suji+=11){
			for(int dan=1;dan<=9;dan++){
				if(this.position[suji+dan]!=ph.position[suji+dan]) return false;
			}
		}

		for(int i=bfu;i<=39;i++ ){
			if(hand[i]!=ph.hand[i]) return false;
		}

		return true;

	}
	/**
	 *  局面を数値化
	 */
	void calcHash(){
		// Built from scratch on each call as an XOR of one seed per (piece code, square) over all
		// 81 squares, empty ones included, then one seed per (hand kind, count). Equal boards and
		// hands always give equal values.
		hashval = 0;
		for(int suji=1;suji<=9;suji++){
			for(int dan=1;dan<=9;dan++){
				hashval ^= Hash.hashseed[position[suji*11+dan]][suji*11+dan];
			}
		}
		for(int piecekind=bfu;piecekind<=39;piecekind++){
			// The count indexes the seed table's second dimension, so it must stay within
			// Hash.handhashseed's bounds; negative counts are skipped.
			if(hand[piecekind]>=0) hashval ^= Hash.handhashseed[piecekind][hand[piecekind]];
		}
	}

	/**
	 * 局面の評価値を返す
	 * @return 局面の評価値
	 */
	int evaluate(){

		// Every result field is reset, so repeated calls do not accumulate.
		eval = 0;
		black_eval = 0;
		white_eval = 0;
	    int piecekind = 0;

	    // King squares default to the start squares (5,9) and (5,1) if a king is absent. A rook or
	    // bishop suji of 0 means not on the board, since real suji run 1..9.
	    int kingB_suji = 5;
	    int kingB_dan = 9;
	    int kingW_suji = 5;
	    int kingW_dan = 1;
	    int hisyaW_suji=0;
	    int hisyaW_dan=0;
	    int kakuW_suji=0;
	    int kakuW_dan=0;
	    int hisyaB_suji=0;
	    int hisyaB_dan=0;
	    int kakuB_suji=0;
	    int kakuB_dan=0;
	    for (int i = 1; i <= 9; i++) {
	    	for(int j = 1; j <= 9; j++){

		        piecekind = position[i*11+j];
		        // Only unpromoted rooks and bishops are recorded. If a side has two, the one found
		        // last in scan order is kept.
		        if (piecekind==bgyoku) { kingB_suji = i; kingB_dan = j; }
		        else if (piecekind== wgyoku) { kingW_suji = i; kingW_dan = j; }
			    else if(piecekind==bhisya){
			    	hisyaB_suji=i;
			    	hisyaB_dan=j;
			    }
			    else if(piecekind==whisya){
			    	hisyaW_suji=i;
			    	hisyaW_dan=j;
			    }
			    else if(piecekind==bkaku){
			    	kakuB_suji=i;
			    	kakuB_dan=j;
			    }
			    else if(piecekind==wkaku){
			    	kakuW_suji=i;
			    	kakuW_dan=j;
			    }
			}
		}

        int kingB_pos,kingW_pos;
        black_eval = 0;
		// Squares are flattened to 0..80 as (suji-1)*9+(dan-1). For example, the default black
		// king at suji 5, dan 9 gives 4*9+8 = 44.
		kingB_pos = (kingB_suji-1) * 9 + (kingB_dan-1);
		kingW_pos = (kingW_suji-1) * 9 + (kingW_dan-1);
		// The three-way term for white rook, white bishop and black king is added only when both
		// white pieces were found.
		if(!((hisyaW_suji==0) || (kakuW_suji==0))) {
			int hisyaW_pos=(hisyaW_suji-1)*9+(hisyaW_dan-1);
			int kakuW_pos=(kakuW_suji-1)*9+(kakuW_dan-1);
			black_eval += Main.w3[hisyaW_pos][kakuW_pos][kingB_pos];
		}
	    int pos=0;
	    int kind=0;
	    int other=0;
	    int other_pos=0;
	    int other_kind=0;
	    // Black's view: each non-king piece at square i is scored against both kings (w2), against
	    // each piece on a later square j>i (w), and against each kind held in hand.
	    for (int i = 0; i < 81; i++) {
	    	int suji = (i/9)+1;
	    	int dan = (i%9)+1;
	               piecekind = position[suji*11+dan];
		        if ( (piecekind == bgyoku) || (piecekind == wgyoku) || (piecekind == 0)) {
		        }
		        else {
		            pos = i;//  Self EvalTable
		            // Kinds 0..8 are black and 9..17 white. Gold and the four gold-moving promoted
		            // pieces share one kind (4 or 13), so kind*81+pos runs 0..1457.
		            switch (piecekind){
		                case bfu : kind =  0; break;
		                case bkyo: kind =  1; break;
		                case bkei: kind =  2; break;
		                case bgin : kind =  3; break;
		                case bkin : case bto: case bnarikyo: case bnarikei: case bnarigin : kind =  4; break;
		                case bkaku: kind =  5; break;
		                case bhisya: kind =  6; break;
		                case buma : kind =  7; break;
		                case bryu : kind =  8; break;
		                case wfu : kind =  9; break;
		                case wkyo: kind = 10; break;
		                case wkei: kind = 11; break;
		                case wgin : kind = 12; break;
		                case wkin : case wto: case wnarikyo: case wnarikei: case wnarigin : kind = 13; break;
		                case wkaku: kind = 14; break;
		                case whisya: kind = 15; break;
		                case wuma : kind = 16; break;
		                case wryu : kind = 17; break;
		                default :        kind =  0; break;
		             }
			        black_eval += Main.w2[kingB_pos][kingW_pos][kind*81+pos];
		            
		            // Starting at i+1 visits each unordered pair of pieces exactly once.
		            for (int j = i+1; j < 81; j++) {
		    	    	int other_suji = (j/9)+1;
		    	    	int other_dan = (j%9)+1;
				        other = position[other_suji*11+other_dan];
				        if ( (other == bgyoku) || (other == wgyoku) || (other == 0) ) continue;
				        
				        other_pos = j;
		            switch (other){
		                case bfu : other_kind =  0; break;
		                case bkyo: other_kind =  1; break;
		                case bkei: other_kind =  2; break;
		                case bgin : other_kind =  3; break;
		                case bkin : case bto: case bnarikyo: case bnarikei: case bnarigin : other_kind =  4; break;
		                case bkaku: other_kind =  5; break;
		                case bhisya: other_kind =  6; break;
		                case buma : other_kind =  7; break;
		                case bryu : other_kind =  8; break;
		                case wfu : other_kind =  9; break;
		                case wkyo: other_kind = 10; break;
		                case wkei: other_kind = 11; break;
		                case wgin : other_kind = 12; break;
		                case wkin : case wto: case wnarikyo: case wnarikei: case wnarigin : other_kind = 13; break;
		                case wkaku: other_kind = 14; break;
		                case whisya: other_kind = 15; break;
		                case wuma : other_kind = 16; break;
		                case wryu : other_kind = 17; break;
		                default :        other_kind =  0; break;
		             }
		            	black_eval += Main.w[kingB_pos][other_kind*81+other_pos][kind*81+pos];
		            }//Other

		            // 持ち駒
		            for(int m=bfu;m<=39;m++){
		            	int hand_number=hand[m];
		            	if(hand_number>0){
			            	switch (m){
				                case bfu : other_pos =  0; break;
				                case bkyo: other_pos =  1; break;
				                case bkei: other_pos =  2; break;
				                case bgin : other_pos =  3; break;
				                case bkin : other_pos =  4; break;
				                case bkaku: other_pos =  5; break;
				                case bhisya: other_pos =  6; break;
				                case wfu : other_pos =  9; break;
				                case wkyo: other_pos = 10; break;
				                case wkei: other_pos = 11; break;
				                case wgin : other_pos = 12; break;
				                case wkin : other_pos = 13; break;
				                case wkaku: other_pos = 14; break;
				                case whisya: other_pos = 15; break;
				                default :        other_pos =  0; break;
		            		}
		            		black_eval += Main.w[kingB_pos][1458+other_pos][kind*81+pos];
		            	}
		            }

                }
		        }


	    // 後手側は盤面を反転して評価
	    white_eval = 0;
        // White's view rotates the board 180 degrees (suji to 10-suji, dan to 10-dan), so one set
        // of tables serves both sides. For example, the white king at (5,1) maps to (5,9), index
        // 44.
        kingW_suji = 9 - kingW_suji + 1;
        kingW_dan = 9-kingW_dan+1;
		kingW_pos = (kingW_suji-1) * 9 + (kingW_dan-1);
	    kingB_suji = 9 - kingB_suji + 1;
        kingB_dan = 9-kingB_dan+1;
		kingB_pos = (kingB_suji-1) * 9 + (kingB_dan-1);

 		// Black rook and bishop against the white king on the mirrored board. It is subtracted
 		// because white's gains lower black's score.
 		if(!((hisyaB_suji==0) || (kakuB_suji==0))) {
 			int hisyaB_pos=(9-hisyaB_suji+1-1)*9+(9-hisyaB_dan+1-1);
 			int kakuB_pos=(9-kakuB_suji+1-1)*9+(9-kakuB_dan+1-1);
 			white_eval -= Main.w3[hisyaB_pos][kakuB_pos][kingW_pos];
 		}

	    // Walking i downward with pos = 40+(40-i) = 80-i gives the mirrored square. Colours swap
	    // in the kind map so white's pieces take kinds 0..8; a piece at i = 0 is scored at pos 80.
	    for (int i = 80; i >= 0; i--) {
	    	        int suji = (i/9)+1;
	    	    	int dan = (i%9)+1;
			piecekind = position[suji*11+dan];
			//盤面のコマを取得
		       if ((piecekind == bgyoku) || (piecekind == wgyoku ) || (piecekind == 0)) {
			}
		       else {
		    	    //盤面の情報をtableに整理
		            pos = 40 + (40 - i);
		            //  Self EvalTable
		            switch (piecekind){
		                case bfu : kind =  9; break;
		                case bkyo: kind = 10; break;
		                case bkei: kind = 11; break;
		                case bgin : kind = 12; break;
		                case bkin : case bto: case bnarikyo: case bnarikei: case bnarigin : kind = 13; break;
		                case bkaku: kind = 14; break;
		                case bhisya: kind = 15; break;
		                case buma : kind = 16; break;
		                case bryu : kind = 17; break;
		                case wfu : kind =  0; break;
		                case wkyo: kind =  1; break;
		                case wkei: kind =  2; break;
		                case wgin : kind =  3; break;
		                case wkin : case wto: case wnarikyo: case wnarikei: case wnarigin :  kind =  4; break;
		                case wkaku: kind =  5; break;
		                case whisya: kind =  6; break;
		                case wuma : kind =  7; break;
		                case wryu : kind =  8; break;
		                default :        kind =  0; break;
		             }
			        white_eval -= Main.w2[kingW_pos][kingB_pos][kind*81+pos];

		            // j < i here matches j > i in black's loop on the mirrored board, so each pair
		            // is again counted once.
		            for (int j = i-1; j >= 0; j--) {
		            	int other_suji = (j/9)+1;
		    	    	int other_dan = (j%9)+1;
				        other = position[other_suji*11+other_dan];
				        if ( (other == bgyoku) || (other == wgyoku) || (other == 0) ) continue;
				        other_pos = 40 + (40 - j);
		            switch (other){
		                case bfu : other_kind =  9; break;
		                case bkyo: other_kind = 10; break;
		                case bkei: other_kind = 11; break;
		                case bgin : other_kind = 12; break;
		                case bkin : case bto: case bnarikyo: case bnarikei: case bnarigin : other_kind = 13; break;
		                case bkaku: other_kind = 14; break;
		                case bhisya: other_kind = 15; break;
		                case buma : other_kind = 16; break;
		                case bryu : other_kind = 17; break;
		                case wfu : other_kind =  0; break;
		                case wkyo: other_kind =  1; break;
		                case wkei: other_kind =  2; break;
		                case wgin : other_kind =  3; break;
		                case wkin : case wto: case wnarikyo: case wnarikei: case wnarigin :  other_kind =  4; break;
		                case wkaku:other_kind =  5; break;
		                case whisya: other_kind =  6; break;
		                case wuma : other_kind =  7; break;
		                case wryu : other_kind =  8; break;
		                default :        other_kind =  0; break;
		             }
		            	white_eval -= Main.w[kingW_pos][other_kind*81+other_pos][kind*81+pos];
		            
		            }//Other-loop

		            // 持ち駒
		            for(int m=bfu;m<=39;m++){
		            	int hand_number=hand[m];
		            	if(hand_number>0){
			            	// Hand slots swap colour as well: white-held kinds use 0..6 and
			            	// black-held kinds 9..15.
			            	switch (m){
				                case bfu : other_pos =  9; break;
				                case bkyo: other_pos = 10; break;
				                case bkei: other_pos = 11; break;
				                case bgin : other_pos = 12; break;
				                case bkin : other_pos = 13; break;
				                case bkaku: other_pos = 14; break;
				                case bhisya: other_pos = 15; break;
				                case wfu : other_pos =  0; break;
				                case wkyo: other_pos =  1; break;
				                case wkei: other_pos =  2; break;
				                case wgin : other_pos =  3; break;
				                case wkin : other_pos =  4; break;
				                case wkaku: other_pos =  5; break;
				                case whisya: other_pos =  6; break;
				                default :        other_pos =  0; break;
		            		}
		            		white_eval -= Main.w[kingW_pos][1458+other_pos][kind*81+pos];
		            	}
		            }



		       }
		    }//Self-loop


	    // white_eval is already negated, so the sum is black's positional advantage.
	    position_value = black_eval + white_eval;

	    //駒割り評価値
	    piece_value = 0;
	    // Material: black pieces add Main.piece_value and white pieces subtract it. Indices 7..12
	    // are promoted pieces and 13 is the king, which cancels out when both kings stand.
	    for(int i=1;i<=9;i++){
	    	for(int j=1;j<=9;j++){
		    	 piecekind=position[i*11+j];
		         switch (piecekind){
		         	case bfu : piece_value = piece_value + Main.piece_value[0]; break;
		            case bkyo: piece_value = piece_value + Main.piece_value[1]; break;
		            case bkei: piece_value = piece_value + Main.piece_value[2]; break;
		            case bgin : piece_value = piece_value + Main.piece_value[3]; break;
		            case bkin : piece_value = piece_value + Main.piece_value[4]; break;
		            case bkaku: piece_value = piece_value + Main.piece_value[5]; break;
		            case bhisya: piece_value = piece_value + Main.piece_value[6]; break;
		            case bgyoku : piece_value = piece_value + Main.piece_value[13]; break;
		            case bto : piece_value = piece_value + Main.piece_value[7]; break;
		            case bnarikyo : piece_value = piece_value + Main.piece_value[8]; break;
		            case bnarikei : piece_value = piece_value + Main.piece_value[9]; break;
		            case bnarigin : piece_value = piece_value + Main.piece_value[10]; break;
		            case buma : piece_value = piece_value + Main.piece_value[11]; break;
		            case bryu : piece_value = piece_value + Main.piece_value[12]; break;

		            case wfu : piece_value = piece_value - Main.piece_value[0]; break;
		            case wkyo: piece_value = piece_value - Main.piece_value[1]; break;
		            case wkei: piece_value = piece_value - Main.piece_value[2]; break;
		            case wgin : piece_value = piece_value - Main.piece_value[3]; break;
		            case wkin : piece_value = piece_value - Main.piece_value[4]; break;
		            case wkaku: piece_value = piece_value - Main.piece_value[5]; break;
		            case whisya: piece_value = piece_value - Main.piece_value[6]; break;
		            case wgyoku : piece_value = piece_value - Main.piece_value[13]; break;
		            case wto : piece_value = piece_value - Main.piece_value[7]; break;
		            case wnarikyo : piece_value = piece_value - Main.piece_value[8]; break;
		            case wnarikei : piece_value = piece_value - Main.piece_value[9]; break;
		            case wnarigin : piece_value = piece_value - Main.piece_value[10]; break;
		            case wuma : piece_value = piece_value - Main.piece_value[11]; break;
		            case wryu : piece_value = piece_value - Main.piece_value[12]; break;
		          }
	    		}
		}

	 	// Hand material is weighted by count, unlike the positional hand term.
	 	for(int i=bfu;i<=39;i++){
			   if(hand[i]>0){
				   switch(i){
				       case bfu : piece_value = piece_value + Main.piece_value[0] * hand[i]; break;
				       case bkyo: piece_value = piece_value + Main.piece_value[1] * hand[i]; break;
			    	   case bkei: piece_value = piece_value + Main.piece_value[2] * hand[i]; break;
			    	   case bgin : piece_value = piece_value + Main.piece_value[3] * hand[i]; break;
			    	   case bkin : piece_value = piece_value + Main.piece_value[4] * hand[i]; break;
			    	   case bkaku: piece_value = piece_value + Main.piece_value[5] * hand[i]; break;
			    	   case bhisya: piece_value = piece_value + Main.piece_value[6] * hand[i]; break;
			    	   case wfu : piece_value = piece_value - Main.piece_value[0] * hand[i]; break;
			    	   case wkyo: piece_value = piece_value - Main.piece_value[1] * hand[i]; break;
			    	   case wkei: piece_value = piece_value - Main.piece_value[2] * hand[i]; break;
			    	   case wgin : piece_value = piece_value - Main.piece_value[3] * hand[i]; break;
			    	   case wkin : piece_value = piece_value - Main.piece_value[4] * hand[i]; break;
			    	   case wkaku: piece_value = piece_value - Main.piece_value[5] * hand[i]; break;
			    	   case whisya: piece_value =piece_value - Main.piece_value[6] * hand[i]; break;
			   }
		 	}
		}

	    // Positive favours black whichever side is to move; turn is not read.
	    eval = piece_value + position_value;

		return eval;

	}

	/**
	 *指定された手を指す（局面を変える）
	 * @param mv 指される手
	 */
	public void advance(Move mv){
		
		// The Move must carry the captured piece itself, because the cell at to is overwritten
		// without being read.
		int from = mv.from;
		int to = mv.to;
		byte piecekind = mv.piecekind;
		boolean promote = mv.promote;
		byte captured = mv.captured;

		// turn の後手, 先手を変える
		
		 if(turn == black){
			 turn = white;
		 }
		 else{
			 turn = black;
		 }

		// 駒をとる
		
		if(from != 0){
			// from 0 is not a board square and marks a drop from hand.
			position[from] = empty;
			if(captured != empty){
				// A capture strips the promotion bit and moves the piece to the captor's colour.
				// For example, white ryu 0x2F &~0x08 gives 0x27, ^0x20 gives 0x07, and |0x10 gives
				// 0x17 = bhisya, so black's hand gains a rook.
				if(( captured & white ) != 0){
					if((captured & nari) != 0){
						captured &= ~nari;
					}
					captured ^=white;
					captured |= black;
					hand[captured]++;
				}
				else if((captured & black ) != 0){
					if((captured & nari) != 0){
						captured &= ~nari;
					}
					captured ^=black;
					captured |= white;
					hand[captured]++;
				}
			}
		}
		if(from == 0){
			// For a drop, piecekind is the mover's coloured code, which is also its hand index.
			hand[piecekind]--;
		}
		if(promote){
			// Setting the nari bit turns a base code into its promoted code, e.g. bfu 0x11 into
			// bto 0x19.
			piecekind |= nari;
		}
		// 駒を調べた位置においてくる
		position[to] = piecekind;

		// 局面を数値化
		calcHash();

		// stage counts plies applied; calcHash ran after board and hand were final.
		stage++;
	}

	/**
	 * 指定された手をかえす（局面をもとに戻す）
	 * @param mv 戻される手
	 */
	public void rewind(Move mv){
		// Undoes advance for the same Move and must be applied to the position that advance
		// produced. turn flips back the same way.
		int from = mv.from;
		int to = mv.to;
		byte piecekind = mv.piecekind;
		boolean promote = mv.promote;
		byte captured = mv.captured;

		if(turn == black){
			turn = white;
		}
		else{
			turn = black;
		}

		// 駒を配置
		position[to]=captured;

		// The destination already holds the captured piece with its promotion bit, because
		// captured is only altered after that store. The piece then leaves the captor's hand: a
		// captured black piece was held by white, and vice versa.
		if(captured != empty){
			if((captured & black ) != 0){
				if((captured & nari) !=0 ){
					captured &= ~nari;
				}
				captured ^=black;
				captured |= white;
				hand[captured]--;
			}
			else if((captured & white) != 0){
				if((captured & nari) !=0 ){
					captured &= ~nari;
				}
				captured ^=white;
				captured |= black;
				hand[captured]--;
			}
		}
		// The mover returns to its origin in its pre-move form taken from the Move.
		if(from != 0){
			position[from] = piecekind;
			if(promote) piecekind |= nari;
		}
		// A drop goes back into hand. Its destination was already reset to captured, normally
		// empty.
		if(from == 0){
			hand[piecekind]++;
		}

		// 局面を数値化
		calcHash();
		// stage drops by one, mirroring advance.
		stage--;
	}

}
