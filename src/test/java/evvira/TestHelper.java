/*
 * Shared helpers for the GUI and socket tests: picking a free port, polling a condition with a
 * deadline, and finding a button by its label anywhere in a component tree.
 */
package evvira;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;

/**
 * テストで使う待ち合わせと画面操作です。
 */
public class TestHelper {

	/** 空いているポート番号を返します。 */
	public static int freePort() throws IOException {
		// Port 0 lets the OS pick a free port; try-with-resources closes the socket so the caller
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** 条件が成り立つまで最大10秒待ちます。 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// 200 polls 50 ms apart give about 10 seconds; the check comes before the sleep, so an
		// already true condition returns at once.
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("待っても成り立たない: " + what);
	}

	/** 文字でボタンを探します。見つからなければnullです。 */
	public static AbstractButton findButton(Container container, String text) {
		// Depth-first search in component order: a matching button is returned before its own
		// children are searched, and the first match wins.
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && ((AbstractButton) component).getText().equals(text)) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton found = findButton((Container) component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
