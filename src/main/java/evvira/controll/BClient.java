package evvira.controll;

import evvira.network.BClientSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * クライアント側ネットワークの入り口となるクラスです。
 *
 */
public class BClient {

	private String address;
	private IController ctrl;
	private int port;

	/**
	 * 新しいクライアント・サーバ接続クラスを生成するコンストラクタです。
	 *
	 * @param address サーバのIPアドレス
	 * @param port 接続ポート
	 * @param ctrl 自身を管理するコントローラ
	 */
	public BClient(String address, int port, IController ctrl) {
		this.address = address;
		this.port = port;
		this.ctrl = ctrl;
	}

	/**
	 * サーバに接続します。
	 *
	 * @return サーバソケット接続クラス
	 */
	public BClientSocket connect() {
		Socket socket;

		try {
			// ホスト名を IP アドレスの文字列に
			String host = InetAddress.getByName(address).getHostAddress();

			// ホストが host、ポートが port に接続
			socket = new Socket(host, port);
			return new BClientSocket(socket, ctrl);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {}
		return null;
	}
}
