/*
 * Builds the login dialog, in which the player enters a name, host and port, picks server or
 * client, chooses 4- or 2-player mode and random or fixed seating, and then starts the game
 * through Evvira.start. Creating the dialog also lays out every control by absolute coordinates
 * and shows it. Seating options can only be changed while the server role is chosen.
 */
package evvira.view;

import evvira.Evvira;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class BStartDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private JLabel addressLabel;
	private JTextField addressText;
	private JLabel nameLabel;
	private JTextField nameText;
	private JButton okButton;
	private JLabel portLabel;
	private JTextField portText;
	private JRadioButton serverRadio;
	private JRadioButton clientRadio;
	/**
	 * Each of the three groups holds one pair of radio buttons, so exactly one choice per pair is
	 * selected at any time.
	 */
	private ButtonGroup typeGroup;
	private ButtonGroup modeGroup;
	private ButtonGroup sheetGroup;
	private JRadioButton modeFour;
	private JRadioButton modeTwo;
	private JRadioButton sheetShuffle;
	private JRadioButton sheetFix;
	
	public BStartDialog(){
		//*** JDialogの設定 ***//
		setTitle("ブロックス");
		// Closing the window disposes the dialog without calling Evvira.start.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		
		okButton = new JButton("ログイン");
		
		// サーバ,クライアント
		typeGroup = new ButtonGroup();
		
		serverRadio = new JRadioButton("サーバ");
		clientRadio = new JRadioButton("クライアント");
		// The client role is the default, which is why seating starts disabled further down.
		clientRadio.setSelected(true);
		
		typeGroup.add(clientRadio);
		typeGroup.add(serverRadio);
		
		// 4人,2人
		modeGroup = new ButtonGroup();
		modeFour = new JRadioButton("4人用");
		modeTwo = new JRadioButton("2人用");
		modeFour.setSelected(true);
		
		modeGroup.add(modeFour);
		modeGroup.add(modeTwo);
		
		// 固定,ランダム
		sheetGroup = new ButtonGroup();
		sheetShuffle = new JRadioButton("席ランダム");
		sheetFix = new JRadioButton("席固定"); 
		sheetShuffle.setSelected(true);
				
		sheetGroup.add(sheetShuffle);
		sheetGroup.add(sheetFix);
		
		// 文字入力欄
		nameText = new JTextField("", 100);
		addressText = new JTextField("localhost", 100);	
		// The port is kept and passed on as raw text, with no numeric check in this dialog.
		portText = new JTextField("5555", 4);
		
		// ラベル
		nameLabel = new JLabel("なまえ");
		addressLabel = new JLabel("IP");
		portLabel = new JLabel("ポート");
		
		//*** 配置 ***//
		setLayout(null);
		setBounds(100, 100, 200, 260);
		Container cp = getContentPane();

		cp.add(serverRadio);
		cp.add(clientRadio);
		
		cp.add(modeFour);
		cp.add(modeTwo);
		
		cp.add(sheetShuffle);
		cp.add(sheetFix);
		
		cp.add(nameText);
		cp.add(addressText);
		cp.add(portText);
		cp.add(nameLabel);
		cp.add(addressLabel);
		cp.add(portLabel);
		cp.add(okButton);
		
		serverRadio.setBounds(5,0,65,24);
		clientRadio.setBounds(72, 0, 123, 24);
		
		modeFour.setBounds(5, 32, 65, 24);
		modeTwo.setBounds(72,32,123,24);
		
		sheetFix.setBounds(5,64,65,24);
		sheetShuffle.setBounds(72,64, 123, 24);
		
		nameLabel.setBounds(5, 96, 45, 24);
		nameText.setBounds(55,96,100,24);
		addressLabel.setBounds(5, 128, 45, 24);
		addressText.setBounds(55,128,100,24);
		portLabel.setBounds(5, 160, 45, 24);
		portText.setBounds(55,160,100,24);
		okButton.setBounds(55, 192, 100, 24);
		
		// サーバ・クライアントで変わるところ
		modeFour.setEnabled(true);
		modeTwo.setEnabled(true);
		// Matches the default client selection; the server and client listeners below toggle these
		// two buttons later.
		sheetShuffle.setEnabled(false);
		sheetFix.setEnabled(false);
		
		//*** イベント処理 ***//
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is only hidden here, so its field values stay readable for the call
				// below.
				setVisible(false);
				// An empty name is replaced with a fixed default, so Evvira.start never receives
				// an empty name.
				if (nameText.getText().equals("")){
					nameText.setText("地獄極楽丸");
				}
				
				// パラメータ渡してゲーム開始
				Evvira.start(
					nameText.getText(), addressText.getText(), portText.getText(),
					serverRadio.isSelected(), modeFour.isSelected(), sheetShuffle.isSelected());
			}
		});
		
		// Pressing Enter anywhere in the dialog triggers the login button.
		getRootPane().setDefaultButton(okButton);
			
		// サーバ選んだらどっちも選べるようにする
		serverRadio.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				modeFour.setEnabled(true);
				modeTwo.setEnabled(true);
				sheetShuffle.setEnabled(true);
				sheetFix.setEnabled(true);
			}	
		});
		
		clientRadio.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				modeFour.setEnabled(true);
				modeTwo.setEnabled(true);
				// Disabling does not clear the selection, so a client still passes the last
				// seating choice to Evvira.start.
				sheetShuffle.setEnabled(false);
				sheetFix.setEnabled(false);
			}	
		});
	
		// The constructor shows the dialog itself, so callers only need to create it.
		setVisible(true);
	}

}
