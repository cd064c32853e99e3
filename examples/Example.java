// 示例：对 collagen 服务器（或 stubs/CollagenServer.java 替身）发起同步、HTTP 与异步调用。
// 运行：java -cp "target/classes:target/lib/*" examples/Example.java <ip> <port>
import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.request.AsynWebServiceProxy;
import com.bravivio.collagen.request.HttpServiceProxy;
import com.bravivio.collagen.request.RequestResult;
import com.bravivio.collagen.request.RequestSetting;
import com.bravivio.collagen.request.WebServiceProxy;

/**
 * Points the shared RequestSetting at the host and port given on the command line, then makes one
 * synchronous web-service call, one HTTP call and one asynchronous call, printing what each
 * returns. The settings must be filled in first, because every proxy built below reads them.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		RequestSetting setting = RequestSetting.getInstance();
		// args[0] is the server address and args[1] must parse as an int; if either argument is
		// missing or the port is not a number, the program fails here.
		setting.setIpAndPort(args[0], Integer.parseInt(args[1]))
				.setLocalDomain("example")
				.setSyncWsProxyFlowId("ws_proxy")
				.setAsynWsProxyFlowId("asyn_ws_proxy");
		setting.setHttpProxyFlowId("http_proxy");

		// 同步 WebService 调用
		RequestResult result = new WebServiceProxy("queryUser")
				.appendStringParameter("name", "Zhang San")
				.appendIntParameter("age", 30)
				.appendDoubleParameter("score", 9.5)
				.appendBooleanParameter("vip", true)
				.request();
		// asSimple is a cast, so any returned item that is not a SimpleItem would throw
		// ClassCastException.
		for (Item item : result.getRetItems())
			System.out.println("WebServiceProxy item: " + item.getName() + " = " + item.asSimple().getValue());

		// HTTP 服务调用，结果已从 Base64 解码
		RequestResult http = new HttpServiceProxy("queryOrder")
				.appendStringParameter("orderId", "A1001")
				.appendStringParameter("city", "Beijing")
				.request();
		// get(0) throws if the HTTP call returned no items.
		System.out.println("HttpServiceProxy result: " + http.getRetItems().get(0).asSimple().getValue());

		// 异步调用，立即返回 stub
		String stub = new AsynWebServiceProxy("sendMail", "mail")
				.appendStringParameter("to", "someone@example.com")
				.request();
		System.out.println("AsynWebServiceProxy stub: " + stub);
	}
}
