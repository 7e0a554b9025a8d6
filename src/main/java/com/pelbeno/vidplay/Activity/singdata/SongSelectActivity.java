/*
 * Screen that lets the user pick one of twelve audio categories from a row of buttons and lists
 * that category's items in a RecyclerView. A tap highlights the chosen button through setButton.
 * It then either reshuffles and shows the list already cached in SplashActivity's statics or,
 * while the matching loaded flag is false, calls audioService to fetch it. audioService clears and
 * refills that same static list, shows it, and runs a ServiceDataLoaded callback that sets the
 * flag so later taps skip the request. Love is loaded as soon as the screen opens, and pausing the
 * screen cancels all downloads.
 */
package com.pelbeno.vidplay.Activity.singdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbeno.vidplay.Activity.SplashActivity;
import com.pelbeno.vidplay.Adapter.AudioAdapter;
import com.pelbeno.vidplay.Model.AudioDetails;
import com.pelbeno.vidplay.R;
import com.pelbeno.vidplay.Staticdat.Methods;
import com.downloader.PRDownloader;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SongSelectActivity extends AppCompatActivity implements View.OnClickListener
{

    private Activity activity;

    /**
     * The twelve category buttons share this activity as click listener; setButton only highlights
     * a button that is a direct child of llCategory.
     */
    private LinearLayout llCategory,llLove,llSad,llFriendship,llKrishna,llFestival,llEnglish,llMahadev,llTelugu,llTamil,llMalayalam,llBhojpuri,llBalaji;
    private RecyclerView rvAudioData;
    private LinearLayoutManager linearLayoutManager;
    private AudioAdapter audioAdapter;
    
    /**
     * Set by audioService to the latest callback it was given; the response handler calls the
     * captured parameter, not this field, so overlapping requests each set their own flag.
     */
    ServiceDataLoaded listener;
    /**
     * Callback that audioService invokes once a fetched list has been parsed, shuffled and shown;
     * each caller uses it to set its category's loaded flag.
     */
    public interface ServiceDataLoaded
    {
        public void onDataLoaded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_select);

        activity = SongSelectActivity.this;

        Methods.toolbar(activity,getResources().getString(R.string.selectSong));

        llCategory = findViewById(R.id.llCategory);
        llLove = findViewById(R.id.llLove);
        llSad = findViewById(R.id.llSad);
        llFriendship = findViewById(R.id.llFriendship);
        llKrishna = findViewById(R.id.llKrishna);
        llFestival = findViewById(R.id.llFestival);
        llEnglish = findViewById(R.id.llEnglish);
        llMahadev = findViewById(R.id.llMahadev);
        llTelugu = findViewById(R.id.llTelugu);
        llTamil = findViewById(R.id.llTamil);
        llMalayalam = findViewById(R.id.llMalayalam);
        llBhojpuri = findViewById(R.id.llBhojpuri);
        llBalaji = findViewById(R.id.llBalaji);

        rvAudioData = findViewById(R.id.rvAudioData);

        // llCategory itself gets no listener, so only the twelve buttons reach onClick.
        llLove.setOnClickListener(this);
        llSad.setOnClickListener(this);
        llFriendship.setOnClickListener(this);
        llKrishna.setOnClickListener(this);
        llFestival.setOnClickListener(this);
        llEnglish.setOnClickListener(this);
        llMahadev.setOnClickListener(this);
        llTelugu.setOnClickListener(this);
        llTamil.setOnClickListener(this);
        llMalayalam.setOnClickListener(this);
        llBhojpuri.setOnClickListener(this);
        llBalaji.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(activity);
        rvAudioData.setLayoutManager(linearLayoutManager);

        // Simulates a tap so the screen opens on Love; it must come after the listeners are
        // registered, or onClick would not run.
        llLove.performClick();
    }

    @Override
    public void onClick(View v) 
    {
        // Every case follows one pattern: highlight the button, then reuse the cached static list
        // or fetch it. The string passed to audioService is the category value the server
        // receives, for example "Love" for llLove.
        switch (v.getId())
        {
            case R.id.llLove:
                setButton(llLove);

                // Cached path: the shuffle reorders the shared static list in place, so each
                // return visit shows a new order and any other holder of the list sees it too; no
                // request is made.
                if(SplashActivity.isSongLoveLoaded)
                {
                    Collections.shuffle(SplashActivity.songLove);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songLove);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    // Uncached path: the flag is set only inside the callback, which audioService
                    // calls after a successful parse, so a failed request leaves it false and the
                    // next tap retries.
                    audioService("Love",SplashActivity.songLove, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongLoveLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llTelugu:
                setButton(llTelugu);

                if(SplashActivity.isSongTeluguLoaded)
                {
                    Collections.shuffle(SplashActivity.songTelugu);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songTelugu);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Telugu",SplashActivity.songTelugu, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongTeluguLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llSad:
                setButton(llSad);

                if(SplashActivity.isSongSadLoaded)
                {
                    Collections.shuffle(SplashActivity.songSad);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songSad);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Sad",SplashActivity.songSad, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongSadLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llBhojpuri:
                setButton(llBhojpuri);

                if(SplashActivity.isSongBhojpuriLoaded)
                {
                    Collections.shuffle(SplashActivity.songBhojpuri);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songBhojpuri);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Bhojpuri",SplashActivity.songBhojpuri, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongBhojpuriLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llKrishna:
                setButton(llKrishna);

                if(SplashActivity.isSongKrishnaLoaded)
                {
                    Collections.shuffle(SplashActivity.songKrishna);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songKrishna);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Krishna",SplashActivity.songKrishna, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongKrishnaLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llTamil:
                setButton(llTamil);

                if(SplashActivity.isSongTamilLoaded)
                {
                    Collections.shuffle(SplashActivity.songTamil);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songTamil);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Tamil",SplashActivity.songTamil, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongTamilLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llMahadev:
                setButton(llMahadev);

                if(SplashActivity.isSongMahadevLoaded)
                {
                    Collections.shuffle(SplashActivity.songMahadev);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songMahadev);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Mahadev",SplashActivity.songMahadev, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongMahadevLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llFestival:
                setButton(llFestival);

                if(SplashActivity.isSongFestivalLoaded)
                {
                    Collections.shuffle(SplashActivity.songFestival);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songFestival);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Festival",SplashActivity.songFestival, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongFestivalLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llBalaji:
                setButton(llBalaji);

                if(SplashActivity.isSongBalajiLoaded)
                {
                    Collections.shuffle(SplashActivity.songBalaji);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songBalaji);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Balaji",SplashActivity.songBalaji, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongBalajiLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llMalayalam:
                setButton(llMalayalam);

                if(SplashActivity.isSongMalayalamLoaded)
                {
                    Collections.shuffle(SplashActivity.songMalayalam);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songMalayalam);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Malayalam",SplashActivity.songMalayalam, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongMalayalamLoaded = true;
                        }
                    });
                }
                break;

            case R.id.llFriendship:
                setButton(llFriendship);

                if(SplashActivity.isSongFriendshipLoaded)
                {
                    Collections.shuffle(SplashActivity.songFriendship);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songFriendship);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("Friendship",SplashActivity.songFriendship, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongFriendshipLoaded = true;
                        }
                    });
                }
                break;

            // A view id that matches no case falls through the switch and leaves the list
            // unchanged.
            case R.id.llEnglish:
                setButton(llEnglish);

                if(SplashActivity.isSongEnglishLoaded)
                {
                    Collections.shuffle(SplashActivity.songEnglish);
                    audioAdapter = new AudioAdapter(activity,SplashActivity.songEnglish);
                    rvAudioData.setAdapter(audioAdapter);
                }else
                {
                    audioService("English",SplashActivity.songEnglish, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongEnglishLoaded = true;
                        }
                    });
                }
                break;
        }
    }

    /**
     * Fetches one category and shows it. list is the static cache that gets cleared and refilled,
     * and serviceDataLoaded runs only on success. The request is asynchronous: the method returns
     * right after enqueueing, and the progress dialog stays open until one of the callbacks closes
     * it.
     */
    public void audioService(String category, final ArrayList<AudioDetails> list, final ServiceDataLoaded serviceDataLoaded)
    {
        this.listener = serviceDataLoaded;

        // Clearing first means a refetch replaces the list instead of appending a second copy of
        // each item; it also leaves the cached list empty while the request is in flight.
        list.clear();
        Methods.progressDialogShow(activity);
        // Retrofit on Android delivers these callbacks on the main thread by default, which is
        // what lets onResponse set the adapter directly.
        SplashActivity.retrofitInterface.postAudioApi(SplashActivity.audioApi,category).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                try
                {
                    // For a non-2xx status body() returns null, so the NullPointerException lands
                    // in the catch below and the server error dialog is shown; malformed JSON ends
                    // the same way.
                    JSONObject object = new JSONObject(response.body().string());
                    // optJSONArray yields null when "data" is missing or not an array, which fails
                    // at length() and goes to the catch; an empty array gives an empty list that
                    // is still shown and marked loaded.
                    JSONArray dataArray = object.optJSONArray("data");

                    for(int i=0;i<dataArray.length();i++)
                    {
                        JSONObject jsonObject = dataArray.optJSONObject(i);

                        // optString returns an empty string for a missing key, so an item with
                        // absent fields is still added. The "videourl" value is what gets stored
                        // through setMp3.
                        String id = jsonObject.optString("id");
                        String videoUrl = jsonObject.optString("videourl");
                        String thumbUrl = jsonObject.optString("thumburl");
                        String videoSize = jsonObject.optString("videosize");

                        AudioDetails audioDetails = new AudioDetails();
                        audioDetails.setId(id);
                        audioDetails.setMp3(videoUrl);
                        audioDetails.setThumbUrl(thumbUrl);
                        audioDetails.setVideoSize(videoSize);

                        list.add(audioDetails);
                    }
                    // The shuffle runs only after the whole response is parsed, so even the first
                    // display is in random order.
                    Collections.shuffle(list);
                    audioAdapter = new AudioAdapter(activity,list);
                    rvAudioData.setAdapter(audioAdapter);

                    // The flag is set before the dialog closes. If an exception stops the loop
                    // partway, this line is never reached, so a partly filled list stays unflagged
                    // and is cleared on the next fetch.
                    serviceDataLoaded.onDataLoaded();
                    Methods.progressDialogClose();

                }catch (Exception e)
                {
                    Methods.progressDialogClose();
                    Methods.dialogServerError(activity);
                    System.out.println("Errr...1-->"+e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network or conversion failure the list stays cleared and the flag stays
                // false, so the next tap on this category fetches again.
                Methods.progressDialogClose();
                Methods.dialogServerError(activity);
                System.out.println("Errr...2-->"+t.toString());
            }
        });
    }

    /**
     * Restyles every LinearLayout child of llCategory and leaves children of other types alone.
     * Each styled child must have a TextView as its first child, or the cast below throws
     * ClassCastException.
     */
    public void setButton(LinearLayout btn)
    {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        for(int i=0;i<llCategory.getChildCount();i++)
        {
            View view = llCategory.getChildAt(i);
            if(view instanceof LinearLayout)
            {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Every button gets the same width, a fraction of the screen: on a 1080 px wide
                // screen 1080/3.5 is 308.57, which the int cast truncates to 308.
                layoutParams.width = (int) (screenWidth/3.5);

                // Only the child identical to btn gets the filled background and white text; all
                // others are reset to the plain background and black text, so exactly one button
                // looks selected.
                if(view == btn)
                {
                    view.setBackground(getResources().getDrawable(R.drawable.ic_button));
                    ((TextView) (((LinearLayout)view).getChildAt(0))).setTextColor(getResources().getColor(R.color.white));

                }else
                {
                    view.setBackground(getResources().getDrawable(R.drawable.ic_button_null));
                    ((TextView) (((LinearLayout)view).getChildAt(0))).setTextColor(getResources().getColor(R.color.black));
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels every PRDownloader request whenever the screen is paused, including when another
        // activity covers it, so no download keeps running after leaving this screen.
        PRDownloader.cancelAll();
    }
}
