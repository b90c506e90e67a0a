package Daltatra;

/**
 * Implementations return the move they choose to play in ph.
 */
public interface Player{

	/**
	 * 局面 ph 上に着手しようとする手を選択して返す
	 * @param ph 局面
	 * @return 着手しようとする手
	 */
	Move SelectMove(Phase ph);

}
