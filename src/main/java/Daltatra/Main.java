/*
 * Sets up the program and starts a game in which both players are Think instances. It finds the
 * jar's folder, seeds the position-hash random values, loads three weight tables through Record,
 * initializes a Phase and hands it with the players to GameScreen. The shared static fields
 * (paths, search limits, weights, player array) are read elsewhere through Main. The piece values
 * are filled in only after the screen has been made visible.
 */
package Daltatra;

import java.io.File;
import java.util.ArrayList;

public class Main implements Piece {
	static String path;
	static String directory;
	static int depthlimit=3;
	static long time_limit=30000;
	static int[] piece_value=new int[14];
	static byte[][][] w=new byte[81][1476][1476];
	static byte[][][] w2=new byte[81][81][1476];
	static byte[][][] w3=new byte[81][81][81];
	static ArrayList<Data> memory;
	static Player[] player=new Player[2];
	
	//盤面の初期配置(11x11、64は盤外)
	static final byte[] initPosition = {
			64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64,
			64, 34, 0, 33, 0, 0, 0, 17, 0, 18, 64,
			64, 35, 38, 33, 0, 0, 0, 17, 23, 19, 64,
			64, 36, 0, 33, 0, 0, 0, 17, 0, 20, 64,
			64, 37, 0, 33, 0, 0, 0, 17, 0, 21, 64,
			64, 40, 0, 33, 0, 0, 0, 17, 0, 24, 64,
			64, 37, 0, 33, 0, 0, 0, 17, 0, 21, 64,
			64, 36, 0, 33, 0, 0, 0, 17, 0, 20, 64,
			64, 35, 39, 33, 0, 0, 0, 17, 22, 19, 64,
			64, 34, 0, 33, 0, 0, 0, 17, 0, 18, 64,
			64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 64
			};
	///////////////
	public static void main(String[] args) {
		//フォルダのパスを取得
		File file = new File("Daltatra.jar");
		path=file.getAbsolutePath();
		int index=path.indexOf("Daltatra.jar");
		// Cuts the path just before the jar name, dropping the separator too, so
		// "/a/b/Daltatra.jar" gives "/a/b".
		directory=path.substring(0, index-1);
		//局面のハッシュ値の乱数をセット
		Hash.setup();
		//学習結果をファイルから取得
		Record record=new Record();
		record.loadWeightParameter();
		record.loadWeight2Parameter();
		record.loadWeight3Parameter();
		//局面を初期化
		Phase phase=new Phase();
		phase.init();
		//プレイヤーのセット(コンピュータ同士の対戦なども可能)
		player[0]=new Think();
		player[1]=new Think();
		//画面を表示
		GameScreen screen=new GameScreen(phase, player);
		screen.main();
		screen.setVisible(true);
		//駒の価値をセット
		piece_value[0] = 100;
		piece_value[1] = 600;
		piece_value[2] = 700;
		piece_value[3] = 1000;
		piece_value[4] = 1200;
		piece_value[5] = 1800;
		piece_value[6] = 2000;
		piece_value[7] = 1200;
		piece_value[8] = 1200;
		piece_value[9] = 1200;
		piece_value[10] = 1200;
		piece_value[11] = 2000;
		piece_value[12] = 2200;
		piece_value[13] = 10000;
	}
}
