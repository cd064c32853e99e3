/*
 * Drives each kind of request (synchronous and asynchronous web service calls, HTTP service calls,
 * one-way requests and queued posts) against one CollagenServer process started for the whole
 * class. Each test checks both what the caller gets back and the packet text the server printed.
 * All tests share the RequestSetting singleton, so a test that changes a flow id or the local
 * domain restores it in a finally block. Server-side checks go through StandInServer.received,
 * which waits for the expected text instead of relying on the request having returned.
 */
package com.bravivio.collagen.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.msg.Constants;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 各请求任务经由 stubs/ 中的 collagen 服务器替身运行
 */
public class RequestJobsTest {
	private static final String LOCALHOST = "127.0.0.1";
	/**
	 * Milliseconds; the server sees whole seconds, as the TIMEOUT=7S check for 7000 shows.
	 */
	private static final int TIMEOUT = 5000;
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system choose; StandInServer reads the real port from the server's first
		// printed line.
		server = new StandInServer(0);
		RequestSetting setting = RequestSetting.getInstance();
		// 系统分配的端口在 32767 之上，端口以文本给出
		assertTrue(setting.setIpAndPort(LOCALHOST, String.valueOf(server.port)));
		// These flow ids appear after ::01:: in the FLOW_ID header, behind the local domain
		// test_domain, as the received checks below expect.
		setting.setSyncWsProxyFlowId("ws_flow").setAsynWsProxyFlowId("asyn_flow");
		setting.setHttpProxyFlowId("http_flow");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Binds a system-chosen port and closes it at once, so nothing listens there afterwards; the
	 * refused-connection test and the delayed-server test depend on that.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void webServiceCallReturnsTheResponseItems() throws Exception {
		WebServiceProxy proxy = new WebServiceProxy("echo").appendStringParameter("name", "n1").appendIntParameter("age", 30);
		// The call without arguments goes to the endpoint set in startServer and its result is not
		// checked; the second call, with an explicit host, port and 7000 ms timeout, is.
		proxy.request();
		List<Item> items = proxy.request(LOCALHOST, server.port, 7000).getRetItems();

		assertEquals(2, items.size());
		assertEquals("n1", items.get(0).asSimple().getValue());
		assertEquals(30, items.get(1).asSimple().getValueIfInteger(0));
		// The sync web service flow carries the service name echo as a value under ::02::.
		assertTrue(server.received("FLOW_ID=test_domain::01::ws_flow"));
		assertTrue(server.received("<value>test_domain::02::echo</value>"));
		assertTrue(server.received("TIMEOUT=7S\n"));
	}

	@Test
	public void webServiceCallErrors() throws Exception {
		// An empty flow id makes the server answer with a flow exception; the error message joins
		// its ID and MSG with a space and adds NODE after a newline, with FLOW_ID ending right
		// after ::01::.
		RequestSetting.getInstance().setSyncWsProxyFlowId("");
		try {
			RequestException noFlow = assertThrows(RequestException.class, () -> new WebServiceProxy("echo").request());
			assertEquals(RequestErrorCode.FLOW_RUNTIME_EXCEPTION, noFlow.getErrorCode());
			assertEquals("FLOW_NOT_FOUND no such flow: FLOW_ID=test_domain::01::\nflow lookup", noFlow.getErrorMsg());
		} finally {
			RequestSetting.getInstance().setSyncWsProxyFlowId("ws_flow");
		}

		// Two parameters named a are refused as a repeat even though their types differ.
		RequestException repeat = assertThrows(RequestException.class, () -> new WebServiceProxy("echo")
				.appendStringParameter("a", "1").appendIntParameter("a", 2).request());
		assertEquals(RequestErrorCode.PARAMETER_NAME_REPEAT, repeat.getErrorCode());

		// Nothing listens on the freed port, so the connection is refused and reported as
		// CONNECT_TO_SERVER_ERROR.
		int closedPort = freePort();
		RequestException refused = assertThrows(RequestException.class,
				() -> new WebServiceProxy("echo").request(LOCALHOST, closedPort, TIMEOUT));
		assertEquals(RequestErrorCode.CONNECT_TO_SERVER_ERROR, refused.getErrorCode());
	}

	@Test
	public void httpServiceCallDecodesTheResult() throws Exception {
		HttpServiceProxy proxy = new HttpServiceProxy("query").appendStringParameter("city", "北京")
				.appendStringParameter("id", "7");
		proxy.request(LOCALHOST, server.port, TIMEOUT);
		// The port may also be given as text. The server answers with the request's name=value
		// pairs joined by & and encoded as Base64 of GB2312, and the result item comes back
		// decoded, so the Chinese city name survives.
		RequestResult result = proxy.request(LOCALHOST, String.valueOf(server.port), 6000);

		assertEquals("city=北京&id=7", result.getRetItems().get(0).asSimple().getValue());
		assertTrue(server.received("TIMEOUT=6S\n"));
	}

