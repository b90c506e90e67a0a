package Daltatra;

/**
 *	駒の動きの定数はここに定義されている
 *	盤面は11x11で、升の番号は 筋*11+段
 *	駒の種類 kind は 駒番号-17 (先手の歩17〜後手の龍47)
 */
public interface Direction {
	//方向ごとの升の番号の差分(0〜7は隣の升で飛び駒の方向、8〜11は桂馬)
	//上(段-1)、下、左(筋+1)、右、左上、右下、右上、左下、先手の桂馬、後手の桂馬、先手の桂馬、後手の桂馬
	int[] diff = {-1, 1, 11, -11, 10, -10, -12, 12, 9, -9, -13, 13};
	//反対の方向の番号
	int[] Reverse = {1, 0, 3, 2, 5, 4, 7, 6, 9, 8, 11, 10};
	//canMove[方向*31+kind]：その方向の隣の升へ動ける(先手の駒ごとの方向から作る)
	boolean[] canMove = table(new int[][]{
		{0}, //歩
		{}, //香車
		{8, 10}, //桂馬
		{0, 4, 5, 6, 7}, //銀
		{0, 1, 2, 3, 4, 6}, //金
		{}, //角行
		{}, //飛車
		{0, 1, 2, 3, 4, 5, 6, 7}, //玉
		{0, 1, 2, 3, 4, 6}, //と金
		{0, 1, 2, 3, 4, 6}, //成香
		{0, 1, 2, 3, 4, 6}, //成桂
		{0, 1, 2, 3, 4, 6}, //成銀
		{}, //なし
		{0, 1, 2, 3}, //馬
		{4, 5, 6, 7} //龍
	});
	//canJump[方向*31+kind]：その方向へ何升でも動ける
	boolean[] canJump = table(new int[][]{
		{}, {0}, {}, {}, {}, {4, 5, 6, 7}, {0, 1, 2, 3}, {}, {}, {}, {}, {}, {}, {4, 5, 6, 7}, {0, 1, 2, 3}
	});
	//canPromote[kind]：成れる駒
	boolean[] canPromote = {
		true, true, true, true, false, true, true, false, false, false, false, false, false, false, false, false, //先手
		true, true, true, true, false, true, true, false, false, false, false, false, false, false, false //後手
	};
	//升の番号から筋、段を求める(駒台は0)
	int[] Suji = square(true);
	int[] Dan = square(false);

	//先手の駒ごとの方向から、先手と後手の表を作る
	private static boolean[] table(int[][] directs){
		int[] turned = {1, 0, 2, 3, 7, 6, 5, 4, 11, 10, 9, 8}; //上下を反転した方向
		boolean[] t = new boolean[12*31];
		for(int kind = 0;kind < directs.length;kind++){
			for(int direct : directs[kind]){
				t[direct*31+kind] = true;
				t[turned[direct]*31+kind+16] = true;
			}
		}
		return t;
	}

	private static int[] square(boolean suji){
		int[] s = new int[121];
		for(int i = 0;i < 121;i++){
			s[i] = suji ? i/11 : i%11;
		}
		return s;
	}
}
