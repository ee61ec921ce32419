/*
 * Stand-in for the EIB/KNX bus (replaces the bus access a running com.welrator.eib.Project reaches
 * through com.welrator.eibbus.EibBusLink, the setting tp.eib.bus=host:port).
 *
 * A TCP server on this machine's loopback address. Each client is a device on the bus; each line a
 * client writes (a group telegram "T <src> <dst> <value>") is handed back, as bus traffic, to every
 * client, the writer included. It speaks no KNX protocol and looks into no line.
 *   java com.welrator.stubs.bus.LoopbackBus [port]     (default 6720)
 */
package com.welrator.stubs.bus;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoopbackBus implements Closeable {
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	/**
	 * @param port 0 for any free port
	 */
	public LoopbackBus(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::acceptLoop, "LoopbackBus");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept();
				clients.add(c);
				Thread t = new Thread(() -> readLoop(c), "LoopbackBusClient");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Socket c) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				byte[] b = (line + "\n").getBytes(StandardCharsets.UTF_8);
				for (Socket o : clients) {
					try {
						OutputStream out = o.getOutputStream();
						synchronized (o) {
							out.write(b);
							out.flush();
						}
					} catch (IOException e) {
						drop(o);
					}
				}
			}
		} catch (IOException e) {
			// client gone
		}
		drop(c);
	}

	private void drop(Socket c) {
		clients.remove(c);
		try {
			c.close();
		} catch (IOException e) {
			// closing
		}
	}

	public void close() throws IOException {
		server.close();
		for (Socket c : clients) {
			drop(c);
		}
	}

	public static void main(String[] args) throws Exception {
		LoopbackBus bus = new LoopbackBus(args.length > 0 ? Integer.parseInt(args[0]) : 6720);
		System.out.println("Loopback EIB bus on 127.0.0.1:" + bus.getPort());
		Thread.currentThread().join();
	}
}
