/*
 * Produces random int keys indexed by piece kind and board square, and by hand piece kind and
 * count, then writes them to two files and keeps them in static tables. Keys are written and read
 * back in the same nested loop order, so the file layout depends on that order: 48×81 = 3888 ints
 * for the board and 23×19 = 437 ints for hands. The generator starts from seed 0, so setup()
 * yields the same keys on every run.
 */
package Daltatra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Hash implements Piece{
	
	/**
	 * State of the 48-bit generator used by rand(); it starts at zero.
	 */
	static long seed=0;

	/**
	 * The second index is suji*11+dan with both from 1 to 9, which gives 12..108; for example,
	 * suji 9 and dan 9 gives 108, hence a width of 109.
	 */
	static int[][] hashseed=new int[48][109];
	/**
	 * Only piece kinds 17..39 and hand counts 0..18 are filled.
	 */
	static int[][] handhashseed=new int[40][19];
	
	/**
	 * Advances a 48-bit linear congruential state, kept to 48 bits by the mask, and returns its
	 * top 30 bits by shifting out the low 18.
	 */
	protected static int rand(){
		seed = (seed*25214903917L+11) & 0xffffffffffffL;
		return (int) (seed >> 18);
	}
	
	/**
	 * Generates both tables, saves them to disk and copies them into the static tables.
	 */
	static void setup(){
		for(int piecekind=0;piecekind<=47;piecekind++){  //盤面上の駒
			for(int suji=1;suji<=9;suji++){
				for(int dan=1;dan<=9;dan++){
					hashseed[piecekind][suji*11+dan]=rand();
				}
			}
		}
		for(int piecekind=17;piecekind<=39;piecekind++){  //持ち駒
			for(int i=0;i<=18;i++){
				handhashseed[piecekind][i]=rand();
			}
		}
	//	seedを保存する
		saveHashSeed(hashseed);
		saveHandHashSeed(handhashseed);
		setupHash(hashseed);
		setupHandHash(handhashseed);		
	}
	
	/**
	 * Copies only the 81 board-square slots of each piece kind; the other indices are left
	 * untouched.
	 */
	static void setupHash(int[][] seed){
		for(int piecekind=0;piecekind<=47;piecekind++){  //盤面上の駒
			for(int suji=1;suji<=9;suji++){
				for(int dan=1;dan<=9;dan++){
					hashseed[piecekind][suji*11+dan]=seed[piecekind][suji*11+dan];
				}
			}
		}
	}
	
	static void setupHandHash(int[][] seed){		
		for(int piecekind=17;piecekind<=39;piecekind++){
			for(int i=0;i<=18;i++){
				handhashseed[piecekind][i]=seed[piecekind][i];
			}
		}
	}
	
	/**
	 * Writes big-endian ints via DataOutputStream in kind, suji, dan order. On an IOException the
	 * trace is printed and the file may be incomplete.
	 */
	static void saveHashSeed(int[][] hashseed){
		try{
		//	ファイルを開く
			FileOutputStream f=new FileOutputStream(Main.directory+"/hash/hashseed.dat");
			DataOutputStream out=new DataOutputStream(f);
			for(int piecekind=0;piecekind<=47;piecekind++){  //盤面上の駒
				for(int suji=1;suji<=9;suji++){
					for(int dan=1;dan<=9;dan++){
						int v=hashseed[piecekind][suji*11+dan];
						out.writeInt(v);
					}
				}
			}
			out.flush();
		//	ファイルを閉じる
			out.close();
			f.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	static void saveHandHashSeed(int[][] handhashseed){
		try{
		//	ファイルを開く
			FileOutputStream f=new FileOutputStream(Main.directory+"/hash/handhashseed.dat");
			DataOutputStream out=new DataOutputStream(f);
		for(int piecekind=17;piecekind<=39;piecekind++){  //持ち駒
				for(int i=0;i<=18;i++){
					int v=handhashseed[piecekind][i];
					out.writeInt(v);
				}
			}
			out.flush();
		//	ファイルを閉じる
			out.close();
			f.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads in the same order that saveHashSeed writes. On an IOException it prints the trace and
	 * returns the array with the values read so far, and zeros in the rest.
	 */
	static int[][] loadHashSeed(){
		int[][] hashseed=new int[48][109];
		try{
		//	ファイルを読み込む
			FileInputStream f=new FileInputStream(Main.directory+"/hash/hashseed.dat");
			DataInputStream in=new DataInputStream(f);
			for(int piecekind=0;piecekind<=47;piecekind++){  //盤面上の駒
				for(int suji=1;suji<=9;suji++){
					for(int dan=1;dan<=9;dan++){
						int v=in.readInt();
						hashseed[piecekind][suji*11+dan]=v;
					}
				}
			}
		//	ファイルを閉じる
			in.close();
			return hashseed;
		}catch(IOException e){
			e.printStackTrace();
		}
		return hashseed;
	}
	
	/**
	 * Mirrors saveHandHashSeed's loop order, with the same partial-array result on failure.
	 */
	static int[][] loadHandHashSeed(){
		int[][] handhashseed=new int[40][19];
		try{
		//	ファイルを読み込む
			FileInputStream f=new FileInputStream(Main.directory+"/hash/handhashseed.dat");
			DataInputStream in=new DataInputStream(f);
			for(int piecekind=17;piecekind<=39;piecekind++){  //持ち駒
				for(int i=0;i<=18;i++){
					handhashseed[piecekind][i]=in.readInt();
				}
			}
		//	ファイルを閉じる
			in.close();
			return handhashseed;
		}catch(IOException e){
			e.printStackTrace();
		}
		return handhashseed;
	}

}
