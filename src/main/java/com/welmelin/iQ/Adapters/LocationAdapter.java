/*
 * Lists places, each with its address, its type, a Street View picture from the Google Maps web
 * API and the distance to the nearest stored image. For each row, getView searches rings of
 * growing radius around the place. calculateDerivedPosition gives the north, east, south and west
 * points of a ring, and ImageDBHelperIQ.getImagesDistance returns a distance for that box, which
 * the row then shows in miles or feet. The map button opens MapCustomActivity at the place.
 */
package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.welmelin.iQ.Activities.MapCustomActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.SlidingBase.IntentUtils;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;
import com.welmelin.iQ.Utils.ListModel;
import com.welmelin.iQ.Utils.PointF;
import com.welmelin.iQ.custom_fonts.TextViewRegular;
import com.welmelin.iQ.custom_fonts.TextViewSemiBold;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LocationAdapter extends BaseAdapter {
    private Context mContext;
    LayoutInflater inflater;
    ArrayList<ListModel> locationArrayListData;
    ImageDBHelperIQ imageDBHelperIQ;
    ListModel listModel;
    PointF center;
    /**
     * Scale factor applied to every radius; 1.0 leaves them unchanged.
     */
    final double  mult = 1.0;


    /**
     * distance and imageFound are fields, not locals, so they enter getView holding the values
     * left by the row built before.
     */
    double distance;
    boolean imageFound=false;

    /**
     * Search radii in meters, from 402.336 (a quarter mile) through 1609.34 (one mile) up to
     * 321869.0 (200 miles), tried in this order.
     */
    double[] radius = {402.336,804.672,1207.008,1609.34,3218.69,4828.03,
            6437.38,8046.72,16093.4,321869.0};
    public LocationAdapter(Context c,ArrayList<ListModel> locationArrayListData) {
        mContext = c;
        this.locationArrayListData = locationArrayListData;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return locationArrayListData.size();
    }

    /**
     * getItem gives null and getItemId gives 0 for every position.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Start time for the per-row timing that is logged at the end.
        final long startTime = System.currentTimeMillis();
        Log.i("BoundingBox:", "Starting time:" + "getView -Location result");
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.location_adapter_item, null);
            viewHolder.tv_custom = (TextViewSemiBold) convertView.findViewById(R.id.tv_custom);
            viewHolder.tv_type = (TextViewRegular) convertView.findViewById(R.id.tv_type);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_custom);
            viewHolder.dist_to_img = (TextViewSemiBold) convertView.findViewById(R.id.dist_to_img);
            viewHolder.mapBtn = (ImageView) convertView.findViewById(R.id.mapBtn);

            convertView.setTag(viewHolder);
            convertView.setTag(R.id.tv_custom, viewHolder.tv_custom);
            convertView.setTag(R.id.tv_type, viewHolder.tv_type);
            convertView.setTag(R.id.iv_custom, viewHolder.iv);
            convertView.setTag(R.id.dist_to_img, viewHolder.dist_to_img);
            convertView.setTag(R.id.mapBtn, viewHolder.mapBtn);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        listModel = locationArrayListData.get(position);

        viewHolder.tv_custom.setText(listModel.getAddress());
        viewHolder.tv_type.setText(listModel.getType());
        // Street View static image request for the place's coordinates, with a fixed heading and
        // pitch and the key read from resources.
        String url =  AppConstant.mapsApiBase + "streetview?size=200x200&location="+listModel.getLatitute()+","+listModel.getLongitute()+"&heading=151.78&pitch=-0.76&key="+
                mContext.getResources().getString(R.string.GOOGLE_API_KEY_STREET_VIEW);

        Glide.with(mContext)
                .load(url)
                .centerCrop()
                .placeholder(R.drawable.img_placeholder)
                .crossFade()
                .into(viewHolder.iv);

        center = new PointF(listModel.getLatitute(), listModel.getLongitute());

        Log.i("Lat and Lon : ",listModel.getLatitute()+" "+listModel.getLongitute());

        imageDBHelperIQ= new ImageDBHelperIQ(mContext);

        // Stops at the first radius whose result is between 0 and 200 inclusive; a larger or
        // negative result moves on to the next, wider ring.
        for(int i=0;i<radius.length;i++){
            // Example: from latitude 0, 1609.34 m at bearing 0 is 1609.34 / 6371000 = 0.000253
            // rad, so p1 lies about 0.01447 degrees north.
            PointF p1 = calculateDerivedPosition(center, mult*radius[i], 0.0);
            PointF p2 = calculateDerivedPosition(center, mult*radius[i], 90.0);
            PointF p3 = calculateDerivedPosition(center, mult*radius[i], 180.0);
            PointF p4 = calculateDerivedPosition(center, mult*radius[i], 270.0);

            Log.i("Loc latLng:", listModel.getLatitute() + "\n" + listModel.getLongitute());
            // The returned value is treated below as miles, and -1.0 is shown as image not found.
            distance = imageDBHelperIQ.getImagesDistance(new LatLng(listModel.getLatitute(), listModel.getLongitute()), p1, p2, p3, p4);

            if (distance>=0 && distance<=200){
                imageFound=true;
                break;
            }
        }


        imageDBHelperIQ.closeDB();

        if (imageFound){
            if (distance > 200.0)
                viewHolder.dist_to_img.setText(mContext.getResources().getString(R.string.image_not_found));
            else {
                // Values above 0.25 are shown to two decimals with " miles", e.g. 1.5 gives "1.50
                // miles". Smaller values are turned into meters, then feet: 0.1 gives 527.99 feet.
                // Both use a decimal point in every locale: the place list parses this text back.
                if (distance>0.25) {
                    String sm = String.format(Locale.US, "%.2f", distance) + " miles";
                    viewHolder.dist_to_img.setText(sm);
                }else{
                    String sm = String.valueOf(convertMetersToFeet(distance * 1609.344)) + " feet";
                    viewHolder.dist_to_img.setText(sm);
                }
            }
        }
        else
            viewHolder.dist_to_img.setText(mContext.getResources().getString(R.string.image_not_found));

        // Checked last, so it overrides whichever text was set above.
        if(distance==-1.0){
            viewHolder.dist_to_img.setText(mContext.getResources().getString(R.string.image_not_found));
        }


        viewHolder.mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mapIntent = new Intent(mContext, MapCustomActivity.class);
                // Reads the model at this row's position when tapped, not the listModel field,
                // which later rows overwrite.
                mapIntent.putExtra("lat",locationArrayListData.get(position).getLatitute());
                mapIntent.putExtra("lon",locationArrayListData.get(position).getLongitute());
                mapIntent.putExtra("tag", "va");
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtils.getInstance().startActivity(mContext, mapIntent);
            }
        });


        final long elapsedTime = System.currentTimeMillis() - startTime;

        // Truncates to whole seconds, so rows faster than a second log 0.
        long timeInSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedTime);
        Log.i("BoundingBox:", "time taken :" + timeInSeconds);
        return convertView;
    }

    private static class ViewHolder {
        TextViewSemiBold tv_custom;
        TextViewRegular tv_type;
        TextViewSemiBold dist_to_img;
        ImageView mapBtn;
        ImageView iv;
    }

    /**
     * Uses 3.2808 feet per meter, rounded to two decimals. Example: 0.1 gives 0.33. US symbols
     * keep the decimal point that Double.valueOf reads back.
     */
    private double convertMetersToFeet(double distance) {
        distance = distance * 3.2808;
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String formate = df.format(distance);
        return Double.valueOf(formate.trim());

    }

    /**
     * Returns the point reached on a sphere of radius 6371000 m by starting at point (x as
     * latitude, y as longitude, in degrees) and moving range meters along bearing degrees,
     * measured clockwise from north.
     */
    private PointF calculateDerivedPosition(PointF point, double range, double bearing){
        double EarthRadius = 6371000.00;
        double latA = Math.toRadians(point.x);
        double lonA = Math.toRadians(point.y);
        double angularDistance = range / EarthRadius;
        double trueCourse = Math.toRadians(bearing);

        double lat = Math.asin(Math.sin(latA)*Math.cos(angularDistance) + Math.cos(latA)*Math.sin(angularDistance)*Math.cos(trueCourse));
        double dlon = Math.atan2(Math.sin(trueCourse)*Math.sin(angularDistance)*Math.cos(latA),Math.cos(angularDistance)-Math.sin(latA) * Math.sin(lat));

        // Adds π, takes the remainder by 2π and subtracts π, so a longitude pushed past 180
        // degrees east wraps round to the western side.
        double lon = (lonA + dlon + Math.PI) % (Math.PI*2) - Math.PI;

        lat = Math.toDegrees(lat);
        lon = Math.toDegrees(lon);

        return new PointF((float) lat, (float) lon);
    }
}
