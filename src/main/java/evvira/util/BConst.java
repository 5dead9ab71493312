/*
 * Holds the drawing constants for the board: cell and window sizes and a table of colours by code.
 * The getters choose board size and offsets from Evvira.mode, using the small two-player layout
 * when the mode equals TWO and the larger layout for any other value.
 */
package evvira.util;

import evvira.Evvira;

import java.awt.Color;

/**
 * ブロックス用の定数を定義するクラス
 */
public class BConst {
  public static final int FOUR = 4;

  public static final int TWO = 2;

  // 枠数
  public static final int BOARD_MARGIN = 5;

  // 枠外 PIECEの枠
  public static final int CELL_OUT = 5;

  // 置かれた盤面と駒のサイズ
  public static final int PIECE_SIZE = 5;

  // セル縦横サイズ
  public static final int CELL_SIZE = 20;

  // 小さめのセル サイドパネルの盤面用
  public static final int CELL_SIZE_OTHER = 5;

  // 小さめのセル 駒置き場用
  public static final int CELL_SIZE_STOCK = 10;

  // 色とコードの対応
  public static final Color[] colors = {
      Color.BLACK, Color.RED, Color.BLUE, Color.ORANGE, Color.GREEN,
  };

  // ウィンドウサイズ
  public static final int WINDOW_HEIGHT = 600;
  public static final int WINDOW_WIDTH = 800;

  // 置く場所いろいろ
  /**
   * ボードのX方向のオフセットを取得するメソッド
   * @return X方向のオフセット
   */
  public static final int getBoardOffsetX() {
    int offset;
    // In two-player mode the board sits further right and lower on screen, which suits the smaller
    // board.
    if (Evvira.mode == TWO) {
      offset = 260;
    } else {
      offset = 208;
    }
    return offset;
  }

  /**
   * ボードのY方向のオフセットを取得するメソッド
   * @return Y方向のオフセット
   */
  public static final int getBoardOffsetY() {
    int offset;
    if (Evvira.mode == TWO) {
      offset = 100;
    } else {
      offset = 57;
    }
    return offset;
  }

  /**
   * パネルサイズ
   * @return　数値
   */
  public static final int getBoardPanelSize() {
    // The panel is 14 × 20 = 280 pixels wide in two-player mode and 20 × 20 = 400 otherwise.
    return getBoardSize() * CELL_SIZE;
  }

  /**
   * ボードの大きさを返す
   * @return ボードの横幅
   */
  public static final int getBoardSize() {
    int size;
    // The board is square; this value is the cell count on each side.
    if (Evvira.mode == TWO) {
      size = 14;
    } else {
      size = 20;
    }
    return size;
  }
}
