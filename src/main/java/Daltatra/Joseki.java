/*
 * Reads an opening book of two-byte moves into one byte array per game, then answers a lookup by
 * replaying each game from the initial position and comparing the board with the given phase. If
 * the file cannot be read, the book stays empty and every lookup gives null.
 */
package Daltatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 *	定跡
 *	定跡ファイルは先手から指した棋譜を並べたもので、1手を2バイトで表す
 *	1バイト目：移動元の升(筋*11+段)、持ち駒を打つときは110+駒の種類(歩1〜飛車7)
 *	2バイト目：移動先の升、成るときは+128
 *	1局の終わりは0,0
 */
public class Joseki implements Piece{
	ArrayList<byte[]> books=new ArrayList<byte[]>(); //1局ごとの指し手

	Joseki(String filename){
		try{
			byte[] b=Files.readAllBytes(Paths.get(filename));
			int start=0;
			// The scan steps by two bytes. Bytes after the last 0,0 pair never become a game.
			for(int i=0;i+1<b.length;i+=2){
				if(b[i]==0 && b[i+1]==0){
					byte[] book=new byte[i-start];
					System.arraycopy(b,start,book,0,i-start);
					books.add(book);
					start=i+2;
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	//stage手目の局面が定跡にあればその次の手を返す(なければnull)
	Move fromJoseki(Phase phase,int stage){
		for(byte[] book:books){
			// A game needs at least stage moves, that is stage*2 bytes, to supply the stage-th
			// move.
			if(book.length<stage*2) continue;
			Phase ph=new Phase();
			ph.init();
			ph.turn=black;
			for(int i=0;i<stage;i++){
				int from=book[i*2]&0xff;
				int to=book[i*2+1]&0x7f;
				byte piecekind;
				if(from>110){ //持ち駒を打つ
					piecekind=(byte)(ph.turn|(from-110));
					from=0;
				}
				else piecekind=ph.position[from];
				Move move=new Move(from,to,piecekind,(book[i*2+1]&0x80)!=0,ph.position[to],0);
				// The board is compared only after stage-1 moves. For example, stage 8 replays
				// seven moves and returns the eighth.
				if(i==stage-1){
					ph.turn=phase.turn; //手番は比べない(後手のときは回転した局面で引く)
					if(ph.equals(phase)) return move;
				}
				else ph.advance(move);
			}
		}
		return null;
	}
}
