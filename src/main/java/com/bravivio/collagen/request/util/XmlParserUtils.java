package com.bravivio.collagen.request.util;

import com.bravivio.collagen.data_item.ArrayItem;
import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.data_item.SimpleItem;
import com.bravivio.collagen.data_item.StructItem;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class XmlParserUtils {
	public static final String SIMPLE_ITEM = "SIMPLE_ITEM";
	public static final String STRUCT_ITEM = "STRUCT_ITEM";
	public static final String ARRAY_ITEM = "ARRAY_ITEM";

	public static StringBuffer itemToXML(Item item, boolean formatOutput) {
		Document doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("UTF-8");
		doc.addElement("PARAMETER").add(item.toDomElement());
		StringWriter writer = new StringWriter();
		XMLWriter xmlwriter = null;
		if (formatOutput) {
			// Pretty output indents by three spaces and puts no newline after the XML declaration.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setNewLineAfterDeclaration(false);
			format.setIndent(true);
			format.setIndent("   ");
			format.setNewlines(true);
			xmlwriter = new XMLWriter(writer, format);
		} else {
			xmlwriter = new XMLWriter(writer);
		}
		try {
			// A write error is ignored, so the returned buffer may be incomplete.
			xmlwriter.write(doc);
		} catch (IOException e) {
		}
		return writer.getBuffer();
	}

	public static StringBuffer itemToXML(Item item) {
		return itemToXML(item, false);
	}

	public static Item XMLToItem(String data) {
		Item ret = null;
		try {
			// 禁止加载外部实体和外部DTD
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(new StringReader(data));
			Element root = doc.getRootElement();
			List<Element> eleList = root.elements();
			// Only the root's first child is parsed, and a root with no children gives null.
			if (eleList.size() > 0) {
				Element dataEle = eleList.get(0);
				ret = parseElement(dataEle);
			}
		} catch (DocumentException e) {
		} catch (SAXException e) {
		}

		return ret;
	}

	private static Item parseElement(Element e) {
		String s = e.getName();
		if (SIMPLE_ITEM.equals(s)) {
			return parseToSimple(e);
		} else if (STRUCT_ITEM.equals(s)) {
			return parseToStruct(e);
		} else if (ARRAY_ITEM.equals(s)) {
			return parseToArray(e);
		}
		// Unknown element names give null, which struct and array parsing append as a member
		// without checking.
		return null;
	}

	private static Item parseToSimple(Element e) {
		// A SIMPLE_ITEM needs a value child; without one, getText throws NullPointerException.
		Element v = e.element("value");
		SimpleItem simpleItem = new SimpleItem(e.attributeValue("name"),
				e.attributeValue("domain"));
		simpleItem.setTypeAndValue(e.attributeValue("type"), v.getText());
		return simpleItem;
	}

	private static Item parseToStruct(Element e) {
		List<Element> eleList = e.elements();

		StructItem structItem = new StructItem(e.attributeValue("name"),
				e.attributeValue("type"), e.attributeValue("domain"));
		for (Element sub_e : eleList) {
			structItem.appendItem(parseElement(sub_e));
		}

		return structItem;
	}

	private static Item parseToArray(Element e) {
		List<Element> eleList = e.elements();
		// This check runs only when assertions are enabled.
		assert (eleList.size() > 0);
		ArrayItem arrayItem = new ArrayItem(e.attributeValue("name"),
				e.attributeValue("type"), e.attributeValue("domain"));

		int idx = 0;
		for (Element sub_e : eleList) {
			// The first child is used twice: its own first child element becomes the array's
			// definition, and the child itself is also appended as an element. For an ARRAY_ITEM
			// with children A and B, setDef gets the parse of A's first child, and the items are A
			// then B.
			if (idx++ == 0) {
				List<Element> subEleList = sub_e.elements();
				if (subEleList.size() > 0) {
					arrayItem.setDef(parseElement(subEleList.get(0)));
				}
			}
			arrayItem.appendItem(parseElement(sub_e));
		}

		return arrayItem;
	}
}
