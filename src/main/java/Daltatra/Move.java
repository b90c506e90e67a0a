/*
 * Holds one move as source, destination, piece kind, promotion flag, captured piece and a score,
 * and can be serialized. copy() builds an independent Move with the same six fields.
 * CheckContainsH counts list entries that match on from, to and piece kind only.
 */
package Daltatra;

import java.io.Serializable;
import java.util.ArrayList;

public class Move implements Serializable {
	int from;
	int to;
	byte piecekind;
	boolean promote;
	byte captured;
	int value;
	private static final long serialVersionUID = 1L; 
	public Move(int from, int to, byte piecekind, boolean promote, byte captured, int value) {
		this.from=from;
		this.to=to;
		this.piecekind=piecekind;
		this.promote=promote;
		this.captured=captured;
		this.value=value;
	}
	Move copy() {//着手のコピー
		Move mo=new Move(this.from, this.to, this.piecekind, this.promote, this.captured, this.value);
		return mo;
	}
	/**
	 * Promote, captured and value are ignored, so entries differing only in those count together;
	 * an empty list gives 0.
	 */
	public static int CheckContainsH(ArrayList<Move> moves, int from, int to, byte piecekind) {
			int from_i, to_i, piecekind_i;
			int movecountH=0;
			for(int i=0; i<moves.size(); i++) {
				from_i=moves.get(i).from;
				to_i=moves.get(i).to;
				piecekind_i=moves.get(i).piecekind;
				if(from_i==from && to_i==to && piecekind_i==piecekind) {
					movecountH++;
				}
			}
			// Exactly one match returns 1, exactly two return 2, and zero or three or more matches
			// return 0.
			if(movecountH==1) {
				return 1;
			}else if(movecountH==2) {
				return 2;
			}else {
				return 0;
			}
	}
}
