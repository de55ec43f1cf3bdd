/*
 * Adapts a flat list of rows into an expandable status list, where a row with no line status is
 * drawn as a section header and any other row as a line entry. getGroupView sends each group to
 * getHeaderRow or getContentRow, which inflate a new view on every call, while getChildView reuses
 * the recycled view. Each line entry has at most one child holding its status description, and
 * getChildrenCount decides that count. Both getChildrenCount and getHeaderRow read the language
 * chosen in the "CPTMMobile" preferences, falling back to "pt".
 */
package br.gov.sp.cptm.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.R;
import br.gov.sp.cptm.mobile.model.LineStatus;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StatusListExpandableAdapter extends BaseExpandableListAdapter {
	
	private final List<StatusListRow> data;
	private final Context context;
	
	/**
	 * The context must be an Activity, because every inflation casts it to Activity to get its
	 * layout inflater.
	 */
	public StatusListExpandableAdapter(Context context, List<StatusListRow> data) {
		this.context = context;
		this.data = data;
	}
	
  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Header rows yield their Integer layout id here, but getChildrenCount gives them no
		// child, so getChildView does not cast that value to String.
		if (data.get(groupPosition).lineStatus != null)
			return data.get(groupPosition).lineStatus.getDescription();
		else
			return data.get(groupPosition).headerResource;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child and group id is 0, which matches hasStableIds returning false.
		return 0;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		// The detail view is inflated only when no recycled view is passed in; otherwise the old
		// view is refilled with the new text.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.status_view_detail, parent, false);
		}
		
		TextView txtDescription = (TextView) convertView.findViewById(R.id.txtStatusDescription);		
		txtDescription.setText((String)getChild(groupPosition, childPosition));
		
		return convertView;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
  		// Descriptions are shown only for Portuguese, so with "en" or "es" no group has a child
  		// and nothing can expand.
  		SharedPreferences p = context.getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
  		String language = p.getString("selectedLanguage", "pt");
  		if (!language.equalsIgnoreCase("pt")) {
  			return 0;
  		}
		// There is no child when the description is null, empty or equal to "ndispon" ignoring
		// case. For example, "NDISPON" gives 0 and any other non-empty text gives 1.
		if (data.get(groupPosition).lineStatus == null 
				|| data.get(groupPosition).lineStatus.getDescription() == null
				|| data.get(groupPosition).lineStatus.getDescription().equalsIgnoreCase("ndispon")
				|| data.get(groupPosition).lineStatus.getDescription().isEmpty())
			return 0;
		else
			return 1;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (data.get(groupPosition).lineStatus != null)
			return getContentRow(groupPosition, isExpanded, parent);
		else
			return getHeaderRow(groupPosition, parent);
	}	
	
	/**
	 * Just HEADER rows
	 */
	private View getHeaderRow(int groupPosition, ViewGroup parent) {
	  
        StatusListRow row = data.get(groupPosition);
 
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        // headerResource is a layout id that must contain txtHeaderTitle and txtUpdateDate.
        View v = inflater.inflate(row.headerResource, parent, false);
 
        //header title
        TextView txtTitle = (TextView)v.findViewById(R.id.txtHeaderTitle);
        txtTitle.setText(row.headerTitle);

        SharedPreferences p = context.getSharedPreferences("CPTMMobile", Context.MODE_PRIVATE);
        String language = p.getString("selectedLanguage", "pt");

        Locale locale = new Locale(language);

        SimpleDateFormat dateFormat, timeFormat;
        // For 15 March at 14:30:05, "en" shows "03-15" and "02:30 PM", "es" shows "15/03" and
        // "14:30", and any other language shows "15/03" and "14:30:05".
        if (language.equalsIgnoreCase("en")) {      	  
      	  dateFormat = new SimpleDateFormat("MM-dd", locale);      	  
      	  timeFormat = new SimpleDateFormat("hh:mm aa", locale);
        } else if (language.equalsIgnoreCase("es")) {
        	  dateFormat = new SimpleDateFormat("dd/MM", locale);
        	  timeFormat = new SimpleDateFormat("HH:mm", locale);
        } else {
        	  dateFormat = new SimpleDateFormat("dd/MM", locale);
        	  timeFormat = new SimpleDateFormat("HH:mm:ss", locale);
        }
        
        String text = context.getString(R.string.date_update);
        // The date_update string is a template whose @date and @time markers are both filled from
        // updateDate.
        text = text.replace("@date", dateFormat.format(row.updateDate));
        text = text.replace("@time", timeFormat.format(row.updateDate));
        
        TextView txtUpdateDate = (TextView)v.findViewById(R.id.txtUpdateDate);
        txtUpdateDate.setText(text);

        //define icon
  	    int resIcon = 0;
  	    // The prefix checks are independent, and a title that matches none leaves resIcon at 0, so
  	    // no icon is drawn.
  	    if (row.headerTitle.toUpperCase().startsWith("CPTM"))
  	  	  resIcon = R.drawable.ic_cptm;
  	    if (row.headerTitle.toUpperCase().startsWith("METR"))
  	  	  resIcon = R.drawable.ic_metro;
  	    if (row.headerTitle.toUpperCase().startsWith("TIC TRENS"))
  	  	  resIcon = R.drawable.ic_tic_trens;
  	    if (row.headerTitle.toUpperCase().startsWith("VIAQUATRO"))
  	  	  resIcon = R.drawable.ic_viaquatro;
  	    if (row.headerTitle.toUpperCase().startsWith("VIAMOBILIDADE"))
  	  	  resIcon = R.drawable.ic_viamobilidade;
	    
  	    txtTitle.setCompoundDrawablesWithIntrinsicBounds(resIcon, 0, 0, 0);
  	    
	    return v;
	}

	private View getContentRow(int groupPosition, boolean isExpanded, ViewGroup parent) {
		
		// The recycled view is ignored and a new row is inflated each time, so the holder stored
		// as its tag is never read back here.
		View row = ((Activity) context).getLayoutInflater().inflate(R.layout.status_view_row, parent, false);
		StatusLineHolder holder = new StatusLineHolder();	
		
		holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
		holder.txtStatus = (TextView) row.findViewById(R.id.txtStatus);
		holder.statusIcon = row.findViewById(R.id.statusIcon);
		row.setTag(holder);
		
		LineStatus status = data.get(groupPosition).lineStatus;
		holder.status = status;

		// Line name (Title)
		if (status.getTrainLine() != null) {
			holder.txtTitle.setText(status.getTrainLine().getFullname());
			holder.txtTitle.setTextColor(Color.parseColor(status.getTrainLine().getLineColor()));
		} else {
			// Without a train line, the title keeps the layout's default text, but the status text
			// and colour are still filled in.
			Log.wtf(this.getClass().getName(), "Error on line: " + groupPosition);
		}
		// description/status
		holder.txtStatus.setText(status.getStatusLocalizedText());
		// color tags
		int color = context.getResources().getColor(status.getStatusColor());
		holder.txtStatus.setTextColor(color);
		holder.statusIcon.setBackgroundColor(color);
		// image icon arrow
		ImageView groupIcon = (ImageView) row.findViewById(R.id.groupIcon);
		if (groupIcon != null) {
			
		  // only change when it´s not ndisponivel
			if (getChildrenCount(groupPosition) != 0 && !holder.txtStatus.getText().equals("Dados Indisponíveis")) {
			  
				// The arrow appears only when the group has a child and the status text is not the
				// unavailable-data message; otherwise it stays INVISIBLE and keeps its space.
				groupIcon.setVisibility(View.VISIBLE);
				
				// A yellow status uses yellow arrows and every other colour uses red ones,
				// pointing down when the group is expanded and right when it is collapsed.
				if (status.getStatusColor() == R.color.status_yellow) {
				  groupIcon.setImageResource(isExpanded ? R.drawable.arrow_yellow_down : R.drawable.arrow_yellow_right);
        } else {
				  groupIcon.setImageResource(isExpanded ? R.drawable.arrow_red_down : R.drawable.arrow_red_right);
        }
			} else {
			  groupIcon.setVisibility(View.INVISIBLE);
			}
		}
    	
		return row;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }
	
}
