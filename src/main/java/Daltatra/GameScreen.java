/*
 * Builds the main board window and its menu bar, and turns each menu choice or timer tick into an
 * action on the GamePanel or on the loaded game record. The constructor only creates the menu
 * items and registers this frame as their listener; main() must be called next, because it
 * assembles the menu bar and creates the GamePanel that nearly every action method reads. Record
 * replay shares the static position index times and the static flag viewing: a 2-second Swing
 * Timer steps play() forward, and the other controls clear viewing before moving times themselves.
 * All events are funnelled through actionPerformed, which looks at the event source to decide what
 * to run.
 */
package Daltatra;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class GameScreen extends JFrame implements Piece,Direction,ActionListener{
	GamePanel gp;
	Container c;
	Phase ph;
	ArrayList<Data> datalist;
	ArrayList<Data> rotateddatalist;
	ArrayList<Data> gamedata;
	JMenuBar menubar;
	JMenu menu1,menu2,menu3;
	JMenuItem Black,White,Self,level,input,scraping,pagescraping,gamescraping,rotate,hold,surrender,start,stop,advance,rewind,pause,first,last,learn,initWeight,displayWeight;
	Timer timer;
	ImageIcon starticon;
	ImageIcon stopicon;
	ImageIcon advanceicon;
	ImageIcon rewindicon;
	ImageIcon pauseicon;
	ImageIcon firsticon;
	ImageIcon lasticon;
	/**
	 * Index into datalist of the record position currently shown; static, so it persists across
	 * loads unless a method resets it.
	 */
	static int times=0;
	/**
	 * While true, each timer tick advances the replay one position; every manual navigation
	 * control sets it false.
	 */
	static boolean viewing;
	static boolean rotated=false;
	Player[] player;
	static boolean interrupted=false;

	/**
	 * Only creates the items and icons and attaches this as their listener; nothing is added to
	 * the frame until main() runs.
	 */
	public GameScreen(Phase _ph,Player[] _player){
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setTitle("盤面");
		setBounds(LX,LY,LWidth,LHeight);
		setResizable(false);
		ph=_ph;
		menubar=new JMenuBar();
		menu1=new JMenu("新規対局");
		Black=new JMenuItem("先手");
		White=new JMenuItem("後手");
		Self=new JMenuItem("自己対戦");
		level=new JMenuItem("難易度");
		Black.addActionListener(this);
		White.addActionListener(this);
		Self.addActionListener(this);
		level.addActionListener(this);
		menu2=new JMenu("棋譜");
		input=new JMenuItem("棋譜読み込み");
		input.addActionListener(this);
		scraping=new JMenuItem("最新棋譜を将棋DB2から取得");
		scraping.addActionListener(this);
		pagescraping=new JMenuItem("ページ指定して棋譜を将棋DB2から取得");
		pagescraping.addActionListener(this);
		gamescraping=new JMenuItem("対戦名、対戦棋士を指定して棋譜を将棋DB2から取得");
		gamescraping.addActionListener(this);
		menu3=new JMenu("データ");
		learn=new JMenuItem("学習");
		learn.addActionListener(this);
		initWeight=new JMenuItem("重み初期化");
		initWeight.addActionListener(this);
		displayWeight=new JMenuItem("重み表示");
		displayWeight.addActionListener(this);
		hold=new JMenuItem("待った");
		hold.addActionListener(this);
		surrender=new JMenuItem("投了");
		surrender.addActionListener(this);
		rotate=new JMenuItem("反転");
		rotate.addActionListener(this);
		start=new JMenuItem("再生");
		starticon=new ImageIcon(Main.directory+"/image/view.jpg");
		start.setIcon(starticon);
		start.addActionListener(this);
		viewing=false;
		stop=new JMenuItem("停止");
		stopicon=new ImageIcon(Main.directory+"/image/stop.jpg");
		stop.setIcon(stopicon);
		stop.addActionListener(this);
		advance=new JMenuItem("一手進む");
		advanceicon=new ImageIcon(Main.directory+"/image/advance.jpg");
		advance.setIcon(advanceicon);
		advance.addActionListener(this);
		rewind=new JMenuItem("一手戻る");
		rewindicon=new ImageIcon(Main.directory+"/image/rewind.jpg");
		rewind.setIcon(rewindicon);
		rewind.addActionListener(this);
		pause=new JMenuItem("一時停止");
		pauseicon=new ImageIcon(Main.directory+"/image/pause.jpg");
		pause.setIcon(pauseicon);
		pause.addActionListener(this);
		first=new JMenuItem("初手");
		firsticon=new ImageIcon(Main.directory+"/image/first.jpg");
		first.setIcon(firsticon);
		first.addActionListener(this);
		last=new JMenuItem("投了図");
		lasticon=new ImageIcon(Main.directory+"/image/last.jpg");
		last.setIcon(lasticon);
		last.addActionListener(this);
		player=_player;
	}

	public void main(){
		menubar.add(menu1);
		menu1.add(Black);
		menu1.add(White);
		menu1.add(Self);
		menu1.add(level);
		menu1.setFont(new Font("MS明朝",Font.PLAIN,14));
		Black.setFont(new Font("MS明朝",Font.PLAIN,14));
		White.setFont(new Font("MS明朝",Font.PLAIN,14));
		Self.setFont(new Font("MS明朝",Font.PLAIN,14));
		level.setFont(new Font("MS明朝",Font.PLAIN,14));
		menubar.add(menu2);
		menu2.add(input);
		menu2.add(scraping);
		menu2.add(pagescraping);
		menu2.add(gamescraping);
		menu2.setFont(new Font("MS明朝",Font.PLAIN,14));
		input.setFont(new Font("MS明朝",Font.PLAIN,14));
		scraping.setFont(new Font("MS明朝",Font.PLAIN,14));
		pagescraping.setFont(new Font("MS明朝",Font.PLAIN,14));
		gamescraping.setFont(new Font("MS明朝",Font.PLAIN,14));
		menubar.add(menu3);
		menu3.add(learn);
		menu3.add(initWeight);
		menu3.add(displayWeight);
		menu3.setFont(new Font("MS明朝",Font.PLAIN,14));
		menubar.add(menu3);
		menu3.setFont(new Font("MS明朝",Font.PLAIN,14));
		menubar.add(hold);
		menubar.add(surrender);
		menubar.add(rotate);
		menubar.add(start);
		menubar.add(pause);
		menubar.add(first);
		menubar.add(rewind);
		menubar.add(stop);
		menubar.add(advance);
		menubar.add(last);
		setJMenuBar(menubar);
		// The panel is built here rather than in the constructor, so any action that touches gp
		// fails if main() has not been called.
		gp=new GamePanel(ph,player);
		Container c=getContentPane();
		c.add(gp);
	}

	void start(){
		viewing=true;
		// The timer is created once and reused, so pressing start again after stop restarts the
		// same 2000 ms timer. Its ticks come back to actionPerformed with the timer as the source
		// and are routed to play().
		if(timer==null){
			timer=new Timer(2000,this);
		}
		timer.start();
	}

	/**
	 * Timer step: increments times first and then shows that entry as a fresh Phase, so with 5
	 * entries and times at 3 it shows entry 4 and stops advancing after that, because 4 is not
	 * below 4.
	 */
	void play(){
		if(datalist!=null){
			if(viewing && times<datalist.size()-1){
				times++;
				Data data=datalist.get(times);
				Phase ph=new Phase();
				ph.position=data.position;
				ph.hand=data.hand;
				ph.player=data.player;
				gp.displayPhase(ph);
				if(times!=0){
					Sound.playsound();
				}
			}
		}
	}

	/**
	 * Ends every automatic activity: replay, learning mode and self-play. It also sets the static
	 * interrupted flag.
	 */
	void stop(){
		viewing=false;
		if(gp.learning){
			gp.learning=false;
		}
		if(gp.ph.selfmode){
			gp.ph.selfmode=false;
		}
		if(timer!=null){
			timer.stop();
		}
		interrupted=true;
	}

	/**
	 * Starts a new game with the human moving first as black. Replay, learning and self-play are
	 * halted, and the loaded record is emptied so the replay controls have nothing to step
	 * through.
	 */
	void black() throws InterruptedException{
		if(gp.learning){
			gp.learning=false;
		}
		if(gp.ph.selfmode){
			gp.ph.selfmode=false;
		}
		if(timer!=null){
			timer.stop();
		}
		if(datalist!=null){
			datalist.clear();
		}
		gp.init();
		gp.repaint();
		gp.ph.turn=black;
		gp.ph.first=human;
		gp.ph.player=human;
		gp.ph.stage=1;
		GamePanel.play=true;
		gp.play();
	}

	/**
	 * Same reset as black(), but white is to move and the computer moves first.
	 */
	void white() throws InterruptedException{
		if(gp.ph.selfmode){
			gp.ph.selfmode=false;
		}
		if(timer!=null){
			timer.stop();
		}
		if(datalist!=null){
			datalist.clear();
		}
		gp.init();
		gp.repaint();
		gp.ph.turn=white;
		gp.ph.first=computer;
		gp.ph.player=computer;
		gp.ph.stage=1;
		GamePanel.play=true;
		gp.play();
	}

	/**
	 * Resets the board and starts a game with selfmode on; the replay timer and the loaded record
	 * are left as they are.
	 */
	void self() throws InterruptedException{
		gp.init();
		gp.repaint();
		gp.ph.turn=black;
		gp.ph.first=human;
		gp.ph.stage=1;
		gp.ph.selfmode=true;
		GamePanel.play=true;
		gp.play();
	}

	/**
	 * The difficulty dialog opens only while no game is being played.
	 */
	void level(){
		if(GamePanel.play==false){
			ComboFrame.main();
		}
	}

	/**
	 * When a record is already loaded, it is emptied and times is reset to 0; then a new list is
	 * read through the file chooser, and the panel is reset and redrawn.
	 */
	void input(){
		if(datalist!=null){
			datalist.clear();
			times=0;
			FileChooser filechooser=new FileChooser();
			datalist=filechooser.main(gp);
			gp.init();
			gp.displayPhase(gp.ph);
		}
		else{
			FileChooser filechooser=new FileChooser();
			datalist=filechooser.main(gp);
			gp.init();
			gp.displayPhase(gp.ph);
		}
	}

	void scraping(){
		Scrape.allscraping();
	}

	/**
	 * Cancelling the start-page dialog does nothing; the end-page answer is passed on as given,
	 * including null when that dialog is cancelled.
	 */
	void pagescraping(){
		String start=JOptionPane.showInputDialog(this,"開始ページ");
		if(start!=null){
			String end=JOptionPane.showInputDialog(this,"終了ページ");
			Scrape.pagescraping(start, end);
		}
	}

	/**
	 * Cancelling the first dialog does nothing, while cancelling the start-page dialog shows a
	 * could-not-fetch message.
	 */
	void gamescraping(){
		String game=JOptionPane.showInputDialog(this,"対戦試合または対戦棋士");
		if(game!=null){
			String start=JOptionPane.showInputDialog(this,"開始ページ");
			if(start!=null){
				String end=JOptionPane.showInputDialog(this,"終了ページ");
				Scrape.gamescraping(start,end,game);
			}
			else{
				JOptionPane.showMessageDialog(this,"取得できませんでした");
			}
		}
	}

	/**
	 * Shows a rotated copy of the board produced by Record, leaving gp.ph itself unchanged.
	 */
	void rotate(){
		Record record=new Record();
		Phase _ph=record.rotate(gp.ph);
		gp.displayPhase(_ph);
	}

	/**
	 * Takes back the last two moves, restoring the stored entry before them. For example, at stage
	 * 5 it restores gamedata[2], sets the stage to 3 and removes indices 4, 3 and 2.
	 */
	void hold() throws InterruptedException{
		//２手以上指すまで待ったができないようにする
		if(gp.ph.stage>2){
			Data tmp=gp.gamedata.get(gp.ph.stage-3);
			Phase new_ph=gp.ph.copy();
			new_ph.position=tmp.position;
			new_ph.hand=tmp.hand;
			new_ph.turn=tmp.turn;
			new_ph.stage=gp.ph.stage-2;
			// Removal runs from the highest index down, so each remove leaves the lower indices
			// still to be removed unshifted.
			gp.gamedata.remove(gp.ph.stage-1);
			gp.gamedata.trimToSize();
			gp.gamedata.remove(gp.ph.stage-2);
			gp.gamedata.trimToSize();
			gp.gamedata.remove(gp.ph.stage-3);
			gp.gamedata.trimToSize();
			gp.displayPhase(new_ph);
			gp.play();
		}
	}

	/**
	 * The side to move resigns. The turn is compared with white when the computer moved first and
	 * with black otherwise, and a 300×100 box names the winner with the current stage count.
	 */
	void surrender(){
		GamePanel.play=false;
		if(gp.ph.turn==(gp.ph.first==computer?white:black)){
			String s=gp.ph.stage+"手で、後手の勝ちです";
			info(s,300,100);
		}
		else if(gp.ph.turn==(gp.ph.first==computer?black:white)){
			String s=gp.ph.stage+"手で、先手の勝ちです";
			info(s,300,100);
		}
	}

	/**
	 * Applies the move stored at the current index to gp.ph and only then increments times;
	 * rewind() undoes the same entry after decrementing, so the two stay in step.
	 */
	void advance(){
		viewing=false;
		if(datalist!=null && times<datalist.size()-1){
			Data data=datalist.get(times);
			gp.ph.advance(data.move);
			gp.displayPhase(gp.ph);
			Sound.playsound();
			times++;
		}
	}

	/**
	 * Decrements first, so from times 3 it undoes entry 2's move and leaves times at 2; at times 0
	 * nothing happens.
	 */
	void rewind(){
		viewing=false;
		if(datalist!=null && times<datalist.size() && times>0){
			times--;
			Data data=datalist.get(times);
			gp.ph.rewind(data.move);
			gp.displayPhase(gp.ph);
			Sound.playsound();
		}
	}

	/**
	 * Prints three fixed 81-value slices of the weight arrays to standard output, each as 9 rows
	 * of 9.
	 */
	void displayWeight(){
		for(int i=0;i<9;i++){
			for(int j=0;j<9;j++){
				System.out.print(Main.w2[44][36][486+i*9+j]+" ");
			}
			System.out.println();
		}
		System.out.println();
		for(int i=0;i<9;i++){
			for(int j=0;j<9;j++){
				System.out.print(Main.w[44][475][324+i*9+j]+" ");
			}
			System.out.println();
		}
		System.out.println();
		for(int i=0;i<9;i++){
			for(int j=0;j<9;j++){
				System.out.print(Main.w3[16][10][i*9+j]+" ");
			}
			System.out.println();
		}
		System.out.println();
	}

	/**
	 * Sets every entry of Main.w (81×1476×1476) and Main.w2 (81×81×1476) to zero, then writes both
	 * arrays out through Record.
	 */
	void initWeight(){
		for(int i=0;i<81;i++){
			for(int j=0;j<1476;j++){
				for(int k=0;k<1476;k++){
					Main.w[i][j][k]=0;
				}
			}
		}
		for(int i=0;i<81;i++){
			for(int j=0;j<81;j++){
				for(int k=0;k<1476;k++){
					Main.w2[i][j][k]=0;
				}
			}
		}
		Record record=new Record();
		record.saveWeightParameter();
		record.saveWeight2Parameter();
	}

	void pause(){
		viewing=false;
	}

	/**
	 * Shows entry 0 and resets times, so later advance() calls start from the first move.
	 */
	void first(){
		viewing=false;
		if(datalist!=null && times<datalist.size()){
			Data data=datalist.get(0);
			Phase ph=new Phase();
			ph.position=data.position;
			ph.hand=data.hand;
			ph.player=data.player;
			gp.displayPhase(ph);
			times=0;
		}
	}

	/**
	 * Shows the final position of the record. The side to move there is taken as the loser, so
	 * black to move announces white as the winner.
	 */
	void last(){
		viewing=false;
		if(datalist!=null && !datalist.isEmpty()){
			Data data=datalist.get(datalist.size()-1);
			Phase ph=new Phase();
			ph.position=data.position;
			ph.hand=data.hand;
			ph.turn=data.turn;
			gp.displayPhase(ph);
			// The move count is the number of entries minus one, because entry 0 is the starting
			// position.
			int turnnumber=datalist.size()-1;
			if(ph.turn==black){
				System.out.println(turnnumber+"手で、後手"+" "+data.whiteplayer+"の勝ちです");
				info(turnnumber+"手で、後手"+" "+data.whiteplayer+"の勝ちです",450,150,100,400);
			}
			else if(ph.turn==white){
				System.out.println(turnnumber+"手で、先手"+" "+data.blackplayer+"の勝ちです");
				info(turnnumber+"手で、先手"+" "+data.blackplayer+"の勝ちです",450,150,100,400);
			}
			times=datalist.size()-1;
		}
	}

	void learn(){
		Learn learn=new Learn();
		learn.trainingData();
		learn.learning();
	}

	/**
	 * InfoPanel.s must be set before the frame is built, because InfoPanel reads the static text
	 * in its constructor.
	 */
	void info(String s,int width,int height){
		InfoPanel.s=s;
		InfoFrame infoframe=new InfoFrame(width,height);
		infoframe.main();
		infoframe.setVisible(true);
	}

	void info(String s,int width,int height,int ix,int iy){
		InfoPanel.s=s;
		InfoFrame infoframe=new InfoFrame(width,height,ix,iy);
		infoframe.main();
		infoframe.setVisible(true);
	}

	/**
	 * Each event is queued onto the Swing event thread, then matched by source identity against
	 * the menu items and the timer. Events from any other source are ignored.
	 */
	public void actionPerformed(final ActionEvent ae){
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		        try{
		        if(ae.getSource()==Black){
		            black();
		        }
		        else if(ae.getSource()==White){
		            white();
		        }
		        else if(ae.getSource()==Self){
		            self();
		        }
		        else if(ae.getSource()==level){
		            level();
		        }
		        else if(ae.getSource()==start){
		            start();
		        }
		        else if(ae.getSource()==timer){
		            play();
		        }
		        else if(ae.getSource()==input){
		            input();
		        }
		        else if(ae.getSource()==scraping){
		            scraping();
		        }
		        else if(ae.getSource()==pagescraping){
		            pagescraping();
		        }
		        else if(ae.getSource()==gamescraping){
		            gamescraping();
		        }
		        else if(ae.getSource()==rotate){
		            rotate();
		        }
		        else if(ae.getSource()==hold){
		            hold();
		        }
		        else if(ae.getSource()==surrender){
		            surrender();
		        }
		        else if(ae.getSource()==stop){
		            stop();
		        }
		        else if(ae.getSource()==advance){
		            advance();
		        }
		        else if(ae.getSource()==rewind){
		            rewind();
		        }
		        else if(ae.getSource()==pause){
		            pause();
		        }
		        else if(ae.getSource()==first){
		            first();
		        }
		        else if(ae.getSource()==last){
		            last();
		        }
		        else if(ae.getSource()==learn){
		            learn();
		        }
		        else if(ae.getSource()==initWeight){
		            initWeight();
		        }
		        else if(ae.getSource()==displayWeight){
		            displayWeight();
		        }
		        } catch (InterruptedException e) {
		            // The InterruptedException declared by black(), white(), self() and hold() is
		            // only printed, and the click otherwise has no effect.
		            e.printStackTrace();
		        }
		    }
		});
	}

}
