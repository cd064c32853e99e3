/*
 * Turns Item trees into XML text and back by delegating to XmlParserUtils; the one-argument
 * serialization produces unformatted output.
 */
package com.bravivio.collagen.adv;

import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.request.util.XmlParserUtils;

public class SerializationUtils {

    public static String serialization(Item item) {
        return serialization(item, false);
    }

    public static String serialization(Item item, boolean formatOutput) {
        return XmlParserUtils.itemToXML(item, formatOutput).toString();
    }

    public static Item parallelization(String data) {
        return XmlParserUtils.XMLToItem(data);
    }
}
