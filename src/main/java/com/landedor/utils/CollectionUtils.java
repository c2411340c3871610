/*
 * Small helpers that build new ordered collections and leave the input unchanged.
 */
package com.landedor.utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 集合工具
 */
public class CollectionUtils {

	/**
	 * 新的set：first在最前，后面是set原来的元素
	 */
	public static <T> LinkedHashSet<T> addSetFirst(LinkedHashSet<T> set, T first) {
		LinkedHashSet<T> newSet = new LinkedHashSet<T>();
		// Adding first before the rest keeps it at the front even when set already holds it: {a,
		// b, c} with first b gives {b, a, c}.
		newSet.add(first);
		if (set != null) {
			newSet.addAll(set);
		}
		return newSet;
	}

	public static <T> ArrayList<T> setToArrayList(LinkedHashSet<T> set) {
		return new ArrayList<T>(set);
	}
}
