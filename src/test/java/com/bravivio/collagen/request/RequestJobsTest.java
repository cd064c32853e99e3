package com.bravivio.collagen.request;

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
	private static final int TIMEOUT = 5000;
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new StandInServer(0);
		RequestSetting setting = RequestSetting.getInstance();
		setting.setIpAndPort(LOCALHOST, server.port).setSyncWsProxyFlowId("ws_flow").setAsynWsProxyFlowId("asyn_flow");
		setting.setHttpProxyFlowId("http_flow");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void webServiceCallReturnsTheResponseItems() throws Exception {
		List<Item> items = new WebServiceProxy("echo").appendStringParameter("name", "n1")
				.appendIntParameter("age", 30).request().getRetItems();

		assertEquals(2, items.size());
		assertEquals("n1", items.get(0).asSimple().getValue());
		assertEquals(30, items.get(1).asSimple().getValueIfInteger(0));
		assertTrue(server.received("FLOW_ID=test_domain::01::ws_flow"));
		assertTrue(server.received("<value>test_domain::02::echo</value>"));
	}

	@Test
	public void webServiceCallErrors() throws Exception {
		RequestSetting.getInstance().setSyncWsProxyFlowId("");
		try {
			RequestException noFlow = assertThrows(RequestException.class, () -> new WebServiceProxy("echo").request());
			assertEquals(RequestErrorCode.FLOW_RUNTIME_EXCEPTION, noFlow.getErrorCode());
			assertEquals("FLOW_NOT_FOUND no such flow: FLOW_ID=test_domain::01::\nflow lookup", noFlow.getErrorMsg());
		} finally {
			RequestSetting.getInstance().setSyncWsProxyFlowId("ws_flow");
		}

		RequestException repeat = assertThrows(RequestException.class, () -> new WebServiceProxy("echo")
				.appendStringParameter("a", "1").appendIntParameter("a", 2).request());
		assertEquals(RequestErrorCode.PARAMETER_NAME_REPEAT, repeat.getErrorCode());

		int closedPort = freePort();
		RequestException refused = assertThrows(RequestException.class,
				() -> new WebServiceProxy("echo").request(LOCALHOST, closedPort, TIMEOUT));
		assertEquals(RequestErrorCode.CONNECT_TO_SERVER_ERROR, refused.getErrorCode());
	}

	@Test
	public void httpServiceCallDecodesTheResult() throws Exception {
		RequestResult result = new HttpServiceProxy("query").appendStringParameter("city", "北京")
				.appendStringParameter("id", "7").request(LOCALHOST, server.port, TIMEOUT);

		assertEquals("city=北京&id=7", result.getRetItems().get(0).asSimple().getValue());
	}

	@Test
	public void asyncCallReturnsTheStubThatTheServerReceives() throws Exception {
		String stub = new AsynWebServiceProxy("notify", "op").appendStringParameter("to", "x")
				.request(LOCALHOST, server.port, TIMEOUT);

		assertTrue(stub.startsWith(LOCALHOST + "_" + server.port + "_op_"));
		assertTrue(server.received("FLOW_ID=test_domain::01::asyn_flow"));
		assertTrue(server.received("<value>" + stub + "</value>"));
	}

	@Test
	public void exampleRunsAndEndsByItself() throws Exception {
		Process example = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "examples/Example.java",
				LOCALHOST, String.valueOf(server.port)).redirectErrorStream(true).start();

		assertTrue(example.waitFor(60, TimeUnit.SECONDS));
		String out = new Scanner(example.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(out, 0, example.exitValue());
		assertTrue(out, out.contains("WebServiceProxy item: name = Zhang San"));
		assertTrue(out, out.contains("HttpServiceProxy result: orderId=A1001&city=Beijing"));
		assertTrue(out, out.contains("AsynWebServiceProxy stub: " + LOCALHOST + "_" + server.port + "_mail_"));
	}

	@Test
	public void oneWayRequestsReachTheServer() throws Exception {
		OutputParametersRegister outputs = OutputParametersRegister.Create();
		outputs.useCustomMode();
		outputs.addOutput("total");
		NonResponsiveRequest oneWay = new NonResponsiveRequest();
		oneWay.setFlowId("one_way").appendStringParameter("note", "sent one way").setOutputParameterRegist(outputs);
		oneWay.connect(LOCALHOST, server.port);
		oneWay.request();
		NonResponsiveAsyncRequest asyncOneWay = new NonResponsiveAsyncRequest("op");
		asyncOneWay.setFlowId("one_way_async").appendIntParameter("count", 3);
		asyncOneWay.connect(LOCALHOST, server.port);
		asyncOneWay.request();

		assertTrue(server.received("FLOW_ID=test_domain::01::one_way\nREQUESTER_ID="));
		assertTrue(server.received("OUT_PARAMETERS_REGISTER=total\n"));
		assertTrue(server.received("<value>sent one way</value>"));
		assertTrue(server.received("FLOW_ID=test_domain::01::one_way_async\n"));
		assertTrue(server.received("name=\"count\" type=\"integer\" domain=\"$/\"><value>3</value>"));
	}

	@Test
	public void postedPacketIsForwardedOnceTheServerIsUp() throws Exception {
		File folder = new File(Constants.getCollagenQueueFolder());
		for (File old : folder.listFiles())
			old.delete();
		int port = freePort();
		new WebServiceProxy("later").appendStringParameter("queued", "while down").post();
		RequestSetting.getInstance().startPostThread(LOCALHOST, port, TIMEOUT);
		Thread.sleep(1500);
		assertEquals(1, folder.list().length);

		StandInServer later = new StandInServer(port);
		try {
			assertTrue(later.received("<value>while down</value>"));
			for (int i = 0; i < 50 && folder.list().length > 0; i++)
				Thread.sleep(100);
			assertEquals(0, folder.list().length);
		} finally {
			later.stop();
		}
	}
}
