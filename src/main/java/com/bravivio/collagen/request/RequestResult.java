/*
 * Turns a reply packet into a list of Items, parsing each message string of the packet as XML.
 * Parsing stops with RESULT_PACKET_ERROR at the first string that does not parse. If an item named
 * _FLOW_EXCEPTION_ appears, the whole result is abandoned with FLOW_RUNTIME_EXCEPTION. When that
 * item is a struct, the exception message is built from its ID, MSG and NODE parts.
 */
package com.bravivio.collagen.request;

import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.data_item.SimpleItem;
import com.bravivio.collagen.data_item.StructItem;
import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.msg.Packet;
import com.bravivio.collagen.request.util.XmlParserUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestResult {
	private static final String EXCEPTION_STR = "_FLOW_EXCEPTION_";
	
	List<Item> retItems;

	public static RequestResult ParseResult(final Packet resultMsg) throws RequestException{
		final RequestResult ret = new RequestResult();
		final Iterator<String> iter = resultMsg.getMsgIterator();
		while(iter.hasNext()){
			final Item item = XmlParserUtils.XMLToItem(iter.next());
			if(null == item)
				throw RequestException.Create(RequestErrorCode.RESULT_PACKET_ERROR);
			if(EXCEPTION_STR.equals(item.getName())){
				if(item instanceof StructItem){
					final StructItem structItem = ((StructItem)item);
					
					final Item idItem = structItem.getItem("ID");
					final Item msgItem = structItem.getItem("MSG");
					final Item nodeItem = structItem.getItem("NODE");
					
					final StringBuffer errorMsg = new StringBuffer();
					
					// A part that is missing or not a simple item is skipped; for example, ID
					// "E1", MSG "bad" and NODE "n3" give "E1 bad\nn3".
					if(idItem instanceof SimpleItem)
						errorMsg.append(((SimpleItem)idItem).getValue()).append(" ");
					if(msgItem instanceof SimpleItem)
						errorMsg.append(((SimpleItem)msgItem).getValue()).append("\n");
					if(nodeItem instanceof SimpleItem)
						errorMsg.append(((SimpleItem)nodeItem).getValue());
					throw RequestException.Create(RequestErrorCode.FLOW_RUNTIME_EXCEPTION, errorMsg.toString());
				}
				else
					throw RequestException.Create(RequestErrorCode.FLOW_RUNTIME_EXCEPTION, "未知错误。");
			}
			// Items collected before an exception item are discarded along with the result when
			// the exception is thrown.
			ret.retItems.add(item);
		}
		return ret;
	}
	/**
	 * The constructor is private, so results come only from ParseResult.
	 */
	private RequestResult(){
		retItems = new ArrayList<Item>();
	}

	/**
	 * @return the retItems
	 */
	public List<Item> getRetItems() {
		// The live list is returned, so callers that change its items change this result.
		return retItems;
	}

	/**
	 * @param retItems the retItems to set
	 */
	public void setRetItems(List<Item> retItems) {
		this.retItems = retItems;
	}
}
