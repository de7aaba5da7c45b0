/*
 * Draws each dashboard tile as a period label with a circular progress bar; the bar's text, fill
 * and colour come from the entry's "count" and optional "teamcount". The fragment fills
 * inspectionList and multiTeam, and it sets the highlighted tile through the static
 * selectedPosition, which all instances share. getView works out the progress figures,
 * setProgressBarColor picks a drawable by comparing the display name with the localized period
 * labels, and the tile is then styled once more for its selected or normal state.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.uidisplay.TextProgressBar;
import com.dravotro.inspectionmanager.utilities.common.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds one dashboard tile per entry of inspectionList. Each entry needs "name" and "count" and
 * may have "teamcount". Until inspectionList is set the grid shows no tiles.
 */
public final class DashboardGridAdapter extends BaseAdapter {
	Activity activity;
    JSONArray inspectionList=null;
    /**
     * Static, so one highlighted position holds for every adapter instance. It starts at 0 until
     * the fragment sets it.
     */
    private static int selectedPosition;
    boolean multiTeam = false;
	public DashboardGridAdapter(Activity a)  {
		activity = a;
		}
    public final int getCount() {
        return inspectionList == null ? 0 : inspectionList.length();
            }
        
    public final Object getItem(int position) {
    	Object obj = null;
    		try {
				obj = inspectionList.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
           
    		return obj;
    		}
    		/**
    		 * Every tile reports id 0.
    		 */
    		public final long getItemId(int position) {
        return 0;
        }
    		
    public static void setSelectedPosition(int position) {
            selectedPosition = position;
        }


    @SuppressWarnings("deprecation")
	public final View getView(int position, View convertView, ViewGroup parent) {
          View Grid;
          // Recycled views are reused as they are. Every branch below rewrites the text, progress
          // and drawable, so values left from another tile remain only if parsing throws.
          if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Grid = inflater.inflate(R.layout.gridcomponent, null);
          } else {
              Grid = convertView;
          }
          TextView inspectionFrequency = (TextView)Grid.findViewById(R.id.inspection_freq);
          int progressValue = 0;
    	  TextProgressBar	circularProgressBar = (TextProgressBar) Grid.findViewById(R.id.circularProgressBar);
    	  circularProgressBar.setTextColor(activity.getResources().getColor(android.R.color.white));
    	  // Text size is scaled by screen density, so 18 becomes 36 on a density-2 screen.
    	  circularProgressBar.setTextSize(18*activity.getResources().getDisplayMetrics().density);
          Resources res = activity.getResources();
          Drawable drawable = circularProgressBar.getProgressDrawable();
          drawable.getBounds();
          JSONObject inspectiondet1 = null;
          try 
          {
        	  inspectiondet1 = inspectionList.getJSONObject(position);
        	  String name=inspectiondet1.getString("name");
        	 if(name.contains("Inspection")){
        	  // Example: "Today Inspection" becomes "TODAY " with a trailing space, which is why
        	  // the comparisons below include the space. A match is replaced by the localized
        	  // period label.
        	  name = name.substring(0,name.indexOf("Inspection")).toUpperCase();
      			if(name.equalsIgnoreCase("Overdue ")){
      				name = Application.getPreferences().getLabel("DASHBOARD_OVERDUE","");
      			}
      			else if(name.equalsIgnoreCase("Today ")){
      				name = Application.getPreferences().getLabel("DASHBOARD_TODAY","");
      			}
      			else if(name.equalsIgnoreCase("This Week ")){
      				name = Application.getPreferences().getLabel("DASHBOARD_THISWEEK","");
      			}
      			else if(name.equalsIgnoreCase("This Month ")){
      				name = Application.getPreferences().getLabel("DASHBOARD_THISMONTH","");
      			}
        	 }
             // Uppercased again so that localized labels, and names without "Inspection", also
             // show in capitals.
             name = name.toUpperCase();
             String count = inspectiondet1.getString("count");
             int teamcount = 0;
            // teamcount is optional; a null or absent value leaves it at 0.
            if(!inspectiondet1.isNull("teamcount"))
            	teamcount = Integer.parseInt(inspectiondet1.getString("teamcount"));
	        // The count has the form "completed/overdue". Example: "3/5" with teamcount 2 gives
	        // remaining 2, total 3+2+2=7, completed 3+2=5, text "5/7 …" and progress 500/7=71 by
	        // integer division.
	        if(count.indexOf('/')!=-1){
			 String completed = count.length()>0?count.substring(0, count.indexOf('/')):"";
             String overdue = count.length()>0?count.substring(count.indexOf("/")+1):"";
             int remainingOverdue = count.length()>0?Integer.parseInt(overdue) - Integer.parseInt(completed):0;
             inspectionFrequency.setText(name);
             inspectionFrequency.setTag(name);
             int totalItems = Integer.parseInt(completed) + remainingOverdue + teamcount;
             int completedItems = Integer.parseInt(completed);
             if(teamcount > 0)
             completedItems = Integer.parseInt(completed) + teamcount;
             // When there are no items at all, the tile shows "NA" with an empty bar, which
             // setProgressBarColor draws grey.
             if(totalItems == 0 ){
            	 progressValue = 0;
            	 circularProgressBar.setProgress(progressValue);
            	 circularProgressBar.setText("NA");
            	 setProgressBarColor(circularProgressBar, res, name,false);
              }
             else{
             circularProgressBar.setText(completedItems + "/" + totalItems + " "+Application.getPreferences().getLabel("DASHBOARD_ASSIGNED",""));
             progressValue = (completedItems*100)/totalItems ;
             circularProgressBar.setProgress(progressValue);
             setProgressBarColor(circularProgressBar, res, name, false);
             }
          }
          else if (Integer.parseInt(count) > 0 ) {
        	  // A plain count such as "4" fills the bar completely and shows the number. A value
        	  // of 0 or less falls through to the "NA" branch.
        	  inspectionFrequency.setText(name);
              setProgressBarColor(circularProgressBar, res, name,false);
              circularProgressBar.setText(count + " "+Application.getPreferences().getLabel("DASHBOARD_ASSIGNED",""));
              circularProgressBar.setProgress(100);
              inspectionFrequency.setTag(name);
          }
          else{
   	           progressValue = 0;
	           circularProgressBar.setProgress(progressValue);
	           circularProgressBar.setText("NA");			
	           setProgressBarColor(circularProgressBar, res, name,false);	
	           inspectionFrequency.setTag(name);
	           inspectionFrequency.setText(name);
          }
	      
	      
	      // The selected tile gets the bold font, a darker colour and the pressed variant of its
	      // drawable, which replaces the drawable chosen above.
	      if(selectedPosition == position){
	    		  //text color and typeface for the selected gridview item	
	    		 	Typeface selectedTypeface = Typeface.createFromAsset(activity.getBaseContext().getAssets(),
		    		    		"fonts/HoneywellSans-Bold.otf");
	    		 	int selectedColor = activity.getResources().getColor(R.color.login_gray);
		    		inspectionFrequency.setTypeface(selectedTypeface);
		    		inspectionFrequency.setTextColor(selectedColor);
		    		
				    setProgressBarColor(circularProgressBar,res,name,true);
	    	  }
	      else{
	    	  	 	Typeface normalTypeface = Typeface.createFromAsset(activity.getBaseContext().getAssets(),
			    		    		"fonts/HoneywellSans-Medium.otf");
		       int normalColor = activity.getResources().getColor(R.color.light_grey);
		       inspectionFrequency.setTextColor(normalColor);
	    		inspectionFrequency.setTypeface(normalTypeface);
	    		 
	    		  setProgressBarColor(circularProgressBar,res,name,false);  
	    	  }
	    
	      }
           catch (Exception e) {e.printStackTrace();}
                return Grid;
                }

    
    // picks the progress drawable for the item's due category; selected is true for the selected item
    private static void setProgressBarColor(TextProgressBar circularProgressBar, Resources res,String name, boolean selected )
    {
    	 // An empty bar is always grey, whatever the period. Otherwise the name is compared,
    	 // ignoring case, with each localized label: overdue is red, today is yellow, and this
    	 // week or this month is green. A name that matches no label keeps its current drawable.
    	 if(circularProgressBar.getProgress() == 0)
    	  {
    		 if(!selected)
    			 circularProgressBar.setProgressDrawable(res.getDrawable((R.drawable.progressbar_gray)));
    		 else
    			 circularProgressBar.setProgressDrawable((res.getDrawable(R.drawable.progressbar_gray_click)));	 
    	  } 
        else if(name.equalsIgnoreCase(Application.getPreferences().getLabel("DASHBOARD_OVERDUE",""))){
        	if(!selected)
          	circularProgressBar.setProgressDrawable(res.getDrawable((R.drawable.progressbar_red)));
          	else
          	circularProgressBar.setProgressDrawable(res.getDrawable((R.drawable.progressbar_red_click)));	
          }
          else if(name.equalsIgnoreCase(Application.getPreferences().getLabel("DASHBOARD_TODAY",""))){
          	if(!selected)
          	circularProgressBar.setProgressDrawable(res.getDrawable((R.drawable.progressbar_yellow)));
          	else
          	circularProgressBar.setProgressDrawable(res.getDrawable((R.drawable.progressbar_yellow_click)));	
          }
          else if(name.equalsIgnoreCase(Application.getPreferences().getLabel("DASHBOARD_THISWEEK","")) || name.equalsIgnoreCase(Application.getPreferences().getLabel("DASHBOARD_THISMONTH",""))){
        	if(!selected)
           	circularProgressBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_green));
              else
              circularProgressBar.setProgressDrawable(res.getDrawable(R.drawable.progressbar_green_click));	
           	if(name.equalsIgnoreCase(Application.getPreferences().getLabel("DASHBOARD_THISWEEK",""))){
        		name = Application.getPreferences().getLabel("DASHBOARD_THISWEEK","").toUpperCase();
        	}
        	else if(name.equalsIgnoreCase(Application.getPreferences().getLabel("DASHBOARD_THISMONTH",""))){
        		name = Application.getPreferences().getLabel("DASHBOARD_THISMONTH","").toUpperCase();
        	}
          	
          }
    	}
    
   }
