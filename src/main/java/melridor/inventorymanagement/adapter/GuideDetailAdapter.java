/*
 * Fills list rows of the item_guide_detail layout from GuideItem objects, each row holding an
 * optional title, image and detail text. getView inflates a row once, keeps its views in a
 * GuideViewHolder stored as the row's tag, and on reuse fetches them back. Each part is then shown
 * or hidden for the current item.
 */
package melridor.inventorymanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import melridor.inventorymanagement.Pojo.GuideItem;
import melridor.inventorymanagement.R;

//==============================================================================
//Custom array adapter for guide details
//==============================================================================
public class GuideDetailAdapter extends ArrayAdapter<GuideItem> {

    /**
     * The list is handed to ArrayAdapter, which serves getItem from it.
     */
    public GuideDetailAdapter(ArrayList<GuideItem> items, Context context) {

        super(context, R.layout.item_guide_detail, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GuideItem item = this.getItem(position);
        GuideViewHolder holder;

        // A null convertView means there is no row to reuse, so a new one is inflated and its view
        // lookups are done once and cached in the tag.
        if (convertView == null) {
            holder = new GuideViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_guide_detail, parent, false);

            holder.image = convertView.findViewById(R.id.guideDetailImage);
            holder.detailText = convertView.findViewById(R.id.guideDetailText);
            holder.titleText = convertView.findViewById(R.id.guideTitleText);

            convertView.setTag(holder);
        } else {
            holder = (GuideViewHolder) convertView.getTag();
        }
        // Each part sets its visibility in both branches, so a reused row never keeps a view shown
        // for an earlier item, and a null item hides all three.
        if(item != null && !item.getTitle().equals("")){
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.getTitle());
        }else{
            holder.titleText.setVisibility(View.GONE);
        }
        if(item != null && !item.getImage().equals("")){
            holder.image.setVisibility(View.VISIBLE);

            // The noimage drawable shows while the image loads and also if the load fails.
            Glide.with(holder.image.getContext())
                    .load(item.getImage())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.noimage)
                            .error(R.drawable.noimage)
                    )
                    .into(holder.image);
        }else{
            holder.image.setVisibility(View.GONE);
        }
        if(item != null && !item.getDetail().equals("")){
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(item.getDetail());
        }else{
            holder.detailText.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class GuideViewHolder {
        TextView titleText;
        TextView detailText;
        ImageView image;
    }
}
