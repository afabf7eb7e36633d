/*
 * Keeps one long-lived TCP connection to the push server, shared through a singleton and static
 * channel and selector fields. runConnectLoop resolves the server, logs in with the stored token,
 * then loops: it pings and polls the selector. Readable keys go to a new MessageReader; writable
 * keys flush outBuffer. Other threads call enqueueWrite to append packets and add write interest.
 * An acknowledgement or the idle limit later clears the pending state. A failure calls
 * resetConnection, which drops the socket and zeroes counters, before the outer loop tries again.
 */
package com.wellelia.pushmedium;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("unused")
public class PushClient {
	private static PushClient instance;
	/**
	 * Outgoing bytes awaiting a flush, kept ready to read: position 0, limit at the end of queued
	 * data; limit 0 means empty.
	 */
	private ByteBuffer outBuffer;
	/**
	 * Set to 1 when a packet whose first byte is 0x01 is queued; cleared by an acknowledgement or
	 * a reset.
	 */
	private byte ackPending;
	/**
	 * Counts queued packets with command 0x0005, 0x0006, 0x0008 or 0x0009. If this or ackPending
	 * is nonzero when the idle limit is reached, the link is reset.
	 */
	private byte msgPending;
	/**
	 * One-second poll rounds counted while a write is pending; queuing a counted packet sets it
	 * back to 0.
	 */
	private int idleCount;
	private int backoffIndex;
	/**
	 * Sleep steps in seconds, indexed 0..7. This field's backoffIndex picks the sync alarm
	 * interval; the separate local backoffIndex in runConnectLoop picks the reconnect sleeps.
	 */
	private int[] backoffSeconds;
	/**
	 * Cleared after a general IOException; while false, MessageReader does not raise backoffIndex.
	 */
	private boolean relinkAllowed;
	private String tag = "JNTPushService";
	private String serverAddress;
	private int serverPort;

	private Context context;
	private CryptoCodec codec;

	private boolean writePending;
	private boolean stopped;

	/**
	 * Static so enqueueWrite and the handlers see the current link; resetConnection closes both
	 * and sets them to null.
	 */
	public static SocketChannel channel;
	public static Selector selector;
	/**
	 * Counts sleeps while the network is down; the first 8 index backoffSeconds. It is set back to
	 * 0 once the network is up and the token is valid.
	 */
	public static int networkRetries = 0;

	private PushClient(Context context) {
		this.ackPending = 0x00;
		this.msgPending = 0x00;
		this.idleCount = 0;
		this.backoffIndex = 0;
		this.backoffSeconds = new int[] { 4, 6, 8, 10, 12, 14, 16, 64 };
		this.writePending = false;
		this.stopped = false;
		this.context = context;
		this.codec = CryptoCodec.getInstance();
		this.serverAddress = "203.0.113.83";
		this.serverPort = 3039;
		// An empty buffer ready to read (limit 0), which enqueueWrite relies on when it appends at
		// the limit.
		this.outBuffer = ByteBuffer.allocate(1024);
		this.outBuffer.position(0);
		this.outBuffer.limit(0);
		this.relinkAllowed = true;
	}

	/**
	 * Builds the instance on first use; the context from that first call is kept for all later
	 * callers.
	 */
	public static PushClient getInstance(Context context) {
		if (instance == null) {
			instance = new PushClient(context);
		}

		return instance;
	}

	private void pollEvents(Selector selector, long timeout) throws IOException {

		// A timeout of 0 blocks until a key is ready or enqueueWrite calls wakeup.
		int signal = selector.select(timeout);
		if (signal == 0) {
			return;
		} else if (signal < 0) {
			throw new ClosedSelectorException();
		} else if (signal > 0) {
			Set<SelectionKey> keys = selector.selectedKeys();
			Iterator<SelectionKey> iterator = keys.iterator();
			SocketChannel link;

			while (iterator.hasNext()) {
				SelectionKey key = iterator.next();
				// Selected keys must be removed by hand, or the same key would be reported again
				// on the next select.
				iterator.remove();
				if (key.isWritable()) {
					link = (SocketChannel) key.channel();
					// After a flush the buffer is emptied and interest drops back to read only, so
					// the key stops waking for writes. The flush holds enqueueWrite's lock, so no
					// bytes are queued while it runs.
					synchronized (this) {
						if (outBuffer.hasRemaining()) {
							codec.encrypt(outBuffer);
							BufferReader.writeFully(link, outBuffer);
							outBuffer.position(0);
							outBuffer.limit(0);
							link.register(PushClient.selector,
									SelectionKey.OP_READ);
						}
					}
				}
				// A key can be both writable and readable in one round; the write is handled
				// first.
				if (key.isReadable()) {
					link = (SocketChannel) key.channel();
					MessageReader messageReader = new MessageReader(link,
							context);
					// Reads exactly one message per readable event. An IOException from it leaves
					// pollEvents and ends the session in runConnectLoop.
					messageReader.readMessage();
				}
			}
		}
	}

