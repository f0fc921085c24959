/*
 * Lists the child items of the guide entry passed in the intent as GuideObject, in a list without
 * dividers; without that extra the list stays empty.
 */
package melridor.inventorymanagement;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import melridor.inventorymanagement.Pojo.DrawerMenuGroup;
import melridor.inventorymanagement.adapter.GuideDetailAdapter;

public class GuideDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_details);
        DrawerMenuGroup guide = getIntent().getParcelableExtra("GuideObject");
        ListView itemsList = findViewById(R.id.guideItemDetailsList);
        itemsList.setDivider(null);

        // Without the extra no adapter is set, and the title is used only for the log line.
        if(guide != null){
            itemsList.setAdapter(new GuideDetailAdapter(guide.getChilds(), this));
            Log.d("GuideDetails", guide.getTitle());
        }
    }
}
