/*
 * Pages through a list of image details, one page per entry, showing each image with its distance
 * from the device and a street address for its coordinates. instantiateItem reuses a prepared view
 * for the position when one exists and starts a background loader for the picture. It fills the
 * distance through getDistance and resolves the address from the local geo cache, or else through
 * a background Geocoder call whose result is written back to that cache. Entries whose latitude
 * and longitude are both zero get placeholder texts instead. Tapping the address text or the map
 * button goes through launchMap, which opens MapCustomActivity only for usable coordinates.
 */
package com.welmelin.iQ.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.Activities.MapCustomActivity;
import com.welmelin.iQ.Loader.LoadSelectedImageFromGalleryPagerLoader;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.Connectivity;
import com.welmelin.iQ.Utils.DetailsModel;
import com.welmelin.iQ.Utils.GeoLocModel;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.custom_fonts.TextViewRegular;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImagePagerAdapter extends PagerAdapter {
    /**
     * Optional prebuilt page views, indexed like detailsModel_arr_list; positions past its end get
     * a freshly inflated layout instead.
     */
    ArrayList<View> preferencesViews;
    ArrayList<DetailsModel> detailsModel_arr_list;//list of image details shown by the pager.

    //LayoutInflater is used to inflate the layout
    LayoutInflater inflater;
    Activity context;
    /**
     * type, address and TIER are not read here except to be passed on to
     * LoadSelectedImageFromGalleryPagerLoader for each page.
     */
    String type,address;
    int TIER=0;
    ImageDBHelperIQ imageDBHelperIQ;

    /**
     * Fallback origin for distances, parsed with Double.parseDouble when the GPS provider is
     * disabled, so they must then hold decimal numbers.
     */
    String lat,lon;

    /**
     * Set from the cache hit of the latest page built; all pages share this one field, so it holds
     * no per-page value.
     */
    String currentaddress;

    public ImagePagerAdapter(Activity context,
                             ArrayList<View> preferencesViews,
                             ArrayList<DetailsModel> detailsModel_arr_list,
                             String lat, String lon,
                             String type,int TIER, String address) {
        this.preferencesViews = preferencesViews;
        this.context = context;
        this.detailsModel_arr_list = detailsModel_arr_list;

        this.lat=lat;
        this.lon=lon;
        this.type=type;
        this.address=address;
        this.TIER=TIER;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than an exception.
        return detailsModel_arr_list != null ? detailsModel_arr_list.size() : 0;
    }

    /**
     * Returns null instead of throwing when pos is out of range or the list is null, because the
     * exception is caught and printed.
     */
    public DetailsModel getItemData(int pos){
        DetailsModel model = null;
        try {
            model = detailsModel_arr_list.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public ArrayList<DetailsModel> getDetailsModel(){return detailsModel_arr_list;}
    public ArrayList<View> getPreferencesViews(){
        return preferencesViews;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so a page is matched by
        // identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View imageLayout;
        // Falls back to inflating when no list of views is given or it is shorter than the data.
        if(preferencesViews!=null && position<preferencesViews.size())
            imageLayout = preferencesViews.get(position);
        else
            imageLayout = inflater.inflate(R.layout.portrait_pager_item, null);

        // A fresh holder is built on every call and never stored on the view; the listeners below
        // capture it together with position.
        final ViewHolder holder = new ViewHolder();
        holder.iv = (ImageView) imageLayout.findViewById(R.id.custom_image_view);
        holder.tv = (TextViewRegular) imageLayout.findViewById(R.id.textview_meta_data_details);
        holder.miles_tv = (TextViewRegular) imageLayout.findViewById(R.id.textview_miles);
        holder.textview_rotate=(TextView) imageLayout.findViewById(R.id.textview_rotate);
        holder.mapBtn = (Button) imageLayout.findViewById(R.id.mapBtn);
        // Without a data entry for this position, the page keeps whatever its views already show,
        // and only the map button listener is attached.
        if(position<detailsModel_arr_list.size()){
            new LoadSelectedImageFromGalleryPagerLoader(context, holder.iv, detailsModel_arr_list.get(position),
                    type, TIER, this.address).execute();
            try {
                // Only exact zero for both coordinates marks an image without location; a single
                // zero coordinate still counts as located here.
                if (detailsModel_arr_list.get(position).getLatitude()==0.000000 && detailsModel_arr_list.get(position).getLongitude()==0.000000){
                    try {
                        //Blank distance location
                        holder.miles_tv.setText(" ");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    // getDistance can throw, for example when GPS is off and lat is null; the
                    // catch then leaves the previous distance text in place.
                    try {
                        //set distance location
                        holder.miles_tv.setText(getDistance(detailsModel_arr_list.get(position).getLatitude(), detailsModel_arr_list.get(position).getLongitude()));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Log.i("Lat/Lon:",String.valueOf(detailsModel_arr_list.get(position).getLatitude()).concat("\n").concat(String.valueOf(detailsModel_arr_list.get(position).getLongitude())));
            holder.tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchMap(position);
                }
            });
            try {
                if (detailsModel_arr_list.get(position).getLatitude()==0.000000 && detailsModel_arr_list.get(position).getLongitude()==0.000000){
                    holder.tv.setText(context.getResources().getString(R.string.no_address_found));
                    // The pulsing indicator is hidden for unlocated images and animated for the
                    // rest.
                    holder.textview_rotate.setVisibility(View.INVISIBLE);
                }else{

                    //Set fade animation
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    // Fades in over 3 s and back out again, repeating without end.
                    animation.setDuration(3000);
                    animation.setStartOffset(20);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    holder.textview_rotate.startAnimation(animation);

                    // Address lookup order is: local cache first; if offline, no_address_found2
                    // with the distance hidden; otherwise the Geocoder, in the background.
                    imageDBHelperIQ= new ImageDBHelperIQ(context);
                    String adr = imageDBHelperIQ.getGeoAddressifAvailable(detailsModel_arr_list.get(position).getLatitude(), detailsModel_arr_list.get(position).getLongitude());
                    imageDBHelperIQ.closeDB();

                    if(adr!=null){
                        //if geoaddress is available in cache
                        currentaddress =adr;
                        holder.tv.setText(currentaddress.trim());
                    }else if(!Connectivity.isConnected(context)){
                        //if geoaddress is unavaliable cache and no internet connection
                        holder.tv.setText(context.getResources().getString(R.string.no_address_found2));
                        holder.miles_tv.setVisibility(View.GONE);
                    }else{

                        //Get Geo-Address off the UI thread, as the lookup may use the network. The
                        //page's texts are set when it returns.
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... voids) {
                                // This local shadows the currentaddress field, so the background
                                // result leaves only through the return value to onPostExecute.
                                String currentaddress = null;
                                Geocoder gc = new Geocoder(context, Locale.getDefault());
                                try {
                                    // Asks for at most one match. An IOException, such as a
                                    // network failure, leaves the result null, and onPostExecute
                                    // then shows no_address_found2.
                                    List<Address> addresses = gc.getFromLocation(detailsModel_arr_list.get(position).getLatitude(), detailsModel_arr_list.get(position).getLongitude(), 1);
                                    StringBuilder sb = new StringBuilder();
                                    if (addresses.size() > 0) {
                                        Address address = addresses.get(0);
                                        // Appends lines 0 to getMaxAddressLineIndex(), each followed
                                        // by ", ", then the locality when there is one that these
                                        // lines do not hold already; else the last ", " is dropped.
                                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                            sb.append(address.getAddressLine(i)).append(", ");
                                        }
                                        // Example: lines "A" and "B" with locality "C" build "A,
                                        // B, C". With locality "B" the trailing ", " is cut
                                        // instead, giving "A, B". With no lines and no locality
                                        // the result is an empty string.
                                        if (address.getLocality() != null && sb.indexOf(address.getLocality()) < 0)
                                            sb.append(address.getLocality());
                                        else if (sb.length() > 0)
                                            sb.setLength(sb.length() - 2);
                                        currentaddress = sb.toString();
                                        Log.d("address", currentaddress);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return currentaddress;
                            }

                            @Override
                            protected void onPostExecute(String currentaddress) {
                                //Set TextView with address info
                                if (currentaddress!=null){
                                    holder.tv.setText(currentaddress.trim());
                                    //Check whether address has length if not, hide the miles textview
                                    if (currentaddress.length()>2){
                                        GeoLocModel geoLocModel=new GeoLocModel();
                                        geoLocModel.setGeoLoc(currentaddress);
                                        geoLocModel.setLat(detailsModel_arr_list.get(position).getLatitude());
                                        geoLocModel.setLon(detailsModel_arr_list.get(position).getLongitude());

                                        //save geo-location in cache
                                        imageDBHelperIQ=new ImageDBHelperIQ(context);
                                        imageDBHelperIQ.createGeoLocRecord(geoLocModel);
                                        imageDBHelperIQ.closeDB();

                                    }else {
                                        holder.tv.setText(context.getResources().getString(R.string.no_address_found2));
                                        holder.miles_tv.setVisibility(View.GONE);
                                    }
                                }else {
                                    holder.tv.setText(context.getResources().getString(R.string.no_address_found2));
                                    holder.miles_tv.setVisibility(View.GONE);
                                }
                            }
                        }.execute();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Attached for every position, including ones with no data entry.
        holder.mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMap(position);
            }
        });
        // A view from preferencesViews may still be attached to another parent, and
        // ViewGroup.addView throws for a child that already has one, so the view is detached
        // first.
        if(imageLayout.getParent()!=null)
        ((ViewGroup)imageLayout.getParent()).removeView(imageLayout);
        container.addView(imageLayout);
        return imageLayout;
    }

    private static class ViewHolder{
        ImageView iv;
        TextViewRegular tv;
        TextViewRegular miles_tv;
        Button mapBtn;
        TextView textview_rotate;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Counterpart of addView in instantiateItem; the view object itself stays referenced by
        // preferencesViews and can be served again.
        container.removeView((View) object);
    }

    /**
     * Measures from AppConstant.lat/lon when the GPS provider is enabled, otherwise from the
     * constructor's lat/lon strings, to the given point, and returns it as text.
     */
    private String getDistance(double lat2, double lon2) {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        // A failing provider check is treated as GPS disabled.
        try {gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);} catch (Exception ex) {}
        Location loc1 = new Location("A");
        if (gps_enabled) {
            loc1.setLatitude(AppConstant.lat);
            loc1.setLongitude(AppConstant.lon);
        } else {
            loc1.setLatitude(Double.parseDouble(lat));
            loc1.setLongitude(Double.parseDouble(lon));
        }

        Location loc2 = new Location("B");
        loc2.setLatitude(lat2);
        loc2.setLongitude(lon2);

        float meters = loc1.distanceTo(loc2);
        // Example: 1000 m gives 0.62 miles, printed as "0.62 miles away" with the default locale's
        // decimal separator. 300 m gives about 0.19 miles, which is below the 0.25 cutoff, so it
        // is shown as 984.24 feet.
        float distance = meters/1609.34f;
        if (distance>0.25f) return (String.format("%.2f", distance) + " miles away").trim();
        else return (String.valueOf(convertMetersToFeet(meters)) + " feet").trim();
    }

    /**
     * Uses 3.2808 feet per meter, rounded to two decimals by formatting and parsing back. Example:
     * 10 m gives 32.81. US symbols keep the decimal point that Double.valueOf reads back.
     */
    private double convertMetersToFeet(double distance) {
        distance = distance * 3.2808;
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String formate = df.format(distance);
        return Double.valueOf(formate.trim());

    }

    /**
     * Opens the map only when latitude and longitude are both non-zero; if either one is zero, it
     * shows the geo_code_msg toast instead.
     */
    private void launchMap(int pos){
        double lat = detailsModel_arr_list.get(pos).getLatitude();
        double lon = detailsModel_arr_list.get(pos).getLongitude();
        int imgId = detailsModel_arr_list.get(pos).getId();
        if(lat!=0 && lon!=0){
            Intent mapIntent = new Intent(context, MapCustomActivity.class);
            mapIntent.putExtra("lat", lat);
            mapIntent.putExtra("lon", lon);
            mapIntent.putExtra("tag", "va");
            mapIntent.putExtra("imgId", imgId);
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mapIntent);
        }else{
            Toast.makeText(context,context.getResources().getString(R.string.geo_code_msg), Toast.LENGTH_SHORT).show();
        }
    }
}
