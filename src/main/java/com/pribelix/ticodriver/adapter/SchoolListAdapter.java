/*
 * Lists schools in a RecyclerView, each row holding a school-name button, a service button and a
 * pulsing notification icon. The constructor counts schools with serviceStatus 1 into the
 * shared-preference run-service count and starts LocationService when that count is above zero and
 * the service isn't running. Tapping the name opens StudentListFragment; tapping the service
 * button opens StudentServiceListFragment for a running service or, after a location-provider
 * check, sends a start request through GetWebService. The reply comes back in onWebServiceResult
 * with the row position, which on success raises the count, starts LocationService when the count
 * was zero or below, and opens the service list. The context must be a MainActivity that is also a
 * FragmentActivity for the casts.
 */
package com.pribelix.ticodriver.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.fragment.StudentListFragment;
import com.pribelix.ticodriver.fragment.StudentServiceListFragment;
import com.pribelix.ticodriver.interfaces.WebServiceCallback;
import com.pribelix.ticodriver.model.School;
import com.pribelix.ticodriver.services.LocationService;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.utilities.Utils;
import com.pribelix.ticodriver.webservices.GetWebService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolListAdapter extends RecyclerView.Adapter<SchoolListAdapter.ViewHolder> implements WebServiceCallback{
	
	Context context;	
	ArrayList<School> schoolList;
	View itemView;
	int lastPosition = -1;
	/**
	 * Preferences supply the token and account id for requests and hold the run-service count
	 * shared with onWebServiceResult.
	 */
	MySharedPreferences myPref;
	
	public SchoolListAdapter(Context ctx, ArrayList<School> sList){
		
		this.schoolList = new ArrayList<School>();
		this.context = ctx;
		this.schoolList = sList;
		
		myPref = new MySharedPreferences(context);
		// The count is reset before recounting, so it reflects only this list; schools with
		// statuses 1, 0, 1 leave it at 2.
		myPref.putRunServiceCount(0);
		
		for(School s: sList){
			if(s.get_serviceStatus()==1)
				myPref.putRunServiceCount(myPref.getRunServiceCount()+1);
		}
		
		int rsc = myPref.getRunServiceCount();
		
		try{
			// Any exception while checking or starting the service is caught and ignored, so
			// building the adapter still completes.
			if(rsc>0 && !isMyServiceRunning(LocationService.class)){
				Intent i = new Intent(context, LocationService.class);
				context.startService(i);
			}
		}catch(Exception ex){
		}
	}
	
	@Override
	public int getItemViewType(int position){
		// Every row uses the single school_list_item layout.
		return 0;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		
		itemView = LayoutInflater.from(context).inflate(R.layout.school_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(itemView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position){
		
		Button schoolNameBtn = holder.schoolNameBtn;
		Button startServiceBtn = holder.startServiceBtn;
		ImageButton notificationBtn = holder.notificationBtn;
		
		// Each axis scales 1 to 0.5 and back to 1 in 1000 ms and repeats 50 more times, so the
		// pulse plays 51 times, about 51 seconds.
		ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(notificationBtn, "scaleX", 1f, 0.5f,1f);
    	scaleDownX.setRepeatCount(50);
    	scaleDownX.setDuration(1000);
    	
    	ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(notificationBtn, "scaleY", 1f, 0.5f,1f);
    	scaleDownY.setRepeatCount(50);
    	scaleDownY.setDuration(1000);

    	AnimatorSet scaleDown = new AnimatorSet();
    	scaleDown.playTogether(scaleDownX, scaleDownY);
    	
		// A message value of 0 hides the icon; any other value shows it and starts the pulse.
		if(schoolList.get(position).get_msg()==0){
			notificationBtn.setVisibility(View.GONE);
		}
		else{
			notificationBtn.setVisibility(View.VISIBLE);
			scaleDown.start();
		}
		
		schoolNameBtn.setText("مدرسه "+schoolList.get(position).get_schoolName());
		
		// Status 0 marks a school not yet started; any other status is shown as running with a
		// different background.
		if(schoolList.get(position).get_serviceStatus()==0){
			startServiceBtn.setText("آغاز سرویس دهی");
			startServiceBtn.setBackgroundResource(R.drawable.student_insert_box);
		}
		else{
			startServiceBtn.setText("در حال سرویس دهی");
			startServiceBtn.setBackgroundResource(R.drawable.get_off_btn_box);
		}
		
		// The listener captures the position given at bind time and reads the school from the list
		// when clicked.
		schoolNameBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				Fragment fragment = new StudentListFragment();

				Bundle bundle = new Bundle();
				bundle.putString("schoolName", schoolList.get(position).get_schoolName());
				bundle.putInt("schoolId", schoolList.get(position).get_schoolId());
				fragment.setArguments(bundle);

				((FragmentActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
			}
		});
		
		startServiceBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// The status is read at click time, so a school updated in the list takes the
				// matching branch.
				if(schoolList.get(position).get_serviceStatus()==0)
					startService(position);
				else{
					Fragment fragment = new StudentServiceListFragment();
				
					Bundle bundle = new Bundle();
					bundle.putString("schoolName", schoolList.get(position).get_schoolName());
					bundle.putInt("schoolId", schoolList.get(position).get_schoolId());
					fragment.setArguments(bundle);
				
					((FragmentActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
				}
			}
		});
		
		// Same highest-position rule as the inbox list: only rows beyond any already bound are
		// animated.
		if(position>lastPosition){
			itemAnimation(holder.itemView, position);
			lastPosition = position;
		}
	}
	
	@Override
	public int getItemCount(){
		return schoolList.size();
	}
	
	private void itemAnimation(View item, int pos){
		ObjectAnimator animatorSchool = ObjectAnimator.ofFloat(item,View.TRANSLATION_Y,Utils.getScreenHeight(context),0f);
		// Duration grows with position: position 0 takes 300 ms and position 2 takes 900 ms, so
		// lower rows settle later.
		animatorSchool.setDuration((pos+1)*300);
		animatorSchool.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSchool.start();
	}
	
	/**
	 * Returns false and shows a dialog when neither the GPS nor the network provider is enabled;
	 * an exception from either check leaves that provider counted as disabled.
	 */
	private boolean checkLocation(){
		
		boolean status = true;
		LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	boolean gps_enabled = false,network_enabled = false;
    	
    	try {gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
    	try {network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

    	if(!gps_enabled && !network_enabled){
    		
    		status = false;
    		
	    	AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	        dialog.setMessage("لطفا موقعیت یاب ماهواره ای تلفن همراه خود را فعال کنید.");
	        dialog.setPositiveButton("تایید", new DialogInterface.OnClickListener(){
	                
	        	@Override
	            public void onClick(DialogInterface dialogInterface, int which) {
	            	// The positive button opens the system location settings screen.
	            	Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                context.startActivity(myIntent);
             	}
	        });
	        // The negative button's handler is empty, so it only closes the dialog.
	        dialog.setNegativeButton("لغو", new DialogInterface.OnClickListener(){
	                
	        	@Override
	            public void onClick(DialogInterface dialogInterface, int which){
	            	
	            }
	        });
	        dialog.show();
    	}
		return status;
	}
	
	/**
	 * Sends the start request only when a location provider is on; otherwise just a toast is
	 * shown.
	 */
	private void startService(int pos){
		
		if(checkLocation()){
			// The request names the action, the user type, the stored token and account id, the
			// school id and a status of 1.
			JSONObject json = new JSONObject();
			try{
				json.put("do", "service");
				json.put("usertype", "driver");
				json.put("token",myPref.getToken());
				json.put("oid",myPref.getAccountId());				
				json.put("id", schoolList.get(pos).get_schoolId());
				json.put("status", 1);
				} catch (JSONException e){
					e.printStackTrace();
				}
			// The row position goes into GetWebService so onWebServiceResult can find the school;
			// the progress dialog shown next is dismissed on each path there.
			new GetWebService(context,this,pos).getWebService(WebUrl.BASE_URL, json);
			((MainActivity)context).showProgressDialog();
		}
		else
			Toast.makeText(context, "لطفا مکان یاب گوشی خود را فعال کنید.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWebServiceResult(JSONObject result, int pos){
		
		try{
			Log.d("setStatusLog", result.toString()+"*** pos = "+pos);
			// A reply without an error key throws a JSONException, handled by the catch below,
			// which dismisses the dialog.
			int error = result.getInt("error");
			
			if(error==0){
	        	
	        	// A count of zero or below means no running service is counted, so LocationService
	        	// is started: count 0 starts it and becomes 1, while count 2 only becomes 3.
	        	if(myPref.getRunServiceCount()<=0){
	        		Intent i = new Intent(context, LocationService.class);
					context.startService(i);
	        	}
	        	myPref.putRunServiceCount(myPref.getRunServiceCount()+1);

		        Fragment fragment = new StudentServiceListFragment();
		        
		        Bundle bundle = new Bundle();
		        bundle.putString("schoolName", schoolList.get(pos).get_schoolName());
		        bundle.putInt("schoolId", schoolList.get(pos).get_schoolId());
		        fragment.setArguments(bundle);
		        
		        ((FragmentActivity)context).getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(null).commit();
		        
		        ((MainActivity)context).dismissProgressDialog();
	        }
	        else{
				((MainActivity)context).dismissProgressDialog();
				Toast.makeText(context, "خطایی رخ داده است.", Toast.LENGTH_SHORT).show();
		    }
		}
		catch(Exception ex){
			((MainActivity)context).dismissProgressDialog();
			Log.d("TicoDriverExep",ex.getMessage());
		}
	}
	
	/**
	 * Compares the class name against each running service the ActivityManager reports, with no
	 * limit on how many are listed.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass){
		
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
	        if (serviceClass.getName().equals(service.service.getClassName())){
	            return true;
	        }
	    }
	    return false;
	}

	public class ViewHolder extends RecyclerView.ViewHolder{
		
        Button schoolNameBtn;
        Button startServiceBtn;
        ImageButton notificationBtn;
        
        public ViewHolder(View v){
            super(v);
            schoolNameBtn = (Button) v.findViewById(R.id.btnSchoolName);
            startServiceBtn = (Button) v.findViewById(R.id.btnStartService);
            notificationBtn = (ImageButton) v.findViewById(R.id.btnNotification);
        }
    }
}
