/*
 * Binds a list of DefusingResource items to list rows, showing header items as a section title and
 * other items as a name with a type icon. The adapter holds the caller's list directly, so
 * positions index straight into it and the item id is the position itself. Rows are recycled
 * through a ViewHolder stored in each view's tag, so child views are looked up only when a row is
 * first inflated.
 */
package com.alsara.sermascontracovid.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsara.sermascontracovid.R;
import com.alsara.sermascontracovid.model.DefusingResource;

import java.util.ArrayList;

/**
 * Adapter for list of available resources
 */
public class AppResourceAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<DefusingResource> pills;


    public AppResourceAdapter(Activity _activity, ArrayList<DefusingResource> _pills) {
        activity = _activity;
        pills = _pills;
    }

    @Override
    public int getCount() {
        return pills.size();
    }

    @Override
    public Object getItem(int position) {
        return pills.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder = null;
        // A recycled view already carries its ViewHolder in its tag from its first inflation, so
        // only new views need the lookups.
        if (view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.listitem_resource, null);

            viewHolder = new ViewHolder();
            viewHolder.mainLayout = view.findViewById(R.id.mainLayout);
            viewHolder.nameTV = view.findViewById(R.id.nameTV);
            viewHolder.iconIV = view.findViewById(R.id.iconIV);
            viewHolder.headerTV = view.findViewById(R.id.headerTV);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)view.getTag();
        }

        DefusingResource pill = pills.get(position);

        // All three visibilities are set on every bind because a recycled row may last have shown
        // the other kind of item.
        viewHolder.nameTV.setVisibility(pill.getResourceType().equalsIgnoreCase("HEADER") ? View.GONE : View.VISIBLE);
        viewHolder.iconIV.setVisibility(pill.getResourceType().equalsIgnoreCase("HEADER") ? View.GONE : View.VISIBLE);
        viewHolder.headerTV.setVisibility(pill.getResourceType().equalsIgnoreCase("HEADER") ? View.VISIBLE : View.GONE);

        if (pill.getResourceType().equalsIgnoreCase("HEADER")) {
            viewHolder.headerTV.setText(pill.getTitle());
        }
        else {
            viewHolder.nameTV.setText(pill.getTitle());
            // Type checks ignore case; any type other than PILL or DOC, such as PHONE, gets the
            // video icon.
            viewHolder.iconIV.setImageResource(pill.getResourceType().equalsIgnoreCase("PILL") ?
                    R.drawable.icon_pill :
                    pill.getResourceType().equalsIgnoreCase("DOC") ? R.drawable.icon_doc : R.drawable.icon_video);
        }

        return view;
    }

    static class ViewHolder {
        public LinearLayout mainLayout;
        public TextView nameTV;
        public ImageView iconIV;
        public TextView headerTV;
    }
}
