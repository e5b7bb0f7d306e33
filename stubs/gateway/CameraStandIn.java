/*
 * Stand-in for an IP camera (a device), written for this project: a small HTTP server on
 * 127.0.0.1 that answers a GET on any path with a JPEG it draws (160x120, the number of the frame
 * in seven-segment digits, so each refresh differs). Started with a user and a password it asks
 * for HTTP basic authentication: a request without them, or with other ones, gets 401 with a
 * WWW-Authenticate challenge. Nothing is canned.
 *
 * Run: java stubs/gateway/CameraStandIn.java PORT [USER PASSWORD]
 * (PORT 0 picks a free one, printed on start).
 * In a test: CameraStandIn c = new CameraStandIn(0, "admin", "secret"); int port = c.start();
 * ... c.frames(); c.refused(); c.stop();
 */

package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class CameraStandIn {

	public static final int WIDTH = 160;
	public static final int HEIGHT = 120;
	/** Lit segments per digit, bits a..g (top, top right, bottom right, bottom, bottom left, top left, middle). */
	private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

	private final int port;
	private final String user;
	private final String password;
	private HttpServer server;
	private final AtomicInteger frames = new AtomicInteger();
	private final AtomicInteger refused = new AtomicInteger();

	/** user null: no authentication asked. */
	public CameraStandIn(int port, String user, String password) {
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/** Starts listening; returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) server.stop(0);
	}

	/** Images served so far (counted as each one is sent). */
	public int frames() {
		return frames.get();
	}

	/** Requests answered with 401 so far. */
	public int refused() {
		return refused.get();
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		if (user != null && !authorised(exchange.getRequestHeaders().getFirst("Authorization"))) {
			refused.incrementAndGet();
			exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		byte[] body = image(frames.incrementAndGet());
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private boolean authorised(String header) {
		if (header == null || !header.startsWith("Basic ")) return false;
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return pair.equals(user + ":" + password);
	}

	/** A JPEG with the frame number drawn in seven-segment digits (no fonts needed). */
	static byte[] image(int frame) throws IOException {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(20, 40, 90));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.WHITE);
		String digits = Integer.toString(frame);
		int x = 10;
		for (char c : digits.toCharArray()) {
			int s = SEGMENTS[c - '0'];
			int y = 30;
			if ((s & 1) != 0) g.fillRect(x, y, 20, 4);
			if ((s & 2) != 0) g.fillRect(x + 20, y, 4, 30);
			if ((s & 4) != 0) g.fillRect(x + 20, y + 30, 4, 30);
			if ((s & 8) != 0) g.fillRect(x, y + 56, 20, 4);
			if ((s & 16) != 0) g.fillRect(x, y + 30, 4, 30);
			if ((s & 32) != 0) g.fillRect(x, y, 4, 30);
			if ((s & 64) != 0) g.fillRect(x, y + 28, 20, 4);
			x += 32;
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = Integer.parseInt(args[0]);
		CameraStandIn camera = args.length >= 3 ? new CameraStandIn(port, args[1], args[2]) : new CameraStandIn(port, null, null);
		camera.start();
		System.out.println("camera stand-in on http:/" + camera.server.getAddress() + "/");
	}
}
