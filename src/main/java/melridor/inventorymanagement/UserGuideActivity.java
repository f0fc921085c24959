/*
 * Builds a fixed, in-memory user guide and shows it as a tappable list, handing the chosen section
 * to a detail screen. onCreate installs the toolbar as the action bar, then fills the sections
 * field with DrawerMenuGroup objects. Each group holds a title, an icon resource and a list of
 * GuideItem steps whose texts come from string resources and whose images are given as remote URL
 * strings. Only after every group has been added does it attach a UserGuideAdapter over that same
 * list, together with a click listener. A tap looks up the group at the tapped position in
 * sections and sends it as an Intent extra to GuideDetailsActivity, so the order in which groups
 * are appended is also the order used for that lookup.
 */
package melridor.inventorymanagement;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Objects;

import melridor.inventorymanagement.Pojo.DrawerMenuGroup;
import melridor.inventorymanagement.Pojo.GuideItem;
import melridor.inventorymanagement.adapter.UserGuideAdapter;

/**
 * Everything this screen shows is rebuilt inside onCreate, so whenever the system recreates the
 * activity, for example on rotation, the whole guide list is built again from the string
 * resources.
 */
public class UserGuideActivity extends AppCompatActivity {

        /**
         * Kept as a field rather than a local so the click listener, which runs long after
         * onCreate has returned, can index into the same list the adapter was given; it stays null
         * until onCreate assigns it.
         */
        private ArrayList<DrawerMenuGroup> sections;
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The layout is inflated before any view lookup, because the toolbar and list
                // lookups below would return null if setContentView had not run first.
                setContentView(R.layout.activity_user_guide);
                // myToolbarda tanımladık, biz bunu destek ActionBar olarak ayarlıyoruz
                Toolbar myToolbar = findViewById(R.id.userGuideToolbar);
                setSupportActionBar(myToolbar);

                // requireNonNull throws a NullPointerException when no support action bar exists;
                // here one always does, because setSupportActionBar has just installed the toolbar
                // in that role.
                Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

                ListView userGuideItemsList = findViewById(R.id.userGuideItemsList);

                // Groups are appended in display order, and a group's index in this list is the
                // position the click listener later receives. Inserting, removing or reordering a
                // block below therefore shifts the position of every later group. With the
                // nineteen groups added here, positions run from 0 to 18.
                sections = new ArrayList<DrawerMenuGroup>();

                ArrayList<GuideItem> createNewProduct = new ArrayList<GuideItem>();
                // Each GuideItem takes an image URL string first, then a title, then the detail
                // text. Both texts are resolved through getString, so they follow the device
                // locale in effect when onCreate runs.
                createNewProduct.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Furun_kayit.png?alt=media&token=ACCESS_TOKEN",getString(R.string.saving_product),getString(R.string.details_saving_product)));
                createNewProduct.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Furun_duzenleme.png?alt=media&token=ACCESS_TOKEN",getString(R.string.edit_product_info),getString(R.string.detail_text_edit_product)));
                createNewProduct.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Furun_sil.png?alt=media&token=ACCESS_TOKEN",getString(R.string.deleting_product),getString(R.string.detailt_text_delete_product)));
                // DrawerMenuGroup pairs a group title and a drawable icon with its list of steps;
                // this first group sits at position 0 and holds three steps.
                sections.add(new DrawerMenuGroup(getString(R.string.title_create_product),createNewProduct,R.drawable.ic_new_product));

                // Warehouse steps, appended as the group at position 1 with four entries.
                ArrayList<GuideItem> depoKaydiList = new ArrayList<>();
                depoKaydiList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fdepoolustur.png?alt=media&token=ACCESS_TOKEN", getString(R.string.creating_new_warehouse), getString(R.string.detail_text_creating_warehouse)));
                // Passes a literal one-space string as its title instead of a string resource, so
                // this step has no translated heading; the same pattern recurs in several
                // follow-on steps further down.
                depoKaydiList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fdepo_olusturma.png?alt=media&token=ACCESS_TOKEN", " ", getString(R.string.detail_text_2_creating_warehouse)));
                depoKaydiList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fdepo_sil_duzenle.png?alt=media&token=ACCESS_TOKEN",getString(R.string.editing_warehouse_info),getString(R.string.detail_text_editing_warehouse)));
                // The editing and deleting steps point at the same image URL and differ only in
                // their title and detail texts.
                depoKaydiList.add(new GuideItem( "https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fdepo_sil_duzenle.png?alt=media&token=ACCESS_TOKEN",getString(R.string.deleting_warehouse),getString(R.string.detail_text_delete_warehouse)));
                sections.add(new DrawerMenuGroup(getString(R.string.title_create_warehouse),depoKaydiList,R.drawable.ic_warehouses));

