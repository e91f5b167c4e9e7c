/*
 * Dialog that lists the towers returned for its "id" extra under the provider's ExactTowersById
 * path. A CursorLoader loads them in the background into a SimpleCursorAdapter. Tapping a row
 * opens the detail dialog. If the detail comes back with the map flag, its extras are copied onto
 * this activity's intent and returned, so the selection passes up to the caller.
 */
package org.talnoren.repeaterdirectory;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public class RepeaterListDialogActivity extends SherlockFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, AdapterView.OnItemClickListener {
	
	private SimpleCursorAdapter adapter;

    @Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id is appended as the last path segment; projection, selection and sort order are
		// left null.
		return new CursorLoader(
				this,
				Uri.parse("content://org.talnoren.repeaterdirectory.latlonsearch" + "/ExactTowersById/" + args.getInt("id")), null, null, null, null);
	}
	
	@Override
	public final void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the old cursor when the loader is reset.
		adapter.swapCursor(null);
	}
	
	@Override
	public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 2001) {
				// Only a map request is passed up; a plain OK from the detail dialog keeps this
				// list open.
				if (data.getBooleanExtra("map", false)) {
					Intent intent = getIntent();
					intent.putExtras(data.getExtras());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.button_ok) {
        	setResult(RESULT_OK, getIntent());
			finish();
        }
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listdialog);
		
		findViewById(R.id.button_ok).setOnClickListener(this);
		
		int id = getIntent().getExtras().getInt("id");
		
    	// Call_Sign, text2 and distance map in order to the three row views; TowerCursorBinder
    	// controls how each one is bound.
    	String[] fromArray = new String[]{ "Call_Sign", "text2", "distance" };
    	int[] toArray = new int[]{ android.R.id.text1, android.R.id.text2, R.id.textview_distance };
	    adapter = new SimpleCursorAdapter(this, R.layout.listitem, null, fromArray, toArray, 0);
	    adapter.setViewBinder(new TowerCursorBinder());
	    
		ListView towerListView = (ListView) findViewById(R.id.listview_results);
        towerListView.setOnItemClickListener(this);
        towerListView.setAdapter(adapter);

        // load the towers for this id
 		Bundle args = new Bundle();
        args.putInt("id", id);
        // Loader 0 receives the tower id through args in onCreateLoader.
        getSupportLoaderManager().initLoader(0, args, this);
	}
	
	@Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    	// The row id comes from the cursor's _id column and is narrowed to int; ids of zero or
    	// less open nothing.
    	if (id > 0) {
	    	Intent i = new Intent(this, RepeaterDetailDialogActivity.class);
            i.putExtra("id", (int)id);
            startActivityForResult(i, 2001);
    	}
	}

}
