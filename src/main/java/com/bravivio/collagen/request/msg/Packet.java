/*
 * Holds a header and an ordered list of message strings, and turns them into UTF-8 body byte
 * arrays for sequential reading, or into an XML document and back. prepareData must run before
 * hasNext or next, because it fills the byte arrays and writes their lengths into the header's
 * DATA_SIZE entry. serializePaket embeds the header's text form and one element per message.
 * deserializePacket reverses this: it parses the header text, then appends the messages to the
 * existing list.
 */
package com.bravivio.collagen.request.msg;

import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Packet {
	

	private PacketHeader header = new PacketHeader();

    private List<String> msgList = new ArrayList<String>();

    private byte[][] bodiesBytes = null;

	public void appendMsg(String msg){
		msgList.add(msg);

	}



	public Iterator<String> getMsgIterator(){
		return msgList.iterator();
	}

	public PacketHeader getHeader(){
		return header;
	}

	public void prepareData() throws RequestException {
		if( msgList.size() == 0)
			throw RequestException.Create( RequestErrorCode.WRITE_EMPTY_MSG );
		// Lengths count UTF-8 bytes, not characters, so "é" has a length of 2.
		bodiesBytes = new byte[msgList.size()][];
		int[] lengthArr = new int[msgList.size()];
		int i=0;
		for(final String s : msgList) {
			bodiesBytes[i] = StringUtil.getUtf8BytesFromString( s );
            lengthArr[i] = bodiesBytes[i].length;
            i++;
		}		
		header.setBodiesLength( lengthArr );
	}

	/**
	 * This is the read cursor into bodiesBytes and is never reset, so calling prepareData again
	 * does not restart iteration at the first body.
	 */
	private int pos=0;
	public boolean hasNext(){
		assert bodiesBytes != null;
		if (pos >= bodiesBytes.length ) return false;
		return true;
	}

    public byte[] next() {
		// Once all bodies have been read, next returns an empty array instead of throwing.
		if (!hasNext()) return new byte[0];
		return bodiesBytes[pos++];
	}
	
	public String serializePaket(){
		String headerStr = header.toString();
		//拼xml
		Document document =  DocumentHelper.createDocument();
		Element root = document.addElement("root");
		Element headerEle = root.addElement("header");
		headerEle.addText(headerStr);		
		Element paramsEle = root.addElement("params");
		for( String paramStr : msgList){
			paramsEle.addElement("param").addText(paramStr);
		}	
		return document.asXML();
	}
	
	
	public void deserializePacket(String xmlStr) throws IOException{
		Document doc = null;
		try {
			doc = parseXml(xmlStr);
		} catch (DocumentException e) {
			throw new IOException(e);
		}			
		Element root = doc.getRootElement();
		Element head = root.element("header");
		String headStr = head.getText();
		// The header text is turned into bytes with the platform default charset before
		// parseHeader reads it line by line.
		InputStream headInputStream = new ByteArrayInputStream(headStr.getBytes());		
		header.parseHeader(headInputStream);
		deserializeParams(xmlStr);		
	}
	
	//数据体
	public void deserializeParams(String xmlStr) throws IOException{
		Document doc = null;
		try {
			doc = parseXml(xmlStr);
		} catch (DocumentException e) {
			throw new IOException(e);
		}		
		List<Element> list=doc.getRootElement().element("params").elements("param");
		if( list == null )
			return;		
		for (Element param : list) {
			// Trimming means that leading and trailing whitespace in a message is lost on a round
			// trip through serializePaket.
			String paramStr = param.getTextTrim();
			appendMsg(paramStr);
	    }
	}

	private static Document parseXml(String xmlStr) throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			// These features stop the reader from resolving external entities and from loading
			// external DTDs; if the parser rejects any of them, the error surfaces as a
			// DocumentException.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		return reader.read(new InputSource(new StringReader(xmlStr)));
	}
}
