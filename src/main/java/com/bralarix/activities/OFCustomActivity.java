package com.bralarix.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's screens: an ActionBarSherlock activity with the support fragments.
 */
public class OFCustomActivity extends SherlockFragmentActivity
{
}
