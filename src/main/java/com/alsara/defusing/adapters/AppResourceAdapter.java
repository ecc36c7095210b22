/*
 * Turns a list of DefusingResource into list rows, each of them either a section header or an
 * entry with an icon. Rows are recycled, and each row keeps a ViewHolder in its tag so the child
 * views are looked up only once. The resource type is compared ignoring case. "HEADER" shows only
 * the header text, while any other type shows the title with an icon: PILL gets the pill icon, DOC
 * gets the document icon and every other type gets the video icon. The Wi-Fi advice text appears
 * only under a header whose title matches the videos header string.
 */
package com.alsara.defusing.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsara.defusing.R;
import com.alsara.defusing.model.DefusingResource;

import java.util.ArrayList;

public class AppResourceAdapter extends BaseAdapter {

    Activity activity;
    /**
     * The caller's list is stored by reference, so getCount and getView always reflect its current
     * contents.
     */
    ArrayList<DefusingResource> pills;

    public AppResourceAdapter (Activity activity, ArrayList<DefusingResource> pills)
    {
        this.activity = activity;
        this.pills = pills;
    }

    @Override
    public int getCount ()
    {
        return pills.size();
    }

    @Override
    public Object getItem (int position)
    {
        return pills.get(position);
    }

    @Override
    public long getItemId (int position)
    {
        // The id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {

        // re-use views
        if (convertView == null)
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.listitem_resource, null);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mainLayout = convertView.findViewById(R.id.mainLayout);
            viewHolder.nameTV = convertView.findViewById(R.id.nameTV);
            viewHolder.iconIV = convertView.findViewById(R.id.iconIV);
            viewHolder.headerTV = convertView.findViewById(R.id.headerTV);
            viewHolder.wifiAdviceTV = convertView.findViewById(R.id.wifiAdvice);
            // The holder is stored in the tag so that recycled rows skip the findViewById calls.
            convertView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) convertView.getTag();
        DefusingResource resource = pills.get(position);

        // The visibilities are set on every call because a recycled row may previously have shown
        // the other kind of item.
        holder.nameTV.setVisibility(resource.getResourceType().equalsIgnoreCase("HEADER") ? View.GONE : View.VISIBLE);
        holder.iconIV.setVisibility(resource.getResourceType().equalsIgnoreCase("HEADER") ? View.GONE : View.VISIBLE);
        holder.headerTV.setVisibility(resource.getResourceType().equalsIgnoreCase("HEADER") ? View.VISIBLE : View.GONE);
        // For example, a HEADER titled the same as the AdviceHeaderVideos string, ignoring case,
        // shows the Wi-Fi advice, while every other row hides it.
        boolean videoHeader = resource.getResourceType().equalsIgnoreCase("HEADER") && resource.getTitle()
                .equalsIgnoreCase(activity.getResources().getString(R.string.AdviceHeaderVideos));
        holder.wifiAdviceTV.setVisibility(videoHeader ? View.VISIBLE : View.GONE);

        // configure header inner view or pill view
        if (resource.getResourceType().equalsIgnoreCase("HEADER"))
            holder.headerTV.setText(resource.getTitle());
        else
        {
            holder.nameTV.setText(resource.getTitle());

            // For example, "doc" gets icon_doc, "PILL" gets icon_pill, and an unknown type such as
            // "AUDIO" falls through to icon_video.
            int imageResId = resource.getResourceType().equalsIgnoreCase("PILL")
                    ? R.drawable.icon_pill
                    : (resource.getResourceType().equalsIgnoreCase("DOC") ? R.drawable.icon_doc : R.drawable.icon_video);

            holder.iconIV.setImageResource(imageResId);
        }

        return convertView;
    }

    /**
     * Because the class is static it holds no reference to the adapter, and it only caches the
     * child views of one row.
     */
    static class ViewHolder {
        public LinearLayout mainLayout;
        public TextView nameTV;
        public ImageView iconIV;
        public TextView headerTV;
        public TextView wifiAdviceTV;
    }
}
