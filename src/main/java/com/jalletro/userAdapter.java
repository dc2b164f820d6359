/*
 * Supplies the rows of the user-entry list and filters them by typed text. dataList holds
 * references to the AirportData objects in NavigatorSlim.userData, and listCount tells the list
 * how many leading slots to show. The filter rebuilds both from userData on each query, and a
 * row's checkbox writes its selected flag straight into the shared object, then refreshes
 * userSearch's buttons.
 */
package com.jalletro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

public class userAdapter extends BaseAdapter implements Filterable {
	/**
	 * Only the first listCount slots are shown; slots past that may still hold entries from an
	 * earlier, longer result.
	 */
	public AirportData[] dataList = new AirportData[256];
	
	private LayoutInflater inflater;
	private GraphicClass grp = new GraphicClass();
	private int listCount = 0;
	// One Filter for the adapter: its single worker publishes the queries in the order typed.
	private Filter filter = null;

	private class ViewHolder{
		TextView id, name, lat, lon;
		CheckBox selected;
	}
	
	public userAdapter(Context context){
		inflater = LayoutInflater.from(context);
		
		// This copies references, not entries, so a selected flag set through dataList is seen in
		// NavigatorSlim.userData too.
		System.arraycopy(NavigatorSlim.userData, 0, dataList, 0, NavigatorSlim.userData.length);
		listCount = NavigatorSlim.userData.length;
		
	}
	
	@Override
	public int getCount() {
		return listCount;
	}
	
	@Override
	public Object getItem(int position) {
		// The row position is returned as both the item and its id; callers read entries through
		// dataList instead.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		// A new row is inflated for every call, and the holder is only stored as the view's tag.
		View view = inflater.inflate(R.layout.user_item, null);
		
		holder.id = (TextView) view.findViewById(R.id.user_id);
		holder.name = (TextView) view.findViewById(R.id.user_name);
		holder.lat = (TextView) view.findViewById(R.id.user_lat);
		holder.lon = (TextView) view.findViewById(R.id.user_lon);
		holder.selected = (CheckBox) view.findViewById(R.id.user_select);
		view.setTag(holder);

		holder.id.setText(dataList[position].id);
		holder.name.setText(dataList[position].name);
		holder.lat.setText(grp.Lat2Str(dataList[position].lat));
		holder.lon.setText(grp.Lon2Str(dataList[position].lon));
		// The checked state is set before the listener is attached, so binding a row does not fire
		// onCheckedChanged.
		holder.selected.setChecked(dataList[position].selected);
		
		holder.selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dataList[position].selected = isChecked;
				// buttonSet counts the flags in userData, which works because dataList shares
				// those objects.
				userSearch.buttonSet();
			}
		});
		return view;
	}
	
	@Override
	public Filter getFilter() {
		if(filter == null)
		filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter runs this on the UI thread, so dataList and listCount change there before
				// the list is told to redraw.
				System.arraycopy(results.values, 0, dataList, 0, results.count);
				listCount = results.count;
				
				notifyDataSetChanged();
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				AirportData[] FilteredArrList = new AirportData[256];
				int FilteredCount = 0;
				
				// An empty query restores every entry.
				if(constraint == null || constraint.length() == 0){
					System.arraycopy(NavigatorSlim.userData, 0, FilteredArrList, 0, NavigatorSlim.userData.length);
					FilteredCount = NavigatorSlim.userData.length;
				} else{
					// Matching ignores case; the id must start with the query and the name need
					// only contain it, so "ab" matches id "AB12" and name "Cabin Strip".
					constraint = constraint.toString().toLowerCase();
					
					for (int i = 0; i < NavigatorSlim.userData.length; i++) {
						String data_id = NavigatorSlim.userData[i].id;
						String data_name = NavigatorSlim.userData[i].name;

						if(data_id.toLowerCase().startsWith(constraint.toString()) ||
						   data_name.toLowerCase().contains(constraint.toString())){
							FilteredArrList[FilteredCount] = NavigatorSlim.userData[i];
							FilteredCount += 1;
						}
					}
				}
				results.count = FilteredCount;
				results.values = FilteredArrList;
				return results;
			}
		};
		
		return filter;
	}
}