                ArrayList<GuideItem> searchInProductsList = new ArrayList<GuideItem>();
                searchInProductsList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Furunarama.png?alt=media&token=ACCESS_TOKEN",getString(R.string.searching_product),getString(R.string.detail_text_searching_products)));
                // This screenshot URL is used again for the first import step and for the export
                // step, so changing that image affects three separate guide entries.
                searchInProductsList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Furunler_sayfasi_menu.png?alt=media&token=ACCESS_TOKEN",getString(R.string.filtering_products),getString(R.string.detail_text_filtering_products_list)));
                sections.add(new DrawerMenuGroup(getString(R.string.title_product_search_filter),searchInProductsList,R.drawable.ic_search));

                ArrayList<GuideItem> contactsList = new ArrayList<>();
                // Contacts group, position 3, is the longest section before the computer-usage
                // one, with five steps.
                contactsList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fkisi_kayit_butonu.png?alt=media&token=ACCESS_TOKEN", getString(R.string.creating_contact_record),getString(R.string.detail_text_create_contact)));
                contactsList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fkisi_kayit_sayfasi.png?alt=media&token=ACCESS_TOKEN",getString(R.string.creating_record),getString(R.string.detail_text_creating_contact_record)));
                contactsList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fkisi_detaylar_sayfasi.png?alt=media&token=ACCESS_TOKEN",getString(R.string.editing_contact_info),getString(R.string.detail_text_edit_contact)));
                // Another one-space title, so this step appears as a continuation of the editing
                // step above it.
                contactsList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fkisi_duzenleme_sayfasi.png?alt=media&token=ACCESS_TOKEN"," ",getString(R.string.detail_text_2_edit_contact)));
                contactsList.add(new GuideItem( "",getString(R.string.deleting_contact),getString(R.string.detail_text_deleting_contact)));
                sections.add(new DrawerMenuGroup(getString(R.string.title_create_contacts), contactsList, R.drawable.ic_add_contact));

                ArrayList<GuideItem> newStockInfo = new ArrayList<GuideItem>();
                newStockInfo.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fstoggiriscigis.png?alt=media&token=ACCESS_TOKEN", getString(R.string.stock_movement_title),getString(R.string.detail_text_stock_movement)));
                // The group title and its single step title come from the same resource,
                // stock_movement_title; this group sits at position 4.
                sections.add(new DrawerMenuGroup(getString(R.string.stock_movement_title),newStockInfo,R.drawable.ic_exchange));

                ArrayList<GuideItem> doSaleList = new ArrayList<GuideItem>();
                doSaleList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fsepeteegle.png?alt=media&token=ACCESS_TOKEN",getString(R.string.making_sales),getString(R.string.detail_text_sales)));
                doSaleList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fsepetegit.png?alt=media&token=ACCESS_TOKEN"," ",getString(R.string.detail_text_2_sales)));
                doSaleList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fsatis_sayfasi.png?alt=media&token=ACCESS_TOKEN",getString(R.string.making_sales_title2),getString(R.string.detail_text_3_sales)));
                // Sales group at position 5, built from three steps, the middle one with a
                // one-space title.
                sections.add(new DrawerMenuGroup(getString(R.string.title_make_sales), doSaleList,R.drawable.ic_shopping_cart));

                ArrayList<GuideItem> convertExcelToCsv = new ArrayList<GuideItem>();
                convertExcelToCsv.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fconvertio1.PNG?alt=media&token=ACCESS_TOKEN",getString(R.string.go_to_url),getString(R.string.convert_excel_to_csv_1)));
                convertExcelToCsv.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fconvertio2.PNG?alt=media&token=ACCESS_TOKEN",getString(R.string.choose_file),getString(R.string.convert_excel_to_csv_2)));
                convertExcelToCsv.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fconvertio3.PNG?alt=media&token=ACCESS_TOKEN",getString(R.string.finish_conversion),getString(R.string.convert_excel_to_csv_3)));
                // Five groups, from this one down to the sales-records export, share the
                // export_to_excel icon, so the icon alone does not tell them apart in the list.
                sections.add(new DrawerMenuGroup(getString(R.string.title_convert_excel),convertExcelToCsv,R.drawable.export_to_excel));


                ArrayList importButon = new ArrayList<GuideItem>();
                importButon.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Furunler_sayfasi_menu.png?alt=media&token=ACCESS_TOKEN",getString(R.string.reading_excel_data),getString(R.string.detail_text_reading_excel)));
                // The detail text joins two string resources with a newline, so the second
                // resource starts on its own line beneath the first explanation.
                importButon.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fexcelnasilolmali.png?alt=media&token=ACCESS_TOKEN"," ",getString(R.string.detail_text2_reading_excel)+"\n"+getString(R.string.columnsOfExcel)));
                // Import group, position 7, with two steps.
                sections.add(new DrawerMenuGroup(getString(R.string.title_import_data), importButon, R.drawable.export_to_excel));

