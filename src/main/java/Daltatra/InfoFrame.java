/*
 * Opens a fixed-size, non-resizable white window that shows InfoPanel's static message. It
 * publishes its size in static fields for the panel to read, and closing it disposes only this
 * window.
 */
package Daltatra;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JFrame;

public class InfoFrame extends JFrame{
	final int LX=300;
	final int LY=10;
	final int LHeight=900;
	final int LWidth=1350;
	static int iwidth;
	static int iheight;
	int ix=(LWidth-iwidth)/2+LX/2;
	int iy=(LHeight-iheight)/2+LY/2;
	
	/**
	 * Centers within a 1350×900 area offset by half of (300,10); for a 300×100 box, ix = 525+150 =
	 * 675 and iy = 400+5 = 405.
	 */
	InfoFrame(int _iwidth,int _iheight){
		iwidth=_iwidth;
		iheight=_iheight;
		//中央位置は今回のサイズで計算し直す
		ix=(LWidth-iwidth)/2+LX/2;
		iy=(LHeight-iheight)/2+LY/2;
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(ix,iy,iwidth,iheight);
		setBackground(Color.white);
		setResizable(false);
	}
	
	/**
	 * Uses the caller's position as given instead of centering.
	 */
	InfoFrame(int _iwidth,int _iheight,int ix,int iy){
		iwidth=_iwidth;
		iheight=_iheight;
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(ix,iy,iwidth,iheight);
		setBackground(Color.white);
		setResizable(false);
	}
	
	public void main(){
		InfoPanel ip=new InfoPanel();
		Container ic=getContentPane();
		ic.setLayout(new FlowLayout(FlowLayout.CENTER));
		ic.add(ip);
	}

}
