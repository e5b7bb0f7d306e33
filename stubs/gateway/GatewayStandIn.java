/*
 * Stand-in for the MyHome gateway (a device), written for this project: a small OpenWebNet TCP
 * server on 127.0.0.1 for the app's connection classes and the tests. It greets with ACK, opens
 * command (*99*0##) and monitor (*99*1##) sessions, asks for the OPEN password answer when a
 * password is set (checked with com.bticino.openwebnet.OpenWebNetUtils, so the built project must
 * be on the class path), answers ACK/NACK, keeps the state per WHO/WHERE and the dimensions per
 * WHO/WHERE/DIM from the frames it receives, answers status and dimension requests from them (the
 * devices' answers, seen on the bus, go to the monitor sessions too; the gateway's own WHO 13
 * answers don't) and sends every change on to the open monitor sessions. Nothing is canned: the state starts empty.
 * A light (WHO 1) or shutter (WHO 2) point never set reads as 0 (off / stopped); any other point
 * never set gets a bare ACK. General, area and group WHEREs of WHO 1 and 2 act on, and answer
 * for, the points already known under them (group membership lives in the devices, so a group
 * "#N" reaches none). Timed switch-ons (11-18) are kept as plain on. The gateway's own identity
 * (WHO 13: model, firmware, kernel, distribution) is seeded at start, its date is its clock.
 * A device on the bus may report a dimension ("*#WHO*WHERE*DIM*V##"); it is kept like a write.
 * A request "DIM#P" is answered from DIM when its values start with P. Heating (WHO 4): a '#'
 * before the WHERE only says the zone or unit is reached through the central unit, so its
 * dimensions are kept under the bare WHERE; a status request also answers the point's
 * dimensions; a WHAT starting with 3 (generic: the current mode) is kept with the mode last
 * known for the point (1 heating, 2 cooling; a plain 1 or 0 sets it).
 * Sound system (WHO 16): a request for dimension 5 answers the point's state; volume up/down
 * steps dimension 1; switching source S on in ambient A keeps it in WHERE 1000 dimension 11.
 *
 * Run: java -cp target/classes stubs/gateway/GatewayStandIn.java PORT PASSWORD [--verbose]
 * (PORT 0 picks a free one, printed on start; PASSWORD "" for an open gateway).
 * In a test: GatewayStandIn g = new GatewayStandIn(0, "12345"); int port = g.start(); ... g.stop();
 */

package gateway;

