/*
 * Process-wide holder for the ad helper and the analytics tracker, which every screen fetches
 * through getApplication(). onCreate creates the ad helper and requests interstitials 0 and 1 up
 * front, and onTerminate destroys it. The tracker is built on first request and turns automatic
 * activity tracking off. That is why each activity sends its own screen view from onResume.
 */
package com.mirivia.android.Cryptogram;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mirivia.android.Cryptogram.ads.MoPubAdHelper;
import com.mirivia.util.TextWrapper;

public class CryptogramApplication
  extends Application
{
  private MoPubAdHelper adHelper;
  /**
   * Starts true and changes only through setActive.
   */
  private boolean isActive = true;
  private Tracker tracker;
  
  public String decodeValue()
  {
    // Returns TextWrapper's unwrapped form of a fixed embedded string.
    return TextWrapper.unwrap("MIIABkhi90AEAOA8MICKAElI/vt2rZKKq38EF2XlgzdRrIGl3c/OzoXjjVQnyGhvoPJOb2RPUFs6+wm6JsiR4dMgFAyXiwhv4HbUNg+hSQH6W9yWbDFZrEtobW0IWYBVjz7US7tXAYYf7diUv3HwH2xgcTZ3oCpgFbcZGk78krmlbZbTm+z7jq0gKCvGSvP35IAAIBjNgqkGwBQFACQAIBgCQA6BObbaVPQhM/cZxz5QI2thcZBqhpWrQWWqXsuQqpwbarpYn05/N4nloEOeXW3Y7iQkXIiOJkdAZQBIiDm3PbaV2TpDlxW1OIeEiudNZt9+IDRoTvrwPUv6iYBp7+uy4IAyZ20pcNtnWfuMa4LPPNv9+vKaL/jfQtp/L4otBTJgwDQB");
  }
  
  public synchronized MoPubAdHelper getAdHelper()
  {
    return this.adHelper;
  }
  
  public boolean isActive()
  {
    return this.isActive;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    this.adHelper = new MoPubAdHelper(this, false);
    this.adHelper.setDebugLogging(true);
    this.adHelper.getInterstitial(0);
    this.adHelper.getInterstitial(1);
  }
  
  @Override
  public void onTerminate()
  {
    this.adHelper.destroy();
    super.onTerminate();
  }
  
  public void setActive(boolean isActive)
  {
    this.isActive = isActive;
  }
  
  /**
   * Synchronized, so two threads hitting the first call together cannot build two trackers.
   */
  public synchronized Tracker getTracker()
  {
    // Created lazily on first use
    if (this.tracker == null)
    {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      // The local dispatch period is in seconds, so 1800 batches hits for up to 30 minutes.
      analytics.setLocalDispatchPeriod(1800);
      this.tracker = analytics.newTracker("UA-00000000-0");
      this.tracker.enableExceptionReporting(true);
      this.tracker.enableAdvertisingIdCollection(false);
      this.tracker.enableAutoActivityTracking(false);
    }
    return this.tracker;
  }
}
