/*
 * Runs a game server for a board game. A background thread accepts TCP connections and wraps each
 * one in a BServerSocket with a sequential id. parseMessage takes a sender id and a message,
 * dispatches on the first four characters, updates the shared members, seated players, turn status
 * and board string inside a block synchronized on this server, and broadcasts each change as a
 * tagged message. Players join with [PJ] and mark themselves ready with [GO] before any move
 * ([GP]) or pass ([GC]) is accepted. [GR] clears the game state but keeps the connections and the
 * member list.
 */
package evvira.controll;

import evvira.Evvira;
import evvira.component.Member;
import evvira.component.Player;
import evvira.component.Status;
import evvira.network.BServerSocket;
import evvira.util.Randomizer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ゲームサーバクラス
 */
public class BServer implements Runnable {
  /**
   * Names of connected clients; this can include clients that have not taken a seat in playerList.
   */
  ArrayList<Member> memberList; // メンバーリスト
  ArrayList<Player> playerList; // プレイヤーリスト
  Status status; // 局ごとの状態
  String boardString; // 盤面情報
  /**
   * Next client id to hand out; only the accept loop in waitConnect reads or changes it, and it
   * grows by one per accepted connection.
   */
  private int id_count, port;
  /**
   * Open client connections, matched by id in send and removeSocket.
   */
  ArrayList<BServerSocket> sockets = new ArrayList<BServerSocket>();
  /**
   * When true, seat order is randomized once every player is ready.
   */
  private boolean sheetShuffle;

  /**
   * コンストラクタ。
   * 
   * @param port
   *            ポート番号
   * @param sheet
   *            ターン順を乱択するかどうかのフラグ
   */
  public BServer(int port, boolean sheet) {
    this.port = port;
    id_count = 0; // ClientのIDを表す数字 0からはじめる
    sheetShuffle = sheet;
    memberList = new ArrayList<Member>(); // メンバーリストの初期化
    // Game state is set up before the accept thread starts, so no message can reach a half-built
    // server.
    initGameInfo(); // ゲームの初期化
    // サーバースレッドを開始する
    Thread t = new Thread(this);
    t.start();
  }

  /**
   * ゲームの初期化処理をおこなう。
   */
  public void initGameInfo() {
    playerList = new ArrayList<Player>();
    // An empty board is an all-'0' string; [GP] replaces it whole with the board text the client
    // sends.
    boardString = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000"; // 盤面の初期化
    status = new Status(); // ステータスの初期化
  }

