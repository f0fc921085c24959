/*
 * Supplies the rows of a list of guide topics, each row showing a DrawerMenuGroup's icon and
 * title.
 */
package melridor.inventorymanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import melridor.inventorymanagement.Pojo.DrawerMenuGroup;
import melridor.inventorymanagement.R;

public class UserGuideAdapter extends ArrayAdapter<DrawerMenuGroup> {
    public UserGuideAdapter(ArrayList<DrawerMenuGroup> data, Context context) {
        // The item_settings layout passed here is not what rows use, because getView inflates
        // item_user_guide itself.
        super(context, R.layout.item_settings, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerMenuGroup group = getItem(position);
        GuideViewHolder holder;

        // A recycled row carries its holder in the view tag, so the views are looked up only once
        // per inflated row.
        if (convertView == null) {
            holder = new GuideViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_user_guide, parent, false);
            holder.icon = convertView.findViewById(R.id.itemGuideIcon);
            holder.title = convertView.findViewById(R.id.itemGuideTitle);
            convertView.setTag(holder);
        } else {
            holder = (GuideViewHolder) convertView.getTag();
        }
        holder.title.setText(group.getTitle());
        holder.icon.setImageResource(group.getIcon());
        return convertView;
    }

    private static class GuideViewHolder {
        ImageView icon;
        TextView title;
    }
}
