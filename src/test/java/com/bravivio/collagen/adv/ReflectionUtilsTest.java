package com.bravivio.collagen.adv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravivio.collagen.data_item.Item;

import org.junit.Test;

public class ReflectionUtilsTest {

	public static class Sample {
		int count;
		double price;
		boolean paid;
		String name;
		int[] codes;
	}

	@Test
	public void objectBecomesAnItemAndComesBack() {
		Sample sample = new Sample();
		sample.count = 3;
		sample.price = 1.5;
		sample.paid = true;
		sample.name = "n";
		sample.codes = new int[] {4, 5};

		Item item = ReflectionUtils.getItem("sample", "", sample, Sample.class);
		Sample back = ReflectionUtils.parseItem(item, Sample.class);

		assertEquals(3, back.count);
		assertEquals(1.5, back.price, 0);
		assertTrue(back.paid);
		assertEquals("n", back.name);
		assertArrayEquals(new int[] {4, 5}, back.codes);
	}
}