  /**
   * 受け取ったメッセージを分析し、振り分けて各コマンドに対する処理をおこなう。
   * 
   * @param id
   *            送り主
   * @param data
   *            メッセージ
   */
  public void parseMessage(int id, String data) {
    // 他スレッドの処理から同じサーバーコマンドの処理が無いよう
    // このブロック内は排他制御をおこなう。
    synchronized (this) {
      // メッセージを先頭4文字のコマンドとそれ以降の値に分ける
      if (data == null || data.length() < 4) {
        // Anything shorter than a command tag is ignored without a reply.
        return;
      }
      // For example, "[MJ]name" splits into command "[MJ]" and value "name".
      String command = data.substring(0, 4); // コマンドを取得
      String value = data.substring(4); // 値を取得
      // コマンドごとに分岐する
      // 参加コマンドの処理
      if (command.equals("[MJ]")) {
        /** メンバーリストの処理 **/
        StringBuffer members = new StringBuffer();
        // The list is built before the newcomer is added, so the new client receives only the
        // names of those already present.
        for (Member member : memberList) {
          members.append(member.getName() + "\t");
        }
        // メンバーリストを該当クライアントに送信する
        send(id, "[MS]" + members.toString());
        // メンバーのリストに追加
        this.memberList.add(new Member(value));
        // 該当するソケットを探す
        Iterator<BServerSocket> i = sockets.iterator();
        // The newcomer's socket is labelled with its name so removeSocket can later find the
        // matching member entry.
        while (i.hasNext()) {
          BServerSocket socket = i.next();
          if (socket.getId() == id) {
            // id = 該当するID
            socket.setName(value); // クライアントのユーザー名を設定
            break;
          }
        }
        // 参加したメンバー名を全員に送る
        sendAll("[MJ]" + value);
        /** プレイヤーリストの処理 **/
        StringBuffer players = new StringBuffer();
        // A late joiner also receives the current seats, status and board, so it can show a game
        // already in progress.
        for (Player player : playerList) {
          players.append(player.getSendString() + "\t");
        }
        // プレイヤリストを該当クライアントに送信する
        send(id, "[PS]" + players.toString());
        /** 状態への対応 **/
        send(id, "[SS]" + status.toString());
        send(id, "[BS]" + boardString);
      }
      // プレイヤ参加コマンドの処理
      if (command.equals("[PJ]")) {
        // プレイヤー数チェック
        if (playerList.size() >= Evvira.mode) {
          // Evvira.mode is the seat count; once that many players have joined, further join
          // requests are refused.
          send(id, "[PF]満席です。");
          return; // プレイヤー数が定員に達していれば、ゲーム参加拒否
        }
        // 参加させる
        int pieces[] = {
            1, 2, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
        };
        Player player = new Player(id, pieces, value, 0);
        playerList.add(player);
        send(id, "[PO]" + player.getSendString());
        // 参加を全員に報告
        sendAll("[PJ]" + player.getSendString());
      }
      // プレイヤ抜け
      if (command.equals("[PR]")) {
        // Finds the sender's seat index; if the sender has no seat, resetFlag stays false and an
        // error is sent back.
        boolean resetFlag = false;
        int index = 0;
        for (Player p : playerList) {
          if (p.getId() == id) {
            resetFlag = true;
            break;
          }
          index++;
        }
        if (resetFlag) {
          playerList.remove(index);
          // プレイヤリストの送信
          StringBuffer players = new StringBuffer();
          for (Player player : playerList) {
            players.append(player.getSendString() + "\t");
          }
          sendAll("[PS]" + players.toString());
          sendAll("[PR]" + value);
          send(id, "[PX]");
        } else {
          send(id, "[PE]参加していません。");
        }
      }
      // 準備完了
      if (command.equals("[GO]")) {
        // すでにゲームがスタートしている場合は何もしない
        if (status.getTurn() != 0) {
          // A nonzero turn means a game is running or has ended (-1), so readiness changes are
          // ignored until [GR].
          return;
        }

        // Each ready player has status 1, so the sum counts ready players; with mode 4 and three
        // already ready, the fourth [GO] makes okTotal 4 and starts the game.
        int okTotal = 0;
        // 準備状態の変更を行う
        for (Player player : playerList) {
          if (player.getId() == id) {
            player.setPlayerStatus(1);
          }
          okTotal = okTotal + player.getPlayerStatus();
        }
        // 全員が準備完了したらゲーム開始
        if (okTotal == Evvira.mode) {
          // Shuffling happens before seat numbers are sent, so [GN] reports the shuffled order.
          if (sheetShuffle) {
            // シャッフルする
            shufflePlayer();
          }
          // ゲームスタートの処理
          StringBuffer players = new StringBuffer();
          // 全員が準備完了したことを送る
          for (Player player : playerList) {
            // プレイヤーの状態を未セットに戻す
            player.setPlayerStatus(0);
            // 先頭のプレイヤーをプレイ中に変更
            playerList.get(0).setPlayerStatus(1);
            // After this loop, every player has status 0 except the first seat, which has status 1
            // because it moves first.
            players.append(player.getSendString() + "\t");
          }
          // プレイヤーステータスの送信
          sendAll("[PS]" + players.toString());
          // 各クライアントに自分の番号を送る
          int i = 1;
          // Seat numbers start at 1, matching the 1-based value kept in status.getPlayer().
          for (Player player : playerList) {
            send(player.getId(), "[GN]" + i);
            i++;
          }
          // ゲーム開始を全員に送る
          sendAll("[GS]" + players.toString());
          // ゲーム状態を一ターン目へ
          status.setTurn(1);
          status.setPlayer(1);
          sendAll("[SS]" + status.toString());
        } else {
          // ステータスの変更をその他のクライアントに報告
          int i = 0;
          // The broadcast carries the sender's 0-based seat index, not its client id.
          for (Player player : playerList) {
            if (player.getId() == id) {
              // そのプレイヤーを報告
              sendAll("[GO]" + i);
            }
            i++;
          }
        }
      }
      /**** GAME ****/
      // プレイヤー選択〜置く
      if (command.equals("[GP]")) {
        // プレイヤーに対応するステータスのクライアントか調べる
        int i = 0;
        // A move is accepted only from the client whose 0-based seat plus one equals the current
        // player; any other sender is ignored.
        for (Player player : playerList) {
          if ((player.getId() == id)
              && ((i + 1) == status.getPlayer())) {
            // プレイヤーを取得
            String[] infos = value.split("\\t"); // value=番号\tプレイヤー情報\t盤面
            // A move with fewer than three tab-separated fields changes nothing.
            if (infos.length < 3) {
              break;
            }
            String[] playerInfo = infos[1].split(",,"); // プレイヤー情報は,,区切り
            player = new Player(playerInfo);
            // 変更をリストに適用
            playerList.set(i, player);
            // プレーヤの変化を送る
            StringBuffer players = new StringBuffer();
            // The loop ends with every player at status 0 except the next seat: with mode 4 and
            // current player 2, index 2 gets status 1; with current player 4, index 0 does.
            for (Player player2 : playerList) {
              // プレイヤーの状態を未セットに戻す
              player2.setPlayerStatus(0);
              // 次のプレイヤーにステータスをセットする
              playerList.get(
                  status.getPlayer() % Evvira.mode).setPlayerStatus(
                  1);
              players.append(player2.getSendString() + "\t");
            }
            sendAll("[PS]" + players.toString());
            // 盤に変化を適用
            boardString = infos[2];
            // ステータスの変化をブロードキャスト.
            // ターンを進め、手番を次のプレイヤーへ移す
            sendAll("[BS]" + boardString);
            // The turn advances and the player wraps around: with mode 4, player 4 becomes (4 % 4)
            // + 1 = 1, and player 2 becomes 3.
            status.setTurn(status.getTurn() + 1);
            status.setPlayer((status.getPlayer()
                % Evvira.mode) + 1);
            sendAll("[SS]" + status.toString());
            // プレイヤー選択〜置く終わり
            sendAll("[GP]" + infos[0]);
            break;
          }
          i++;
        }
      }

      // プレイヤー選択〜置けない
      if (command.equals("[GC]")) {
        // プレイヤーに対応するステータスのクライアントか調べる
        int i = 0;
        // As with [GP], only the client whose turn it is may pass.
        for (Player player : playerList) {
          if ((player.getId() == id)
              && ((i + 1) == status.getPlayer())) {
            // プレイヤーを置けない状態に変更
            // ステータスを２にあわせる
            player.setPlayerStatus(2);
            boolean isEnd = false;
            int isEndCount = 0;
            for (Player player2 : playerList) {
              // 全員が置けない状態なら終了
              isEndCount += player2.getPlayerStatus();
            }
            // A player who cannot move has status 2, so the game ends when the sum reaches twice
            // the seat count, for example 8 with four players.
            if (isEndCount >= Evvira.mode * 2) {
              isEnd = true;
            }
            if (!isEnd) {
              StringBuffer players = new StringBuffer();
              // Sets the next seat (current player % mode) to status 1; it does not clear other
              // players' statuses first.
              for (Player player2 : playerList) {
                // 次のプレイヤーにステータスをセットする
                playerList.get(
                    status.getPlayer()
                        % Evvira.mode)
                    .setPlayerStatus(
                        1);
                players.append(player2.getSendString() + "\t");
              }
              sendAll("[PS]" + players.toString());
              // ステータスの変化をブロードキャスト.
              // ターンを進め、手番を次のプレイヤーへ移す
              status.setTurn(status.getTurn()
                  + 1);
              // Player numbers wrap the same way as in [GP].
              status.setPlayer((status.getPlayer()
                  % Evvira.mode) + 1);
              sendAll("[SS]" + status.toString());
              sendAll("[GP]"
                  + status.getPlayer());
              break;
            } else {
              sendAll("[GE]");
              // ターンとプレイヤーを-1にして終了状態にする
              status.setTurn(-1);
              // A turn of -1 also makes later [GO] messages return early, until [GR] resets the
              // status.
              status.setPlayer(-1);
              sendAll("[SS]" + status.toString());
            }
            // プレイヤー選択〜置けない終わり
            break;
          }
          i++;
        }
      }
      // ゲームリセットに対応
      if (command.equals("[GR]")) {
        // ゲームの初期化
        initGameInfo();
        // リセットする
        sendAll("[PS]");
        // After initGameInfo, an empty [PS] tells clients that no one is seated, and the fresh
        // status and board follow.
        sendAll("[SS]" + status.toString());
        sendAll("[BS]" + boardString);
        sendAll("[GR]");
      }
      // チャットに対応
      if (command.equals("[CH]")) {
        // Chat is relayed unchanged, including its tag, to every client, the sender included.
        sendAll(data);
      }
    }
  }

