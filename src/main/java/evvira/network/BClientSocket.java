/*
 * Wraps a connected client socket in UTF-8 line streams and starts a thread in the constructor
 * that passes each received line to the controller's receive method. When the stream ends or
 * fails, that thread calls disconnect. send is synchronized so lines sent from different threads
 * are written and flushed whole.
 */
package evvira.network;

import evvira.controll.IController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * クライアント側でサーバとの接続を受け持つクラスです。
 * 1行が1メッセージです。
 *
 */
public class BClientSocket implements Runnable {

	private IController ctrl;
	private BufferedReader reader;
	private Writer writer;

	/**
	 * 接続済みのソケットで受信を始めるコンストラクタです。
	 *
	 * @param socket サーバと接続したソケット
	 * @param ctrl 受信したメッセージを渡すコントローラ
	 * @throws IOException ソケットが使えないとき
	 */
	public BClientSocket(Socket socket, IController ctrl) throws IOException {
		this.ctrl = ctrl;
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		// Started after both streams are assigned, so run never sees them unset; receive may be
		// called before the constructor returns.
		new Thread(this).start();
	}

	/**
	 * サーバへ1行送信します。
	 *
	 * @param message 送信する文字列
	 * @throws IOException 送信できなかったとき
	 */
	public synchronized void send(String message) throws IOException {
		writer.write(message + "\n");
		writer.flush();
	}

	/**
	 * 受信した行をコントローラに渡し、接続が切れたらコントローラに知らせます。
	 */
	@Override
	public void run() {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				ctrl.receive(line);
			}
		} catch (IOException e) {}
		// The empty catch means disconnect runs both at end of stream and after a read error.
		ctrl.disconnect();
	}
}