	/**
	 * Reloads host and port from the stored token if it parses, and closes the static channel and
	 * selector and sets them to null. It also zeroes the pending counters and codec sequences, so
	 * the next login starts from a clean state. A missing token only skips the host refresh.
	 */
	private void resetConnection(TokenStore tokenStore) {
		String token;
		ByteBuffer buffer = null;

		try {
			token = tokenStore.getToken();
			if (!("NULL".equals(tokenStore.getToken()))) {
				ServerConfig serverConfig = new ServerConfig();

				buffer = serverConfig.parse(token);
				if (buffer != null) {
					serverConfig.apply(buffer);
					serverAddress = serverConfig.getHost();
					serverPort = serverConfig.getPort();
					serverConfig.reset();
					serverConfig.release();
				}
			}

		} catch (TokenUnavailableException ex) {
		}

		AlarmScheduler.cancelSync(context);

		try {
			if (channel != null) {
				channel.close();
			}

			if (selector != null) {
				selector.close();
			}
		} catch (IOException ex) {
		} finally {
			channel = null;
			selector = null;
		}
		
		idleCount = 0;
		setAckPending((byte) 0x00);
		setMsgPending((byte) 0x00);
		codec.setSendSeq((byte) 0x00);
		codec.setRecvSeq((byte) 0x00);
		setWritePending(false);

	}

