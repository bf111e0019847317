/*
 * Shows a grid of the app's saved GIFs or MP4s, picked by the "extention" intent extra, along with
 * a native ad and an interstitial. onCreate starts ad loading and a LoadGalleryTask. The task's
 * background step fills the shared path list from the app-named folder on external storage, and
 * its UI-thread step hands that same list to a TextimageAdapter. Tapping a cell records its
 * position and opens a GIF or video viewer for a result, sometimes after an interstitial. When the
 * viewer returns RESULT_OK, the recorded position is removed from the adapter and so from the path
 * list.
 */
package animation.textwiz.panchdev.videomaker.introtext;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import animation.textwiz.panchdev.videomaker.R;
import animation.textwiz.panchdev.videomaker.ads.Const;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextMyImageActivity extends AppCompatActivity{

    TextView textView1;
    GridView gridView;
    Context context;
    /**
     * Filled on a background thread by getFromSdcard and then shared with the adapter, which
     * removes entries from this same list.
     */
    ArrayList<String> path = new ArrayList<>();
    /**
     * Static, so the raw folder listing is shared by every instance of the activity.
     */
    static File[] listFile;
    String extention;
    private TextimageAdapter imageAdapter;
    /**
     * Position of the tapped cell, or -1 when no viewer result is pending. onActivityResult acts
     * only when it is set.
     */
    int pos = -1;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes, 111 for the GIF viewer and 112 for the video viewer, remove the
        // tapped item. Resetting pos stops a later result from removing another one.
        if ((resultCode == RESULT_OK) && (pos != -1)) {
            switch (requestCode) {
                case 111:
                    imageAdapter.deleteData(pos);
                    pos = -1;
                    break;
                case 112:
                    imageAdapter.deleteData(pos);
                    pos = -1;
                    break;
            }
        }
    }

    private void showNativeAd() {
        // Loads the native ad asynchronously. Its views are built only in onAdLoaded, so nothing
        // is added to the layout if loading fails.
        nativeAd = new NativeAd(this, Const.fb_Native);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(TextMyImageActivity.this);
                // Inflated without attaching and then added explicitly, so the ad layout joins the
                // container's children.
                adView = (LinearLayout) inflater.inflate(R.layout.native120, nativeAdContainer, false);
                nativeAdContainer.addView(adView);
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(TextMyImageActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button are passed as clickable views for
                // the ad.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }


    @Override
    public void onDestroy() {
        // Both ads are released before super.onDestroy(), and each is checked for null first.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_image);

        showNativeAd();
        interstitialAd = new InterstitialAd(this, Const.fb_Interstitial);
        interstitialAd.loadAd();
        Bundle extras = getIntent().getExtras();
        // Expects "gif" or "mp4". Any other value leaves the title unchanged and collects no
        // files.
        this.extention = extras.getString("extention");
        this.textView1 = (TextView) findViewById(R.id.textView1);
        if (this.extention.equals("gif")) {
            this.textView1.setText("Gif Gallery");
        } else if (this.extention.equals("mp4")) {
            this.textView1.setText("Video Gallery");
        }
        this.gridView = (GridView) findViewById(R.id.gallryGridView);
        findViewById(R.id.gridbackimageView1).setOnClickListener(new GridImgBackClick());
        // From Honeycomb on, AsyncTask runs tasks serially by default, so the thread pool executor
        // is requested explicitly. Older versions already run tasks in parallel with execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadGalleryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadGalleryTask().execute();
        }

    }

    /**
     * Only files directly inside the folder are checked, matched by whether the absolute path
     * contains ".gif" or ".mp4" anywhere, so "clip.mp4.tmp" would also be listed as a video.
     */
    public void getFromSdcard() {
        File file = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        // A missing folder, or a path that is not a directory, leaves path empty and the grid
        // shows no cells.
        if (file.isDirectory()) {
            // File.listFiles() gives no guaranteed order, and the grid follows this order. It gives
            // null for a folder that can't be listed, which leaves the grid empty.
            listFile = file.listFiles();
            if (listFile == null) return;
            for (File galleryFile : listFile) {
                if (this.extention.equals("gif")) {
                    if (galleryFile.getAbsoluteFile().toString().contains(".gif")) {
                        this.path.add(galleryFile.getAbsolutePath());
                    }
                } else if (this.extention.equals("mp4") && galleryFile.getAbsoluteFile().toString().contains(".mp4")) {
                    this.path.add(galleryFile.getAbsolutePath());
                }
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    class GridImgBackClick implements View.OnClickListener {
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class GridClick implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            pos = position;
            // Even positions (0, 2, 4, ...) try the interstitial first, and odd positions open the
            // viewer directly.
            if (pos % 2 == 0) {
                if (interstitialAd.isAdLoaded()) {
                    // A new listener is set on each such tap and captures this position, so the
                    // viewer for that cell opens only after the ad is dismissed.
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            // Loading the next ad here lets a later even tap show one again.
                            interstitialAd.loadAd();
                            if (extention.equals("gif")) {
                                // The tapped path is passed with "show" set to true, and the
                                // request code tells onActivityResult which viewer answered.
                                startActivityForResult(new Intent(getApplicationContext(), TextShowGifActivity.class).putExtra("path", path.get(position)).putExtra("show", true), 111);
                            } else if (extention.equals("mp4")) {
                                startActivityForResult(new Intent(getApplicationContext(), TextShowVideoActivity.class).putExtra("path", path.get(position)).putExtra("show", true), 112);

                            }
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    interstitialAd.show();
                } else if (extention.equals("gif")) {
                    startActivityForResult(new Intent(getApplicationContext(), TextShowGifActivity.class).putExtra("path", path.get(position)).putExtra("show", true), 111);
                } else if (extention.equals("mp4")) {
                    startActivityForResult(new Intent(getApplicationContext(), TextShowVideoActivity.class).putExtra("path", path.get(position)).putExtra("show", true), 112);

                }
            } else if (extention.equals("gif")) {
                startActivityForResult(new Intent(getApplicationContext(), TextShowGifActivity.class).putExtra("path", path.get(position)).putExtra("show", true), 111);
            } else if (extention.equals("mp4")) {
                startActivityForResult(new Intent(getApplicationContext(), TextShowVideoActivity.class).putExtra("path", path.get(position)).putExtra("show", true), 112);

            }

        }

    }

    /**
     * The dialog is created in onPreExecute and dismissed in onPostExecute, both on the UI thread,
     * so it stays up for the whole folder scan.
     */
    public class LoadGalleryTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            this.pd = new ProgressDialog(TextMyImageActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            this.pd.setMessage("Please Wait...");
            this.pd.show();
        }

        protected Boolean doInBackground(Void... params) {
            getFromSdcard();
            return false;
        }

        @SuppressLint({"NewApi"})
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the adapter is built, so an empty folder simply shows
            // an empty grid.
            this.pd.dismiss();
            try {
                if (path != null && path.size() >= 0) {
                    // The adapter gets the same list object, so its deleteData also shrinks path
                    // and keeps the positions used by GridClick aligned.
                    imageAdapter = new TextimageAdapter(TextMyImageActivity.this, path, extention);
                    gridView.setAdapter(imageAdapter);
                    gridView.setOnItemClickListener(new GridClick());
                }
            } catch (Exception e) {
            }
        }
    }

}
