/*
 * Common base for the app's screens. Each one gets ActionBarSherlock's action bar, the support
 * fragments and the same handling of the up arrow.
 */
package com.bralarix.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base of the app's screens: an ActionBarSherlock activity with the support fragments.
 */
public class OFCustomActivity extends SherlockFragmentActivity
{
    /** The action bar's up arrow, where a screen shows it, goes back as the back key does */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            // Returning true marks the item as handled, so the superclass does not act on it as
            // well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
