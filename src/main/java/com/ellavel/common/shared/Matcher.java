/*
 * Contract for a one-element predicate, used by SharedUtils.find.
 */
package com.ellavel.common.shared;

public interface Matcher<ElementType> {
	boolean isMatched(ElementType element);
}
