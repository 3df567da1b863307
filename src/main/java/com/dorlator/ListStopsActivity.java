/*
 * Shows every stop sorted by name and returns the tapped one to the caller. Whether the caller's
 * intent carries start_stop_id decides the mode. Without it, the chosen stop comes back as the
 * start. With it, the start is echoed and the chosen stop comes back as the end. The "date" extra
 * is passed through in both modes. If stops cannot be loaded or none exist, dismiss returns
 * RESULT_CANCELED with an error message.
 */
package com.dorlator;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ListStopsActivity extends NextTrainListActivity implements AdapterView.OnItemClickListener 
{
	private Stop[] stops;
	private ArrayAdapter<Stop> stopAdapter;



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		Intent intent = new Intent();
		String start = getIntent().getStringExtra("start_stop_id");
		ListView lv = getListView();

		Stop stop = (Stop)lv.getItemAtPosition(position);
		// Start-selection mode: no start was supplied by the caller.
		if (start == null)
		{
			if (stop != null)
			{
				intent.putExtra("start_stop_id", stop.id);
				intent.putExtra("start_stop_name", stop.name);
			}
			intent.putExtra("date", getIntent().getStringExtra("date"));
		}
		else
		{
			intent.putExtra("start_stop_id", start);
			intent.putExtra("start_stop_name", getIntent().getStringExtra("start_stop_name"));
			if (stop != null)
			{
				intent.putExtra("end_stop_id", stop.id);
				intent.putExtra("end_stop_name", stop.name);
			}
			intent.putExtra("date", getIntent().getStringExtra("date"));
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	public void dismiss(String error)
	{
        Intent intent = new Intent();
        intent.putExtra("error", error);
        setResult(RESULT_CANCELED, intent);
        finish();		
	}
	
	/**
	 * Leaves stops null when db is null, the cursor is null or there are no rows, and onCreate
	 * treats that as "no stops defined". The array is sized from getCount before the loop fills it
	 * in cursor order.
	 */
	private void getStops(SQLiteDatabase db) throws Exception
	{
		if (db != null)
		{
			String query = "SELECT stop_id, stop_name from stops ORDER BY stop_name";
			Cursor c = db.rawQuery(query, new String[] {}); 
			if (c != null) 
			{
				if (c.moveToFirst()) 
				{
					int count = c.getCount();
					if (count >= 1)
					{
						stops = new Stop[count];
						int i = 0;
						do 
						{
							stops[i]= new Stop();
							stops[i].id = c.getString(0);
							stops[i].name = c.getString(1);
							i++;
						} while (c.moveToNext());
					}
				}
				c.close();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routelistdisplay);
 
        String titleText = getIntent().getStringExtra("title");
        if (titleText != null)
        {
        	TextView title = (TextView)findViewById(R.id.title);
        	title.setText(titleText);
        }
        ListView lv = getListView();
        try
        {
        	SQLiteDatabase db = getDB();
        	getStops(db);
        }	
        catch (Exception e)
        {
        	dismiss(e.getLocalizedMessage());
        	return;
        }
    	// A null stops means either no rows or no database; both are reported the same way.
    	if (stops != null)
    	{	
    		stopAdapter = new ArrayAdapter<Stop>(this, R.layout.list_item, stops);
    		lv.setAdapter(stopAdapter);
    		lv.setTextFilterEnabled(true);
    		lv.setOnItemClickListener(this);
    	}
    	else
    	{
    		dismiss("no stops defined");
    	}
	}
}
