/*
 * Parses a saved record into Data entries and checks the move fields for promotion, capture, drops
 * and NK, then rewinds a move. Opening-book lookups are checked against the book file in the
 * working directory and against a one-move book written to a temporary file. A final test reads
 * the computer's first move as gote. The sq helper uses the same index, suji*11+dan, as the
 * program.
 */
package Daltatra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//Scrape が保存する形の棋譜の読み込みと定跡
class RecordTest implements Piece {
	//成り、駒を取る、駒打ち、成桂(NK)、成駒の移動を含む棋譜
	static final String RECORD = String.join("\n", "開始日時:2024-05-01T09:00:00.000", "棋戦:テスト棋戦", "手合割:平手", "後手:佐藤次郎", "先手:山田太郎",
		"+7776FU", "-3334FU", "+8822UM", "-3122GI", "+8977KE", "-8384FU", "+7765KE", "-8485FU", "+6553NK", "-4152KI", "+0055KA", "-0088KA", "+5342NK", "%TORYO");

	static File write(Path dir, String name, String text) throws IOException {
		return Files.writeString(dir.resolve(name), text).toFile();
	}

	static int sq(int suji, int dan) {
		return suji * 11 + dan;
	}

	@Test
	void viewReadsPromotionsDropsAndNK(@TempDir Path dir) throws IOException {
		ArrayList<Data> list = new Record().view(write(dir, "r.txt", RECORD));
		assertEquals(14, list.size());
		//空の行は飛ばす
		assertEquals(14, new Record().view(write(dir, "e.txt", RECORD.replace("\n+7776FU", "\n\n+7776FU"))).size());
		// Entry 2 carries the third move, +8822UM: a bishop that promotes and captures the white
		// bishop.
		Move um = list.get(2).move;
		assertEquals(bkaku, um.piecekind);
		assertTrue(um.promote);
		assertEquals(wkaku, um.captured);
		// Entry 10 carries +0055KA, a drop, so from is 0.
		Move drop = list.get(10).move;
		assertEquals(0, drop.from);
		assertEquals(bkaku, drop.piecekind);
		// Entry 8 carries +6553NK: the piece is still the knight, with promote set and the 5三 pawn
		// taken.
		Move nk = list.get(8).move;
		assertEquals(bkei, nk.piecekind);
		assertTrue(nk.promote);
		assertEquals(wfu, nk.captured);
		//成桂の移動は成桂のまま
		Move nkMove = list.get(12).move;
		assertEquals(bnarikei, nkMove.piecekind);
		assertFalse(nkMove.promote);
		Data last = list.get(13);
		assertEquals(bnarikei, last.position[sq(4, 2)]);
		assertEquals(bkaku, last.position[sq(5, 5)]);
		assertEquals(wkaku, last.position[sq(8, 8)]);
		assertEquals("山田太郎", last.blackplayer);
		assertEquals("佐藤次郎", last.whiteplayer);
		//一手戻ると成桂が戻る
		Phase ph = new Phase();
		ph.position = last.position.clone();
		ph.hand = last.hand.clone();
		// Taking back the last move returns the promoted knight to 5三.
		ph.rewind(nkMove);
		assertEquals(bnarikei, ph.position[sq(5, 3)]);
	}

	@Test
	void viewReadsTheWhiteNK(@TempDir Path dir) throws IOException {
		// Eight moves are listed, so entry 7 carries -4557NK, gote's knight promoting and taking
		// the black pawn.
		String text = String.join("\n", "+2726FU", "-3334FU", "+2625FU", "-2133KE", "+2524FU", "-3345KE", "+2423TO", "-4557NK", "%TORYO");
		ArrayList<Data> list = new Record().view(write(dir, "w.txt", text));
		Move nk = list.get(7).move;
		assertEquals(wkei, nk.piecekind);
		assertTrue(nk.promote);
		assertEquals(bfu, nk.captured);
	}

	@Test
	void josekiGivesTheBookMoveWithItsPieceAndCapture(@TempDir Path dir) throws IOException {
		// The path is relative, so public_big.bin must be in the working directory.
		Joseki joseki = new Joseki("public_big.bin");
		Phase ph = new Phase();
		ph.init();
		ph.turn = black;
		String[] moves = {"7776", "8384", "2726", "4132", "8877", "3334", "7988"};
		for (String m : moves) {
			int from = sq(m.charAt(0) - '0', m.charAt(1) - '0');
			int to = sq(m.charAt(2) - '0', m.charAt(3) - '0');
			ph.advance(new Move(from, to, ph.position[from], false, ph.position[to], 0));
		}
		// Seven moves have been played, so stage 8 asks for the eighth book move.
		Move book = joseki.fromJoseki(ph, 8);
		assertEquals(sq(2, 2), book.from);
		assertEquals(sq(7, 7), book.to);
		assertEquals(wkaku, book.piecekind);
		assertTrue(book.promote);
		assertEquals(bkaku, book.captured);
		//定跡にない局面
		ph.advance(new Move(sq(1, 7), sq(1, 6), bfu, false, empty, 0));
		assertNull(joseki.fromJoseki(ph, 9));
		//定跡ファイルがない
		assertNull(new Joseki("none.bin").fromJoseki(ph, 9));
		//9筋の駒を動かす定跡(▲9六歩)は持ち駒を打つ手ではない
		Phase start = new Phase();
		start.init();
		start.turn = black;
		// A one-game book with the move 9七→9六: sq(9,7)=106 is not above 110, so it is read as a
		// board square, not as a drop.
		Move edge = new Joseki(Files.write(dir.resolve("b.bin"), new byte[]{(byte) sq(9, 7), (byte) sq(9, 6), 0, 0}).toString()).fromJoseki(start, 1);
		assertEquals(sq(9, 7), edge.from);
		assertEquals(bfu, edge.piecekind);
	}

	@Test
	void theComputerAsGoteOpensFromTheRotatedBook() {
		Main.directory = System.getProperty("user.dir");
		Phase ph = new Phase();
		ph.init();
		ph.turn = white;
		ph.first = 2;
		// From the initial position with gote to move, the expected reply is 3三→3四 with a white
		// pawn.
		Move move = new Think().SelectMove(ph);
		assertEquals(sq(3, 3), move.from);
		assertEquals(sq(3, 4), move.to);
		assertEquals(wfu, move.piecekind);
	}
}
