/*
 * Client-side controller for the game. The constructors set the static Evvira.mode, and one of
 * them also starts a BServer; each then calls setClient to reset local state and load the sound
 * clips. makeClientSocket opens the connection and logs in. After that, every outgoing action is a
 * four-character bracketed tag plus text, sent through send. Each incoming line goes from receive
 * to parseMessage, which updates members, players, the board and Status, then uses the turn in
 * Status to choose which panel buttons are shown. setFrame must be called before messages arrive,
 * because parseMessage reaches the panel through frame.
 */
package evvira.controll;

import evvira.Evvira;
import evvira.component.Board;
import evvira.component.Member;
import evvira.component.Piece;
import evvira.component.Player;
import evvira.component.Status;
import evvira.network.BClientSocket;
import evvira.util.BConst;
import evvira.view.BFrame;
import evvira.view.BPanel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JOptionPane;

/**
 * コントローラとなる最も中枢のクラスです。
 *
 */
public class BController implements IController {
	private String address;
	private Board board;
	private BFrame frame;
	private Member memberSelf;
	/**
	 * Created only when an [MS] message arrives, so [MS] has to come before any [MJ] or [MR] that
	 * appends to or removes from it.
	 */
	private ArrayList<Member> memberList;
	private String name;
	private Player playerSelf;
	/**
	 * One-based number assigned by [GN], so the matching Player sits at playerList index
	 * playerNumber - 1; a reset puts it back to 0.
	 */
	private int playerNumber;
	private int joinPlayerCount;
	/**
	 * Guards the switch from lobby to play so that panel startGame runs once per game; [GR] clears
	 * it again.
	 */
	private boolean started;

	private AudioInputStream aisGameStart;
	private AudioInputStream aisPlayStart;
	private AudioInputStream aisGameEnd;

	private Clip clipGameStart;
	private Clip clipPlayStart;
	private Clip clipGameEnd;

	/**
	 * Replaced as a whole by [PS] and [GS], and added to one entry at a time by [PJ].
	 */
	private ArrayList<Player> playerList;

	private int port;
	private BClientSocket socket;
	/**
	 * Holds the current player and the turn, both set by [SS]; the turn value picks the button
	 * layout at the end of parseMessage.
	 */
	private Status status;

	/**
	 * 自身のPlayer情報クラスを返します。
	 * @return 自身のPlayer情報クラス
	 */
	public Player getPlayerSelf() {
		return playerSelf;
	}

	/**
	 * 自身のPlayer情報クラスをセットします。
	 * @param playerSelf 自身のplayer情報クラス
	 */
	public void setPlayerSelf(Player playerSelf) {
		this.playerSelf = playerSelf;
	}

	/**
	 * 自分のプレイヤー番号を返します。
	 *
	 * @return 自分のプレイヤー番号
	 */
	public int getPlayerNumber() {
		return playerNumber;
	}

	/**
	 * プレイヤー番号(id)をセットします。
	 * @param playerNumber プレイヤー番号(id)
	 */
	public void setPlayerNumber(int playerNumber) {
		this.playerNumber = playerNumber;
	}

	/**
	 * 各プレイヤーを管理するクラスのリストを返します。
	 * @return 各プレイヤークラスのリスト
	 */
	public ArrayList<Player> getPlayerList() {
		return playerList;
	}

	/**
	 * 各プレイヤーを管理するクラスのリストをセットします。
	 * @param playerList 各プレイヤークラスのリスト
	 */
	public void setPlayerList(ArrayList<Player> playerList) {
		this.playerList = playerList;
	}

