/*
 * Screen that lists the words of one category, or the favourite words, for the chosen base
 * language. onCreate reads intent extras and preferences, loads localized labels from the
 * database, picks a font for some languages on older devices, may start a fact gif load, and
 * finally calls loadLanguageDetails to build the list. loadLanguageDetails decides whether the
 * rewarded-video banner shows, based on a watch time stored per table and on premium flags. The
 * adapter it creates is toggled in onPause and onResume, so onCreate must finish before those run.
 * Fact clicks come back through recordFactUsage on a background thread.
 */
package com.seltavik.ed.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.ed.historic.landmarks.R;

import app.adapter.LanguageWordAdapter;

import app.data.FirebaseSyncHelper;
import app.data.ReviewDatabase;

import model.Fact;
import model.FactRecord;
import model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LanguagesDetailViewActivity extends BaseActivity {
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;
	private LanguageWordAdapter adapter;
	private String catName;
	private String tableName;
	private Bundle extras;
	private List words;
	private TextView imageLabel,wordLabel,audioLabel,phoneticLabel,renderingLabel;
	private ImageView downloadAudioButton;
	private SharedPreferences prefs;
	private String baseLang;
	private String imageText,wordText,renderingText,phoneticText,audioText,audioDownloadMessage,audioAgainMessage,audioPackMessage,downloadLabel,noLabel,laterLabel,videoOnWayMessage,videoNotLoadedMessage,watchVideoMessage,translatedCatName;
	private Typeface typeface;
	private int counter = 0;
	private boolean premiumAd = false;
	private ArrayList messageKeys = new ArrayList();
	private HashMap messages = new HashMap();
	private ProgressDialog progressDialog;
	private boolean premiumVideoUnlocked;	
	private boolean fromFavorites;
	private Button rewardedButton;
	private TextView rewardedText;
	private RelativeLayout rewardedLayout;
	private Toolbar toolbar;
	private boolean handled = false;

	
	private void playRewardAnimation() {
		// Grows the button from its current size by 15 px in width and 5 px in height.
		final Animation animation=new BaseActivity.ResizeAnimation(rewardedButton,rewardedButton.getWidth(),rewardedButton.getHeight(),rewardedButton.getWidth()+15,rewardedButton.getHeight()+5);
		animation.setDuration(1600);
		// A repeat count of 3 plays the 1600 ms animation four times in all.
		animation.setRepeatCount(3);
		this.rewardedButton.startAnimation(animation);
    }
	
	
	private void loadLanguageDetails() {
		long currentTimeMillis = System.currentTimeMillis();		
		// The stored value is a millisecond timestamp string for this table, or null if no video
		// was watched.
		String watchedResult = new ReviewDatabase(true).getVideoWatchedTime(tableName);	
		System.out.println("Current time video: "+currentTimeMillis+":"+watchedResult);
		if(watchedResult != null) {
			// 3600000 ms is one hour: a video watched at time 1,000,000 unlocks the words until
			// 4,600,000 inclusive.
			if(currentTimeMillis <= (Long.parseLong(watchedResult)+3600000)) {
				premiumVideoUnlocked = true;
			}
		}
		
		// The banner is hidden for favourites, an unlocked hour, or either premium flag; otherwise
		// all three views are shown.
		if(fromFavorites || premiumVideoUnlocked || this.prefs.getBoolean("is_premium_all", false) ||  this.prefs.getBoolean("is_premium_language",false)) {
			this.rewardedLayout.setVisibility(View.GONE);
			this.rewardedButton.setVisibility(View.GONE);
			this.rewardedText.setVisibility(View.GONE);
		} else {
			
			this.rewardedLayout.setVisibility(View.VISIBLE);
			this.rewardedButton.setVisibility(View.VISIBLE);
			this.rewardedText.setVisibility(View.VISIBLE);
				
		}
		
		// Tapping the text behaves like tapping the button.
		this.rewardedText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rewardedButton.performClick();
			}
		});

		

		ArrayList categoryLst = new ReviewDatabase(true).getCategories(tableName);
		ArrayList catIdLst = new ArrayList();
		for(int i=0;i<categoryLst.size();i++) {
			CategoryItem categoryItem = (CategoryItem) categoryLst.get(i);
			catIdLst.add(categoryItem.getId());
		}
		// Turns the id list into a bare comma list, e.g. [3, 7] becomes " 3, 7 " with spaces where
		// the brackets were.
		String catIds = catIdLst.toString().replace('[', ' ').replace(']', ' ');
		// Favourites use the joined id string, category mode the id list itself, and
		// isCategoryMode records which one is active.
		if(fromFavorites) {
			this.isCategoryMode = false;
			this.words = ReviewDatabase.getInstance().getFavoriteWords(this.baseLang,catIds);
		}else {
			this.isCategoryMode = true;
			this.words = ReviewDatabase.getInstance().getCategoryWords(this.catName,this.baseLang,catIdLst);			
		}		

		// One span makes the grid a single column.
		this.layoutManager = new GridLayoutManager(this,1);
		this.recyclerView.setLayoutManager(this.layoutManager);
		// The adapter is told whether the premium hour is unlocked, alongside the words, category
		// and base language.
		this.adapter = new LanguageWordAdapter(this,this.words,this.catName,this.baseLang,premiumVideoUnlocked);
		this.recyclerView.setAdapter(this.adapter);

		int downloadCount = prefs.getInt("audio_pack_download_count", 0);
		// The dialog is offered only while the pack is not downloaded and the counter is still 0.
		if (!prefs.getBoolean("audio_pack_downloaded", false) && downloadCount < 1) {
			// The Handler is created on the calling thread, so the dialog opens on it about 200 ms
			// later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					 FirebaseSyncHelper.showSingleFileDownloadDialog(LanguagesDetailViewActivity.this, "hindi",audioPackMessage,downloadLabel,laterLabel);
				}
			}, 200);
					// The counter is raised at once, not when the dialog shows, so the dialog is
					// offered on one visit at most.
					prefsEditor.putInt("audio_pack_download_count", downloadCount + 1).apply();;
		}
	}

	/**
	 * Loads and renders a random fact gif
	 */
	private void loadFactGif() {
		new FactLoadTask(this).execute();
	}

	/**
	 * Records and updates the usage of a fact in the local database.
	 *
	 * @param fact The fact whose usage is being recorded.
	 */
	final void recordFactUsage(Fact fact) {
		// A null fact is ignored.
		if (fact != null) {
			try {
				FactRecord factRecord=new FactRecord();
				factRecord.setId(fact.getId());
				factRecord.setAppName(fact.getAppName());
				factRecord.setUrl(fact.getUrl());
				// Deleting by id before writing leaves the new record in place of any earlier one
				// with that id.
				new ReviewDatabase(true).deleteFactRecord(factRecord.getId());
				new ReviewDatabase(true).updateFactRecord(factRecord);
				System.out.println("Fact gif used & updated db for:"+factRecord.getAppName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the result of activities launched for a result.
	 *
	 * @param requestCode Request code of the started activity.
	 * @param resultCode  Result code of the started activity.
	 * @param data        Data returned by the started activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// This request code only replays the reward button animation.
			case 750:
			playRewardAnimation();
			break;
			case FIREBASE_LOGIN_ACTIVITY_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// A successful login continues through onLoginCompleted; otherwise any earned
					// reward flag is cleared.
					onLoginCompleted(true, true);
				} else {
					isRewardEarned = false;
				}
				break;
			default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.language_detail_activity);

		// isLoading and isOffline are reset on each creation.
		isLoading = false;

		this.toolbar = this.findViewById(R.id.custom_toolbar);
		this.setupToolbar(true, this.toolbar);
		// The toolbar's up arrow behaves like the back button.
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setupViews();

		// prefsEditor is set here and is used later in onCreate and by loadLanguageDetails.
		this.prefs = getSharedPreferences("myPref", MODE_PRIVATE);
		this.prefsEditor = prefs.edit();
		this.premiumAd = this.prefs.getBoolean("is_premium_ad", false);
		this.extras = this.getIntent().getExtras();
		this.isCategoryMode = true;
		isOffline = false;

		// catName and table_name come from the intent extras; tableName keys the video watch time
		// and the category list.
		this.catName = this.extras.getString("catName");
		this.tableName = this.extras.getString("table_name");
		this.baseLang = prefs.getString("base_lang_selected", "english");
		// A bundled font is loaded only for these languages on API level 22 or below; otherwise
		// typeface stays null.
		if(this.baseLang.equalsIgnoreCase("punjabi") && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			this.typeface = Typeface.createFromAsset(getAssets(),"fonts/bulara_5.ttf");
		}else if((this.baseLang.equalsIgnoreCase("gujarati") || this.baseLang.equalsIgnoreCase("telugu") || this.baseLang.equalsIgnoreCase("malayalam") || this.baseLang.equalsIgnoreCase("tamil")) && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			this.typeface = Typeface.createFromAsset(getAssets(),"fonts/shruti.ttf");
		}
		this.translatedCatName = ReviewDatabase.getInstance().getTranslatedCategoryName(baseLang, catName);

		this.extrasBundle = this.extras;
		// fromFavorites defaults to false when the extra is missing.
		this.fromFavorites = this.extrasBundle.getBoolean("fromfavorites",false);
		String slideTitle;
		// Favourites get a fixed title; a translated name is shown unchanged for the listed
		// scripts and title-cased for others, and the raw category name is title-cased when no
		// translation exists.
		if(this.fromFavorites) {
			 slideTitle = "Edubank";
		}else {
			if(this.translatedCatName != null) {
				 if(this.baseLang.equalsIgnoreCase("punjabi") || this.baseLang.equalsIgnoreCase("gujarati") || this.baseLang.equalsIgnoreCase("telugu") || this.baseLang.equalsIgnoreCase("malayalam") || this.baseLang.equalsIgnoreCase("tamil") || this.baseLang.equalsIgnoreCase("arabic")) {
					 slideTitle = this.translatedCatName;
				 }else {
					 slideTitle = FirebaseSyncHelper.toTitleCase(this.translatedCatName);
				 }
			}else {
				 slideTitle = FirebaseSyncHelper.toTitleCase(catName);					
			}
		}

		this.setToolbarTitle(slideTitle);

		this.recyclerView = this.findViewById(R.id.lstView_Detail);
		this.recyclerView.setHasFixedSize(true);

		this.imageLabel = this.findViewById(R.id.txtImage);
		this.wordLabel = this.findViewById(R.id.txtWord);
		this.renderingLabel= this.findViewById(R.id.txtRendering);
		this.phoneticLabel = this.findViewById(R.id.txtPhonetic);
		this.audioLabel = this.findViewById(R.id.txtAudio);
		this.downloadAudioButton = this.findViewById(R.id.download_audio);
		this.factLayout=this.findViewById(R.id.fact_layout);
		// The fact layout starts hidden; FactLoadTask and FactGifListener show it only once a fact
		// and its gif are available.
		this.factLayout.setVisibility(View.GONE);
		this.factImage = this.findViewById(R.id.fact_image);
		this.rewardedText= this.findViewById(R.id.rewardedTxt);
		this.rewardedButton = this.findViewById(R.id.rewardedButton);
		this.progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
		
		this.rewardedLayout = this.findViewById(R.id.rewardedLayout);


		// All label keys are gathered so getMessages can fetch them in one call.
		this.messageKeys.add("msg_download_lang");
		this.messageKeys.add("msg_later_lang");
		this.messageKeys.add("msg_no_lang");
		this.messageKeys.add("msg_audiodownload_lang");
		this.messageKeys.add("msg_audiodownloadagain_lang");
		this.messageKeys.add("msg_audiopack_lang");
		this.messageKeys.add("msg_videoonitsway_lang");
		this.messageKeys.add("msg_videonotloaded_lang");
		this.messageKeys.add("msg_image_lang");
		this.messageKeys.add("msg_word_lang");
		this.messageKeys.add("msg_rendering_lang");
		this.messageKeys.add("msg_phonetic_lang");
		this.messageKeys.add("msg_audio_lang");
		this.messageKeys.add("msg_watchvideounlock_lang");
		this.messages = new ReviewDatabase(true).getMessages(this.messageKeys);

		// Each label uses the database text when the map holds a non-null value for its key;
		// otherwise it falls back to a string resource or an English default.
		this.laterLabel = this.messages.containsValue(this.messages.get("msg_later_lang")) && this.messages.get("msg_later_lang") != null ?  (String) this.messages.get("msg_later_lang") : this.getResources().getString(R.string.later);
		this.downloadLabel = this.messages.containsValue(this.messages.get("msg_download_lang")) && this.messages.get("msg_download_lang") != null ?  (String) this.messages.get("msg_download_lang") : this.getResources().getString(R.string.download);
		this.noLabel = this.messages.containsValue(this.messages.get("msg_no_lang")) && this.messages.get("msg_no_lang") != null ?  (String) this.messages.get("msg_no_lang") : this.getResources().getString(R.string.no);
		this.audioDownloadMessage = this.messages.containsValue(this.messages.get("msg_audiodownload_lang")) && this.messages.get("msg_audiodownload_lang") != null ?  (String) this.messages.get("msg_audiodownload_lang") : "Download the audio pack for a refined experience!";
		this.audioAgainMessage = this.messages.containsValue(this.messages.get("msg_audiodownloadagain_lang")) && this.messages.get("msg_audiodownloadagain_lang") != null ?  (String) this.messages.get("msg_audiodownloadagain_lang") : "You have already downloaded the audio! Would you like to download again?";
		this.audioPackMessage = this.messages.containsValue(this.messages.get("msg_audiopack_lang")) && this.messages.get("msg_audiopack_lang") != null ?  (String) this.messages.get("msg_audiopack_lang") : "Download the audio pack for a refined experience!";
		this.videoOnWayMessage = this.messages.containsValue(this.messages.get("msg_videoonitsway_lang")) && this.messages.get("msg_videoonitsway_lang") != null ?  (String) this.messages.get("msg_videoonitsway_lang") : "Video on it's way.";
		this.videoNotLoadedMessage = this.messages.containsValue(this.messages.get("msg_videonotloaded_lang")) && this.messages.get("msg_videonotloaded_lang") != null ?  (String) this.messages.get("msg_videonotloaded_lang") : "Ow! Video not loaded. Try again later.";
		this.imageText = this.messages.containsValue(this.messages.get("msg_image_lang")) && this.messages.get("msg_image_lang") != null ?  (String) this.messages.get("msg_image_lang") : "Image";
		this.wordText = this.messages.containsValue(this.messages.get("msg_word_lang")) && this.messages.get("msg_word_lang") != null  ?  (String) this.messages.get("msg_word_lang") : "Word";
		this.renderingText = this.messages.containsValue(this.messages.get("msg_rendering_lang")) && this.messages.get("msg_rendering_lang") != null ?  (String) this.messages.get("msg_rendering_lang") : "Rendering";
		this.phoneticText = this.messages.containsValue(this.messages.get("msg_phonetic_lang")) && this.messages.get("msg_phonetic_lang") != null ?  (String) this.messages.get("msg_phonetic_lang") : "Phonetic";
		this.audioText = this.messages.containsValue(this.messages.get("msg_audio_lang")) && this.messages.get("msg_audio_lang") != null ?  (String) this.messages.get("msg_audio_lang") : "Audio";
		this.watchVideoMessage = this.messages.containsValue(this.messages.get("msg_watchvideounlock_lang")) && this.messages.get("msg_watchvideounlock_lang") != null ?  (String) this.messages.get("msg_watchvideounlock_lang") : "Watch video to unlock all words for an hour!";
		// The typeface is applied before the text is set, and is null unless a bundled font was
		// loaded above.
		this.imageLabel.setTypeface(this.typeface);
		this.wordLabel.setTypeface(this.typeface);
		this.renderingLabel.setTypeface(this.typeface);
		this.phoneticLabel.setTypeface(this.typeface);
		this.audioLabel.setTypeface(this.typeface);
		this.rewardedText.setTypeface(this.typeface);
		this.imageLabel.setText(this.imageText);
		this.wordLabel.setText(this.wordText);
		this.renderingLabel.setText(this.renderingText);
		this.phoneticLabel.setText(this.phoneticText);
		this.audioLabel.setText(this.audioText);
		this.rewardedText.setText(this.watchVideoMessage);
		// The smaller rewarded text applies to the same languages and API levels that get a
		// bundled font.
		if((this.baseLang.equalsIgnoreCase("punjabi") && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) || (this.baseLang.equalsIgnoreCase("gujarati") && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) || (this.baseLang.equalsIgnoreCase("telugu") && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) || (this.baseLang.equalsIgnoreCase("malayalam") && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) || (this.baseLang.equalsIgnoreCase("tamil") && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)) {
				this.rewardedText.setTextSize(11.0F);
		}
		// check for fact and load it
		if(!premiumAd) {
			// The counter rises by one per visit until it reaches factInterval; on the next visit
			// a fact loads and the counter returns to 0, e.g. with an interval of 3 the fourth
			// visit loads one.
			if (prefs.getInt("sp_app_fact_counter",0) < factInterval) {
				System.out.println("Fact interval below");
				prefsEditor.putInt("sp_app_fact_counter", prefs.getInt("sp_app_fact_counter", 0) + 1).apply();
			}else {
				// check fact layout
				if(factLayout!=null){
					loadFactGif();
					prefsEditor.putInt("sp_app_fact_counter", 0).apply();
				}
			}
		}

		// The message and negative label switch when the audio pack is already downloaded, giving
		// a download-again prompt instead of the first-time prompt.
		this.downloadAudioButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FirebaseSyncHelper.showSingleFileDownloadDialog(LanguagesDetailViewActivity.this, "hindi",prefs.getBoolean("audio_pack_downloaded", false) ? audioAgainMessage : audioDownloadMessage,downloadLabel,prefs.getBoolean("audio_pack_downloaded", false) ? noLabel : laterLabel);
			}
		});

		this.wordLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the translation direction, e.g. "English --> Hindi" for base language
				// english.
				FirebaseSyncHelper.showToastSafe(LanguagesDetailViewActivity.this,FirebaseSyncHelper.toTitleCase(LanguagesDetailViewActivity.this.baseLang)+" --> "+FirebaseSyncHelper.toTitleCase("hindi"), Toast.LENGTH_SHORT);
			}
		});

		this.renderingLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rendering, phonetic and audio labels all forward to the word label's toast.
				wordLabel.performClick();
			}
		});

		this.phoneticLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wordLabel.performClick();
			}
		});

		this.audioLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wordLabel.performClick();
			}
		});

		
		// Runs last because it needs the preferences, tableName, fromFavorites, views and
		// audioPackMessage set above.
		this.loadLanguageDetails();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// adapter is created in loadLanguageDetails during onCreate, so it is set before this
		// runs.
		adapter.setActive(false);
	}


	@Override
	protected void onResume() {
		super.onResume();
		adapter.setActive(true);
	}


	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Helper calls are wrapped so any exception is only printed and does not stop the
			// activity from starting.
			FirebaseSyncHelper.getInstance(LanguagesDetailViewActivity.this).onContextDetached(this.getApplicationContext());
			FirebaseSyncHelper.getInstance(LanguagesDetailViewActivity.this).logSelectItem("Language Detail Page",catName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onStop() {
		try {
			// These calls run before super.onStop(), and failures are only printed.
			FirebaseSyncHelper.getInstance(LanguagesDetailViewActivity.this).onDataChanged("Language Detail Page");
			FirebaseSyncHelper.getInstance(LanguagesDetailViewActivity.this).onContextAttached(this.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
}
