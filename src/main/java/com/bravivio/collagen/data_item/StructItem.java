/*
 * Holds named child items in insertion order and also indexes them by name, so children can be
 * fetched by position or by name, and names stay unique within one struct. Append, remove and
 * clear change both collections together, and cloning rebuilds them through appendItem.
 * Serialization writes each child's DOM element into a STRUCT_ITEM element in insertion order.
 */
package com.bravivio.collagen.data_item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class StructItem extends Item{
	public StructItem(String name, String type, String domain)
	{
		super(name,type,domain);
	}

	public StructItem(String name, String type)
	{
		super(name,type);
	}


	/**
	 * itemList and itemMap hold the same children. itemList keeps the order for indexing and
	 * output, and itemMap gives lookup by name.
	 */
	private ArrayList<Item> itemList = new ArrayList<Item>();
	private Map<String, Item> itemMap = new HashMap<>();

	public Item getItem(int idx)
	{
		if(idx >=0 && idx < itemList.size())
			return itemList.get(idx);
		else
			return null;
	}

	public int getCount(){ return itemList.size();}

	public Item getItem(String name)
	{
		return itemMap.get(name);
	}

	public boolean appendItem(Item item)
	{
		if(item == null)
			return false;

		String name = item.getName();
		// A child whose name is already present is rejected with false, so appending "a", "b", "a"
		// leaves two children.
		if(itemMap.containsKey(name))
			return false;

		itemMap.put(name, item);
		itemList.add(item);
		return true;
	}


	public void RemoveItem(String name)
	{
		if(name == null)
			return;

		if(itemMap.containsKey(name))
		{
			int idx = -1;
			// A linear scan finds the named child's list position, so both the list and the map
			// drop it.
			for (int i = 0; i < itemList.size(); i++) {
				if(name.equals(itemList.get(i).getName())) {
					idx = i;
					break;
				}
			}

			if(idx != -1)
				itemList.remove(idx);

			itemMap.remove(name);
		}
	}
	
	public void clearItem()
	{
		itemList.clear();
		itemMap.clear();
	}


	@Override
	public boolean isSimple() {
		return false;
	}

	@Override
	public boolean isStruct() {
		return true;
	}

	@Override
	public boolean isArray() {
		return false;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.STRUCT;
	}

	@Override
	protected Element createDomElement() {
		return DocumentHelper.createElement("STRUCT_ITEM");
	}

	@Override
	protected Element innerElementCreate(Element e) {
		for (int i = 0; i < itemList.size(); i++) {
			e.add(itemList.get(i).toDomElement());
		}

		return e;
	}

	@Override
	public Object clone()
	{
		StructItem structItem = (StructItem)super.clone();
		if(structItem != null) {
			structItem.itemList = new ArrayList<Item>();
			structItem.itemMap = new HashMap<String,Item>();
			for (Item item : itemList) {
				// Going through appendItem fills both the new list and the new map, so the copy's
				// name index points at its own cloned children.
				structItem.appendItem((Item) item.clone());
			}
			return structItem;
		}

		return structItem;
	}


	public boolean appendStringItem(String name, String s)
	{
		return appendItem(SimpleItem.CreateString(name, "", s));
	}

	public boolean appendIntItem(String name, int i)
	{
		return appendItem(SimpleItem.CreateInt(name,"",i));
	}

	public boolean appendDoubleItem(String name,double d)
	{
		return appendItem(SimpleItem.CreateDouble(name,"",d));
	}

	public boolean appendBooleanItem(String name, boolean b)
	{
		return appendItem(SimpleItem.CreateBoolean(name,"",b));
	}

	
}
