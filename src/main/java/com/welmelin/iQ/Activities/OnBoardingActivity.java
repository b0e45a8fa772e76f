/*
 * Walks the user through four onboarding slides hosted in one fragment container, then opens the
 * search screen. slideNumber is the only state that moves between slides: onClickOnboarding reads
 * it to pick the next slide and then increments it, onClickOnboarding2 reads it to pick the
 * previous slide and then decrements it, and both recolor the four step labels so only the current
 * one is gray1. On API 23 and later, the third and fourth slides lock Next until storage read and
 * fine location are granted. requestStoragePermission and requestLocationPermission ask for those
 * permissions, and onRequestPermissionsResult either unlocks Next or keeps it locked.
 */
package com.welmelin.iQ.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welmelin.iQ.Activities.Fragment.FragmentOnBoardingFour;
import com.welmelin.iQ.Activities.Fragment.FragmentOnBoardingOne;
import com.welmelin.iQ.Activities.Fragment.FragmentOnBoardingThree;
import com.welmelin.iQ.Activities.Fragment.FragmentOnBoardingTwo;
import com.welmelin.iQ.DefaultExceptionHandler;
import com.welmelin.iQ.R;
import com.welmelin.iQ.Utils.AppConstant;
import com.welmelin.iQ.Utils.ImageDBHelperIQ;

import me.shkschneider.runtimepermissionscompat.RuntimePermissionsCompat;

public class OnBoardingActivity extends AppCompatActivity {

