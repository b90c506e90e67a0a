/*
 * Trains a shogi evaluation from recorded games and supplies the move generation and search that
 * the training relies on. trainingData replays every game file in modification-time order and runs
 * a depth-3 negaMax on each position after the recorded move, then saves the scores. learning
 * reloads those scores by the same file index and compares them with the static evaluation after
 * every generated move. It sums sigmoid-derivative errors per feature and moves each weight in
 * Main.w, Main.w2, Main.w3 and Main.piece_value one unit against the sign of its regularized sum.
 * getPossibleMoves tests legality with advance, verifyCheck and rewind on the caller's Phase, so
 * it leaves that Phase as it found it, and EloRating separately rates pieces from the capture
 * records in Main.memory.
 */
package Daltatra;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Learn implements Piece,Direction{
	static int memory_index;
	static int data_index;
	/**
	 * Start time in milliseconds of the current search; trainingData resets it before each negaMax
	 * call, and negaMax stops descending once 30000 ms have passed since it.
	 */
	static long start;
	static int node;
	static int leaf;
	int pre_w[][][]=new int[81][1476][1476];
	int pre_w2[][][]=new int[81][81][1476];
	
	//駒のEloレーティング
	int[] EloRating(){
		// Scores piece codes 17..47 from the captures in Main.memory. An enemy piece that could
		// reach the capture square, by one step or by sliding over empty squares, counts as a win
		// for itself and a loss for the capturing piece, and both get a match.
		int value[]=new int[48];
		int win[]=new int[48];
		int lose[]=new int[48];
		int match[]=new int[48];
		
		ArrayList <Data> memory=Main.memory;
		for(int i=0;i<memory.size();i++){
			Data data=memory.get(i);
			Move move=data.move;
			// Only capture records are scored; self is the color of data.player, and any piece not
			// of that color and not a wall is a possible recapturer.
			if(move.captured!=0){
				int piecekind=move.piecekind;
				int to=move.to;
				int self,enemy;
				if(data.player==white){self=white;enemy=black;}
				else{self=black;enemy=white;}

				//勝敗判定
				for(int direct=0;direct<12;direct++){
					// diff holds offsets for 12 step directions, and Reverse gives the direction
					// from the neighbour back toward to, so canMove asks whether that neighbour
					// can step onto the capture square; indexes outside 12..108 are skipped.
					int p=to+diff[direct];
					if(p<=108 && p>=12){
						int another=data.position[p];
						if(another!=wall && (another & self)==0){
							int anotherdirect=Reverse[direct];
							int kind=another-17;
							if(((another & enemy)!=0) && canMove[anotherdirect*31+kind] && another!=piecekind){win[another]++;lose[piecekind]++;match[another]++;match[piecekind]++;}
						}
					}
				}
				// Sliding pass over 8 rays: empty squares are passed over and an own piece or wall
				// ends the ray. The first enemy piece also ends it unless canJump lets it slide
				// back to to, in which case it is scored and the ray continues.
				for(int direct=0;direct<8;direct++){
					for(int k=1;k<=9;k++){
						int p=to+diff[direct]*k;
						if(p<=108 && p>=12){
							int another=data.position[p];
							if(another!=wall && (another & self)==0){
								if((another & enemy)!=0){
									int anotherdirect=Reverse[direct];
									int kind=another-17;
									if(canJump[anotherdirect*31+kind]){win[another]++;lose[piecekind]++;match[another]++;match[piecekind]++;}
									else{
										break;
									}
								}
							}
							else break;
						}
						else break;
					}
				}
			}
		}
		
		// Only codes with at least one match get a value; the rest stay 0.
		double[] win_rate=new double[48];
		for(int i=17;i<=47;i++){
			if(match[i]!=0){
				win_rate[i]=win[i]*100.0 / match[i];
				System.out.println(i);
				System.out.println("match:"+match[i]);
				System.out.println("win:"+win[i]);
				System.out.println("win rate:"+win_rate[i]);
				// The value is 400 times the log10 odds of the win percentage, plus 364, so 50%
				// gives 364 and 75% gives 400*(1.875-1.398)+364, about 554. At 0% or 100% one
				// logarithm is negative infinity, which the guard replaces with 0, so 100% gives
				// 1164 and 0% gives -436.
				double log = Math.log10(100-win_rate[i]);
				if(log < -99999999) log=0;
				double log_win = Math.log10(win_rate[i]);
				if(log_win < -99999999) log_win=0;
				value[i]=(int)( 400*( log_win - log ) + 364 );
				System.out.println("value["+i+"]="+value[i]);
			}
		}
		// Packs 13 values in file order: slot 5 doubles code 22, and slots 4 and 7 to 10 all
		// repeat code 21.
		int value2[]=new int[13];
		value2[0]=value[17];
		value2[1]=value[18];
		value2[2]=value[19];
		value2[3]=value[20];
		value2[4]=value[21];
		value2[5]=value[22]*2;
		value2[6]=value[23];
		value2[7]=value[21];
		value2[8]=value[21];
		value2[9]=value[21];
		value2[10]=value[21];
		value2[11]=value[30];
		value2[12]=value[31];
		
		// Writes the 13 values as big-endian ints; on IOException the trace is printed and the
		// same array is still returned.
		try{
			FileOutputStream f=new FileOutputStream(Main.directory+"/parameter/elorating.dat");
			DataOutputStream out=new DataOutputStream(f);
			for(int i=0;i<13;i++){
				int v=value2[i];
				out.writeInt(v);
			}
			out.flush();out.close();f.close();
			return value2;
		}catch(IOException e){
			e.printStackTrace();
		}
		return value2;
	}
	//シグモイド関数
	double sigmoid(double eval){
		// Logistic curve with slope factor 0.0273, so 0 maps to 0.5 and 100 to about 0.939.
		double v=0;
		v=1/( 1 + Math.pow(Math.E, -0.0273*eval) );
		return v;
	}
	double diffSigmoid(double eval){
		// s(1-s) of the same curve, without the 0.0273 factor. It peaks at 0.25 for 0, is about
		// 0.057 at both +100 and -100, and is symmetric, so learning reattaches the sign of the
		// error itself.
		double v=0;
		v=(1-sigmoid(eval))*sigmoid(eval);
		return v;
	}
	//評価値を学習する。
	void learning(){
		// 開始時刻を取得
	    long time = System.currentTimeMillis();
		// λ1 is the L1 pull added with the sign of each nonzero w, w2 and w3 entry, λ2 is a fixed
		// offset added to the piece-value sums, and η is the step per pass.
		double λ1=30;
		double λ2=1;
		int η=1;
		Record record=new Record();
		EvalsList train=null;
		try{
			// Scores saved by trainingData; entry i belongs to file i of the sorted list below, so
			// the directory must hold the same files in the same order as when they were scored.
			train=record.loadEvalsList();
		}catch(ClassNotFoundException e){e.printStackTrace();return;}
		File files=new File(Main.directory+"/棋譜");
		if(files.exists()){
			File list[]=files.listFiles();
			//ファイルを最終更新時刻でソートする
			Arrays.sort(list,new Comparator<File>() {
		            public int compare(File f1, File f2) {
		                return Long.valueOf(f1.lastModified()).compareTo(
		                        Long.valueOf(f2.lastModified()));
		            }
		        });
			int list_length=list.length;
			int kingW_suji=0,kingW_dan=0,kingB_suji=0,kingB_dan=0;
			int kind = 0;
			int other_kind = 0;
			int u=0;
			int hisyaW_suji=0,hisyaW_dan=0,kakuW_suji=0,kakuW_dan=0,hisyaB_suji=0,hisyaB_dan=0,kakuB_suji=0,kakuB_dan=0;
			// Gradient accumulators. At 81x1476x1476, tmp alone is about 176 million doubles,
			// roughly 1.4 GB, and fw adds the same count in bytes.
			double tmp[][][]=new double[81][1476][1476];
			double tmp2[][][]=new double[81][81][1476];
			double tmp_piece[]=new double[13];
			double tmp3[][][]=new double[81][81][81];
			//学習
			do{
				// The body runs once, since ++u<1 is false after the first pass; each pass starts
				// from zeroed accumulators and a byte copy of Main.w used only for the change
				// report.
				int sum_w=0;
				int w_diff=0;
				int stages=0;
				byte fw[][][]=new byte[81][1476][1476];
				for(int l=0;l<81;l++)for(int m=0;m<1476;m++)for(int n=0;n<1476;n++)fw[l][m][n]=Main.w[l][m][n];
				double sum_of_diff=0;
				//差分を初期化
				for(int l=0;l<81;l++)for(int m=0;m<1476;m++)for(int n=0;n<1476;n++)tmp[l][m][n]=0;
				for(int l=0;l<81;l++)for(int m=0;m<81;m++)for(int n=0;n<1476;n++)tmp2[l][m][n]=0;
				for(int j=0;j<13;j++)tmp_piece[j]=0;
				for(int l=0;l<81;l++)for(int m=0;m<81;m++)for(int n=0;n<81;n++)tmp3[l][m][n]=0;
				for(int list_index=0;list_index<list_length;list_index++){
					int pro_eval_list[]=train.training_set.get(list_index);
					ArrayList <Data> memory;
					File file=list[list_index];
					System.out.println("list index:"+list_index);
					System.out.println(file.getName());
					memory=record.view(file);
					int memory_size=memory.size();
					stages+=memory_size;
					
					Phase ph=new Phase();
					ph.init();
					// Each record is a position plus its recorded move, and a PASS (to 0) ends the
					// replay. After advancing, a white-to-move position is rotated so features are
					// always taken with black to move, as trainingData scored it.
					for(int s=0;s < memory_size;s++){
						Data data=memory.get(s);
						ph.position=data.position;ph.hand=data.hand;ph.turn=data.turn;
						Move pro=data.move;
						if(pro.to==0)break;//PASSを除外。
						ph.advance(pro);
						if(ph.turn==white){
							ph=record.rotate(ph);
						}
						ph.turn=black;
						ArrayList <Move> moves=new ArrayList<Move>();
						int pro_eval=pro_eval_list[s];
						// Candidates include drops; each is compared with the stored search score
						// of this same position.
						moves=getPossibleMoves(ph,moves,false);
						int moves_size=moves.size();
						// Only the white rook and bishop files are reset per position, and the
						// tmp3 update tests them for zero.
						hisyaW_suji=0;kakuW_suji=0;//盤上にないときは使わない
						for(int k=1;k<=9;k++){for(int j=1;j<=9;j++){
							int piecekind=ph.position[k*11+j];
							if(piecekind==bgyoku){kingB_suji=k;kingB_dan=j;}
							else if(piecekind==wgyoku){kingW_suji=k;kingW_dan=j;}
							else if(piecekind==bhisya){hisyaB_suji=k;hisyaB_dan=j;}
							else if(piecekind==whisya){hisyaW_suji=k;hisyaW_dan=j;}
							else if(piecekind==bkaku){kakuB_suji=k;kakuB_dan=j;}
							else if(piecekind==wkaku){kakuW_suji=k;kakuW_dan=j;}
						}}
						// Squares become indexes 0..80 as (file-1)*9+(rank-1); a king on file 5
						// rank 9 gives 44.
						int kingB_pos=(kingB_suji-1)*9+(kingB_dan-1);
						int kingW_pos=(kingW_suji-1)*9+(kingW_dan-1);
						int hisyaW_pos=(hisyaW_suji-1)*9+(hisyaW_dan-1);
						int kakuW_pos=(kakuW_suji-1)*9+(kakuW_dan-1);
						int sign;
						//動かす
						for(int t=0;t<moves_size;t++){
							Move move=moves.get(t);
							ph.advance(move);
							int eval=ph.evaluate();
							// Error of the static evaluation after the candidate against the
							// stored score. Its size is replaced by diffSigmoid, so +100
							// contributes +0.057, -100 contributes -0.057, and zero contributes
							// nothing.
							double diff=eval-pro_eval;
							if( diff!=0 ){
								if(diff>0)sign=1;
								else sign=-1;
								diff=sign*diffSigmoid(diff);
								sum_of_diff+=Math.abs(diff);
								// Feature for the white rook and bishop squares against the black
								// king, taken only when both are on the board.
								if(!((hisyaW_suji==0) || (kakuW_suji==0))) tmp3[hisyaW_pos][kakuW_pos][kingB_pos]+=diff*1;
								// x is the file and y the rank of the destination; a board square
								// 12..108 gives both in 1..9.
								int x=move.to/11;int y=move.to%11;
								if(x!=0){
									int piecekind=move.piecekind;
									// Promotion is folded into the code first, so a promoting move
									// is charged to the promoted kind.
									if(move.promote)piecekind |= nari;
									// Maps a code to 0..17, black kinds then white, with gold and
									// the promoted minor pieces sharing one kind per color; with
									// no default, an unlisted code leaves kind unchanged.
									switch(piecekind){
									case bfu: kind=0; break;
									case bkyo: kind=1; break;
									case bkei: kind=2; break;
									case bgin: kind=3; break;
									case bkin: case bto: case bnarikyo: case bnarikei: case bnarigin: kind=4; break;
									case bkaku: kind=5; break;
									case bhisya: kind=6; break;
									case buma: kind=7; break;
									case bryu: kind=8; break;
									case wfu: kind=9; break;
									case wkyo: kind=10; break;
									case wkei: kind=11; break;
									case wgin: kind=12; break;
									case wkin: case wto: case wnarikyo: case wnarikei: case wnarigin: kind=13; break;
									case wkaku: kind=14; break;
									case whisya: kind=15; break;
									case wuma: kind=16; break;
									case wryu: kind=17; break;
									}
									// Index on the 1476-wide axis: a black silver to file 7 rank 6
									// gives 3*81+6*9+5=302. The highest board index is
									// 17*81+80=1457, and 1458..1475 hold hand pieces.
									int pos=kind*81+(x-1)*9+(y-1);
									if(piecekind!=bgyoku && piecekind!=wgyoku) tmp2[kingB_pos][kingW_pos][pos]+=diff*1;//玉の重みはない
									//重みの差分を盤上の駒についても計算する。
									for(int i=0;i<81;i++){
										// Same numbering: i=40 is file 5 rank 5, array square 60.
										int suji=i / 9 + 1;
										int dan=i % 9 + 1;
										piecekind=ph.position[suji*11+dan];
										if(piecekind==bgyoku || piecekind==wgyoku||piecekind==0)continue;
										pos=i;
										switch(piecekind){
										case bfu: kind=0; break;
										case bkyo: kind=1; break;
										case bkei: kind=2; break;
										case bgin: kind=3; break;
										case bkin: case bto: case bnarikyo: case bnarikei: case bnarigin: kind=4; break;
										case bkaku: kind=5; break;
										case bhisya: kind=6; break;
										case buma: kind=7; break;
										case bryu: kind=8; break;
										case wfu: kind=9; break;
										case wkyo: kind=10; break;
										case wkei: kind=11; break;
										case wgin: kind=12; break;
										case wkin: case wto: case wnarikyo: case wnarikei: case wnarigin: kind=13; break;
										case wkaku: kind=14; break;
										case whisya: kind=15; break;
										case wuma: kind=16; break;
										case wryu: kind=17; break;
										default: kind=0; break;
										}
										//重みの差分を盤上の駒について計算する。
										for(int j=i+1;j<81;j++){
											int other_suji=j / 9 + 1;
											int other_dan=j % 9 + 1;
											int other=ph.position[other_suji*11+other_dan];
											if(other==bgyoku || other==wgyoku||other==0)continue;
											int other_pos=j;
											switch(other){
											case bfu: other_kind=0; break;
											case bkyo: other_kind=1; break;
											case bkei: other_kind=2; break;
											case bgin: other_kind=3; break;
											case bkin: case bto: case bnarikyo: case bnarikei: case bnarigin: other_kind=4; break;
											case bkaku: other_kind=5; break;
											case bhisya: other_kind=6; break;
											case buma: other_kind=7; break;
											case bryu: other_kind=8; break;
											case wfu: other_kind=9; break;
											case wkyo: other_kind=10; break;
											case wkei: other_kind=11; break;
											case wgin: other_kind=12; break;
											case wkin: case wto: case wnarikyo: case wnarikei: case wnarigin: other_kind=13; break;
											case wkaku: other_kind=14; break;
											case whisya: other_kind=15; break;
											case wuma: other_kind=16; break;
											case wryu: other_kind=17; break;
											default: other_kind=0; break;
											}
											tmp[kingB_pos][other_kind*81+other_pos][kind*81+pos]+=diff*1;
										}
										//持ち駒について計算する。
										for(int m=17;m<=39;m++){
											int hand_number=ph.hand[m];
											if(hand_number>0){
												int other_pos=0;
												switch(m){
												case bfu: other_pos=0; break;
												case bkyo: other_pos=1; break;
												case bkei: other_pos=2; break;
												case bgin: other_pos=3; break;
												case bkin: other_pos=4; break;
												case bkaku: other_pos=5; break;
												case bhisya: other_pos=6; break;
												case wfu: other_pos=9; break;
												case wkyo: other_pos=10; break;
												case wkei: other_pos=11; break;
												case wgin: other_pos=12; break;
												case wkin: other_pos=13; break;
												case wkaku: other_pos=14; break;
												case whisya: other_pos=15; break;
												}
												tmp[kingB_pos][1458+other_pos][kind*81+pos]+=diff*1;
											}
										}
									}
									// Weights the error by the 13 values ph.x holds after the
									// move.
									for(int j=0;j<13;j++)tmp_piece[j]+=diff*ph.x[j];
								}
							}
							//動きを戻す。
							ph.rewind(move);
						}
					}
				}
				//重み更新
				for(int l=0;l<81;l++){
					for(int m=0;m<1476;m++){
						for(int n=0;n<1476;n++){
							// Sign-only step with an L1 term: λ1 is added with the weight's sign
							// and the weight moves η against the total's sign. For w=3 and tmp=-10
							// the total is 20, so w becomes 2; for w=0 it becomes 1; a total of
							// exactly zero leaves it.
							double d;
							if(Main.w[l][m][n]>0)d=tmp[l][m][n]+λ1;
							else if(Main.w[l][m][n]<0)d=tmp[l][m][n]+λ1*(-1);
							else d=tmp[l][m][n];
							int sign;
							if(d>0)sign=1;
							else if( d<0)sign=-1;
							else continue;
							int v=-η*sign;
							Main.w[l][m][n]+=v;
						}
					}
				}
				// w2 gets the same rule over its king-pair by moved-piece axes.
				for(int l=0;l<81;l++){
					for(int m=0;m<81;m++){
						for(int n=0;n<1476;n++){
							double d;
							if(Main.w2[l][m][n]>0)d=tmp2[l][m][n]+λ1;
							else if(Main.w2[l][m][n]<0)d=tmp2[l][m][n]+λ1*(-1);
							else d=tmp2[l][m][n];
							int sign;
							if(d>0)sign=1;
							else if( d<0)sign=-1;
							else continue;
							int v=-η*sign;
							Main.w2[l][m][n]+=v;
						}
					}
				}
				// Piece values change only where some error reached them. λ2 is added with a fixed
				// positive sign, so a sum of -0.5 still lowers the value by 1.
				for(int j=0;j<13;j++){
					if(tmp_piece[j]!=0){
						int sign;
						if(tmp_piece[j]+λ2>0)sign=1;
						else if(tmp_piece[j]+λ2<0)sign=-1;
						else continue;
						int v=-η*sign;
						Main.piece_value[j]+=v;
					}
				}
				// w3 takes the rook-bishop-king sums under the same rule as w.
				for(int l=0;l<81;l++){
					for(int m=0;m<81;m++){
						for(int n=0;n<81;n++){
							double d;
							if(Main.w3[l][m][n]>0)d=tmp3[l][m][n]+λ1;
							else if(Main.w3[l][m][n]<0)d=tmp3[l][m][n]+λ1*(-1);
							else d=tmp3[l][m][n];
							int sign;
							if(d>0)sign=1;
							else if(d<0)sign=-1;
							else continue;
							int v=-η*sign;
							Main.w3[l][m][n]+=v;
						}
					}
				}
				record.saveWeightParameter();
				record.saveWeight2Parameter();
				record.saveWeight3Parameter();
				//更新前後で重みがどれだけ変わったか測定する。
				for(int l=0;l<81;l++){
					for(int m=0;m<1476;m++){
						for(int n=0;n<1476;n++){
							w_diff+=Math.abs(Main.w[l][m][n]-fw[l][m][n]);
							sum_w+=Math.abs(Main.w[l][m][n]);
						}
					}
				}
				System.out.println("w diff:"+w_diff);
				System.out.println("sum of w:"+sum_w);
				// Mean error size per record and per file; stages counts every record of each
				// file, including any after a PASS.
				System.out.println("difference avarage:"+sum_of_diff/stages);
				System.out.println("diff ave.(list len):"+sum_of_diff/list_length);
			}while(++u<1);
		}
		else{
			System.out.println("ファイルが存在しません");
		}
		// 処理後の時刻を取得
	    time = System.currentTimeMillis() - time;
	    System.out.println("time=" + time  + "\n");
	}
	
	void trainingData(){
		// Builds learning's targets: each position after a recorded move is rotated to black to
		// move and scored by a depth-3 negaMax, and the per-file int arrays are saved through
		// Record.
		long time = System.currentTimeMillis();
		File files=new File(Main.directory+"/棋譜");
		if(files.exists()){
			Record record=new Record();
			File list[]=files.listFiles();
			//ファイルを最終更新時刻でソートする
			Arrays.sort(list,new Comparator<File>() {
		            public int compare(File f1, File f2) {
		                return Long.valueOf(f1.lastModified()).compareTo(
		                        Long.valueOf(f2.lastModified()));
		            }
		        });
			int list_length=list.length;
			ArrayList <int[]> training_set=new ArrayList<int[]>();
			int depthlimit=3;
			//学習データ作成
			for(int list_index=0;list_index<list_length;list_index++){
				ArrayList <Data> memory;
				File file=list[list_index];
				System.out.println("list index:"+list_index);
				System.out.println(file.getName());
				memory=record.view(file);
				int memory_size=memory.size();
				// One slot per record; slots after a PASS stay 0 because the loop stops there.
				int train[]=new int[memory_size];
				
				System.out.println("memory size:"+memory_size);
				
				Phase ph=new Phase();
				for(int s=0;s < memory_size;s++){
					Data data=memory.get(s);
					ph.position=data.position;ph.hand=data.hand;ph.turn=data.turn;
					Move pro=data.move;
					if(pro.to==0)break;//PASSを除外。
					ph.advance(pro);
					// Resetting start per position makes the 30-second cutoff apply to each search
					// on its own.
					start=System.currentTimeMillis();
					if(ph.turn==white){
						ph=record.rotate(ph);
					}
					ph.turn=black;
					// Full window of ±99999999, the bound negaMax also uses as its worst score.
					int pro_eval=negaMax(ph,0,depthlimit,-99999999,99999999);
					train[s]=pro_eval;
				}
				training_set.add(train);
			}
			record.saveEvalsList(training_set);
		}
		else{
			System.out.println("ファイルが存在しません");
		}
		// 処理後の時刻を取得
	    time = System.currentTimeMillis() - time;
	    System.out.println("time=" + time  + "\n");
	}
	
	int searchbgyoku(byte position[]){
		// Returns the array square file*11+rank of the first black king found, or 0 if none; file
		// 5 rank 9 gives 64.
		for(int i=1;i<=9;i++){
			for(int j=1;j<=9;j++){
				if(position[i*11+j]==bgyoku){
					return i*11+j;
				}
			}
		}
		return 0;
	}
	int searchwgyoku(byte position[]){
		// Same scan for the white king.
		for(int i=1;i<=9;i++){
			for(int j=1;j<=9;j++){
				if(position[i*11+j]==wgyoku){
					return i*11+j;
				}
			}
		}
		return 0;
	}
	void deleteFiles(){
		// Deletes each entry directly inside storage without checking the result; a non-empty
		// subdirectory stays, since File.delete fails on it.
		File file=new File(Main.directory+"/storage");
		if(file.exists()){
			File[] files=file.listFiles();
			for(int i=0;i<files.length;i++){
				String s=files[i].getName();
				File f=new File(Main.directory+"/storage/"+s);
				f.delete();
			}
		}
	}
	
	int negaMax(Phase ph,int depth,int depthlimit,int alpha,int beta){
		// Negamax with alpha-beta: at depthlimit it returns the static value from the side to
		// move, negated for white, so depth 0 with limit 3 searches three plies. After 30000 ms
		// since start it returns the static value at the current node, and a node with no moves
		// returns -99999999.
		if(depth>=depthlimit){
			if(ph.turn==black)return ph.evaluate();
			else return -ph.evaluate();
		}
		long interim=System.currentTimeMillis()-start;
		if(interim>30000){
			if(ph.turn==black)return ph.evaluate();
			else return -ph.evaluate();
		}
		int value=-99999999;
		ArrayList <Move> moves=new ArrayList<Move>();
		moves=getPossibleMoves(ph,moves,false);
		for(Move move:moves){
			ph.advance(move);
			ph.evaluate();
			// Child bounds are swapped and negated, each result is stored in move.value, and a
			// score at or above beta cuts off the remaining moves.
			int eval=-negaMax(ph,depth+1,depthlimit,-beta,-alpha);
			move.value=eval;
			ph.rewind(move);
			if(eval>value){
				value=eval;
			if(eval>alpha)
				alpha=eval;
			}
			if(eval>=beta)break;
		}
		return value;
	}
	   
	boolean verifyCheck(Phase ph){
		// Returns true when the king of the side not to move is attacked by the side to move: with
		// black to move it checks the white king against black pieces.
		int king=0;
		int self,enemy;
		if(ph.turn==black){
			for(int i=1;i<=9;i++){for(int j=1;j<=9;j++){if(ph.position[i*11+j]==wgyoku){king=i*11+j;}}}
			self=white;enemy=black;
		}
		else{
			for(int i=1;i<=9;i++){for(int j=1;j<=9;j++){if(ph.position[i*11+j]==bgyoku){king=i*11+j;}}}
			self=black;enemy=white;
		}
		// Step attacks: a neighbour in any of 12 directions that is an enemy able to move back
		// toward the king.
		for(int direct=0;direct<12;direct++){
			int p=king+diff[direct];
			if(p<=108 && p>=12){
				int another=ph.position[p];
				if(another!=wall && (another & self)==0){
					int anotherdirect=Reverse[direct];
					int kind=another-17;
					if(((another & enemy)!=0) && canMove[anotherdirect*31+kind]){
						return true;
					}
				}
			}
		}
		// Slide attacks along 8 rays of up to 9 squares: empty squares are passed, an own piece or
		// wall blocks, and the first enemy piece either attacks through canJump or blocks.
		for(int direct=0;direct<8;direct++){
			for(int i=1;i<=9;i++){
				int p=king+diff[direct]*i;
				if(p<=108 && p>=12){
					int another=ph.position[p];
					if(another!=wall && (another & self)==0){
						if((another & enemy)!=0){
							int anotherdirect=Reverse[direct];
							int kind=another-17;
							if(canJump[anotherdirect*31+kind]){
								return true;
							}
							else break;
						}
					}
					else break;
				}
				else break;
			}
		}
		return false;
	}
	ArrayList<Move> getPossibleMoves(Phase ph,ArrayList<Move> moves,boolean capturemove){
		// Adds ph.turn's moves to moves and returns it: board moves first, each kept only if
		// verifyCheck is false after a trial advance and rewind, then drops. With capturemove true
		// it stops after the board moves, which the pawn-drop test uses.
		byte piecekind;
		int kind;
		// Squares are file*11+rank. A piece belongs to the mover when its color bits overlap
		// ph.turn, and kind = code-17 indexes the 31-wide canMove and canJump rows.
		for(int fromsuji=11;fromsuji<=99;fromsuji+=11){
			for(int fromdan=1;fromdan<=9;fromdan++){
				int from=fromsuji+fromdan;
				piecekind=ph.position[from];kind=piecekind-17;
				//自分の駒動作
				if( (piecekind & ph.turn) !=0 ){
					for(int direct=0;direct<12;direct++){
						if( canMove[direct*31+kind] ){
							int to=from+diff[direct];
							// A destination of 121 is logged and skipped.
							if(to==121){
								System.out.println("piecekind:"+piecekind+" from:"+from+" direct:"+direct);
								continue;//不思議な挙動
							}
							byte captured=ph.position[to];
							if((captured!=wall) && (ph.position[to] & ph.turn)==0){
								if(ph.position[to]!=wall){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check){
										// When a promotable piece starts or lands in ranks 1..3
										// for black, the promoted move is always added. The
										// unpromoted one is added only for a silver, or for a
										// knight or lance landing on rank 3; white mirrors this
										// with ranks 7..9, and outside the zone only the
										// unpromoted move is listed.
										if(canPromote[kind]){
											if(ph.turn==black&&(Dan[from]<=3||Dan[to]<=3)){
												Move move_promote=new Move(from,to,piecekind,true,captured,0);
												moves.add(move_promote);
												if(Dan[to]==3&&(piecekind==bkei||piecekind==bkyo))moves.add(move);
												if(piecekind==bgin)moves.add(move);
											}
											else if(ph.turn==white&&(Dan[from]>=7||Dan[to]>=7)){
												Move move_promote=new Move(from,to,piecekind,true,captured,0);
												moves.add(move_promote);
												if(Dan[to]==7&&(piecekind==wkei||piecekind==wkyo))moves.add(move);
												if(piecekind==wgin)moves.add(move);
											}
											else{
												moves.add(move);
											}
										}
										else{
											moves.add(move);
										}
									}
								}
							}
						}
					}
					for(int direct=0;direct<8;direct++){
						if(canJump[direct*31+kind]){
							// Rays run up to 8 steps and stop at the array bounds, at a wall or
							// own piece, or just after the first capture.
							for(int i=1;i<9;i++){
								int to=from+diff[direct]*i;
								if(to>108 || to<12)break;
								byte captured=ph.position[to];
								if(captured!=wall && (captured & ph.turn)==0){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check){
										// In the zone the promoted slide is added, plus the
										// unpromoted one only for a lance landing on rank 3, or
										// rank 7 for white.
										if(canPromote[kind]){
											if(ph.turn==black){
												if(Dan[from] <=3 ||Dan[to]<=3){
													Move move_promote=new Move(from,to,piecekind,true,captured,0);
													moves.add(move_promote);
													if(Dan[to]==3&&(piecekind==bkyo)){
														Move move2=new Move(from,to,piecekind,false,captured,0);
														moves.add(move2);
													}
												}
												else moves.add(move);
											}
											else{
												if(Dan[from] >=7 ||Dan[to]>=7){
													Move move_promote=new Move(from,to,piecekind,true,captured,0);
													moves.add(move_promote);
													if(Dan[to]==7&&(piecekind==wkyo)){
														Move move2=new Move(from,to,piecekind,false,captured,0);
														moves.add(move2);
													}
												}
												else moves.add(move);
											}
										}
										else{
											moves.add(move);
										}
									}
									if(captured!=0)break;
								}
								else break;
							}
						}
					}
				}
			}
		}
		if(capturemove)return moves;
		int to;
		// Drops use from 0 and capture nothing.
		int from=0;
		byte captured=0;
		//BLACK
		if(ph.turn==black){
			// Black drops loop over hand codes bfu to bhisya. Pawns skip files already holding a
			// black pawn and rank 1, lances skip rank 1, knights ranks 1 and 2, and other pieces
			// may drop on any empty square.
			for(piecekind=bfu;piecekind<=bhisya;piecekind++){
				if(ph.hand[piecekind]>0){
					if(piecekind==bfu){
						for(int suji=11;suji<=99;suji+=11){
							boolean nifu=false;
							for(int dan=1;dan<=9;dan++){
								if(ph.position[suji+dan]==bfu){nifu=true;break;}
							}
							if(nifu)continue;
							for(int dan=2;dan<=9;dan++){
								to=suji+dan;
								if(ph.position[to]==0){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									ArrayList <Move> movesw=new ArrayList<Move>();
									// A pawn drop after which the advanced position yields no
									// board move at all is skipped; it is rewound before
									// continuing so ph stays unchanged.
									movesw=getPossibleMoves(ph,movesw,true);
									if( movesw.size()==0){
										ph.rewind(move);
										continue;
									}
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check)moves.add(move);
								}
							}
						}
					}
					else if(piecekind==bkyo){
						for(int suji=11;suji<=99;suji+=11){
							for(int dan=2;dan<=9;dan++){
								to=suji+dan;
								if(ph.position[to]==0){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check)moves.add(move);
								}
							}
						}
					}
					else if(piecekind==bkei){
						for(int suji=11;suji<=99;suji+=11){
							for(int dan=3;dan<=9;dan++){
								to=suji+dan;
								if(ph.position[to]==0){
									captured=ph.position[to];
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check)moves.add(move);
								}
							}
						}
					}
					else{
						for(int suji=11;suji<=99;suji+=11){
							for(int dan=1;dan<=9;dan++){
								to=suji+dan;
								if(ph.position[to]==0){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check)moves.add(move);
								}
							}
						}
					}
				}
			}
		}
		//WHITE
		else{
			// White drops mirror the black rules from the other side: pawns and lances go to ranks
			// 1..8 and knights to 1..7, with the same file and no-reply tests for pawns.
			for(piecekind=wfu;piecekind<=wryu;piecekind++){
				if(ph.hand[piecekind]>0){
					if(piecekind==wfu){
						for(int suji=11;suji<=99;suji+=11){
							boolean nifu=false;
							for(int dan=1;dan<=9;dan++){
								if(ph.position[suji+dan]==wfu){nifu=true;break;}
							}
							if(nifu)continue;
							for(int dan=1;dan<=8;dan++){
								to=suji+dan;
								if(ph.position[suji+dan]==0){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									ArrayList <Move> movesb=new ArrayList<Move>();
									movesb=getPossibleMoves(ph,movesb,true);
									if( movesb.size()==0){
										ph.rewind(move);
										continue;
									}
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check)moves.add(move);
								}
							}
						}
					}
					else if(piecekind==wkyo){
						for(int suji=11;suji<=99;suji+=11){
							for(int dan=1;dan<=8;dan++){
								to=suji+dan;
								if(ph.position[to]==0 && captured!=wall){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check)moves.add(move);
								}
							}
						}
					}
					else if(piecekind==wkei){
						for(int suji=11;suji<=99;suji+=11){
							for(int dan=1;dan<=7;dan++){
								to=suji+dan;
								if(ph.position[to]==0 && captured!=wall){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check)moves.add(move);
								}
							}
						}
					}
					else{
						for(int suji=11;suji<=99;suji+=11){
							for(int dan=1;dan<=9;dan++){
								to=suji+dan;
								if(ph.position[to]==0){
									Move move=new Move(from,to,piecekind,false,captured,0);
									ph.advance(move);
									boolean check=verifyCheck(ph);
									ph.rewind(move);
									if(!check)moves.add(move);
								}
							}
						}
					}
				}
			}
		}
		return moves;
	}
}
