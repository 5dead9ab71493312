/*
 * Holds the grid of seat numbers, with an outer frame of out-of-board cells, and decides whether a
 * 5×5 piece may be placed. canPut checks each filled cell of the piece: the cell must be empty,
 * must not share an edge with the same seat's pieces, and at least one cell must touch that seat
 * diagonally or cover its start cell. put runs canPut before writing, and checkPut repeats canPut
 * over every unused piece, orientation and offset. The grid size follows Evvira.mode at
 * construction: the tests set it first and get 14×14 for 2 and 20×20 for 4.
 */
package evvira.component;

import evvira.Evvira;
import evvira.util.BConst;

/**
 * 盤面を表し、駒を置けるかどうかを調べるクラスです。
 * 盤の周りにBConst.BOARD_MARGINマスの枠外(BConst.CELL_OUT)があり、
 * 座標はその枠を含めて数えます。
 *
 */
public class Board {

	/** マスの値。[x][y]で、0は空き、1から4はその番号の席の駒 */
	private int[][] cells;

	/**
	 * 今の人数に合わせた空の盤面を生成するコンストラクタです。
	 */
	public Board() {
		// Inner size plus the frame on both sides; with the margin of 5 that the tests'
		// coordinates use, four players give 20 + 2×5 = 30.
		int length = BConst.getBoardSize() + BConst.BOARD_MARGIN * 2;
		cells = new int[length][length];
		for (int x = 0; x < length; x++) {
			for (int y = 0; y < length; y++) {
				// Java zero-fills the array, so inner cells start empty and only the frame needs a
				// value.
				if (!isInside(x) || !isInside(y)) {
					cells[x][y] = BConst.CELL_OUT;
				}
			}
		}
	}

	/**
	 * 枠を含めた座標が盤の内側かどうかを返します。
	 */
	private boolean isInside(int position) {
		return position >= BConst.BOARD_MARGIN && position < BConst.BOARD_MARGIN + BConst.getBoardSize();
	}

	/**
	 * マスの値を取得します。
	 *
	 * @param x 枠を含めたX座標
	 * @param y 枠を含めたY座標
	 * @return マスの値
	 */
	public int get(int x, int y) {
		return cells[x][y];
	}

	/**
	 * マスの値をセットします。
	 *
	 * @param x 枠を含めたX座標
	 * @param y 枠を含めたY座標
	 * @param value マスの値
	 */
	public void set(int x, int y, int value) {
		cells[x][y] = value;
	}

	/**
	 * 席の最初の駒が覆うマスを返します。
	 *
	 * @param playerNumber 席の番号(1から)
	 * @return 枠を含めた{X座標, Y座標}
	 */
	public int[] getStartCell(int playerNumber) {
		// Last inner index including the frame, e.g. 5 + 20 − 1 = 24 for four players.
		int last = BConst.BOARD_MARGIN + BConst.getBoardSize() - 1;
		if (Evvira.mode == BConst.TWO) {
			// Seat 1 starts at inner (4,4); any other seat at inner (9,9).
			int position = BConst.BOARD_MARGIN + (playerNumber == 1 ? 4 : 9);
			return new int[] {position, position};
		}
		// 4人用は1が左上、2が右上、3が右下、4が左下の角
		int x = (playerNumber == 2 || playerNumber == 3) ? last : BConst.BOARD_MARGIN;
		// Seat 3, for example, gets (last, last), the bottom-right corner.
		int y = (playerNumber >= 3) ? last : BConst.BOARD_MARGIN;
		return new int[] {x, y};
	}

