/*
 * Builds positions by hand and checks the moves Think.getPossibleMoves generates against shogi
 * rules. The tests cover pawn drops, pins and promotion, and also check that advance and rewind
 * undo each other, that Record rotates positions and moves, and how the transposition table flags
 * bounds. Squares use suji*11+dan, as the program does.
 */
package Daltatra;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

//指し手の生成、局面の進め戻し、回転の規則
class RulesTest implements Piece {
	static Think think;

	static {
		// Main.directory must be set before Think is constructed.
		Main.directory = System.getProperty("user.dir");
		think = new Think();
	}

	static int sq(int suji, int dan) {
		return suji * 11 + dan;
	}

	//玉だけを置いた空の盤(先手の手番)
	static Phase board() {
		Phase ph = new Phase();
		for (int i = 0; i < 121; i++) {
			// Every index whose suji or dan is 0 or 10 becomes a wall, which leaves the 9x9 board
			// empty inside.
			ph.position[i] = (i / 11 == 0 || i / 11 == 10 || i % 11 == 0 || i % 11 == 10) ? wall : empty;
		}
		ph.position[sq(5, 9)] = bgyoku;
		ph.position[sq(1, 1)] = wgyoku;
		ph.turn = black;
		return ph;
	}

	static List<Move> moves(Phase ph) {
		return think.getPossibleMoves(ph, new ArrayList<Move>(), false);
	}

	static List<Move> from(Phase ph, int from, int to) {
		List<Move> list = new ArrayList<>();
		for (Move m : moves(ph)) if (m.from == from && m.to == to) list.add(m);
		return list;
	}

	@Test
	void openingPositionHasThirtyMovesForEachSide() {
		Phase ph = new Phase();
		ph.init();
		ph.turn = black;
		// The opening position gives each side the 30 moves of standard shogi.
		assertEquals(30, moves(ph).size());
		ph.turn = white;
		assertEquals(30, moves(ph).size());
	}

	@Test
	void noSecondPawnOnAFileAndNoPawnDropOnTheLastRank() {
		Phase ph = board();
		ph.position[sq(7, 7)] = bfu;
		ph.hand[bfu] = 1;
		List<Integer> drops = new ArrayList<>();
		for (Move m : moves(ph)) if (m.from == 0) drops.add(m.to);
		// 7五 is refused because file 7 already has a black pawn, and 6一 because a pawn there could
		// never move. 6五 is allowed.
		assertFalse(drops.contains(sq(7, 5)));
		assertFalse(drops.contains(sq(6, 1)));
		assertTrue(drops.contains(sq(6, 5)));
	}

	@Test
	void noMateByADroppedPawn() {
		Phase ph = board();
		ph.position[sq(1, 3)] = bkin;
		ph.position[sq(3, 2)] = bgin;
		ph.hand[bfu] = 1;
		// The pawn on 1二 checks the king on 1一. The gold on 1三 guards 1二 and 2二, and the silver on
		// 3二 covers 2一, so the drop would be mate and is refused.
		assertTrue(from(ph, 0, sq(1, 2)).isEmpty());
		//逃げ道があれば打てる
		ph.position[sq(3, 2)] = empty;
		// Without the silver, the king escapes to 2一, so the same drop is generated once.
		assertEquals(1, from(ph, 0, sq(1, 2)).size());
	}

	@Test
	void noMoveThatLeavesTheOwnKingInCheck() {
		Phase ph = board();
		ph.position[sq(5, 8)] = bkin;
		ph.position[sq(5, 1)] = whisya;
		List<Integer> to = new ArrayList<>();
		for (Move m : moves(ph)) if (m.from == sq(5, 8)) to.add(m.to);
		// The gold is pinned on file 5 by the rook, so 5七 is its only legal move.
		assertEquals(List.of(sq(5, 7)), to);
	}

