/*
 * Draws a shogi game on a Swing panel and runs the turn loop between a human playing black and
 * computer players. paintComponent redraws everything from the shared Phase ph, where a square
 * sits at index suji * 11 + dan of 121-cell arrays, piece numbers 17–31 are black kinds and 33–47
 * are white kinds. A human move runs mousePressed (pick a black piece or hand slot and keep the
 * grab offset), then mouseDragged (update mx,my and repaint), then mouseReleased (map the pixel to
 * a square, check it against Think's move list, call ph.advance and start a thread on run()).
 * run() and play() alternate: play() records the position, checks for a fourfold repetition and
 * asks a Player for a move on a copy of ph, and inputMove sets up a 100-step slide that a further
 * run() thread animates and applies. The static play flag gates mouse input and also stops the
 * loop.
 */
package Daltatra;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GamePanel extends JPanel implements Runnable,MouseListener,
MouseMotionListener,Piece,Direction{  
	
	//ドラッグ
	int dx;
	/**
	 * Grab offset: the clicked piece's centre minus the press point. mouseDragged adds it to the
	 * pointer, so the piece keeps its place under the pointer instead of jumping to centre on it.
	 */
	int dy;	
	/**
	 * Press point kept by mousePressed; the hand-slot loop tests it too, so it holds the last
	 * press even after the board scan.
	 */
	int px,py;	
	/**
	 * Release point, turned into the destination dsuji, ddan by mouseReleased.
	 */
	int rx,ry;
	/**
	 * Centre at which the dragged piece is drawn; it starts at 0 and only mouseDragged changes it,
	 * so movePiece and moveHand draw at whatever centre the last drag left.
	 */
	int mx = 0;
	int my = 0;	
	//マウスイベントで移動後に表示する将棋盤上の駒の座標（一時的に使用）
	int ix,iy;
	
	//座標
	int[] bfux = {-22,-22,-16,0,16,22,22};
	/**
	 * Seven-point outlines of the black pieces, centred on (0,0) with the tip at negative y so the
	 * piece points up the screen. Every drawer copies a pair into a new Polygon and shifts it by a
	 * square or slot centre, and promoted kinds reuse the outline of their base kind.
	 */
	int[] bfuy = {25,20,-21,-26,-21,20,25};
	int[] bkyox = {-22,-22,-16,0,16,22,22};
	int[] bkyoy = {25,20,-20,-26,-20,20,25};
	int[] bkeix = {-25,-25,-17,0,17,25,25};
	int[] bkeiy = {26,24,-24,-28,-24,24,26};
	int[] bginx = {-25,-25,-18,0,18,25,25};
	int[] bginy = {27,23,-23,-28,-23,23,27};
	int[] bkinx = {-24,-24,-17,0,17,24,24};
	int[] bkiny = {27,24,-23,-28,-23,24,27};
	int[] bkakux = {-26,-26,-20,0,20,26,26};
	int[] bkakuy = {30,24,-24,-31,-24,24,30};
	int[] bhisyax = {-27,-27,-19,0,19,27,27};
	int[] bhisyay = {30,25,-24,-31,-24,25,30};
	int[] bgyokux = {-28,-28,-20,0,20,28,28};
	int[] bgyokuy = {31,26,-26,-32,-26,26,31};
	/**
	 * White outlines mirror the black ones vertically, with the tip at positive y, so the
	 * opponent's pieces point down the screen.
	 */
	int[] wfux = {-22,-22,-16,0,16,22,22};
	int[] wfuy = {-26,-20,18,23,18,-20,-26};
	int[] wkyox = {-21,-21,-15,0,15,21,21};
	int[] wkyoy = {-27,-20,18,24,18,-20,-27};
	int[] wkeix = {-24,-24,-16,0,16,24,24};
	int[] wkeiy = {-28,-24,22,26,22,-24,-28};
	int[] wginx = {-24,-24,-17,0,17,24,24};
	int[] wginy = {-29,-23,21,26,21,-23,-29};
	int[] wkinx = {-23,-23,-17,0,17,23,23};
	int[] wkiny = {-30,-24,21,26,21,-24,-30};
	int[] wkakux = {-26,-26,-20,0,20,26,26};
	int[] wkakuy = {-32,-24,22,29,22,-24,-32};
	int[] whisyax = {-27,-27,-20,0,20,27,27};
	int[] whisyay = {-32,-25,22,29,22,-25,-32};
	int[] wgyokux = {-28,-28,-21,0,21,28,28};
	int[] wgyokuy = {-34,-26,24,30,24,-26,-34};
	/**
	 * Scratch values overwritten square by square in paintBanmen, movePiece and mousePressed; they
	 * carry nothing from one call to the next.
	 */
	byte piecekind; //処理中の駒番号
	String piecestring; //盤上の駒をStringで保持する
	/**
	 * Square of the board piece being dragged. 0,0 means none: mouseReleased then treats the
	 * release as a drop from the hand, and paintBanmen has nothing to skip.
	 */
	int msuji,mdan; //移動元の筋、段
	/**
	 * Release square; a 0 in either coordinate means the pointer was let go outside the grid.
	 */
	int dsuji,ddan; //移動先の筋、段
	
	boolean piecein; //マウスポインターが駒の領域で実行されたときtrue
	boolean	handin; //マウスポインターが駒台の領域で実行されたときtrue
	/**
	 * Hit rectangles of black board pieces, indexed suji * 11 + dan and rebuilt by paintBanmen;
	 * mousePressed reads them only on squares whose current piece carries the black bit.
	 */
	Rectangle[] rp = new Rectangle[121];
	/**
	 * Hit rectangles of black's seven hand slots, 0 for pawn up to 6 for rook, rebuilt on every
	 * paintHand; they stay null until the first paint, and mousePressed skips null entries.
	 */
	Rectangle[] rh = new Rectangle[7];
	
	//持ち駒の枚数（先手・後手）
	int countbfu,countbkyo,countbkei,countbgin,countbkin,countbkaku,countbhisya;	
	/**
	 * Hand counts copied from ph.hand by countHandpiece; displayHandfigure prints them and
	 * paintHand uses them to outline slots.
	 */
	int countwfu,countwkyo,countwkei,countwgin,countwkin,countwkaku,countwhisya;
	
	/**
	 * Black hand kind picked up with the pointer, 17–23, or 0 when none is held.
	 */
	byte movinghandH; //マウスポインターで選択された持ち駒	
	/**
	 * Kind the computer moves, set in inputMove and drawn by autoPicture while the source
	 * coordinates are 0, which marks a drop; run() clears it after the slide.
	 */
	byte movinghandC; //対戦時にコンピュータが選択した持ち駒の駒番号
	/**
	 * Outline of the hand piece being dragged, replaced by each moveHand call.
	 */
	Polygon movinghandpolygon; //マウスポインターで選択された持ち駒の駒を保持する
	//対戦時の読み込まれた着手の移動元の筋、段
	int intinputmsuji; 
	/**
	 * Source square of the computer's move, copied from the move by inputMove; 0,0 marks a drop
	 * and selects the hand branch in autoPicture.
	 */
	int intinputmdan;
	//対戦時の読み込まれた着手の移動先の筋、段
	int intinputdsuji;
	int intinputddan;
	//移動時の駒番号
	int movingpiece;
	int targetpiece; //移動後の駒番号
	/**
	 * Promotion choice for the human's move, passed into the Move that mouseReleased builds.
	 */
	boolean promote; //true：移動時に成った場合、false：成らない場合
	//対戦時の着手の移動始点のx,y座標
	double inputmx;
	/**
	 * Current pixel centre of the sliding computer piece; inputMove sets it to the source centre
	 * and run() moves it by autodx, autody each frame.
	 */
	double inputmy;
	double inputdx;  //対戦時の着手の移動終点のx,y座標
	double inputdy;  
	/**
	 * Per-frame step, one hundredth of the distance from source to destination, so 100 frames end
	 * on the target.
	 */
	double autodx;   //autopictureのx軸の移動量
	double autody;   //autopictureのy軸の移動量
	String s;
	
	boolean select;
	boolean moved;
	boolean dragged;  //盤上の駒がドラッグされていたらtrue
	Phase ph;
	/**
	 * Static, so every panel shares it. The mouse handlers do nothing while it is false, and
	 * play() returns early once verifyRepetition or a result clears it.
	 */
	static boolean play; //trueのときマウス操作を受け付ける
	int clicktimes;
	/**
	 * One Data snapshot per createGameData call, appended in play order and cleared by init.
	 */
	ArrayList<Data> gamedata;  //1局の棋譜を保持する
	
	Font handfigure = new Font("Arial",Font.BOLD,16);
	
	/**
	 * Piece images indexed by piece number minus 17, filled for 17–47 by the constructor.
	 */
	BufferedImage[] image;    //駒画像
	File tatami_file;
	BufferedImage tatami;   //畳画像
	File banmen_file;
	BufferedImage banmen;  //将棋盤画像 
	File komadai_file;
	BufferedImage komadai; //駒台画像
	
	boolean learning;
	Player[] player;
	/**
	 * Move list from the latest Think.getPossibleMoves call in play(); its first entry is the
	 * fallback move.
	 */
	ArrayList<Move> moves; //着手パターンをすべて保持する
	/**
	 * Copy of ph handed to Player.SelectMove, so the search cannot change the displayed position.
	 */
	Phase test;
	Think think;
	Move move;

	//コンストラクタ
		
	public GamePanel(Phase ph,Player[] player){		
		// A non-opaque panel with no layout manager that receives its own mouse and motion events.
		setOpaque(false);
		addMouseListener(this);
		addMouseMotionListener(this);		
		setBackground(Color.white);		
		setLayout(null);
		this.ph = ph;
		
		this.clicktimes = 0;
		this.gamedata = new ArrayList<Data>();		
		tatami_file = new File(Main.directory + "/image/tatami.jpg");
		// An image that cannot be read only prints a stack trace and leaves its field null.
		try{
			tatami = ImageIO.read(tatami_file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		banmen_file = new File(Main.directory + "/image/banmen.jpg"); 
		try{
			banmen = ImageIO.read(banmen_file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}		
		komadai_file = new File(Main.directory + "/image/komadai.jpg");
		try{
			komadai = ImageIO.read(komadai_file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		//駒画像の読み込み
		image = new BufferedImage[48];
		File file;
		// Loads one image per piece number 17–47 into image[i - 17]: 17 goes to image[0] from
		// bfu.jpg and 47 to image[30]. Numbers that map to the same name load that file again, and
		// the local piecestring shadows the field.
		for(int i = 17;i <= 47;i++){
			String piecestring = transPieceNumber(i);
			try {
				file = new File(Main.directory + "/image/" + piecestring+ ".jpg");
				image[i - 17] = ImageIO.read(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.player = player;
		// Engine helpers reused by play(); mouseReleased makes its own Think each time.
		test = new Phase();
		think = new Think();
	}	
		
	//盤上の位置から駒番号を取り出す
	byte transPiecekind(int suji,int dan){
		// The board index is suji * 11 + dan on an 11 × 11 array with a border ring, e.g. suji 7,
		// dan 7 gives 84; suji and dan of 1–9 reach cells 12 to 108.
		return ph.position[suji * 11 + dan];
	}
	
	//持ち駒のStringから駒番号に変換する
	int transHandstring(String movinghand){
		//先手の駒
		if(movinghand == "bfu") return 17;  //先手歩
		else if(movinghand == "bkyo") return 18;  //先手香車
		else if(movinghand == "bkei") return 19;  //先手桂馬
		else if(movinghand == "bgin") return 20;  //先手銀
		else if(movinghand == "bkin") return 21;  //先手金
		else if(movinghand == "bkaku") return 22;  //先手角行
		else if(movinghand == "bhisya") return 23;  //先手飛車
		else if(movinghand == "bto") return 26; //先手と金
		else if(movinghand == "bnarikyo") return 27;  //先手成香
		else if(movinghand == "bnarikei") return 28;  //先手成桂
		else if(movinghand == "bnarigin") return 29;  //先手成銀
		else if(movinghand == "buma") return 30;  //龍馬
		else if(movinghand == "bryu") return 31;  //龍王
		// Reached when no literal matched, null included. Matching uses ==, which compares String
		// references, so only the same instance as the literal (another literal or an interned
		// string) matches.
		return 0;
	}
		
	//駒番号から駒の種類に対応するStringに変換する
	String transPieceNumber(int piecekind){
		//先手の駒
		if(piecekind == 17) return "bfu";  //先手歩
		else if(piecekind == 18) return "bkyo";  //先手香車
		else if(piecekind == 19) return "bkei";  //先手桂馬
		else if(piecekind == 20) return "bgin";  //先手銀
		else if(piecekind == 21) return "bkin";  //先手金
		else if(piecekind == 22) return "bkaku";  //先手角行
		else if(piecekind == 23) return "bhisya";  //先手飛車
		else if(piecekind == 24) return "bgyoku";  //先手玉
		else if(piecekind == 25) return "bto"; //先手と金
		else if(piecekind == 26) return "bnarikyo";  //先手成香
		else if(piecekind == 27) return "bnarikei";  //先手成桂
		else if(piecekind == 28) return "bnarigin";  //先手成銀
		else if(piecekind == 29) return "bkin"; //先手金
		else if(piecekind == 30) return "buma";  //先手馬
		else if(piecekind == 31) return "bryu";  //先手龍王
		else if(piecekind == 32) return "bkin";  //先手金(?)
		//後手の駒
		else if(piecekind == 33) return "wfu";  //後手歩
		else if(piecekind == 34) return "wkyo";  //後手香車
		else if(piecekind == 35) return "wkei";  //後手桂馬
		else if(piecekind == 36) return "wgin";  //後手銀
		else if(piecekind == 37) return "wkin";  //後手金
		else if(piecekind == 38) return "wkaku";  //後手角行
		else if(piecekind == 39) return "whisya";  //後手飛車
		else if(piecekind == 40) return "wgyoku";  //後手玉
		else if(piecekind == 41) return "wto"; //後手と金
		else if(piecekind == 42) return "wnarikyo";  //後手成香
		else if(piecekind == 43) return "wnarikei";  //後手成桂
		else if(piecekind == 44) return "wnarigin";  //後手成銀
		else if(piecekind == 45) return "wkin"; //後手金(?)
		else if(piecekind == 46) return "wuma";  //後手馬
		else if(piecekind == 47) return "wryu";  //後手龍王
		else return null;
	}
	
	//筋・段を盤面上の駒の中心座標に変換する
		
	int transPositionX(int suji){
		// Column centres step 74 px leftward from 970 for suji 1, that is 970 - 74 * (suji - 1);
		// suji 9 gives 378, and so does any value outside 1–8, 0 included.
		if(suji == 1) return 970;
		else if(suji == 2) return 896;
		else if(suji == 3) return 822;
		else if(suji == 4) return 748;
		else if(suji == 5) return 674;
		else if(suji == 6) return 600;
		else if(suji == 7) return 526;
		else if(suji == 8) return 452;
		else return 378;
	}
	
	/**
	 * Copies both sides' unpromoted hand counts from ph.hand into the display fields;
	 * paintComponent calls it on every paint, before displayHandfigure.
	 */
	public void countHandpiece(){
		countbfu = ph.hand[17];
		countbkyo = ph.hand[18];
		countbkei = ph.hand[19];
		countbgin = ph.hand[20];
		countbkin = ph.hand[21];
		countbkaku = ph.hand[22];
		countbhisya = ph.hand[23];
		countwfu = ph.hand[33];
		countwkyo =  ph.hand[34];
		countwkei =  ph.hand[35];
		countwgin =  ph.hand[36];
		countwkin =  ph.hand[37];
		countwkaku =  ph.hand[38];
		countwhisya =  ph.hand[39];
	}
	
	/**
	 * Row centres step 81 px downward from 123 for dan 1, that is 123 + 81 * (dan - 1); dan 9
	 * gives 771, as does any value outside 1–8.
	 */
	int transPositionY(int dan){
		if(dan == 1) return 123;
		else if(dan == 2) return 204;
		else if(dan == 3) return 285;
		else if(dan == 4) return 366;
		else if(dan == 5) return 447;
		else if(dan == 6) return 528;
		else if(dan == 7) return 609;
		else if(dan == 8) return 690;
		else return 771;
	}
	
	/**
	 * Fills the whole LWidth by LHeight area with one copy of the tatami image, stretched to that
	 * rectangle, as the background.
	 */
	public void paintTatami(Graphics g){
		Graphics2D g2 = (Graphics2D) g;
		Rectangle rt = new Rectangle(0,0,LWidth,LHeight);
		TexturePaint tt = 
			new TexturePaint(tatami,rt);
		g2.setPaint(tt);
		g2.fillRect(0,0,LWidth,LHeight);
	}
	
	//将棋盤の描画
	public void paintBanmen(Graphics g){
		// Paints the board and both stands from textures, then every board piece, and rebuilds the
		// hit rectangles in rp that mousePressed reads.
		Graphics2D g2 = (Graphics2D) g;
		Rectangle rb = new Rectangle(0,0,BanmenWidth,BanmenHeight);
		g2.setColor(Color.YELLOW);
		TexturePaint tpb =
			new TexturePaint(banmen,rb);
		g2.setPaint(tpb);
		g2.fillRect(BanmenX,BanmenY,BanmenWidth,BanmenHeight);
		// Both stands use the same image with anchors at different vertical offsets; the first
		// fill is the top-left stand at x 92, the second the lower-right stand at (1025, 599).
		Rectangle rkC = new Rectangle(0,1000,KomadaiWidth,KomadaiWidth);
		TexturePaint tpkC =
			new TexturePaint(komadai,rkC);
		g2.setPaint(tpkC);
		g2.fillRect(92,BanmenY,KomadaiWidth,KomadaiWidth);
		Rectangle rkH = new Rectangle(0,2000,KomadaiWidth,KomadaiWidth);
		TexturePaint tpkH =
			new TexturePaint(komadai,rkH);
		g2.setPaint(tpkH);
		g2.fillRect(1025,599,KomadaiWidth,KomadaiWidth);
		Polygon[] koma = new Polygon[121];
		//Polygonは閉じた多角形を定義
		for(int suji = 9;suji >= 1;suji--){
			// Columns are visited right to left and rows top to bottom. The dragged piece's own
			// square is skipped so that movePiece can draw it at the pointer instead.
			for(int dan = 1;dan <= 9;dan++){
				//ドラッグ中の駒は描かない
				if(suji == msuji && dan == mdan){continue;}
				ix = transPositionX(suji);
				iy = transPositionY(dan);                            
				piecekind = transPiecekind(suji,dan);
				piecestring = transPieceNumber(piecekind);
				
				// transPieceNumber gives null for any number outside 17–47, so empty and border
				// cells draw nothing.
				if(piecestring != null){                             
					//画像のx,y,w,h
					Rectangle r = 
						new Rectangle(45,0,74,81);
					// The texture repeats every 74 × 81 px, the size of a square, from x 45. suji
					// 1's centre 970 is 82 + 12 × 74, the middle of a tile, and dan 1's centre 123
					// is about 1.5 × 81, so each square shows one whole piece image.
					TexturePaint tp = 
						new TexturePaint(image[piecekind - 17],r);
					g2.setPaint(tp); 
					//駒種別に判別する
					switch(piecekind){
		        	// Only black kinds get a hit rectangle, drawn as an outline and stored at the
		        	// square's index. Unpromoted pieces get one near their outline size, e.g. a
		        	// pawn centred at (970, 123) gets (954, 101, 32, 44).
		        	case 17:
		        		//先手歩
		        		rp[suji * 11 + dan] = new Rectangle(ix - 16, iy - 22, 32, 44);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bfux,bfuy,bfux.length);
		        		break;
		        	case 18:
		        		//先手香車
		        		rp[suji * 11 + dan] = new Rectangle(ix - 16, iy - 22, 32, 44);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bkyox,bkyoy,bkyox.length);
		        		break;
		        	case 19:
		        		//先手桂馬		        		
		        		rp[suji * 11 + dan] = new Rectangle(ix - 17, iy - 25, 34, 50);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bkeix,bkeiy,bkeix.length);
		        		break;
		        	case 20:
		        		//先手銀
		        		rp[suji * 11 + dan] = new Rectangle(ix - 18, iy - 25, 36, 50);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bginx,bginy,bginx.length);
		        		break;
		        	case 21:
		        		//先手金
		        		rp[suji * 11 + dan] = new Rectangle(ix - 18, iy - 25, 36, 50);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bkinx,bkiny,bkinx.length);
		        		break;
		        	case 22:
		        		//先手角行
		        		rp[suji * 11 + dan] = new Rectangle(ix - 20, iy - 26, 40, 52);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bkakux,bkakuy,bkakux.length);
		        		break;
		        	case 23:
		        		//先手飛車
		        		rp[suji * 11 + dan] = new Rectangle(ix - 20, iy - 26, 40, 52);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bhisyax,bhisyay,bhisyax.length);
		        		break;
		        	case 24:
		        		//先手玉
		        		rp[suji * 11 + dan] = new Rectangle(ix - 21, iy - 26, 42, 52);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bgyokux,bgyokuy,bgyokux.length);
		        		break;
		        	// Promoted black kinds get a smaller 20 × 30 hit box starting 10 px up and
		        	// left of the centre, so they must be pressed near the middle.
		        	case 25:
		        		//先手と金
		        		rp[suji * 11 + dan] = new Rectangle(ix - 10, iy - 10, 20, 30);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bfux,bfuy,bfux.length);
		        		break;
		        	case 26:
		        		//先手成香
		        		rp[suji * 11 + dan] = new Rectangle(ix - 10, iy - 10, 20, 30);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bkyox,bkyoy,bkyox.length);
		        		break;
		        	case 27:
		        		//先手成桂
		        		rp[suji * 11 + dan] = new Rectangle(ix - 10, iy - 10, 20, 30);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bkeix,bkeiy,bkeix.length);
		        		break;
		        	case 28:
		        		//先手成銀
		        		rp[suji * 11 + dan] = new Rectangle(ix - 10, iy - 10, 20, 30);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bginx,bginy,bginx.length);
		        		break;
		        	case 30:
		        		//馬
		        		rp[suji * 11 + dan] = new Rectangle(ix - 10, iy - 10, 20, 30);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bkakux,bkakuy,bkakux.length);
		        		break;
		        	case 31:
		        		//龍王
		        		rp[suji * 11 + dan] = new Rectangle(ix - 10, iy - 10, 20, 30);
		        		g2.draw(rp[suji * 11 + dan]);
		        		koma[suji * 11 + dan] = new Polygon(bhisyax,bhisyay,bhisyax.length);
		        		break;
		        	// White kinds get an outline only and no rectangle in rp, so they cannot be
		        	// picked up.
		        	case 33:
		        		//後手歩
		        		koma[suji * 11 + dan] = new Polygon(wfux,wfuy,wfux.length);
		        		break;
		        	case 34:
		        		//後手香車
		        		koma[suji * 11 + dan] = new Polygon(wkyox,wkyoy,wkyox.length);
		        		break;
		        	case 35:
		        		//後手桂馬
		        		koma[suji * 11 + dan] = new Polygon(wkeix,wkeiy,wkeix.length);
		        		break;
		        	case 36:
		        		//後手銀
		        		koma[suji * 11 + dan] = new Polygon(wginx,wginy,wginx.length);
		        		break;
		        	case 37:
		        		//後手金
		        		koma[suji * 11 + dan] = new Polygon(wkinx,wkiny,wkinx.length);
		        		break;
		        	case 38:
		        		//後手角行
		        		koma[suji * 11 + dan] = new Polygon(wkakux,wkakuy,wkakux.length);
		        		break;
		        	case 39:
		        		//後手飛車
		        		koma[suji * 11 + dan] = new Polygon(whisyax,whisyay,whisyax.length);
		        		break;
		        	case 40:
		        		//後手玉
		        		koma[suji * 11 + dan] = new Polygon(wgyokux,wgyokuy,wgyokux.length);
		        		break;
		        	case 41:
		        		//後手と金
		        		koma[suji * 11 + dan] = new Polygon(wfux,wfuy,wfux.length);
		        		break;
		        	case 42:
		        		//後手成香
		        		koma[suji * 11 + dan] = new Polygon(wkyox,wkyoy,wkyox.length);
		        		break;
		        	case 43:
		        		//後手成桂
		        		koma[suji * 11 + dan] = new Polygon(wkeix,wkeiy,wkeix.length);
		        		break;
		        	case 44:
		        		//後手成銀
		        		koma[suji * 11 + dan] = new Polygon(wginx,wginy,wginx.length);
		        		break;
		        	case 46:
		        		//後手馬
		        		koma[suji * 11 + dan] = new Polygon(wkakux,wkakuy,wkakux.length);
		        		break;
		        	case 47:
		        		//後手龍王
		        		koma[suji * 11 + dan] = new Polygon(whisyax,whisyay,whisyax.length);
		        		break;
		        	default:
		            break;
					}
					// Moves the (0,0)-centred outline onto the square centre before filling it
					// with the texture; the pawn tip (0, -26) at suji 1, dan 1 lands on (970, 97).
					for(int i = 0;i < koma[suji * 11 + dan].xpoints.length;i++){
						koma[suji * 11 + dan].xpoints[i] += ix;
					}
					for(int j = 0;j < koma[suji * 11 + dan].ypoints.length;j++){
						koma[suji * 11 + dan].ypoints[j] += iy;
					}
					g2.fill(koma[suji * 11 + dan]);
					g2.drawPolygon(koma[suji * 11 + dan]);
					}                  
				}//end for
			}//end for			
		}
	
	/**
	 * Draws the board frame, the 9 × 9 grid, the stand borders and the four star points in the
	 * foreground colour.
	 */
	public void BanmenLine(Graphics g){
		g.setColor(getForeground());
		g.fillRect(BanmenX,BanmenY,BanmenWidth,BanmenLine); 
		g.fillRect(BanmenX,BanmenY,BanmenLine,BanmenHeight); 
		g.fillRect(1025,BanmenY,BanmenLine,BanmenHeight); 
		g.fillRect(BanmenX,832,BanmenWidth,BanmenLine); 
		// Outline of the inner grid, 668 px wide from x 341 and 733 px tall from y 83, enclosing
		// the area that mouseReleased splits into nine 74-px columns and nine 81-px rows.
		g.fillRect(341,83,668,BanmenLine); 
		g.fillRect(341,83,BanmenLine,733); 
		g.fillRect(1009,83,BanmenLine,733); 
		g.fillRect(341,816,668,BanmenLine);
		g.fillRect(92,BanmenY,BanmenLine,KomadaiWidth);
		g.fillRect(92,BanmenY,KomadaiWidth,BanmenLine);
		g.fillRect(92,300,KomadaiWidth,BanmenLine);
		g.fillRect(1025,832,KomadaiWidth,BanmenLine);
		g.fillRect(1258,599,BanmenLine,KomadaiWidth);
		g.fillRect(1025,599,KomadaiWidth,BanmenLine);
		
		// Eight interior lines each way, i = 1 to 8, between the outer grid edges.
		for(int i = 1;i < 9;i++){
			g.fillRect(341,83 + BanmenBroadH * i,668,BanmenLine);
		}
		for(int i = 1;i < 9;i++){
			g.fillRect(341 + BanmenBroadW * i,83,BanmenLine,733);
		}              
		// Each star point's box starts 5 px up and left of a grid crossing three or six squares
		// in: 341 + 3 × 74 = 563 and 83 + 3 × 81 = 326 give (558, 321).
		g.fillOval(558,321,BanmenR,BanmenR);
		g.fillOval(558,564,BanmenR,BanmenR);    
		g.fillOval(780,321,BanmenR,BanmenR);
		g.fillOval(780,564,BanmenR,BanmenR);
	}
	
	 /**
	  * Prints each nonzero hand count beside its slot, black's on the lower-right stand and
	  * white's on the upper-left; a count of 0 prints nothing.
	  */
	 public void displayHandfigure(Graphics g){
		 g.setColor(Color.BLACK);
		 g.setFont(handfigure);
		 
		 String str;
		 
		 if(countbfu > 0){
			 str = Integer.toString(countbfu);
			 g.drawString(str,1248,767);
		 }
		 if(countbkyo > 0){
			 str = Integer.toString(countbkyo);
			 g.drawString(str,1174,767);
		 }
		 if(countbkei > 0){
			 str = Integer.toString(countbkei);
			 g.drawString(str,1100,767);
		 }
		 if(countbgin > 0){
			 str = Integer.toString(countbgin);
			 g.drawString(str,1174,686);
		 }
		 if(countbkin > 0){
			 str = Integer.toString(countbkin);
			 g.drawString(str,1100,686);
		 }
		 if(countbkaku > 0){
			 str = Integer.toString(countbkaku);
			 g.drawString(str,1174,613);
		 }
		 if(countbhisya > 0){
			 str = Integer.toString(countbhisya);
			 g.drawString(str,1100,613);
		 }
		 if(countwfu > 0){
			 str = Integer.toString(countwfu);
			 g.drawString(str,156,87);
		 }
		 if(countwkyo > 0){
			 str = Integer.toString(countwkyo);
			 g.drawString(str,230,87);
		 }
		 if(countwkei > 0){
			 str = Integer.toString(countwkei);
			 g.drawString(str,306,87);
		 }
		 if(countwgin > 0){
			 str = Integer.toString(countwgin);
			 g.drawString(str,156,163);
		 }
		 if(countwkin > 0){
			 str = Integer.toString(countwkin);
			 g.drawString(str,230,163);
		 }
		 if(countwkaku > 0){
			 str = Integer.toString(countwkaku);
			 g.drawString(str,158,251);
		 }
		 if(countwhisya > 0){
			 str = Integer.toString(countwhisya);
			 g.drawString(str,232,251);
		 }
	 }
	
	public void paintHand(Graphics g){
		Graphics2D g2 = (Graphics2D) g;
		//ポリゴン配列は持ち駒の駒番号と対応させる
		Polygon[] mochigomaH = new Polygon[40];//先手の持ち駒	
		Polygon[] mochigomaC = new Polygon[40];//後手の持ち駒
		
		// Black's slots are rebuilt on each paint: pawn, lance and knight on the bottom row,
		// silver and gold above them, bishop and rook on top, in the same columns as the drawn
		// pieces.
		rh[0] = new Rectangle(1211,786,20,30);
		rh[1] = new Rectangle(1137,786,20,30);
		rh[2] = new Rectangle(1063,786,20,30);
		rh[3] = new Rectangle(1137,704,20,30);
		rh[4] = new Rectangle(1063,704,20,30);
		rh[5] = new Rectangle(1137,622,20,30);
		rh[6] = new Rectangle(1063,622,20,30);
		
		// Outlines only the slots that hold pieces, using the counts in the display fields.
		if(countbfu > 0){
			g2.draw(rh[0]);
		}
		if(countbkyo > 0){
			g2.draw(rh[1]);
		}
		if(countbkei > 0){
			g2.draw(rh[2]);
		}
		if(countbgin > 0){ 
			g2.draw(rh[3]);
		}
		if(countbkin > 0){ 
			g2.draw(rh[4]);
		}
		if(countbkaku > 0){
			g2.draw(rh[5]);	
		}
		if(countbhisya > 0){
			g2.draw(rh[6]);
		}
		
		// Draws one piece per black kind held, at a fixed slot centre such as (1221, 791) for
		// pawns; displayHandfigure adds the number.
		for(int i = 17;i <= 31;i++){
			int count = ph.hand[i];
			if(count > 0){
				//image配列の場所（幅x，高さyの数字合わせでいい）
				Rectangle r = new Rectangle(0,20,74,81);
				TexturePaint tp = 
					new TexturePaint(image[i - 17],r);
				g2.setPaint(tp); 
				switch(i){
				case 17:
					//先手歩
					mochigomaH[i] = new Polygon(bfux,bfuy,bfux.length);
					for(int j = 0;j < mochigomaH[i].xpoints.length;j++){
						mochigomaH[i].xpoints[j] += 1221;
					}				
					for(int k = 0;k < mochigomaH[i].ypoints.length;k++){
						mochigomaH[i].ypoints[k] += 791;
					}
					break;
				case 18:
					//先手香車
					mochigomaH[i] = new Polygon(bkyox,bkyoy,bkyox.length);
					for(int j = 0;j < mochigomaH[i].xpoints.length;j++){
						mochigomaH[i].xpoints[j] += 1147;
					}				
					for(int k = 0;k < mochigomaH[i].ypoints.length;k++){
						mochigomaH[i].ypoints[k] += 791;
					}
					break;
				case 19:
					//先手桂馬
					mochigomaH[i] = new Polygon(bkeix,bkeiy,bkeix.length);
					for(int j = 0;j < mochigomaH[i].xpoints.length;j++){
						mochigomaH[i].xpoints[j] += 1073;
					}				
					for(int k = 0;k < mochigomaH[i].ypoints.length;k++){
						mochigomaH[i].ypoints[k] += 791;
					}
					break;
				case 20:
					//先手銀
					mochigomaH[i] = new Polygon(bginx,bginy,bginx.length);
					for(int j = 0;j < mochigomaH[i].xpoints.length;j++){
						mochigomaH[i].xpoints[j] += 1147;
					}				
					for(int k = 0;k < mochigomaH[i].ypoints.length;k++){
						mochigomaH[i].ypoints[k] += 709;
					}
					break;
				case 21:
					//先手金
					mochigomaH[i] = new Polygon(bkinx,bkiny,bkinx.length);
					for(int j = 0;j < mochigomaH[i].xpoints.length;j++){
						mochigomaH[i].xpoints[j] += 1073;
					}				
					for(int k = 0;k < mochigomaH[i].ypoints.length;k++){
						mochigomaH[i].ypoints[k] += 709;
					}
					break;
				case 22:
					//先手角行
					mochigomaH[i] = new Polygon(bkakux,bkakuy,bkakux.length);
					for(int j = 0;j < mochigomaH[i].xpoints.length;j++){
						mochigomaH[i].xpoints[j] += 1147;
					}				
					for(int k = 0;k < mochigomaH[i].ypoints.length;k++){
						mochigomaH[i].ypoints[k] += 627;
					}
					break;
				case 23:
					//先手飛車
					mochigomaH[i] = new Polygon(bhisyax,bhisyay,bhisyax.length);
					for(int j = 0;j < mochigomaH[i].xpoints.length;j++){
						mochigomaH[i].xpoints[j] += 1073;
					}				
					for(int k = 0;k < mochigomaH[i].ypoints.length;k++){
						mochigomaH[i].ypoints[k] += 627;
					}
					break;
				//成駒はなし	
				default:
					break;
			}			
			g2.fill(mochigomaH[i]);
			g2.drawPolygon(mochigomaH[i]);
			}
		}//end for
		// The same for white's kinds on the upper-left stand with the downward outlines, e.g.
		// pawns at (129, 108).
		for(int i = 33;i <= 47;i++){
			int count = ph.hand[i];
			if(count > 0){
				// Anchor for the white stand: 129 - 18 = 111 = 74 + 37, which again puts a slot
				// centre in the middle of a tile.
				Rectangle r = new Rectangle(18,-13,74,81);
				TexturePaint tp = 
					new TexturePaint(image[i - 17],r);
				g2.setPaint(tp); 
				switch(i){
				case 33:
					//後手歩
					mochigomaC[i] = new Polygon(wfux,wfuy,wfux.length);
					for(int j = 0;j < mochigomaC[i].xpoints.length;j++){
						mochigomaC[i].xpoints[j] += 129;
					}				
					for(int k = 0;k < mochigomaC[i].ypoints.length;k++){
						mochigomaC[i].ypoints[k] += 108;
					}
					break;
				case 34:
					//後手香車
					mochigomaC[i] = new Polygon(wkyox,wkyoy,wkyox.length);
					for(int j = 0;j < mochigomaC[i].xpoints.length;j++){
						mochigomaC[i].xpoints[j] += 203;
					}				
					for(int k = 0;k < mochigomaC[i].ypoints.length;k++){
						mochigomaC[i].ypoints[k] += 108;
					}
					break;
				case 35:
					//後手桂馬
					mochigomaC[i] = new Polygon(wkeix,wkeiy,wkeix.length);
					for(int j = 0;j < mochigomaC[i].xpoints.length;j++){
						mochigomaC[i].xpoints[j] += 277;
					}				
					for(int k = 0;k < mochigomaC[i].ypoints.length;k++){
						mochigomaC[i].ypoints[k] += 108;
					}
					break;
				case 36:
					//後手銀
					mochigomaC[i] = new Polygon(wginx,wginy,wginx.length);
					for(int j = 0;j < mochigomaC[i].xpoints.length;j++){
						mochigomaC[i].xpoints[j] += 129;
					}				
					for(int k = 0;k < mochigomaC[i].ypoints.length;k++){
						mochigomaC[i].ypoints[k] += 190;
					}
					break;
				case 37:
					//後手金
					mochigomaC[i] = new Polygon(wkinx,wkiny,wkinx.length);
					for(int j = 0;j < mochigomaC[i].xpoints.length;j++){
						mochigomaC[i].xpoints[j] += 203;
					}				
					for(int k = 0;k < mochigomaC[i].ypoints.length;k++){
						mochigomaC[i].ypoints[k] += 190;
					}
					break;
				case 38:
					//後手角行
					mochigomaC[i] = new Polygon(wkakux,wkakuy,wkakux.length);
					for(int j = 0;j < mochigomaC[i].xpoints.length;j++){
						mochigomaC[i].xpoints[j] += 129;
					}				
					for(int k = 0;k < mochigomaC[i].ypoints.length;k++){
						mochigomaC[i].ypoints[k] += 272;
					}
					break;
				case 39:
					//後手飛車
					mochigomaC[i] = new Polygon(whisyax,whisyay,whisyax.length);
					for(int j = 0;j < mochigomaC[i].xpoints.length;j++){
						mochigomaC[i].xpoints[j] += 203;
					}				
					for(int k = 0;k < mochigomaC[i].ypoints.length;k++){
						mochigomaC[i].ypoints[k] += 272;
					}
					break;
				//持ち駒は取った持ち駒しか選択できないから成駒は選択不可
				default:
					break;
			}
			g2.fill(mochigomaC[i]);
			g2.drawPolygon(mochigomaC[i]);
			}
		}//end for
	}
	
	//盤上の駒を移動する
	//対戦時でマウスで駒をドラッグするときに使用
	public void movePiece(Graphics g,int msuji,int mdan){
		// Draws the dragged board piece at mx,my instead of on its square; msuji,mdan only name
		// the source square so its kind can be read from the board.
		Graphics2D g2 = (Graphics2D) g;
        
		piecekind = transPiecekind(msuji,mdan);                                               
		piecestring = transPieceNumber(piecekind);				              
		// When the source square holds no number in 17–47, nothing is drawn.
		if(piecestring != null){					 
			Polygon[] koma = new Polygon[121];					
			// The anchor 37 + mx puts the middle of a 74-px tile at mx + 74, a whole tile away
			// from mx, so the image is centred on the drag point; 40 + my does the same for the
			// 81-px height.
			Rectangle r = new Rectangle(37 + mx,40 + my,74,81);
			TexturePaint tp = 
				new TexturePaint(image[piecekind - 17],r);
			g2.setPaint(tp); 
						
			switch(piecekind){
        	case 17:
        		//先手歩
        		koma[msuji * 11 + mdan] = new Polygon(bfux,bfuy,bfux.length);
        		break;
        	case 18:
        		//先手香車
        		koma[msuji * 11 + mdan] = new Polygon(bkyox,bkyoy,bkyox.length);
        		break;
        	case 19:
        		//先手桂馬
        		koma[msuji * 11 + mdan] = new Polygon(bkeix,bkeiy,bkeix.length);
        		break;
        	case 20:
        		//先手銀
        		koma[msuji * 11 + mdan] = new Polygon(bginx,bginy,bginx.length);
        		break;
        	case 21:
        		//先手金
        		koma[msuji * 11 + mdan] = new Polygon(bkinx,bkiny,bkinx.length);
        		break;
        	case 22:
        		//先手角行
        		koma[msuji * 11 + mdan] = new Polygon(bkakux,bkakuy,bkakux.length);
        		break;
        	case 23:
        		//先手飛車
        		koma[msuji * 11 + mdan] = new Polygon(bhisyax,bhisyay,bhisyax.length);
        		break;
        	case 24:
        		//先手玉
        		koma[msuji * 11 + mdan] = new Polygon(bgyokux,bgyokuy,bgyokux.length);
        		break;
        	case 25:
        		//先手と金
        		koma[msuji * 11 + mdan] = new Polygon(bfux,bfuy,bfux.length);
        		break;
        	case 26:
        		//先手成香
        		koma[msuji * 11 + mdan] = new Polygon(bkyox,bkyoy,bkyox.length);
        		break;
        	case 27:
        		//先手成桂
        		koma[msuji * 11 + mdan] = new Polygon(bkeix,bkeiy,bkeix.length);
        		break;
        	case 28:
        		//先手成銀
        		koma[msuji * 11 + mdan] = new Polygon(bginx,bginy,bginx.length);
        		break;
        	case 30:
        		//馬
        		koma[msuji * 11 + mdan] = new Polygon(bkakux,bkakuy,bkakux.length);
        		break;
        	case 31:
        		//先手龍王
        		koma[msuji * 11 + mdan] = new Polygon(bhisyax,bhisyay,bhisyax.length);
        		break;
        	default:
        		break;
			}
			// Shifts the outline onto the drag centre. Only black kinds have cases, which matches
			// mousePressed, since it only picks black pieces.
			for(int i = 0;i < koma[msuji * 11 + mdan].xpoints.length;i++){
				koma[msuji * 11 + mdan].xpoints[i] += mx;
			}
			for(int j = 0;j < koma[msuji * 11 + mdan].ypoints.length;j++){
				koma[msuji * 11 + mdan].ypoints[j] += my;
			}
			g2.fill(koma[msuji * 11 + mdan]);
			g2.drawPolygon(koma[msuji * 11 + mdan]);
		}
	}
	
	//持ち駒を移動する
	//対戦時でマウスで駒をドラッグするときに使用
	public void moveHand(Graphics g){
		Graphics2D g2 = (Graphics2D) g;
		
		// Draws a hand piece only while one is held, using the same centring on mx,my as
		// movePiece.
		if(movinghandH != 0){
			Rectangle r = new Rectangle(37 + mx,40 + my,74,81);
			TexturePaint tp = 
				new TexturePaint(image[movinghandH - 17],r);
			g2.setPaint(tp); 
						
			//ポリゴン配列は使用しない
			switch(movinghandH){
			case 17:
				//先手歩
				movinghandpolygon = new Polygon(bfux,bfuy,bfux.length);
				break;
			case 18:
				//先手香車
				movinghandpolygon = new Polygon(bkyox,bkyoy,bkyox.length);
				break;
			case 19:
				//先手桂馬
				movinghandpolygon = new Polygon(bkeix,bkeiy,bkeix.length);
				break;
			case 20:
				//先手銀
				movinghandpolygon = new Polygon(bginx,bginy,bginx.length);
				break;
			case 21:
				//先手金
				movinghandpolygon = new Polygon(bkinx,bkiny,bkinx.length);
				break;
			case 22:
				//先手角行
				movinghandpolygon = new Polygon(bkakux,bkakuy,bkakux.length);
				break;
			case 23:
				//先手飛車
				movinghandpolygon = new Polygon(bhisyax,bhisyay,bhisyax.length);
				break;
			default:
				break;
			}
			// Shifts the outline onto the drag centre; the shape is kept in movinghandpolygon and
			// replaced on every paint.
			for(int i = 0;i < movinghandpolygon.xpoints.length;i++){
				movinghandpolygon.xpoints[i] += mx;
			}
			for(int j = 0;j < movinghandpolygon.ypoints.length;j++){
				movinghandpolygon.ypoints[j] += my;
			}
			g2.fill(movinghandpolygon);
			g2.drawPolygon(movinghandpolygon);
		}
	}
	
	@Override
	public void paintComponent(Graphics g){
        // Later calls paint over earlier ones: background, board and pieces, grid, stands and
        // counts, then the computer's sliding piece, and last the dragged board and hand pieces so
        // they lie on top.
        super.paintComponent(g);
        paintTatami(g);
        paintBanmen(g);
        BanmenLine(g);//将棋盤の罫線を描く
		paintHand(g);
		countHandpiece();//持ち駒の数を数える
		displayHandfigure(g);//持ち駒の枚数を表示
		// Called on every paint; it draws nothing while movinghandC and movingpiece are both 0,
		// and run() sets both to 0 after each slide.
		autoPicture(g,movinghandC,movingpiece,intinputmsuji,intinputmdan);
		movePiece(g,msuji,mdan); //mousePressedメソッドの後に有効
		moveHand(g); //mousePressedメソッドの後に有効
		g.dispose();
	}
	
	//盤面・持ち駒・棋譜を初期状態に戻す
	public void init(){
		// Clears the recorded game so that repetition counting starts afresh.
		if(gamedata != null){
			gamedata.clear();
		}
		// Copies all 121 cells, border included, from Main.initPosition.
		for(int i = 0;i < 11;i++){
			for(int j = 0;j < 11;j++){
				ph.position[i * 11 + j] = Main.initPosition[i * 11 + j];
			}
		}
		// Empties all 48 hand counters, which are indexed by piece number.
		for(int i = 0;i < 48;i++){
			ph.hand[i] = 0;
		}
		ph.piece_value = 0;
		ph.stage = 1;
		// Keeps autoPicture from drawing a board piece left over from an unfinished slide.
		movingpiece = 0;
		repaint();
	}
	
	//一局の棋譜の情報を一時的に保持
	void createGameData(Move move,byte winner){	
		// Stores a copy, so later changes to ph leave the record alone; play() passes no move and
		// winner 0.
		Phase dataPh = ph.copy();
		Data data = new Data(dataPh.position,dataPh.hand,dataPh.turn,
				dataPh.player,move,winner,null,null);
		gamedata.add(data);	
	}
	
	//外部に出力するための棋譜データを返す
	ArrayList<Data> returnGameData(){
		// Returns the list itself, not a copy, so entries added later show up in it.
		if(gamedata != null){
		    return gamedata;
		}
		return null;
	}
	
	//前に同じ局面があるかをチェックする
	//手番・盤面・持ち駒がすべて一致すれば同じ局面
	boolean comparePhase(Phase ph,int i){
		// Positions match only if the turn, every cell from 12 to 108 and every hand count from 17
		// to 47 are equal; a different turn leaves same false.
		boolean same= false;
			if(gamedata.get(i).turn == ph.turn){
				// 12 is suji 1, dan 1 and 108 is suji 9, dan 9; the border cells between columns
				// are compared as well.
				for(int j = 12;j <= 108;j++){
					if(gamedata.get(i).position[j] != ph.position[j]){
						return false;
					}
				}
				for(int piecekind = 17;piecekind <= 47;piecekind++){
					if(gamedata.get(i).hand[piecekind] != ph.hand[piecekind]){
						return false;
					}
				}
				same = true;
		}
		
		return same;
	}
	
	//千日手をチェックする
	//局面が4回
	void verifyRepetition(){
		// Counts recorded positions equal to the current one. play() records the current position
		// before calling this, so it counts itself, and 4 means it has occurred three times
		// before.
		int samephase = 0;
		boolean same = false;
		// No check is made on stage 1.
		if(ph.stage > 1){
		    int n = gamedata.size();
			for(int i = 0;i < n;i++){
				same = comparePhase(ph,i);					
				if(same){
					samephase++;                                                                                           
					// Tested with ==, so the message and the stop happen once, when the fourth
					// match is found, even if later entries also match.
					if(samephase == 4){
						String s = "千日手です";
						info(s,300,100);
						play = false;
						displayPhase(ph);
						if(ph.selfmode){ph.selfmode = false;}
					}
				}
			}
		}
	}
	
    //局面を複製して画面表示する
    public void displayPhase(Phase ph){
    	// Shows a copy, so later changes to the caller's phase do not appear until it is displayed
    	// again.
    	this.ph = ph.copy();
    	repaint(); 
    }
    
    //普通のinfoframeを表示する
    void info(String s,int width,int height){
    	// The message goes through the static InfoPanel.s rather than a parameter and is set
    	// before the frame is built and shown.
    	InfoPanel.s = s;
    	InfoFrame infoframe = new InfoFrame(width,height);
    	infoframe.main();		
    	infoframe.setVisible(true);
    }
       
    //x,y座標を指定してinfoframeを表示する
    void info(String s,int width,int height,int x,int y){
    	// Same as the other info, but the frame is placed at x, y.
    	InfoPanel.s = s;
    	InfoFrame infoframe = new InfoFrame(width,height,x,y);
    	infoframe.main();		
    	infoframe.setVisible(true);
    }
    
	/**
	 * Starts a human drag by testing the press against black board pieces, then against black's
	 * hand slots. A board hit sets msuji, mdan and the grab offset; a slot hit sets movinghandH
	 * and the offset from a fixed slot centre.
	 */
	public void mousePressed(MouseEvent e){
        if(play){			
			px = e.getX();
			py = e.getY();                               
			for(int suji = 9;suji >= 1;suji--){
				for(int dan = 1;dan <= 9;dan++){
					piecekind = transPiecekind(suji,dan);                                 
					// Only cells with the black bit are tested, so white pieces and empty squares
					// are ignored; rp must already hold rectangles from paintBanmen.
					if((piecekind & black) != 0){                                     
						piecein = rp[suji * 11 + dan].contains(px,py);                               
						
					    //移動する駒の場所の決定
					    if(piecein){	
					    	ix = transPositionX(suji);
		    		        iy = transPositionY(dan);
		    		        // Pressing (975, 130) on the pawn centred at (970, 123) gives dx = -5
		    		        // and dy = -7.
		    		        dx = ix - px;                                                
		    		        dy = iy - py;                                                  
		    		        msuji = suji;  //動かす駒の筋
					        mdan = dan;          //動かす駒の段
					        piecein = false;
						} 	
					} 
				}        
			}
		}
		              	       
		//駒台の持ち駒を選択する
		//dx,dy(オフセット)x,y座標位置の差
		for(int i = 0;i < 7;i++){                                                                     
			// Hand slots are tested even after a board hit, but the rh rectangles lie outside the
			// board, so one press cannot hit both.
			if(play && rh[i] != null){
				handin = rh[i].contains(px,py);              	   					 
				if(handin){
					// Each slot sets its own centre for the offset and its kind 17–23, in slot
					// order pawn, lance, knight, silver, gold, bishop, rook.
					if(i == 0){                                           //歩兵       
						ix = 1231;                                   
						iy = 796;
						dx = ix - px;                                             
		    		    dy = iy - py;                                                 
		    		    movinghandH = 17;	
					} else if(i == 1){                                  //香車     
						ix = 1157;
						iy = 796;
						dx = ix - px;                                             
		    		    dy = iy - py;                                   
		    		    movinghandH = 18;
					} else if(i == 2){                                  //桂馬    
						ix = 1083;
						iy = 796;
						dx = ix - px;                                              
		    		    dy = iy - py;                                  
		    		    movinghandH = 19;
					} else if(i == 3){                                  //銀   
						ix = 1157;
						iy = 725;
						dx = ix - px;                                              
		    		    dy = iy - py;                                   
		    		    movinghandH = 20;
					} else if(i == 4){                                  //金      
						ix = 1083;
						iy = 720;
						dx = ix - px;                                            
		    		    dy = iy - py;                                 
		    		    movinghandH = 21;
					} else if(i == 5){                                  //角行     
						ix = 1157;
						iy = 639;
						dx = ix - px;                                              
		    		    dy = iy - py;                                 
		    		    movinghandH = 22;
					} else if(i == 6){                                 //飛車     
						ix = 1083;
						iy = 639;
						dx = ix - px;                                               
		    		    dy = iy - py;                                   
		    		    movinghandH = 23;
					}
				}         	
			}
		}		
	}
				
	public void mouseDragged(MouseEvent e) {
        if(play){			
			// The piece centre follows the pointer plus the grab offset: with dx = -5, dy = -7,
			// dragging to (900, 210) gives mx = 895, my = 203. dragged records that a real drag
			// took place.
			mx = e.getX() + dx;
		    my = e.getY() + dy;	
		    dragged = true;
		    repaint();	
        }
	}
		
	public void mouseClicked(MouseEvent e) {}
	
	/**
	 * Ends a human drag and turns the release point into a destination. An impossible or illegal
	 * move is cancelled by a reset and repaint, which puts the piece back; otherwise a Move is
	 * built, applied with ph.advance, and run() is started on a new thread.
	 */
	public void mouseReleased(MouseEvent e) {                                             
        if(play){			
        	rx = e.getX(); 
		    ry = e.getY();	
		    // Columns are 74 px wide from x 341 and numbered right to left: rx 950 gives suji 1,
		    // and rx 1010 lies outside and gives 0.
		    if(933 <= rx && rx < 1007){ dsuji = 1;}
		    else if(859 <= rx && rx < 933){ dsuji = 2;}
		    else if(785 <= rx && rx < 859){ dsuji = 3;}
		    else if(711 <= rx && rx < 785){ dsuji = 4;}
		    else if(637 <= rx && rx < 711){ dsuji = 5;}
		    else if(563 <= rx && rx < 637){ dsuji = 6;}
		    else if(489 <= rx && rx < 563){ dsuji = 7;}
		    else if(415 <= rx && rx < 489){ dsuji = 8;}
		    else if(341 <= rx && rx < 415){ dsuji = 9;}
		    else {dsuji = 0;}//盤面外に駒を離したときのために0
		    // Rows are 81 px tall from y 83: ry 200 gives dan 2, and any ry from 812 down gives 0.
		    if(83 <= ry && ry < 164){ ddan = 1;}
		    else if(164 <= ry && ry < 245){ ddan = 2;}
		    else if(245 <= ry && ry < 326){ ddan = 3;}
		    else if(326 <= ry && ry < 407){ ddan = 4;}
		    else if(407 <= ry && ry < 488){ ddan = 5;}
		    else if(488 <= ry && ry < 569){ ddan = 6;}
		    else if(569 <= ry && ry < 650){ ddan = 7;}
		    else if(650 <= ry && ry < 731){ ddan = 8;}
		    else if(731 <= ry && ry < 812){ ddan = 9;}	
		    else {ddan = 0;}//盤面外に駒を離したときのために0
	    	// Packed into the Move's byte squares. A hand drop has msuji = mdan = 0 and so m = 0,
	    	// which run() also reads as a drop.
	    	byte m = (byte) (msuji * 11 + mdan);
	    	byte d = (byte) (dsuji * 11 + ddan);
		    if(msuji != 0 && mdan != 0){ //盤上の駒を移動するとき
		    	// Releasing on the source square, on the white king or on a black piece cancels
		    	// the move: clearing msuji, mdan makes paintBanmen draw the piece on its own
		    	// square again.
		    	if(msuji == dsuji && mdan == ddan){//もとの升に置いたら
		    		mdan = 0;
		    		msuji = 0;
		    		movinghandH = 0;
		    		repaint();//移動した駒が元に戻る
		    	}
		    	else if(ph.position[dsuji * 11 + ddan] == wgyoku){//相手の玉の上に置いたら
		    		mdan = 0;
		    		msuji = 0;
		    		movinghandH = 0;
		    		repaint();//移動した駒が元に戻る
		    	}
		    	//もし移動先に自分の駒があったら離した駒が元に戻って終わる
		    	else if((ph.position[dsuji * 11 + ddan] & black) != 0){
		    		mdan = 0;
		    		msuji = 0;
		    		movinghandH = 0;
		    		repaint();//移動した駒が元に戻る
		    	} else {
		    		// Regenerates the legal moves for the current position; CheckContainsH counts
		    		// the entries that match source, destination and kind. 0 is taken as illegal,
		    		// and 2 as a choice between promoting and not.
		    		piecekind = transPiecekind(msuji,mdan);
		    		moves = new ArrayList<Move>();
		    		Think think = new Think();
		    		moves = think.getPossibleMoves(ph,moves,false);
		    		int movecountH = Move.CheckContainsH(moves,m,d,piecekind);
		        
		    		//合法手でなければ駒を元に戻す
		    		if(movecountH == 0){
		    			mdan = 0;
		    			msuji = 0;
		    			movinghandH = 0;
		    			repaint();//移動した駒が元に戻る
		    			//移動したマスがカラの場合
		    		} else if(ph.position[dsuji * 11 + ddan] == 0 && dragged){		    			                    
		    			// The dialog appears only when both outcomes are listed; JOptionPane
		    			// returns 0 for YES and 1 for NO.
		    			if(movecountH == 2){ //成り・不成を選べる場合は確認する
		    				int option = JOptionPane.showConfirmDialog(this,"成りますか？",null,JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE);		    				
		    				if(option == 0){
		    					//先手
		    					if(piecekind == 18){ 
		    						promote = true;
		    					} else if(piecekind == 19){
		    						promote = true;
		    					} else if(piecekind == 20){
		    						promote = true;
		    					}
		    				} else if(option == 1){
		    					promote = false;
		    				} 
		    			} else {
		    				// With no choice, promotion is decided here: a lance or knight landing
		    				// on dan 1–2 promotes, and a pawn, bishop or rook promotes whenever
		    				// its source or destination is in dan 1–3. A pawn moving from dan 4 to
		    				// dan 3 fails mdan > 3 && ddan > 3, so it promotes.
		    				if(mdan > 3 && ddan > 3 || piecekind != 17 && piecekind != 22 && piecekind != 23){
		    					if(ddan <= 2 && (piecekind == 18 || piecekind == 19)){
		    						if(piecekind == 18){ 
		    							promote = true;
		    						} else if(piecekind == 19){
		    							promote = true;
		    						}
		    					} else {
		    						promote = false;
		    					}
		    				} else if(piecekind == 17){ 
		    					promote = true;
		    				} else if(piecekind == 22){
		    					promote = true;
		    				} else if(piecekind == 23){
		    					promote = true;
		    				}
	    				}	       
		    			// Clearing the source square lets paintBanmen draw the moved piece in its
		    			// new place after advance.
		    			mdan = 0;
		    			msuji = 0;
		    			dragged = false;
			    		// A non-capturing move, so the captured piece is 0.
			    		Move move = new Move(m,d,piecekind,promote,(byte) 0,0);
			    		ph.advance(move);
		    			// run() goes on a new thread so that this handler returns and the panel
		    			// can repaint while the turn passes.
		    			Thread th = new Thread(this);                             	        	         
			         	th.start();
		    			//相手の駒を取る場合
		    		} else if((ph.position[msuji * 11 + mdan] & black) != 0 
		    			&& (ph.position[dsuji * 11 + ddan] & white) != 0 && dragged){	
		    			// Capture branch: the white piece on the destination is stored in the Move
		    			// as captured, and attackingpiece holds the same value as piecekind.
		    			int attackingpiece = transPiecekind(msuji,mdan);
		    			byte captured = ph.position[dsuji * 11 + ddan];
		    			if(movecountH == 2){ //成り・不成を選べる場合は確認する
		    				int option = JOptionPane.showConfirmDialog(this,"成りますか？",null,JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE);		         			
		    				if(option == 0){
		    					//先手
		    					if(piecekind == 18){ 
		    						promote = true;
		    					} else if(piecekind == 19){
		    						promote = true;
		    					} else if(piecekind == 20){
		    						promote = true;
		    					}
		    				} else if(option == 1){
		    					promote = false;
		    				} 
		    			} else {
		    				// Here the automatic rule looks only at the destination: pawn, bishop
		    				// or rook promote on dan 1–3, lance or knight on dan 1–2.
		    				if(ddan <= 3 && (attackingpiece == 17 || attackingpiece == 22 || attackingpiece == 23)){ //先手
		    					if(attackingpiece == 17){
		    						promote = true;
		    					} else if(attackingpiece == 22){
		    						promote = true;
		    					} else if(attackingpiece == 23){
		    						promote = true;
		    					}
		    				} else if(ddan <= 2 && (piecekind == 18 || piecekind == 19)){ //先手の香車・桂馬の行き場なくしを考慮
		    					if(piecekind == 18){ 
		    						promote = true;
		    					} else if(piecekind == 19){
		    						promote = true;
		    					} 
		    				} else {
		    					promote = false;
		    				}
		    			}
		    			mdan = 0;
		    			msuji = 0;
		    			dragged = false;
			    		Move move = new Move(m,d,piecekind,promote,captured,0);
			    		ph.advance(move);
		    			Thread th = new Thread(this);                              	    
			         	th.start();
		    		} 
		    	}
			}
			//持ち駒を駒台から移動するとき
			else if(msuji == 0 && mdan == 0){	
				// A drop from the hand is tried only on an empty square, is checked against the
				// legal list with source 0 and the picked kind, and never promotes.
				ArrayList<Move> moves = new ArrayList<Move>();
				Think think = new Think();
				moves = think.getPossibleMoves(ph,moves,false);
				if(ph.position[dsuji * 11 + ddan] == 0){					
					int movecountH = Move.CheckContainsH(moves,m,d,movinghandH);
					if(movecountH == 0){
						mdan = 0;
			    		msuji = 0;
						movinghandH = 0;
						repaint();
					} else {																			
						Move move = new Move(m,d,movinghandH,false,(byte) 0,0);
						ph.advance(move);
						Thread th = new Thread(this);                             	    
						th.start();						
					}
			    } else {
			    	repaint();						
			    }	
			    // Cleared on every drop path, so moveHand stops drawing the piece.
			    movinghandH = 0;			    
		    } else {	    	
		    	// Any other source state cancels the drag.
		    	mdan = 0;
		    	msuji = 0;
		    	movinghandH = 0;
		    	repaint();//移動した駒が元に戻る
		    }
		}
	}
	public void mouseEntered(MouseEvent e) {}
	
	public void mouseExited(MouseEvent e) {}
	
	public void mouseMoved(MouseEvent e) {}
	
	//選ばれた着手の移動アニメーションを準備して開始する
    public void inputMove(){
    	// Prepares the computer's chosen move, held in the field move, for animation. Suji and Dan
    	// turn the packed squares back into column and row, and the values are copied into the
    	// fields that autoPicture and run() read.
    	int inputmsuji = Suji[move.from];
    	int inputmdan = Dan[move.from];
    	int inputdsuji = Suji[move.to];
    	int inputddan = Dan[move.to];
    	byte piecekind = move.piecekind;
    	boolean promote = move.promote;
    	intinputmsuji = inputmsuji;
    	intinputmdan = inputmdan;
    	intinputdsuji = inputdsuji;
    	intinputddan = inputddan;
    	// movingpiece, targetpiece and movinghandC all start as the moving kind; autoPicture uses
    	// movinghandC for drops and movingpiece for board moves.
    	movingpiece = piecekind; //移動駒（成る前の駒）
    	targetpiece = piecekind; //移動先駒
    	movinghandC = piecekind; //駒種が等しい
    		
	    if(intinputmsuji != 0 && intinputmdan != 0){
	    	//成り有り
	        if(promote){
	        	// Each promoted kind is the base number plus 8, e.g. black pawn 17 becomes 25 and
	        	// white rook 39 becomes 47; gold and king kinds are not listed and keep their
	        	// number.
	        	switch(piecekind){
	        	case 17:
	        		//先手歩
	        		targetpiece = 25;
	        		break;
	        	case 18:
	        		//先手香車
	        		targetpiece = 26;
	        		break;
	        	case 19:
	        		//先手桂馬
	        		targetpiece = 27;
	        		break;
	        	case 20:
	        		//先手銀
	        		targetpiece = 28;
	        		break;
	        	case 22:
	        		//先手角行
	        		targetpiece = 30;
	        		break;
	        	case 23:
	        		//先手飛車
	        		targetpiece = 31;
	        		break;
	        	case 33:
	        		//後手歩
	        		targetpiece = 41;
	        		break;
	        	case 34:
	        		//後手香車
	        		targetpiece = 42;
	        		break;
	        	case 35:
	        		//後手桂馬
	        		targetpiece = 43;
	        		break;
	        	case 36:
	        		//後手銀
	        		targetpiece = 44;
	        		break;
	        	case 38:
	        		//後手角行
	        		targetpiece = 46;
	        		break;
	        	case 39:
	        		//後手飛車
	        		targetpiece = 47;
	        		break;
	        	}
	        } else {
	        	//非成り
	        	targetpiece = piecekind;
	        }
	        // A board move starts from its square's centre.
	        inputmx = transPositionX(inputmsuji);
	    	inputmy = transPositionY(inputmdan);
	    } else if(intinputmsuji == 0 && intinputmdan == 0){
			    // A drop starts from the stand slot's centre, the same points paintHand uses, e.g.
			    // black bishop at (1147, 627) and white pawn at (129, 108).
			    switch(movingpiece){
			    	//先手持ち駒
			case 17:
				inputmx = 1221;
		        inputmy = 791;
		        break;
			case 18:
			    inputmx = 1147;
			    inputmy = 791;
			    break;
			case 19:
			    inputmx = 1073;
			    inputmy = 791;
			    break;
		    case 20:
			    inputmx = 1147;
			    inputmy = 709;
		    	break;
		    case 21:
			    inputmx = 1073;
			    inputmy = 709;
		    	break;
			case 22:
			    inputmx = 1147;
			    inputmy = 627;
			    break;
			case 23:
			    inputmx = 1073;
			    inputmy = 627;
			    break;
			    //後手持ち駒
			case 33:
				inputmx = 129;
				inputmy = 108;
				break;
			case 34:
				inputmx = 203;
				inputmy = 108;
				break;
	        case 35:
	        	inputmx = 277;
		        inputmy = 108;
		        break;
			case 36:
			    inputmx = 129;
			    inputmy = 190;
			    break;
		    case 37:
			    inputmx = 203;
			    inputmy = 190;
			    break;
			case 38:
				inputmx = 129;
				inputmy = 272;
				break;
			case 39:
				inputmx = 203;
				inputmy = 272;
				break;
	        } 
	    }
	    
	    // The destination is always a board square, and each step is a hundredth of the distance.
	    // From suji 7, dan 7 at (526, 609) to suji 7, dan 6 at (526, 528), autodx is 0 and autody
	    // is -0.81, so 100 steps end at 528.
	    inputdx = transPositionX(inputdsuji);
	    inputdy = transPositionY(inputddan);
	    
	    //移動量の計算
	    autodx = (inputdx - inputmx) / 100; 
	    autody = (inputdy - inputmy) / 100;
	    
	    // run() performs the slide on a new thread; ph is changed only there.
	    Thread th = new Thread(this);
		th.start();
    }
    
    //コンピュータが指した駒を移動中の位置に描画する
	public void autoPicture(Graphics g,int movinghandC,
		int movingpiece,int intinputmsuji,int intinputmdan){                              
		// Draws the computer's moving piece at its current slide point (inputmx, inputmy) with the
		// same tile centring as movePiece. Drops use movinghandC and board moves use movingpiece;
		// when the relevant one is 0, nothing is drawn.
		Graphics2D g2 = (Graphics2D) g;
		
		if(intinputmsuji == 0){ //駒台から
		    if(movinghandC != 0){
				Polygon movinghandpolygon = null;
				BufferedImage movinghandimage = null;
				movinghandimage = image[movinghandC - 17];
				
				// The casts drop the fraction of the slide point, so the texture moves in whole
				// pixels.
				Rectangle r = new Rectangle(37 + (int)inputmx,
					40 + (int)inputmy,74,81);
				TexturePaint tp = 
					new TexturePaint(movinghandimage,r);
				g2.setPaint(tp);
				
				switch(movinghandC){
				case 17:
					//先手歩
					movinghandpolygon = new Polygon(bfux,bfuy,bfux.length);					
					break;
				case 18:
					//先手香車
					movinghandpolygon = new Polygon(bkyox,bkyoy,bkyox.length);
					break;
				case 19:
					//先手桂馬
					movinghandpolygon = new Polygon(bkeix,bkeiy,bkeix.length);
					break;
				case 20:
					//先手銀
					movinghandpolygon = new Polygon(bginx,bginy,bginx.length);
					break;
				case 21:
					//先手金
					movinghandpolygon = new Polygon(bkinx,bkiny,bkinx.length);
					break;
				case 22:
					//先手角行
					movinghandpolygon = new Polygon(bkakux,bkakuy,bkakux.length);
					break;
				case 23:
					//先手飛車
					movinghandpolygon = new Polygon(bhisyax,bhisyay,bhisyax.length);
					break;
					//成駒はなし
				case 33:
					//後手歩
					movinghandpolygon = new Polygon(wfux,wfuy,wfux.length);
					break;
				case 34:
					//後手香車
					movinghandpolygon = new Polygon(wkyox,wkyoy,wkyox.length);
					break;
				case 35:
					//後手桂馬
					movinghandpolygon = new Polygon(wkeix,wkeiy,wkeix.length);
					break;
				case 36:
					//後手銀
					movinghandpolygon = new Polygon(wginx,wginy,wginx.length);
					break;
				case 37:
					//後手金
					movinghandpolygon = new Polygon(wkinx,wkiny,wkinx.length);
					break;
				case 38:
					//後手角行
					movinghandpolygon = new Polygon(wkakux,wkakuy,wkakux.length);
					break;
				case 39:
					//後手飛車
					movinghandpolygon = new Polygon(whisyax,whisyay,whisyax.length);
					break;
					//成駒はなし
				}
		    	// The compound += narrows each sum back to int, dropping the fraction.
		    	for(int i = 0;i < movinghandpolygon.xpoints.length;i++){
					movinghandpolygon.xpoints[i] += inputmx;
				}
				for(int j = 0;j < movinghandpolygon.ypoints.length;j++){
					movinghandpolygon.ypoints[j] += inputmy;
				}
				g2.fill(movinghandpolygon);
				g2.drawPolygon(movinghandpolygon);
		    }
		} else if(movingpiece != 0){
			// The array slot at the source index only holds a single Polygon; the shape is still
			// moved to the slide point below.
			Polygon[] koma = new Polygon[121];
			Rectangle r = new Rectangle(37 + (int)inputmx,
				40 + (int)inputmy,74,81);
			TexturePaint tp = 
				new TexturePaint(image[movingpiece - 17],r);
			g2.setPaint(tp);
			
		    switch(movingpiece){
		    case 17:
		    	//先手歩
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bfux,bfuy,bfux.length);
		        break;
		    case 18:
		    	//先手香車
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bkyox,bkyoy,bkyox.length);
		        break;
		    case 19:
		    	//先手桂馬
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bkeix,bkeiy,bkeix.length);
		        break;
		    case 20:
		    	//先手銀
		        koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bginx,bginy,bginx.length);
		        break;
		    case 21:
		    	//先手金
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bkinx,bkiny,bkinx.length);
		        break;
		    case 22:
		    	//先手角行
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bkakux,bkakuy,bkakux.length);
		        break;
		    case 23:
		    	//先手飛車
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bhisyax,bhisyay,bhisyax.length);
		        break;
		    case 24:
		    	//先手玉
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bgyokux,bgyokuy,bgyokux.length);
		        break;
		    case 25:
		    	//先手と金
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bfux,bfuy,bfux.length);
		        break;
		    case 26:
		    	//先手成香
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bkyox,bkyoy,bkyox.length);
		        break;
		    case 27:
		    	//先手成桂
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bkeix,bkeiy,bkeix.length);
		        break;
		    case 28:
		    	//先手成銀
		        koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bginx,bginy,bginx.length);
		        break;
		    case 30:
		    	//馬
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bkakux,bkakuy,bkakux.length);
		        break;
		    case 31:
		    	//先手龍王
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(bhisyax,bhisyay,bhisyax.length);
		        break;
		    case 33:
		    	//後手歩
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wfux,wfuy,wfux.length);
		        break;
		    case 34:
		    	//後手香車
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wkyox,wkyoy,wkyox.length);
		        break;
		    case 35:
		    	//後手桂馬
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wkeix,wkeiy,wkeix.length);
		        break;
		    case 36:
		    	//後手銀
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wginx,wginy,wginx.length);
		        break;
		    case 37:
		    	//後手金
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wkinx,wkiny,wkinx.length);
		        break;
		    case 38:
		    	//後手角行
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wkakux,wkakuy,wkakux.length);
		        break;
		    case 39:
		    	//後手飛車
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(whisyax,whisyay,whisyax.length);
		        break;
		    case 40:
		    	//後手玉
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wgyokux,wgyokuy,wgyokux.length);
		        break;
		    case 41:
		    	//後手と金
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wfux,wfuy,wfux.length);
		        break;
		    case 42:
		    	//後手成香
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wkyox,wkyoy,wkyox.length);
		        break;
		    case 43:
		    	//後手成桂
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wkeix,wkeiy,wkeix.length);
		        break;
		    case 44:
		    	//後手成銀
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wginx,wginy,wginx.length);
		        break;
		    case 46:
		    	//後手馬
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(wkakux,wkakuy,wkakux.length);
		        break;
		    case 47:
		    	//後手龍王
		    	koma[intinputmsuji * 11 + intinputmdan] = new Polygon(whisyax,whisyay,whisyax.length);
		        break;
		    }
		    
			// The same shift onto the slide point for a board piece.
			for(int i = 0;i < koma[intinputmsuji * 11 + intinputmdan].xpoints.length;i++){
				koma[intinputmsuji * 11 + intinputmdan].xpoints[i] += inputmx;
			}
			for(int j = 0;j < koma[intinputmsuji * 11 + intinputmdan].ypoints.length;j++){
				koma[intinputmsuji * 11 + intinputmdan].ypoints[j] += inputmy;
			}
			g2.fill(koma[intinputmsuji * 11 + intinputmdan]);
			g2.drawPolygon(koma[intinputmsuji * 11 + intinputmdan]);
		}
	}
	
	/**
	 * Runs on each thread that mouseReleased or inputMove starts. It is synchronized on the panel,
	 * so a second thread waits until the first has finished, including its closing play() call.
	 */
	public synchronized void run(){
		// Computer against computer: slide the piece, then apply the move with ph.advance, clear
		// the animation kinds and continue with play(); the branch below is skipped.
		if(ph.selfmode){
		    //駒の移動開始位置から目指す位置へ100分割して移動する
		    for(int k = 0;k < 100;k++){
			    //inputmx,inputmy：移動始点
			    //autodx,autody：移動量の変化量
				inputmx += autodx;
		        inputmy += autody;
		        repaint();
		        try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} //1ミリ秒ごとに移動
		    }
		    ph.advance(move);
		    //指し手の音を鳴らす
		    Sound.playsound();           
		    movingpiece = 0;
		    movinghandC = 0;
		    try {
				play();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    return;
		}
				
		// The computer's move in a human game: the position is changed here directly rather than
		// through advance, and the destination is written only after the slide.
		if(ph.player == computer){
			int m = move.from;
	    	int d = move.to;
	    	byte piecekind = move.piecekind;
	    	boolean promote = move.promote;
	    	byte captured = move.captured;
			//コンピュータが指すとき
			if(ph.turn == black){
				// The turn flips first, before any cell changes.
				ph.turn = white;
			} else {
				ph.turn = black;
			}
			//駒台以外からの盤上での駒移動
			if(m != 0){			
				// Emptying the source before the slide stops paintBanmen from drawing the piece at
				// its origin while autoPicture draws it moving.
				ph.position[m] = 0;
				// A captured piece loses its promotion bit and has its colour bit swapped, so it
				// is counted in the capturer's hand as the unpromoted kind.
				if(captured != 0){
					if((captured & white) != 0){
						if((captured & nari) != 0){
							captured &= ~nari;
						}
						captured = (byte) ((captured ^ white) | black);
						ph.hand[captured]++;			
					} else if((captured & black) != 0){
						if((captured & nari) != 0){
							captured &= ~nari;
						}
						captured = (byte) ((captured ^ black) | white);
						ph.hand[captured]++;
					}
				}	
			}
			//駒台からの場合
			if(m == 0){
				// A drop uses up one piece of that kind from the hand.
				ph.hand[piecekind]--;
			}
			//移動後の成り
			if(promote){
				// The promoted kind is what gets written to the destination after the slide.
				piecekind = (byte) (piecekind | nari);
			}
					
			ph.stage++;
		    
		    //駒を移動するアニメーション
		    for(int k = 0;k < 100;k++){
			    //inputmx,inputmy：移動始点
			    //autodx,autody：移動量の変化量（100分割）
				inputmx += autodx;
		        inputmy += autody;
		        repaint();
		        try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} //1ミリ秒ごとに移動
		    }
	        
	        // Written only after the 100 frames, so the piece appears on its square as the slide
	        // ends.
	        ph.position[d] = piecekind;
		             
	        movingpiece = 0;
	        movinghandC = 0;
	        // After the computer's move the human is to move; the else branch hands the turn to
	        // the computer.
	        ph.player = human;           
		} else {
			ph.player = computer;
		}
		//指し手の音を鳴らす
		Sound.playsound();                 
		repaint();
		
		// play() continues the loop on the same thread while it still holds the panel's lock.
		try {
			play();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	//対戦（コンピュータの着手）
	public void play() throws InterruptedException{
		//現在の局面を棋譜データに保存する
    	createGameData(null,(byte) 0);
    	//千日手なら対局を終える
    	verifyRepetition();
    	// Each turn first records the position and checks for repetition; a stopped game goes no
    	// further.
    	if(!play) return;
		
		//コンピュータ同士の対局
        if(ph.selfmode){
	        if(ph.turn == black){
	            System.out.println("stage:" + ph.stage);
				System.out.println("black");
				moves = new ArrayList<Move>();
				moves = think.getPossibleMoves(ph,moves,false);
			    System.out.println("moves' size:" + moves.size());
				// The evaluation is only printed here, together with the other diagnostics.
				int value = ph.evaluate();
				System.out.println("piece value:" + ph.piece_value);
			    System.out.println("position value:" + ph.position_value);
			    System.out.println("black eval:" + ph.black_eval);
			    System.out.println("white eval:" + ph.white_eval);
			    System.out.println("value:" + value);
			    System.out.println("sigmoid:" + sigmoid(value));
				
				//合法手がなければ後手の勝ち
				if(moves.size() == 0){
					// Black having no legal move ends the game as a win for white.
					String s = "後手の勝ちです";
				    info(s,300,100);
				    play = false;
				} else {	
					// play is cleared before the engine runs, so mouse input is ignored while it
					// thinks and the piece slides.
					play = false; 
					// The player searches a copy, so the shown position is untouched.
					test = ph.copy();
					move = player[0].SelectMove(test);
					//有効な手が返されなかったときは最初の合法手を指す
					if(move.to == 0){
						// A returned move whose destination is 0 is replaced by the first legal
						// move.
						move = moves.get(0);
					}
					inputMove();
				}
	        } else if(ph.turn == white){
	            System.out.println("stage:" + ph.stage);
				System.out.println("white");
				moves = new ArrayList<Move>();
				moves = think.getPossibleMoves(ph,moves,false);
			    System.out.println("moves' size:" + moves.size());
				int value = ph.evaluate();
				System.out.println("piece value:" + ph.piece_value);
			    System.out.println("position value:" + ph.position_value);
			    System.out.println("black eval:" + ph.black_eval);
			    System.out.println("white eval:" + ph.white_eval);
				System.out.println("value:" + value);
				System.out.println("sigmoid:" + sigmoid(value));
				
				//合法手がなければ先手の勝ち
				if(moves.size() == 0){
					String s = "先手の勝ちです";
				    info(s,300,100);
				    play = false;
				} else {	
					play = false; 
					test = ph.copy();
					move = player[1].SelectMove(test);
					//有効な手が返されなかったときは最初の合法手を指す
					if(move.to == 0){
						move = moves.get(0);
					}
					inputMove();
				}
	        }
	    } else {
			//人とコンピュータの対局
	    	if(ph.turn == black){
	    		// Human game with black to move: this only checks whether the human has a legal
	    		// move; otherwise play() ends without choosing one and black's move is left to the
	    		// mouse handlers.
	    		System.out.println("stage:" + ph.stage);
				System.out.println("black");
				moves = new ArrayList<Move>();
				moves = think.getPossibleMoves(ph,moves,false);
			    System.out.println("moves' size:" + moves.size());
				int value = ph.evaluate();
				System.out.println("piece value:" + ph.piece_value);
			    System.out.println("position value:" + ph.position_value);
			    System.out.println("black eval:" + ph.black_eval);
			    System.out.println("white eval:" + ph.white_eval);
			    System.out.println("value:" + value);
			    System.out.println("sigmoid:" + sigmoid(value));
				System.out.println();
				//合法手がなければ先手の負け
				if(moves.size() == 0){
					// The human having no legal move ends the game as a loss.
					String s = "あなたの負けです";
				    info(s,300,100);
				    play = false;
				}
	        } else if(ph.turn == white){
	            System.out.println("stage:" + ph.stage);
				System.out.println("white");
				moves = new ArrayList<Move>();
				moves = think.getPossibleMoves(ph,moves,false);				
				System.out.println("moves' size:" + moves.size());
				int value = ph.evaluate();
				System.out.println("piece value:" + ph.piece_value);
			    System.out.println("position value:" + ph.position_value);
			    System.out.println("black eval:" + ph.black_eval);
			    System.out.println("white eval:" + ph.white_eval);
				System.out.println("value:" + value);
				System.out.println("sigmoid:" + sigmoid(value));
				
				//合法手がなければ後手の負け
				if(moves.size() == 0){
					String s = "負けました";
				    info(s,300,100);
				    play = false;
				} else {	
					play = false; 
					test = ph.copy();
					// White's move comes from player[1], with the same copy and fallback as above.
					move = player[1].SelectMove(test);
					//有効な手が返されなかったときは最初の合法手を指す
					if(move.to == 0){
						move = moves.get(0);
					}
					inputMove();
				}
	        }
	    }    
	}
	
    double sigmoid(double eval){
    	// Squashes an evaluation into 0–1 with a logistic curve: 0 gives 0.5, 100 gives 1 / (1 +
    	// e^-2.73) ≈ 0.939, and negative evaluations give values below 0.5. play() only prints the
    	// result.
    	double v = 0;      //シグモイド関数の値
    	//評価値を0〜1の範囲に収める
	    v = 1 / (1 + Math.pow(Math.E,-0.0273 * eval));
	    return v;
    }
}
