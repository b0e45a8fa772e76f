/*
 * Lists past searches from the database, newest first, in a swipe list where each row can be
 * opened again or swiped to delete. The list lives in the shared
 * AppConstant.recentSearchModelArrayList. MyAsynCTask fills and sorts it off the main thread and
 * builds the adapter, then onPostExecute attaches the adapter and the click and swipe handlers,
 * which both index into that same list by row position.
 */
package com.welmelin.iQ.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welmelin.iQ.Adapters.RecentSearchesAdapter;
import com.welmelin.iQ.BaseActivity;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.DatabaseHelperIQ;
import com.welmelin.iQ.Utils.ListModel;
import com.welmelin.iQ.Utils.RecentSearchModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RecentSearchsActivity extends BaseActivity
{
	SwipeMenuListView recentListView;
	BaseAdapter baseAdapter;
	DatabaseHelperIQ dbIq;

	MyAsynCTask myAsynCTask;

	Button btnBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		if(AppConstant.flagUncoughtException) {
			Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
		}
		setContentView(R.layout.activity_recent_searchs);

		
		btnBtn =(Button) findViewById(R.id.btnBtn);
		recentListView =(SwipeMenuListView) findViewById(R.id.recentListView);
		// Every row gets the same one-item swipe menu, so the delete handler only ever sees menu
		// index 0.
		SwipeMenuCreator swipeMenuCreator =new SwipeMenuCreator()
		{
			@Override
			public void create(SwipeMenu swipeMenu)
			{
				// create "delete" item
				SwipeMenuItem deleteItem =new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("Delete");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				swipeMenu.addMenuItem(deleteItem);
			}
		};
		recentListView.setMenuCreator(swipeMenuCreator);
		btnBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		
		
		// Loading starts here; the rows and handlers exist only after onPostExecute, so until then
		// the list shows nothing.
		myAsynCTask = new MyAsynCTask();
		myAsynCTask.execute();

	}

	public class MyAsynCTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... arg0)
		{

			dbIq =new DatabaseHelperIQ(RecentSearchsActivity.this);
			// Replaces the shared list outright; the database is closed before sorting because
			// only the in-memory copy is used from here on.
			AppConstant.recentSearchModelArrayList = dbIq.getAllRecentSearches();
			dbIq.closeDB();

			// Compares e2 to e1 so later dates sort first; a date that fails to parse with the
			// pattern makes the pair compare equal instead of throwing.
			Collections.sort(AppConstant.recentSearchModelArrayList, new Comparator<RecentSearchModel>()
			{
				@Override
				public int compare(RecentSearchModel e1, RecentSearchModel e2)
				{
					try {
						SimpleDateFormat df = new SimpleDateFormat("MMM dd yyyy,HH:mm:ss");
						return df.parse(e2.getDate()).compareTo(df.parse(e1.getDate()));
					} catch (ParseException e) {
						return 0;
					}
				}
			});

			// Built on the background thread, but only handed to the list in onPostExecute on the
			// main thread.
			baseAdapter =new RecentSearchesAdapter(RecentSearchsActivity.this, recentListView);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			recentListView.setAdapter(baseAdapter);
			recentListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{

					// The row position is used directly as an index into the shared list, so the
					// list order must match the rows shown.
					RecentSearchModel recentSearchModel = AppConstant.recentSearchModelArrayList.get(arg2);

					// An empty list is passed as arrayData; only the search text carries the
					// chosen entry.
					ArrayList<ListModel> modelsList = new ArrayList<ListModel>();

					Intent intent = new Intent(RecentSearchsActivity.this, LocationVerificationActivity.class);
					intent.putExtra("arrayData", modelsList);
					intent.putExtra("search", recentSearchModel.getSearchText());
					startActivity(intent);

				}
			});

			recentListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
				{
					DatabaseHelperIQ dbiq =new DatabaseHelperIQ(RecentSearchsActivity.this);
					final RecentSearchModel recentSearchModel = AppConstant.recentSearchModelArrayList.get(position);

					// Both database deletes run before the menu index is checked: first rows keyed
					// by the entry's date, then rows keyed by its search text.
					dbiq.deleteRecentSearchesResult(recentSearchModel.getDate());
					dbiq.deleteRecent(recentSearchModel.getSearchText());
					dbiq.closeDB();

					switch (index)
					{
						case 0:
							// The in-memory entry is removed and the adapter is told to redraw,
							// with no reload from the database.
							AppConstant.recentSearchModelArrayList.remove(recentSearchModel);
							baseAdapter.notifyDataSetChanged();
							Log.i("Del", "Deleting the recent Searches");
							break;
					}
					return false;
				}
			});
		}
	}

	/**
	 * Converts dp to pixels with the screen density and truncates; 90 dp at density 2.0 gives 180
	 * px.
	 */
	private int dp2px(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	
}
