/*
 * Holds one record entry: the board and hands before a move, the turn number, the side to move,
 * the move, the winner and both player names. The constructor keeps the given arrays themselves
 * rather than copies.
 */
package Daltatra;

import java.io.Serializable;

/**
 *	棋譜の1手分のデータ（指す前の局面と指し手）
 */
public class Data implements Serializable {
	byte[] position;
	byte[] hand;
	int turn;
	byte player;
	Move move;
	byte winner;
	String blackplayer;
	String whiteplayer;
	private static final long serialVersionUID = 1L;
	public Data(byte[] position, byte[] hand, int turn, byte player, Move move, byte winner, String blackplayer, String whiteplayer) {
		this.position=position;
		this.hand=hand;
		this.turn=turn;
		this.player=player;
		this.move=move;
		this.winner=winner;
		this.blackplayer=blackplayer;
		this.whiteplayer=whiteplayer;
	}
}
