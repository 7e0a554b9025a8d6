/*
 * Shows audio items for one of twelve category buttons. Each category is fetched from the server
 * once and cached in static lists and flags on SplashActivity. A tap highlights the chosen button
 * through setButton. It then either reshuffles the cached list or calls audioService, which clears
 * the list, posts the category name, parses the "data" array into AudioDetails items, shuffles
 * them and installs a new RingtoneAdapter. A category's loaded flag is set only after a successful
 * parse, so a failed request leaves it false and the next tap fetches again. Love is selected on
 * start, and pausing the screen cancels PRDownloader downloads.
 */
package com.pelbeno.vidplay.Ringtone;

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
import com.pelbeno.vidplay.Adapter.RingtoneAdapter;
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

public class RingtoneActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    /**
     * llCategory is the container of the category buttons, and each other layout is one category;
     * setButton walks llCategory's children to size and highlight them.
     */
    private LinearLayout llCategory, llLove, llSad, llFriendship, llKrishna, llFestival, llEnglish, llMahadev,
            llTelugu, llTamil, llMalayalam, llBhojpuri, llBalaji;
    private RecyclerView rvAudioData;
    private LinearLayoutManager linearLayoutManager;
    private RingtoneAdapter ringtoneAdapter;

    /**
     * Holds the most recent callback passed to audioService.
     */
    ServiceDataLoaded listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone);

        activity = this;
        Methods.toolbar(activity, activity.getResources().getString(R.string.selectSong));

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

        // llCategory itself gets no listener; only the twelve category layouts route to onClick.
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

        // A simulated tap, so that Love is highlighted and loaded through the same onClick path as
        // a user tap.
        llLove.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLove:

                // The highlight is applied before loading, so the button changes even while the
                // request is still running.
                setButton(llLove);

                // A cached list is reshuffled in place on every tap, so the shared static list
                // itself changes order each time the category is shown.
                if (SplashActivity.isSongLoveLoaded) {
                    Collections.shuffle(SplashActivity.songLove);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songLove);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    // The callback runs only after a successful parse and marks the category as
                    // loaded, so later taps skip the network.
                    audioService("Love", SplashActivity.songLove, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongLoveLoaded = true;
                        }
                    });
                }
                break;

            // Same cached-or-fetch path as Love, using the "Sad" category, its list and its flag.
            case R.id.llSad:

                setButton(llSad);

                if (SplashActivity.isSongSadLoaded) {
                    Collections.shuffle(SplashActivity.songSad);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songSad);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Sad", SplashActivity.songSad, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongSadLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Friendship" category, list and flag.
            case R.id.llFriendship:

                setButton(llFriendship);

                if (SplashActivity.isSongFriendshipLoaded) {
                    Collections.shuffle(SplashActivity.songFriendship);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songFriendship);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Friendship", SplashActivity.songFriendship, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongFriendshipLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Krishna" category, list and flag.
            case R.id.llKrishna:

                setButton(llKrishna);

                if (SplashActivity.isSongKrishnaLoaded) {
                    Collections.shuffle(SplashActivity.songKrishna);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songKrishna);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Krishna", SplashActivity.songKrishna, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongKrishnaLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Festival" category, list and flag.
            case R.id.llFestival:

                setButton(llFestival);

                if (SplashActivity.isSongFestivalLoaded) {
                    Collections.shuffle(SplashActivity.songFestival);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songFestival);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Festival", SplashActivity.songFestival, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongFestivalLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "English" category, list and flag.
            case R.id.llEnglish:

                setButton(llEnglish);

                if (SplashActivity.isSongEnglishLoaded) {
                    Collections.shuffle(SplashActivity.songEnglish);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songEnglish);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("English", SplashActivity.songEnglish, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongEnglishLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Mahadev" category, list and flag.
            case R.id.llMahadev:

                setButton(llMahadev);

                if (SplashActivity.isSongMahadevLoaded) {
                    Collections.shuffle(SplashActivity.songMahadev);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songMahadev);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Mahadev", SplashActivity.songMahadev, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongMahadevLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Telugu" category, list and flag.
            case R.id.llTelugu:

                setButton(llTelugu);

                if (SplashActivity.isSongTeluguLoaded) {
                    Collections.shuffle(SplashActivity.songTelugu);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songTelugu);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Telugu", SplashActivity.songTelugu, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongTeluguLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Tamil" category, list and flag.
            case R.id.llTamil:

                setButton(llTamil);

                if (SplashActivity.isSongTamilLoaded) {
                    Collections.shuffle(SplashActivity.songTamil);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songTamil);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Tamil", SplashActivity.songTamil, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongTamilLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Malayalam" category, list and flag.
            case R.id.llMalayalam:

                setButton(llMalayalam);

                if (SplashActivity.isSongMalayalamLoaded) {
                    Collections.shuffle(SplashActivity.songMalayalam);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songMalayalam);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Malayalam", SplashActivity.songMalayalam, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongMalayalamLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Bhojpuri" category, list and flag.
            case R.id.llBhojpuri:

                setButton(llBhojpuri);

                if (SplashActivity.isSongBhojpuriLoaded) {
                    Collections.shuffle(SplashActivity.songBhojpuri);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songBhojpuri);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Bhojpuri", SplashActivity.songBhojpuri, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongBhojpuriLoaded = true;
                        }
                    });
                }
                break;

            // Same path with the "Balaji" category, list and flag.
            case R.id.llBalaji:

                setButton(llBalaji);

                if (SplashActivity.isSongBalajiLoaded) {
                    Collections.shuffle(SplashActivity.songBalaji);
                    ringtoneAdapter = new RingtoneAdapter(activity, SplashActivity.songBalaji);
                    rvAudioData.setAdapter(ringtoneAdapter);
                } else {
                    audioService("Balaji", SplashActivity.songBalaji, new ServiceDataLoaded() {
                        @Override
                        public void onDataLoaded() {
                            SplashActivity.isSongBalajiLoaded = true;
                        }
                    });
                }
                break;
        }
    }

    /**
     * Callback that audioService invokes once a category's items have been parsed and shown.
     */
    public interface ServiceDataLoaded {
        void onDataLoaded();
    }

    /**
     * Puts all the ringtones data from the REST api to the list
     *
     * @param cat      Category of the ringtone
     * @param results  List to insert ringtones into
     * @param listener to indicate that loading is completed
     */
    public void audioService(String cat, ArrayList<AudioDetails> results, ServiceDataLoaded listener) {
        this.listener = listener;

        // Clearing first means a repeated fetch does not append to older items; if the request
        // fails, the list stays empty.
        results.clear();

        // The dialog is closed on every outcome: after a successful parse, in the catch, and in
        // onFailure.
        Methods.progressDialogShow(activity);

        // The call is queued asynchronously, and Retrofit delivers the result through the callback
        // on the main thread, so the adapter can be installed directly there.
        SplashActivity.retrofitInterface.postAudioApi(SplashActivity.audioApi, cat).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body, such as from a non-success HTTP status, or malformed JSON
                    // throws here and ends in the catch, which shows the server-error dialog.
                    JSONObject obj = new JSONObject(response.body().string());
                    // optJSONArray returns null when "data" is missing or not an array; the
                    // length() call then throws into the catch.
                    JSONArray dataArray = obj.optJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {

                        JSONObject jsonObject = dataArray.optJSONObject(i);

                        // optString returns "" for a missing key, so these fields are never null.
                        // A non-object element makes jsonObject null and aborts the loop, leaving a
                        // partly filled list with the flag still false.
                        String id = jsonObject.optString("id");
                        String mp3 = jsonObject.optString("videourl");
                        String thumbUrl = jsonObject.optString("thumburl");
                        String videoSize = jsonObject.optString("videosize");

                        AudioDetails audioDetails = new AudioDetails();
                        audioDetails.setId(id);
                        audioDetails.setMp3(mp3);
                        audioDetails.setThumbUrl(thumbUrl);
                        audioDetails.setVideoSize(videoSize);
                        results.add(audioDetails);
                    }

                    // New items are shuffled just as cached ones are, so the first view of a
                    // category is also in random order.
                    Collections.shuffle(results);
                    ringtoneAdapter = new RingtoneAdapter(activity, results);
                    rvAudioData.setAdapter(ringtoneAdapter);

                    // Reached only when nothing above threw, so the category is marked as loaded
                    // only after its adapter is installed.
                    listener.onDataLoaded();

                    Methods.progressDialogClose();

                } catch (Exception e) {
                    // Parse and body errors end here; the loaded flag stays false, so the next tap
                    // on this category retries.
                    Methods.progressDialogClose();
                    Methods.dialogServerError(activity);
                    System.out.println("Errr...1-->" + e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures close the dialog and show the same server-error dialog without
                // touching the loaded flag.
                Methods.progressDialogClose();
                Methods.dialogServerError(activity);
                System.out.println("Errr...2-->" + t.toString());
            }
        });
    }

    /**
     * Sets width to the button and background to all except selected one
     *
     * @param linearLayout Selected button
     */
    public void setButton(LinearLayout linearLayout) {

        // Each button is sized from the screen width; on a 1080 px wide screen, 1080 / 3.5 =
        // 308.57, cast to 308 px, so about three and a half buttons fit across.
        int width = getResources().getDisplayMetrics().widthPixels;

        for (int i = 0; i < llCategory.getChildCount(); i++) {

            View child = llCategory.getChildAt(i);

            // Only LinearLayout children are sized and styled; any other child of llCategory is
            // left as it is.
            if (child instanceof LinearLayout) {

                child.getLayoutParams().width = (int) (width / 3.5);

                // The first child of every category layout must be a TextView, because it is cast
                // without a check.
                if (child == linearLayout) {
                    child.setBackground(getResources().getDrawable(R.drawable.ic_button));

                    ((TextView) ((LinearLayout) child).getChildAt(0)).setTextColor(getResources().getColor(R.color.white));

                } else {
                    child.setBackground(getResources().getDrawable(R.drawable.ic_button_null));

                    ((TextView) ((LinearLayout) child).getChildAt(0)).setTextColor(getResources().getColor(R.color.black));

                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels all PRDownloader downloads whenever this screen is paused.
        PRDownloader.cancelAll();
    }
}
