/*
 * Exercises data items in two ways. A struct holding text with XML-special and non-ASCII
 * characters, numbers, a boolean and two string arrays (one empty) must serialize, parse back and
 * serialize to identical text. The append and typed-getter rules must also turn away duplicate
 * names, array elements of the wrong kind and reads of the wrong type.
 */
package com.bravivio.collagen.data_item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravivio.collagen.adv.SerializationUtils;

import org.junit.Test;

public class ItemTest {

	@Test
	public void structWithArraysParsesBackToTheSameXml() {
		StructItem struct = new StructItem("order", "Order", "$/");
		struct.appendStringItem("name", "张三 & <Co>");
		struct.appendIntItem("count", 3);
		struct.appendDoubleItem("price", 9.5);
		struct.appendBooleanItem("paid", true);
		struct.appendItem(ArrayItem.createStringArray("tags", "stringArray", "", new String[] {"a", "b"}));
		struct.appendItem(ArrayItem.createStringArray("notes", "stringArray", "", new String[0]));

		String xml = SerializationUtils.serialization(struct);
		// Comparing two serialized texts rather than objects tests the escaping of & and < and the
		// handling of the empty notes array in both directions.
		assertEquals(xml, SerializationUtils.serialization(SerializationUtils.parallelization(xml)));
	}

	@Test
	public void itemsRefuseWhatTheirRulesForbid() {
		StructItem struct = new StructItem("s", "t");
		assertTrue(struct.appendIntItem("a", 1));
		// Names are unique within a struct: the second a is refused even though its type differs,
		// so the count stays at one.
		assertFalse(struct.appendStringItem("a", "again"));
		assertEquals(1, struct.getCount());

		ArrayItem array = ArrayItem.createIntArray("arr", "intArray", "", new int[] {1});
		// An int array takes no struct element, so its count stays at one.
		assertFalse(array.appendItem(new StructItem("item", "t")));
		assertEquals(1, array.getCount());

		SimpleItem integer = SimpleItem.CreateInt("i", "", 7);
		// A typed getter returns the given default when the item's type does not match: the int
		// item gives 7 as an integer but the defaults 2.5 and "default" for double and string.
		assertEquals(7, integer.getValueIfInteger(0));
		assertEquals(2.5, integer.getValueIfDouble(2.5), 0);
		assertEquals("default", integer.getValueIfString("default"));
		// The result is the default true although the text is FALSE, so a string item is not read
		// as a boolean.
		assertTrue(SimpleItem.CreateString("s", "", "FALSE").getValueIfBoolean(true));
	}
}
