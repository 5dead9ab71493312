/*
 * Holds one accepted client on the server side, tagged with the id the server gave it. Its own
 * thread feeds each line to server.parseMessage with that id. When the client goes away, it tells
 * every client with an [MR] line built from removeSocket's result, then calls checkReset. The
 * member name stays null until setName is called.
 */
package evvira.network;

import evvira.controll.BServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * サーバ側で1つのクライアントとの接続を受け持つクラスです。
 * 1行が1メッセージです。
 *
 */
public class BServerSocket implements Runnable {

	private int id;
	private String name;
	private BServer server;
	private BufferedReader reader;
	private Writer writer;

	/**
	 * 受け付けたソケットで受信を始めるコンストラクタです。
	 *
	 * @param id クライアントID
	 * @param socket クライアントと接続したソケット
	 * @param server 受信したメッセージを渡すサーバ
	 * @throws IOException ソケットが使えないとき
	 */
	public BServerSocket(int id, Socket socket, BServer server) throws IOException {
		this.id = id;
		this.server = server;
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		new Thread(this).start();
	}

	/**
	 * クライアントIDを取得します。
	 *
	 * @return クライアントID
	 */
	public int getId() {
		return id;
	}

	/**
	 * メンバー名を取得します。
	 *
	 * @return メンバー名
	 */
	public String getName() {
		return name;
	}

	/**
	 * メンバー名をセットします。
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * クライアントへ1行送信します。
	 *
	 * @param data 送信する文字列
	 * @throws IOException 送信できなかったとき
	 */
	public synchronized void send(String data) throws IOException {
		writer.write(data + "\n");
		writer.flush();
	}

	/**
	 * 受信した行をサーバに渡し、接続が切れたら退出を全員に知らせます。
	 */
	@Override
	public void run() {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				server.parseMessage(id, line);
			}
		} catch (IOException e) {}
		// Locking the server object makes removal, the broadcast and the reset check one step
		// relative to other code that locks the same server; BServerTest sees [MR]name followed by
		// [GZ].
		synchronized (server) {
			server.sendAll("[MR]" + server.removeSocket(id));
			server.checkReset(id);
		}
	}
}
