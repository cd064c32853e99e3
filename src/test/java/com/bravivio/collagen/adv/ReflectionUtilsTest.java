/*
 * Checks that ReflectionUtils turns a plain object into an Item and back with its primitive,
 * boxed, string and array fields intact. It also checks that parseItem rejects an item whose shape
 * does not match the type of the field it is meant for.
 */
package com.bravivio.collagen.adv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.bravivio.collagen.data_item.ArrayItem;
import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.data_item.StructItem;

import org.junit.Test;

public class ReflectionUtilsTest {

	/**
	 * Sample mixes primitives, a boxed Short, a String, an int array, a static constant and a
	 * field of its own type; the round trip leaves next unset, and no assert covers next or
	 * DEFAULT.
	 */
	public static class Sample {
		static final Sample DEFAULT = new Sample();
		int count;
		long total;
		Short level;
		double price;
		float rate;
		boolean paid;
		String name;
		int[] codes;
		Sample next;
	}

	@Test
	public void objectBecomesAnItemAndComesBack() {
		Sample sample = new Sample();
		sample.count = 3;
		sample.total = 7L;
		sample.level = 2;
		sample.price = 1.5;
		sample.rate = 0.5f;
		sample.paid = true;
		sample.name = "n";
		sample.codes = new int[] {4, 5};

		// The same item goes straight into parseItem, so a field lost in either direction shows up
		// in the asserts below.
		Item item = ReflectionUtils.getItem("sample", "", sample, Sample.class);
		Sample back = ReflectionUtils.parseItem(item, Sample.class);

		assertEquals(3, back.count);
		assertEquals(7L, back.total);
		assertEquals(Short.valueOf((short) 2), back.level);
		assertEquals(1.5, back.price, 0);
		assertEquals(0.5f, back.rate, 0);
		assertTrue(back.paid);
		assertEquals("n", back.name);
		assertArrayEquals(new int[] {4, 5}, back.codes);
	}

	@Test
	public void anItemThatDoesNotFitItsFieldIsRefused() {
		StructItem item = new StructItem("sample", "Sample");
		// The count field is an int, but the item named count is an int array, and parseItem is
		// expected to refuse it with IllegalArgumentException.
		item.appendItem(ArrayItem.createIntArray("count", "intArray", "", new int[] {1}));
		assertThrows(IllegalArgumentException.class, () -> ReflectionUtils.parseItem(item, Sample.class));
	}
}
