/*
 * Holds an ordered list of child items that share one template item, def, and writes them as an
 * ARRAY_ITEM DOM element. The template is set directly, taken from the first appended item, or set
 * by the static factories before any values are added, and later appends must match its ItemType.
 * Serialization emits a DEF element wrapping the template, then each element in list order, so def
 * must be set first.
 */
package com.bravivio.collagen.data_item;

import java.util.ArrayList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class ArrayItem extends Item{

	public ArrayItem(String name, String type, String domain)
	{
		super(name,type,domain);
	}

	public ArrayItem(String name, String type)
	{
		super(name,type);
	}

	private ArrayList<Item> itemList = new ArrayList<Item>();
	/**
	 * Template for the elements; it stays null until setDef or the first appendItem sets it.
	 */
	private Item def;

	public Item getDef(){return def;}

	public void setDef(Item def)
	{
		this.def = def;
	}

	/**
	 * Adds num clones of def. def must already be set, and a num of zero or less adds nothing.
	 */
	public void appendNewItems(int num)
	{
		for (int i = 0; i < num; i++) {
			itemList.add((Item)def.clone());
		}
	}

	public Item getItem(int idx)
	{
		if(idx >=0 && idx < itemList.size())
			return itemList.get(idx);
		else
			return null;
	}

	public int getCount(){ return itemList.size();}

	public boolean appendItem(Item item)
	{
		if(item == null)
			return false;

		// The first accepted item becomes the template, as a clone. After that, only items whose
		// ItemType equals def's are accepted, so any SimpleItem matches a SimpleItem template
		// whatever its SimpleType.
		if(def == null)
			def = (Item)item.clone();
		else if(item.getItemType() != def.getItemType())
			return false;

		itemList.add(item);
		return true;
	}

	public void clearItem()
	{
		itemList.clear();
	}



	@Override
	public ItemType getItemType() {
		return ItemType.ARRAY;
	}

	@Override
	public boolean isSimple() {
		return false;
	}

	@Override
	public boolean isStruct() {
		return false;
	}

	@Override
	public boolean isArray() {
		return true;
	}

	@Override
	protected Element createDomElement() {
		return DocumentHelper.createElement("ARRAY_ITEM");
	}

	@Override
	protected Element innerElementCreate(Element e) {
		// Throws when def is null, which holds for a new array until setDef or appendItem runs.
		if(def == null)
			throw new RuntimeException("ARRAY ITEM 尚未初始化，需要先设置DEF。");

		Element defEle = DocumentHelper.createElement("DEF");
		defEle.add(def.toDomElement());
		e.add(defEle);

		for (int i = 0; i < itemList.size(); i++) {
			e.add(itemList.get(i).toDomElement());
		}

		return e;
	}

	@Override
	public Object clone()
	{
		ArrayItem arrayItem = (ArrayItem)super.clone();
		if(arrayItem != null)
		{
			arrayItem.def = def == null ? null : (Item)def.clone();

			// Gives the copy its own list of cloned elements, so appends or clears on one array
			// leave the other's list unchanged.
			arrayItem.itemList = new ArrayList<Item>();
			for (Item item:itemList) {
				arrayItem.itemList.add((Item) item.clone());
			}
			return arrayItem;
		}

		return arrayItem;
	}


	/**
	 * Each helper names the child "item" with an empty domain. It returns false when the template
	 * is not a SIMPLE item.
	 */
	public boolean appendStringItem(String s)
	{
		return appendItem(SimpleItem.CreateString("item","",s));
	}

	public boolean appendIntItem(int i)
	{
		return appendItem(SimpleItem.CreateInt("item","",i));
	}

	public boolean appendDoubleItem(double d)
	{
		return appendItem(SimpleItem.CreateDouble("item","",d));
	}

	public boolean appendBooleanItem(boolean b)
	{
		return appendItem(SimpleItem.CreateBoolean("item", "", b));
	}

	public static ArrayItem createIntArray(String name,String type, String domain, int[] intArray)
	{
		ArrayItem arrayItem = new ArrayItem(name,type,domain);

		// Setting the empty int template first means an empty intArray still yields an array that
		// can be serialized, with a DEF and no elements.
		arrayItem.setDef(SimpleItem.CreateEmptyInt("item","") );

		for(int i: intArray)
			arrayItem.appendIntItem(i);

		return arrayItem;
	}

	public static ArrayItem createDoubleArray(String name,String type, String domain, double[] doubleArray)
	{
		ArrayItem arrayItem = new ArrayItem(name,type,domain);

		arrayItem.setDef(SimpleItem.CreateEmptyDouble("item","") );

		for(double d: doubleArray)
			arrayItem.appendDoubleItem(d);

		return arrayItem;
	}

	public static ArrayItem createBooleanArray(String name,String type, String domain, boolean[] booleanArray)
	{
		ArrayItem arrayItem = new ArrayItem(name,type,domain);

		arrayItem.setDef(SimpleItem.CreateEmptyBoolean("item","") );

		for(boolean b: booleanArray)
			arrayItem.appendBooleanItem(b);

		return arrayItem;
	}

	public static ArrayItem createStringArray(String name,String type, String domain, String[] stringArray)
	{
		ArrayItem arrayItem = new ArrayItem(name,type,domain);

		arrayItem.setDef(SimpleItem.CreateEmptyString("item","") );

		for(String s: stringArray)
			arrayItem.appendStringItem(s);

		return arrayItem;
	}

}
