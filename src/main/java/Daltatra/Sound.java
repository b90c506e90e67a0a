/*
 * Plays image/koma.wav under Main.directory once per call, and each clip closes itself when its
 * STOP event arrives.
 */
package Daltatra;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

/**
 *	駒を指したときの音
 */
public class Sound {
	//駒音を鳴らす(鳴り終わったら閉じる。音を出せないときは例外を表示して戻る)
	static void playsound(){
		try{
			AudioInputStream ais=AudioSystem.getAudioInputStream(new File(Main.directory+"/image/koma.wav"));
			Clip clip=AudioSystem.getClip();
			clip.open(ais);
			ais.close();
			clip.addLineListener(e->{if(e.getType()==LineEvent.Type.STOP) clip.close();});
			clip.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
