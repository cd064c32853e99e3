/*
 * Maps Java classes and objects to Item trees and back using reflection. getType sorts a class
 * into a ConvertType, and that category decides how CreateItem, CreateEmptyItem and parseItem
 * handle it. Numbers, booleans and strings become SimpleItem, and arrays become ArrayItem with an
 * element template. Other classes become StructItem with one child per non-static declared field.
 * The builders recurse through field and component types, and parseTypeString supplies type
 * labels, while a per-thread set of classes under expansion keeps template building from looping
 * on self-referential types.
 */
package com.bravivio.collagen.adv;

import com.bravivio.collagen.data_item.ArrayItem;
import com.bravivio.collagen.data_item.Item;
import com.bravivio.collagen.data_item.SimpleItem;
import com.bravivio.collagen.data_item.SimpleItem.SimpleType;
import com.bravivio.collagen.data_item.StructItem;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReflectionUtils {
    // Indexed by (JVM primitive descriptor letter - 'A'), e.g. 'I' -> "int"
    private static String[] typeMap = {"", "byte", "char", "double", "", "float", "", "", "int", "long", "", "", "", "", "", "", "", "", "short", "", "", "", "", "", "", "boolean"};

    /**
     * Category chosen by getType; UNKNOW has no case in the builders or the parser, so each of
     * them yields null for it.
     */
    enum ConvertType {UNKNOW, INT, DOUBLE, BOOLEAN, STRING, MAP, OBJECT, LIST, ARRAY}

    // 当前线程正在展开字段的类，自引用的类型不再重复展开
    private static final ThreadLocal<Set<Class>> expanding = ThreadLocal.withInitial(HashSet::new);

    /**
     * The order of checks matters: List is tested before arrays, and annotations before Map and
     * the OBJECT fallback, because annotation types are interfaces that would otherwise reach
     * OBJECT. Byte, char, List and Map types throw UnsupportedOperationException, so converting
     * any class that holds such a field fails; enums and all other classes fall through to OBJECT.
     */
    private static <T> ConvertType getType(Class<T> clazz) {
        if (clazz.equals(int.class) || clazz.equals(Integer.class) || clazz.equals(long.class) || clazz.equals(Long.class) || clazz.equals(short.class) || clazz.equals(Short.class)) {
            // 数字类型，支持最简int形式
            return ConvertType.INT;
        } else if (clazz.equals(double.class) || clazz.equals(Double.class) || clazz.equals(float.class) || clazz.equals(Float.class)) {
            // 浮点数类，支持最简到float形式
            return ConvertType.DOUBLE;
        } else if (clazz.equals(Boolean.class) || clazz.equals(boolean.class)) {
            // 检查是否是布尔类型
            return ConvertType.BOOLEAN;
        } else if (clazz.equals(Byte.class) || clazz.equals(byte.class)) {
            // Byte类型，暂时不支持
            throw new UnsupportedOperationException("不支持反射Byte。");
        } else if (clazz.equals(Character.class) || clazz.equals(char.class)) {
            // 字符类型，暂时不支持
            throw new UnsupportedOperationException("不支持反射Char。");
        } else if (clazz.equals(String.class)) {
            // 字符串类型，支持
            return ConvertType.STRING;
        } else if (List.class.isAssignableFrom(clazz)) {
            // 列表类型，暂时不支持
            throw new UnsupportedOperationException("不支持反射LIST。");
        } else if (clazz.isArray()) {
            // 数组类型，支持
            return ConvertType.ARRAY;
        } else if (clazz.isAnnotation()) {
            // 注释类型，无法处理
            return ConvertType.UNKNOW;
        } else if (Map.class.isAssignableFrom(clazz)) {
            // Map类型，暂时不支持
            throw new UnsupportedOperationException("不支持反射MAP。");
        } else {
            // 其余类型，可能是自定义数据结构，支持
            return ConvertType.OBJECT;
        }
    }

    /**
     * Builds a short label from Class.getName(): leading '[' characters count array dimensions,
     * the package prefix and trailing ';' are removed, a one-letter primitive descriptor is looked
     * up in typeMap, and one "Array" is appended per dimension. For example "[[I" gives dNum 2,
     * subName "I", result "intArrayArray"; "[Ljava.lang.String;" gives "StringArray"; "com.x.Foo"
     * gives "Foo".
     */
    private static <T> String parseTypeString(Class<T> clazz) {
        StringBuffer ret = new StringBuffer();
        String typeName = clazz.getName();
        int dNum = 0;
        for (int i = 0; i < typeName.length(); ++i) {
            // Stops at the first non-'[' character, so dNum ends as the number of dimensions; for
            // a non-array name it stays 0 at index 0.
            if (typeName.charAt(i) != '[') {
                dNum = i;
                break;
            }
        }
        String subName = typeName.substring(dNum);
        int idx = subName.lastIndexOf('.');
        if (idx != -1) {
            subName = subName.substring(idx + 1).replace(";", "");
        } else {
            // Only the bare descriptor letter of a primitive array reaches typeMap; a non-array
            // primitive name such as "int" is longer than one character and is kept as it is.
            if (subName.length() == 1) {
                char c = subName.charAt(0);
                subName = typeMap[c - 'A'];
            }
        }
        ret.append(subName);
        for (int i = 0; i < dNum; ++i) {
            ret.append("Array");
        }

        return ret.toString();
    }

    /**
     * Builds a value-less template for a class; every recursive call for fields and array
     * components goes back through getType, so an unsupported type anywhere in the structure
     * throws.
     */
    private static <T> Item CreateEmptyItem(String name, String domain, ConvertType type, Class<T> clazz) {
        switch (type) {
            case INT:
                SimpleItem simpleItem = new SimpleItem(name, domain);
                simpleItem.setSimpleType(SimpleType.INTEGER);
                return simpleItem;
            case DOUBLE:
                simpleItem = new SimpleItem(name, domain);
                simpleItem.setSimpleType(SimpleType.DOUBLE);
                return simpleItem;
            case BOOLEAN:
                simpleItem = new SimpleItem(name, domain);
                simpleItem.setSimpleType(SimpleType.BOOLEAN);
                return simpleItem;
            case STRING:
                simpleItem = new SimpleItem(name, domain);
                simpleItem.setSimpleType(SimpleType.STRING);
                return simpleItem;
            case OBJECT:
                // Here the struct is labeled with the full class name, while CreateItem labels it
                // through parseTypeString.
                StructItem structItem = new StructItem(name, clazz.getName(), domain);
                // If the class is already being expanded higher up this thread's call stack, the
                // struct is returned without children, so a class with a field of its own type
                // gets one empty nested level instead of unbounded recursion.
                if (!expanding.get().add(clazz))
                    return structItem;
                try {
                    for (Field field : clazz.getDeclaredFields()) {
                        // Static fields are skipped so the template holds only instance fields;
                        // inherited fields are not included because getDeclaredFields lists only
                        // the class's own.
                        if (Modifier.isStatic(field.getModifiers()))
                            continue;
                        field.setAccessible(true);
                        Class eleClazz = field.getType();
                        structItem.appendItem(CreateEmptyItem(field.getName(), "", getType(eleClazz), eleClazz));
                    }
                } finally {
                    // Removal sits in finally so that an exception from getType on a field does
                    // not leave the class marked, which would make later calls on this thread
                    // return it empty.
                    expanding.get().remove(clazz);
                }
                return structItem;
            case ARRAY:
                ArrayItem arrayItem = new ArrayItem(name, parseTypeString(clazz), domain);
                Class eleClazz = clazz.getComponentType();
                // The element template is named "item", the same name CreateItem gives each
                // element.
                arrayItem.setDef(CreateEmptyItem("item", "", getType(eleClazz), eleClazz));
                return arrayItem;
            default:
                return null;
        }
    }

    /**
     * Fills items from a value; a null value at any level, including a null field or array
     * element, gives the empty template instead.
     */
    private static <T> Item CreateItem(String name, String domain, ConvertType type, T value, Class<T> clazz) {
        if (value == null)
            return CreateEmptyItem(name, domain, type, clazz);

        switch (type) {
            case INT:
                SimpleItem simpleItem = new SimpleItem(name, domain);
                // Values go through intValue(), so a long is narrowed, e.g. 4294967297L becomes 1;
                // a value that is not a Number leaves the item without a value set.
                if (value instanceof Number) {
                    simpleItem.setInteger(((Number) value).intValue());
                }
                return simpleItem;
            case DOUBLE:
                simpleItem = new SimpleItem(name, domain);
                if (value instanceof Number) {
                    simpleItem.setDouble(((Number) value).doubleValue());
                }
                return simpleItem;
            case BOOLEAN:
                simpleItem = new SimpleItem(name, domain);
                if (value instanceof Boolean) {
                    simpleItem.setBoolean((Boolean) value);
                }
                return simpleItem;
            case STRING:
                simpleItem = new SimpleItem(name, domain);
                simpleItem.setString(value.toString());
                return simpleItem;
            case OBJECT:
                // Recursion here follows field values and stops wherever a field is null.
                StructItem structItem = new StructItem(name, parseTypeString(clazz), domain);
                Field[] fields = clazz.getDeclaredFields();
                try {
                    for (Field field : fields) {
                        if (Modifier.isStatic(field.getModifiers()))
                            continue;
                        Class eleClazz = field.getType();
                        field.setAccessible(true);
                        Object fieldValue = field.get(value);
                        structItem.appendItem(CreateItem(field.getName(), "", getType(eleClazz), fieldValue, eleClazz));
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                return structItem;
            case ARRAY:
                ArrayItem arrayItem = new ArrayItem(name, parseTypeString(clazz), domain);
                Class eleClazz = clazz.getComponentType();
                // The template and every element use the declared component type, not the
                // element's runtime class; Array.get boxes primitive elements, so they still pass
                // the Number and Boolean checks.
                arrayItem.setDef(CreateEmptyItem("item", "", getType(eleClazz), eleClazz));

                ConvertType eleType = getType(eleClazz);
                int arraySize = Array.getLength(value);
                for (int i = 0; i < arraySize; ++i) {
                    Object subValue = Array.get(value, i);
                    arrayItem.appendItem(CreateItem("item", "", eleType, subValue, eleClazz));
                }
                return arrayItem;
            default:
                return null;
        }
    }

    /**
     * The given clazz, not the runtime class of the value, decides the shape of the resulting
     * item.
     */
    public static <T> Item getItem(String name, String domain, T o, Class<T> clazz) {
        return CreateItem(name, domain, getType(clazz), o, clazz);
    }

    public static <T> Item getEmptyItem(String name, String domain, Class<T> clazz) {
        return CreateEmptyItem(name, domain, getType(clazz), clazz);
    }

    /**
     * Rebuilds a value from an item; returns null when the item's kind does not match the category
     * (for example a StructItem for INT) and for UNKNOW.
     */
    private static <T> T parseItem(Item item, ConvertType type, Class<T> clazz) {
        switch (type) {
            case INT:
                if (item instanceof SimpleItem) {
                    SimpleItem _item = (SimpleItem) item;
                    // Every integer is read as an int with 0 passed as the fallback argument, then
                    // widened or narrowed to the target; for short, 70000 becomes 4464.
                    int i = _item.getValueIfInteger(0);
                    if (clazz.equals(long.class) || clazz.equals(Long.class))
                        return (T) Long.valueOf(i);
                    if (clazz.equals(short.class) || clazz.equals(Short.class))
                        return (T) Short.valueOf((short) i);
                    return (T) Integer.valueOf(i);
                }
                break;
            case DOUBLE:
                if (item instanceof SimpleItem) {
                    SimpleItem _item = (SimpleItem) item;
                    double d = _item.getValueIfDouble(0);
                    if (clazz.equals(float.class) || clazz.equals(Float.class))
                        return (T) Float.valueOf((float) d);
                    return (T) Double.valueOf(d);
                }
                break;
            case BOOLEAN:
                if (item instanceof SimpleItem) {
                    SimpleItem _item = (SimpleItem) item;
                    return (T) Boolean.valueOf(_item.getValueIfBoolean(false));
                }
                break;
            case STRING:
                if (item instanceof SimpleItem) {
                    SimpleItem _item = (SimpleItem) item;
                    return (T) _item.getValueIfString("");
                }
                break;
            case OBJECT:
                if (item instanceof StructItem) {
                    StructItem _item = (StructItem) item;
                    int size = _item.getCount();
                    T obj = null;
                    try {
                        // Needs an accessible no-argument constructor; if instantiation fails the
                        // trace is printed and the method returns null.
                        obj = clazz.newInstance();
                    } catch (InstantiationException e1) {
                        e1.printStackTrace();
                        break;
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                        break;
                    }
                    // Children are matched to fields by name through getDeclaredField, so only
                    // fields declared on clazz itself are set; fields with no matching child keep
                    // the values the constructor gave them.
                    for (int i = 0; i < size; ++i) {
                        Item subItem = _item.getItem(i);
                        String fieldName = subItem.getName();
                        try {
                            Field field = clazz.getDeclaredField(fieldName);
                            field.setAccessible(true);
                            Class subClass = field.getType();
                            // A null from the nested parse written into a primitive field makes
                            // field.set throw IllegalArgumentException, which is rethrown.
                            field.set(obj, parseItem(subItem, getType(subClass), subClass));
                        } catch (SecurityException e) {
                            throw e;
                        } catch (NoSuchFieldException e) {
                            // 类中没有同名字段的项不映射
                        } catch (IllegalArgumentException e) {
                            throw e;
                        } catch (IllegalAccessException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                    return obj;
                }
                break;
            case ARRAY:
                if (item instanceof ArrayItem) {
                    ArrayItem _item = (ArrayItem) item;
                    Class subClass = clazz.getComponentType();
                    int size = _item.getCount();
                    // The array length is the item's child count, and the declared component type,
                    // not the item's type label, chooses the element class.
                    Object array = Array.newInstance(subClass, size);
                    ConvertType subType = getType(subClass);
                    for (int i = 0; i < size; ++i) {
                        Item subItem = _item.getItem(i);
                        // A null element result is stored as is for object components; for
                        // primitive components Array.set throws IllegalArgumentException.
                        Array.set(array, i, parseItem(subItem, subType, subClass));
                    }
                    return (T) array;
                }
                break;
        }
        return null;
    }

    /**
     * Inverse of getItem: the target class decides how the item is read.
     */
    public static <T> T parseItem(Item item, Class<T> clazz) {
        return parseItem(item, getType(clazz), clazz);
    }
}
