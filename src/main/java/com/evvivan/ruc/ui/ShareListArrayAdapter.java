/*
 * Supplies one row view per share-list position, inflating the share_item layout when no recycled
 * view is offered and setting its image to a social network icon chosen by position 0, 1 or 2.
 * Only the two List constructors store the context that getView uses to reach the inflater.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evvivan.ruc.R;

import java.util.List;

/*
 * This adapter is used to render the items of the share list, one social network icon per position.
 */

class ShareListArrayAdapter extends ArrayAdapter implements View.OnTouchListener
{
	/**
	 * Starts at 0 and changes only through setSelectedItemPos; getView does not read it.
	 */
	public int selectedPositionInVehicleList = 0;
	
	Context context;
	
    List objects;

	public void setSelectedItemPos(int posn){
		selectedPositionInVehicleList = posn;
	}
	
	public ShareListArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	public ShareListArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
		
	}

	public ShareListArrayAdapter(Context context, int resource,
			Object[] objects) {
		super(context, resource, objects);
	}

	public ShareListArrayAdapter(Context context, int resource,
			int textViewResourceId, Object[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public ShareListArrayAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
	}

	public ShareListArrayAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
        // A recycled row is reused as is, so its image is overwritten only for positions 0 to 2; a
        // higher position keeps whatever the row last showed.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root parameters are not resolved against
            // the list.
            v = vi.inflate(R.layout.share_item , null);
        }

            
        ImageView img_check = (ImageView) v.findViewById(R.id.share_image_src);
        if(position == 0){
        	img_check.setImageResource(R.drawable.ic_social_fb);
        } else if (position == 1) {
        	img_check.setImageResource(R.drawable.ic_social_twt);        	
        } else if (position == 2) {
        	img_check.setImageResource(R.drawable.ic_social_gplus);        	
        }

        return v;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves the touch event unconsumed, so it passes on to other handlers.
		return false;
	}

}
