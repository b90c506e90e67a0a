/*
 * Shows a small window for picking a computer search depth from 1 to 5, opening on the current
 * Main.depthlimit. Each selection writes the value to Main.depthlimit and to every entry in
 * Main.player, each of which is cast to Think.
 */
package Daltatra;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 *	難易度(コンピュータの探索の深さ)を選ぶ画面
 */
public class ComboFrame extends JFrame implements Piece,ActionListener{
	JComboBox<Integer> combo;

	ComboFrame(){
		setTitle("難易度");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds((LWidth-300)/2+LX/2,(LHeight-100)/2+LY/2,300,100);
		setResizable(false);
		combo=new JComboBox<Integer>(new Integer[]{1,2,3,4,5});
		combo.setSelectedItem(Main.depthlimit);
		// Registered after the initial selection is set, so setting the starting value does not
		// trigger actionPerformed.
		combo.addActionListener(this);
		Container c=getContentPane();
		c.setLayout(new FlowLayout(FlowLayout.CENTER));
		c.add(new JLabel("レベル"));
		c.add(combo);
	}

	static void main(){
		ComboFrame comboframe=new ComboFrame();
		comboframe.setVisible(true);
	}

	//選んだ深さを以後のコンピュータの探索に使う
	public void actionPerformed(ActionEvent e){
		// Updating the shared value and each player's own copy means both the current players and
		// later searches use the new depth.
		Main.depthlimit=(Integer)combo.getSelectedItem();
		for(Player player:Main.player){
			((Think)player).depthlimit=Main.depthlimit;
		}
	}
}
