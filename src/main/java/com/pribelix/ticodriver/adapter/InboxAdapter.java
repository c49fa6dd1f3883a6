/*
 * Shows inbox messages in a RecyclerView, one message_item row per Messages entry, filling student
 * name, school name, message text, date and time. A row bound at a position higher than any bound
 * before it slides up from one screen height below into place over 300 ms. lastPosition keeps that
 * highest position, so rows scrolled back into view are filled again but not animated again.
 */
package com.pribelix.ticodriver.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.model.Messages;
import com.pribelix.ticodriver.utilities.Utils;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder>{
	
	Context context;	
	ArrayList<Messages> mList;
	View itemView;
	/**
	 * Starts at -1 so the first bind at position 0 counts as new and is animated.
	 */
	int lastPosition = -1;
	
	public InboxAdapter(Context ctx,ArrayList<Messages> msgList){
		this.context = ctx;
		mList = msgList;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		
		itemView = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
		 
		ViewHolder viewHolder = new ViewHolder(itemView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position){
		
		TextView studentNameTv = holder.studentNameTv;
		TextView schoolNameTv = holder.schoolNameTv;
		TextView messageTv = holder.messageTv;
		TextView dateTv = holder.dateTv;
		TextView timeTv = holder.timeTv;
		
		Messages m = mList.get(position);
		
		// First and last name are joined with one space between them.
		studentNameTv.setText(m.get_studentFName()+" "+m.get_studentLName());
		// The school name and the message text each get a fixed prefix label before the model
		// value.
		schoolNameTv.setText(" مدرسه: "+m.get_schoolName());
		messageTv.setText(" متن پیام: "+m.get_message());
		
		dateTv.setText(m.get_date());
		timeTv.setText(m.get_time());
		
		// Example: binding positions 0, 1 and 2 animates each and leaves lastPosition at 2;
		// scrolling back to position 1 skips the animation because 1 > 2 is false.
		if(position>lastPosition){
			itemAnimation(holder.itemView, position);
			lastPosition = position;
		}
	}

	@Override
	public int getItemCount(){
		return mList.size();
	}
	
	private void itemAnimation(View item, int pos){
		// The view starts shifted down by the screen height from Utils and ends at translation 0,
		// its normal place.
		ObjectAnimator animatorInbox = ObjectAnimator.ofFloat(item,View.TRANSLATION_Y,Utils.getScreenHeight(context),0f);
		animatorInbox.setDuration(300);
		animatorInbox.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorInbox.start();
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		
        private TextView studentNameTv;
        private TextView schoolNameTv;
        private TextView messageTv;
        private TextView dateTv;
        private TextView timeTv;
        
        public ViewHolder(View v) {
            super(v);
            studentNameTv = (TextView) v.findViewById(R.id.tvStudentName);
            schoolNameTv = (TextView) v.findViewById(R.id.tvSchoolName);
            messageTv = (TextView) v.findViewById(R.id.tvMessage);
            dateTv = (TextView) v.findViewById(R.id.tvDate);
            timeTv = (TextView) v.findViewById(R.id.tvTime);
        }
    }
}
