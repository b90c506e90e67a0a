/*
 * Opens the real window once through Main.main and drives it on the Swing thread: menu choices go
 * to actionPerformed, and drags go straight to the panel's mouse handlers. Every test works on the
 * one shared screen and game, and a test can leave state behind, so the order annotations fix the
 * run order. Most checks poll with waitFor until the computer's reply or the recorded game data
 * reach the expected size. Board comparisons use board(), which skips the edges of the 121-entry
 * array.
 */
package Daltatra;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

//Main.main が開く画面での対局と棋譜の再生(Xvfb の上で動かす)
@TestMethodOrder(OrderAnnotation.class)
class GameScreenTest implements Piece {
	static GameScreen screen;
	static GamePanel gp;

	static int sq(int suji, int dan) {
		return suji * 11 + dan;
	}

	/**
	 * Polls every 50 ms and fails with "timed out" once the time is up. The final empty
	 * invokeAndWait lets events already queued on the Swing thread finish before the caller
	 * asserts.
	 */
	static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {});
	}

	//メニューを選ぶ(actionPerformed を通す)
	static void click(Component item) throws Exception {
		// Calls actionPerformed on the test thread with the item as its source, then empties the
		// event queue.
		screen.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
		SwingUtilities.invokeAndWait(() -> {});
	}

	static MouseEvent mouse(int id, int x, int y) {
		return new MouseEvent(gp, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1);
	}

	//盤上の駒をドラッグする
	static void drag(int msuji, int mdan, int dsuji, int ddan) throws Exception {
		dragFrom(gp.transPositionX(msuji), gp.transPositionY(mdan), dsuji, ddan);
	}

	static void dragFrom(int x, int y, int dsuji, int ddan) throws Exception {
		dragTo(x, y, gp.transPositionX(dsuji), gp.transPositionY(ddan));
	}

	static void dragTo(int x, int y, int dx, int dy) throws Exception {
		// Press, drag and release run in one Swing task, so no other event comes between them.
		SwingUtilities.invokeAndWait(() -> {
			gp.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, x, y));
			gp.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, dx, dy));
			gp.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, dx, dy));
		});
	}

	/**
	 * Keeps indices 12 to 108, that is 1一 (1*11+1) to 9九 (9*11+9), so slot 0 and the last edge row
	 * are not compared.
	 */
	static byte[] board(byte[] position) {
		return Arrays.copyOfRange(position, 12, 109);
	}

	@BeforeAll
	static void start() throws Exception {
		java.util.List<Frame> before = Arrays.asList(Frame.getFrames());
		Main.main(new String[0]);
		// The window to test is the GameScreen that did not exist before Main.main ran.
		for (Frame f : Frame.getFrames()) if (f instanceof GameScreen && !before.contains(f)) screen = (GameScreen) f;
		gp = screen.gp;
		// Waits up to 20 s until gp.rp has an entry at 5九 (index 64) before any test starts.
		waitFor(() -> gp.rp[sq(5, 9)] != null, 20);
	}

	@Test
	@Order(1)
	void startOpensTheWindowWithTheInitialPosition() {
		assertTrue(screen.isShowing());
		assertEquals("盤面", screen.getTitle());
		assertEquals(new java.awt.Rectangle(300, 10, 1350, 900), screen.getBounds());
		JMenuBar bar = screen.getJMenuBar();
		assertEquals("新規対局", bar.getMenu(0).getText());
		assertEquals("棋譜", bar.getMenu(1).getText());
		assertEquals("データ", bar.getMenu(2).getText());
		assertEquals(3, bar.getMenu(2).getItemCount());
		assertArrayEquals(board(Main.initPosition), board(gp.ph.position));
		assertNotNull(gp.image[bfu - 17]);
	}

	@Test
	@Order(2)
	void playAsSenteMovesDropsUndoesAndResigns() throws Exception {
		click(screen.Black);
		waitFor(() -> gp.gamedata.size() == 1, 10);
		//動けない升へのドラッグは戻る
		drag(2, 7, 2, 5);
		assertEquals(bfu, gp.ph.position[sq(2, 7)]);
		assertEquals(1, gp.ph.stage);
		//定跡の横歩取りの手順をたどる(コンピュータは定跡で答える)
		int[][] moves = {{7, 7, 7, 6}, {2, 7, 2, 6}, {2, 6, 2, 5}, {6, 9, 7, 8}, {2, 5, 2, 4}, {2, 8, 2, 4}};
		int[][] answers = {{3, 4}, {8, 4}, {8, 5}, {3, 2}, {2, 4}, {8, 6}};
		for (int i = 0; i < moves.length; i++) {
			int[] m = moves[i], a = answers[i];
			// Each move adds two gamedata entries, the player's and the computer's answer. The
			// wait also requires a piece with the white bit on the expected answer square.
			int size = gp.gamedata.size() + 2;
			drag(m[0], m[1], m[2], m[3]);
			waitFor(() -> gp.gamedata.size() == size && (gp.ph.position[sq(a[0], a[1])] & white) != 0, 20);
		}
		assertEquals(bhisya, gp.ph.position[sq(2, 4)]);
		assertEquals(1, gp.ph.hand[bfu]);
		//二歩になる駒打ちは戻り、打てる升には打てる
		dragFrom(1221, 796, 7, 5);
		assertEquals(1, gp.ph.hand[bfu]);
		int size = gp.gamedata.size() + 2;
		dragFrom(1221, 796, 2, 5);
		waitFor(() -> gp.gamedata.size() == size, 60);
		assertEquals(bfu, gp.ph.position[sq(2, 5)]);
		//待った
		int stage = gp.ph.stage;
		// 待った takes back both the drop and the computer's reply, which is two entries and two
		// stages.
		click(screen.hold);
		waitFor(() -> gp.gamedata.size() == size - 2, 10);
		assertEquals(stage - 2, gp.ph.stage);
		assertEquals(empty, gp.ph.position[sq(2, 5)]);
		assertEquals(1, gp.ph.hand[bfu]);
		//投了
		click(screen.surrender);
		// Sente resigns here, so the message counts stage-2 moves and names gote as the winner.
		assertEquals((stage - 2) + "手で、後手の勝ちです", InfoPanel.s);
		assertFalse(GamePanel.play);
	}

	@Test
	@Order(3)
	void playAsGoteTheComputerMovesFirstThenTurnTheBoard() throws Exception {
		click(screen.White);
		// The computer moves first, so two entries mean the initial position plus its move.
		waitFor(() -> gp.gamedata.size() == 2, 20);
		assertEquals(wfu, gp.ph.position[sq(3, 4)]);
		//升の右下の隅で離しても、その升に指せる
		dragTo(gp.transPositionX(7), gp.transPositionY(7), gp.transPositionX(7) + 35, gp.transPositionY(6) + 38);
		waitFor(() -> gp.gamedata.size() == 4, 20);
		assertEquals(bfu, gp.ph.position[sq(7, 6)]);
		assertEquals(wfu, gp.ph.position[sq(8, 4)]);
		//後手で投了すると先手の勝ち
		click(screen.surrender);
		assertEquals(gp.ph.stage + "手で、先手の勝ちです", InfoPanel.s);
		//反転
		click(screen.rotate);
		assertEquals(bfu, gp.ph.position[sq(2, 6)]);
		assertEquals(bfu, gp.ph.position[sq(7, 6)]);
		assertEquals(wfu, gp.ph.position[sq(3, 4)]);
		assertEquals(empty, gp.ph.position[sq(8, 4)]);
	}

	@Test
	@Order(4)
	void aChosenLevelReachesTheSearchAndSelfPlayGoesOn() throws Exception {
		click(screen.level);
		ComboFrame combo = null;
		for (Window w : Window.getWindows()) if (w instanceof ComboFrame && w.isShowing()) combo = (ComboFrame) w;
		ComboFrame frame = combo;
		// Choosing level 1 in the combo box must set depthlimit on both players by the time the
		// Swing task returns.
		SwingUtilities.invokeAndWait(() -> frame.combo.setSelectedItem(1));
		assertEquals(1, ((Think) Main.player[0]).depthlimit);
		assertEquals(1, ((Think) Main.player[1]).depthlimit);
		//定跡にない局面で1手だけ読む
		Phase ph = new Phase();
		ph.init();
		ph.advance(new Move(sq(1, 7), sq(1, 6), bfu, false, empty, 0));
		ph.turn = white;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is captured in UTF-8 so the search's eval lines can be counted. The finally block
		// puts System.out back even if the search throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Main.player[1].SelectMove(ph);
		} finally {
			System.setOut(out);
		}
		// With limit -1, split keeps trailing pieces, so the number of pieces minus one is the
		// number of "\neval:" found. One means exactly one evaluation line at level 1.
		assertEquals(1, buffer.toString("UTF-8").split("\neval:", -1).length - 1);
		//自己対戦
		click(screen.Self);
		waitFor(() -> gp.ph.stage >= 8, 60);
		click(screen.stop);
		// The two-second pause after stop gives a move that is still in flight time to be recorded
		// before the checks.
		Thread.sleep(2000);
		// The first eight entries must alternate black and white, and every move must change the
		// board.
		for (int i = 0; i < 7; i++) {
			assertEquals(i % 2 == 0 ? black : white, gp.gamedata.get(i).turn);
			assertFalse(Arrays.equals(board(gp.gamedata.get(i).position), board(gp.gamedata.get(i + 1).position)));
		}
	}

	//棋譜読み込みでファイル選択の画面が開いたら、file を選ぶ(null なら取り消す)
	static void load(File file) throws Exception {
		// Polls every 100 ms for a visible dialog holding a JFileChooser, then selects or cancels
		// on the Swing thread.
		Thread t = new Thread(() -> {
			try {
				JFileChooser chooser = null;
				while (chooser == null) {
					Thread.sleep(100);
					for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) chooser = find((Container) w);
				}
				JFileChooser c = chooser;
				SwingUtilities.invokeLater(() -> {
					if (file == null) c.cancelSelection();
					else {
						c.setSelectedFile(file);
						c.approveSelection();
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		});
		// The helper thread starts before click, so it can answer the chooser while click is still
		// busy with the menu action.
		t.start();
		click(screen.input);
		t.join();
		// Returns only after every dialog has closed.
		waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w.isShowing()), 10);
	}

	/**
	 * Searches the component tree depth first and returns the first JFileChooser found, or null.
	 */
	static JFileChooser find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JFileChooser) return (JFileChooser) child;
			if (child instanceof Container && find((Container) child) != null) return find((Container) child);
		}
		return null;
	}

	@Test
	@Order(5)
	void loadAndReplayARecord(@TempDir Path dir) throws Exception {
		File file = RecordTest.write(dir, "record.txt", RecordTest.RECORD);
		load(null);
		// Cancelling the chooser leaves no record loaded.
		assertNull(screen.datalist);
		load(file);
		// The record has 13 moves, so its list holds 14 entries including the initial position.
		waitFor(() -> screen.datalist != null && screen.datalist.size() == 14, 10);
		assertArrayEquals(board(Main.initPosition), board(gp.ph.position));
		//再生は最後の局面で止まる
		click(screen.start);
		// With the timer stopped, play() steps only when the test calls it. Sixteen calls go past
		// the 13 moves and must stop on the last position.
		screen.timer.stop();
		for (int i = 0; i < 16; i++) SwingUtilities.invokeAndWait(() -> screen.play());
		assertArrayEquals(board(screen.datalist.get(13).position), board(gp.ph.position));
		assertEquals(bnarikei, gp.ph.position[sq(4, 2)]);
		//一時停止して一手戻る
		click(screen.pause);
		click(screen.rewind);
		assertArrayEquals(board(screen.datalist.get(12).position), board(gp.ph.position));
		assertEquals(bnarikei, gp.ph.position[sq(5, 3)]);
		click(screen.first);
		assertArrayEquals(board(Main.initPosition), board(gp.ph.position));
		for (int i = 0; i < 3; i++) click(screen.advance);
		assertArrayEquals(board(screen.datalist.get(3).position), board(gp.ph.position));
		click(screen.rewind);
		assertArrayEquals(board(screen.datalist.get(2).position), board(gp.ph.position));
		click(screen.last);
		assertArrayEquals(board(screen.datalist.get(13).position), board(gp.ph.position));
		// The result line names the black player taken from the record's header.
		assertEquals("13手で、先手 山田太郎の勝ちです", InfoPanel.s);
		//新しい対局で棋譜が空になった後の投了図
		click(screen.Black);
		// last() is called on the empty record of a new game, and the game is then resigned. The
		// test only requires that neither call throws.
		SwingUtilities.invokeAndWait(() -> screen.last());
		click(screen.surrender);
	}

	//GamePanel が描く升の中央の色
	static int painted(int suji, int dan) throws Exception {
		// Renders the panel into an off-screen image and reads the pixel at the centre of the
		// square.
		BufferedImage image = new BufferedImage(gp.getWidth(), gp.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> gp.paint(image.createGraphics()));
		return image.getRGB(gp.transPositionX(suji), gp.transPositionY(dan));
	}

	@Test
	@Order(6)
	void aPieceTheComputerDroppedIsNotDrawnAfterUndo() throws Exception {
		click(screen.Black);
		//定跡の相掛かりの手順で、コンピュータが2三に歩を打つ
		int[][] moves = {{2, 7, 2, 6}, {2, 6, 2, 5}, {6, 9, 7, 8}, {2, 5, 2, 4}, {2, 8, 2, 4}};
		for (int[] m : moves) {
			int size = gp.gamedata.size() + 2;
			// Before each drag, the test waits until it is the player's turn and the computer's
			// previous reply has been recorded.
			waitFor(() -> GamePanel.play && gp.gamedata.size() == size - 2, 20);
			drag(m[0], m[1], m[2], m[3]);
			waitFor(() -> gp.gamedata.size() == size, 20);
		}
		assertEquals(wfu, gp.ph.position[sq(2, 3)]);
		click(screen.hold);
		// Five move pairs give 1 + 5*2 = 11 entries, and 待った removes two, which leaves 9.
		waitFor(() -> gp.gamedata.size() == 9, 10);
		assertEquals(empty, gp.ph.position[sq(2, 3)]);
		// A pixel equal to that of the empty 5五 shows that no pawn image is left on 2三.
		assertEquals(painted(5, 5), painted(2, 3));
		click(screen.surrender);
	}

	@Test
	@Order(7)
	void selfPlayEndsWhenAPositionStandsTheFourthTime() throws Exception {
		//parameter/ のない起動と同じ重みで、レベル1の自己対戦
		for (byte[][][] w : new byte[][][][] {Main.w, Main.w2, Main.w3}) for (byte[][] a : w) for (byte[] b : a) Arrays.fill(b, (byte) 0);
		click(screen.Self);
		waitFor(() -> "千日手です".equals(InfoPanel.s) && !GamePanel.play, 120);
		int size = gp.gamedata.size();
		// If no entry is added during a further second, self-play really stopped after the fourth
		// repetition.
		Thread.sleep(1000);
		assertEquals(size, gp.gamedata.size());
		assertFalse(gp.ph.selfmode);
		Data last = gp.gamedata.get(size - 1);
		// The last position, with the same turn, board and hands, must appear exactly four times.
		assertEquals(4, gp.gamedata.stream().filter(d -> d.turn == last.turn
				&& Arrays.equals(board(d.position), board(last.position)) && Arrays.equals(d.hand, last.hand)).count());
		//新しい対局を始められる
		click(screen.Black);
		waitFor(() -> GamePanel.play && gp.gamedata.size() == 1, 10);
		click(screen.surrender);
	}
}
