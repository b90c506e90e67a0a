/*
 * Caches search results in a fixed array of 2^20 slots addressed by the low 20 bits of a hash, so
 * positions whose hashes share those bits share a slot.
 */
package Daltatra;

public class Table {
    //転置表
    public Entry table[] = new Entry[1048576];
    
    //探索関数
    //hashvalの下位20ビットで引いたエントリが十分な深さを持つなら返す
    public Entry searchPhase(int hashval,int depth,int alpha,int beta){
        Entry e = null;
        if(table[hashval & 0xFFFFF] != null){
            if(table[hashval & 0xFFFFF].depth >= depth){//深さが今以上かどうかチェック
                    e = table[hashval & 0xFFFFF];
            }
        }
        return e;
    } 
    
    //追加関数
    public void addtoTable(int hashval,int value,int alpha,int beta,int depth,int remain,int turn){
        if(table[hashval & 0xFFFFF] == null){
            Entry e = new Entry();
            e.hashval = hashval;
            e.eval = value;
            if(value <= alpha) e.flag = 1;
            else if(value >= beta) e.flag = 2;
            e.depth = depth;
            e.remain = remain;
            e.turn = turn;
            table[hashval & 0xFFFFF] = e;
        }else{//エントリがすでにある場合、上書きする
            Entry e = table[hashval & 0xFFFFF];
            e.hashval = hashval;
            e.eval = value;
            if(value <= alpha) e.flag = 1;
            else if(value >= beta) e.flag = 2;
            else e.flag = 0;
            
            e.depth = depth;
            e.remain = remain;
            e.turn = turn;
        }
    }
}
