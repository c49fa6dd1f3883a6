/*
 * Shows a filtered list of SpItem names in a RecyclerView, one spinner_item row each. The
 * constructor copies into a new list only the items whose non-null name contains the filter text,
 * and counting and binding then use that filtered list.
 */
package com.pribelix.ticodriver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.model.SpItem;

import java.util.ArrayList;

public class SpinnerAdapter extends RecyclerView.Adapter<SpinnerAdapter.ViewHolder>{
	
	private Context context;	
	/**
	 * Public and holding only the filtered items; the constructor parameter of the same name is
	 * the unfiltered source.
	 */
	public ArrayList<SpItem> spList;
	private View itemView;
	
	public SpinnerAdapter(Context ctx, ArrayList<SpItem> spList, String filter){
		
		this.context = ctx;
		
		this.spList = new ArrayList<SpItem>();
		
		// Example: with filter "ab", names "abc", "xab", "b" and null keep only "abc" and "xab",
		// in their original order.
		for(SpItem item: spList){
			
			if(item.get_name()!=null){
				if(item.get_name().contains(filter))
					this.spList.add(item);
			}
		}
	}
	
	@Override
	public int getItemViewType(int position){
		
		return 0;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		
		itemView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(itemView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position){
		
		TextView spItemTv = holder.spItemTv;
		// Each row shows only the item's name.
		spItemTv.setText(spList.get(position).get_name());
	}

	@Override
	public int getItemCount(){
		return spList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		
        TextView spItemTv;
        
        public ViewHolder(View v){
            super(v);
            spItemTv = (TextView)v.findViewById(R.id.spItem);
        }
    }
}
