/*
 * Lists the saved favorites from the favorites table, oldest first, and lets the user add, delete
 * or open them. New favorites are picked through ListStopsActivity: a departure takes one pick,
 * and a trip takes two chained picks linked by request codes. Tapping a favorite opens
 * ShowScheduleActivity for today at the current time. Any database failure goes through dismiss,
 * which finishes with RESULT_CANCELED and an "error" extra for the caller.
 */
package com.dorlator;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.timmyd.DialogHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class FavoritesActivity extends NextTrainListActivity implements AdapterView.OnItemClickListener 
{
	/**
	 * Request codes route each ListStopsActivity result in onActivityResult: one stop for a
	 * departure, the start of a trip, then its destination.
	 */
	public static final int RequestCodeSelectDeparture = 1;
	public static final int RequestCodeSelectTripA = 2;
	public static final int RequestCodeSelectTripB = 3;
	private Favorite[] favorites;
	private ArrayAdapter<Favorite> favoriteAdapter;
	
	/**
	 * For a departure favorite, stopId and stopName are null and are stored as NULL, so toString
	 * later shows "<Anywhere>". The date column gets CURRENT_TIMESTAMP, which sets the list order.
	 */
	private void addFavorite(Favorite f)
	{
		try
		{
			SQLiteDatabase db = getFavoritesDB();
			String[] bindArgs = {f.startId, f.startName, f.stopId, f.stopName};
			db.execSQL("INSERT INTO favorites(date, start_id, start_name, stop_id, stop_name) VALUES (CURRENT_TIMESTAMP, ?, ?, ?, ?)", bindArgs);
		}
		catch (Exception e)
		{
			dismiss(e.getLocalizedMessage());
			return;
		}
		updateFavorites();
	}
	
	private void deleteFavorite(Favorite f)
	{
		try
		{
			SQLiteDatabase db = getFavoritesDB();
			// The id is bound as text; it comes from the id column read in getFavorites.
			String[] bindArgs = {Integer.toString(f.id)};
			db.execSQL("DELETE FROM favorites WHERE id = ?", bindArgs);
		}
		catch (Exception e)
		{
			dismiss(e.getLocalizedMessage());
			return;
		}
		updateFavorites();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// A plain cancel with no intent or no "error" extra, such as the back key, shows nothing.
		if (resultCode == RESULT_CANCELED)
		{
			String error = null;
			if (intent != null)
			{
				error = intent.getStringExtra("error");
			}
			if (error != null)
			{
				DialogHelper.showErrorMessage(this, error, getString(R.string.closeError));
			}
		}
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case RequestCodeSelectDeparture:
				{
					Favorite f = new Favorite();
					f.startId = intent.getStringExtra("start_stop_id");
					f.startName = intent.getStringExtra("start_stop_name");
					addFavorite(f);
					break;
				}
				// First step of a trip: the chosen start is passed back to ListStopsActivity,
				// which then returns it together with a destination under RequestCodeSelectTripB.
				case RequestCodeSelectTripA:
				{
					Intent newintent = new Intent(this, ListStopsActivity.class);
					newintent.putExtra("title", "Choose Destination:");
					newintent.putExtra("date", ShowScheduleActivity.getDate(0));
					newintent.putExtra("start_stop_id", intent.getStringExtra("start_stop_id"));
					newintent.putExtra("start_stop_name", intent.getStringExtra("start_stop_name"));
					startActivityForResult(newintent, RequestCodeSelectTripB);
					break;
				}
				case RequestCodeSelectTripB:
				{
					Favorite f = new Favorite();
					f.startId = intent.getStringExtra("start_stop_id");
					f.startName = intent.getStringExtra("start_stop_name");
					f.stopId = intent.getStringExtra("end_stop_id");
					f.stopName = intent.getStringExtra("end_stop_name");
					addFavorite(f);
				}
			}
		}
	}
	
	public void dismiss(String error)
	{
        Intent intent = new Intent();
        intent.putExtra("error", error);
        setResult(RESULT_CANCELED, intent);
        finish();		
	}
	
	/**
	 * Returns null only when rawQuery gives no cursor. An empty table yields an empty array, so
	 * updateFavorites shows an empty list instead of dismissing.
	 */
	private Favorite[] getFavorites(SQLiteDatabase db)
	{
		ArrayList<Favorite> faves = new ArrayList<Favorite>();
		String query = "SELECT id, start_id, start_name, stop_id, stop_name FROM favorites ORDER BY date";
		String[] selectionArgs = {};
		Cursor c = db.rawQuery(query, selectionArgs); 
		Favorite[] favorites;
		if (c == null) 
		{
			favorites = null;
		}
		else
		{
			if (!c.moveToFirst()) 
			{
				c.close();
				favorites = faves.toArray(new Favorite[0]);
			}
			else
			{
				int count = c.getCount();
				if (count < 1)
				{
					c.close();
					favorites = faves.toArray(new Favorite[0]);
				}
				else
				{
						do 
						{
							Favorite fav = new Favorite();
							// Column 0 is read as a string and parsed; a non-numeric id would
							// throw NumberFormatException into the caller's catch.
							fav.id = Integer.parseInt(c.getString(0));
							fav.startId = c.getString(1);
							fav.startName = c.getString(2);
							fav.stopId = c.getString(3);
							fav.stopName = c.getString(4);
							faves.add(fav);
						} while (c.moveToNext());
						c.close();
						favorites = faves.toArray(new Favorite[0]);
				}
			}
		}	
		return favorites;		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{ 
			case R.id.AddFavoriteTrip:
			{
				Intent intent = new Intent(this, ListStopsActivity.class);
				intent.putExtra("title", "Begin trip from:");
				startActivityForResult(intent, RequestCodeSelectTripA);
				return true;
			}
			case R.id.AddFavoriteDeparture:
			{
				Intent intent = new Intent(this, ListStopsActivity.class);
				intent.putExtra("title", "Departures from:");
				startActivityForResult(intent, RequestCodeSelectDeparture);
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favoritemenu,  menu);
		return true;
	}

	/**
	 * Rebuilds the adapter from a fresh query each time, so it runs after every insert or delete
	 * to keep the list in sync with the table.
	 */
	private void updateFavorites()
	{
		ListView lv = getListView();
		try
		{
			SQLiteDatabase db = getFavoritesDB();
			favorites = getFavorites(db);
		}	
		catch (Exception e)
		{
			dismiss(e.getLocalizedMessage());
			return;
		}
		if (favorites != null)
		{
			favoriteAdapter = new ArrayAdapter<Favorite>(this, R.layout.list_item, favorites);
			lv.setAdapter(favoriteAdapter);
			lv.setTextFilterEnabled(true);
			lv.setOnItemClickListener(this);	
			registerForContextMenu(lv);
		}
		else
		{
			// Reached only when getFavorites returned null.
			dismiss("Error loading favorites.");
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
        updateFavorites();
	}
	
	/**
	 * Only the favorites list gets a menu: a header with the favorite's text and one item with id
	 * 0, which onContextItemSelected treats as delete.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		if (v == getListView())
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(((Favorite)getListView().getItemAtPosition(info.position)).toString());
			menu.add(0, 0, 0, "Delete");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		Favorite f = (Favorite)getListView().getItemAtPosition(info.position);
		// Item id 0 is the only item added in onCreateContextMenu.
		if (menuItemIndex == 0)
		{
			deleteFavorite(f);
		}
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) 
	{
		ListView lv = getListView();
		Favorite fav = (Favorite)lv.getItemAtPosition(position);
		Intent newintent = new Intent(this, ShowScheduleActivity.class);
		newintent.putExtra("title", "Available times:");
		newintent.putExtra("date", ShowScheduleActivity.getDate(0));
    	Calendar c = Calendar.getInstance();
    	// The time is in seconds since midnight, as a string. The "time" extra of this activity's
    	// own intent is used if present; otherwise it is the current clock time, for example 14:05
    	// gives 14*3600+5*60 = 50700.
    	newintent.putExtra("time", Integer.toString(getIntent().getIntExtra("time", c.get(Calendar.HOUR_OF_DAY)*60*60+c.get(Calendar.MINUTE)*60)));
    	newintent.putExtra("start_stop_id", fav.startId);
		newintent.putExtra("start_stop_name", fav.startName);
		// Destination extras are sent only for trip favorites; departure favorites leave them out.
		if (fav.stopId != null)
		{
			newintent.putExtra("end_stop_id", fav.stopId);
			newintent.putExtra("end_stop_name", fav.stopName);
		}
		startActivityForResult(newintent, RequestCodeSelectTripB);		
	}
}
