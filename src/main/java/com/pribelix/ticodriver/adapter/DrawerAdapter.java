/*
 * Feeds a RecyclerView with drawer menu rows from a list of Drawer items, choosing per item
 * between an icon-and-title row and a line row. getItemViewType maps each item to one of the two
 * types, onCreateViewHolder inflates the matching layout, and the ViewHolder keeps that type so
 * onBindViewHolder fills and wires only normal rows while line rows get no binding.
 */
package com.pribelix.ticodriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.model.Drawer;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder>{
	
	Context context;	
	/**
	 * The caller's list itself is kept, not a copy, so the count and the binding always read the
	 * caller's current contents.
	 */
	private ArrayList<Drawer> dList;
	private static final int NORMAL_ITEM_TYPE = 0;
	private static final int LINE_ITEM_TYPE = 1;
	/**
	 * Holds whichever view was inflated last; it is only read inside onCreateViewHolder right
	 * after inflation.
	 */
	private  View itemView;
	
	public DrawerAdapter(Context ctx,ArrayList<Drawer> drawerList){
		this.context = ctx;
		this.dList = drawerList;
	}
	
	@Override
	public int getItemCount(){
		return dList.size();
	}
	
	@Override
	public int getItemViewType(int position){
		// Any item type other than NORMAL_ITEM_TYPE is shown as a line row, not only LINE_ITEM_TYPE.
		return dList.get(position).get_itemType()==NORMAL_ITEM_TYPE?NORMAL_ITEM_TYPE:LINE_ITEM_TYPE;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if(viewType==NORMAL_ITEM_TYPE){
			
			itemView = inflater.inflate(R.layout.drawer_normal_item, parent, false);
		}
		else{
			itemView = inflater.inflate(R.layout.drawer_line_item, parent, false);
		}
		
		ViewHolder viewHolder = new ViewHolder(itemView, viewType);
		
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position){
		
		if(holder.viewType==NORMAL_ITEM_TYPE){
			holder.itemIcon.setImageDrawable(dList.get(position).get_itemIcon());
			holder.itemTitle.setText(dList.get(position).get_itemName());
			// Tints the icon with an opaque gray ARGB color, whatever colors the drawable has.
			holder.itemIcon.setColorFilter(0xFF757575);
			// The click action comes from the model, so each Drawer item decides what its row
			// does.
			holder.itemView.setOnClickListener(dList.get(position).getClickListener());
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		
        private TextView itemTitle;
        private ImageView itemIcon;
        private int viewType;
        private View itemView;
        
        public ViewHolder(View v, int viewTtype) {
            super(v);
            this.itemView = v;
            this.viewType = viewTtype;
            // In a layout without these ids the fields stay null, which is harmless because
            // onBindViewHolder reads them only for normal rows.
            itemTitle = (TextView) v.findViewById(R.id.tvItemTitle);
            itemIcon = (ImageView) v.findViewById(R.id.imgItemIcon);
        }
    }
}