	@Test
	void promotionChoicesInAndOutOfTheZone() {
		Phase ph = board();
		ph.position[sq(3, 4)] = bgin;
		ph.position[sq(2, 4)] = bfu;
		ph.position[sq(6, 6)] = bgin;
		ph.position[sq(9, 5)] = bkyo;
		ph.position[sq(8, 3)] = bkei;
		// 3三 lies in the zone, so the silver gets both a promoting and a non-promoting move.
		assertEquals(2, from(ph, sq(3, 4), sq(3, 3)).size()); //銀は成、不成
		assertTrue(from(ph, sq(2, 4), sq(2, 3)).get(0).promote); //歩は成るだけ
		assertEquals(1, from(ph, sq(2, 4), sq(2, 3)).size());
		assertFalse(from(ph, sq(6, 6), sq(6, 5)).get(0).promote); //敵陣の外
		assertEquals(1, from(ph, sq(6, 6), sq(6, 5)).size());
		// From 9五 to 9三 the lance may stay unpromoted, but on 9二 it must promote.
		assertEquals(2, from(ph, sq(9, 5), sq(9, 3)).size()); //香の3段目
		assertEquals(1, from(ph, sq(9, 5), sq(9, 2)).size()); //香の2段目は成るだけ
		assertTrue(from(ph, sq(8, 3), sq(7, 1)).get(0).promote); //桂の1段目
		//後手の銀が敵陣に入る
		ph.turn = white;
		ph.position[sq(4, 6)] = wgin;
		// For gote the zone is dan 7 to 9, so the silver's move 4六→4七 gives two choices.
		assertEquals(2, from(ph, sq(4, 6), sq(4, 7)).size());
	}

	@Test
	void advanceThenRewindGivesThePositionBack() {
		Phase ph = new Phase();
		ph.init();
		ph.turn = black;
		Phase start = ph.copy();
		int[][] game = {{sq(7, 7), sq(7, 6), 0}, {sq(3, 3), sq(3, 4), 0}, {sq(8, 8), sq(2, 2), 1}, {sq(3, 1), sq(2, 2), 0}};
		List<Move> played = new ArrayList<>();
		for (int[] g : game) {
			// Each move takes its piece and capture from the board as it stands, so the bishop
			// exchange records what was really taken.
			Move m = new Move(g[0], g[1], ph.position[g[0]], g[2] == 1, ph.position[g[1]], 0);
			ph.advance(m);
			played.add(m);
		}
		assertEquals(1, ph.hand[wkaku]);
		assertEquals(wgin, ph.position[sq(2, 2)]);
		// The moves are undone in reverse order, each from the position it produced.
		for (int i = played.size() - 1; i >= 0; i--) ph.rewind(played.get(i));
		assertTrue(ph.equals(start));
		assertEquals(1, ph.stage);
	}

	@Test
	void rotateTurnsThePositionTheHandsAndTheMove() {
		Record record = new Record();
		Phase ph = new Phase();
		ph.init();
		Move m = new Move(sq(7, 7), sq(7, 6), bfu, false, empty, 0);
		ph.advance(m);
		ph.hand[bkaku] = 1;
		// Rotation maps suji s, dan d to 10-s, 10-d and swaps colours and hands. The black pawn on
		// 7六 becomes a white pawn on 3四.
		Phase r = record.rotate(ph);
		assertEquals(wfu, r.position[sq(3, 4)]);
		assertEquals(empty, r.position[sq(3, 3)]);
		assertEquals(bfu, r.position[sq(7, 7)]);
		assertEquals(1, r.hand[wkaku]);
		assertEquals(0, r.hand[bkaku]);
		Move rm = record.rotateMove(m);
		assertEquals(sq(3, 3), rm.from);
		assertEquals(sq(3, 4), rm.to);
		assertEquals(wfu, rm.piecekind);
		// A drop keeps from at 0, and 5五 is its own rotated square.
		Move drop = record.rotateMove(new Move(0, sq(5, 5), bkaku, false, empty, 0));
		assertEquals(0, drop.from);
		assertEquals(wkaku, drop.piecekind);
		assertEquals(sq(5, 5), drop.to);
	}

	@Test
	void theTranspositionTableMarksBoundsFromTheFirstStore() {
		Table table = new Table();
		// With 100 and 200 as the third and fourth arguments, an eval of 100 gets flag 1, an eval
		// of 300 gets flag 2, and an eval of 150 gets flag 0.
		table.addtoTable(5, 100, 100, 200, 0, 3, black);
		table.addtoTable(6, 300, 100, 200, 0, 3, black);
		table.addtoTable(7, 150, 100, 200, 0, 3, black);
		assertEquals(1, table.table[5].flag); //上限値
		assertEquals(2, table.table[6].flag); //下限値
		assertEquals(0, table.table[7].flag);
	}
}