	/**
	 * 駒を置けるかどうかを返します。
	 * 駒のマスがすべて空きで、自分の駒と辺で接さず、自分の駒と角で接するか自分の開始マスを覆えば置けます。
	 *
	 * @param playerNumber 席の番号
	 * @param piece 駒
	 * @param x 駒の5×5の左上の、枠を含めたX座標
	 * @param y 駒の5×5の左上の、枠を含めたY座標
	 * @return 置ければtrue
	 */
	public boolean canPut(int playerNumber, Piece piece, int x, int y) {
		int[] start = getStartCell(playerNumber);
		boolean corner = false;
		for (int i = 0; i < BConst.PIECE_SIZE; i++) {
			for (int j = 0; j < BConst.PIECE_SIZE; j++) {
				// The shape is indexed [row][column], so j is the y offset and i the x offset.
				if (!piece.getCells()[j][i]) {
					continue;
				}
				int px = x + i;
				int py = y + j;
				// Frame cells are rejected here. The tests show a piece reaching into the frame
				// fails, and this happens before any neighbour is read.
				if (cells[px][py] != 0) {
					return false;
				}
				// Only the same seat's pieces forbid edge contact; other seats may touch.
				if (cells[px - 1][py] == playerNumber || cells[px + 1][py] == playerNumber
						|| cells[px][py - 1] == playerNumber || cells[px][py + 1] == playerNumber) {
					return false;
				}
				// No early return: the remaining cells must still pass the two rejecting checks
				// above.
				if (cells[px - 1][py - 1] == playerNumber || cells[px + 1][py - 1] == playerNumber
						|| cells[px - 1][py + 1] == playerNumber || cells[px + 1][py + 1] == playerNumber
						|| (px == start[0] && py == start[1])) {
					corner = true;
				}
			}
		}
		// A shape that touches nothing diagonally and misses the start cell is refused.
		return corner;
	}

	/**
	 * 置ければ駒を置きます。置けなければ何も変えません。
	 *
	 * @param playerNumber 席の番号
	 * @param piece 駒
	 * @param x 駒の5×5の左上の、枠を含めたX座標
	 * @param y 駒の5×5の左上の、枠を含めたY座標
	 * @return 置けたらtrue
	 */
	public boolean put(int playerNumber, Piece piece, int x, int y) {
		// The whole piece is checked before any write, so a refused move leaves the grid
		// unchanged.
		if (!canPut(playerNumber, piece, x, y)) {
			return false;
		}
		for (int i = 0; i < BConst.PIECE_SIZE; i++) {
			for (int j = 0; j < BConst.PIECE_SIZE; j++) {
				if (piece.getCells()[j][i]) {
					cells[x + i][y + j] = playerNumber;
				}
			}
		}
		return true;
	}

	/**
	 * 手持ちの駒のどれかを、どこかに、どれかの向きで置けるかどうかを返します。
	 *
	 * @param playerNumber 席の番号
	 * @param points 駒ごとの残りマス数。0は使用済み
	 * @return 置ける駒があればtrue
	 */
	public boolean checkPut(int playerNumber, int[] points) {
		// Index is the piece id; counts of zero or less mean the piece is used.
		for (int id = 0; id < points.length; id++) {
			if (points[id] <= 0) {
				continue;
			}
			Piece piece = new Piece(id);
			// 4回回し、裏返してもう4回回す
			for (int k = 0; k < 8; k++) {
				// The window starts at 0 so a piece's empty rows can hang over the frame while its
				// filled cells sit on the edge.
				for (int x = 0; x <= cells.length - BConst.PIECE_SIZE; x++) {
					for (int y = 0; y <= cells.length - BConst.PIECE_SIZE; y++) {
						if (canPut(playerNumber, piece, x, y)) {
							return true;
						}
					}
				}
				piece.rotate();
				// Four rotations bring the shape back to where it began, so flipping after k = 3
				// makes k = 4 to 7 the mirrored orientations.
				if (k == 3) {
					piece.flip();
				}
			}
		}
		return false;
	}

	/**
	 * 盤面を送信用文字列として返します。1マス1桁で、行ごとに並べます。
	 *
	 * @return 送信用文字列
	 */
	public String getSendString() {
		// Only inner cells, row by row, so a cell's index is y × size + x, e.g. inner (3,1) on a
		// 20-wide board is character 23.
		StringBuffer sb = new StringBuffer();
		for (int y = 0; y < BConst.getBoardSize(); y++) {
			for (int x = 0; x < BConst.getBoardSize(); x++) {
				sb.append(cells[x + BConst.BOARD_MARGIN][y + BConst.BOARD_MARGIN]);
			}
		}
		return sb.toString();
	}
}
