package Daltatra;

/**
 *	転置表のエントリ
 */
public class Entry {
	/**
	 * Compared with the position's hash, so a different position stored in the same slot is not
	 * taken as a hit.
	 */
	int hashval; //局面のハッシュ値
	int eval; //評価値
	int depth; //探索した深さ
	int remain; //残りの深さ
	int turn; //手番
	/**
	 * The bound kind follows from where eval fell against the search window it was stored with.
	 */
	int flag; //0:正確な値、1:上限値、2:下限値
}
