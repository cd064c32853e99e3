// 替身（stand-in）：collagen 服务器的简易替身，不是真正的 collagen 服务器，只供本机测试与示例使用。
// 只用 JDK，不依赖本项目的类。启动：java stubs/CollagenServer.java [port]（默认 9009，0 取空闲端口）。
// 只监听 127.0.0.1；先打印所监听的端口，再对每个连接打印收到的报文头与报文体，并按收到的内容作答：
//   FLOW_ID 最后一个 "::01::" 之后为空（未配置流程）：答 _FLOW_EXCEPTION_ 结构项（ID、MSG、NODE）；
//   带 serviceId 项（HttpServiceProxy）：答简单项 result，值为 request 结构中各项 name=value 以 & 连接、GB2312 编码后的 Base64；
//   其它（service_id：WebServiceProxy、AsynWebServiceProxy）：答结构项 response，内含 request 结构中原样的各项。
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CollagenServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9009;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("CollagenServer (stand-in) listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			StringBuilder log = new StringBuilder("--- packet from " + s.getRemoteSocketAddress() + "\n");
			String line = readLine(in);
			Map<String, String> header = new HashMap<>();
			if ("[BEGIN_HEADER]".equals(line)) {
				log.append(line).append('\n');
				while ((line = readLine(in)) != null && !line.equals("[END_HEADER]")) {
					log.append(line).append('\n');
					String[] kv = line.split("=", 2);
					header.put(kv[0].trim(), kv.length == 2 ? kv[1].trim() : "");
				}
			}
			if (!"[END_HEADER]".equals(line)) {
				print(log.append(line).append("\n--- not a packet, closed\n"));
				return;
			}
			log.append(line).append('\n');
			List<Element> items = new ArrayList<>();
			for (String size : header.getOrDefault("DATA_SIZE", "").split(",")) {
				if (size.isEmpty())
					continue;
				String body = new String(readBytes(in, Integer.parseInt(size)), StandardCharsets.UTF_8);
				log.append(body).append('\n');
				items.add(parse(body));
			}
			print(log);
			byte[] answer = answer(header.getOrDefault("FLOW_ID", ""), items);
			try {
				OutputStream out = s.getOutputStream();
				out.write(answer);
				out.flush();
			} catch (IOException e) {
				// 单向请求不读应答，连接可能已关闭，这不是错误
			}
		} catch (Exception e) {
			print(new StringBuilder("--- error: " + e + "\n"));
		}
	}

	private static synchronized void print(StringBuilder sb) {
		System.out.print(sb);
		System.out.flush();
	}

	// 读一行（UTF-8，以 \n 结束），流结束时返回 null
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0)
				return null;
			bytes.write(b);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] readBytes(InputStream in, int len) throws IOException {
		byte[] buf = new byte[len];
		for (int off = 0, n; off < len; off += n)
			if ((n = in.read(buf, off, len - off)) < 0)
				throw new IOException("packet ends before DATA_SIZE is read");
		return buf;
	}

	// <PARAMETER> 之下的那一项
	private static Element parse(String xml) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return doc.getDocumentElement();
	}

	private static Element find(List<Element> items, String name) {
		for (Element e : items)
			if (name.equals(e.getAttribute("name")))
				return e;
		return null;
	}

	private static byte[] answer(String flowId, List<Element> items) throws Exception {
		int at = flowId.lastIndexOf("::01::");
		String flow = at < 0 ? flowId : flowId.substring(at + 6);
		Element request = find(items, "request");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element parameter = doc.createElement("PARAMETER");
		doc.appendChild(parameter);
		if (flow.isEmpty()) {
			Element ex = item(doc, "STRUCT_ITEM", "_FLOW_EXCEPTION_", "output");
			ex.appendChild(simple(doc, "ID", "FLOW_NOT_FOUND"));
			ex.appendChild(simple(doc, "MSG", "no such flow: FLOW_ID=" + flowId));
			ex.appendChild(simple(doc, "NODE", "flow lookup"));
			parameter.appendChild(ex);
		} else if (find(items, "serviceId") != null) {
			StringBuilder text = new StringBuilder();
			for (Node n = request == null ? null : request.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					text.append(text.length() > 0 ? "&" : "").append(((Element) n).getAttribute("name"))
							.append('=').append(n.getTextContent());
			byte[] gb2312 = text.toString().getBytes(Charset.forName("GB2312"));
			parameter.appendChild(simple(doc, "result", Base64.getEncoder().encodeToString(gb2312)));
		} else {
			Element response = item(doc, "STRUCT_ITEM", "response", "output");
			for (Node n = request == null ? null : request.getFirstChild(); n != null; n = n.getNextSibling())
				response.appendChild(doc.importNode(n, true));
			parameter.appendChild(response);
		}
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		byte[] body = xml.toString().getBytes(StandardCharsets.UTF_8);
		byte[] head = ("[BEGIN_HEADER]\nDATA_SIZE=" + body.length + "\n[END_HEADER]\n").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head);
		out.write(body);
		return out.toByteArray();
	}

	private static Element item(Document doc, String kind, String name, String type) {
		Element e = doc.createElement(kind);
		e.setAttribute("name", name);
		e.setAttribute("type", type);
		e.setAttribute("domain", "");
		return e;
	}

	private static Element simple(Document doc, String name, String value) {
		Element e = item(doc, "SIMPLE_ITEM", name, "string");
		e.appendChild(doc.createElement("value")).setTextContent(value);
		return e;
	}
}
