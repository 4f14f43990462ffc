package yzj.multitype;

/**
 * Stand-in for the `yzj.multitype` fork of MultiType, which no registry serves: maps an item to
 * the class its provider is registered for, and to the value that provider binds.
 */
public interface ItemFlattener {

    Class flattenClass(Object item);

    Object flattenItem(Object item);
}
