// 将棋DB2 (shogidb2.com) のスタンドイン: この環境からは本物のサイトに届かないので、
// Scrape が読む部分だけを持つ小さなローカルの Web サーバー。本物のサイトのものではない。
// 自分の棋譜データ(GAMES)からページを作って返す:
//   /                     検索フォーム(入力欄の name は q)
//   /latest, /latest/page/N  新しい順の棋譜の一覧(1ページ PAGE 局、class="list-group-item" のリンク)
//   /search?q=...&page=N  タイトルに q を含む棋譜の一覧
//   /games/N              1局のページ(class="modal-title" のタイトルと、棋譜の JSON を持つ <script>)
// 起動: java stubs/ShogiDB2.java [ポート(既定 8089)]   (127.0.0.1 だけで待ち受ける)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ShogiDB2 {
	static final int PAGE = 2;
	// 開始日時, 終了日時, 棋戦詳細, 棋戦, 戦型, 先手, 後手, 場所, 指し手(CSA)   新しい順
	static final String[][] GAMES = {
		{"2024-05-03T09:00:00.000Z", "2024-05-03T18:12:00.000Z", "第9期テスト叡王戦 本戦1回戦", "テスト叡王戦", "角換わり", "山田太郎", "佐藤次郎", "東京・将棋会館",
			"+7776FU -8384FU +2726FU -4132KI +8877KA -3334FU +7988GI -2277UM +8877GI -0045KA %TORYO"},
		{"2024-05-02T10:00:00.000Z", "2024-05-02T19:40:00.000Z", "第9期テスト叡王戦 予選", "テスト叡王戦", "相掛かり", "鈴木花子", "山田太郎", "大阪・関西将棋会館",
			"+2726FU -8384FU +2625FU -8485FU +6978KI -4132KI +2524FU -2324FU +2824HI -0023FU +2428HI %TORYO"},
		{"2024-05-01T09:00:00.000Z", "2024-05-01T17:30:00.000Z", "第3期テスト王将戦 挑戦者決定戦", "テスト王将戦", "四間飛車", "佐藤次郎", "鈴木花子", "東京・将棋会館",
			"+7776FU -3334FU +6766FU -8384FU +2868HI -7162GI +5948OU -8485FU +8877KA %TORYO"},
	};

	static String title(String[] g) {
		return g[2] + " " + g[5] + " vs " + g[6];
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ShogiDB2::handle);
		server.start();
		System.out.println("ShogiDB2 stand-in on http://127.0.0.1:" + port);
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		String body;
		if (path.equals("/")) {
			body = "<form action=\"/search\" method=\"get\"><input type=\"text\" name=\"q\"><input type=\"submit\"></form>";
		} else if (path.equals("/latest") || path.startsWith("/latest/page/")) {
			int page = path.equals("/latest") ? 1 : Integer.parseInt(path.substring(13));
			body = list(page, "");
		} else if (path.equals("/search")) {
			String q = param(query, "q");
			String p = param(query, "page");
			body = list(p.isEmpty() ? 1 : Integer.parseInt(p), q);
		} else if (path.startsWith("/games/")) {
			body = game(GAMES[Integer.parseInt(path.substring(7))]);
		} else {
			send(ex, 404, "not found");
			return;
		}
		send(ex, 200, body);
	}

	// 条件に合う棋譜のうち、page ページ目の一覧
	static String list(int page, String q) {
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < GAMES.length; i++) {
			if (title(GAMES[i]).contains(q)) found.add(i);
		}
		StringBuilder sb = new StringBuilder("<div class=\"list-group\">");
		for (int k = (page - 1) * PAGE; k >= 0 && k < found.size() && k < page * PAGE; k++) {
			int i = found.get(k);
			sb.append("<a class=\"list-group-item\" href=\"/games/").append(i).append("\">").append(title(GAMES[i])).append("</a>");
		}
		return sb.append("</div>").toString();
	}

	// 1局のページ: Scrape の読み方のとおり、JSON の項目はこの順で ", " で区切る
	static String game(String[] g) {
		StringBuilder moves = new StringBuilder();
		for (String m : g[8].split(" ")) {
			if (moves.length() > 0) moves.append(", ");
			moves.append("{\"csa\":\"").append(m).append("\"}");
		}
		return "<h5 class=\"modal-title\">" + title(g) + "</h5><script>{\"開始日時\":\"" + g[0] + "\", \"終了日時\":\"" + g[1]
			+ "\", \"棋戦詳細\":\"" + g[2] + "\", \"棋戦\":\"" + g[3] + "\", \"手合割\":\"平手\", \"戦型\":\"" + g[4]
			+ "\", \"後手\":\"" + g[6] + "\", \"場所\":\"" + g[7] + "\", \"先手\":\"" + g[5] + "\", \"moves\":[" + moves + "]}</script>";
	}

	static String param(String query, String name) {
		if (query == null) return "";
		for (String kv : query.split("&")) {
			if (kv.startsWith(name + "=")) return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
		}
		return "";
	}

	static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>将棋DB2</title></head><body>" + body + "</body></html>")
			.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
