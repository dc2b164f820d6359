/*
 * Backs the airport list with a fixed 15000-slot array that holds the current matches, plus a
 * count of how many are live. The constructor fills it with every airport from
 * NavigatorSlim.apData. The filter builds a fresh match array off the UI thread, and
 * publishResults copies it over the front of dataList and refreshes the list view.
 */
package com.jalletro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

public class aptAdapter extends BaseAdapter implements Filterable
{

	private LayoutInflater inflater;
	/**
	 * Read directly by airportSearch on a tap; slots at or beyond listCount may still hold entries
	 * from an earlier, longer result and are never shown.
	 */
	public AirportData[] dataList = new AirportData[15000];
	private GraphicClass grp = new GraphicClass();

	private int listCount = 0;
	// One Filter for the adapter: its single worker publishes the queries in the order typed.
	private Filter filter = null;

	public aptAdapter(Context context)
	{	
		inflater = LayoutInflater.from(context);
		// Requires apData to have at most 15000 entries, or the copy throws.
		System.arraycopy(NavigatorSlim.apData, 0, dataList, 0, NavigatorSlim.apData.length);		
		listCount = NavigatorSlim.apData.length;
	}

	@Override
	public int getCount() {return listCount;}

	/**
	 * Returns the position, not the airport; callers read dataList instead.
	 */
	@Override
	public Object getItem(int pos) {return pos;}

	@Override
	public long getItemId(int pos) {return pos;}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = new ViewHolder();

		convertView = inflater.inflate(R.layout.apt_item, null);

		holder.id = (TextView)convertView.findViewById(R.id.apt_id);
		holder.name = (TextView)convertView.findViewById(R.id.apt_name);
		holder.lat = (TextView)convertView.findViewById(R.id.apt_lat);
		holder.lon = (TextView)convertView.findViewById(R.id.apt_lon);		
		
		convertView.setTag(holder);
		
		holder.id.setText(dataList[position].id);		
		holder.name.setText(dataList[position].name);
		holder.lat.setText(grp.Lat2Str(dataList[position].lat));
		holder.lon.setText(grp.Lon2Str(dataList[position].lon));
		return convertView;
	}

	@Override
	public Filter getFilter() 
	{
		if (filter == null)
		filter = new Filter() 
		{

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) 
			{	
				// Runs on the UI thread, so dataList and listCount change only there, between
				// getView calls.
				System.arraycopy(results.values, 0, dataList, 0, results.count);		
				listCount = results.count;
				notifyDataSetChanged(); 
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();
				AirportData [] FilteredArrList  = new AirportData[15000];
				int FilteredCount = 0;

				if (constraint == null || constraint.length() == 0) 
				{
					// no filter return original values
					System.arraycopy(NavigatorSlim.apData, 0, FilteredArrList, 0, NavigatorSlim.apData.length);		
					FilteredCount = NavigatorSlim.apData.length;	
					results.count = FilteredCount;
					results.values = FilteredArrList;				
				} 
				else 
				{
					// Lowercasing both sides makes the match case-insensitive: a query "lf" keeps
					// an airport whose id starts with "LF" or whose name contains "lf" in any
					// case.
					constraint = constraint.toString().toLowerCase();
					for (int i = 0; i<NavigatorSlim.apData.length; i++) 
					{
						String data_id =  NavigatorSlim.apData[i].id;
						String data_name =  NavigatorSlim.apData[i].name;
						
						if (data_id.toLowerCase().startsWith(constraint.toString()) || data_name.toLowerCase().contains(constraint.toString()))  
						{
							// Matches keep apData order, so the list stays in its source order.
							FilteredArrList[FilteredCount]  = NavigatorSlim.apData[i];
							FilteredCount++;																
						}
					}
					results.count = FilteredCount;
					results.values = FilteredArrList;	
				}
				return results;
			}
		};
		return filter;

	}

	private class ViewHolder 
	{
		TextView id;
		TextView name;
		TextView lat;
		TextView lon;
	}	
}
