/*
 * Hosts the Cocos2d-x game and exposes Java services that the native side calls through JNI:
 * sharing, mail, browser, store and rating pages, alerts, device info, Unity Ads video,
 * Crashlytics logging, Google Play games leaderboards and achievements, and in-app purchases.
 * onCreate starts the JNI bridge first, then Flurry, local notifications, the games helper and
 * Unity Ads, and the lifecycle overrides forward onStart, onStop, onResume, onActivityResult and
 * onDestroy to those services. Results travel back to native code through the native callback
 * methods, for example after a score submit, a sign-in or a rewarded video. Sign-in choices
 * persist in the "gcGPSDeclined" preferences file, which onCreate reads and the sign-in callbacks
 * write.
 */
package com.pelleto.core.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;
import com.pelleto.core.Common.GameConfig;
import com.pelleto.core.Common.Logger;
import com.pelleto.core.FlurryWrapper.FlurryWrapper;
import com.pelleto.core.InAppManager.InAppManager;
import com.pelleto.core.LocalNotificationsManager.LocalNotificationsManager;
import com.pelleto.core.basegameutils.GameHelper;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CoreActivity
		extends Cocos2dxActivity
		implements GameHelper.GameHelperListener, ResultCallback<SubmitScoreResult>, IUnityAdsListener
{
	/**
	 * Runs once when the class loads, so logging is already on for any log call made during
	 * onCreate.
	 */
	static
	{
        Logger.setLogEnabled( true );
    }

	/**
	 * Created in onCreate and told about every onStart and onStop.
	 */
	private FlurryWrapper mFlurryWrapper;
	/**
	 * Stays null until native code calls InAppInitialize, so every use of it checks for null
	 * first.
	 */
	private InAppManager mInAppManager = null;
	private LocalNotificationsManager mLocalNotificationsManager;
    /**
     * Created in onCreate with this activity as its listener, so the onSignIn callbacks below are
     * driven by it.
     */
    private GameHelper mGameHelper;
    /**
     * Set only in onCreateView; the multitouch methods need it, so they must not run before the
     * view exists.
     */
    private Cocos2dxGLSurfaceView mSurfaceView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		// The Cocos2d-x superclass builds the GL view here by calling onCreateView, which sets
		// mSurfaceView.
		super.onCreate(savedInstanceState);

	      // Print the hashkey of your project
		PrintKeyHash();

		// Native registration runs before any service is built, so native code can call back into
		// Java from here on.
		InitJniBrige();

		/////////////////////////////////////////////////////////////////////////////////
		// INIT FLURRY
		mFlurryWrapper = new FlurryWrapper(this);

		/////////////////////////////////////////////////////////////////////////////////
		// INIT LOCAL NOTIFICATIONS
		mLocalNotificationsManager = new LocalNotificationsManager(this);

		/////////////////////////////////////////////////////////////////////////////////
		// INIT Google Play game services
		mGameHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        // Registers this activity as listener, so sign-in outcomes arrive at onSignInSucceeded,
        // onSignInFailed and onSignInCancelled.
        mGameHelper.setup(this);
        
        mGameHelper.enableDebugLog(true);
        
        // The same file and keys are written by onSignInSucceeded and onSignInCancelled.
        SharedPreferences gpsPreferences = getSharedPreferences("gcGPSDeclined", MODE_PRIVATE);
		// Set to true by onSignInCancelled and back to false by onSignInSucceeded; false when the
		// key has never been written.
		boolean gpsDeclined = gpsPreferences.getBoolean("ConnectionDeclined", false);
		// Defaults to true, so only the very first launch reads true; the write just below turns
		// it false for every later launch.
		boolean firstTimeLaunched = gpsPreferences.getBoolean("FirstTimeLaunched", true);
		
        if ( gpsDeclined || ( !firstTimeLaunched ) )
        	mGameHelper.setConnectOnStart( false );
		
        // sign-in is never started automatically; FirstTimeLaunched is cleared on every launch
        mGameHelper.setConnectOnStart( false );
        SharedPreferences.Editor gpsDeclinedEditor = gpsPreferences.edit();
        gpsDeclinedEditor.putBoolean( "FirstTimeLaunched", false );
        // commit writes synchronously, so the flag is on storage before onCreate goes on.
        gpsDeclinedEditor.commit();
		                
        // unity ads
        UnityAds.init(this, "YOUR_UNITY_ADS_GAME_ID", this);
        // Hands the ads SDK this activity as its current host; onResume repeats this each time the
        // activity comes back.
        UnityAds.changeActivity(this);
        
        Logger.d("Gem Craft Adventure onCreate end");
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////
    // Logs the SHA1 hash of the signing key
    private void PrintKeyHash()
    {
        try
        {
            // GET_SIGNATURES fills info.signatures with one entry per signing certificate.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                // A new digest per signature, so each logged hash covers one certificate only.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Logs the base64 of the SHA digest of the certificate bytes; one line per
                // signature.
                Logger.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (Exception e)
        {
        	Logger.e(e);
        }
    }
    
	@Override
    public Cocos2dxGLSurfaceView onCreateView()
	{
    	// Builds the GL view the Cocos2d-x superclass shows; the returned view is also kept for
    	// the multitouch calls.
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
    	// with stencil buffer
    	glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
    	
    	// Kept so MultitouchSet and MultitouchGet can reach the view later.
    	mSurfaceView = glSurfaceView;
    	
    	return glSurfaceView;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// InAppInitialize may never have been called, leaving the manager null.
		if (mInAppManager != null)
		{
			mInAppManager.onDestroy();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.d("onResume!");
		
		/////////////////////////////////////////////////////////////////////////////////
		// unity ads
        UnityAds.changeActivity(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		Logger.d("onPause!");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Billing results come back here; the manager exists only after InAppInitialize.
		if (mInAppManager != null)
		{
			mInAppManager.onActivityResult(requestCode, resultCode, data);
		}
		/////////////////////////////////////////////////////////////////////////////////
		mGameHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
    
	@Override
	public void onHide()
	{
	}
	
	@Override
	public void onShow()
	{
	}
	
	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped)
	{
		// Passes 1 to native code when the video was skipped and 0 when it played to the end.
		UnityAdsRewardNative(skipped ? 1 : 0);
	}
	
	@Override
	public void onVideoStarted()
	{
	}
	
	@Override
	public void onFetchCompleted()
	{
	}
	
	@Override
	public void onFetchFailed()
	{
	}

	//////////////////////////////////////////////////////////////////////////////////
    public native void InitJniBrige();

	///////////////////////////////////////////////////////////////////////////////////
    //this is common call for facebook, twitter, instagram
    //it uses broadcast dialog
    public void SocialShareCommon(String shareText, String bitmapPath)
    {
    	try
    	{
    		// Create a new Intent to send messages
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is image/png even when no image ends up attached.
            sendIntent.setType("image/png");//type
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        	Uri finalUri = null;
            
            //If there is a path to bitmap
        	if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
            	// Shared files are copied to a fixed folder under the public Downloads directory
            	// so that other apps can open them.
            	String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/arzamasking";

            	File dir = new File(path);
            	//if the directory is no exist - create it
                dir.mkdirs();

                // The copy keeps the last path segment as its name: "/data/game/shot.png" gives
                // "shot.png"; a path with no "/" is used whole.
                List<String> pathSegments = Arrays.asList(bitmapPath.split("/"));
                String fileName = pathSegments.get(pathSegments.size() - 1);

                File sourceFile = new File(bitmapPath);

                // When the source image is missing, or external storage is not mounted, only the
                // text is shared.
                if (sourceFile.exists())
                {
                	// Opening and closing the stream creates, or empties, the target file, so
                	// setReadable below has a file to act on before the copy.
                	FileOutputStream sharedFileStream = new FileOutputStream(path + "/"+ fileName);
                	sharedFileStream.close();

                	File sharedFile = new File(path + "/" + fileName);
                	// readable by other apps
                	sharedFile.setReadable(true, false);

                    // Overwrites the file created above with the source bytes; an IOException here
                    // skips the share, since the catch only logs.
                    copyFile(sourceFile, sharedFile);

        			finalUri = Uri.fromFile(sharedFile);
                }
            }

            //Attach image to a broadcast dialog
            if (finalUri != null)
            {
            	Logger.e("share 8");
        		sendIntent.putExtra(Intent.EXTRA_STREAM, finalUri);            	
            }
			// The text always goes out; the image goes with it only if the copy above succeeded.
			startActivity(sendIntent);
        }
		catch (Exception e)
		{
			// Any failure, including no app able to handle the intent, is only logged, and no
			// share happens.
			Logger.e(e);
		}
    }
    
    ///////////////////////////////////////////////////////////////////////////////////
    //this is specific to twitter
    //it opens if twitter app installed
    public void SocialShareTwitter(String shareText, String bitmapPath)
    {
    	try
    	{
    		// The text is form-encoded by urlEncode, so spaces arrive as '+' in the query.
    		final String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", urlEncode(shareText));
            Uri uri = Uri.parse(tweetUrl);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Lists every activity that can open the tweet URL; a Twitter app shows up here only
            // if it handles such links.
            List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
            boolean hasTwitter = false;
            
            ///////////////////////////////////////////////
            // if twitter is not installed, the tweet url is opened instead
            for (ResolveInfo info : matches)
            {
                // Matches by package prefix ignoring case; each match starts its own send intent
                // aimed at that package.
                if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter"))
                {
                	// Create a new Intent to send messages
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // A wildcard type here, so the send intent works with or without an attached
                    // image.
                    sendIntent.setType("*/*");
                    sendIntent.setPackage(info.activityInfo.packageName);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                	Uri finalUri = null;
                    
                    //If there is a path to image
                	if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                    {
                    	// Same copy-to-Downloads steps as SocialShareCommon, so the image name and
                    	// folder follow the same rules.
                    	String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/arzamasking";

                    	File dir = new File(path);
                    	//if the directory is no exist - create it
                        dir.mkdirs();

                        List<String> pathSegments = Arrays.asList(bitmapPath.split("/"));
                        String fileName = pathSegments.get(pathSegments.size() - 1);

                        File sourceFile = new File(bitmapPath);

                        if (sourceFile.exists())
                        {
                        	FileOutputStream sharedFileStream = new FileOutputStream(path + "/"+ fileName);
                        	sharedFileStream.close();

                        	File sharedFile = new File(path + "/" + fileName);
                        	// readable by other apps
                        	sharedFile.setReadable(true, false);

                            copyFile(sourceFile, sharedFile);

                			finalUri = Uri.fromFile(sharedFile);
                        }
                    }

                    //Attach image
                    if (finalUri != null)
                    {
                		sendIntent.putExtra(Intent.EXTRA_STREAM, finalUri);
                    }
                    
                    startActivity(sendIntent);
                    
                    // Marks that a Twitter app took the share, so the browser fallback below is
                    // skipped.
                    hasTwitter = true;
                }
            }
            
            if (!hasTwitter)
            {
                // Without a matching app the tweet URL opens in whichever activity handles it,
                // typically a browser, with the text prefilled.
                startActivity(intent);
            }
        }
		catch (Exception e)
		{
			Logger.e(e);
		}
    }
	
	///////////////////////////////////////////////////
    //current locale as string
    public String getLanguage()
    {
    	// Locale.toString gives language plus country, such as "en_US", or just "en" when no
    	// country is set.
    	String language = Locale.getDefault().toString();
    	Logger.e("getLanguage: " + language);
    	return language;
    }
    
    ///////////////////////////////////////////////////
    //simultaneous multitouch control from cpp side
    public void MultitouchSet(boolean multitouchEnabled)
    {
    	// Needs onCreateView to have run first, since mSurfaceView is set only there.
    	mSurfaceView.multitouchSet(multitouchEnabled);
    }
    
    ///////////////////////////////////////////////////
    //simultaneous multitouch control from cpp side
    public boolean MultitouchGet()
    {
    	return mSurfaceView.multitouchGet();
    }
    
    ///////////////////////////////////////////////////
    //for proper url encode for twitter
    public static String urlEncode(String string)
    {
        try
        {
            // URLEncoder uses form encoding: "hi there&x" becomes "hi+there%26x".
            return URLEncoder.encode(string, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Logger.e("UTF-8 should always be supported", e);
            // UTF-8 is a required charset on Java, so this branch is never reached in practice; it
            // only turns the checked exception into an unchecked one.
            throw new RuntimeException("URLEncoder.encode() failed for " + string);
        }
    }
    
    ///////////////////////////////////////////////////
    //current time for timely bonuses
    public int TimestampSecondsGet()
    {
    	// Whole seconds since the Unix epoch, cut down to int: 1700000000123 ms becomes
    	// 1700000000.
    	return (int) (System.currentTimeMillis()/1000);
    }
    
  ///////////////////////////////////////////////////
    //open play page
    //used for forcing update
    public void OpenPlayStorePageForCurrentApp()
    {
    	 final String appPackageName = getApplicationContext().getPackageName();
    	  Uri uri = Uri.parse("market://details?id=" + appPackageName);
    	  final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	  List<ResolveInfo> matches = getPackageManager().queryIntentActivities(intent, 0);
          if (matches.size() > 0 )
          {
        	  startActivity(intent);
          }
    }
    
    ///////////////////////////////////////////////////
    //copies the contents of one file to another
    public static void copyFile(File sourceFile, File destFile) throws IOException
    {
        FileChannel source = null;
        FileChannel destination = null;
 
        try
        {
            // Both channels come from streams opened here; closing a channel also closes its
            // stream.
            source = (new FileInputStream(sourceFile)).getChannel();
            destination = (new FileOutputStream(destFile)).getChannel();
            // Copies from offset 0 for the source's full size in one transfer call.
            source.transferTo(0, source.size(), destination);
        }
        finally
        {
            // Each channel is closed on its own null check, so if the destination fails to open,
            // the source still gets closed.
            if (null != source)
            {
                source.close();
            }
            if (null != destination)
            {
                destination.close();
            }
        }
    }


    
	  ////////////////////////////////////////////////////
	  //Unity ads
	  public boolean UnityAdsIsVideoOfferAvailable()
	  {
		  // canShow reports whether a video is ready now; native code should check it before
		  // calling UnityAdsVideoShow.
		  boolean returnValue = UnityAds.canShow();
		  
		  Logger.d("UnityAdsIsVideoOfferAvailable: available " + returnValue);
		  
		  return returnValue;
	  }
	  
	  public void UnityAdsVideoShow()
	  {
		  Logger.d("UnityAdsVideoShow");
		  
		  // The outcome comes back through onVideoCompleted, which forwards it to
		  // UnityAdsRewardNative.
		  UnityAds.show();
	  }
	  
	  /**
	   * Receives 1 for a skipped video and 0 for one watched to the end, as sent by
	   * onVideoCompleted.
	   */
	  public native void UnityAdsRewardNative ( int result );
	
	  ////////////////////////////////////////////////////
	  //Crashlytics
	  public void CrashlyticsLog ( String message )
	  {
		  Logger.d("CrashlyticsLog");
		  
		  // Adds a line to the log that the Crashlytics report carries along.
		  Crashlytics.getInstance().core.log(message);
	  }
	  
	  public void CrashlyticsSetValueInt ( String key, int value )
	  {
		  Logger.d("CrashlyticsSetValueInt, key: " + key + ", value: " + value);
		  
		  // Sets a custom key shown with crash reports; a later call with the same key replaces
		  // the value.
		  Crashlytics.getInstance().core.setInt(key, value);
	  }
	  
	  public void CrashlyticsSetValueString ( String key, String value )
	  {
		  Logger.d("CrashlyticsSetValueString, key: " + key + ", value: " + value);
		  
		  Crashlytics.getInstance().core.setString(key, value);
	  }
	  
	  ////////////////////////////////////////////////////
	  //GPS
	  public void GoogleGamesAuthenticate()
	  {
		  // Starts an interactive sign-in; the outcome arrives through the GameHelper listener
		  // callbacks.
		  mGameHelper.beginUserInitiatedSignIn();
	  }
	  
	  public boolean GoogleGamesIsAuthenticated()
	  {
        	boolean returnValue = mGameHelper.isSignedIn();
        	Logger.d("gps is authenticated " + returnValue);
		 	return returnValue;
	  }

	  public void GoogleGamesPostScore( String leaderboard, int score)
	  {
		  Logger.d("gps post score to " + leaderboard + " " + score);
		  // Fire and forget: no result reaches this activity or native code.
		  Games.Leaderboards.submitScore(mGameHelper.getApiClient(), leaderboard, score);
	  }
	  
	  public void GoogleGamesPostScoreWithCallback( String leaderboard, int score)
	  {
		  Logger.d("gps post score with callback to " + leaderboard + " " + score);
		  // Submits right away and sends the result to onResult(SubmitScoreResult) in this
		  // activity, which reports it to native code.
		  Games.Leaderboards.submitScoreImmediate(mGameHelper.getApiClient(), leaderboard, score).setResultCallback(
				  this);
	  }
	  
	  public void GoogleGamesPostAchievement( String achievement, int incrementvalue)
	  {
		  Logger.d("gps post achievement to " + achievement + " " + incrementvalue);
		  // The increment value is only logged; the call unlocks the achievement outright.
		  Games.Achievements.unlock(mGameHelper.getApiClient(), achievement);
	  }
	  
	  public void GoogleGamesDisconnect()
	  {
		  mGameHelper.disconnect();
	  }
	  
	  /**
	   * Built up by GoogleGamesGetLeaderboardScores and its two nested callbacks; it is reset at
	   * the start of each call.
	   */
	  String bigResult;
	  public void GoogleGamesGetLeaderboardScores( String leaderboard )
	  {
		  Logger.d("gps get leaderboard scores for " + leaderboard);
		  
		  // result format: leaderboard;name;rank;score;name;rank;score;...
		  bigResult = "";
		  // Starts with the leaderboard ID: for "lb1" the string is "lb1;" before any player
		  // entry.
		  bigResult += leaderboard;
		  bigResult += ";";
		  
		  // first get our local player score
		  Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGameHelper.getApiClient(), leaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(
				  new ResultCallback<LoadPlayerScoreResult>()
		  {
			  @Override
			  public void onResult(LoadPlayerScoreResult lbr)
			  {
				  // A null result or a missing score for the player ends the request with an empty
				  // string sent to native code.
				  if ( isScoreResultValid(lbr) )
				  {
					  Logger.d("gps loadCurrentPlayerLeaderboardScore ok!");
					  
					  // local player score
					  bigResult += lbr.getScore().getScoreHolder().getDisplayName();
					  bigResult += ";";
					  // Appends the player's all-time public rank and raw score; for Ann ranked 3
					  // with 120 the string becomes "lb1;Ann;3;120;".
					  bigResult += lbr.getScore().getRank();
					  bigResult += ";";
					  bigResult += lbr.getScore().getRawScore();
					  bigResult += ";";

					  // then the top 5 scores of other players
					  final String localPlayerID = lbr.getScore().getScoreHolder().getPlayerId();

					  // The second request fetches up to 5 daily public top scores, while the
					  // player's own entry above is all-time.
					  Games.Leaderboards.loadTopScores(mGameHelper.getApiClient(), leaderboard, LeaderboardVariant.TIME_SPAN_DAILY, LeaderboardVariant.COLLECTION_PUBLIC, 5).setResultCallback(
							  new ResultCallback<LoadScoresResult>()
					  {
						  @Override
						  public void onResult(LoadScoresResult lsr)
		                    {
			                    	// If this step fails, the player's entry already built is
			                    	// dropped and native code gets an empty string.
			                    	if ((lsr != null) && (lsr.getScores() != null) && (lsr.getStatus().isSuccess()))
			                    	{
			                    		Logger.d("gps loadTopScores ok!");
			                    		
			                    		// May be fewer than 5; each entry adds three fields, so
			                    		// Bob ranked 1 with 500 makes "lb1;Ann;3;120;Bob;1;500;",
			                    		// with a trailing separator.
			                    		int loadedScoresCount = lsr.getScores().getCount();
			                    		
			                    		for (int i = 0; i < loadedScoresCount; i++)
			                    		{
			                  		      // skip the local player, already added
			                  		      if (!(lsr.getScores().get(i).getScoreHolder().getPlayerId().equalsIgnoreCase(
			                  		    	  localPlayerID)))
			                  		      {
			                  		    	// Display names go in unescaped, so a name with ';' in
			                  		    	// it would shift the later fields.
			                  		    	bigResult += lsr.getScores().get(i).getScoreHolder().getDisplayName();
			                  		    	bigResult += ";";
			                  		    	bigResult += lsr.getScores().get(i).getRank();
			                  		    	bigResult += ";";
			                  		    	bigResult += lsr.getScores().get(i).getRawScore();
			                  		    	bigResult += ";";
			                  		      }
			                    		}
			                    		
			                    		//// call JNI here
			                    		GoogleGamesLeaderboardScoresGot(bigResult);
			                    	}
			                    	else
			                    	{
			                    		Logger.d("gps loadTopScores failed... return");
			                    		// Native code receives an empty string for any failure,
			                    		// with no error detail.
			                    		GoogleGamesLeaderboardScoresGot("");
			                    	}
		                    	}
					  });
				  }
				  else
				  {
					  Logger.d("gps loadCurrentPlayerLeaderboardScore failed... return");
					  // Native code receives an empty string here too, so it cannot tell which
					  // step failed.
					  GoogleGamesLeaderboardScoresGot("");
				  }
			  }
		  });
	  }
	  
	  public void GoogleGamesShowLeaderboards()
	  {
		  // Request code 2; the result comes back through onActivityResult and goes to the in-app
		  // manager, if present, and to GameHelper.
		  final int RC_LEADER_BOARD_UI = 2;			  
		  
		  startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGameHelper.getApiClient()),
				  RC_LEADER_BOARD_UI);
	  }
	  
	  public void GoogleGamesShowAchievements()
	  {
		  // Request code 1; the result travels the same onActivityResult path as the leaderboard
		  // screen.
		  final int RC_ACHIEVMENTS_UI = 1;			  
		  
		  startActivityForResult(Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient()),
				  RC_ACHIEVMENTS_UI);
	  }

	  // base helper events
	  @Override
	  public void onSignInFailed()
	  {
		  // Reports 0 to native code; the declined flag in preferences is left as it is.
		  Logger.d("gps onSignInFailed");
		  
		  // call cocos jni
		  GameCenterAuthCallback(0);
	  }
	  
	  @Override
	  public void onSignInSucceeded()
	  {
		  Logger.d("gps onSignInSucceeded");

		  // call cocos jni
		  GameCenterAuthCallback(1);

	      SharedPreferences gpsPreferences = getSharedPreferences("gcGPSDeclined", MODE_PRIVATE);
	      SharedPreferences.Editor gpsDeclinedEditor = gpsPreferences.edit();
	      // Clears the declined flag that onSignInCancelled may have set earlier.
	      gpsDeclinedEditor.putBoolean( "ConnectionDeclined", false );
	      gpsDeclinedEditor.commit();
	  }
	  
	  @Override
	  public void onSignInCancelled()
	  {
		  // remember that the user declined the sign-in
	      SharedPreferences gpsPreferences = getSharedPreferences("gcGPSDeclined", MODE_PRIVATE);
	      SharedPreferences.Editor gpsDeclinedEditor = gpsPreferences.edit();
	      // Native code gets no callback for a cancel; only this flag records it, and onCreate
	      // reads it on the next launch.
	      gpsDeclinedEditor.putBoolean( "ConnectionDeclined", true );
	      gpsDeclinedEditor.commit();
	  }
	  
	  public native void GoogleGamesLeaderboardScoresGot ( String value );
	  public native void GameCenterAuthCallback ( int resultType );
	  /**
	   * Given success, the leaderboard ID and the all-time raw score narrowed to int; on a missing
	   * result it gets false, "zero" and 0.
	   */
	  public native void GoogleGamesScorePosted ( boolean status, String leaderboard, int score );

	  private boolean isScoreResultValid(final Leaderboards.LoadPlayerScoreResult scoreResult)
	  {
		  // Checks only the result and its score; the status code is not looked at.
		  return scoreResult != null && scoreResult.getScore() != null;
	  }

	@Override
	public void onResult(SubmitScoreResult scoreResult)
	{
		Logger.d("gps post score onResult...");
		// Status must be present too, since its isSuccess value is passed to native code below.
		if ((scoreResult != null) && (scoreResult.getScoreData() != null) && (scoreResult.getStatus() != null))
		{
			Logger.d("gps post score onResult; status " + scoreResult.getStatus().isSuccess());					  
			Logger.d("gps post score onResult; lb " + scoreResult.getScoreData().getLeaderboardId());					  
			if (scoreResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME) != null)
			{
				Logger.d("gps post score onResult; score for timespan 2 is " + scoreResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore);					  
				Logger.d("gps post score onResult; score for timespan 2 as int is " + ((int)scoreResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore));					  
				// Raw scores are long; the int cast keeps the low 32 bits, so scores up to
				// 2147483647 come through unchanged.
				GoogleGamesScorePosted(scoreResult.getStatus().isSuccess(), scoreResult.getScoreData().getLeaderboardId(), (int)scoreResult.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore);
			}
			else
			{
				// When the all-time entry is missing, native code gets no callback at all for this
				// submit.
				Logger.d("gps post score onResult; score for timespan 2 is null!");					  				
			}
		}
		else
		{
			Logger.d("gps post score onResult; zero!");					  				
			// Sends fixed values so native code still hears back when the result is empty.
			GoogleGamesScorePosted(false, "zero", 0);
		}
	}
	  
	  ///////////////////////////////////////////////////////////////////////////////////
	  public String getApplicationVersion()
	  {
		  // Stays empty if the package lookup throws, so native code gets "" and not a partial
		  // value.
		  String result = "";

		  try
		  {
			  PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			  result = pinfo.versionName;
			  result += ";";
			  // Gives "versionName;versionCode", such as "1.2.0;15"; a null versionName becomes
			  // the text "null".
			  result += pinfo.versionCode;
		  }
		  catch (Exception e)
		  {
			  Logger.e(e);
		  }

		  return result;
	  }

	///////////////////////////////////////////////////////////////////////////////////
	public String getOSVersion()
	{
		// The user-visible release string, such as "5.1.1", not the API level.
		return Build.VERSION.RELEASE;
	}

	///////////////////////////////////////////////////////////////////////////////////
	public boolean IsInternetConnected()
	{
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Counts a network that is still connecting as connected; with no active network the
		// result is false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	  ///////////////////////////////////////////////////////////////////////////////////////
	  // receivers and attachment paths are comma separated
	  public void MailWrite(String receiversList, String subject, String body, String filePath)
	  {
		  try
		  {
			  Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
			  // ACTION_SEND_MULTIPLE is used even with a single attachment, since the attachments
			  // go in as a list.
			  i.setType("plain/text");

			  List<String> receivers = Arrays.asList(receiversList.split(","));

			  String toArray [] = new String [receivers.size()];

			  for ( int i1 = 0; i1 < receivers.size(); i1++ )
			      toArray[i1] = receivers.get(i1);
			  
			  i.putExtra(Intent.EXTRA_EMAIL, toArray);
			  
			  i.putExtra(Intent.EXTRA_SUBJECT, subject);
			  i.putExtra(Intent.EXTRA_TEXT, body);

			  //////////////////////////// put multiple attachments
			  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			  {
				  ArrayList<Uri> uris = new ArrayList<Uri>();
				  
                  // Each attachment path is split on commas the same way as the receivers; an
                  // empty filePath gives one empty entry, which has no file and is skipped.
                  List<String> attachmentFilenames = Arrays.asList(filePath.split(","));
                  String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/arzamasking";
			    
			      File dirFolder = new File(directory);
			      dirFolder.mkdirs();
			    
			      for (String item : attachmentFilenames)
				  {
					  List<String> itemElem = Arrays.asList(item.split("/"));
					  // The copy keeps only the file name, so two sources with the same name in
					  // different folders map to one target, and the later copy replaces the
					  // earlier.
					  String fullAttachmentFilename = itemElem.get(itemElem.size() - 1);

					  File source = new File(item);

                      // Missing sources are skipped, so the attachment list may be shorter than
                      // the input or empty.
                      if (source.exists())
			          {
					      // Creating the empty file first lets setReadable act before the copy
					      // fills it.
					      FileOutputStream outstream = new FileOutputStream(directory + "/" + fullAttachmentFilename);
			              outstream.close();
			            
			              File targetAdditional = new File(directory + "/" + fullAttachmentFilename);
			              // readable by other apps
			              targetAdditional.setReadable(true, false);

			              copyFile(source, targetAdditional);

			              uris.add(Uri.fromFile(targetAdditional));
			          }
				  }
			      
			      // Added only when storage is mounted; otherwise the mail goes out with no
			      // attachments.
			      i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			  }
			  // A chooser is always shown, even when a single mail app is installed.
			  startActivity(Intent.createChooser(i, "Send mail"));
		  }
		  catch (Exception e)
		  {
			  Logger.e(e);
		  }
	  }

	  ///////////////////////////////////////////////////////////////////////////////////
	  public void BrowserShow(String URL)
	  {
		  Logger.e("BrowserShow inside, url: " + URL);	  
		  try
		  {
		      Intent i = new Intent(Intent.ACTION_VIEW);
		      // Uri.parse does not check the string; a URL no app can open throws at startActivity
		      // and is caught below.
		      i.setData(Uri.parse(URL));
		      startActivity(i);
		  }
		  catch(Exception e)
		  {
			  Logger.d("BrowserShow: exception opening: " + e.getStackTrace());
		  }
	  }

	  ///////////////////////////////////////////////////////////////////////////////////
	  public void systemMessage(final String title, final String text, final String owner)
	  {
          Logger.e("systemMessage: " + title + "; " + text);	  

		  try
		  {
       	    // Dialogs must be built on the UI thread, while native code calls this from its own
       	    // thread.
       	    runOnUiThread ( new Runnable () {
					public void run ()
					{
	  					 try
	       			  	 {
	    					 // The OK button has no listener, so it only closes the dialog, and
	    					 // native code gets no result back.
	    					 new AlertDialog.Builder(CoreActivity.this)
	    					 			.setTitle(title)
	    					 			.setMessage(text)
	    					 			.setPositiveButton(android.R.string.ok, null)
	    					 			.setIcon(android.R.drawable.ic_dialog_info)
	    					 			.show();
	  			  	    		} 
	       			  	 	catch (Exception e)
	       			  	 	{
	       			  	 		Logger.e(e);
	       			  	 	}
					}
       	    });
		  }
		  catch(Exception e)
		  {
			  Logger.e(e);
		  }
	  }

    ///////////////////////////////////////////////////////////////////////////////////
    public boolean RateNativeAndroid()
    {
    	Logger.d("RateNativeAndroid");
    	
        this.rateApp();

        // Always returns true, whether the store page opened or not.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // Rate the app
    ///////////////////////////////////////////////////////////////////////////////////
    public void rateApp() {
    	try
    	{
    		Logger.d("rateApp");
    		startActivity(rateIntentForUrl("market://details"));
    	}
    	catch (Exception e)
    	{
    		// no market app, fall back to the web page
    		startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));    		
    	}
    }

    private Intent rateIntentForUrl(final String url)
    {
    	Logger.d("rateIntentForUrl");

    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, this.getPackageName())));
        Logger.d("rateApp url: " + String.format("%s?id=%s", url, this.getPackageName()));
        // Opens the store in a separate task that is not kept in history, so returning leads back
        // to the game; API 21 and up use NEW_DOCUMENT, older versions CLEAR_WHEN_TASK_RESET.
        intent.addFlags( ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) ? 
        						Intent.FLAG_ACTIVITY_NEW_DOCUMENT : 
        						Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET ) | 
		        		 Intent.FLAG_ACTIVITY_NO_HISTORY |
		        		 Intent.FLAG_ACTIVITY_MULTIPLE_TASK );        
        
        return intent;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /////////////////////////InAPPSTART/////////////////////////////////////////////////
    public void InAppInitialize()
    {
    	Logger.d("InAppInitialize");
    	
		// Each call builds a new manager and replaces any earlier one; the earlier one's onDestroy
		// is not called here.
		mInAppManager = new InAppManager(this, GameConfig.getBase64EncodedPublicKey());
    }
  	   	   	 
    ///////////////////////////////////////////////////////////////////////////////////
    /////////////////////////InAPPEND/////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
  	@Override
  	protected void onStart()
    {
  	    super.onStart();
  	    // Starts the Flurry session; onStop ends it.
  	    mFlurryWrapper.onStart();

  	    /////////////////////////////////////////////////////////////////////////////////
        // GPS
        mGameHelper.onStart(this);
  	}

  	@Override
  	protected void onStop()
    {
  	    super.onStop();
  	    mFlurryWrapper.onStop();
  	    
  	    /////////////////////////////////////////////////////////////////////////////////
        // GPS
        mGameHelper.onStop();
  	}

  	///////////////////////////////////////////////////////////////////////////////////
  	@Override
  	protected void onNewIntent(Intent intent)
    {
  	    super.onNewIntent(intent);
  	}
  	
  	@Override
    protected void onSaveInstanceState(Bundle outState)
  	{
  		super.onSaveInstanceState(outState);
  	}
}
