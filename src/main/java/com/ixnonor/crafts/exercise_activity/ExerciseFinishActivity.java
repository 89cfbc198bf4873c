/*
 * Runs the screen shown when a workout pack's day is finished. onCreate first saves the pack name
 * and the "dateClicked" day into the JSON list under "finishedData" in shared preferences. It then
 * reads that list back to tick the week's day markers and set the week title, so the day just
 * saved is counted. It also shows the stored workout time and calorie totals, starts confetti and
 * an applause sound, and plays one of three music tracks after a delay. The share button captures
 * finishLayout as an image and sends it through a chooser; onStop and onDestroy stop or release
 * the players and the speech engine.
 */
package com.ixnonor.crafts.exercise_activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import animedrawing.tutorial.stepbystep.R;

import com.ixnonor.crafts.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFinishActivity extends AppCompatActivity  {

    RelativeLayout  finishLayout;
    CardView doneCardView , shareCardView;
    KonfettiView konfettiView;
    SharedPreferences prefs;
    MediaPlayer mediaPlayer = null;
    MediaPlayer applausePlayer = null;
    TextToSpeech tts;
    String packName = "";
    /**
     * Parallel to locales: a code at index i selects locales[i], so both arrays must keep the same
     * length and order.
     */
    String[] languageCodes = { "fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja" };
    Locale[] locales = {
            Locale.FRENCH,
            Locale.GERMAN,
            Locale.US,
            Locale.ITALIAN ,
            Locale.US,
            Locale.US,
            Locale.US,
            Locale.US,
            Locale.UK,
            Locale.JAPANESE
    };

    /**
     * Draws v into a new ARGB_8888 bitmap of v's current size. That bitmap starts transparent, so
     * the background, or plain white when there is none, is painted before the view itself. A view
     * not yet laid out has width or height 0, and Bitmap.createBitmap then throws
     * IllegalArgumentException; shareImage catches that.
     */
    public static Bitmap captureView(View v) {

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)  {
            bgDrawable.draw(c);
        }   else   {
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return b;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Coloring the status bar needs API 23 and two window flags: translucency cleared and
            // system bar background drawing enabled. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR then switches
            // the status icons to dark.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                Window w = getWindow();
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(ContextCompat.getColor(this,animedrawing.tutorial.stepbystep.R.color.exercise_status));
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            }
        }   catch ( Exception e)   {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_exercise_finish);

        // Preferences file named after the package. finishedData, dateClicked, metValueSum and
        // totalWorkoutTime are all read from here.
        prefs = getSharedPreferences(getPackageName() , Context.MODE_PRIVATE);

        // getStringExtra returns null when the extra is absent, which replaces the field's ""
        // default.
        packName = getIntent().getStringExtra("pack_name");
        TextView title = findViewById(animedrawing.tutorial.stepbystep.R.id.textViewPack);

        if(packName!=null){
            title.setText(packName);
        }

        try {
            String finishedData = prefs.getString("finishedData", "");
            JSONObject finishedObject = new JSONObject();
            JSONArray finishedArray;
            // An empty or absent "finishedData" starts a fresh list. Text that is not a JSON array
            // throws, and the catch below then skips the write.
            if(!finishedData.equals("")){
                finishedArray = new JSONArray(finishedData);
            }else{
                finishedArray = new JSONArray();
            }

            for(int i=0 ;i < finishedArray.length() ;i++){
                // Matching uses an exact name, as the reading loop below does. Only the first
                // match is examined, and the loop stops there whether or not it was removed. A
                // null packName makes equals throw, and the catch below then skips storing anything.
                if(finishedArray.getJSONObject(i).has("finishCatName") && packName.equals(finishedArray.getJSONObject(i).getString("finishCatName"))){
                   // The stored entry is dropped only if its day is lower than the current
                   // "dateClicked". For example, stored {pack, 3} with dateClicked 4 becomes a
                   // single {pack, 4} after the append below. With dateClicked 3 the old entry
                   // stays and a second {pack, 3} is added; the reading loop takes the largest
                   // day, so both entries give the same result.
                   if(finishedArray.getJSONObject(i).getInt("finishDay") < prefs.getInt("dateClicked", 555))
                       finishedArray.remove(i);

                    break;
                }
            }

            // The new entry is built whether or not an old one was removed. A missing
            // "dateClicked" stores day 0 here, whereas the comparison above uses 555 as its
            // default.
            finishedObject.put("finishCatName" , packName);
            finishedObject.put("finishDay" ,prefs.getInt("dateClicked",0));

            // Putting at index length() appends the new entry to the end of the list.
            finishedArray.put(finishedArray.length() , finishedObject);

            prefs.edit().putString("finishedData" , finishedArray.toString()).apply();

        }   catch (Exception e)   {

            Log.d("finishedData" , "error: "+e.getMessage());
            e.printStackTrace();
        }

        Log.d("dataMetVa" , "total met value: "+ prefs.getFloat("metValueSum" , 0) + " , total workout time: "+ prefs.getLong("totalWorkoutTime" , 0));

        TextView calorieBurned = findViewById(animedrawing.tutorial.stepbystep.R.id.caloriesBurned);
        TextView minTotal = findViewById(animedrawing.tutorial.stepbystep.R.id.minTotal);
        TextView totalWorkoutTime = findViewById(animedrawing.tutorial.stepbystep.R.id.totalWorkoutTime);
        finishLayout = findViewById(R.id.finishLayout);
        doneCardView = findViewById(animedrawing.tutorial.stepbystep.R.id.doneCardView);
        shareCardView = findViewById(R.id.shareCardView);

        //Hide calorie and min total if language is not English
        LinearLayout totalCalorieLayout = findViewById(R.id.totalCalorieLayout);
        LinearLayout totalTimeLayout = findViewById(R.id.totalTimeLayout);
        String language = Locale.getDefault().getLanguage();

        // Only the two layouts are hidden. The text views inside are still filled below, so
        // switching back to English shows correct values.
        if( !language.equals("en") ){
            totalCalorieLayout.setVisibility(View.GONE);
            totalTimeLayout.setVisibility(View.GONE);
        }

        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance and finishes the
        // activities above it, this one included. The "fromNotification" extra goes with it.
        doneCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ExerciseFinishActivity.this, MainActivity.class);
                intent.putExtra("fromNotification",true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });

        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the permission is missing, the request is made with code 12, and
                // shareImage runs once it is answered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission( ExerciseFinishActivity.this  , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(ExerciseFinishActivity.this , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);


                }   else    {

                    shareImage();

                }


            }
        });

        try {
            // The stored total is in seconds. Under 60 it is shown as seconds, for example 45
            // gives "45" and "Sec ...". From 60 upward it is whole minutes by integer division,
            // for example 125 gives "2" and "Min ...", dropping the 5 leftover seconds.
            if(prefs.getLong("totalWorkoutTime" , 0)<60){

                totalWorkoutTime.setText(prefs.getLong("totalWorkoutTime" , 0) + "");
                minTotal.setText("Sec " + getResources().getString(animedrawing.tutorial.stepbystep.R.string.total));

            } else {

                 long minute = prefs.getLong("totalWorkoutTime", 0) / 60;

                 totalWorkoutTime.setText(minute + "");
                 minTotal.setText("Min " + getResources().getString(animedrawing.tutorial.stepbystep.R.string.total));

            }

            // Math.round on a float gives an int, for example a metValueSum of 12.6 shows as "13".
            calorieBurned.setText(Math.round(prefs.getFloat("metValueSum" , 0)) + "");

        } catch (Resources.NotFoundException e) {

            e.printStackTrace();

        }

        konfettiView =  findViewById(R.id.viewKonfetti);

        tts=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {

                // The device language is looked up in languageCodes, for example "de" is at index
                // 1 and gives Locale.GERMAN. Any language not in the list, English included, falls
                // back to Locale.UK.
                if (Arrays.asList( languageCodes ).contains(Locale.getDefault().getLanguage())) {
                    tts.setLanguage( locales[ Arrays.asList( languageCodes ).indexOf(Locale.getDefault().getLanguage())] );
                } else {
                    tts.setLanguage(Locale.UK);
                }

                Log.d("tts" , "status id : "+ status +" success id : "+ TextToSpeech.SUCCESS);

                // The progress listener is attached only when the engine starts successfully, and
                // its three callbacks do nothing.
                if (status == TextToSpeech.SUCCESS){

                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
                    {
                        @Override
                        public void onStart(String utteranceId)
                        {
                        }

                        @Override
                        public void onDone(String utteranceId)
                        {
                        }

                        @Override
                        public void onError(String utteranceId)
                        {
                        }
                    });


                }


            }
        });

        try {

            // Each day has a number text and a tick image. Ticking a day hides its text and shows
            // its tick; days left unticked keep the layout's default visibility.
            TextView daySevenText = findViewById(R.id.daySevenText);
            TextView dayOneText = findViewById(R.id.dayOneText);
            TextView dayTwoText = findViewById(R.id.dayTwoText);
            TextView dayThreeText = findViewById(R.id.dayThreeText);
            TextView dayFourText = findViewById(R.id.dayFourText);
            TextView dayFiveText = findViewById(R.id.dayFiveText);
            TextView daySixText = findViewById(R.id.daySixText);

            ImageView daySevenTick = findViewById(R.id.daySevenTick);
            ImageView dayOneTick = findViewById(R.id.dayOneTick);
            ImageView dayTwoTick = findViewById(R.id.dayTwoTick);
            ImageView dayThreeTick = findViewById(R.id.dayThreeTick);
            ImageView dayFourTick = findViewById(R.id.dayFourTick);
            ImageView dayFiveTick = findViewById(R.id.dayFiveTick);
            ImageView daySixTick = findViewById(R.id.daySixTick);



            // Reads the list saved above. An empty value leaves every day unticked and keeps the
            // plain pack title.
            if(!prefs.getString("finishedData", "").equals("")){

                // An entry without "finishCatName" makes getString throw JSONException in the loop
                // below. The catch at the end then skips both the ticks and the week title.
                JSONArray finishedArray = new JSONArray(prefs.getString("finishedData", ""));
                int lastDay = 1 ;

                for( int i=0 ; i<finishedArray.length() ; i++)
                {
                    // Like the update above, this uses an exact name match. "finishDay + 1 >
                    // lastDay" means finishDay >= lastDay, so lastDay ends as the largest
                    // matching day, but never below 1. For example, stored days 3 and 9 give 9.
                    if( finishedArray.getJSONObject(i).getString("finishCatName").equals(packName) && finishedArray.getJSONObject(i).getInt("finishDay") + 1 > lastDay){
                        // Only matching entries that pass the test update lastDay, so entries for
                        // other packs never change it.
                        lastDay = finishedArray.getJSONObject(i).getInt("finishDay");
                    }
                }

                // lastDay is at least 1, so the remainder is always 0 to 6 and default is never
                // taken. Remainder n ticks the first n days, and 0 ticks all seven. Day 9 gives 2
                // (days one and two ticked); day 7 gives 0 (all seven).
                switch (lastDay % 7)
                {
                    case 0:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);
                        daySevenText.setVisibility(View.GONE);
                        daySevenTick.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);

                        break;
                    case 2:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);

                        break;
                    case 3:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);


                        break;
                    case 4:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);

                        break;
                    case 5:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);

                        break;
                    case 6:
                        dayOneText.setVisibility(View.GONE);
                        dayOneTick.setVisibility(View.VISIBLE);
                        dayTwoText.setVisibility(View.GONE);
                        dayTwoTick.setVisibility(View.VISIBLE);
                        dayThreeText.setVisibility(View.GONE);
                        dayThreeTick.setVisibility(View.VISIBLE);
                        dayFourText.setVisibility(View.GONE);
                        dayFourTick.setVisibility(View.VISIBLE);
                        dayFiveText.setVisibility(View.GONE);
                        dayFiveTick.setVisibility(View.VISIBLE);
                        daySixText.setVisibility(View.GONE);
                        daySixTick.setVisibility(View.VISIBLE);


                        break;
                    default:
                        break;

                }

                // With a null packName the loop above never matches, because equals(null) is
                // false. lastDay then stays 1 and one day is ticked, but the title is left alone.
                if(packName!=null){
                    // Days 1-7 are week 1 and days 8-14 week 2: day 7 gives 1, day 9 gives 2. This
                    // replaces the plain pack name set earlier.
                    int currentWeek = ((lastDay - 1) / 7) + 1;
                    title.setText(packName + " week " + currentWeek);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Emits 300 particles per second for 3000 ms from a strip 50 px above the screen that
        // reaches 50 px past both side edges. Each particle moves at an angle between 200 and 359
        // degrees and fades out within 3000 ms.
        konfettiView.build()
                .addColors(getResources().getColor(animedrawing.tutorial.stepbystep.R.color.pop_up_color_one), getResources().getColor(animedrawing.tutorial.stepbystep.R.color.pop_up_color_two), getResources().getColor(animedrawing.tutorial.stepbystep.R.color.pop_up_color_three))
                .setDirection(200d, 359d)
                .setSpeed(3f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(3000L)
                .addShapes(nl.dionsegijn.konfetti.models.Shape.RECT, nl.dionsegijn.konfetti.models.Shape.CIRCLE)
                .addSizes(new nl.dionsegijn.konfetti.models.Size(12, 5f))
                .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f, -50f, -50f)
                .streamFor(300, 3000L);

        // The applause starts at once, while the music track waits 6300 ms.
        applausePlayer = MediaPlayer.create(this , animedrawing.tutorial.stepbystep.R.raw.applause);
        applausePlayer.start();

        Random random = new Random();
        int randomMusic = random.nextInt(3);

        // onStop stops only this second player; onDestroy releases both. nextInt(3) yields 0, 1 or
        // 2, one per track. It starts 6300 ms later.
        mediaPlayer = MediaPlayer.create(this , randomMusic==0 ? R.raw.day_end1 : randomMusic==1 ? R.raw.day_end2 : R.raw.day_end3 );
        // The no-argument Handler binds to the looper of the calling thread, here the main thread.
        // The runnable therefore runs on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // A destroyed screen has released the player.
                if (!isDestroyed()) {
                    mediaPlayer.start();
                }


            }
        } , 6300L);



    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The image goes to the app's own external cache, which needs no storage permission, so
        // the share goes on whatever the answer (newer Android versions never grant it).
        if (requestCode == 12) {
            // Only request code 12, the one the share button uses, triggers the share.
            shareImage();
        }
    }

    @Override
    protected void onDestroy() {

        try {

            // stop comes before release for the music player. Each player is null-checked because
            // the music player may never have been created.
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if(applausePlayer!=null){
                // release is valid in any player state, so the applause needs no stop first.
                applausePlayer.release();
            }
            if(tts!=null){
                // Frees the speech engine bound in onCreate.
                tts.shutdown();
            }


        }   catch(Exception e)   {
            // An exception thrown by a player or the speech engine is only logged, so
            // super.onDestroy still runs.
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {

        try {

            // Only the delayed music is stopped when the screen leaves view; the applause is not
            // stopped here.
            if(mediaPlayer!=null){
                mediaPlayer.stop();
            }


        }   catch(Exception e)   {
            e.printStackTrace();
        }

        super.onStop();
    }

    /**
     * Runs from the share button, or from onRequestPermissionsResult after a permission request.
     * It hides both buttons, renders finishLayout to a file in the external cache, and offers that
     * file with a text link through a chooser. Afterwards it shows the buttons again, whatever
     * happened in between.
     */
    public void shareImage(){

        File imageToShare = null;

        try {

            // The buttons are made invisible first so that the drawing below leaves them out of
            // the captured image.
            doneCardView.setVisibility(View.INVISIBLE);
            shareCardView.setVisibility(View.INVISIBLE);

        }   catch(Exception e)   {
            e.printStackTrace();

        }

        try {

            Bitmap bitmap = captureView(finishLayout);

            File file = new File(this.getExternalCacheDir(),"my_images/");
            file.mkdirs();
            // The same file name is used on every share, so each capture overwrites the previous
            // one.
            imageToShare = new File(file, "Image_123.png");
            FileOutputStream outputStream = new FileOutputStream(imageToShare);

            try{

                if (bitmap != null) {
                    // Quality 100 is the highest compression setting. If bitmap is null nothing is
                    // written, and an empty file is still shared.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
                }

                outputStream.flush();
                outputStream.close();

                imageToShare.setReadable(true,false);
                Log.d("shareimage" , "bitmap set");

            }   catch(Exception e)   {
                Log.d("shareimage" , "bitmap error " + e.getMessage());
                // A broken image is not shared: the stream is closed and the outer catch ends here.
                outputStream.close();
                throw e;
            }

            try {

                String shareText = getResources().getString(animedrawing.tutorial.stepbystep.R.string.take_a_look_at) + " "
                        + getResources().getString(animedrawing.tutorial.stepbystep.R.string.app_name);

                // The text becomes "take a look at" plus the app name, then link_start with the
                // package name appended directly, with no space between them.
                shareText = shareText + " " + getResources().getString(animedrawing.tutorial.stepbystep.R.string.link_start);
                shareText = shareText + getPackageName();

                // The authority must match a FileProvider declared for this app, and its path
                // settings must cover the cache folder. Otherwise getUriForFile throws
                // IllegalArgumentException, which the outer catch logs, and no share happens.
                Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".my.package.name.provider", imageToShare);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                // Grants the receiving app read access to the content URI, so it can open the file
                // without any storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // The chooser lets the user pick the target app each time, titled "Share via".
                startActivity(Intent.createChooser(intent, "Share via"));

            } catch (Resources.NotFoundException e) {

                e.printStackTrace();
            }

        }   catch (Exception e)   {

            // Errors from capture, file writing and URI creation are logged here, and the share is
            // skipped.
            e.printStackTrace();
        }

        try {

            // Runs after both outcomes, so a failed share still leaves the buttons usable.
            doneCardView.setVisibility(View.VISIBLE);
            shareCardView.setVisibility(View.VISIBLE);

        }   catch(Exception e)   {
            e.printStackTrace();
        }

    }

}
