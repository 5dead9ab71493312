package evvira.util;

import java.util.Random;

public class Randomizer {
  /** 唯一のインスタンス */
  private static Randomizer instance;

  /**
   * int型の乱数。
   * 
   * @param i 範囲の長さ
   * @return 乱数
   */
  public static int getNext(int i) {
    return instance.r.nextInt(i);
  }

  /**
   * 初期化。シードをランダムに取得する。
   * 
   * @return 設定したシード
   */
  public static long initialize() {
    long seed = new Random().nextLong();
    return initialize(seed);
  }

  /**
   * 初期化。シードを設定する。
   * 
   * @param seed　設定するシード
   * @return　設定したシード
   */
  public static long initialize(long seed) {
    instance = new Randomizer(seed);
    return seed;
  }

  /**
   * 乱択配列を返す
   * 
   * @param size 配列サイズ
   * @return 配列
   */
  public static int[] shuffle(int size) {
    int[] rnd = new int[size];
    for (int i = 0; i < size; i++) {
      rnd[i] = i;
    }
    for (int i = 0; i < size; i++) {
      int tmp = rnd[i];
      int r = i + getNext(size - i);
      rnd[i] = rnd[r];
      rnd[r] = tmp;
    }
    return rnd;
  }

  /** 内部的に乱数を発生させるインスタンス */
  private Random r;

  /**
   * コンストラクタ
   * 
   * @param seed シード
   */
  private Randomizer(long seed) {
    r = new Random(seed);
  }
}