    /**
     * Index of the slide on screen, 0 to 3; it changes only after a click handler has switched on
     * its old value.
     */
    int slideNumber = 0;
    /**
     * Step indicators, one per slide; the current one is colored gray1 and the rest light_gray.
     */
    TextView tv1, tv2, tv3, tv4;
    Fragment fragment;
    Button btnNext;
    ImageDBHelperIQ imageDBHelperIQ;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The crash handler is installed only when AppConstant.flagUncoughtException is set, and
        // it becomes the default handler for every thread in the process.
        if(AppConstant.flagUncoughtException) {
            Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(this));
        }

        setContentView(R.layout.activity_on_boarding_activity);
         imageDBHelperIQ = new ImageDBHelperIQ(getApplicationContext());

        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        btnNext = (Button) findViewById(R.id.btnNext);
        // The first slide is shown here without touching the labels, so their starting colors come
        // from the layout.
        fragment = new FragmentOnBoardingOne();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_frag_container, fragment);
        ft.commit();
    }

    /**
     * Acts only for btnNext. The switch reads the old slideNumber, so case N shows slide N+1: from
     * 0, three clicks show slides two, three and four and leave slideNumber at 3, and a fourth
     * click leaves for the search screen.
     */
    public void onClickOnboarding(View view){
        if (view.getId() == R.id.btnNext) {
            switch (slideNumber) {
                case 0:
                    fragment = new FragmentOnBoardingTwo();
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.fl_frag_container, fragment);
                    ft.commit();

                    tv1.setTextColor(getResources().getColor(R.color.light_gray));
                    tv2.setTextColor(getResources().getColor(R.color.gray1));
                    tv3.setTextColor(getResources().getColor(R.color.light_gray));
                    tv4.setTextColor(getResources().getColor(R.color.light_gray));
                    // Back becomes visible once the user is past the first slide;
                    // onClickOnboarding2 hides it again on returning there.
                    Button btnPrev = (Button) findViewById(R.id.btnPrev);
                    btnPrev.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    fragment = new FragmentOnBoardingThree();
                    FragmentManager fm3 = getSupportFragmentManager();
                    FragmentTransaction ft3 = fm3.beginTransaction();
                    ft3.replace(R.id.fl_frag_container, fragment);
                    ft3.commit();

                    tv1.setTextColor(getResources().getColor(R.color.light_gray));
                    tv2.setTextColor(getResources().getColor(R.color.light_gray));
                    tv3.setTextColor(getResources().getColor(R.color.gray1));
                    tv4.setTextColor(getResources().getColor(R.color.light_gray));
                    // Entering the storage slide on API 23+ without READ_EXTERNAL_STORAGE locks
                    // Next; the lock is lifted by requestStoragePermission finding it granted, by
                    // a permission result, or by stepping back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if(!RuntimePermissionsCompat.isGranted(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE))
                            disableNext();
                    }
                    break;

                case 2:
                    fragment = new FragmentOnBoardingFour();
                    FragmentManager fm2 = getSupportFragmentManager();
                    FragmentTransaction ft2 = fm2.beginTransaction();
                    ft2.replace(R.id.fl_frag_container, fragment);
                    ft2.commit();

                    tv1.setTextColor(getResources().getColor(R.color.light_gray));
                    tv2.setTextColor(getResources().getColor(R.color.light_gray));
                    tv3.setTextColor(getResources().getColor(R.color.light_gray));
                    tv4.setTextColor(getResources().getColor(R.color.gray1));
                    // Same lock for the location slide, keyed on ACCESS_FINE_LOCATION.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if(!RuntimePermissionsCompat.isGranted(getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION))
                            disableNext();
                    }
                    break;
                case 3:
                    // The last click starts SearchScreenActivity with launchSplash set to true and
                    // finishes this activity, so Back from the search screen does not come back
                    // here.
                    Intent i = new Intent(OnBoardingActivity.this, SearchScreenActivity.class);
                    i.putExtra("launchSplash",true);
                    startActivity(i);
                    finish();
                    break;
            }
            // Runs for every case, including the exit, which leaves slideNumber at 4.
            slideNumber++;
        }
    }


       /**
        * Mirror of onClickOnboarding for btnPrev: with slide N on screen, case N shows slide N-1,
        * so from slide 3 one click shows FragmentOnBoardingThree and leaves slideNumber at 2.
        */
       public void onClickOnboarding2(View view){
           if (view.getId() == R.id.btnPrev) {

               switch (slideNumber) {
                   case 1:
                       fragment = new FragmentOnBoardingOne();
                       FragmentManager fm = getSupportFragmentManager();
                       FragmentTransaction ft = fm.beginTransaction();
                       ft.replace(R.id.fl_frag_container, fragment);
                       ft.commit();

                       tv1.setTextColor(getResources().getColor(R.color.gray1));
                       tv2.setTextColor(getResources().getColor(R.color.light_gray));
                       tv3.setTextColor(getResources().getColor(R.color.light_gray));
                       tv4.setTextColor(getResources().getColor(R.color.light_gray));
                       Button btnPrev = (Button) findViewById(R.id.btnPrev);
                       btnPrev.setVisibility(View.GONE);

                       break;

                   case 2:
                       fragment = new FragmentOnBoardingTwo();
                       FragmentManager fm2 = getSupportFragmentManager();
                       FragmentTransaction ft2 = fm2.beginTransaction();
                       ft2.replace(R.id.fl_frag_container, fragment);
                       ft2.commit();

                       tv1.setTextColor(getResources().getColor(R.color.light_gray));
                       tv2.setTextColor(getResources().getColor(R.color.gray1));
                       tv3.setTextColor(getResources().getColor(R.color.light_gray));
                       tv4.setTextColor(getResources().getColor(R.color.light_gray));
                       break;

                   case 3:
                       fragment = new FragmentOnBoardingThree();
                       FragmentManager fm3 = getSupportFragmentManager();
                       FragmentTransaction ft3 = fm3.beginTransaction();
                       ft3.replace(R.id.fl_frag_container, fragment);
                       ft3.commit();

                       tv1.setTextColor(getResources().getColor(R.color.light_gray));
                       tv2.setTextColor(getResources().getColor(R.color.light_gray));
                       tv3.setTextColor(getResources().getColor(R.color.gray1));
                       tv4.setTextColor(getResources().getColor(R.color.light_gray));
                       break;
               }
               // Next is re-enabled on every back step, so a slide reached by going back is never
               // locked even if its permission was refused.
               enableNext();
               slideNumber--;
           }
       }

    /**
     * If READ_EXTERNAL_STORAGE is already granted, Next is unlocked at once; otherwise the request
     * is sent and the answer arrives later in onRequestPermissionsResult.
     */
    public void requestStoragePermission(){
        //Picture
        if(!RuntimePermissionsCompat.isGranted(getApplicationContext(),Manifest.permission.READ_EXTERNAL_STORAGE))
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        else
            enableNext();
    }
    /**
     * Below API 23 permissions are granted at install time, so Next is never locked there.
     */
    public void disableNext(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            btnNext.setEnabled(false);
        }
    }
    /**
     * Unconditional, unlike disableNext, so on older versions it just re-enables a button that was
     * never disabled.
     */
    public void enableNext(){
            btnNext.setEnabled(true);
    }

    /**
     * Same pattern as requestStoragePermission, for fine location.
     */
    public void requestLocationPermission(){
        //Location
        if(!RuntimePermissionsCompat.isGranted(getApplicationContext(),Manifest.permission.ACCESS_FINE_LOCATION))
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        else
            enableNext();
    }


    /**
     * Shows a toast and stops if the permission is already granted; otherwise it shows an
     * explanatory toast when the library says the user should be prompted, then always sends the
     * request, whose outcome comes back through onRequestPermissionsResult.
     */
    public void requestPermission(String permission){

        if(RuntimePermissionsCompat.isGranted(getApplicationContext(),permission)){
            Toast.makeText(this, "Permission already GRANTED", Toast.LENGTH_SHORT).show();
        }
        else {
            if(RuntimePermissionsCompat.shouldPrompt(this, permission)){
                Toast.makeText(this, "We need to access "+permission, Toast.LENGTH_SHORT).show();
            }
            RuntimePermissionsCompat.requestPermission(this, permission);
        }
    }

    /**
     * Only index 0 is read, which matches the one-permission requests above. A storage denial
     * keeps Next locked; every other outcome, including a location denial, unlocks it. An
     * interrupted request arrives with empty arrays and changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0)
            return;
        // requestCode is an int, so the + chain concatenates the code, the permission name and the
        // result code into one log string.
        Log.i("OnBoard",requestCode+permissions[0]+grantResults[0]);
        if(grantResults[0] == PackageManager.PERMISSION_DENIED && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
            Toast.makeText(getApplicationContext(), "If you not allow to read your external storage then app will not run !!!", Toast.LENGTH_SHORT).show();
            disableNext();
        }
        else if(permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
            enableNext();
        else
            enableNext();

    }

    /**
     * Builds a non-cancelable dialog that names msg; with setCancelable(false), Back cannot
     * dismiss it and only OK does.
     */
    public void showPopup(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(OnBoardingActivity.this);
        builder.setMessage("If you not give permission for "+msg+" then app will not able to run properly.");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }
}