                ArrayList<GuideItem> export = new ArrayList<GuideItem>();
                export.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Furunler_sayfasi_menu.png?alt=media&token=ACCESS_TOKEN",getString(R.string.export_data_to_excel),getString(R.string.detail_text_export_excel)));
                // The group title and its only step title both use export_data_to_excel; this
                // group sits at position 8.
                sections.add(new DrawerMenuGroup(getString(R.string.export_data_to_excel),export,R.drawable.export_to_excel));

                ArrayList<GuideItem> exportStokHistory = new ArrayList<GuideItem>();
                exportStokHistory.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fstok_gecmisi_sayfasi.png?alt=media&token=ACCESS_TOKEN",getString(R.string.export_stoc_history_excel),getString(R.string.detail_text_export_stoc_history)));
                // Stock-history export group, position 9.
                sections.add(new DrawerMenuGroup(getString(R.string.title_stoc_transaction_records), exportStokHistory, R.drawable.export_to_excel));

                ArrayList<GuideItem> exportSatisKisi = new ArrayList<GuideItem>();
                exportSatisKisi.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fsatis_gecmisi_sayfasi.png?alt=media&token=ACCESS_TOKEN",getString(R.string.export_sale_history),getString(R.string.detail_text_export_sales)));
                // Sales-records export group, position 10, the last of the five groups sharing the
                // export icon.
                sections.add(new DrawerMenuGroup(getString(R.string.title_export_sales_records), exportSatisKisi, R.drawable.export_to_excel));

                ArrayList<GuideItem> saleHistoryList = new ArrayList<GuideItem>();
                saleHistoryList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fsatisgaydi.png?alt=media&token=ACCESS_TOKEN",getString(R.string.sales_history_menu),getString(R.string.detail_text_sale_record_menu)));
                // Group and step share the sales_history_menu title; position 11.
                sections.add(new DrawerMenuGroup(getString(R.string.sales_history_menu),saleHistoryList, R.drawable.ic_order_summaries));

                ArrayList<GuideItem> stocHistoryList = new ArrayList<GuideItem>();
                stocHistoryList.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fstok_gecmisi.png?alt=media&token=ACCESS_TOKEN", getString(R.string.stoc_record_menu), getString(R.string.detail_text_stoc_recor_menu)));
                // Group and step share the stoc_record_menu title; position 12, with its own stock
                // transactions icon.
                sections.add(new DrawerMenuGroup(getString(R.string.stoc_record_menu),stocHistoryList,R.drawable.ic_stock_transactions));

                ArrayList<GuideItem> contactTransactions = new ArrayList<GuideItem>();
                // Reuses detail_text_creating_contact_record, the same detail resource as the
                // second contacts step, here under a different title.
                contactTransactions.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fgisi_alacag_vereceg.png?alt=media&token=ACCESS_TOKEN", getString(R.string.create_record), getString(R.string.detail_text_creating_contact_record)));
                contactTransactions.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fkisi_alacak_verecek_silme.png?alt=media&token=ACCESS_TOKEN", getString(R.string.view_and_delete_records), getString(R.string.detail_text_view_delete_records)));
                // Contact transactions group, position 13, with two steps.
                sections.add(new DrawerMenuGroup(getString(R.string.title_money_transfer_to_contacts),contactTransactions, R.drawable.ic_action_add));

                ArrayList<GuideItem> incExpRecord = new ArrayList<>();
                incExpRecord.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fgelir_gider_olustur_butonu.png?alt=media&token=ACCESS_TOKEN", getString(R.string.create_record), getString(R.string.create_expense_title)));
                // The deleting step passes an empty first argument instead of a URL, unlike the
                // two steps around it in this group.
                incExpRecord.add(new GuideItem("", getString(R.string.delete_record), getString(R.string.detail_text_delete_expense_record)));
                incExpRecord.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fgelir_gider_sayfasi_sifirla.png?alt=media&token=ACCESS_TOKEN",getString(R.string.reset_revenues_expenses_page),getString(R.string.detail_text_reset_revenues_page)));
                // Revenues and expenses group, position 14, with three steps.
                sections.add(new DrawerMenuGroup(getString(R.string.title_revenues_expenses), incExpRecord, R.drawable.ic_get_money));

