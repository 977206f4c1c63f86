package com.evvivan.ruc.deq;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.ui.TextViewWithCustomFont;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter class for the List of all transmission logs of a DEQ device
 */
public class DeqDataLogAdapter extends BaseAdapter
{
	private final Context		context;
	private ArrayList<DeqDataLog> logs;

	DeqDataLogAdapter(Context context, ArrayList<DeqDataLog> logs)
	{
		this.context = context;
		// Held by reference; getCount and getView read it directly.
		this.logs = logs;
	}

	/**
	 * Convert time in milliseconds to specific format as required
	 *
	 * @param lastSyncTime Time in milliseconds to be formated
	 * @param dateFormat Format of the output date and time
	 */
	public static String formatTime(long lastSyncTime, String dateFormat)
	{
		// Formats in the device's default time zone and locale. For example, 0 with "MM/dd/yy"
		// gives 01/01/70 when the zone is UTC.
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(lastSyncTime);
		return format.format(c.getTime());
	}

	@Override
	public int getCount()
	{
		return logs.size();
	}

	@Override
	public Object getItem(int position)
	{
		return logs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DeqDataLog deqDataLog = logs.get(position);
		View myView = convertView;
		//It is the first time the view is accessed
		if(myView == null)
		{
			// The cast requires an Activity as the context, which the dialog passes through
			// getActivity().
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			myView = inflater.inflate(R.layout.deq_data_logs_dialog_list, parent,false);
		}
		TextView deqNo = (TextViewWithCustomFont) myView.findViewById(R.id.deq_no);
		TextView deqData = (TextViewWithCustomFont) myView.findViewById(R.id.deq_data);
		TextView deqTransResult = (TextViewWithCustomFont) myView.findViewById(R.id.deq_trans_result);
		if(deqDataLog.sentOn == null){
			deqNo.setText("N/A");
		}
		else{
			// sentOn must hold epoch milliseconds as decimal digits, or Long.valueOf throws
			// NumberFormatException. The pattern yields three space-separated parts, such as
			// "03/05/21 02:07 PM", shown as the date on one line and the time plus marker on the
			// next.
			String time = formatTime(Long.valueOf(deqDataLog.sentOn), "MM/dd/yy hh:mm a");
			String[] times = time.split(" ");
			deqNo.setText(times[0]);
			deqNo.append(System.getProperty("line.separator"));
			deqNo.append(times[1]+" "+times[2]);
		}
		if(deqDataLog.collectedOn == null){
			deqData.setText("N/A");
		}
		else{
			// Same split as above, applied to the collection time.
			String time = formatTime(Long.valueOf(deqDataLog.collectedOn), "MM/dd/yy hh:mm a");
			String[] times = time.split(" ");
			deqData.setText(times[0]);
			deqData.append(System.getProperty("line.separator"));
			deqData.append(times[1]+" "+times[2]);
		}
		// A null response log shows as empty text.
		String transmissionMessage = "";
		if(deqDataLog.responseLog != null){
			transmissionMessage = deqDataLog.responseLog;
		}
		// Only "false", in any letter case, counts as failure; any other value shows OK. A null
		// success value throws here.
		if(deqDataLog.success.toLowerCase().equals("false")){
			// Html.fromHtml collapses the newline to a space, so the status and the message stay
			// on one line.
			deqTransResult.setText(Html.fromHtml("<font color=#FF0000>FAILED\n</font> <font color=#666666>"+transmissionMessage+"</font>"));
		} else {
			deqTransResult.setText
					(Html.fromHtml("<font color=#87CEFA>OK\n</font> <font color=#666666>" + transmissionMessage + "</font>"));
		}		
		return myView;
	}
}
