/*
 * Orders BrandNode items by their first-letter string: "@" sorts before all others, "#" after all
 * others, and the rest in natural string order.
 */
package com.pelvoria.chekuang.util;

import com.pelvoria.chekuang.node.BrandNode;

import java.util.Comparator;

public class PinyinComparator implements Comparator<BrandNode> {
	
	@Override
	public int compare(BrandNode o1, BrandNode o2) {
		if (o1.getFirstLetter().equals(o2.getFirstLetter()))
			return 0;
		// Tested before the "#" rule, so "@" against "#" gives -1.
		if (o1.getFirstLetter().equals("@") || o2.getFirstLetter().equals("#"))
			return -1;
		if (o1.getFirstLetter().equals("#") || o2.getFirstLetter().equals("@"))
			return 1;
		return o1.getFirstLetter().compareTo(o2.getFirstLetter());
	}
}
