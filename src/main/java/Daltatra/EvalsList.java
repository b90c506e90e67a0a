/*
 * Wraps a list of int arrays as a Serializable object. getLength counts the arrays, not the values
 * inside them.
 */
package Daltatra;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *	学習データ（棋譜ごとの各局面の評価値）のリスト
 */
public class EvalsList implements Serializable {
	ArrayList<int[]> training_set;
	private static final long serialVersionUID = 1L;
	public EvalsList(ArrayList<int[]> training_set) {
		this.training_set=training_set;
	}
	int getLength() {
		return training_set.size();
	}
}