  /**
   * Drops the connection with this id and the first member with the same name, and returns that
   * name, or null if the id is not found.
   */
  public String removeSocket(int id) {
    String name = null;
    Iterator<BServerSocket> i = sockets.iterator();
    while (i.hasNext()) {
      BServerSocket socket = i.next();
      if (socket.getId() == id) {
        name = socket.getName();
        i.remove();
        break;
      }
    }
    // 抜けたメンバーをメンバーリストから外す
    for (Member member : memberList) {
      // The loop stops right after the removal, because continuing a for-each over the list after
      // removing from it would throw ConcurrentModificationException.
      if (member.getName().equals(name)) {
        memberList.remove(member);
        break;
      }
    }
    return name;
  }

  @Override
  public void run() {
    waitConnect();
  }

  /**
   * Sends to every socket with this id; an IOException is printed and the remaining sockets are
   * still tried.
   */
  public void send(int id, String data) {
    for (BServerSocket socket : sockets) {
      if (socket.getId() == id) {
        try {
          socket.send(data);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * クライアント以外にメッセージを送るメソッド
   * 
   * @param id
   *            クライアントID
   * @param data
   *            データ
   */
  public void sendAll(int id, String data) {
    // Sends to every client except the one with the given id.
    for (BServerSocket socket : sockets) {
      if (socket.getId() != id) {
        try {
          socket.send(data);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * すべてのクライアントにメッセージを送る
   * 
   * @param data
   *            データ
   */
  public void sendAll(String data) {
    // Sends to every connection, including those of clients that are not seated.
    for (BServerSocket socket : sockets) {
      try {
        socket.send(data);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * クライアントの接続を待ち受ける。
   */
  public void waitConnect() {
    // Blocks for the life of the server thread, accepting one connection per loop.
    ServerSocket listen_socket = null;
    try {
      listen_socket = new ServerSocket(port);
    } catch (IOException e) {
      e.printStackTrace();
      // If the port cannot be bound, the server thread ends and no client can connect.
      return;
    }
    while (true) {
      try {
        Socket socket = listen_socket.accept();
        // 受信したメッセージの処理は、ソケットがリストに入るまで待たせる
        synchronized (this) {
          // Adding the socket while holding the server lock makes messages wait in parseMessage
          // until the socket is in the list, so replies can find it.
          sockets.add(new BServerSocket(id_count, socket, this));
        }
        // Ids are never reused, so a reconnecting client gets a new id.
        id_count++;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private void shufflePlayer() {
    // Randomizer.shuffle returns a permutation of 0 to mode-1, which reorders the first mode
    // seats; it is called only when okTotal equals mode.
    int after[] = Randomizer.shuffle(Evvira.mode);
    ArrayList<Player> newList = new ArrayList<Player>();
    for (int i = 0; i < Evvira.mode; i++) {
      newList.add(playerList.get(after[i]));
    }
    playerList = newList;
  }

  /**
   * If the id belongs to a seated player, [GZ] goes to every client, once for each matching seat.
   */
  public void checkReset(int id) {
    for (Player player : playerList) {
      if (player.getId() == id) {
        sendAll("[GZ]");
      }
    }
  }
}