import com.bticino.openwebnet.OpenWebNetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayStandIn {

	static final String ACK = "*#*1##";
	static final String NACK = "*#*0##";

	private final int port;
	private final String password;
	private boolean verbose;
	private ServerSocket server;
	private final Random random = new Random();
	/** WHO*WHERE -> WHAT, in the order the points became known. */
	private final Map<String, String> states = new LinkedHashMap<String, String>();
	/** WHO*WHERE*DIM -> values joined by '*'. */
	private final Map<String, String> dimensions = new LinkedHashMap<String, String>();
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	public GatewayStandIn(int port, String password) {
		this.port = port;
		this.password = password == null ? "" : password;
		dimensions.put("13**15", "11");
		dimensions.put("13**16", "1*0*0");
		dimensions.put("13**23", "1*0*0");
		dimensions.put("13**24", "1*0*0");
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java -cp target/classes stubs/gateway/GatewayStandIn.java PORT PASSWORD [--verbose]");
			System.exit(2);
		}
		GatewayStandIn gateway = new GatewayStandIn(Integer.parseInt(args[0]), args[1]);
		gateway.verbose = args.length > 2 && args[2].equals("--verbose");
		System.out.println("gateway stand-in listening on 127.0.0.1:" + gateway.start());
	}

	/** Binds 127.0.0.1 and accepts in the background; returns the bound port. */
	public int start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Session session = new Session(server.accept());
					sessions.add(session);
					new Thread(session::run, "gateway-session").start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "gateway-accept");
		acceptor.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		for (Session session : sessions) {
			session.close();
		}
	}

	/** Frames received on command sessions after their login, in order. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** The WHAT kept for a point, or null when none was ever set. */
	public synchronized String state(String who, String where) {
		return states.get(who + "*" + where);
	}

	/** The values kept for a dimension ("V1*V2..."), or null. */
	public synchronized String dimension(String who, String where, String dim) {
		return dimensions.get(who + "*" + where + "*" + dim);
	}

	/** A frame from the bus side (a device reporting, a wall switch): kept and sent to monitors. */
	public void bus(String frame) {
		handle(frame, null);
	}

	// ------------------------------------------------------------------ frames

	/** Applies one frame; answers go to the command session (null for bus frames). */
	private synchronized void handle(String frame, Session session) {
		List<String> answer = new ArrayList<String>();
		List<String> changes = new ArrayList<String>();
		String[] parts = frame.startsWith("*#") ? frame.substring(2, frame.length() - 2).split("\\*", -1)
				: frame.startsWith("*") ? frame.substring(1, frame.length() - 2).split("\\*", -1) : new String[0];
		boolean ok = parts.length >= 2 && parts[0].matches("\\d+");
		if (ok && !frame.startsWith("*#") && parts.length >= 3) {
			command(parts[0], parts[1], String.join("*", Arrays.asList(parts).subList(2, parts.length)), changes);
		} else if (ok && frame.startsWith("*#") && parts.length == 2) {
			for (String where : points(parts[0], parts[1])) {
				String what = states.get(parts[0] + "*" + where);
				if (what == null && (parts[0].equals("1") || parts[0].equals("2")) && !isGroup(base(where))) {
					what = "0";
				}
				if (what != null) {
					answer.add("*" + parts[0] + "*" + what + "*" + where + "##");
				}
			}
			String prefix = "4*" + bare(parts[0], parts[1]) + "*";
			for (Map.Entry<String, String> d : dimensions.entrySet()) {
				if (parts[0].equals("4") && d.getKey().startsWith(prefix)) {
					answer.add("*#4*" + parts[1] + "*" + d.getKey().substring(prefix.length()) + "*" + d.getValue() + "##");
				}
			}
		} else if (ok && frame.startsWith("*#") && parts.length == 3 && parts[0].equals("16") && parts[2].equals("5")) {
			String what = states.get("16*" + parts[1]);
			if (what != null) {
				answer.add("*16*" + what + "*" + parts[1] + "##");
			}
		} else if (ok && frame.startsWith("*#") && parts.length == 3 && !parts[2].startsWith("#")) {
			String key = parts[0] + "*" + bare(parts[0], parts[1]) + "*";
			String dim = parts[2];
			String values = parts[0].equals("13") && parts[2].equals("1") ? today() : dimensions.get(key + dim);
			int p = dim.indexOf('#');
			String whole = p > 0 ? dimensions.get(key + dim.substring(0, p)) : null;
			if (values == null && whole != null && whole.startsWith(dim.substring(p + 1) + "*")) {
				dim = dim.substring(0, p);
				values = whole;
			}
			if (values != null) {
				answer.add("*#" + parts[0] + "*" + parts[1] + "*" + dim + "*" + values + "##");
			}
		} else if (ok && frame.startsWith("*#") && parts.length >= 4 && (parts[2].startsWith("#") || session == null)) {
			String dim = parts[2].startsWith("#") ? parts[2].substring(1) : parts[2];
			String values = String.join("*", Arrays.asList(parts).subList(3, parts.length));
			dimensions.put(parts[0] + "*" + bare(parts[0], parts[1]) + "*" + dim, values);
			changes.add("*#" + parts[0] + "*" + parts[1] + "*" + dim + "*" + values + "##");
		} else {
			ok = false;
		}
		if (ok && frame.startsWith("*#") && !parts[0].equals("13") && changes.isEmpty()) {
			changes.addAll(answer); // the devices answer on the bus, so the monitors see it too
		}
		answer.add(ok ? ACK : NACK);
		if (session != null) {
			for (String a : answer) {
				session.write(a);
			}
		}
		for (Session monitor : sessions) {
			if (monitor.monitor) {
				for (String change : changes) {
					monitor.write(change);
				}
			}
		}
	}

	/** Keeps a command's effect: one point, or every known point under a general/area/group. */
	private void command(String who, String what, String where, List<String> changes) {
		boolean lightOrShutter = who.equals("1") || who.equals("2");
		if (lightOrShutter && isGroup(base(where))) {
			changes.add("*" + who + "*" + what + "*" + where + "##");
		}
		for (String point : points(who, where)) {
			if (who.equals("16") && sound(what, point, changes)) {
				continue;
			}
			String value = what;
			if (who.equals("1") && what.matches("1[1-8]")) {
				value = "1";
			} else if (who.equals("1") && (what.equals("30") || what.equals("31"))) {
				String old = states.get(who + "*" + point);
				int level = old == null || !old.matches("\\d+") ? 0 : Integer.parseInt(old);
				level = level == 1 ? 10 : level;
				level = what.equals("30") ? Math.min(10, Math.max(2, level + 1)) : (level == 0 ? 0 : Math.max(2, level - 1));
				value = Integer.toString(level);
			} else if (who.equals("4") && what.startsWith("3")) {
				String old = states.get(who + "*" + point);
				value = ("0".equals(old) ? "2" : old != null && old.matches("[12].*") ? old.substring(0, 1) : "3") + what.substring(1);
			}
			states.put(who + "*" + point, value);
			changes.add("*" + who + "*" + value + "*" + point + "##");
		}
	}

	/**
	 * Sound system (WHO 16): volume up/down (100N/110N) steps the point's volume (dimension 1,
	 * 0..31) and is not kept as its state (returns true); an ON (0/3) of source S in ambient A
	 * (WHERE "1AS") also sets slot A of the active sources (WHERE 1000, dimension 11).
	 */
	private boolean sound(String what, String point, List<String> changes) {
		if (what.matches("1[01]0[1-9]")) {
			String old = dimensions.get("16*" + point + "*1");
			int step = (what.charAt(1) == '0' ? 1 : -1) * (what.charAt(3) - '0');
			String volume = Integer.toString(Math.min(31, Math.max(0, (old == null ? 0 : Integer.parseInt(old)) + step)));
			dimensions.put("16*" + point + "*1", volume);
			changes.add("*#16*" + point + "*1*" + volume + "##");
			return true;
		}
		if (what.matches("[03]") && point.matches("1[1-8][1-9]")) {
			String[] slots = dimensions.getOrDefault("16*1000*11", "0*0*0*0*0*0*0*0").split("\\*");
			slots[point.charAt(1) - '1'] = point.substring(2);
			dimensions.put("16*1000*11", String.join("*", slots));
			changes.add("*#16*1000*11*" + String.join("*", slots) + "##");
		}
		return false;
	}

	/** The point itself, or for WHO 1/2 with a general, area or group WHERE the known points under it. */
	private List<String> points(String who, String where) {
		List<String> points = new ArrayList<String>();
		String base = base(where);
		if (!(who.equals("1") || who.equals("2")) || !isGroup(base)) {
			points.add(where);
			return points;
		}
		String prefix = who + "*";
		for (String key : states.keySet()) {
			String point = key.startsWith(prefix) ? key.substring(prefix.length()) : "0";
			if (!isGroup(base(point)) && where.substring(base.length()).equals(point.substring(base(point).length()))
					&& (base.equals("0") || (!base.startsWith("#") && area(base(point)) == area(base)))) {
				points.add(point);
			}
		}
		return points;
	}

	/** The WHERE that heating (WHO 4) dimensions are kept under: without a leading '#'. */
	private static String bare(String who, String where) {
		return who.equals("4") && where.startsWith("#") ? where.substring(1) : where;
	}

	/** The WHERE without its "#4#interface" part. */
	private static String base(String where) {
		int i = where.indexOf("#4#");
		return i < 0 ? where : where.substring(0, i);
	}

	/** General "0", areas "00", "1".."9", "100", groups "#N". */
	private static boolean isGroup(String base) {
		return base.equals("0") || base.equals("00") || base.equals("100") || base.startsWith("#") || base.matches("[1-9]");
	}

	/** The area of an area WHERE or of a point ("23" and "0215" are in area 2, "1003" in 10). */
	private static int area(String base) {
		if (base.equals("100")) {
			return 10;
		}
		if (base.length() == 1 || base.length() == 2 && base.startsWith("0") && isGroup(base)) {
			return Integer.parseInt(base);
		}
		if (base.length() == 2) {
			return base.charAt(0) - '0';
		}
		return base.length() == 4 && base.matches("\\d+") ? Integer.parseInt(base.substring(0, 2)) : -1;
	}

	/** The gateway date as WHO 13 dimension 1 gives it: day of week (0 Sunday), day, month, year. */
	private static String today() {
		LocalDate d = LocalDate.now();
		return String.format("%02d*%02d*%02d*%04d", d.getDayOfWeek().getValue() % 7, d.getDayOfMonth(), d.getMonthValue(), d.getYear());
	}

	// ------------------------------------------------------------------ sessions

	private class Session {
		private final Socket socket;
		private OutputStream out;
		private String kind = "";
		volatile boolean monitor;

		Session(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				out = socket.getOutputStream();
				InputStream in = socket.getInputStream();
				write(ACK);
				kind = read(in);
				if (!"*99*0##".equals(kind) && !"*99*1##".equals(kind)) {
					write(NACK);
					close();
					return;
				}
				if (password.length() > 0) {
					long nonce = 100000000L + random.nextInt(900000000);
					write("*#" + nonce + "##");
					String expected = "*#" + OpenWebNetUtils.passwordFromSeed(nonce, Integer.parseInt(password)) + "##";
					if (!expected.equals(read(in))) {
						write(NACK);
						close();
						return;
					}
				}
				synchronized (this) { // under the write lock: a monitor gets its login ACK first, then every change
					monitor = kind.equals("*99*1##");
					write(ACK);
				}
				for (String frame = read(in); frame != null; frame = read(in)) {
					if (!monitor) {
						received.add(frame);
						handle(frame, this);
					}
				}
			} catch (IOException e) {
				// the client went away
			}
			close();
		}

		/** The next frame up to and including "##", or null at the end of the stream. */
		private String read(InputStream in) throws IOException {
			StringBuilder frame = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				frame.append((char) c);
				if (frame.length() >= 2 && frame.charAt(frame.length() - 1) == '#' && frame.charAt(frame.length() - 2) == '#') {
					log("<- ", frame.toString());
					return frame.toString();
				}
			}
			return null;
		}

		synchronized void write(String frame) {
			try {
				out.write(frame.getBytes(StandardCharsets.US_ASCII));
				out.flush();
				log("-> ", frame);
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		private void log(String direction, String frame) {
			if (verbose) {
				System.err.println(("*99*1##".equals(kind) ? "MONITOR " : "COMMAND ") + direction + frame);
			}
		}
	}
}
