/*
 * Shows one row per student, with a name box and four buttons for getting on, undoing getting on,
 * getting off and undoing getting off. Each button click first checks that a location provider is
 * enabled, then shows the MainActivity progress dialog and sends the student id and that button's
 * state code to the server. The reply comes back through onWebServiceResult, which saves the state
 * on the student and redraws that row's buttons. onBindViewHolder redraws the buttons from the
 * same saved state when a row is bound again. Rows slide in once from alternating sides, and the
 * end of the first slide notifies animationListener a single time.
 */
package com.pribelix.ticodriver.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelix.ticodriver.R;
import com.pribelix.ticodriver.constants.WebUrl;
import com.pribelix.ticodriver.activity.MainActivity;
import com.pribelix.ticodriver.interfaces.EndAnimationListener;
import com.pribelix.ticodriver.interfaces.WebServiceAdapterCallback;
import com.pribelix.ticodriver.model.Student;
import com.pribelix.ticodriver.utilities.MySharedPreferences;
import com.pribelix.ticodriver.utilities.Utils;
import com.pribelix.ticodriver.webservices.GetWebServiceFromAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own web-service callback, so every request it starts reports back to this same
 * instance together with the row it came from.
 */
public class StudentServiceListAdapter extends
		RecyclerView.Adapter<StudentServiceListAdapter.ViewHolder> implements WebServiceAdapterCallback
{

	/**
	 * Used to inflate rows, show toasts and get the location service, and it is cast to
	 * MainActivity for the progress dialog, so any other kind of Context would throw
	 * ClassCastException on first bind or click.
	 */
	Context context;
	MySharedPreferences myPref;
	/**
	 * The constructor replaces this empty list with the caller's list object, not a copy, so
	 * status changes made by set_status are seen by any other holder of that list.
	 */
	ArrayList<Student> studentList = new ArrayList<Student>();
	/**
	 * Holds only the most recently inflated row view; each call to onCreateViewHolder overwrites
	 * it.
	 */
	View itemView;
	/**
	 * Highest position that has already been animated; it starts at -1 so that position 0 still
	 * counts as new.
	 */
	int lastPosition = -1;
	/**
	 * State codes 1 to 4 are sent as the request's "status" value and stored on the student;
	 * status 0 is the starting state that onBindViewHolder handles on its own.
	 */
	private final int GET_ON = 1;
	private final int GET_ON_UNDO = 2;
	private final int GET_OFF = 3;
	private final int GET_OFF_UNDO = 4;
	EndAnimationListener animationListener;
	/**
	 * Set to false after the first row animation ends, so animationListener hears about at most
	 * one end.
	 */
	private boolean firstLoad = true;

	/**
	 * Looks up the five child views once for each inflated row, so binding never searches the
	 * layout again.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{

		View itemView;

		TextView studentNameTv;
		Button getOnBtn, getOffBtn;
		ImageButton getOnUndoBtn, getOffUndoBtn;

		public ViewHolder(View itemView)
		{
			super(itemView);
			this.itemView = itemView;
			studentNameTv = (TextView) itemView
					.findViewById(R.id.tvStudentName);
			getOffBtn = (Button) itemView.findViewById(R.id.btnGetOff);
			getOffUndoBtn = (ImageButton) itemView.findViewById(R.id.btnGetOffUndo);
			getOnBtn = (Button) itemView.findViewById(R.id.btnGetOn);
			getOnUndoBtn = (ImageButton) itemView.findViewById(R.id.btnGetOnUndo);
		}
	}

	public StudentServiceListAdapter(Context context,
			EndAnimationListener animationListener, ArrayList<Student> studentList)
	{
		this.context = context;
		this.studentList = studentList;
		this.animationListener = animationListener;
		myPref = new MySharedPreferences(context);
	}

	/**
	 * Every row uses the same layout, so a single view type is enough.
	 */
	@Override
	public int getItemViewType(int position)
	{

		return 0;
	}

	@Override
	public StudentServiceListAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType)
	{

		// attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
		// is still passed so the layout params are resolved against it.
		itemView = LayoutInflater.from(context).inflate(
				R.layout.student_service_list_item, parent, false);
		StudentServiceListAdapter.ViewHolder viewHolder = new StudentServiceListAdapter.ViewHolder(
				itemView);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final StudentServiceListAdapter.ViewHolder holder,
			final int position)
	{
		final View itemView = holder.itemView;
		final TextView studentNameTv = holder.studentNameTv;
		// Sex code 0 gets one drawable, and every other value, not only 1, gets the girl drawable.
		if (studentList.get(position).get_sex() == 0)
			studentNameTv.setBackgroundResource(R.drawable.student_code_box);
		else
			studentNameTv.setBackgroundResource(R.drawable.student_code_box_girl);

		// Each case sets all four buttons, so a recycled holder keeps nothing from the row it
		// showed before. Each case matches the one for that state in onWebServiceResult, so the two
		// switches must change together.
		switch (studentList.get(position).get_status())
		{
			// No action yet: only the get-on button is active, while get-off is shown dimmed to
			// half alpha and disabled.
			case 0:
				holder.getOnBtn.setVisibility(View.VISIBLE);
				holder.getOnBtn.setEnabled(true);
				holder.getOnBtn.setAlpha(1.0f);
				holder.getOnUndoBtn.setVisibility(View.GONE);
				holder.getOffBtn.setAlpha(0.5f);
				holder.getOffBtn.setEnabled(false);
				holder.getOffBtn.setVisibility(View.VISIBLE);
				holder.getOffUndoBtn.setAlpha(0.5f);
				holder.getOffUndoBtn.setEnabled(false);
				holder.getOffUndoBtn.setVisibility(View.GONE);
				break;
			// Binding a row in this state also closes the progress dialog, just as a successful
			// reply does.
			case GET_ON:
				holder.getOnBtn.setVisibility(View.GONE);
				holder.getOnBtn.setEnabled(true);
				holder.getOnBtn.setAlpha(1.0f);
				holder.getOnUndoBtn.setVisibility(View.VISIBLE);
				holder.getOnUndoBtn.setEnabled(true);
				holder.getOnUndoBtn.setAlpha(1.0f);
				holder.getOffBtn.setVisibility(View.VISIBLE);
				holder.getOffBtn.setAlpha(1.0f);
				holder.getOffBtn.setEnabled(true);
				holder.getOffUndoBtn.setVisibility(View.GONE);
				holder.getOffUndoBtn.setAlpha(0.5f);
				holder.getOffUndoBtn.setEnabled(false);
				((MainActivity) context).dismissProgressDialog();
				break;
			case GET_ON_UNDO:
				holder.getOnBtn.setVisibility(View.VISIBLE);
				holder.getOnBtn.setEnabled(true);
				holder.getOnBtn.setAlpha(1.0f);
				holder.getOnUndoBtn.setVisibility(View.GONE);
				holder.getOnUndoBtn.setEnabled(true);
				holder.getOnUndoBtn.setAlpha(1.0f);
				holder.getOffBtn.setVisibility(View.VISIBLE);
				holder.getOffBtn.setAlpha(0.5f);
				holder.getOffBtn.setEnabled(false);
				holder.getOffUndoBtn.setVisibility(View.GONE);
				holder.getOffUndoBtn.setAlpha(0.5f);
				holder.getOffUndoBtn.setEnabled(false);
				((MainActivity) context).dismissProgressDialog();
				break;
			// After getting off, both get-on buttons are disabled and the get-off undo button is
			// the only active one.
			case GET_OFF:
				holder.getOnBtn.setEnabled(false);
				holder.getOnBtn.setAlpha(0.5f);
				holder.getOnBtn.setVisibility(View.GONE);
				holder.getOnUndoBtn.setEnabled(false);
				holder.getOnUndoBtn.setAlpha(0.5f);
				holder.getOnUndoBtn.setVisibility(View.VISIBLE);
				holder.getOffBtn.setVisibility(View.GONE);
				holder.getOffBtn.setEnabled(true);
				holder.getOffBtn.setAlpha(1.0f);
				holder.getOffUndoBtn.setAlpha(1.0f);
				holder.getOffUndoBtn.setVisibility(View.VISIBLE);
				holder.getOffUndoBtn.setEnabled(true);
				((MainActivity) context).dismissProgressDialog();
				break;
			// Undoing a get-off brings back the same visible and active buttons as GET_ON.
			case GET_OFF_UNDO:
				holder.getOnBtn.setEnabled(false);
				holder.getOnBtn.setAlpha(0.5f);
				holder.getOnBtn.setVisibility(View.GONE);
				holder.getOnUndoBtn.setEnabled(true);
				holder.getOnUndoBtn.setAlpha(1.0f);
				holder.getOnUndoBtn.setVisibility(View.VISIBLE);
				holder.getOffBtn.setVisibility(View.VISIBLE);
				holder.getOffBtn.setEnabled(true);
				holder.getOffBtn.setAlpha(1.0f);
				holder.getOffUndoBtn.setVisibility(View.GONE);
				holder.getOffUndoBtn.setEnabled(false);
				holder.getOffUndoBtn.setAlpha(0.5f);
				((MainActivity) context).dismissProgressDialog();
				break;
			// Any other status code leaves the buttons as they are.
			default:
				break;
		}

		// Example: first name "Ali" and last name "Rezaei" are shown as "Ali Rezaei".
		studentNameTv.setText(studentList.get(position).get_fName() + " "
				+ studentList.get(position).get_lName());

		// All four handlers work the same way and differ only in the state code they send; the
		// progress dialog they open is closed later, in onWebServiceResult.
		holder.getOnBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// When both providers are off, no request is sent and no dialog is opened; only a
				// short toast is shown.
				if (checkLocation())
				{
					((MainActivity) context).showProgressDialog();
					putWebService(studentList.get(position).get_studentId(), GET_ON, holder);
				}
				else
				{
					Toast.makeText(
							context,
							"لطفا تنظیمات مربوط به مکان یاب گوشی خود را بررسی کنید.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.getOnUndoBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (checkLocation())
				{
					((MainActivity) context).showProgressDialog();
					putWebService(studentList.get(position).get_studentId(), GET_ON_UNDO, holder);
				}
				else
				{
					Toast.makeText(
							context,
							"لطفا تنظیمات مربوط به مکان یاب گوشی خود را بررسی کنید.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.getOffBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (checkLocation())
				{
					((MainActivity) context).showProgressDialog();
					putWebService(studentList.get(position).get_studentId(), GET_OFF, holder);
				}
				else
				{
					Toast.makeText(
							context,
							"لطفا تنظیمات مربوط به مکان یاب گوشی خود را بررسی کنید.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		holder.getOffUndoBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (checkLocation())
				{
					((MainActivity) context).showProgressDialog();
					putWebService(studentList.get(position).get_studentId(), GET_OFF_UNDO, holder);
				}
				else
				{
					Toast.makeText(
							context,
							"لطفا تنظیمات مربوط به مکان یاب گوشی خود را بررسی کنید.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Animate each row only the first time it appears
		if (position > lastPosition)
		{
			// Because lastPosition only grows, scrolling back to rows that were already shown does
			// not replay their slide.
			itemAnimation(itemView, position);
			lastPosition = position;
		}
	}

	@Override
	public int getItemCount()
	{

		return studentList.size();
	}

	private void itemAnimation(View item, int pos)
	{
		ObjectAnimator anim;
		// Even positions start one screen width to the left and odd ones one width to the right.
		// For example, with a width of 1080, position 2 starts at -1080 and reaches 0 after 700
		// ms.
		if (pos % 2 == 0)
			anim = ObjectAnimator.ofFloat(item, View.TRANSLATION_X,
					-Utils.getScreenWidth(context), 0);
		else
			anim = ObjectAnimator.ofFloat(item, View.TRANSLATION_X,
					Utils.getScreenWidth(context), 0);
		anim.setDuration(700);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.start();
		anim.addListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animator animation)
			{

			}

			@Override
			public void onAnimationEnd(Animator animation)
			{

				// Only the first slide to finish calls animationListener, even though every newly
				// bound row runs its own animation.
				if (firstLoad)
				{
					animationListener.onAnimationEnd();
					Log.d("enddddddddd", "end");
					firstLoad = false;
				}
			}

			@Override
			public void onAnimationCancel(Animator animation)
			{

			}
		});

	}

	/**
	 * Builds the "setride" request, which carries the driver token, the account id as "oid", the
	 * student id and the state code.
	 */
	private void putWebService(String studentId, int state, ViewHolder vh)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("do", "setride");
			json.put("usertype", "driver");
			json.put("token", myPref.getToken());
			json.put("oid", myPref.getAccountId());
			json.put("id", studentId);
			json.put("status", state);
		} catch (JSONException e)
		{
			// If a put fails, the stack trace is printed and the request is still sent with
			// whatever fields were already added.
			e.printStackTrace();
		}

		// The state and view holder go with the request, so the reply is applied to the same row
		// with the state it asked for.
		new GetWebServiceFromAdapter(context, this, state, vh).getWebService(WebUrl.BASE_URL,
				json);
	}

	/**
	 * An "error" value of 0 means success; a missing or non-integer "error" throws, is caught
	 * below, and only closes the dialog.
	 */
	@Override
	public void onWebServiceResult(JSONObject object, int state, ViewHolder holder)
	{
		Log.d("studentervisAdapterTag",object.toString());
		try
		{
			int errorId = object.getInt("error");
			if (errorId == 0)
			{
				// The row's student keeps the new state, so a later rebind shows the same buttons.
				studentList.get(holder.getAdapterPosition()).set_status(state);
				// These cases must match the matching cases in onBindViewHolder so that a live
				// update and a later rebind look the same.
				switch (state)
				{
					case GET_ON:
						holder.getOnBtn.setVisibility(View.GONE);
						holder.getOnBtn.setEnabled(true);
						holder.getOnBtn.setAlpha(1.0f);
						holder.getOnUndoBtn.setVisibility(View.VISIBLE);
						holder.getOnUndoBtn.setEnabled(true);
						holder.getOnUndoBtn.setAlpha(1.0f);
						holder.getOffBtn.setVisibility(View.VISIBLE);
						holder.getOffBtn.setAlpha(1.0f);
						holder.getOffBtn.setEnabled(true);
						holder.getOffUndoBtn.setVisibility(View.GONE);
						holder.getOffUndoBtn.setAlpha(0.5f);
						holder.getOffUndoBtn.setEnabled(false);
						((MainActivity) context).dismissProgressDialog();
						break;
					case GET_ON_UNDO:
						holder.getOnBtn.setVisibility(View.VISIBLE);
						holder.getOnBtn.setEnabled(true);
						holder.getOnBtn.setAlpha(1.0f);
						holder.getOnUndoBtn.setVisibility(View.GONE);
						holder.getOnUndoBtn.setEnabled(true);
						holder.getOnUndoBtn.setAlpha(1.0f);
						holder.getOffBtn.setVisibility(View.VISIBLE);
						holder.getOffBtn.setAlpha(0.5f);
						holder.getOffBtn.setEnabled(false);
						holder.getOffUndoBtn.setVisibility(View.GONE);
						holder.getOffUndoBtn.setAlpha(0.5f);
						holder.getOffUndoBtn.setEnabled(false);
						((MainActivity) context).dismissProgressDialog();
						break;
					case GET_OFF:
						holder.getOnBtn.setEnabled(false);
						holder.getOnBtn.setAlpha(0.5f);
						holder.getOnBtn.setVisibility(View.GONE);
						holder.getOnUndoBtn.setEnabled(false);
						holder.getOnUndoBtn.setAlpha(0.5f);
						holder.getOnUndoBtn.setVisibility(View.VISIBLE);
						holder.getOffBtn.setVisibility(View.GONE);
						holder.getOffBtn.setEnabled(true);
						holder.getOffBtn.setAlpha(1.0f);
						holder.getOffUndoBtn.setAlpha(1.0f);
						holder.getOffUndoBtn.setVisibility(View.VISIBLE);
						holder.getOffUndoBtn.setEnabled(true);
						((MainActivity) context).dismissProgressDialog();
						break;
					case GET_OFF_UNDO:
						holder.getOnBtn.setEnabled(false);
						holder.getOnBtn.setAlpha(0.5f);
						holder.getOnBtn.setVisibility(View.GONE);
						holder.getOnUndoBtn.setEnabled(true);
						holder.getOnUndoBtn.setAlpha(1.0f);
						holder.getOnUndoBtn.setVisibility(View.VISIBLE);
						holder.getOffBtn.setVisibility(View.VISIBLE);
						holder.getOffBtn.setEnabled(true);
						holder.getOffBtn.setAlpha(1.0f);
						holder.getOffUndoBtn.setVisibility(View.GONE);
						holder.getOffUndoBtn.setEnabled(false);
						holder.getOffUndoBtn.setAlpha(0.5f);
						((MainActivity) context).dismissProgressDialog();
						break;
					default:
						break;
				}
			}
			else
			{
				// On a server error the student's status is not changed, so the row keeps its
				// previous buttons.
				Toast.makeText(context, "خطایی رخ داده است.",
						Toast.LENGTH_SHORT).show();
				((MainActivity) context).dismissProgressDialog();
			}
		} catch (Exception e)
		{
			((MainActivity) context).dismissProgressDialog();
		}
	}

	/**
	 * Returns true when either the GPS or the network provider is enabled.
	 */
	private boolean checkLocation()
	{

		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false, network_enabled = false;
		// Each provider is checked in its own try, so an exception from one counts as disabled
		// without stopping the other check.
		try
		{
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex)
		{
		}
		try
		{
			network_enabled = lm
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex)
		{
		}
		return (gps_enabled || network_enabled);
	}
}
