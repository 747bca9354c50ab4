/*
 * Binds a list of ObjPattern items to list rows, each showing the pattern's picture and its name
 * in upper case, tinted with the pattern's own color. The picture comes from one of two sources:
 * when isLocal() is 1 it is decoded from the stored local path string, and otherwise it is loaded
 * through ViewImageView from the cloud path. Row views are reused, and the looked-up child views
 * are cached in a ViewHolder kept as the view's tag.
 */
package com.pelrino.designer.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrino.designer.App.Constants;
import com.pelrino.designer.App.MyApplication;
import com.pelrino.designer.Helpers.ImageHelper;
import com.pelrino.designer.Objs.ObjPattern;
import com.pelrino.designer.R;
import com.pelrino.designer.Views.ViewHolder;
import com.pelrino.designer.Views.ViewImageView;

import java.util.List;

public class ObjPatternAdapter extends ArrayAdapter<ObjPattern> {
    private int textViewResourceId = 0;
    /**
     * A value above zero picks that view ID for the row text; -1 or any value up to zero falls
     * back to R.id.txtData.
     */
    private int tViewId = -1;
    /**
     * Reassigned on every getView call, so it refers to the holder of whichever row was bound
     * last.
     */
    public ViewHolder holder;
    public Context context;
    private ImageHelper imageHelper;
    private List<ObjPattern> items;
 
    public ObjPatternAdapter(Context context, int textViewResourceId, int tViewId,
        List<ObjPattern> items) {
            super(context, textViewResourceId, items);
            imageHelper = new ImageHelper(context);
            this.context = context;
            this.textViewResourceId = textViewResourceId;
            this.tViewId = tViewId;
            this.items = items;
    } 
    
    @Override
    public ObjPattern getItem(int i)
    {
            // Reads straight from the list given to the constructor; an index outside it throws.
            return items.get(i);
    }    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation and findViewById run only for a new row; a recycled row gets its cached views
        // back from the tag set below.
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
        // Recorded on every bind, because a recycled holder still carries the position of the row
        // it showed before.
        holder.position = position;
        
        ObjPattern pattern = items.get(position);
        // Only the exact value 1 counts as local; 0 or any other value takes the cloud branch.
        if (pattern.isLocal()==1) {
			Bitmap bitmap = MyApplication.convertStringToBitmap(pattern.getLocalPath());
        	holder.viewImageView.setImageBitmap(bitmap);
		} else {
        	// IMAGE_FROM_URL tells the view to treat the cloud path as a web address.
        	holder.viewImageView.setImage(Constants.IMAGE_FROM_URL, pattern.getCloudPath(), false);
		}
        // A null name clears the text left from the row it was recycled from.
        if(pattern.getName() != null) {                
			// The name is shown upper-cased, so "star" appears as "STAR", and the text is colored
			// with the pattern's getColor value.
			holder.t1.setText(pattern.getName().toUpperCase());                
			holder.t1.setTextColor(pattern.getColor());
        } else {
			holder.t1.setText("");
        }
        
        return convertView;
    }
}
