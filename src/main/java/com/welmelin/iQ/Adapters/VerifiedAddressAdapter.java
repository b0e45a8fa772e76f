/*
 * Backs a ListView of saved addresses and shows at most ten rows. For each row, getView either
 * inflates a new layout or reuses a recycled one through ViewHolder. It fills in the address and
 * type passed through toDisplayCase, the getNearImg value followed by " miles", and up to four
 * images that Glide loads from an https URL or a local file. The row's map button starts
 * MapCustomActivity with that address's coordinates. The viewHolder and varifiedAddress fields are
 * overwritten on every getView call, so they only ever hold the row bound most recently.
 */
package com.welmelin.iQ.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.welmelin.iQ.Activities.MapCustomActivity;
import com.welmelin.iQ.R;
import com.welmelin.iQ.SlidingBase.IntentUtils;
import com.welmelin.iQ.Utils.VerifiedAddress;
import com.welmelin.iQ.custom_fonts.TextViewRegular;
import com.welmelin.iQ.custom_fonts.TextViewSemiBold;

import java.io.File;
import java.util.ArrayList;

public class VerifiedAddressAdapter extends BaseAdapter
{

    /**
     * Holder of the row currently being bound; it is reassigned in each getView call and not kept
     * per position.
     */
    ViewHolder viewHolder;


    private Context mContext;
    /**
     * Backing list, read at bind time and again when a map button is clicked, so changes to it
     * show up in both places.
     */
    ArrayList<VerifiedAddress> data;
    LayoutInflater inflater;
    ListView listView;
    VerifiedAddress varifiedAddress;
    Typeface myTypefaceSemibold;

    public VerifiedAddressAdapter(Context c, ArrayList<VerifiedAddress> da, ListView listView) {
        this.mContext = c;
        this.data = da;
        inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listView = listView;
        this.myTypefaceSemibold = Typeface.createFromAsset(mContext.getAssets(), "fonts/josefinsans_semibold.ttf");
    }

    /**
     * Lowercases every character except the first and any character that follows a space,
     * apostrophe, hyphen or slash; those are uppercased. Example: "o'neil-SMITH st" becomes
     * "O'Neil-Smith St". An empty string returns "", and a null s throws NullPointerException.
     */
    public static String toDisplayCase(String s) {

        final String ACTIONABLE_DELIMITERS = " '-/"; // these cause the character following to be capitalized

        StringBuilder sb = new StringBuilder();
        boolean capNext = true;

        for (char c : s.toCharArray()) {
            c = (capNext)
                    ? Character.toUpperCase(c)
                    : Character.toLowerCase(c);

            // ucfirst on following char
            capNext = (ACTIONABLE_DELIMITERS.indexOf(c) >= 0);
            sb.append(c);
        }

        return sb.toString();
    }

