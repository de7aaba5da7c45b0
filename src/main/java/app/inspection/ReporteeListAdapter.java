/*
 * List adapter for reportees in a dashboard pop-up. Each row shows a SearchCriteria's label as the
 * name and its value as the email, plus a lock icon for locked users. reportees must be assigned
 * before the list asks for the count, because getCount reads its size directly.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.CustomTextViewWithFontForLabel;

import java.util.ArrayList;

public final  class ReporteeListAdapter extends BaseAdapter{
		private Activity activity;
	    private LayoutInflater inflater;
	    public ArrayList<SearchCriteria> reportees;
	    public ReporteeListAdapter(Activity a) {
	    	activity = a;
	    	inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    public final int getCount() { 
	    		return reportees.size();
	       }
	    public final SearchCriteria getReportee(int position) { 
   		 	return reportees.get(position);
	    }
	    public final Object getItem(int position) { 
	    		return getReportee(position);
	       }
	    public final long getItemId(int position) { 
	    		return 0;
	        }
	    /**
	     * Keeps the row's child views in the row's tag, so recycled rows skip findViewById.
	     */
	    static final class ViewHolder {
	    	CustomTextViewWithFontForLabel nameView,emailView;
	    	ImageView lockIcon;
		   }
	    public final View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;
	        ViewHolder holder;
	        if (convertView == null) {
	        	holder = new ViewHolder();
	            view = inflater.inflate(R.layout.dashboard_pop_up_listitem, null);
	            holder.nameView = (CustomTextViewWithFontForLabel) view.findViewById(R.id.pop_up_reportee);
	            holder.emailView = (CustomTextViewWithFontForLabel) view.findViewById(R.id.pop_up_email_id);
	            holder.lockIcon=(ImageView)view.findViewById(R.id.lock_icon);
	            view.setTag(holder);
	       } else {
	            holder = (ViewHolder) view.getTag();
	          }
	       String reporteeName = reportees.get(position).label;
	       String reporteeEmail = reportees.get(position).value;
	       holder.nameView.setText(reporteeName);
	       holder.emailView.setText(reporteeEmail);
	       // Hidden first on every bind, because a recycled row may still show the icon from a
	       // locked reportee.
	       holder.lockIcon.setVisibility(View.GONE);
	       if(reportees.get(position).category!=null&&reportees.get(position).category.contains("USER_LOCKED")){
	    	   holder.lockIcon.setVisibility(View.VISIBLE);
	       }
	       return view;
	         }
}
