/*
 * Supplies the two rows of a settings list: row 0 picks the distance unit from three choices and
 * row 1 the altitude unit from two, stored as indexes in NavigatorSlim.distParam and
 * NavigatorSlim.altParam. Each getView inflates a fresh row, sets the title and labels, checks the
 * radio matching the stored index and then attaches listeners. A listener fires on the newly
 * checked radio, writes its index, unchecks the others in code and calls NavigatorSlim.configSave
 * to persist the choice.
 */
package com.jalletro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

public class cfgAdapter extends BaseAdapter implements Filterable
{

	private LayoutInflater inflater;	
	private Context sContext=null;
	public cfgAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
		sContext=context;		
	}

	/**
	 * Fixed at two, matching the two cases handled in getView.
	 */
	@Override
	public int getCount() {return 2;}

	@Override
	public Object getItem(int pos) {return pos;}

	@Override
	public long getItemId(int pos) {return pos;}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// final so the anonymous listeners below can reach the sibling radios of the same row.
		final cfgAdapter.ViewHolder holder = new cfgAdapter.ViewHolder();

		convertView = inflater.inflate(R.layout.config_item, null);
		holder.title = (TextView)convertView.findViewById(R.id.cfg_title);
		holder.radio1 = (RadioButton)convertView.findViewById(R.id.radioButton1);
		holder.radio2 = (RadioButton)convertView.findViewById(R.id.radioButton2);
		holder.radio3 = (RadioButton)convertView.findViewById(R.id.radioButton3);		
		convertView.setTag(holder);
			
		switch(position)
		{
		case 0:
			
			holder.title.setText(sContext.getText(R.string.cfg_distance));
			holder.radio3.setVisibility(View.VISIBLE);
			holder.radio1.setText("Nm (Kt)");
			holder.radio2.setText("Mi (Mph)");
			holder.radio3.setText("Km (Km/h)");	
			
			// Index 0 is Nm, 1 Mi and 2 Km, matching the labels above; a value outside 0..2 leaves
			// the three radios untouched.
			switch(NavigatorSlim.distParam)
			{
			case 0:
				holder.radio1.setChecked(true);
				holder.radio2.setChecked(false);
				holder.radio3.setChecked(false);
				break;
			case 1:
				holder.radio1.setChecked(false);
				holder.radio2.setChecked(true);
				holder.radio3.setChecked(false);
				break;
			case 2:
				holder.radio1.setChecked(false);
				holder.radio2.setChecked(false);
				holder.radio3.setChecked(true);
				break;
			}
			
			// Listeners are attached only after the initial setChecked calls, so showing the
			// stored value does not trigger configSave.
			holder.radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{	
					// Unchecking a sibling fires that sibling's listener with isChecked false,
					// which this guard ignores; e.g. tapping Mi calls radio1.setChecked(false),
					// and this listener returns without saving, so configSave runs once per
					// choice.
					if(isChecked)
					{
						NavigatorSlim.distParam=0;
						// Re-checking the button that was just checked changes nothing and fires
						// no further callback.
						holder.radio1.setChecked(true);
						holder.radio2.setChecked(false);
						holder.radio3.setChecked(false);
						
						NavigatorSlim.configSave();
					}
				}
			});

			holder.radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{	
					if(isChecked)
					{
						NavigatorSlim.distParam=1;
						holder.radio1.setChecked(false);
						holder.radio2.setChecked(true);
						holder.radio3.setChecked(false);
						
						NavigatorSlim.configSave();
					}	
				}
			});
			
			holder.radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{	
					if(isChecked)
					{
						NavigatorSlim.distParam=2;
						holder.radio1.setChecked(false);
						holder.radio2.setChecked(false);
						holder.radio3.setChecked(true);
						
						NavigatorSlim.configSave();
					}	
				}
			});
			break;
			
		case 1:
			
			holder.title.setText(sContext.getText(R.string.cfg_altitude));		
			// INVISIBLE hides the third radio, since altitude has only two choices, but still
			// reserves its space in the row.
			holder.radio3.setVisibility(View.INVISIBLE);
			holder.radio1.setText("Ft");
			holder.radio2.setText("m");
			
			// Index 0 is feet and 1 metres; any other value leaves both radios untouched.
			switch(NavigatorSlim.altParam)
			{
			case 0:
				holder.radio1.setChecked(true);
				holder.radio2.setChecked(false);
				break;
			case 1:
				holder.radio1.setChecked(false);
				holder.radio2.setChecked(true);
				break;
			}
			
			holder.radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{	
					if(isChecked)
					{
						NavigatorSlim.altParam=0;
						holder.radio1.setChecked(true);
						holder.radio2.setChecked(false);
						
						NavigatorSlim.configSave();
					}	
				}
			});

			holder.radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{	
					if(isChecked)
					{
						NavigatorSlim.altParam=1;
						holder.radio1.setChecked(false);
						holder.radio2.setChecked(true);
						
						NavigatorSlim.configSave();	
					}
				}
			});

			break;
		}

		return convertView;
	}

	@Override
	public Filter getFilter() 
	{
		return null;
	}

	private class ViewHolder 
	{
		TextView title;
		RadioButton radio1;
		RadioButton radio2;
		RadioButton radio3;
	}	
}
