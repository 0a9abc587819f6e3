/*
 * Orders ModuleMenuItem objects by their index, ascending or descending as chosen at construction.
 */
package com.ellavel.sec.business.bo.shared;

import com.ellavel.sec.business.entity.ModuleMenuItem;

import java.util.Comparator;

public class ModuleMenuItemIndexComparator<T extends ModuleMenuItem>  implements Comparator<T> {

	boolean ascending;
	
	public ModuleMenuItemIndexComparator(boolean ascending) {
		this.ascending = ascending;
	}
	
	@Override
	public int compare(T o1, T o2) {
		// Descending swaps the operands: indexes 1 and 3 compare negative ascending, positive
		// descending. Both indexes must be non-null, since compareTo is called on them.
		return ascending ? o1.getIndex().compareTo(o2.getIndex()) : o2.getIndex().compareTo(o1.getIndex());
	}

}
