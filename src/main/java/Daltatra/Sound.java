package Daltatra;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 *	駒を指したときの音
 */
public class Sound {
	//駒音を鳴らす(音を出せないときは例外を表示して戻る)
	static void playsound(){
		try{
			AudioInputStream ais=AudioSystem.getAudioInputStream(new File(Main.directory+"/image/koma.wav"));
			Clip clip=AudioSystem.getClip();
			clip.open(ais);
			clip.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