	@Test
	public void asyncCallReturnsTheStubThatTheServerReceives() throws Exception {
		AsynWebServiceProxy proxy = new AsynWebServiceProxy("notify", "op").appendStringParameter("to", "x");
		// The stub that request returns is the value the server receives, so each call's stub is
		// looked for in the packet log.
		assertTrue(server.received("<value>" + proxy.request(LOCALHOST, server.port, TIMEOUT) + "</value>"));
		String stub = proxy.request(LOCALHOST, String.valueOf(server.port), 8000);

		// The stub begins with host, port and operation name joined by underscores.
		assertTrue(stub.startsWith(LOCALHOST + "_" + server.port + "_op_"));
		assertTrue(server.received("FLOW_ID=test_domain::01::asyn_flow"));
		assertTrue(server.received("<value>" + stub + "</value>"));
		assertTrue(server.received("TIMEOUT=8S\n"));
	}

	@Test
	public void exampleRunsAndEndsByItself() throws Exception {
		// Runs examples/Example.java as a source file in a separate JVM with this test's class
		// path, passing the server's host and port; it must end on its own within 60 seconds with
		// exit code 0.
		Process example = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "examples/Example.java",
				LOCALHOST, String.valueOf(server.port)).redirectErrorStream(true).start();

		assertTrue(example.waitFor(60, TimeUnit.SECONDS));
		// The \A delimiter reads all output as one token; error output is merged in, so each
		// failing assert shows everything the example printed.
		String out = new Scanner(example.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(out, 0, example.exitValue());
		assertTrue(out, out.contains("WebServiceProxy item: name = Zhang San"));
		assertTrue(out, out.contains("HttpServiceProxy result: orderId=A1001&city=Beijing"));
		assertTrue(out, out.contains("AsynWebServiceProxy stub: " + LOCALHOST + "_" + server.port + "_mail_"));
	}

	@Test
	public void oneWayRequestsReachTheServer() throws Exception {
		// Custom mode sends only the registered output total, which reaches the server as the
		// OUT_PARAMETERS_REGISTER header.
		OutputParametersRegister outputs = OutputParametersRegister.Create();
		outputs.useCustomMode();
		outputs.addOutput("total");
		NonResponsiveRequest oneWay = new NonResponsiveRequest();
		// A port that is not a number is refused as ENDPOINT_INVALID.
		RequestException badPort = assertThrows(RequestException.class, () -> oneWay.connect(LOCALHOST, "port"));
		assertEquals(RequestErrorCode.ENDPOINT_INVALID, badPort.getErrorCode());
		oneWay.setFlowId("one_way").appendStringParameter("note", "sent one way").setOutputParameterRegist(outputs);
		oneWay.connect(LOCALHOST, server.port);
		oneWay.request();
		NonResponsiveAsyncRequest asyncOneWay = new NonResponsiveAsyncRequest("op");
		asyncOneWay.setFlowId("one_way_async").appendIntParameter("count", 3);
		asyncOneWay.connect(LOCALHOST, server.port);
		asyncOneWay.request();

		// One-way requests read no answer, so only the text the server printed is checked.
		assertTrue(server.received("FLOW_ID=test_domain::01::one_way\nREQUESTER_ID="));
		assertTrue(server.received("OUT_PARAMETERS_REGISTER=total\n"));
		assertTrue(server.received("<value>sent one way</value>"));
		assertTrue(server.received("FLOW_ID=test_domain::01::one_way_async\n"));
		assertTrue(server.received("name=\"count\" type=\"integer\" domain=\"$/\"><value>3</value>"));
	}

	@Test
	public void postedPacketIsForwardedOnceTheServerIsUp() throws Exception {
		// Empties the shared queue folder so the file counts below see only this test's files.
		File folder = new File(Constants.getCollagenQueueFolder());
		for (File old : folder.listFiles())
			old.delete();
		// 排在最前、无法读出的队列文件：留在队列中，不妨碍其后的报文转发
		Files.write(new File(folder, "00000000000000000.collagendat").toPath(), "damaged".getBytes());
		int port = freePort();
		// With an empty local domain, FLOW_ID starts directly with ::01::.
		RequestSetting.getInstance().setLocalDomain("");
		StandInServer later = null;
		try {
			// post stores the packet in the queue folder; the post thread then tries the freed
			// port, where nothing listens yet.
			new WebServiceProxy("later").appendStringParameter("queued", "while down").post();
			RequestSetting.getInstance().startPostThread(LOCALHOST, port, TIMEOUT);
			Thread.sleep(1500);
			// After 1.5 s with no server, both the damaged file and the posted packet are still
			// queued.
			assertEquals(2, folder.list().length);

			later = new StandInServer(port);
			assertTrue(later.received("<value>while down</value>"));
			assertTrue(later.received("FLOW_ID=::01::ws_flow\n"));
			// The forwarded packet carries 30 s, not the 5000 ms passed to startPostThread.
			assertTrue(later.received("TIMEOUT=30S\n"));
			// Waits up to 5 seconds for the forwarded packet's file to be removed, leaving only
			// the unreadable one.
			for (int i = 0; i < 50 && folder.list().length > 1; i++)
				Thread.sleep(100);
			assertArrayEquals(new String[] {"00000000000000000.collagendat"}, folder.list());
		} finally {
			RequestSetting.getInstance().setLocalDomain("test_domain");
			if (later != null)
				later.stop();
		}
	}
}
