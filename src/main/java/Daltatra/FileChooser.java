/*
 * Opens a file dialog in the 棋譜 folder under Main.directory. If the user approves a file, a new
 * Record reads it; otherwise null is returned.
 */
package Daltatra;

import java.util.ArrayList;

import javax.swing.JFileChooser;

/**
 *	棋譜ファイルを選んで読み込む
 */
public class FileChooser {
	//選ばれた棋譜を返す(キャンセルされたときはnull)
	ArrayList<Data> main(GamePanel gp){
		JFileChooser filechooser=new JFileChooser(Main.directory+"/棋譜");
		if(filechooser.showOpenDialog(gp)==JFileChooser.APPROVE_OPTION){
			Record record=new Record(gp);
			return record.view(filechooser.getSelectedFile());
		}
		return null;
	}
}
