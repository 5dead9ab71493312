package evvira.component;

/**
 * ブロックの形状やピース数などの情報を持つPlayerクラスです。
 *
 */
public class Player {

	/**
	 * Wire order is 21 piece values, then id, then status, then name, joined by ",,";
	 * getSendString and Player(String[]) must change together.
	 */
	private int id;
	private String name;
	private int[] points;
	private int playerStatus;

	/**
	 * 新しいPlayerを生成するコンストラクタです。
	 *
	 * @param id プレイヤーID
	 * @param points ピースの残り個数リスト
	 * @param name プレイヤー名
	 * @param playerStatus プレイヤー状態
	 */
	public Player(int id, int[] points, String name, int playerStatus) {
		this.id = id;
		this.points = points;
		this.name = name;
		this.playerStatus = playerStatus;
	}

	/**
	 * 文字列の配列を受け取り、Playerを生成するコンストラクタです。
	 *　このコンストラクタは{@link Player#getSendString()}の逆操作です。
	 *
	 * @param info 文字列配列
	 * @see Player#getSendString()
	 */
	public Player(String[] info) {
		int[] points = new int[21];

		for (int i = 0; i < 21; i++) {
			points[i] = Integer.parseInt(info[i]);
		}
		this.points = points;
		this.id = Integer.parseInt(info[21]);
		this.playerStatus = Integer.parseInt(info[22]);
		this.name = info[23];
	}

	/**
	 * プレイヤーIDを取得します。
	 *
	 * @return プレイヤーID
	 */
	public int getId() {
		return id;
	}

	/**
	 * プレイヤー名を取得します。
	 *
	 * @return プレイヤー名
	 */
	public String getName() {
		return name;
	}

	/**
	 * 自分に残されたピースのコマ点を返します。
	 *
	 * @return 自分に残されたピースのコマ点
	 */
	public int[] getPoint() {
		return points;
	}

	/**
	 * プレイヤー状態を取得します。
	 *
	 * @return プレイヤー状態
	 */
	public int getPlayerStatus() {
		return playerStatus;
	}

	/**
	 * ピースのコマ点の合計を返します。
	 *
	 * @return ピースのコマ点の合計
	 */
	public int getPointCount() {
		int point = 0;
		for (int i = 0 ; i < 21; i++) {
			point += this.points[i];
		}
		return point;
	}

	/**
	 * プレイヤー名をセットします。
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * ピースの残り個数リストをセットします。
	 */
	public void setPoint(int[] points) {
		this.points = points;
	}

	/**
	 * プレイヤー状態をセットします。
	 */
	public void setPlayerStatus(int playerStatus) {
		this.playerStatus = playerStatus;
	}

	/**
	 * プレイヤーの状態を示す文字列を返します。
	 *
	 * @return プレイヤーの状態を示す文字列
	 */
	@Override
	public String toString() {
		String nl = "\r\n";
		StringBuffer sb = new StringBuffer();

		int point = 0;
		for (int i = 0 ; i < 21; i++) {
			point += this.points[i];
		}
		sb.append("Point[" + point + "]" + nl);
		return sb.toString();
	}

	/**
	 * playerオブジェクトの情報を送信用文字列として返します。
	 * この文字列はPlayerコンストラクタの引数として利用可能です。
	 *
	 * @return 送信用文字列
	 * @see Player#Player(String [])
	 */
	public String getSendString() {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < 21; i++) {
			sb.append(points[i]).append(",,");
		}
		sb.append(id).append(",,");
		sb.append(playerStatus).append(",,");
		sb.append(name);

		return sb.toString();
	}
}
