/*
 * Starts the CollagenServer source file under stubs in a child JVM and collects everything it
 * prints, so tests can check the packets it received. The constructor blocks until the first line,
 * which carries the listening port. A daemon thread then appends each further line to a shared
 * buffer that received polls.
 */
package com.bravivio.collagen.request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 测试用：启动 stubs/CollagenServer.java（collagen 服务器替身），收集它打印的收到的报文
 */
class StandInServer {
	final int port;
	private final Process process;
	/**
	 * StringBuffer is used because the collector thread appends while test threads search.
	 */
	private final StringBuffer output = new StringBuffer();

	StandInServer(int port) throws IOException {
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/CollagenServer.java", String.valueOf(port)).redirectErrorStream(true).start();
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		String first = reader.readLine();
		// The port follows the last colon of the first line, so a requested port of 0 resolves to
		// the real one.
		this.port = Integer.parseInt(first.substring(first.lastIndexOf(':') + 1));
		Thread collector = new Thread(() -> {
			try {
				for (String line; (line = reader.readLine()) != null;)
					output.append(line).append('\n');
			} catch (IOException e) {
			}
		});
		// Daemon, so the reader thread never keeps the test JVM running.
		collector.setDaemon(true);
		collector.start();
	}

	/** 等待替身打印出 text，最多 10 秒 */
	boolean received(String text) throws InterruptedException {
		for (int i = 0; i < 100 && output.indexOf(text) < 0; i++)
			Thread.sleep(100);
		return output.indexOf(text) >= 0;
	}

	void stop() {
		process.destroy();
	}
}
