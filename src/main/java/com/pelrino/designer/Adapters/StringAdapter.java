/*
 * Shows a list of strings in a spinner-style adapter, in a single text color given at
 * construction. The same binding runs for the closed view in getView and for each open dropdown
 * row in getDropDownView. Both methods inflate the layout passed to the constructor and reuse
 * recycled rows through a ViewHolder stored as the view's tag. The text view comes from tViewId
 * when it is positive, otherwise from R.id.txtData.
 */
package com.pelrino.designer.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrino.designer.R;
import com.pelrino.designer.Views.ViewHolder;
import com.pelrino.designer.Views.ViewImageView;

import java.util.List;

public class StringAdapter extends ArrayAdapter<String> {
    private int textViewResourceId = 0;
    private int tViewId = -1;
    public ViewHolder holder;
    public Context context;
    private List<String> items;
	/**
	 * Applied to every row in both the closed view and the dropdown, so all entries share one
	 * color.
	 */
	private int textColor;
 
    /**
     * textViewResourceId is the row layout used by both getView and getDropDownView; tViewId only
     * takes effect when above zero.
     */
    public StringAdapter(Context context, int textViewResourceId, int tViewId, 
    		List<String> items, int textColor) {
            super(context, textViewResourceId, items);
            this.context = context;
            this.textViewResourceId = textViewResourceId;
            this.tViewId = tViewId;
            this.items = items;
            this.textColor = textColor;
    } 
    
    @Override
    public String getItem(int i)
    {
            // Reads the constructor's list directly; an index out of range throws.
            return items.get(i);
    }    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows are inflated and their views cached in the tag; recycled rows skip the lookup
        // and take the holder from the tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(textViewResourceId, null);
            holder = new ViewHolder();
            if (tViewId > 0)
            	holder.t1 = convertView.findViewById(tViewId);
            else
            	holder.t1 = convertView.findViewById(R.id.txtData);
        	holder.viewImageView = convertView.findViewById(R.id.viewImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Set on each bind, since a recycled holder still carries its former position.
        holder.position = position;
        
        // The color is set on every bind, so a recycled row always ends up with this adapter's
        // textColor.
        holder.t1.setTextColor(textColor);
        String pattern = items.get(position);
        if(pattern != null) {                
        	holder.t1.setText(pattern);
        }
        
        return convertView;
    }
	
    /*
     *  The dropdown view is for each item even after one has been selected
     * 
     */
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// Uses the same layout and text view choice as getView, so the open dropdown rows match
		// the closed view's look.
		if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(textViewResourceId, null);
            // This holder field is shared with getView and holds whichever row either method bound
            // last.
            holder = new ViewHolder();
            if (tViewId > 0)
            	holder.t1 = convertView.findViewById(tViewId);
            else
            	holder.t1 = convertView.findViewById(R.id.txtData);
        	holder.viewImageView = convertView.findViewById(R.id.viewImageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Refreshed here for the same reason as in getView: recycled holders keep their old
        // position.
        holder.position = position;
        
        holder.t1.setTextColor(textColor);
        String pattern = items.get(position);
        if(pattern != null) {                
        	holder.t1.setText(pattern);
        }
        
        return convertView;
	}
	
	private void frameView(View convertView) {
        Drawable mBorder = context.getResources().getDrawable(R.drawable.my_border);
        ((GradientDrawable) mBorder).setColor(context.getResources().getColor(R.color.transparency_50));
        ((GradientDrawable) mBorder).setStroke(2, Color.BLACK);
    	convertView.setBackgroundDrawable(mBorder);        			
	}
}
