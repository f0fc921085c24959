/*
 * Fills settings list rows of the item_settings layout, each row an icon and a title taken from a
 * HomeMenuItem. getView inflates a row once, caches its two views in a SettingsViewHolder set as
 * the row's tag, and on reuse reads them back before setting the item's name and icon resource.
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

import melridor.inventorymanagement.Pojo.HomeMenuItem;
import melridor.inventorymanagement.R;

//==============================================================================
//This class is used to display the settings items
//==============================================================================
public class SettingsAdapter extends ArrayAdapter<HomeMenuItem> {
    public SettingsAdapter(ArrayList<HomeMenuItem> items, Context context) {
        super(context, R.layout.item_settings, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeMenuItem item = this.getItem(position);
        SettingsViewHolder settingsViewHolder;

        // A null convertView means no recycled row is available, so findViewById runs only for new
        // rows.
        if (convertView == null) {
            settingsViewHolder = new SettingsViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.item_settings, parent, false);

            settingsViewHolder.icon = convertView.findViewById(R.id.itemSettingIcon);
            settingsViewHolder.title = convertView.findViewById(R.id.itemSettingTitle);

            convertView.setTag(settingsViewHolder);
        } else {
            settingsViewHolder = (SettingsViewHolder) convertView.getTag();
        }
        // A null item skips both updates, so a reused row keeps the title and icon of the item it
        // showed before.
        if (item != null) {
            settingsViewHolder.title.setText(item.getName());
        }
        if (item != null) {
            settingsViewHolder.icon.setImageResource(item.getIconID());
        }
        return convertView;
    }

    private static class SettingsViewHolder {
        TextView title;
        ImageView icon;
    }

}
