package evvira.controll;

/**
 * CPUやネットワーククラスのインターフェース
 */
public interface IController {
  /**
   * 終了時などに通信遮断したい際に呼び出されるメソッド
   */
  public void disconnect();

  /**
   * メッセージ受信時に呼び出せるメソッド
   * 
   * @param data
   *            受け取ったメッセージ
   */
  public void receive(String data);

  /**
   * メッセージ送信時に呼び出せるメソッド
   * 
   * @param message
   *            送信したいメッセージ
   */
  public void send(String message);
}
