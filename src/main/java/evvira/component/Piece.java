package evvira.component;

import evvira.util.BConst;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * 駒を表すクラスです。駒置き場に並べる部品でもあります。
 * 形は5×5のマスで持ち、中央のマスはどの駒でも埋まっています。
 *
 */
public class Piece extends JComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * 21種類の駒の形です。5行を空白で区切り、#が埋まったマスです。
	 * 並びはサーバが配るマス数 {1, 2, 3, 3, 4, 4, 4, 4, 4, 5, …, 5} の順です。
	 */
	private static final String[] SHAPES = {
		"..... ..... ..#.. ..... .....", // 1マス
		"..... ..... ..#.. ..#.. .....", // 2マス
		"..... ..#.. ..#.. ..#.. .....", // 3マス 直線
		"..... ..#.. ..##. ..... .....", // 3マス 曲がり
		"..#.. ..#.. ..#.. ..#.. .....", // 4マス I
		"..... ..... ..##. ..##. .....", // 4マス O
		"..... .###. ..#.. ..... .....", // 4マス T
		"..... ..#.. ..#.. ..##. .....", // 4マス L
		"..... ..##. .##.. ..... .....", // 4マス S
		"..... ..##. .##.. ..#.. .....", // 5マス F
		"..#.. ..#.. ..#.. ..#.. ..#..", // 5マス I
		"..#.. ..#.. ..#.. ..##. .....", // 5マス L
		"..#.. ..#.. .##.. .#... .....", // 5マス N
		"..... ..##. ..##. ..#.. .....", // 5マス P
		"..... .###. ..#.. ..#.. .....", // 5マス T
		"..... .#.#. .###. ..... .....", // 5マス U
		"..#.. ..#.. ..### ..... .....", // 5マス V
		"..... .#... .##.. ..##. .....", // 5マス W
		"..... ..#.. .###. ..#.. .....", // 5マス X
		"..#.. .##.. ..#.. ..#.. .....", // 5マス Y
		"..... .##.. ..#.. ..##. .....", // 5マス Z
	};

	/** 駒置き場での1マスの大きさ(ピクセル) */
	public int size = BConst.CELL_SIZE_STOCK;

	private int id;
	/** 形。[y][x]が埋まったマスならtrue */
	private boolean[][] cells = new boolean[BConst.PIECE_SIZE][BConst.PIECE_SIZE];
	private boolean selected;

	/**
	 * 新しいPieceを生成するコンストラクタです。
	 *
	 * @param id 駒の番号(0から20)
	 */
	public Piece(int id) {
		this.id = id;
		for (int y = 0; y < BConst.PIECE_SIZE; y++) {
			for (int x = 0; x < BConst.PIECE_SIZE; x++) {
				cells[y][x] = SHAPES[id].charAt(y * 6 + x) == '#';
			}
		}
	}

	/**
	 * 駒の番号を取得します。
	 *
	 * @return 駒の番号
	 */
	public int getId() {
		return id;
	}

	/**
	 * 形を取得します。[y][x]が埋まったマスならtrueです。
	 *
	 * @return 形
	 */
	public boolean[][] getCells() {
		return cells;
	}

	/**
	 * 選ばれているかどうかを取得します。
	 *
	 * @return 選ばれていればtrue
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * 選ばれているかどうかをセットします。
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}

	/**
	 * 時計回りに90度回します。
	 */
	public void rotate() {
		boolean[][] turned = new boolean[BConst.PIECE_SIZE][BConst.PIECE_SIZE];
		for (int y = 0; y < BConst.PIECE_SIZE; y++) {
			for (int x = 0; x < BConst.PIECE_SIZE; x++) {
				turned[y][x] = cells[BConst.PIECE_SIZE - 1 - x][y];
			}
		}
		cells = turned;
		repaint();
	}

	/**
	 * 左右を裏返します。
	 */
	public void flip() {
		for (boolean[] row : cells) {
			for (int x = 0; x < BConst.PIECE_SIZE / 2; x++) {
				boolean tmp = row[x];
				row[x] = row[BConst.PIECE_SIZE - 1 - x];
				row[BConst.PIECE_SIZE - 1 - x] = tmp;
			}
		}
		repaint();
	}

	/**
	 * 駒を前景色で描きます。選ばれている駒は背景を塗ります。
	 */
	@Override
	protected void paintComponent(Graphics g) {
		if (selected) {
			g.setColor(Color.LIGHT_GRAY);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		for (int y = 0; y < BConst.PIECE_SIZE; y++) {
			for (int x = 0; x < BConst.PIECE_SIZE; x++) {
				if (cells[y][x]) {
					g.setColor(getForeground());
					g.fillRect(x * size, y * size, size, size);
					g.setColor(Color.WHITE);
					g.drawRect(x * size, y * size, size, size);
				}
			}
		}
	}
}
