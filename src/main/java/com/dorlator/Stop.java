/*
 * Stop with a name and id; toString returns only the name.
 */
package com.dorlator;

public class Stop {
	public String name;
	public String id;
	
	@Override
	public String toString() {
		return name;
	}
}
