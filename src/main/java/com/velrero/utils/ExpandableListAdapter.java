/*
 * Feeds an ExpandableListView of navigation groups, each row with a title, an icon and an expand
 * indicator. Only the group at index 2 reports children, so it alone can expand; every other group
 * has zero children and a hidden indicator. The group icon comes from images by group index,
 * except that group 2 shows the minus1 drawable while expanded. The indicator drawable is switched
 * between the empty and the expanded state sets, so a state-aware drawable can draw itself open or
 * closed.
 */
package com.velrero.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrero.R;

import java.util.HashMap;
import java.util.List;

/**
 * Group titles come from _groups. Children are looked up in _children by group title. images
 * holds one drawable per group index.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    public final Context _context;
    public List<String> _groups;
    /**
     * The title of group 2 must be a key here, since getChildrenCount calls size() on that entry.
     */
    public HashMap<String, List<String>> _children;
    /**
     * getGroupView reads this list at every group position, so it needs at least as many entries
     * as _groups.
     */
    List<Integer> images;
    
    public List<String> tempchild;
    
   
    public ExpandableListAdapter(Context context, List<String> groups, HashMap<String, List<String>> children,List<Integer> images) {
        this._context = context;
        this._groups = groups;
        this._children = children;    
        
        this.images = images;

    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group's title first, then takes the child at that index from the title's
        // list.
        return this._children.get(this._groups.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

  

	@Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

    final String childText = (String) getChild(groupPosition, childPosition);
    // Reuses a recycled row when one is given and inflates child_text_layout only when none is
    // available.
    if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.child_text_layout, null);
    }
    final TextView childTextView = (TextView) convertView.findViewById(R.id.child_text);
    childTextView.setText(childText);
    return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed to position 2: that group returns its child list's size, for example 4 for four
        // entries, and every other group returns 0, which stops it from expanding.
        if (groupPosition == 2){
        return this._children.get(this._groups.get(groupPosition)).size();}
        else{
        return 0;}
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_layout, null);
        }
        
        View ind = convertView.findViewById(R.id.explist_indicator);
    	if ( ind != null ) {
    	    ImageView indicator = ( ImageView )ind;
    	    // The indicator is shown only for groups that can expand; the 200-pixel left padding
    	    // shifts the image rightward inside its view.
    	    if ( getChildrenCount( groupPosition ) > 0 ) {
    	        indicator.setVisibility( View.VISIBLE );
    	        indicator.setPadding(200, 10, 50, 10);
    	        // For example, collapsed group 2 gets index 0 and so EMPTY_STATE_SET; once
    	        // expanded it gets index 1 and state_expanded.
    	        int stateSetIndex = ( isExpanded ? 1 : 0 );
    	        Drawable drawable = indicator.getDrawable();
    	        drawable.setState(GROUP_STATE_SETS[stateSetIndex]);
    	    } else {
    	        indicator.setVisibility( View.INVISIBLE );
    	    }
    	}

        TextView navText = (TextView) convertView.findViewById(R.id.nav_text);
        navText.setTypeface(null, Typeface.NORMAL);
        navText.setText(headerTitle);
        
        ImageView im = (ImageView)convertView.findViewById(R.id.list_imageView);
		// Groups 0, 1 and any above 2 take their icon straight from images, while group 2 swaps to
		// minus1 when open and back to its own image when closed. The icon is set on every call
		// because a recycled row may still show another group's image.
		if(groupPosition==0){
			im.setImageResource(images.get(groupPosition));
			}
			else if (groupPosition==1){
				im.setImageResource(images.get(groupPosition));
			}

			if(groupPosition==2){
			
				if(isExpanded)
				{
					im.setImageResource(R.drawable.minus1);
					
				}
				else
				{
					im.setImageResource(images.get(groupPosition));
				}
				
			}
			
			if(groupPosition>2)
			{
				im.setImageResource(images.get(groupPosition));
			}
        return convertView;
    }
    
    private static final int[] EMPTY_STATE_SET = {};
    private static final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded};
    /**
     * Indexed by the 0 or 1 value computed in getGroupView.
     */
    private static final int[][] GROUP_STATE_SETS = {
        EMPTY_STATE_SET, // 0
        GROUP_EXPANDED_STATE_SET // 1
    };

    @Override
    public boolean hasStableIds() {
        // The IDs are plain positions, so they stay tied to the same items only while the lists
        // keep their order.
        return true;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
        return true;
    }

}
