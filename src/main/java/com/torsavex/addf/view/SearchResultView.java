/*
 * Shows one titled section of search results: a grid of users fed by a SearchResultAdapter, headed
 * "POPULAR" for type 1 or "ALL" for type 2. setUsers passes the users and keyword to the adapter
 * and keeps the keyword. Tapping the title opens FragmentContentWithTitleActivity with the
 * matching fragment, the adapter's current users and that keyword. The adapter handles item clicks
 * itself.
 */
package com.torsavex.addf.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsavex.addf.R;
import com.torsavex.addf.adapter.SearchResultAdapter;
import com.torsavex.addf.manager.GlobalParams;
import com.torsavex.addf.model.User;
import com.torsavex.addf.ui.FragmentContentWithTitleActivity;
import com.torsavex.addf.ui.SearchAllFragment;
import com.torsavex.addf.ui.SearchPopularFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultView extends LinearLayout{
	private Context context;
	private TextView titleView;
	public FillGridView gridView;
	private SearchResultAdapter adapter;
	public int type; //1 - popular ,2 - all
	private String keyword;
	
	public SearchResultView(Context context,int type) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.v_search_result, this);
		titleView = (TextView)view.findViewById(R.id.search_result_title);
		gridView = (FillGridView)view.findViewById(R.id.search_result_gridview);
		// The column count comes from GlobalParams, the same value BoostUserView and
		// SearchMoreView use to size their cells.
		gridView.setNumColumns(GlobalParams.getInstance(this.context).numberOfCell);
		gridView.setVerticalSpacing(1);
		adapter = new SearchResultAdapter(context,type);
		gridView.setAdapter(adapter);   
		// 为GridView 指定对应的监听器
		gridView.setOnItemClickListener(adapter);
		
	    this.type = type;
		// Any type other than 1 or 2 leaves the title from the layout.
		if (this.type == 2) {
			titleView.setText("ALL");
		} else if (type == 1) {
			titleView.setText("POPULAR");
		}
		// The title opens the row's whole list for the keyword on its own screen.
		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchResultView.this.context, FragmentContentWithTitleActivity.class);
				// The fragment is passed by class name; any type other than 1 falls back to the
				// All fragment and title.
				intent.putExtra("fragment", (SearchResultView.this.type == 1 ? SearchPopularFragment.class : SearchAllFragment.class).getName());
				intent.putExtra("title", SearchResultView.this.type == 1 ? "Popular" : "All");
				// A new ArrayList copies the adapter's items; putParcelableArrayListExtra needs an
				// ArrayList of Parcelables.
				intent.putParcelableArrayListExtra("users", new ArrayList<User>(adapter.getItems()));
				// keyword stays null until setUsers is called.
				intent.putExtra("tag", keyword);
				SearchResultView.this.context.startActivity(intent);
			}
		});
	}

	public void setUsers(List<User> users,String keyword) {
		this.keyword = keyword;
		adapter.setUsers(users,keyword);
	}

	
	
}
