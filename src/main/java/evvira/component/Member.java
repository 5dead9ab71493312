package evvira.component;

/**
 * ログインしているメンバーを表すクラスです。
 *
 */
public class Member {

	private String name;

	/**
	 * 新しいMemberを生成するコンストラクタです。
	 *
	 * @param name メンバー名
	 */
	public Member(String name) {
		this.name = name;
	}

	/**
	 * メンバー名を取得します。
	 *
	 * @return メンバー名
	 */
	public String getName() {
		return name;
	}
}
