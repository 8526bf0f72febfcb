/*
 * Shows every magazine of a column as a cover grid, built from the Columndetail list and title
 * passed in the intent. The adapter cap is Integer.MAX_VALUE, so nothing is cut off. Tapping a
 * cover opens MagazineDirectoryActivity with that magazine's ids, cover and name, plus the whole
 * column list.
 */
package com.cyrano.fhfx.magazine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrano.fhfx.magazine.adapter.MagazineAdapter;
import com.cyrano.fhfx.magazine.info.Columndetail;
import com.cyrano.zgjcb.R;

import java.util.ArrayList;

/**
 * 栏目的全部期刊 ("更多")
 */
public class MagazineGrid extends Activity {
	private ArrayList<Columndetail> columndetails;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magazine_grid);
		columndetails = (ArrayList<Columndetail>) getIntent().getSerializableExtra("columndetails");
		title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.txt_title)).setText(title);
		GridView gridView = (GridView) findViewById(R.id.gridview_magazine);
		gridView.setEmptyView(findViewById(R.id.txt_magazine_empty));
		// The adapter starts empty and is filled only when the extra is present, so a missing
		// extra shows the empty view.
		MagazineAdapter adapter = new MagazineAdapter(this, null, Integer.MAX_VALUE);
		gridView.setAdapter(adapter);
		if (columndetails != null) {
			adapter.setData(columndetails);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions match because the adapter holds the same list in the same order and
				// shows all of it.
				Columndetail item = columndetails.get(position);
				Intent intent = new Intent(MagazineGrid.this, MagazineDirectoryActivity.class);
				intent.putExtra("name", title);
				intent.putExtra("columndetails", columndetails);
				intent.putExtra("Lastest_image", item.getLastest_image());
				intent.putExtra("Item_name", item.getItem_name());
				intent.putExtra("Lastest_id", item.getLastest_id());
				intent.putExtra("Item_id", item.getItem_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * It is public and takes a View, the form Android needs for an onClick handler named in a
	 * layout.
	 */
	public void onBack(View v) {
		onBackPressed();
	}
}
