/*
 * Exercises the data menu on a GameScreen whose Main.directory points at a temporary folder.
 * Learning is checked against a depth-3 negaMax value computed directly, against weights that must
 * become nonzero, and against the sizes of the saved files. Resetting is checked for zeroed arrays
 * and zero-filled files. Main.main runs once first so that the values the engine needs are set.
 */
package Daltatra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//データメニュー: 学習と重み初期化
class LearnTest {

	@BeforeAll
	static void start() {
		//起動で駒の価値などをセットする
		Main.main(new String[0]);
	}

	static GameScreen screen(Path dir) throws IOException {
		// Main.directory is set before the screen is built, so the menu actions read and write
		// under the temporary folder.
		Main.directory = dir.toString();
		Files.createDirectories(dir.resolve("棋譜"));
		Files.createDirectories(dir.resolve("parameter"));
		return new GameScreen(new Phase(), Main.player);
	}

	static void choose(GameScreen screen, JMenuItem item) throws Exception {
		screen.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
		SwingUtilities.invokeAndWait(() -> {});
	}

	//ファイルの0でないバイトの数
	static long nonzero(File file) throws IOException {
		long n = 0;
		// Reads in 1 MiB blocks and counts every nonzero byte.
		byte[] b = new byte[1 << 20];
		try (FileInputStream in = new FileInputStream(file)) {
			for (int r; (r = in.read(b)) > 0;) for (int i = 0; i < r; i++) if (b[i] != 0) n++;
		}
		return n;
	}

	@Test
	void learningWritesTheTrainingSetAndTheWeights(@TempDir Path dir) throws Exception {
		GameScreen screen = screen(dir);
		Files.writeString(dir.resolve("棋譜/a.txt"), RecordTest.RECORD);
		// Fresh zeroed arrays make the weights written by learning start from a known state.
		Main.w = new byte[81][1476][1476];
		Main.w2 = new byte[81][81][1476];
		Main.w3 = new byte[81][81][81];
		//▲7六歩△3四歩の後の局面を、手番の先手から読んだ評価値
		Phase ph = new Phase();
		ph.init();
		ph.turn = Piece.black;
		ph.advance(new Move(RecordTest.sq(7, 7), RecordTest.sq(7, 6), Piece.bfu, false, Piece.empty, 0));
		ph.advance(new Move(RecordTest.sq(3, 3), RecordTest.sq(3, 4), Piece.wfu, false, Piece.empty, 0));
		Learn.start = System.currentTimeMillis();
		// The depth-3 value from the position after ▲7六歩△3四歩 must equal the second field of the
		// first training_set entry.
		int eval = new Learn().negaMax(ph, 0, 3, -99999999, 99999999);
		choose(screen, screen.learn);
		assertTrue(new File(dir.toFile(), "parameter/training_set.dat").exists());
		assertEquals(eval, new Record().loadEvalsList().training_set.get(0)[1]);
		//後手の飛車8二、後手の角2二、先手玉5九の重み
		assertNotEquals(0, Main.w3[64][10][44]);
		//後手の持ち駒(▲5三桂成で取った歩を回した局面)は evaluate が読む 1458+9 から
		boolean read = false;
		for (int l = 0; l < 81; l++) for (int n = 0; n < 1476; n++) {
			read |= Main.w[l][1458 + 9][n] != 0;
			assertEquals(0, Main.w[l][1458 + 7][n]);
			assertEquals(0, Main.w[l][1458 + 8][n]);
		}
		assertTrue(read);
		// One byte is stored per weight, so w.dat is 81*1476*1476 = 176,464,656 bytes and w2.dat
		// is 81*81*1476 = 9,684,036 bytes.
		assertEquals(81L * 1476 * 1476, new File(dir.toFile(), "parameter/w.dat").length());
		assertEquals(81L * 81 * 1476, new File(dir.toFile(), "parameter/w2.dat").length());
		assertTrue(nonzero(new File(dir.toFile(), "parameter/w.dat")) > 0);
		assertTrue(nonzero(new File(dir.toFile(), "parameter/w3.dat")) > 0);
		//次の起動で読み込まれる
		byte[][][] learned = Main.w3;
		// Clears w3 and loads it from disk to show that the saved file round-trips exactly.
		Main.w3 = new byte[81][81][81];
		new Record().loadWeight3Parameter();
		assertArrayEquals(learned[0][0], Main.w3[0][0]);
		assertTrue(java.util.Arrays.deepEquals(learned, Main.w3));
	}

	@Test
	void resetSavesZeroWeights(@TempDir Path dir) throws Exception {
		GameScreen screen = screen(dir);
		Main.w[1][2][3] = 5;
		Main.w2[4][5][6] = -3;
		// The values set just before this show that the reset really clears arrays that were
		// nonzero.
		choose(screen, screen.initWeight);
		assertEquals(0, Main.w[1][2][3]);
		assertEquals(0, nonzero(new File(dir.toFile(), "parameter/w.dat")));
		assertEquals(0, nonzero(new File(dir.toFile(), "parameter/w2.dat")));
		// The reset keeps the full file size and fills it with zero bytes.
		assertEquals(81L * 81 * 1476, new File(dir.toFile(), "parameter/w2.dat").length());
	}
}
