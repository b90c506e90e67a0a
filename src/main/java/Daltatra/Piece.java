/*
 * Shared constants that classes take in by implementing the interface: screen layout values,
 * player types, and the one-byte piece encoding used by Phase's board and hand. A piece code is a
 * colour bit (black 0x10, white 0x20) ORed with a kind from 0x1 to 0xF.
 */
package Daltatra;

/**
 *	駒や盤面などの定数はここに定義されている
 */
public interface Piece {
	int BanmenWidth =700;
	int BanmenHeight=765;
	int BanmenX=325; //盤面が置かれている位置
	int BanmenY=67;
	int BanmenMargin=16;
	int BanmenBroadH=81;
	int BanmenBroadW=74;
	int BanmenLine=1;
	int KomadaiWidth=233;
	int BanmenR=10;
	int LX=300;
	int LY=10;
	int LHeight=900;
	int LWidth=1350;
	byte human=1;
	byte computer=2;
	byte black=0x10;
	byte white=0x20;
	byte empty=0x0;
	/**
	 * to (0x9), narikyo, narikei, narigin, uma (0xE) and ryu (0xF) equal fu, kyo, kei, gin, kaku
	 * and hisya with this bit set. gyoku also equals 0x8.
	 */
	byte nari=0x8;
	byte wall=0x40;
	byte fu=0x1;
	byte kyo=0x2;
	byte kei=0x3;
	byte gin=0x4;
	byte kin=0x5;
	byte kaku=0x6;
	byte hisya=0x7;
	byte gyoku=0x8;
	byte to=0x9;
	byte narikyo=0xa;
	byte narikei=0xb;
	byte narigin=0xc;
	byte uma=0xe;
	byte ryu=0xf;
	/**
	 * Coloured codes run from bfu 0x11 (17) to wryu 0x2F (47), so a byte[48] indexed by code fits
	 * every piece. Hand kinds end at whisya 0x27 (39).
	 */
	byte bfu=black | fu;
	byte bkyo=black | kyo;
	byte bkei=black | kei;
	byte bgin=black | gin;
	byte bkin=black | kin;
	byte bkaku=black | kaku;
	byte bhisya=black | hisya;
	byte bgyoku=black | gyoku;
	byte bto=black | to;
	byte bnarikyo=black | narikyo;
	byte bnarikei=black | narikei;
	byte bnarigin=black | narigin;
	byte buma=black | uma;
	byte bryu=black | ryu;
	byte wfu=white | fu;
	byte wkyo=white | kyo;
	byte wkei=white | kei;
	byte wgin=white | gin;
	byte wkin=white | kin;
	byte wkaku=white | kaku;
	byte whisya=white | hisya;
	byte wgyoku=white | gyoku;
	byte wto=white | to;
	byte wnarikyo=white | narikyo;
	byte wnarikei=white | narikei;
	byte wnarigin=white | narigin;
	byte wuma=white | uma;
	byte wryu=white | ryu;
	int margin=2000;
}