    @Override
    public int getCount() {
        // Caps the list at ten rows: 15 addresses give 10, 3 give 3, and an empty list gives 0.
        return data.size() <= 10 ?data.size():10;
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself, boxed as an Integer, rather than the VerifiedAddress at
        // that position.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once and cached in a new holder.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.verified_address_item1, null);

            viewHolder.tv_custom = (TextViewSemiBold) convertView.findViewById(R.id.tv_custom);
            viewHolder.tv_type = (TextViewRegular) convertView.findViewById(R.id.tv_type);
            viewHolder.dist_to_img = (TextViewSemiBold) convertView.findViewById(R.id.dist_to_img);
            viewHolder.mapBtn = (ImageView) convertView.findViewById(R.id.mapBtn);
            viewHolder.iv1 = (ImageView) convertView.findViewById(R.id.iv_custom1);
            viewHolder.iv2 = (ImageView) convertView.findViewById(R.id.iv_custom2);
            viewHolder.iv3 = (ImageView) convertView.findViewById(R.id.iv_custom3);
            viewHolder.iv4 = (ImageView) convertView.findViewById(R.id.iv_custom4);
            viewHolder.mapBtn = (ImageView) convertView.findViewById(R.id.mapBtn);


            // The untagged holder is what the reuse branch reads back; the keyed tags store the
            // same views a second time under their view ids.
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.iv_custom1,viewHolder.iv1);
            convertView.setTag(R.id.iv_custom2,viewHolder.iv2);
            convertView.setTag(R.id.iv_custom3,viewHolder.iv3);
            convertView.setTag(R.id.iv_custom4,viewHolder.iv4);
            convertView.setTag(R.id.tv_custom,viewHolder.tv_custom);
            convertView.setTag(R.id.tv_type,viewHolder.tv_type);
            convertView.setTag(R.id.dist_to_img,viewHolder.dist_to_img);
            convertView.setTag(R.id.mapBtn,viewHolder.mapBtn);
        }
        else
        {
            // A recycled row brings its holder from the untagged setTag above, so its views are
            // not searched again.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null address or type makes toDisplayCase throw here, outside the try below, so every
        // bound item needs both.
        this.varifiedAddress =   data.get(position);
        viewHolder.tv_custom.setText(toDisplayCase(varifiedAddress.getKEY_Address()));
        viewHolder.tv_type.setText(toDisplayCase(varifiedAddress.getType()));
        // Whatever getNearImg returns is turned into text and suffixed; for example, 3 shows as "3
        // miles".
        viewHolder.dist_to_img.setText(String.valueOf(varifiedAddress.getNearImg()).concat(" miles"));

        try
        {
            // Each of the four slots is loaded, from a local file path or an https URL, only when
            // that path is non-null; otherwise its load is cleared and it is left empty, as a
            // recycled row may show another address's image there. The slots are checked
            // independently of each other.
            if( varifiedAddress.getKEY_Image_One()!= null)
            {
                Uri imageUri = varifiedAddress.getKEY_Image_One().contains("https://") ? Uri.parse(varifiedAddress.getKEY_Image_One()) : Uri.fromFile(new File(varifiedAddress.getKEY_Image_One()));
                // centerCrop fills the slot and the placeholder shows while loading. into()
                // replaces any earlier load on the same ImageView, which matters when rows are
                // recycled.
                Glide.with(mContext)
                        .load(imageUri).centerCrop().placeholder(R.drawable.img_placeholder).crossFade().into(viewHolder.iv1);

            }
            else
            {
                // Clearing cancels any pending Glide load for this slot before blanking it, so a
                // late result for a previous address cannot land here.
                Glide.clear(viewHolder.iv1);
                viewHolder.iv1.setImageDrawable(null);
            }
             if( varifiedAddress.getKEY_Image_Two()!= null)
            {
                Uri imageUri = varifiedAddress.getKEY_Image_Two().contains("https://") ? Uri.parse(varifiedAddress.getKEY_Image_Two()) : Uri.fromFile(new File(varifiedAddress.getKEY_Image_Two()));

                Glide.with(mContext)
                        .load(imageUri).centerCrop().placeholder(R.drawable.img_placeholder).crossFade().into(viewHolder.iv2);


            }
            else
            {
                Glide.clear(viewHolder.iv2);
                viewHolder.iv2.setImageDrawable(null);
            }
            if( varifiedAddress.getKEY_Image_Three()!= null)
            {
                Uri imageUri = varifiedAddress.getKEY_Image_Three().contains("https://") ? Uri.parse(varifiedAddress.getKEY_Image_Three()) : Uri.fromFile(new File(varifiedAddress.getKEY_Image_Three()));

                Glide.with(mContext)
                        .load(imageUri).centerCrop().placeholder(R.drawable.img_placeholder).crossFade().into(viewHolder.iv3);


            }
            else
            {
                Glide.clear(viewHolder.iv3);
                viewHolder.iv3.setImageDrawable(null);
            }
            if( varifiedAddress.getKEY_Image_Four()!= null)
            {
                Uri imageUri = varifiedAddress.getKEY_Image_Four().contains("https://") ? Uri.parse(varifiedAddress.getKEY_Image_Four()) : Uri.fromFile(new File(varifiedAddress.getKEY_Image_Four()));

                Glide.with(mContext)
                        .load(imageUri).centerCrop().placeholder(R.drawable.img_placeholder).crossFade().into(viewHolder.iv4);

            }
            else
            {
                Glide.clear(viewHolder.iv4);
                viewHolder.iv4.setImageDrawable(null);
            }

        }catch (NullPointerException npe)
        {
            npe.printStackTrace();
        }

        // A new listener is set on every bind, so a recycled button opens the position bound now
        // rather than the one it was first inflated for.
        viewHolder.mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, MapCustomActivity.class);

                // Coordinates are parsed at click time from the list, so a null or non-numeric
                // latitude or longitude throws from the click handler rather than during binding.
                intent.putExtra("lat", Double.parseDouble(data.get(position).getKEY_Latitude()));
                intent.putExtra("lon", Double.parseDouble(data.get(position).getKEY_Longitude()));
                intent.putExtra("tag","va");
                // Starting an activity from a Context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK; with the flag, mContext can be any Context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                IntentUtils.getInstance().startActivity(mContext,intent);
            }
        });
        return convertView;

    }

    /**
     * Caches the views of one inflated row so that reuse skips findViewById.
     */
    private class ViewHolder
    {
        ImageView mapBtn,iv1,iv2,iv3,iv4;
        TextViewSemiBold tv_custom,dist_to_img;
        TextViewRegular tv_type;
    }

    /**
     * Maps a tier number to a mile value as text: tier 3 gives "0.75", tier 10 gives "200", and
     * any value outside 1 to 10 keeps the default "0".
     */
    private String getTierMile(int tire) {
        String result = "0";
        switch (tire) {
            case 1:
                result = "0.25";
                break;
            case 2:
                result = "0.50";
                break;
            case 3:
                result = "0.75";
                break;
            case 4:
                result = "1";
                break;
            case 5:
                result = "2";
                break;
            case 6:
                result = "3";
                break;
            case 7:
                result = "4";
                break;
            case 8:
                result = "5";
                break;
            case 9:
                result = "10";
                break;
            case 10:
                result = "200";
                break;
        }
        return result;
    }

}