	/**
	 * ステータスクラスを返します。
	 * @return プレイヤー状態
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * BControllerを生成するコンストラクタです。
	 * @param port ポート
	 * @param name 自分の名前
	 * @param mode 4人でやるのかどうか
	 * @param sheet サーバ生成時に渡すフラグ
	 */
	public BController(int port, String name, boolean mode, boolean sheet) {
		// Evvira.mode is static and is set before the server is created. true means 4 players, and
		// false means 2.
		if (mode == true) {
			Evvira.mode = BConst.FOUR;
		} else {
			Evvira.mode = BConst.TWO;
		}
		// The server is only created here; setClient just stores "localhost" and the port, and the
		// connection is made later by makeClientSocket.
		new BServer(port, sheet);
		this.setClient("localhost", port, name);
	}

	/**
	 * BControllerを生成するコンストラクタです。
	 * @param name 自分の名前
	 * @param mode 4人でやるのかどうか
	 * @param sheet サーバ生成時に渡すフラグ
	 */
	public BController(String name, boolean mode, boolean sheet) {
		// Uses the default port 5555 for the local server.
		this(5555, name, mode, sheet);
	}

	/**
	 * BControllerを生成するコンストラクタです。
	 * @param address サーバのIPアドレス
	 * @param port ポート
	 * @param name 自分の名前
	 * @param mode 4人でやるのかどうか
	 */
	public BController(String address, int port, String name, boolean mode) {
		if (mode) {
			Evvira.mode = BConst.FOUR;
		} else {
			Evvira.mode = BConst.TWO;
		}
		// Unlike the other constructors, this one starts no server and only records the remote
		// address.
		this.setClient(address, port, name);
	}

	/**
	 * サーバと接続が切れたときに呼び出されるメソッドです。
	 */
	@Override
	public void disconnect() {
		JOptionPane.showMessageDialog(null, "サーバに切断されました。", "エラー", JOptionPane.ERROR_MESSAGE);
		System.exit(1);
	}
	
	/**
	 * Boardクラスを返します。
	 * @return Boardクラス
	 */
	public Board getBoard() {
		return board;
	}

	/**
	 * BFrameクラスを返します。
	 * @return BFrameクラス
	 */
	public BFrame getFrame() {
		return frame;
	}
	
	/**
	 * BPanelクラスを返します。
	 * @return BPanelクラス
	 */
	public BPanel getPanel() {
		return frame.panel;
	}

