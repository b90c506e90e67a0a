/*
 * Reads and writes the engine's learned parameters and training data as files under
 * Main.directory, and turns game-record text into per-move training samples. The weight tables w,
 * w2 and w3 are stored as raw byte blocks, piece values as thirteen ints, and learning progress as
 * two ints, and each save has a matching load that must read the identical layout. jointEvalsList
 * merges the serialized EvalsList files in the training folder into one file, which loadEvalsList
 * reads back. view replays a game record on a Phase and takes a snapshot of the board before every
 * move. rotate and rotateMove turn a position or a move by 180 degrees with the colours swapped.
 */
package Daltatra;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Record implements Piece,Direction{
    File file;
    GamePanel gp;
       
    Record(GamePanel gp){
        this.gp = gp;
    }
    
    public Record(){
        
    }
    
    /**
     * Reads thirteen big-endian ints from elorating.dat into the front of a 48-slot array and
     * returns the array without touching Main. Slots 13 to 47 are always zero. If opening or
     * reading fails, the slots not yet filled also stay zero, so a missing file yields an all-zero
     * array.
     */
    int[] loadEloRating(){
        int i = 0;
        int[] value = new int[48];
        int v;
        try {   
            // 入力ストリーム生成    
            FileInputStream f = new FileInputStream(Main.directory + "/parameter/elorating.dat");
            DataInputStream in = new DataInputStream(f);

            // オブジェクトをファイルからデータを読み込む
            for (i =0 ; i < 13;i++){
                v = in.readInt();
                value[i] = v;
            }
            
            // streamを閉じる
            f.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Writes Main.w as 81 × 1476 consecutive blocks of 1476 bytes each, in i-then-j order, so the
     * file is 81 × 1476 × 1476 = 176,464,656 bytes; loadWeightParameter expects exactly this
     * order.
     */
    void saveWeightParameter(){//評価関数の保存
        int i=0;//筋番号
        int j =0;//駒番号
        int k =0;//評価項目番号
        try {   
            // 出力ファイルストリームの生成     
            FileOutputStream f = new FileOutputStream(Main.directory + "/parameter/w.dat");
            DataOutputStream out = new DataOutputStream(f);
            
	    for(i =0 ; i < 81;i++){
	    	for (j = 0; j < 1476;j++){//データ項目分
                    // A fresh block is filled for each (i, j) so that one write call emits the
                    // whole row; Main.w[i][j] must hold at least 1476 entries or the copy throws.
                    byte[] b = new byte[1476];
                    for(k = 0; k<1476; k++){//項目一つずつコピー
                        b[k] = Main.w[i][j][k];
                    }
                    out.write(b);
	    	}
	    }
            
            out.flush();
            
            out.close();
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads w.dat back in the same i-then-j block order that saveWeightParameter writes, and
     * replaces each Main.w[i][j] with a newly allocated 1476-byte array instead of filling the
     * existing one. On an IO error, the rows already read keep their new contents and the
     * remaining rows keep their old ones.
     */
    void loadWeightParameter(){
        int i = 0;
        int j = 0;
        try{
            FileInputStream f = new FileInputStream(Main.directory + "/parameter/w.dat");
            DataInputStream in = new DataInputStream(f);
            
            //評価関数ベクトルをファイルからデータを読みこむ
            for (i =0 ; i < 81;i++){
	    	for (j = 0; j < 1476;j++){//データ項目分
	    		byte[] w = new byte[1476];
	    		in.read(w);
	    		Main.w[i][j] = w;
                }
            }
            
            f.close();
            in.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the same block format as saveWeightParameter, but over an 81 × 81 grid of 1476-byte
     * rows from Main.w2, giving 6561 × 1476 = 9,684,036 bytes. The completion message sits after
     * the catch, so it prints whether or not the write succeeded.
     */
    void saveWeight2Parameter(){//評価関数の保存
        int i=0;//筋番号
        int j =0;//駒番号
        int k =0;//評価項目番号
        try {   
            // 出力ファイルストリームの生成     
            FileOutputStream f = new FileOutputStream(Main.directory + "/parameter/w2.dat");
            DataOutputStream out = new DataOutputStream(f);
	    for(i =0 ; i < 81;i++){
	    	for (j = 0; j < 81;j++){//データ項目分
                    byte[] b = new byte[1476];
                    for(k = 0; k<1476; k++){//項目一つずつコピー
                        b[k] = Main.w2[i][j][k];
                    }
                    out.write(b);
	    	}
	    }
            
            out.flush();
            
            out.close();
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("all recorded.");
    }
    
    /**
     * Mirrors saveWeight2Parameter: it makes 81 × 81 reads of 1476 bytes each and installs each
     * one as a new array in Main.w2.
     */
    void loadWeight2Parameter(){
        int i = 0;
        int j = 0;
        try{
            FileInputStream f = new FileInputStream(Main.directory + "/parameter/w2.dat");
            DataInputStream in = new DataInputStream(f);
            
            //評価関数ベクトルをファイルからデータを読みこむ
            for (i =0 ; i < 81;i++){
	    	for (j = 0; j < 81;j++){//データ項目分
	    		byte[] w = new byte[1476];
	    		in.read(w);
	    		Main.w2[i][j] = w;
                }
            }
            
            f.close();
            in.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores Main.w3 as an 81 × 81 × 81 cube of bytes, one 81-byte block per (i, j), for 531,441
     * bytes in all.
     */
    void saveWeight3Parameter(){//評価関数の保存
        int i=0;//筋番号
        int j =0;//駒番号
        int k =0;//評価項目番号
        try {   
            // 出力ファイルストリームの生成     
            FileOutputStream f = new FileOutputStream(Main.directory + "/parameter/w3.dat");
            DataOutputStream out = new DataOutputStream(f);
	    for(i =0 ; i < 81;i++){
	    	for (j = 0; j < 81;j++){//データ項目分
                    byte[] b = new byte[81];
                    for(k = 0; k<81; k++){//項目一つずつコピー
                        b[k] = Main.w3[i][j][k];
                    }
                    out.write(b);
	    	}
	    }
            
            out.flush();
            
            out.close();
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads w3.dat in the same i-then-j order, replacing each Main.w3[i][j] with a new 81-byte
     * array.
     */
    void loadWeight3Parameter(){
        int i = 0;
        int j = 0;
        try{
            FileInputStream f = new FileInputStream(Main.directory + "/parameter/w3.dat");
            DataInputStream in = new DataInputStream(f);
            
            //評価関数ベクトルをファイルからデータを読みこむ
            for (i =0 ; i < 81;i++){
	    	for (j = 0; j < 81;j++){//データ項目分
	    		byte[] w = new byte[81];
	    		in.read(w);
	    		Main.w3[i][j] = w;
                }
            }
            
            f.close();
            in.close();
        }catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes the first thirteen entries of Main.piece_value as big-endian ints to elorating.dat,
     * the layout loadEloRating reads. FileOutputStream truncates the file on open, so a failure
     * partway through leaves fewer than thirteen ints.
     */
    void saveElorating(){
        int i=0;
        int v =0;
        try {   
            // 出力ファイルストリームの生成     
            FileOutputStream f = new FileOutputStream(Main.directory + "/parameter/elorating.dat");
            DataOutputStream out = new DataOutputStream(f);

            // オブジェクトをファイルに書き込む
            for(i =0 ; i < 13;i++){
                v= Main.piece_value[i];
                out.writeInt(v);
            }
            
            // streamを閉じる
            out.flush();
            out.close();
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Produces the same file and the same bytes as saveElorating, so either call replaces what the
     * other wrote.
     */
    void savePieceValue(){
        int i=0;
        int v =0;
        try {   
            // 出力ファイルストリームの生成     
            FileOutputStream f = new FileOutputStream(Main.directory + "/parameter/elorating.dat");
            DataOutputStream out = new DataOutputStream(f);

            // オブジェクトをファイルに書き込む
            for(i =0 ; i < 13;i++){
                v= Main.piece_value[i];
                out.writeInt(v);
            }
            
            // streamを閉じる
            out.flush();
            out.close();
            f.close();
        } catch (IOException e) {
            e.printStackTrace();
        }   
    }

    /**
     * Merges every serialized EvalsList in the training folder into one list, oldest file first,
     * and passes the result to saveEvalsList. An IO error on one file skips only that file. A
     * ClassNotFoundException, a failed cast, or a missing folder (listFiles then returns null)
     * reaches the outer catch and abandons the whole merge without saving.
     */
    void jointEvalsList(){
        try{
            int list_length;//ファイルの数
            ArrayList<int[]> training_set;//連結するリスト

            //ディレクトリ中のファイル群を得る
            File files = new File(Main.directory + "/training");
            File[] files_list = files.listFiles();
            list_length = files_list.length;
            // With fewer than two files there is nothing to join, so the existing training_set.dat
            // is left as it is.
            if(list_length < 2){
                System.out.println("データが1つしかありません");
                return;
            }
            
            //ファイルの更新日時の昇順にソート
            Arrays.sort(files_list, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(Long.valueOf(f2.lastModified()));
                }
            });
            training_set = new ArrayList<int[]>();

            for(int i = 0; i < list_length;i++){//各ファイル経由のループ
                File training_list = files_list[i];//一つのリストを抜き出す  
                try {   
                        // ストリームを生成
                        FileInputStream fis = new FileInputStream(training_list);
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        ObjectInputStream ois = new ObjectInputStream(bis);

                        // リストファイルから練習セットを読み出す
                        EvalsList tmp = (EvalsList)ois.readObject();
                        int tmp_list_length = tmp.getLength();
                        // Entries are appended by reference, so the merged list shares the int
                        // arrays read from each file.
                        for(int j = 0; j < tmp_list_length;j++){//ファイル中のループ
                            int[] tmp2 = tmp.training_set.get(j);//題意データを取得
                            training_set.add(tmp2);//リストに追加
                        }
                        // ストリームを閉じる
                        ois.close();
                        bis.close();
                        fis.close();
                } catch (IOException e) {
                        e.printStackTrace();
               }
            }
            
            saveEvalsList(training_set);//リストを保存する
        }catch(Exception e){
            e.printStackTrace();
        }   
    }  
    
    /**
     * Wraps the list in an EvalsList and serializes it to training_set.dat, replacing any previous
     * file. Closing the ObjectOutputStream flushes the buffer through to the file before f is
     * closed.
     */
    void saveEvalsList(ArrayList<int[]> training_set){//training_setをファイルに保存する
        EvalsList trainingSet = new EvalsList(training_set);//データを格納する

        try {   
                // ストリーム生成
            FileOutputStream f = new FileOutputStream(Main.directory+"/parameter/training_set.dat");
            BufferedOutputStream b = new BufferedOutputStream(f);
            ObjectOutputStream out = new ObjectOutputStream(b);

            // オブジェクトをストリームに書き込む
            out.writeObject(trainingSet);
            // ストリームを閉じる
            out.close();
            f.close();
        } catch (IOException e) {
                e.printStackTrace();
        }
    }
    
    /**
     * Deserializes training_set.dat as written by saveEvalsList. It returns null when the file is
     * missing or unreadable, so callers must check the result; a ClassNotFoundException is passed
     * on to the caller instead of being caught.
     */
    EvalsList loadEvalsList() throws ClassNotFoundException{
        EvalsList train = null;        
        File file = new File(Main.directory + "/parameter/training_set.dat");
        try {   
                //ストリームを生成
                FileInputStream f = new FileInputStream(file);
                BufferedInputStream b = new BufferedInputStream(f);
                ObjectInputStream in = new ObjectInputStream(b);

                //オブジェクトをストリームから読み込む
                train = (EvalsList) in.readObject();
                b.close();
        } catch (IOException e) {
                e.printStackTrace();
        }
        return train;
    }
    
    /**
     * Saves Learn.memory_index and then Learn.data_index as two big-endian ints; loadLearningIndex
     * relies on this order to resume learning where it stopped.
     */
    void saveLearningIndex(){
        DataOutputStream out;
        int memory_index;
        int data_index;
        
        try{ 
            // ストリーム生成
            FileOutputStream f = new FileOutputStream(Main.directory + "/parameter/learning_index.dat");
            out = new DataOutputStream(f);
            memory_index =  Learn.memory_index;//メモリのインデックス
            out.writeInt(memory_index);
            data_index = Learn.data_index;//読み込んだデータリストのインデックス
            out.writeInt(data_index);
           
            f.close();
            out.close();
        }catch(IOException e){
            e.printStackTrace();
        }        
    }
    
    /**
     * Reads the two ints back in the order saveLearningIndex wrote them. Both Learn fields are
     * assigned only after both reads succeed, so a missing or short file leaves them unchanged and
     * prints a message.
     */
    void loadLearningIndex(){
        DataInputStream in;
        int[] learning_index;
        
        try{
            // 入力ストリーム生成
            FileInputStream f = new FileInputStream(Main.directory + "/parameter/learning_index.dat");
            in= new DataInputStream(f);

            //読み込み
            learning_index = new int[2];
            for (int i =0 ;i < 2;i++){
                learning_index[i] = in.readInt();
            }
            Learn.memory_index = learning_index[0];//メモリのインデックス
            Learn.data_index = learning_index[1];//読み込んだデータリストのインデックス

            // streamを閉じる
            f.close();
            in.close();
        }catch(IOException io){
            System.out.println("インデックスの読み込みに失敗しました");
            io.printStackTrace();
        }
    }
    
    /**
     * Builds a new Phase seen from the other side. Squares are indexed suji × 11 + dan on an 11 ×
     * 11 grid, and the piece on square (j, k) comes from (10 − j, 10 − k); for example, index
     * 1*11+1 = 12 takes the piece from 9*11+9 = 108. The player field is flipped, and turn is not
     * copied.
     */
    Phase rotate(Phase source){//局面を180度回転
        Phase rotated=new Phase();
        int j,k;
        byte temppiecekind; //盤面を180度回転するための一時piecekind.
        int i;
        
        if(source.player==black)rotated.player=white;
        else rotated.player=black;

        for(j=0;j<11;j++){      //positionのn筋m段目をi=11*n+mで表す
            for(k=0;k<11;k++){
                temppiecekind=source.position[(5-j+5)*11+(5-k+5)];//左右反転と白黒反転
                
                // Adding 16 turns a black-side code into its white counterpart, and subtracting 16
                // does the reverse, matching view, where the black pawn code 17 pairs with the
                // white code 33. A code with neither colour bit set passes through unchanged.
                if((temppiecekind&black)!=0) temppiecekind+=16;//白と黒とを逆転する.
                else if((temppiecekind&white)!=0) temppiecekind-=16;
                
                rotated.position[j*11+k]=temppiecekind;
            }
        }
                
        // Hand counts are swapped between the two colour ranges: slots 17–31 take the source's
        // slots 33–47, and slots 33–47 take 17–31. Slot 32 and all slots below 17 keep the new
        // Phase's own values.
        for(i=17;i<32;i++) rotated.hand[i]=source.hand[i+16]; //持駒をコピー
        for(i=33;i<48;i++) rotated.hand[i]=source.hand[i-16]; //持駒をコピー
        
        return rotated;
    }
    
    /**
     * Applies the same 180-degree mapping as rotate to a single move, so rotated positions and
     * rotated moves stay consistent. A from of 0 marks a drop from hand and stays 0. Any other
     * square is mirrored; for example, 7*11+7 = 84 becomes 3*11+3 = 36. The value is always 0, and
     * a piece or captured code with neither colour bit becomes 0.
     */
    Move rotateMove(Move source){
        int from = 0,to = 0;        //盤面を180度回転するための変数
        int value = 0;
        byte piecekind=0, captured=0;
        int from_suji,from_dan;
        int to_suji,to_dan;
        
        if(source.from!=0){     //駒置きではない.
            from_suji=source.from/11;
            from_dan=source.from%11;
            from=(5-from_suji+5)*11+(5-from_dan+5);
        }
        to_suji=source.to/11;
        to_dan=source.to%11;
        to=(5-to_suji+5)*11+(5-to_dan+5);
        
        if((source.piecekind&black)!=0) piecekind=(byte)(source.piecekind+16);     //駒の色を逆転
        else if((source.piecekind&white)!=0) piecekind=(byte)(source.piecekind-16);       
        boolean promote=source.promote;
        
        //取り駒を逆転.
        if((source.captured&black)!=0) captured=(byte)(source.captured+16);     //駒の色を逆転
        else if((source.captured&white)!=0) captured=(byte)(source.captured-16);
        
        Move move = new Move(from,to,piecekind,promote,captured,value);//盤面を180度回転した指し手
        
        return move;
    }
    
    /**
     * Parses a game record line by line while replaying it on a freshly initialised Phase. Each
     * move line adds a Data holding copies of the board and hand taken before the move is applied,
     * together with the Move itself. A line starting with % adds a final record with an empty move
     * and both player names. Read errors are printed, and the records parsed so far are returned.
     */
    public ArrayList<Data> view(File file){
        ArrayList<Data> datalist = new ArrayList<Data>();
        Phase ph = new Phase();
        String blackplayer = "";
        String whiteplayer = "";
        byte piecekind = 0;
        boolean promote = false;
        byte captured;
        int value = 0;

        ph.init();
        try(BufferedReader br = new BufferedReader(new FileReader(file))){
            String str = br.readLine();
            
            while(str != null){
                // A player name is everything after the first three characters of the line.
                if(str.contains("先手")){
                    int index1 = str.length();
                    blackplayer = str.substring(3, index1);
                }
                else if(str.contains("後手")){
                    int index1 = str.length();
                    whiteplayer = str.substring(3, index1);
                }
                else if(str.startsWith("+")){
                    if(str.charAt(0) == '+'){
                        ph.player = black;
                        ph.turn = black;

                        // A bare "+" line only sets the side to move. Otherwise, characters 1–4
                        // give the source suji, source dan, destination suji and destination dan,
                        // and characters 5–6 name the piece. For example, +7776FU gives from
                        // 7*11+7 = 84, to 7*11+6 = 83 and piecekind 17. A source of 00 gives from
                        // 0, the drop marker that rotateMove checks.
                        if(str.length() > 1){
                            int intinputmsuji = Character.getNumericValue((str.charAt(1)));
                            int intinputmdan = Character.getNumericValue((str.charAt(2)));
                            int intinputdsuji = Character.getNumericValue((str.charAt(3)));
                            int intinputddan = Character.getNumericValue((str.charAt(4)));
                            if(str.charAt(5) == 'F' && str.charAt(6) == 'U'){
                                    piecekind = 17;
                            }
                            else if(str.charAt(5) == 'K' && str.charAt(6) == 'Y'){
                                    piecekind = 18;
                            }
                            else if(str.charAt(5) == 'K' && str.charAt(6) == 'E'){
                                    piecekind = 19;
                            }
                            else if(str.charAt(5) == 'G' && str.charAt(6) == 'I'){
                                    piecekind = 20;
                            }
                            else if(str.charAt(5) == 'K' && str.charAt(6) == 'I'){
                                    piecekind = 21;
                            }
                            else if(str.charAt(5) == 'K' && str.charAt(6) == 'A'){
                                    piecekind = 22;
                            }
                            else if(str.charAt(5) == 'H' && str.charAt(6) == 'I'){
                                    piecekind = 23;
                            }
                            else if(str.charAt(5) == 'O' && str.charAt(6) == 'U'){
                                    piecekind = 24;
                            }
                            else if(str.charAt(5) == 'T' && str.charAt(6) == 'O'){
                                    // Promoted names map to the unpromoted code with promote set;
                                    // the check below decides whether this move promotes now or
                                    // moves a piece that was already promoted.
                                    piecekind = 17;
                                    promote = true;
                            }
                            else if(str.charAt(5) == 'N' && str.charAt(6) == 'Y'){
                                    piecekind = 18;
                                    promote = true;
                            }
                            else if(str.charAt(5) == 'N' && str.charAt(6) == 'K'){
                                    piecekind = 19;
                                    promote = true;
                            }
                            else if(str.charAt(5) == 'N' && str.charAt(6) == 'G'){
                                    piecekind = 20;
                                    promote = true;
                            }
                            else if(str.charAt(5) == 'U' && str.charAt(6) == 'M'){
                                    piecekind = 22;
                                    promote = true;
                            }
                            else if(str.charAt(5) == 'R' && str.charAt(6) == 'Y'){
                                    piecekind = 23;
                                    promote = true;
                            }
                            // captured is read before advance, so it holds whatever code stood on
                            // the destination square at that moment.
                            captured = ph.position[intinputdsuji * 11 + intinputddan];
                            int intinputm =  intinputmsuji * 11 + intinputmdan;
                            int intinputd =  intinputdsuji * 11 + intinputddan;
                            // If the source square already holds the promoted form, the move
                            // belongs to a piece that was already promoted. The board code is then
                            // used and promote is cleared, so Move.promote is true only on the
                            // move that actually promotes.
                            if(ph.position[intinputm] == (piecekind | nari)){ piecekind = ph.position[intinputm]; promote = false; } //成駒の移動
                            Move move = new Move(intinputm,intinputd,piecekind,promote,captured,value);
                            // The board and hand are cloned before advance, so each Data keeps the
                            // position as it stood before this move, independent of later changes
                            // to ph's arrays.
                            byte[] positionCopy = ph.position.clone();
                            byte[] handCopy = ph.hand.clone();
                            Data data = new Data(positionCopy,handCopy,ph.turn,ph.player,move,(byte)0,null,null);
                            datalist.add(data);
                            ph.advance(move);
                        }
                    }
                }
                else if(str.startsWith("-")){
                    // The white branch mirrors the black one, using codes 33–40 in place of 17–24.
                    ph.player = white;
                    ph.turn = white;
                    if(str.length() > 1){
                        int intinputmsuji = Character.getNumericValue((str.charAt(1)));
                        int intinputmdan = Character.getNumericValue((str.charAt(2)));
                        int intinputdsuji = Character.getNumericValue((str.charAt(3)));
                        int intinputddan = Character.getNumericValue((str.charAt(4)));
                        if(str.charAt(5) == 'F' && str.charAt(6) == 'U'){
                                piecekind = 33;
                        }
                        else if(str.charAt(5) == 'K' && str.charAt(6) == 'Y'){
                                piecekind = 34;
                        }
                        else if(str.charAt(5) == 'K' && str.charAt(6) == 'E'){
                                piecekind = 35;
                        }
                        else if(str.charAt(5) == 'G' && str.charAt(6) == 'I'){
                                piecekind = 36;
                        }
                        else if(str.charAt(5) == 'K' && str.charAt(6) == 'I'){
                                piecekind = 37;
                        }
                        else if(str.charAt(5) == 'K' && str.charAt(6) == 'A'){
                                piecekind = 38;
                        }
                        else if(str.charAt(5) == 'H' && str.charAt(6) == 'I'){
                                piecekind = 39;
                        }
                        else if(str.charAt(5) == 'O' && str.charAt(6) == 'U'){
                                piecekind = 40;
                        }
                        else if(str.charAt(5) == 'T' && str.charAt(6) == 'O'){
                                piecekind = 33;
                                promote = true;
                        }
                        else if(str.charAt(5) == 'N' && str.charAt(6) == 'Y'){
                                piecekind = 34;
                                promote = true;
                        }
                        else if(str.charAt(5) == 'N' && str.charAt(6) == 'K'){
                                piecekind = 35;
                                promote = true;
                        }
                        else if(str.charAt(5) == 'N' && str.charAt(6) == 'G'){
                                piecekind = 36;
                                promote = true;
                        }
                        else if(str.charAt(5) == 'U' && str.charAt(6) == 'M'){
                                piecekind = 38;
                                promote = true;
                        }
                        else if(str.charAt(5) == 'R' && str.charAt(6) == 'Y'){
                                piecekind = 39;
                                promote = true;
                        }
                        captured = ph.position[intinputdsuji * 11 + intinputddan];
                        int intinputm =  intinputmsuji * 11 + intinputmdan;
                        int intinputd =  intinputdsuji * 11 + intinputddan;
                        if(ph.position[intinputm] == (piecekind | nari)){ piecekind = ph.position[intinputm]; promote = false; } //成駒の移動
                        Move move = new Move(intinputm,intinputd,piecekind,promote,captured,value);
                        byte[] positionCopy = ph.position.clone();
                        byte[] handCopy = ph.hand.clone();
                        Data data = new Data(positionCopy,handCopy,ph.turn,ph.player,move,(byte)0,null,null);
                        datalist.add(data);
                        ph.advance(move);
                        }
                }
                else if(str.startsWith("%")){
                    // The end marker stores the position after the last move with an all-zero
                    // Move, and it is the only record that carries the player names.
                    Move move = new Move(0,0,(byte)0,false,(byte)0,0);
                    byte[] positionCopy = ph.position.clone();
                    byte[] handCopy = ph.hand.clone();
                    Data data = new Data(positionCopy,handCopy,ph.turn,ph.player,move,(byte)0,blackplayer,whiteplayer);
                    datalist.add(data);
                }
                // promote is reset on every line so that a promotion does not carry over to the
                // next move; piecekind is not reset.
                promote = false;
                str = br.readLine();
            }

            br.close();
        }catch(FileNotFoundException e){
            System.out.println(e);
        }catch(IOException e){
            System.out.println(e);
        }
        return datalist;
    }
}
