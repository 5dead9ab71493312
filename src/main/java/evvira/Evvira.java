package evvira;

import evvira.controll.BController;
import evvira.util.Randomizer;
import evvira.view.BFrame;
import evvira.view.BStartDialog;

/**
 * ブロックスを起動するクラスです。
 *
 */
public class Evvira {

	/**
	 * 遊ぶ人数です。2か4が入ります。
	 */
	public static int mode;

	/**
	 * 乱数を初期化し、開始ダイアログを開きます。
	 *
	 * @param args 使いません
	 */
	public static void main(String[] args) {
		Randomizer.initialize();
		new BStartDialog();
	}

	/**
	 * 開始ダイアログの内容でゲームを始めます。
	 *
	 * @param name 自分の名前
	 * @param address サーバのアドレス
	 * @param port ポート番号の文字列
	 * @param server サーバになるかどうか
	 * @param modeFour 4人でやるのかどうか
	 * @param sheetShuffle 席をランダムにするかどうか
	 * @return 作ったコントローラ
	 */
	public static BController start(String name, String address, String port, boolean server, boolean modeFour, boolean sheetShuffle) {
		int portNumber = Integer.parseInt(port);
		BController controller;

		if (server) {
			controller = new BController(portNumber, name, modeFour, sheetShuffle);
		} else {
			controller = new BController(address, portNumber, name, modeFour);
		}
		// サーバからの返事はウィンドウに書かれるので、接続の前にウィンドウを作る。
		controller.setFrame(new BFrame(controller));
		controller.makeClientSocket();
		return controller;
	}
}
