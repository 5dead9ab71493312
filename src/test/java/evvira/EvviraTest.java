/*
 * Starts the program from its start dialog the way a user would: it replaces the port, chooses
 * server, and logs in with the name left empty. It then waits until some main window's member list
 * holds exactly the default name.
 */
package evvira;

import static evvira.TestHelper.findButton;
import static evvira.TestHelper.freePort;
import static evvira.TestHelper.waitFor;

import evvira.view.BFrame;
import evvira.view.BStartDialog;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JTextField;

import org.junit.Test;

public class EvviraTest {

	/** サーバを選び名前を空のままログインすると、既定の名前でメインウィンドウのメンバー一覧に載る。 */
	@Test
	public void hostFromStartDialog() throws Exception {
		BStartDialog dialog = new BStartDialog();
		for (Component component : dialog.getContentPane().getComponents()) {
			// The port field is found by its preset text and given a free port so parallel or
			// repeated runs do not collide.
			if (component instanceof JTextField && ((JTextField) component).getText().equals("5555")) {
				((JTextField) component).setText(String.valueOf(freePort()));
			}
		}
		findButton(dialog, "サーバ").doClick();
		findButton(dialog, "ログイン").doClick();

		waitFor("メンバー一覧に既定の名前", () -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof BFrame && ((BFrame) frame).panel.memberArea.getText().equals("地獄極楽丸\n")) {
					return true;
				}
			}
			return false;
		});
	}
}
