package com.dormevio.zhiyue.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * The replacement for the app's server: an in-memory server on 127.0.0.1.
 * Tests start it in-process ({@link #start()}, then point ZhiyueUrl.internalHost and imageHost at {@link #host()});
 * {@code main} runs it alone on the port it is given.
 */
public class ZhiyueServer {

	static HttpServer server;
	static State state;

	/** One line per area: each routes class adds its paths to the router. */
	static Router routes(State state) {
		Router router = new Router(state);
		new StartupRoutes(state).addTo(router);
		new ImageRoutes(state).addTo(router);
		new OrderRoutes(state).addTo(router);
		new PostRoutes(state).addTo(router);
		new CommunityRoutes(state).addTo(router);
		new ChatRoutes(state).addTo(router);
		new CouponRoutes(state).addTo(router);
		new SpRoutes(state).addTo(router);
		new UserRoutes(state).addTo(router);
		new PortalRoutes(state).addTo(router);
		new ArticleRoutes(state).addTo(router);
		new FrameRoutes(state).addTo(router);
		return router;
	}

	/** Starts on a free port with a fresh state read from the seed; returns the port. */
	public static synchronized int start() throws IOException {
		return start(0);
	}

	public static synchronized int start(int port) throws IOException {
		stop();
		state = State.fromSeed();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", routes(state));
		server.start();
		return port();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static int port() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/** "127.0.0.1:port", the value for ZhiyueUrl.internalHost and ZhiyueUrl.imageHost. */
	public static String host() {
		return "127.0.0.1:" + port();
	}

	public static State state() {
		return state;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("listening on " + host());
	}
}