                ArrayList<GuideItem> transferProduct = new ArrayList<GuideItem>();
                transferProduct.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Furunagtarma.png?alt=media&token=ACCESS_TOKEN", getString(R.string.product_transfer),getString(R.string.detail_text_product_transfer)));
                // Product transfer group, position 15, with a single step.
                sections.add(new DrawerMenuGroup(getString(R.string.title_product_transfer),transferProduct,R.drawable.ic_move));

                ArrayList<GuideItem> requestedPermissions = new ArrayList<GuideItem>();
                // All five permission entries pass an empty first argument and differ only in
                // their title and detail texts.
                requestedPermissions.add(new GuideItem("", getString(R.string.identity), getString(R.string.detail_text_identity)));
                requestedPermissions.add(new GuideItem("", getString(R.string.contacts), getString(R.string.detail_text_contact_permission)));
                requestedPermissions.add(new GuideItem("", getString(R.string.phone), getString(R.string.detail_text_phone)));
                requestedPermissions.add(new GuideItem("", getString(R.string.photos_media_file),getString(R.string.detail_text_photos_media_files)));
                requestedPermissions.add(new GuideItem("", getString(R.string.camera),getString(R.string.detail_text_camera_permission)));
                // Permissions group, position 16, shown with the info icon.
                sections.add(new DrawerMenuGroup(getString(R.string.title_requested_permissions),requestedPermissions, R.drawable.ic_info));

                ArrayList<GuideItem> runOnComputer = new ArrayList<>();
                // Eight steps mixing text-only, image-only and titled entries; several pass
                // one-space strings for the title, and the sixth passes one-space strings for both
                // title and detail.
                runOnComputer.add(new GuideItem("", " ", getString(R.string.detail_text_1_bluestac)));
                runOnComputer.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fblue_stacks_download_page.png?alt=media&token=ACCESS_TOKEN", getString(R.string.title_install_bluestac), getString(R.string.detail_text_2_bluestac)));
                runOnComputer.add(new GuideItem("", " ", getString(R.string.detail_text_3_bluestac)));
                runOnComputer.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fblue_stacks_installed.PNG?alt=media&token=ACCESS_TOKEN", getString(R.string.title_install_app_to_bluestac), " "));
                runOnComputer.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fplay_store_arama.png?alt=media&token=ACCESS_TOKEN", " ", getString(R.string.detail_text_4_bluestac)));
                runOnComputer.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fplay_store_arama_1.png?alt=media&token=ACCESS_TOKEN",  " " , " "));
                runOnComputer.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fplay_store_download.png?alt=media&token=ACCESS_TOKEN", " ", getString(R.string.title_install_app)));
                runOnComputer.add(new GuideItem("https://firebasestorage.googleapis.com/v0/b/guide-images.appspot.com/o/UserGuideImages%2Fuygulamayi_calistir.png?alt=media&token=ACCESS_TOKEN", " " , getString(R.string.detail_text_5_bluestac)));
                // Computer-usage group, position 17, uses the app logo as its icon.
                sections.add(new DrawerMenuGroup(getString(R.string.title_using_on_computer),runOnComputer, R.drawable.logo_inventory_management));

                ArrayList<GuideItem> diffDevices = new ArrayList<>();
                diffDevices.add(new GuideItem("", getString(R.string.title_usage_on_diff_devies), getString(R.string.detail_text_usage_in_diff_devices)));
                // The last group, at position 18, shares the app logo icon with the group above
                // and reuses its own group title resource as its only step title.
                sections.add(new DrawerMenuGroup(getString(R.string.title_usage_on_diff_devies),diffDevices, R.drawable.logo_inventory_management));

                // The adapter is created only after every group has been added, and it receives
                // the same list object the listener reads, so the row at a given position is
                // expected to match sections at that index.
                userGuideItemsList.setAdapter(new UserGuideAdapter(sections,UserGuideActivity.this));
                userGuideItemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(UserGuideActivity.this,GuideDetailsActivity.class);
                                // position comes straight from the ListView and is used as an
                                // index into sections; this holds as long as the list has no
                                // header rows and the adapter keeps the list's order. For example,
                                // tapping the fifth row gives position 4, so the stock movement
                                // group is sent.
                                DrawerMenuGroup guide = sections.get(position);
                                // Debug log under the tag posGuide records the tapped position and
                                // the group title, which makes it easy to check that positions
                                // still line up with sections after the groups above are edited.
                                Log.d("posGuide",position+" "+guide.getTitle());
                                // putExtra accepts this object only because DrawerMenuGroup is
                                // Serializable or Parcelable; the detail screen has to read it
                                // back under the same key, GuideObject.
                                intent.putExtra("GuideObject",guide);
                                // Starts the detail screen on top of this one without extra flags,
                                // so this guide list stays in the back stack and pressing back
                                // returns to it.
                                startActivity(intent);
                        }
                });


        }
}
