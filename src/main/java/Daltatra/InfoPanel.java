/*
 * Panel sized from InfoFrame's static width and height, showing the static text s; both must be
 * set before it is constructed.
 */
package Daltatra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class InfoPanel extends JPanel{
	JLabel label;
	static String s;
	
	InfoPanel(){
		setPreferredSize(new Dimension(InfoFrame.iwidth,InfoFrame.iheight));
		setBackground(Color.WHITE); 
		label=new JLabel();
		label.setFont(new Font("MS明朝",Font.PLAIN,18));
		label.setText(s);
		add(label);
	}
}
