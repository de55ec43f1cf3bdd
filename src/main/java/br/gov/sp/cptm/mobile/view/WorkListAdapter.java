/*
 * Renders the mixed row list: a row that has a work becomes a title row, and any other row becomes
 * a line header coloured with its line's colour. Each content row carries a WorkLineHolder as its
 * tag, so a click handler can get the work back. Header rows report themselves disabled.
 */
package br.gov.sp.cptm.mobile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.gov.sp.cptm.mobile.R;
import br.gov.sp.cptm.mobile.model.TrainLine;

import java.util.List;

/**
 * A {@link ArrayAdapter} extension with special treatment for section headers
 */
public class WorkListAdapter extends ArrayAdapter<WorkListRow> {

    private Context context;
    private List<WorkListRow> data = null;
    private int contentResourceId;
    private int headerResourceId;

    public WorkListAdapter(Context context, int contentLayoutResourceId, int headerLayoutResourceId,
            List<WorkListRow> data) {
        super(context, contentLayoutResourceId, data);
        this.contentResourceId = contentLayoutResourceId;
        this.headerResourceId = headerLayoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row counts as content whenever work is set; any row whose work is null takes the
        // header path, which reads its line.
        if (data.get(position).work != null) {
            return getContentRow(position, convertView, parent);
        }
        return getHeaderRow(position, convertView, parent);
    }

    private View getContentRow(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so a recycled header
        // view is never bound as a content row.
        View row = LayoutInflater.from(context).inflate(contentResourceId, parent, false);
        WorkLineHolder holder = new WorkLineHolder();

        holder.txtTitle = (TextView) row.findViewById(R.id.txtWorkTitle);

        row.setTag(holder);

        WorkListRow workLine = data.get(position);
        holder.work = workLine.work;
        holder.txtTitle.setText(workLine.work.getTitle());

        return row;
    }

    private View getHeaderRow(int position, View convertView, ViewGroup parent) {
        TrainLine line = data.get(position).line;
        View row = LayoutInflater.from(context).inflate(headerResourceId, parent, false);
        TextView txtLineTitle = (TextView) row.findViewById(R.id.txtLineTitle);
        txtLineTitle.setText(line.getName());
        // Color.parseColor throws IllegalArgumentException when the line's colour string cannot be
        // parsed.
        txtLineTitle.setTextColor(Color.parseColor(line.getLineColor()));
        TextView lineIcon = (TextView) row.findViewById(R.id.lineIcon);
        lineIcon.setText(line.getNumber());
        // mutate() gives this view its own copy of the background drawable, so setting its colour
        // does not tint other views that share the same resource.
        GradientDrawable drawable = (GradientDrawable) lineIcon.getBackground().mutate();
        drawable.setColor(Color.parseColor(line.getLineColor()));

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled header rows are ignored on click, so only work rows reach the list's item click
        // handler.
        if (data.get(position).line != null) {
            return false;
        }
        return true;
    }
}
