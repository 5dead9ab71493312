/*
 * Starts a real BServer on a free port and talks to it through plain sockets with the line
 * protocol, each client logging in with [MJ]name. The test asserts the exact order of lines each
 * client receives: the login replies, the chat broadcast, a seat join, and a seated member
 * leaving. It ends with a new login whose member list no longer holds the one who left.
 */
package evvira.controll;

import static evvira.TestHelper.freePort;
import static org.junit.Assert.assertEquals;

import evvira.Evvira;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BServerTest {

	/** 本物のソケットでサーバにつなぐ試験用のクライアント */
	private static class Client {
		Socket socket;
		BufferedReader reader;
		Writer writer;

		Client(int port, String name) throws Exception {
			// サーバは別スレッドで待ち受けを始めるので、つながるまで試す
			for (int i = 0; socket == null; i++) {
				try {
					socket = new Socket("localhost", port);
				} catch (IOException e) {
					if (i == 100) {
						throw e;
					}
					Thread.sleep(50);
				}
			}
			// A 5-second read timeout makes a missing line fail the test with an exception instead
			// of hanging.
			socket.setSoTimeout(5000);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			send("[MJ]" + name);
		}

		void send(String line) throws IOException {
			writer.write(line + "\n");
			writer.flush();
		}

		String next() throws IOException {
			return reader.readLine();
		}
	}

	/** ログインの返事、全員へのチャット、席についた人の退出、その後のログインのメンバー一覧。 */
	@Test
	public void loginChatAndLeave() throws Exception {
		Evvira.mode = 4;
		int port = freePort();
		new BServer(port, false);

		Client taro = new Client(port, "太郎");
		assertEquals("[MS]", taro.next());
		assertEquals("[MJ]太郎", taro.next());
		assertEquals("[PS]", taro.next());
		assertEquals("[SS]0\t0", taro.next());
		assertEquals("[BS]" + "0".repeat(400), taro.next());

		Client hanako = new Client(port, "花子");
		// [MS] lists members already logged in, each followed by a tab, not including the
		// newcomer.
		assertEquals("[MS]太郎\t", hanako.next());
		assertEquals("[MJ]花子", taro.next());

		taro.send("[CH]【太郎】こんにちは");
		assertEquals("[CH]【太郎】こんにちは", taro.next());
		// Hanako's own login replies are still queued ahead of the chat and are read and dropped.
		hanako.next(); // [MJ]花子
		hanako.next(); // [PS]
		hanako.next(); // [SS]
		hanako.next(); // [BS]
		assertEquals("[CH]【太郎】こんにちは", hanako.next());

		hanako.send("[PJ]花子");
		// The first 21 numbers, separated by ",,", match the piece sizes checked in BoardTest, and
		// the name comes last.
		assertEquals("[PJ]" + "1,,2,,3,,3,,4,,4,,4,,4,,4,,5,,5,,5,,5,,5,,5,,5,,5,,5,,5,,5,,5,,1,,0,,花子", taro.next());
		hanako.socket.close();
		assertEquals("[MR]花子", taro.next());
		assertEquals("[GZ]", taro.next());

		Client jiro = new Client(port, "次郎");
		// The member who left is gone, so only Taro is listed.
		assertEquals("[MS]太郎\t", jiro.next());
	}
}