	/**
	 * クライアントとしてサーバに接続します。
	 */
	public void makeClientSocket() {
		BClient client = new BClient(address, port, this);
		// BClient.connect returns null both for an unknown host and for any IOException, so this
		// single check covers both failures.
		socket = client.connect();
		if (socket == null) {
			JOptionPane.showMessageDialog(null, "接続できません。", "エラー", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		// サーバにログインを通知する。
		send("[MJ]" + name);
	}

	/**
	 * ゲームに参加するときに呼び出されるメソッドです。
	 */
	public void joinGame() {
		send("[PJ]" + name);
	}

	/**
	 * ゲームを開始するときに呼び出されるメソッドです。
	 */
	public void startGame() {
		send("[GO]" + name);
	}

	/**
	 * ゲームを抜けるときに呼び出されるメソッドです。
	 */
	public void removeGame() {
		send("[PR]" + name);
	}

	/**
	 * ゲームをリセットするときに呼び出されるメソッドです。
	 */
	public void resetGame() {
		send("[GR]" + name);
	}

	/**
	 * パズルをサーバに送信するメソッドです。
	 */
	public void sendGamePlay() {
		// The body holds three tab-separated fields: the player number, the own Player's
		// ",,"-joined send string, and the board's send string. For example, player 2 sends
		// "[GP]2\t" followed by the player data, a tab and the board data. playerSelf must be set
		// first.
		StringBuffer sb = new StringBuffer();
		sb.append(playerNumber).append("\t");
		sb.append(playerSelf.getSendString()).append("\t");
		sb.append(board.getSendString());
		send("[GP]" + sb.toString());
	}

	/**
	 * パズル情報および送信情報をチェックするメソッドです。
	 * @param data パズル情報および送信情報
	 */
	private void parseMessage(String data) {
		// Every message must be at least four characters long, or substring throws. For example,
		// "[GN]3" gives command "[GN]" and value "3".
		String command = data.substring(0, 4);
		String value = data.substring(4);

		// The ifs are independent rather than else-if, but a message matches at most one tag; the
		// turn checks after them run for every message.
		if (command.equals("[MS]")) {
			this.memberList = new ArrayList<Member>();
			// The guard is needed because splitting an empty string yields one empty element,
			// which would add a blank member.
			if (value.length() != 0) {
				for (String member : value.split("\\t")) {
					this.memberList.add(new Member(member));
					getPanel().memberArea.append(member + "\n");
				}
			}
		}
		if (command.equals("[MJ]")) {
			this.memberList.add(new Member(value));
			getPanel().chatArea.insert("【システム】 " + value + " さんがログインしました。" + "\n", 0);
			getPanel().memberArea.append(value + "\n");
		}
		if (command.equals("[MR]")) {
			int index = 0;

			// The break is required: removing from the list inside the for-each would make the
			// next iteration throw ConcurrentModificationException. Only the first member with a
			// matching name is removed.
			for (Member member : this.memberList) {
				if (member.getName().equals(value)) {
					this.memberList.remove(index);
					break;
				}
				index++;
			}

			// The member area is rebuilt from the list after the removal rather than edited in
			// place.
			getPanel().memberArea.setText("");
			for (Member member : this.memberList) {
				getPanel().memberArea.append(member.getName() + "\n");
			}
			getPanel().chatArea.insert("【システム】 " + value + " さんがログアウトしました。" + "\n", 0);
		}
		if (command.equals("[PS]")) {
			this.playerList = new ArrayList<Player>();
			if (!value.equals("")) {
				for (String player : value.split("\\t")) {
					// Each record splits into the 24 fields Player(String[]) expects: 21 piece
					// counts, then id, status and name.
					String[] playerInfo = player.split(",,");
					this.playerList.add(new Player(playerInfo));
				}
			}
		}
		if(command.equals("[PO]")) {
			String[] playerInfo = value.split(",,");
			this.playerSelf = new Player(playerInfo);
		}
		if (command.equals("[PF]")) {
			getPanel().chatArea.insert("【システム】 " + value + "ゲームに参加できません。" + "\n", 0);
		}
		if (command.equals("[PJ]")) {
			String[] player = value.split(",,");
			this.playerList.add(new Player(player));
			// Index 23 is the name field in the Player send format.
			getPanel().chatArea.insert("【システム】 " + player[23] + " さんがゲームに参加しました。" + "\n", 0);
		}
		if (command.equals("[PR]")) {
			getPanel().chatArea.insert("【システム】 " + value + " さんがゲーム参加キャンセルしました。" + "\n", 0);
		}
		if (command.equals("[PX]")) {
			this.playerSelf = null;
		}
		if (command.equals("[PE]")) {
			getPanel().chatArea.insert("【システム】 " + value + " ゲーム参加キャンセルできません。" + "\n", 0);
		}
		if (command.equals("[GO]")) {
			// This index is zero-based into playerList, unlike the one-based number in [GN].
			int index = Integer.parseInt(value);
			playerList.get(index).setPlayerStatus(1);
		}
		if (command.equals("[GN]")) {
			playerNumber = Integer.parseInt(value);
			// Number 1 maps to playerList.get(0); playerList must already be filled, by [PS] or
			// [GS].
			playerSelf = playerList.get(playerNumber - 1);
		}
		if (command.equals("[GS]")) {
			this.playerList = new ArrayList<Player>();
			if (!value.equals("")) {
				for (String player : value.split("\\t")) {
					String[] playerInfo = player.split(",,");
					this.playerList.add(new Player(playerInfo));
				}
			}
			playGameStartSound();
			getPanel().chatArea.insert("【システム】 ゲーム開始しました。" + "\n", 0);
		}
		if (command.equals("[GP]")) {
			// Only the client whose number matches the current player reacts. If checkPut finds no
			// piece it can place with its remaining counts, it sends [GC] instead of playing the
			// turn sound.
			if (playerNumber == status.getPlayer()) {
				if (!board.checkPut(playerNumber, playerSelf.getPoint())) {
					// 置けるピースがない場合にサーバへ通知する。
					send("[GC]");
				} else {
					playPlayerStartSound();
				}
			}
		}
		if (command.equals("[GE]")) {
			playGameEndSound();
			getPanel().chatArea.insert("【システム】 ゲーム終了しました。" + "\n", 0);
		}
		if (command.equals("[GR]")) {
			playerSelf = null;
			playerNumber = 0;
			// A fresh Status replaces the old one, and started is cleared so the next game runs
			// the start step again.
			status = new Status();
			getPanel().resetGame();
			started = false;
			getPanel().chatArea.insert("【システム】 ゲームリセットしました。" + "\n", 0);
		}
		if (command.equals("[GZ]")) {
			getPanel().viewResetButton();
		}
		if (command.equals("[BS]")) {
			// The board string is row-major with one digit per cell. Each cell is written offset
			// by BConst.BOARD_MARGIN on both axes. With a size of 20, cell x=3, y=1 is read from
			// character 1*20+3 = 23.
			for (int y = 0; y < BConst.getBoardSize(); y++) {
				for (int x = 0; x < BConst.getBoardSize(); x++) {
					// Each character is parsed as a single digit, so the value must hold
					// boardSize*boardSize digit characters; a non-digit throws
					// NumberFormatException.
					board.set(
							x + BConst.BOARD_MARGIN,
							y + BConst.BOARD_MARGIN,
							Integer.parseInt(String.valueOf(value.charAt((y * BConst.getBoardSize()) + x)))
					);
				}
			}
		}
		if (command.equals("[SS]")) {
			// The value is "player\tturn"; for example, "2\t5" makes player 2 current on turn 5.
			String[] statusInfo = value.split("\\t");

			status.setPlayer(Integer.parseInt(statusInfo[0]));
			status.setTurn(Integer.parseInt(statusInfo[1]));
		}
		if (command.equals("[CH]")) {
			getPanel().chatArea.insert(value + "\n", 0);
		}

		// At turn 0, a client without its own Player sees the join button only while playerList is
		// smaller than Evvira.mode; a joined client gets the start and remove buttons instead.
		if (status.getTurn() == 0) {
			if (playerSelf == null) {
				joinPlayerCount = playerList.size();
				if (joinPlayerCount < Evvira.mode) {
					getPanel().viewJoinButton();
				} else {
					getPanel().hideButton();
				}
			} else {
				getPanel().viewStartRemoveButton();
			}
		}
		// A turn of -1 shows the reset button.
		if (status.getTurn() == -1) {
			getPanel().viewResetButton();
		}
		// The first message with a positive turn switches the panel to play; started stops this
		// from repeating on later turns.
		if (started == false && status.getTurn() > 0) {
			getPanel().startGame();
			getPanel().hideButton();
			started = true;
		}

		// The frame is refreshed after every message, whatever its tag.
		this.getFrame().refreash();
	}

	/**
	 * フォーマットされたコマンド文字列をサーバ側に送信します。
	 * @param message サーバ側ヘ送信する文字列
	 */
	@Override
	public void send(String message) {
		try {
			// socket is set only by makeClientSocket, so that call has to run before any send.
			socket.send(message);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "サーバにデータ送信ができませんでした。", "エラー", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/**
	 * サーバ側から送られたコマンド文字列をParserします。
	 *
	 * @param message 受信した文字列
	 */
	@Override
	public void receive(String message) {
		parseMessage(message);
	}

	/**
	 * チャットメッセージをサーバに送信します。
	 *
	 * @param chatMessage チャットメッセージ
	 */
	public void sendChatMessage(String chatMessage) {
		this.send("[CH]" + "【" + memberSelf.getName() + "】" + chatMessage);
	}

	/**
	 * ボードクラスをセットします。
	 */
	public void setBoard(Board board) {
		this.board = board;
	}

	/**
	 * クライアントの状態を初期化します。
	 */
	private void setClient(String address, int port, String name) {
		// playerList starts empty rather than null, so the turn-0 size check works before any [PS]
		// arrives.
		memberSelf = new Member(name);
		playerSelf = null;
		board = new Board();
		status = new Status();
		this.address = address;
		this.port = port;
		this.name = name;
		playerList = new ArrayList<Player>();
		started = false;

		// サウンド準備
		prepareSound();
	}

	/**
	 * サウンドを準備します。
	 */
	private void prepareSound() {
		// All three loads share one try block, so the first failure skips the rest, and the
		// remaining clips stay null. The paths are relative to the working directory.
		try {
			// プレイ開始サウンド準備
			aisPlayStart = AudioSystem.getAudioInputStream(new File("sound/playstart.wav"));
			DataLine.Info infoPlayStart = new DataLine.Info(Clip.class, aisPlayStart.getFormat());
			clipPlayStart = (Clip)AudioSystem.getLine(infoPlayStart);
			clipPlayStart.open(aisPlayStart);

			// ゲーム開始サウンド準備
			aisGameStart = AudioSystem.getAudioInputStream(new File("sound/gamestart.wav"));
			DataLine.Info infoGameStart = new DataLine.Info(Clip.class, aisGameStart.getFormat());
			clipGameStart = (Clip)AudioSystem.getLine(infoGameStart);
			clipGameStart.open(aisGameStart);

			// ゲーム終了サウンド準備
			aisGameEnd = AudioSystem.getAudioInputStream(new File("sound/gameend.wav"));
			DataLine.Info infoGameEnd = new DataLine.Info(Clip.class, aisGameEnd.getFormat());
			clipGameEnd = (Clip)AudioSystem.getLine(infoGameEnd);
			clipGameEnd.open(aisGameEnd);
		} catch (UnsupportedAudioFileException | IOException | LineUnavailableException | IllegalArgumentException e) {
			// サウンドが準備できない場合は無視する
		}
	}

	/**
	 * Frameをセットします。
	 */
	public void setFrame(BFrame frame) {
		this.frame = frame;
	}

	/**
	 * ピースが選択されたときに呼び出されるメソッドです。
	 */
	public void setSelectedPiece(Piece piece) {
		// All 21 pieces are deselected and reset to their size*PIECE_SIZE square bounds first.
		// This leaves only the chosen piece selected. piece.getId() must be in the range 0-20.
		for (int i = 0; i < 21; i++) {
			getPanel().myPieces[i].setSelected(false);
			getPanel().myPieces[i].setBounds(getPanel().myPieces[i].getX(), getPanel().myPieces[i].getY(), getPanel().myPieces[i].size * BConst.PIECE_SIZE, getPanel().myPieces[i].size * BConst.PIECE_SIZE);
		}
		getPanel().myPieces[piece.getId()].setSelected(true);
	}

	/**
	 * ゲーム開始のサウンドを鳴らします。
	 */
	public void playGameStartSound() {
		// The null check covers clips that prepareSound could not load, so a missing sound is
		// silently skipped.
		if (clipGameStart != null) {
			clipGameStart.setFramePosition(0);
			clipGameStart.start();
		}
	}

	/**
	 * ゲーム終了のサウンドを鳴らします。
	 */
	public void playGameEndSound() {
		if (clipGameEnd != null) {
			clipGameEnd.setFramePosition(0);
			clipGameEnd.start();
		}
	}

	/**
	 * プレイ開始のサウンドを鳴らします。
	 */
	public void playPlayerStartSound() {
		if (clipPlayStart != null) {
			// A played Clip stays at its end position, so every sound is rewound before it starts.
			clipPlayStart.setFramePosition(0);
			clipPlayStart.start();
		}
	}
}
