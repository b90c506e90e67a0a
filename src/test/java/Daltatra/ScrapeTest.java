/*
 * Starts stubs/ShogiDB2.java once as a separate loopback server on a free port and points
 * Scrape.site at it. Each test then scrapes into a fresh 棋譜 folder under a temporary directory and
 * checks the file names saved. One test also reads a saved record back through Record.view.
 */
package Daltatra;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//将棋DB2 からの棋譜の取得(stubs/ShogiDB2.java をループバックで起動し、Chrome で読む)
class ScrapeTest implements Piece {
	static Process stub;
	@TempDir
	Path dir;

	@BeforeAll
	static void startStub() throws Exception {
		int port;
		// Opening port 0 lets the system pick a free port, and the socket is closed before the
		// server starts on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		stub = new ProcessBuilder("java", "stubs/ShogiDB2.java", String.valueOf(port)).redirectErrorStream(true).start();
		// Blocks until the server prints its first line, which it does after it starts listening.
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		Scrape.site = "http://127.0.0.1:" + port;
	}

	@AfterAll
	static void stopStub() {
		stub.destroy();
	}

	@BeforeEach
	void folder() throws Exception {
		// Each test gets its own temporary directory, so saved() sees only that test's files.
		Main.directory = dir.toString();
		Files.createDirectories(dir.resolve("棋譜"));
	}

	String[] saved() {
		String[] names = new File(dir.toFile(), "棋譜").list();
		Arrays.sort(names);
		return names;
	}

	@Test
	void latestRecordsAreSavedAndReadBack() throws Exception {
		Scrape.allscraping();
		assertArrayEquals(new String[]{"第9期テスト叡王戦 予選 鈴木花子 vs 山田太郎.txt", "第9期テスト叡王戦 本戦1回戦 山田太郎 vs 佐藤次郎.txt"}, saved());
		ArrayList<Data> list = new Record().view(new File(dir.toFile(), "棋譜/" + saved()[1]));
		// Ten moves plus the initial position give 11 entries. Entry 9 carries -0045KA, a drop.
		assertEquals(11, list.size());
		assertEquals("山田太郎", list.get(10).blackplayer);
		assertEquals("佐藤次郎", list.get(10).whiteplayer);
		assertEquals(wkaku, list.get(9).move.piecekind);
		assertEquals(0, list.get(9).move.from);
		//開始日時の後の終了日時も読む
		assertTrue(Files.readAllLines(new File(dir.toFile(), "棋譜/" + saved()[1]).toPath()).contains("終了日時:2024-05-03T18:12:00.000"));
	}

	@Test
	void pagesOfRecordsAreSaved() {
		// The server lists two games per page, so page 2 holds only the oldest game.
		Scrape.pagescraping("2", "2");
		assertArrayEquals(new String[]{"第3期テスト王将戦 挑戦者決定戦 佐藤次郎 vs 鈴木花子.txt"}, saved());
	}

	@Test
	void recordsOfAGameOrPlayerAreSaved() {
		// Two titles contain 佐藤.
		Scrape.gamescraping("1", "2", "佐藤");
		assertEquals(2, saved().length);
		for (String name : saved()) assertTrue(name.contains("佐藤"));
		// No title contains 羽生, so the count stays at the two files saved before.
		Scrape.gamescraping("1", "2", "羽生");
		assertEquals(2, saved().length);
	}
}
