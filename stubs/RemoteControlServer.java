// Stand-in for a D-STAR gateway's UDP remote-control server, written for this app's tests and for
// trying the app here; it is not the gateway. It logs clients in with a SHA-256 challenge, lists
// its repeaters and keeps their links in memory.
//
// By hand: java stubs/RemoteControlServer.java <port> <password> <repeater> [<repeater> ...]
// with one to four repeater callsigns of 8 characters, e.g. "PD0ABC B".
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RemoteControlServer implements Closeable {

	private static final String UNLINKED = "        ";

	private final DatagramSocket socket;
	private final byte[] password;
	private final String[] repeaters;
	private final SecureRandom random = new SecureRandom();
	private final Map<SocketAddress, byte[]> challenges = new ConcurrentHashMap<>();
	private final Set<SocketAddress> loggedIn = ConcurrentHashMap.newKeySet();
	/** Per repeater, the 12 bytes of its last LNK: 4 reconnect bytes, then the reflector. */
	private final Map<String, byte[]> links = new ConcurrentHashMap<>();
	private final AtomicInteger received = new AtomicInteger();
	private volatile boolean verbose;

	/** Listens on 127.0.0.1; port 0 takes a free port. */
	public RemoteControlServer(int port, String password, String... repeaters) throws SocketException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		this.password = password.getBytes(StandardCharsets.ISO_8859_1);
		this.repeaters = new String[repeaters.length];
		for (int i = 0; i < repeaters.length; i++) {
			this.repeaters[i] = String.format("%-8.8s", repeaters[i]);
		}
		Thread thread = new Thread(this::serve, "RemoteControlServer");
		thread.setDaemon(true);
		thread.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** The reflector the repeater is linked to, or null when it is not linked. */
	public String linkOf(String repeater) {
		byte[] link = links.get(repeater);
		String reflector = link == null ? UNLINKED : text(link, 4, 12);
		return reflector.equals(UNLINKED) ? null : reflector;
	}

	/** The reconnect byte of the repeater's last LNK. */
	public int reconnectOf(String repeater) {
		return links.get(repeater)[0];
	}

	/** How many packets have arrived. */
	public int received() {
		return received.get();
	}

	@Override
	public void close() {
		socket.close();
	}

	private void serve() {
		byte[] buffer = new byte[1024];
		while (!socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
				received.incrementAndGet();
				byte[] request = Arrays.copyOf(packet.getData(), packet.getLength());
				byte[] reply = answer(packet.getSocketAddress(), request);
				if (verbose) {
					System.out.println(packet.getSocketAddress() + " " + printable(request) + " -> "
							+ (reply == null ? "(no reply)" : printable(reply)));
				}
				if (reply != null) {
					socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
				}
			} catch (Exception e) {
				if (!socket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The reply to one request, or null for none; a test overrides it to drop or change a reply. */
	protected byte[] answer(SocketAddress client, byte[] request) throws NoSuchAlgorithmException {
		String command = text(request, 0, Math.min(3, request.length));
		if (command.equals("LIN")) {
			byte[] challenge = new byte[4];
			random.nextBytes(challenge);
			challenges.put(client, challenge);
			loggedIn.remove(client);
			return join("RND".getBytes(StandardCharsets.ISO_8859_1), challenge);
		}
		if (command.equals("SHA")) {
			byte[] challenge = challenges.remove(client);
			if (challenge == null || request.length != 35) {
				return nak();
			}
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(challenge);
			digest.update(password);
			if (!MessageDigest.isEqual(digest.digest(), Arrays.copyOfRange(request, 3, 35))) {
				return nak();
			}
			loggedIn.add(client);
			return "ACK".getBytes(StandardCharsets.ISO_8859_1);
		}
		if (!loggedIn.contains(client)) {
			return null;
		}
		switch (command) {
			case "LOG":
				loggedIn.remove(client);
				return null;
			case "GCS":
				return callsigns();
			case "GRP":
				return request.length == 11 ? state(text(request, 3, 11)) : nak();
			case "LNK":
				return request.length == 23 ? link(text(request, 3, 11), Arrays.copyOfRange(request, 11, 23)) : nak();
			default:
				return nak();
		}
	}

	/** "GCS", the count, then the callsigns with one byte between two of them. */
	private byte[] callsigns() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("GCS".getBytes(StandardCharsets.ISO_8859_1));
		out.write(repeaters.length);
		for (int i = 0; i < repeaters.length; i++) {
			if (i > 0) {
				out.write(' ');
			}
			out.writeBytes(repeaters[i].getBytes(StandardCharsets.ISO_8859_1));
		}
		return out.toByteArray();
	}

	private boolean known(String repeater) {
		return Arrays.asList(repeaters).contains(repeater);
	}

	/**
	 * "RPT", the repeater, the 4 reconnect bytes and the reflector of its last LNK (spaces when
	 * none), 23 bytes; when it is linked, the linked reflector follows at offset 23.
	 */
	private byte[] state(String repeater) {
		if (!known(repeater)) {
			return nak();
		}
		byte[] link = links.getOrDefault(repeater, join(new byte[4], UNLINKED.getBytes(StandardCharsets.ISO_8859_1)));
		byte[] reply = join(("RPT" + repeater).getBytes(StandardCharsets.ISO_8859_1), link);
		String linked = linkOf(repeater);
		return linked == null ? reply : join(reply, linked.getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Links the repeater to the reflector, or unlinks it when the reflector is 8 spaces. */
	private byte[] link(String repeater, byte[] reconnectAndReflector) {
		if (!known(repeater)) {
			return nak();
		}
		links.put(repeater, reconnectAndReflector);
		return "ACK".getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] nak() {
		return "NAK".getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] join(byte[] first, byte[] second) {
		byte[] both = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}

	private static String text(byte[] bytes, int from, int to) {
		return new String(bytes, from, to - from, StandardCharsets.ISO_8859_1);
	}

	/** The bytes as text, with each byte that is not printable ASCII shown as a dot. */
	private static String printable(byte[] bytes) {
		return text(bytes, 0, bytes.length).replaceAll("[^\\x20-\\x7e]", ".");
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || args.length > 6) {
			System.err.println("usage: java stubs/RemoteControlServer.java <port> <password> <repeater> [<repeater> ...] (1 to 4)");
			System.exit(2);
		}
		RemoteControlServer server = new RemoteControlServer(Integer.parseInt(args[0]), args[1],
				Arrays.copyOfRange(args, 2, args.length));
		server.verbose = true;
		System.out.println("Listening on 127.0.0.1:" + server.getPort() + " with " + String.join(", ", server.repeaters));
		Thread.currentThread().join();
	}
}
