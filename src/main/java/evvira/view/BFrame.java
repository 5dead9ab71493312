/*
 * Main window: the constructor places a BPanel wired to the controller as the content pane, sizes
 * it from BConst and shows it at once, and closing it exits the JVM. Evvira.start builds it before
 * connecting, and refreash simply repaints.
 */
package evvira.view;

import evvira.controll.BController;
import evvira.util.BConst;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * ゲームのメインウィンドウです。
 *
 */
public class BFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/** 盤面やチャットを並べるパネル */
	public BPanel panel;

	/**
	 * メインウィンドウを作って表示するコンストラクタです。
	 *
	 * @param controller 操作を渡すコントローラ
	 */
	public BFrame(BController controller) {
		setTitle("ブロックス");
		// ウィンドウを閉じたらプログラムを終える
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		panel = new BPanel(controller);
		setContentPane(panel);
		setBounds(100, 100, BConst.WINDOW_WIDTH, BConst.WINDOW_HEIGHT);
		setVisible(true);
	}

	/**
	 * 画面を描き直します。
	 */
	public void refreash() {
		repaint();
	}
}
