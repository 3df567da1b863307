/*
 * Lets a list item report whether its row is highlighted.
 */
package com.dorlator;

public interface TrainListItem {
	public boolean isHighlighted();
}
