/*
 * Tests Board's rules mostly with the one-cell piece, whose only filled cell is the shape's
 * centre: a top-left of (x, y) covers frame-inclusive cell (x+2, y+2). Each test sets Evvira.mode
 * before new Board, since the grid size depends on it. The last test checks that the 21 shapes
 * have the expected cell counts and stay distinct in every orientation.
 */
package evvira.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evvira.Evvira;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class BoardTest {

	/** 1マスの駒。中央(2,2)が埋まるので、左上を(x-2, y-2)にするとマス(x, y)に置ける */
	private static final Piece SINGLE = new Piece(0);

	/** 4人用: 最初の駒は角、その後は角でだけ自分の駒に接し、空いた盤の内側にだけ置ける。 */
	@Test
	public void placementRulesFourPlayers() {
		Evvira.mode = 4;
		Board board = new Board();

		// (8,8) covers (10,10), which is not seat 1's start (5,5).
		assertFalse("最初の駒が開始マスを覆わない", board.put(1, SINGLE, 8, 8));
		assertTrue(board.put(1, SINGLE, 3, 3));
		assertEquals(1, board.get(5, 5));
		// Top-left 22 covers column 24, the last inner column of a 20×20 board.
		assertTrue("2は右上", board.put(2, SINGLE, 22, 3));
		assertTrue("3は右下", board.put(3, SINGLE, 22, 22));

		String before = board.getSendString();
		assertFalse("辺で接する", board.put(1, SINGLE, 4, 3));
		assertFalse("自分の駒に接しない", board.put(1, SINGLE, 8, 8));
		// Covers (23,6), diagonal only to seat 2's piece at (24,5), so seat 1 has no corner of its
		// own.
		assertFalse("他の席の角は数えない", board.put(1, SINGLE, 21, 4));
		assertEquals("置けなければ何も変えない", before, board.getSendString());
		// Covers (6,6), diagonal to seat 1's piece at (5,5).
		assertTrue("角で接する", board.put(1, SINGLE, 4, 4));
		assertFalse("埋まったマス", board.put(1, SINGLE, 4, 4));

		Piece line = new Piece(10);
		// The vertical line in column 2 covers rows 22 to 26, past the last inner row 24.
		assertFalse("盤の外にはみ出す", board.put(4, line, 3, 22));
		line.rotate();
		// Now horizontal in row 2, so it covers x 3 to 7 at y 24, and x 3 and 4 are frame.
		assertFalse("横にしてもはみ出す", board.put(4, line, 3, 22));
		line.rotate();
		// Vertical again, covering column 5, rows 20 to 24, which includes seat 4's start (5,24).
		assertTrue(board.put(4, line, 3, 20));
	}

	/** 2人用: 14×14で、最初の駒は1が(4, 4)、2が(9, 9)を覆う。 */
	@Test
	public void firstPieceTwoPlayers() {
		Evvira.mode = 2;
		Board board = new Board();

		assertEquals(14 * 14, board.getSendString().length());
		// (3,3) covers (5,5), the board's corner, which is not a start cell with two players.
		assertFalse("角は開始マスでない", board.put(1, SINGLE, 3, 3));
		// (12,12) covers (14,14), seat 2's start, not seat 1's.
		assertFalse("相手の開始マス", board.put(1, SINGLE, 12, 12));
		assertTrue(board.put(1, SINGLE, 7, 7));
		assertTrue(board.put(2, SINGLE, 12, 12));
	}

	/** 手持ちのどれかが置ければtrue、何も置けなければfalse。 */
	@Test
	public void checkPut() {
		Evvira.mode = 2;
		Board board = new Board();
		int[] all = {1, 2, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};

		assertTrue(board.checkPut(1, all));
		// All-zero counts make checkPut skip every piece.
		assertFalse("手持ちがない", board.checkPut(1, new int[21]));
		// Seat 1 has no piece yet, so covering its start (9,9) was its only way in.
		board.set(9, 9, 2);
		assertFalse("開始マスがふさがれた", board.checkPut(1, all));
	}

	/** 送信用文字列は1マス1桁、行ごとで、[BS]の読み方 (y * 大きさ + x) で元のマスに戻る。 */
	@Test
	public void sendString() {
		Evvira.mode = 4;
		Board board = new Board();
		// Inner (3,1) plus the frame of 5; in the string it sits at 1 × 20 + 3.
		board.set(3 + 5, 1 + 5, 2);
		board.set(19 + 5, 19 + 5, 4);

		String sent = board.getSendString();
		assertEquals(400, sent.length());
		assertEquals('2', sent.charAt(1 * 20 + 3));
		assertEquals('4', sent.charAt(19 * 20 + 19));
		assertEquals("24", sent.replace("0", ""));
	}

	/** 21個の駒はサーバが配るマス数を持ち、回しても裏返しても互いに重ならない。 */
	@Test
	public void shapes() {
		int[] sizes = {1, 2, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
		Set<String> seen = new HashSet<String>();
		for (int id = 0; id < 21; id++) {
			Piece piece = new Piece(id);
			Set<String> orientations = new HashSet<String>();
			for (int k = 0; k < 8; k++) {
				orientations.add(normalize(piece.getCells()));
				piece.rotate();
				if (k == 3) {
					piece.flip();
				}
			}
			for (String orientation : orientations) {
				// A limit of −1 keeps trailing empty parts, so the number of parts minus one is
				// the number of '#'.
				assertEquals("駒" + id, sizes[id], orientation.split("#", -1).length - 1);
				// One set shared by all pieces makes any orientation that matches another piece's
				// fail; repeats within one piece were already merged by its own set.
				assertTrue("駒" + id + "は他の駒と同じ形", seen.add(orientation));
			}
		}
	}

	/** 埋まったマスを左上に寄せた形を文字列にする */
	private static String normalize(boolean[][] cells) {
		// Starting at 5 works because every shape has its centre filled, so both values always
		// shrink.
		int top = 5;
		int left = 5;
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 5; x++) {
				if (cells[y][x]) {
					top = Math.min(top, y);
					left = Math.min(left, x);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		// Rows and columns before the first filled ones are dropped; each row ends with '/'.
		for (int y = top; y < 5; y++) {
			for (int x = left; x < 5; x++) {
				sb.append(cells[y][x] ? '#' : '.');
			}
			sb.append('/');
		}
		return sb.toString();
	}
}
