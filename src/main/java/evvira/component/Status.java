package evvira.component;

/**
 * ゲームの状態を表すクラスです。
 *
 */
public class Status {

	/** 手番のプレイヤー番号(1から) */
	private int player;
	/** ターン数。ゲーム前は0、終了後は-1 */
	private int turn;

	/**
	 * 手番のプレイヤー番号を取得します。
	 *
	 * @return 手番のプレイヤー番号
	 */
	public int getPlayer() {
		return player;
	}

	/**
	 * 手番のプレイヤー番号をセットします。
	 */
	public void setPlayer(int player) {
		this.player = player;
	}

	/**
	 * ターン数を取得します。
	 *
	 * @return ターン数
	 */
	public int getTurn() {
		return turn;
	}

	/**
	 * ターン数をセットします。
	 */
	public void setTurn(int turn) {
		this.turn = turn;
	}

	/**
	 * 送信用に、プレイヤー番号とターン数をタブ区切りで返します。
	 *
	 * @return 送信用文字列
	 */
	@Override
	public String toString() {
		return player + "\t" + turn;
	}
}
