/*
 * Plays real games in one JVM: each controller comes from Evvira.start on localhost, with the
 * first as server. The tests click buttons and dispatch mouse presses, then wait for state that
 * arrives asynchronously over the sockets. Evvira.mode is static, so all controllers in the run
 * share one player count. Windows are disposed after each test so button searches and frame scans
 * never find an earlier test's windows.
 */
package evvira.view;

import static evvira.TestHelper.findButton;
import static evvira.TestHelper.freePort;
import static evvira.TestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import evvira.Evvira;
import evvira.component.Piece;
import evvira.controll.BController;
import evvira.util.BConst;
import evvira.util.Randomizer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Test;

public class BPanelTest {

	@After
	public void closeWindows() {
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}

	/** ボタンが見えるまで待ってから押す */
	private static void click(BController controller, String text) throws InterruptedException {
		AbstractButton button = findButton(controller.getPanel(), text);
		// Waits first, because the server reply that reveals the button arrives on another thread.
		waitFor(text + "ボタン", () -> button.isVisible());
		button.doClick();
	}

	/** マウスのボタンを押す */
	private static void press(Component component, int x, int y) {
		// dispatchEvent runs the listeners at once on the calling thread, so the selection can be
		// asserted right after.
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}

	/** 2人用: 席につき、外し、開始し、最初の駒が相手の盤に届き、誰も置けなくなると終わり、リセットでロビーに戻る。 */
	@Test
	public void twoPlayerGame() throws Exception {
		String port = String.valueOf(freePort());
		BController host = Evvira.start("太郎", "localhost", port, true, false, false);
		BController guest = Evvira.start("花子", "localhost", port, false, false, false);
		waitFor("二人がログイン", () -> host.getPanel().memberArea.getText().equals("太郎\n花子\n"));

		click(host, "参加");
		click(host, "取消");
		// After cancelling, the host has no seat and the guest's player list is empty.
		waitFor("太郎が席を外す", () -> host.getPlayerSelf() == null && guest.getPlayerList().isEmpty());
		click(host, "参加");
		click(guest, "参加");
		click(host, "開始");
		click(guest, "開始");
		waitFor("ゲーム開始", () -> guest.getStatus().getTurn() == 1 && host.getPanel().myPieces.length == 21);
		// With seat shuffle off, the host, who joined first again, is expected in seat 1.
		assertEquals(1, host.getPlayerNumber());

		// 太郎は1マスの駒だけ、花子は何も持たないことにして、最初の一手の後は二人ともパスする
		host.getPlayerSelf().setPoint(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		guest.getPlayerSelf().setPoint(new int[21]);
		// Slot 0 is the one-cell piece, id 0.
		Piece single = host.getPanel().myPieces[0];
		press(single, 5, 5);
		assertTrue(single.isSelected());
		int cell = BConst.CELL_SIZE;
		// Presses the middle of inner cell (4,4); putPiece centres the piece there, i.e.
		// frame-inclusive (9,9), seat 1's start with two players.
		press(host.getPanel(), BConst.getBoardOffsetX() + 4 * cell + cell / 2, BConst.getBoardOffsetY() + 4 * cell + cell / 2);
		waitFor("花子の盤に駒が届く", () -> guest.getBoard().get(9, 9) == 1);
		assertFalse("置いた駒は駒置き場から消える", single.isVisible());

		// After the first move neither player holds a piece, so the game is expected to end with
		// turn −1.
		waitFor("ゲーム終了", () -> host.getStatus().getTurn() == -1 && guest.getStatus().getTurn() == -1);
		assertTrue(guest.getPanel().chatArea.getText().contains("ゲーム終了しました"));
		click(guest, "リセット");
		// Reset should bring back turn 0, an empty tray and a visible join button.
		waitFor("ロビーに戻る", () -> host.getStatus().getTurn() == 0 && host.getPanel().myPieces.length == 0
				&& findButton(host.getPanel(), "参加").isVisible());
	}

	/** 音のファイルがなくても、ゲームは始まる。 */
	@Test
	public void gameStartsWithoutSound() throws Exception {
		// Both paths are relative to the working directory; the finally block puts the file back
		// even if the test fails.
		Path sound = Paths.get("sound/playstart.wav");
		Path moved = Paths.get("target/playstart.wav");
		Files.move(sound, moved);
		try {
			String port = String.valueOf(freePort());
			BController host = Evvira.start("太郎", "localhost", port, true, false, false);
			BController guest = Evvira.start("花子", "localhost", port, false, false, false);
			click(host, "参加");
			click(guest, "参加");
			click(host, "開始");
			click(guest, "開始");
			waitFor("ゲーム開始", () -> host.getStatus().getTurn() == 1 && guest.getStatus().getTurn() == 1);
		} finally {
			Files.move(moved, sound);
		}
	}

	/** 4人用: 5人目の参加は満席で断られ、席ランダムでも4人に1から4の席が配られ、席のない人は駒なしで20×20の盤を見る。 */
	@Test
	public void fourPlayerSeats() throws Exception {
		Randomizer.initialize();
		String port = String.valueOf(freePort());
		BController[] members = new BController[5];
		// Only the server turns on four players and seat shuffle; the rest join with four players
		// and shuffle off.
		members[0] = Evvira.start("一", "localhost", port, true, true, true);
		for (int i = 1; i < 5; i++) {
			members[i] = Evvira.start("二三四五".substring(i - 1, i), "localhost", port, false, true, false);
		}
		for (BController member : members) {
			waitFor("全員がログイン", () -> member.getPanel().memberArea.getText().equals("一\n二\n三\n四\n五\n"));
		}
		for (int i = 0; i < 4; i++) {
			click(members[i], "参加");
		}
		// 席が埋まったことが届く前に押された参加は、サーバが断る
		waitFor("席が埋まる", () -> members[4].getPlayerList().size() == 4);
		// Clicked without waiting for it to be visible, to send a join that the server must refuse
		// as full.
		findButton(members[4].getPanel(), "参加").doClick();
		waitFor("満席", () -> members[4].getPanel().chatArea.getText().contains("満席です。"));

		for (int i = 0; i < 4; i++) {
			click(members[i], "開始");
		}
		waitFor("ゲーム開始", () -> Arrays.stream(members).allMatch(member -> member.getStatus().getTurn() == 1));
		Set<Integer> seats = new HashSet<Integer>();
		for (int i = 0; i < 4; i++) {
			seats.add(members[i].getPlayerNumber());
		}
		// Even with shuffled seats, the four seated members hold 1 to 4 once each.
		assertEquals(Set.of(1, 2, 3, 4), seats);
		// The fifth member has no seat, so the tray stays empty, while its board is still the
		// four-player size.
		assertEquals(0, members[4].getPanel().myPieces.length);
		assertEquals(20 * 20, members[4].getBoard().getSendString().length());
	}
}
