/*
 * Main panel with absolute layout: member list, chat, lobby buttons, the drawn board and player
 * list, and the tray of the user's pieces. Text and buttons forward to the controller. A press on
 * a tray piece selects it only on the user's turn. A press on the board maps pixels to a cell and
 * calls Board.put with the selected piece centred there; on success it zeroes that piece's count
 * and sends the play. paintComponent reads board, status and players from the controller on every
 * repaint. startGame fills the tray and resetGame empties it.
 */
package evvira.view;

import evvira.Evvira;
import evvira.component.Board;
import evvira.component.Piece;
import evvira.component.Player;
import evvira.controll.BController;
import evvira.util.BConst;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * メインウィンドウの中身です。メンバー、チャット、盤面、プレイヤー、駒置き場を並べます。
 *
 */
public class BPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** メンバー一覧。1行1人 */
	public JTextArea memberArea;
	/** チャット。新しい行が上 */
	public JTextArea chatArea;
	/** 駒置き場の駒。席についていなければ空 */
	public Piece[] myPieces = new Piece[0];

	private BController controller;
	private JTextField chatText;
	private JButton joinButton;
	private JButton startButton;
	private JButton removeButton;
	private JButton resetButton;
	private JButton rotateButton;
	private JButton flipButton;
	private MouseAdapter pieceListener;

	/**
	 * 部品を並べ、操作をコントローラに渡すコンストラクタです。
	 *
	 * @param controller 操作を渡すコントローラ
	 */
	public BPanel(BController controller) {
		this.controller = controller;

		memberArea = new JTextArea();
		memberArea.setEditable(false);
		chatArea = new JTextArea();
		chatArea.setEditable(false);
		chatArea.setLineWrap(true);
		chatText = new JTextField();
		JScrollPane memberScroll = new JScrollPane(memberArea);
		JScrollPane chatScroll = new JScrollPane(chatArea);

		joinButton = new JButton("参加");
		startButton = new JButton("開始");
		removeButton = new JButton("取消");
		resetButton = new JButton("リセット");
		rotateButton = new JButton("回転");
		flipButton = new JButton("反転");

		//*** 配置 ***//
		setLayout(null);
		add(memberScroll);
		add(chatScroll);
		add(chatText);
		add(joinButton);
		add(startButton);
		add(removeButton);
		add(resetButton);
		add(rotateButton);
		add(flipButton);

		memberScroll.setBounds(5, 5, 190, 120);
		chatScroll.setBounds(5, 130, 190, 370);
		chatText.setBounds(5, 505, 190, 24);
		// Join and start share one rectangle; viewJoinButton and viewStartRemoveButton show only
		// one of them at a time.
		joinButton.setBounds(620, 200, 80, 24);
		startButton.setBounds(620, 200, 80, 24);
		removeButton.setBounds(705, 200, 80, 24);
		resetButton.setBounds(620, 230, 165, 24);
		rotateButton.setBounds(620, 300, 80, 24);
		flipButton.setBounds(705, 300, 80, 24);

		// All action buttons start hidden; the view methods below reveal them.
		hideButton();
		rotateButton.setVisible(false);
		flipButton.setVisible(false);

		//*** イベント処理 ***//
		chatText.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The text is passed unchecked, empty included, then the field is cleared for the
				// next line.
				controller.sendChatMessage(chatText.getText());
				chatText.setText("");
			}
		});
		joinButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.joinGame();
			}
		});
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.startGame();
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.removeGame();
			}
		});
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.resetGame();
			}
		});
		rotateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rotation changes the piece's own cells, which Board.put later reads, so the
				// placed shape is the one shown in the tray.
				Piece piece = getSelectedPiece();
				if (piece != null) {
					piece.rotate();
				}
			}
		});
		flipButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Piece piece = getSelectedPiece();
				if (piece != null) {
					piece.flip();
				}
			}
		});
		// 手番のときだけ駒置き場の駒を選べる
		pieceListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (isMyTurn()) {
					// The cast holds because this listener is added only to Piece components in
					// startGame.
					controller.setSelectedPiece((Piece) e.getSource());
				}
			}
		};
		// 盤面のマスを押すと、選んだ駒の中央のマスをそこに合わせて置く
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				putPiece(e.getX(), e.getY());
			}
		});
	}

	/**
	 * 自分の手番かどうかを返します。
	 */
	private boolean isMyTurn() {
		// Needs the status player to equal this client's seat and a positive turn; turn 0 before
		// the game and −1 after it both block play.
		return controller.getStatus().getPlayer() == controller.getPlayerNumber() && controller.getStatus().getTurn() > 0;
	}

	/**
	 * 選ばれている駒を返します。なければnullです。
	 */
	private Piece getSelectedPiece() {
		// Returns the first tray piece flagged as selected; with an empty tray the result is null.
		for (Piece piece : myPieces) {
			if (piece.isSelected()) {
				return piece;
			}
		}
		return null;
	}

	/**
	 * 押された位置のマスに選んだ駒を置き、置けたらサーバに送ります。
	 *
	 * @param px パネル上のX座標
	 * @param py パネル上のY座標
	 */
	private void putPiece(int px, int py) {
		// floorDiv keeps clicks left of or above the board negative: a few pixels left gives −1,
		// where plain division would give 0 and accept the click.
		int x = Math.floorDiv(px - BConst.getBoardOffsetX(), BConst.CELL_SIZE);
		int y = Math.floorDiv(py - BConst.getBoardOffsetY(), BConst.CELL_SIZE);
		Piece piece = getSelectedPiece();
		// x and y are inner board coordinates here, without the frame.
		if (!isMyTurn() || piece == null || x < 0 || y < 0 || x >= BConst.getBoardSize() || y >= BConst.getBoardSize()) {
			return;
		}
		// Shifting by margin − 2 puts the piece's centre cell (2,2) on the clicked cell; with a
		// margin of 5, clicked inner (4,4) gives top-left (7,7) and centre (9,9).
		int corner = BConst.BOARD_MARGIN - BConst.PIECE_SIZE / 2;
		if (controller.getBoard().put(controller.getPlayerNumber(), piece, x + corner, y + corner)) {
			// Zeroing this piece's count only after a successful put keeps checkPut and the tray
			// from offering it again.
			controller.getPlayerSelf().getPoint()[piece.getId()] = 0;
			piece.setSelected(false);
			piece.setVisible(false);
			controller.sendGamePlay();
			repaint();
		}
	}

	/**
	 * 参加ボタンだけを見せます。
	 */
	public void viewJoinButton() {
		joinButton.setVisible(true);
		startButton.setVisible(false);
		removeButton.setVisible(false);
	}

	/**
	 * 開始ボタンと取消ボタンだけを見せます。
	 */
	public void viewStartRemoveButton() {
		joinButton.setVisible(false);
		startButton.setVisible(true);
		removeButton.setVisible(true);
	}

	/**
	 * リセットボタンを見せます。
	 */
	public void viewResetButton() {
		resetButton.setVisible(true);
	}

	/**
	 * ボタンをすべて隠します。
	 */
	public void hideButton() {
		joinButton.setVisible(false);
		startButton.setVisible(false);
		removeButton.setVisible(false);
		resetButton.setVisible(false);
	}

	/**
	 * ゲーム画面にします。席についていれば、手持ちの駒を駒置き場に並べます。
	 */
	public void startGame() {
		Player self = controller.getPlayerSelf();
		if (self != null) {
			// One tray slot per shape in Piece, ids 0 to 20.
			Piece[] pieces = new Piece[21];
			for (int i = 0; i < 21; i++) {
				Piece piece = new Piece(i);
				piece.setForeground(BConst.colors[controller.getPlayerNumber()]);
				// Ids 0–10 fill the first row and 11–20 the second, 50 px apart; id 13 lands at
				// column 2, row 1, i.e. (308, 515).
				piece.setBounds(208 + (i % 11) * 50, 465 + (i / 11) * 50, piece.size * BConst.PIECE_SIZE, piece.size * BConst.PIECE_SIZE);
				// Pieces with no count left are still added, but hidden.
				piece.setVisible(self.getPoint()[i] > 0);
				piece.addMouseListener(pieceListener);
				add(piece);
				pieces[i] = piece;
			}
			myPieces = pieces;
		}
		// Only a seated client gets rotate and flip; others just watch.
		rotateButton.setVisible(self != null);
		flipButton.setVisible(self != null);
	}

	/**
	 * ロビーの画面に戻し、駒置き場を空にします。
	 */
	public void resetGame() {
		// Each piece must be removed from the panel, or dropping the array would leave them on
		// screen.
		for (Piece piece : myPieces) {
			remove(piece);
		}
		myPieces = new Piece[0];
		hideButton();
		rotateButton.setVisible(false);
		flipButton.setVisible(false);
		repaint();
	}

	/**
	 * 盤面とプレイヤーを描きます。
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Board board = controller.getBoard();
		int offsetX = BConst.getBoardOffsetX();
		int offsetY = BConst.getBoardOffsetY();
		int cell = BConst.CELL_SIZE;
		for (int x = 0; x < BConst.getBoardSize(); x++) {
			for (int y = 0; y < BConst.getBoardSize(); y++) {
				// The cell value doubles as a colour index by seat; 0 is drawn white.
				int value = board.get(x + BConst.BOARD_MARGIN, y + BConst.BOARD_MARGIN);
				g.setColor(value == 0 ? Color.WHITE : BConst.colors[value]);
				g.fillRect(offsetX + x * cell, offsetY + y * cell, cell, cell);
				g.setColor(Color.GRAY);
				g.drawRect(offsetX + x * cell, offsetY + y * cell, cell, cell);
			}
		}
		// 空いている開始マスに印をつける
		for (int n = 1; n <= Evvira.mode; n++) {
			int[] start = board.getStartCell(n);
			if (board.get(start[0], start[1]) == 0) {
				g.setColor(BConst.colors[n]);
				g.fillOval(offsetX + (start[0] - BConst.BOARD_MARGIN) * cell + 6, offsetY + (start[1] - BConst.BOARD_MARGIN) * cell + 6, 8, 8);
			}
		}

		// プレイヤーの色、名前、残りのマス数、準備完了と手番の印
		ArrayList<Player> players = controller.getPlayerList();
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			int y = 20 + i * 40;
			String mark = "";
			// List index i is treated as seat i + 1 for both the turn mark and the colour.
			if (controller.getStatus().getTurn() > 0 && controller.getStatus().getPlayer() == i + 1) {
				mark = "◀ 手番";
			} else if (controller.getStatus().getTurn() == 0 && player.getPlayerStatus() == 1) {
				mark = "準備OK";
			}
			g.setColor(BConst.colors[i + 1]);
			g.fillRect(620, y - 11, 12, 12);
			g.setColor(Color.BLACK);
			g.drawString(player.getName() + " " + mark, 636, y);
			g.drawString("残り " + player.getPointCount() + " マス", 636, y + 16);
		}
	}
}
