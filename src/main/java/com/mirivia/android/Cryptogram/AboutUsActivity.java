/*
 * Shows the About Us screen and turns taps on its links into view intents for this app's store
 * listing, a publisher search in the store, and several social pages. handleClick picks the target
 * from the tapped view's id. Each store action has two ids, so a label and its image behave the
 * same. Store actions try the market scheme first and switch the intent's data to a web address
 * when nothing resolves it. onResume reports a screen view to the tracker fetched in onCreate.
 */
package com.mirivia.android.Cryptogram;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutUsActivity extends Activity
{
  private Tracker analyticsTracker;
  
  /**
   * Invoked from the layout's click wiring. An id with no case leaves intent null, so nothing
   * starts. An ActivityNotFoundException from startActivity is caught, so a tap with no app to
   * handle it does nothing.
   */
  public void handleClick(View view)
  {
    try
    {
      Intent intent = null;
      PackageManager packageManager = getApplicationContext().getPackageManager();
      switch (view.getId())
      {
        case R.id.rate_us:
        case R.id.rate_us_img:
        {
          // The listing is built from this app's own package name, so renaming the package changes
          // which store page opens.
          String packageName = getApplicationInfo().packageName;
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
          // Fall back to the web store when no market app is installed
          if (intent.resolveActivity(packageManager) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
          }
          break;
        }
        case R.id.our_products:
        case R.id.our_products_img:
        {
          // Already percent-encoded, because it is appended straight into the query string of both
          // the market and web forms.
          String publisher = "Example%20Studio";
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisher));
          if (intent.resolveActivity(packageManager) == null) {
            intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:" + publisher));
          }
          break;
        }
        case R.id.facebook:
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/profile.php?id=000000000000000"));
          break;
        case R.id.twitter:
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/Example_Studio"));
          break;
        case R.id.gplus:
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/+ExampleStudio"));
          break;
        case R.id.youtube:
          intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/c/ExampleStudio"));
          break;
        default:
          break;
      }
      if (intent != null) {
        startActivity(intent);
      }
    }
    catch (ActivityNotFoundException e) {}
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about_us);
    this.analyticsTracker = ((CryptogramApplication)getApplication()).getTracker();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Sent on every resume, so coming back from a launched store or browser page records another
    // view.
    this.analyticsTracker.setScreenName("About Us");
    this.analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }
}