	/**
	 * Blocks the calling thread until it is interrupted, stopped or the token becomes unavailable;
	 * each pass of the outer loop is one connection attempt.
	 */
	public void runConnectLoop() {
		LoginRequest loginRequest = new LoginRequest(context);
		KeepAlive keepAlive = new KeepAlive(context);
		TokenStore tokenStore = TokenStore.getInstance(context);
		String token;
		ByteBuffer buffer = null;

		try {
			// With no stored token, getToken returns "NULL" on each of its first 30 misses before
			// throwing, so this first call normally succeeds.
			token = tokenStore.getToken();
		} catch (TokenUnavailableException ex) {
			return;
		}

		try {
			// Tries three host names in turn; if none resolves, serverAddress keeps its preset
			// value.
			InetAddress inetAddress = InetAddress
					.getByName("primary.push.example");
			serverAddress = inetAddress.getHostAddress();

		} catch (UnknownHostException ex) {
			try {
				InetAddress inetAddress = InetAddress
						.getByName("secondary.push.example");
				serverAddress = inetAddress.getHostAddress();

			} catch (UnknownHostException retry) {
				try {
					InetAddress inetAddress = InetAddress
							.getByName("tertiary.push.example");
					serverAddress = inetAddress.getHostAddress();

				} catch (UnknownHostException finalTry) {
				}
			}
		}

		int backoffIndex = 0;
		
		// A token that parses overrides the resolved address and port; with no token, one is
		// requested before the loop starts.
		if (!("NULL".equals(token))) {
			ServerConfig serverConfig = new ServerConfig();
			buffer = serverConfig.parse(token);

			if (buffer != null) {
				serverConfig.apply(buffer);
				serverAddress = serverConfig.getHost();
				serverPort = serverConfig.getPort();
				serverConfig.reset();
				serverConfig.release();
			}
		} else {
			TokenRequester tokenRequester = new TokenRequester(context);
			tokenRequester.request();
		}

		while (!Thread.currentThread().isInterrupted()) {
			boolean available = NetworkMonitor.isAvailable(context);
			if (available) {
				try {
					token = tokenStore.getToken();
				} catch (TokenUnavailableException ex) {
					break;
				}

                // An invalid token is cleared and re-requested; a failed request waits the next
                // backoff step before the loop tries again.
                if (!DeviceIdCodec.isValid(token)) {
                    tokenStore.clearToken();
                    TokenRequester tokenRequester = new TokenRequester(
                            context);
                    if (!tokenRequester.request()) {
                        try {
                            // Successive failures sleep 4, 6, 8 … up to 64 seconds; the index
                            // stops at 7, the last entry.
                            Thread.sleep(backoffSeconds[backoffIndex] * 1000);
                            if (backoffIndex < 7) {
                                backoffIndex++;
                            }
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    continue;
                }

				networkRetries = 0;

				try {
					System.setProperty("java.net.preferIPv6Addresses", "false");

					InetSocketAddress endpoint = new InetSocketAddress(serverAddress, serverPort);

					SocketChannel channel = SocketChannel.open();
					channel.socket().setTcpNoDelay(true);
					channel.socket().setSoTimeout(15000);

					if (channel.isOpen()) {
						// Waits at most 10 seconds. A refused connection throws ConnectException
						// and a timeout throws SocketTimeoutException, and both lead to a backoff
						// sleep.
						channel.socket().connect(endpoint, 10000);
						this.channel = channel;
						// A successful connect starts the reconnect sleeps over from the first
						// step.
						backoffIndex = 0;
					}

					// Login runs while the channel is still blocking. Only after the key is set
					// and blocking is turned off can the channel be registered with a selector.
					loginRequest.send(channel, token);

					codec.setKey(loginRequest.buildKey());
					channel.configureBlocking(false);

					selector = Selector.open();
					channel.register(selector, SelectionKey.OP_READ);

					Log.d(tag, "-device login success!-");

					AlarmScheduler.cancelSync(context);
					// The alarm uses the field backoffIndex, not the local one just reset.
					AlarmScheduler.scheduleSync(context,
							backoffSeconds[this.backoffIndex]);

					idleCount = 0;

					// Two modes. With no write pending, select blocks until data arrives or
					// enqueueWrite wakes it. With a write pending, it polls once a second so
					// idleCount can reach its limit.
					while (!stopped && !Thread.currentThread().isInterrupted()) {
						keepAlive.ping(channel);

						if (writePending) {
							// After 7 rounds without a reset of idleCount, an unanswered ack or
							// message is treated as a broken link. Otherwise write interest is
							// dropped and the loop returns to blocking mode.
							if (idleCount > 6) {
								if (ackPending > 0 || msgPending > 0) {
									throw new IOException();
								}

								channel.register(selector,
										SelectionKey.OP_READ);

								writePending = false;
								idleCount = 0;
							}

							Thread.sleep(1000);
							pollEvents(selector, 20);
							idleCount++;

						} else {
							pollEvents(selector, 0);
						}
					}

					// Reached only when stopped or interrupted; the break ends runConnectLoop.
					channel.close();
					selector.close();
					break;

				} catch (ConnectException exception) {
					// Only connect failures and timeouts sleep and grow the reconnect backoff; the
					// other handlers retry at once while the network is up.
					Log.e(tag, "-time out caused by busy link,  wait-");

					resetConnection(tokenStore);

					try {
						Thread.sleep(backoffSeconds[backoffIndex] * 1000);
						if (backoffIndex < 7) {
							backoffIndex++;
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}

				} catch (SocketTimeoutException e) {
					Log.e(tag, "-time out caused by busy link,  wait-");

					resetConnection(tokenStore);

					try {
						Thread.sleep(backoffSeconds[backoffIndex] * 1000);
						if (backoffIndex < 7) {
							backoffIndex++;
						}
					} catch (InterruptedException exception) {
						Thread.currentThread().interrupt();
					}

				} catch (NotYetConnectedException e) {
					Log.e(tag, "-NotYetConnectedException-");

					resetConnection(tokenStore);
				} catch (IllegalArgumentException e) {

					resetConnection(tokenStore);

				} catch (SocketException e) {
					Log.e(tag, "-SocketException-");

					resetConnection(tokenStore);

				} catch (ClosedChannelException e) {
					Log.e(tag, "-link break down,  try to relink-");

					resetConnection(tokenStore);

					// A closed channel or selector puts the alarm interval back to its first step
					// and lets MessageReader grow it again.
					this.backoffIndex = 0;
					relinkAllowed = true;

				} catch (ClosedSelectorException e) {

					Log.e(tag, "-link break down,  try to relink-");

					resetConnection(tokenStore);

					this.backoffIndex = 0;
					relinkAllowed = true;

				} catch (IOException e) {

					// Catch order matters: every specific IOException subclass above must stay
					// before this handler. This one also receives errors from MessageReader and
					// the idle check.
					Log.e(tag, "-link break down,  try to relink-");

					resetConnection(tokenStore);

					// Steps the alarm interval back by one and stops MessageReader from growing it
					// until a closed channel or selector allows it again.
					if (this.backoffIndex > 0) {
						this.backoffIndex--;
					}
					relinkAllowed = false;

				} catch (InterruptedException e) {
					resetConnection(tokenStore);
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					resetConnection(tokenStore);
				}

			} else {
				
				// While offline, the sleeps run 4, 6 … 64 seconds over the first 8 passes, then 60
				// seconds on each pass after that.
				AlarmScheduler.cancelSync(context);

				Log.d("network", "not available");
				ackPending = 0x00;
				if (networkRetries < 8) {
					try {
						Thread.sleep(backoffSeconds[networkRetries] * 1000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					networkRetries++;
				} else {
					try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}

	/**
	 * Appends a packet to outBuffer only if a channel exists and the packet fits; otherwise it is
	 * dropped without notice. It shares this object's lock with the flush in pollEvents.
	 */
	public synchronized void enqueueWrite(ByteBuffer buffer) {
		// Free space is what lies past the current limit, since queued data runs from 0 to the
		// limit.
		int bufferCapacity = outBuffer.capacity() - outBuffer.limit();

		if (channel != null && buffer.remaining() <= bufferCapacity) {
			// Reads byte 0 and the 2-byte command at offset 4 by absolute index, so the packet's
			// position does not move before it is copied.
			if (buffer.get(0) == 0x01) {
				idleCount = 0;
				ackPending = 0x00;
				ackPending++;
			} else {
				short command = buffer.getShort(4);

				if (command == 0x0008 || command == 0x0009 || command == 0x0005
						|| command == 0x0006) {
					idleCount = 0;
					msgPending++;
				}
			}

			writePending = true;
			// Example: with 20 bytes queued and a 12-byte packet, position goes to 20 and limit to
			// 32. put fills bytes 20..31, and flip sets limit 32 and position 0, so all 32 bytes
			// are readable from the start.
			outBuffer.position(outBuffer.limit());
			outBuffer.limit(outBuffer.limit() + buffer.remaining());
			outBuffer.put(buffer);
			outBuffer.flip();

			try {
				if (selector != null) {
					// With write interest added, the next select flushes the buffer.
					channel.register(selector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
					selector.wakeup();
				}
			} catch (ClosedChannelException ignore) {
			}
		}
	}

	public byte getAckPending() {
		return ackPending;
	}

	public void setAckPending(byte ackPending) {
		this.ackPending = ackPending;
	}

	public byte getMsgPending() {
		return msgPending;
	}

	public void setMsgPending(byte msgPending) {
		this.msgPending = msgPending;
	}

	public int getIdleCount() {
		return idleCount;
	}

	public void setIdleCount(int idleCount) {
		this.idleCount = idleCount;
	}

	public int getBackoffIndex() {
		return backoffIndex;
	}

	public void setBackoffIndex(int backoffIndex) {
		this.backoffIndex = backoffIndex;
	}

	public int[] getBackoffSeconds() {
		return backoffSeconds;
	}

	public void setBackoffSeconds(int[] backoffSeconds) {
		this.backoffSeconds = backoffSeconds;
	}

	public boolean isRelinkAllowed() {
		return relinkAllowed;
	}

	public void setRelinkAllowed(boolean relinkAllowed) {
		this.relinkAllowed = relinkAllowed;
	}

	public boolean isWritePending() {
		return writePending;
	}

	public void setWritePending(boolean writePending) {
		this.writePending = writePending;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public int getServerPort() {
		return serverPort;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
}
