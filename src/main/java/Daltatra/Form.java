package Daltatra;

/**
 *	局面の形を表すクラスが実装する
 */
public interface Form {
}
