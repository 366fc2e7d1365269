/*
 * Prepares a partner's content before play. With a positive partner_id extra it fetches that
 * partner's data.json, bypassing the cache, saves the parsed Partner and shows its description
 * with a progress bar. If the app's assets hold a folder named after the partner id, a background
 * task copies that folder to external storage. Otherwise every image URL in the partner and in its
 * levels, maps, groups and missions is collected into urls and preloaded through the image loader.
 * Both paths end by hiding the progress views and showing the start layout, whose button finishes
 * with RESULT_OK.
 */
package com.bralarix.activities;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.handlers.OFAsyncHttpResponseHandler;
import com.bralarix.helpers.FWConfig;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Group;
import com.bralarix.models.Level;
import com.bralarix.models.Map;
import com.bralarix.models.Mission;
import com.bralarix.models.Partner;
import com.bralarix.models.Poi;
import com.bralarix.rest.FWClient;
import com.bralarix.utils.FWImageLoader;
import com.bralarix.utils.FWSimpleImageLoadingListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PrefetchImagesActivity extends OFCustomActivity{
	
	private TextView prefetchTitleTextView;
	private TextView termsAndConditionsTextView;
	private Button startPlayingButton;
	private TextView progressBarTextView;
	private LinearLayout startPlayingLayout;
	private ProgressBar progressBar;
	private ProgressBar overViewProgressBar;
	
	private FWImageLoader imageLoader;
	private int partner_id;
	private Partner partner;
	private ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Counts finished image loads, successes and failures alike; it is compared with urls.size()
	 * to detect the end.
	 */
	private int progression = 0;
	/**
	 * Request code a caller can pass when starting this activity to receive its RESULT_OK.
	 */
	public static int PREFETCH_FINISHED_REQUEST_CODE = 5324;
	private AssetManager assetManager;
	
	private View.OnClickListener termsAndConditionsOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent webview_intent = new Intent(PrefetchImagesActivity.this, WebViewActivity.class);
			// The terms page address is resolved for the current partner by FWHelper.
			webview_intent.putExtra("url", FWHelper.imageUrlForCurrentPartner("terms.html"));
			startActivity(webview_intent);
		}
	};
	
	private View.OnClickListener startPlayingOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			setResult(RESULT_OK);
			finish();
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		assetManager = getAssets();
		
		// A missing extra gives 0, which skips the request in onCreate and leaves the screen
		// without progress.
		partner_id = getIntent().getIntExtra("partner_id", 0);
		// Clears the partner held by FWHelper before this partner's data is fetched.
		FWHelper.helper().partner = null;
		
		setContentView(R.layout.prefetch_view);
		overViewProgressBar = (ProgressBar) findViewById(R.id.overview_progress_bar);
		prefetchTitleTextView = (TextView) findViewById(R.id.prefetch_title_text_view);
		prefetchTitleTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		progressBar = (ProgressBar) findViewById(R.id.prefetch_progress_bar);
		progressBarTextView = (TextView) findViewById(R.id.prefetch_progress_bar_text_view);
		progressBarTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		startPlayingLayout = (LinearLayout) findViewById(R.id.prefetch_startPlaying_linearLayout);
		termsAndConditionsTextView = (TextView) findViewById(R.id.prefetch_terms_and_conditions_text_view);
		termsAndConditionsTextView.setTypeface(FWHelper.MIKADO_REGULAR_FONT);
		termsAndConditionsTextView.setOnClickListener(termsAndConditionsOnClickListener);
		startPlayingButton = (Button) findViewById(R.id.prefetch_start_button);
		startPlayingButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
		startPlayingButton.setOnClickListener(startPlayingOnClickListener);
		imageLoader = FWImageLoader.getInstance();
		if(partner_id > 0){
			GETRequest();
		}
	}
	
	
	/**
	 * Fetches the partner data, saves it to the settings and then starts
	 * prefetching its images.
	 */
	private void GETRequest() {
		
		// For partner 12 the path is "12/data.json". Only onSuccess is overridden, so only a
		// successful response goes on to didParseResponse.
		FWClient.get(partner_id + "/data.json", null, FWClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, new OFAsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				partner = new Gson().fromJson(response, Partner.class);
				// Saved before didParseResponse, which starts the prefetch.
				FWHelper.savePartnerToSettings(partner);
				didParseResponse();
			}
		});
	}
	
	private void didParseResponse(){
		prefetchTitleTextView.setText(partner.desc);
		progressBarTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		// A non-empty asset folder named after the partner id selects the copy path instead of
		// downloading.
		if (isAssetsFolderExist()) {
			try {
				// list returns names relative to the partner folder; the task puts the id prefix
				// back before copying each one.
				new CopyAssetToSDCardAsyncTask().execute(assetManager.list(String.valueOf(partner_id)));
			} catch (IOException ex) {
				Log.e("tag", "I/O Exception", ex);
			}
		}
		else{
			buildArrayUrls();
			loadImages();
		}
	}
	
	/**
	 * Adds URLs in a fixed order: partner images, then level badges, then for each map its POI
	 * images and each group's icon followed by its missions' images. Null entries are skipped, and
	 * win_pic is also skipped when empty. Duplicates are kept, and each one counts once toward the
	 * progress.
	 */
	private void buildArrayUrls(){
		if(partner.pin_image != null){
			urls.add(partner.pin_image);
		}
		if(partner.pin_done_image != null){
			urls.add(partner.pin_done_image);
		}
		
		if (partner.profile_image != null) {
			urls.add(partner.profile_image);
		}
		
		if (partner.alert_image != null) {
			urls.add(partner.alert_image);
		}
		
		if (partner.header_image != null) {
			urls.add(partner.header_image);
		}
		
		if (partner.medal_header_image != null) {
			urls.add(partner.medal_header_image);
		}
		
		if (partner.downsample_image != null) {
			urls.add(partner.downsample_image);
		}
		
		if (partner.frame_image != null) {
			urls.add(partner.frame_image);
		}
		//Levels
		if(partner.levels != null){
			for (Level l : partner.levels) {
				if (l.badge_url != null) {
					urls.add(l.badge_url);
				}
			}
		}
		
		//Maps
		if(partner.maps != null){
			for (Map map : partner.maps) {
				//POIS
				if(FWConfig.POI_ENABLED && map.pois != null){
					for (Poi p : map.pois) {
						if (p.image_url != null) {
							urls.add(p.image_url);
						}
					}
				}
				//GROUPS
				
				if(map.groups != null){
					for (Group g : map.groups) {
						if(g.icon_url != null){
							urls.add(g.icon_url);
						}
						//MISSIONS
						if(g.missions != null){
							for (Mission m : g.missions) {
								if(m.icon_url != null){
									urls.add(m.icon_url);
								}
								if(m.header_url != null){
									urls.add(m.header_url);
								}
								if(m.win_pic != null && !m.win_pic.isEmpty()){
									urls.add(m.win_pic);
								}
							}
						}
					}
				}
			}
		}
	}
	
	private void loadImages(){
		for (int i = 0; i < urls.size(); i++) {
			String url = urls.get(i);
			// Loaded with no target view, so the call only fills the loader's cache.
			imageLoader.loadImage(url, new FWSimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed image counts as done, so play is still offered.
					onLoadingComplete(imageUri, view, null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					progression++;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Integer percentage: after 3 of 8 loads, 300 / 8 gives 37.
							int percent = progression * 100 / urls.size();
							progressBar.setProgress(percent);
							progressBarTextView.setText(percent + "%");
						}
					});
					// The finished state appears once every load has completed, in whatever
					// order. With an empty list no callback runs, and the start layout never
					// appears.
					if(progression == urls.size()){
						overViewProgressBar.setVisibility(View.GONE);
						progressBar.setVisibility(View.GONE);
						progressBarTextView.setVisibility(View.GONE);
						startPlayingLayout.setVisibility(View.VISIBLE);
					}
					
				}
			});
		}
	}
	
	public boolean isAssetsFolderExist(){
		boolean result = false;
		try {
			
			// An empty folder, a missing folder and an IOException all return false.
			if(assetManager.list(String.valueOf(partner_id)).length > 0){
				result = true;
			}
		} catch (IOException e) {
		}
		
		return result;
	}
	
	public void copyFileOrDir(String path) {
		try {
			String assets[] = assetManager.list(path);
			// An empty listing is treated as a file, so a path is copied directly when it has no
			// children.
			if (assets.length == 0) {
				copyFile(path);
			} else {
				// For example, "12/maps" maps to "<external
				// storage>/BralaRix/assets_cache/12/maps".
				String fullPath = Environment.getExternalStorageDirectory() + "/BralaRix/assets_cache/" + path;
				File dir = new File(fullPath);

				if (!dir.exists())
					dir.mkdirs();
				// Recurses depth first, building each child's path from its parent's path.
				for (int i = 0; i < assets.length; ++i) {
					copyFileOrDir(path + "/" + assets[i]);
				}
			}
		} catch (IOException ex) {
			Log.e("tag", "I/O Exception", ex);
		}
	}
	 public void copyFile(String filename) {
	        InputStream in = null;
	        OutputStream out = null;
	        String newFileName = null;
	        try {
	            in = assetManager.open(filename);
	            // Mirrors the asset path under the same external cache root that copyFileOrDir
	            // uses for folders.
	            newFileName = Environment.getExternalStorageDirectory() + "/BralaRix/assets_cache/" + filename;
	            // The file's own folder may not have been made yet: nothing makes the partner's folder
	            // for the files at its top level, and Robolectric lists a folder's nested files as
	            // entries of the folder itself.
	            new File(newFileName).getParentFile().mkdirs();
	            out = new FileOutputStream(newFileName);

	            byte[] buffer = new byte[1024];
	            int read;
	            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
	            while ((read = in.read(buffer)) != -1) {
	                out.write(buffer, 0, read);
	            }
	            // Each stream is set to null after closing, so the finally block closes only a
	            // stream that an exception left open.
	            in.close();
	            in = null;
	            out.flush();
	            out.close();
	            out = null;
	        } catch (Exception e) {
	            Log.e("tag", e.getMessage());
	        } finally {
	            try {
	                if (in != null) in.close();
	                if (out != null) out.close();
	            } catch (IOException e) {
	            }
	        }

	    }
	 
	    private class CopyAssetToSDCardAsyncTask extends AsyncTask<String, Integer, Long> {
	        /**
	         * Runs off the UI thread; names holds the partner folder's top-level entries.
	         */
	        protected Long doInBackground(String... names) {
	            int count = names.length;
	            long totalSize = 0;
	            for (int i = 0; i < count; i++) {
	            	copyFileOrDir(partner_id + "/" + names[i]);
	                // The percent is published after each entry, taken from its index. With 4
	                // entries the bar shows 0, 25, 50, then 75, and onPostExecute then hides it.
	                publishProgress((int) ((i / (float) count) * 100));
	                // Cancellation is checked between entries, never in the middle of one.
	                if (isCancelled()) break;
	            }
	            return totalSize;
	        }

	        /**
	         * Runs on the UI thread with each value passed to publishProgress.
	         */
	        protected void onProgressUpdate(Integer... progress) {
	        	progressBar.setProgress(progress[0]);
	        	progressBarTextView.setText(progress[0] + "%");
	        }

	        /**
	         * Runs on the UI thread after the loop ends and shows the same finished state as
	         * loadImages.
	         */
	        protected void onPostExecute(Long result) {
	        	overViewProgressBar.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				progressBarTextView.setVisibility(View.GONE);
				startPlayingLayout.setVisibility(View.VISIBLE);
	        }
	    }
}
