/*
 * Holds one saved trip; a null stopId means departures from the start stop to anywhere.
 */
package com.dorlator;

public class Favorite 
{
	int id;
	String startId;
	String startName;
	String stopId;
	String stopName;
	@Override
	public String toString() 
	{
		if (stopId == null)
		{
			return startName + " \u2192 <Anywhere>";
		}
		else
		{
			return startName + " \u2192 " + stopName;
		}
	}

}
