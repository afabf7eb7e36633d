// Stands in for the push server the push client library talks to (wire format: /work/shared/push-protocol.md).
// Token and login port, offline port, operator lines on standard input: push APPID TEXT, open APPID, close APPID.
package pushserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushServer {

	/** One line per packet received, as printed. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Set<String>> apps = new HashMap<>(); // token -> registered app ids
	private final Map<String, List<String>> stored = new HashMap<>(); // app id -> messages kept for the offline port
	private final List<Conn> conns = new ArrayList<>(); // logged-in clients
	private final ServerSocket server, offline;
	private int messageSeq;

	public PushServer(int port, int offlinePort) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		server = new ServerSocket(port, 50, lo);
		offline = new ServerSocket(offlinePort, 50, lo);
		accept(server, false);
		accept(offline, true);
	}

	public static void main(String[] args) throws Exception {
		PushServer s = new PushServer(args.length > 0 ? Integer.parseInt(args[0]) : 3039,
				args.length > 1 ? Integer.parseInt(args[1]) : 3040);
		System.out.println("push server on 127.0.0.1:" + s.server.getLocalPort() + ", offline port " + s.offline.getLocalPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			try {
				s.command(line);
			} catch (Exception ex) { // a bad app id or a link that just broke: report it and read on
				System.out.println(ex);
			}
		}
		Thread.currentThread().join(); // keeps serving after standard input ends
	}

	private void log(String line) {
		System.out.println(line);
		received.add(line);
	}

	private void accept(ServerSocket ss, boolean isOffline) {
		daemon(() -> {
			try {
				while (true) {
					Socket s = ss.accept();
					daemon(() -> {
						try (s) {
							if (isOffline) {
								serveOffline(s);
							} else {
								serve(new Conn(s));
							}
						} catch (IOException ex) {
						}
					});
				}
			} catch (IOException ex) {
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Operator line: push APPID TEXT, open APPID, close APPID. */
	public void command(String line) throws IOException {
		String[] w = line.trim().split(" ", 3);
		String app = w.length > 1 ? w[1].toLowerCase() : "";
		if (w[0].equals("push") && w.length == 3) {
			byte[] text = w[2].getBytes(StandardCharsets.UTF_8);
			boolean sent = false;
			for (Conn c : clients(app)) {
				ByteBuffer b = le(14 + 1 + 8 + 2 + text.length);
				b.put(c.id, 0, 4).putInt(1).putInt(++messageSeq).putShort((short) 0);
				b.put((byte) 0).put(hexToBytes(app)).putShort((short) text.length).put(text);
				c.send(0, 0x0c, b.array());
				sent = true;
			}
			if (!sent) {
				synchronized (this) {
					stored.computeIfAbsent(app, k -> new ArrayList<>()).add(w[2]);
				}
			}
			System.out.println(sent ? "sent to " + app : "stored for " + app);
		} else if ((w[0].equals("open") || w[0].equals("close")) && w.length == 2) {
			for (Conn c : clients(null)) {
				c.send(0, w[0].equals("open") ? 0x08 : 0x09, hexToBytes(app));
			}
		} else {
			System.out.println("commands: push APPID TEXT | open APPID | close APPID");
		}
	}

	/** Connected clients registered for app; all connected clients when app is null. */
	private synchronized List<Conn> clients(String app) {
		List<Conn> list = new ArrayList<>();
		for (Conn c : conns) {
			if (app == null || apps.get(c.token).contains(app)) {
				list.add(c);
			}
		}
		return list;
	}

	/** Closes every client connection, as a lost link would. */
	public synchronized void dropClients() throws IOException {
		for (Conn c : new ArrayList<>(conns)) {
			c.socket.close();
		}
	}

	public void close() throws IOException {
		server.close();
		offline.close();
		dropClients();
	}

	private void serve(Conn c) throws IOException {
		try {
			while (true) {
				byte prefix = c.read(1)[0];
				if (prefix == 0x01) {
					log("recv sync");
					c.sync();
					continue;
				} else if (prefix != 0x00) {
					return;
				}
				ByteBuffer h = ByteBuffer.wrap(c.read(11)).order(ByteOrder.LITTLE_ENDIAN);
				int type = h.get();
				h.getShort();
				int topic = h.getShort();
				byte[] body = c.read(h.getShort() & 0xFFFF);
				String app = body.length == 8 ? hex(body, 8) : "";
				log(String.format("recv topic=0x%02x type=%d", topic, type) + (topic == 0x01 ? " token=" + new String(body, StandardCharsets.US_ASCII)
						: topic == 0x0c ? " receipt=" + hex(body, body.length) : app.isEmpty() ? "" : " app=" + app));
				switch (topic) {
				case 0x02: // token request: its own connection, answered unencoded
					byte[] id = new byte[8];
					new SecureRandom().nextBytes(id);
					ByteBuffer t = le(14).put(server.getInetAddress().getAddress()).putShort((short) server.getLocalPort()).put(id);
					String token = hex(t.array(), 14);
					synchronized (this) {
						apps.put(token, new HashSet<>());
					}
					c.send(1, 0x02, token.getBytes(StandardCharsets.US_ASCII));
					return;
				case 0x01: // login
					c.token = new String(body, StandardCharsets.US_ASCII);
					c.key = md5(body);
					synchronized (this) {
						if (!apps.containsKey(c.token)) {
							c.send(0, 0x11, new byte[0]);
							return;
						}
						c.id = hexToBytes(c.token.substring(12));
						conns.add(c);
					}
					sendNotice(c);
					break;
				case 0x06:
				case 0x05:
					synchronized (this) {
						if (topic == 0x06) {
							apps.get(c.token).add(app);
						} else {
							apps.get(c.token).remove(app);
						}
					}
					c.send(0, topic, body);
					break;
				case 0x0d: // offline request: the app list naming the offline port
					c.send(0, 0x14, le(16).put(server.getInetAddress().getAddress())
							.putShort((short) offline.getLocalPort()).putShort((short) 1).put(body, 0, 8).array());
					break;
				default: // 0x0c type 1 is a receipt: logged only
					break;
				}
			}
		} finally {
			synchronized (this) {
				conns.remove(c);
			}
		}
	}

	/** The offline notice for the client's apps that have messages waiting. */
	private void sendNotice(Conn c) throws IOException {
		ByteBuffer b;
		synchronized (this) {
			List<String> waiting = new ArrayList<>();
			for (String app : apps.get(c.token)) {
				if (stored.containsKey(app)) {
					waiting.add(app);
				}
			}
			if (waiting.isEmpty()) {
				return;
			}
			b = le(2 + 10 * waiting.size()).putShort((short) waiting.size());
			for (String app : waiting) {
				b.put(hexToBytes(app)).putShort((short) stored.get(app).size());
			}
		}
		c.send(0, 0x0d, b.array());
	}

	/** Offline port, unencoded: per app id (8) the count (2), then per message its length (2) and UTF-8 text. */
	private void serveOffline(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] id = new byte[8];
		while (true) {
			in.readFully(id);
			String app = hex(id, 8);
			List<String> list;
			synchronized (this) {
				list = stored.getOrDefault(app, new ArrayList<>());
				stored.remove(app);
			}
			log("offline app=" + app + " sent=" + list.size());
			ByteBuffer b = le(2).putShort((short) list.size());
			s.getOutputStream().write(b.array());
			for (String m : list) {
				byte[] text = m.getBytes(StandardCharsets.UTF_8);
				s.getOutputStream().write(le(2 + text.length).putShort((short) text.length).put(text).array());
			}
		}
	}

	/** A client connection: after login every byte both ways passes the xor codec, each way its own sequence. */
	private static class Conn {
		final Socket socket;
		final DataInputStream in;
		final OutputStream out;
		String token;
		byte[] id;
		byte[] key;
		int recvSeq, sendSeq, packetSeq;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = socket.getOutputStream();
		}

		byte[] read(int n) throws IOException {
			byte[] data = new byte[n];
			in.readFully(data);
			recvSeq = xor(data, key, recvSeq);
			return data;
		}

		synchronized void sync() throws IOException {
			write(new byte[] { 0x01 });
		}

		synchronized void send(int type, int topic, byte[] body) throws IOException {
			ByteBuffer b = le(12 + body.length).put((byte) 0x00).put((byte) type).putShort((short) ++packetSeq)
					.putShort((short) topic).putShort((short) body.length).putInt(0).put(body);
			write(b.array());
		}

		private void write(byte[] data) throws IOException {
			sendSeq = xor(data, key, sendSeq);
			out.write(data);
		}

		private static int xor(byte[] data, byte[] key, int seq) {
			if (key == null) {
				return seq;
			}
			for (int i = 0; i < data.length; i++) {
				data[i] ^= key[(seq + i) % 16];
			}
			return (seq + data.length) % 16;
		}
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private static String hex(byte[] data, int n) {
		return HexFormat.of().formatHex(data, 0, n);
	}

	private static byte[] hexToBytes(String hex) {
		return HexFormat.of().parseHex(hex);
	}
}
