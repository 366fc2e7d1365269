/*
 * Settings dialog opened from the profile header. onCreate sets the settings layout, applies the
 * bold font and wires four buttons. Contact us opens an email chooser, and terms opens
 * WebViewActivity on a partner URL. Reset game progression clears progress through FWHelper and
 * closes the dialog. Reset all data clears the settings and then starts the app's launcher
 * activity. The child views are looked up only in onCreate, so these fields stay null until the
 * dialog is first shown.
 */
package com.bralarix.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarix.R;
import com.bralarix.activities.ProfileActivity;
import com.bralarix.activities.WebViewActivity;
import com.bralarix.helpers.FWHelper;
import com.bralarix.utils.FWGradientStrokeTextView;

/**
 * The BralaRix settings dialog
 * <hr>
 */
public class FWSettingsDialog extends Dialog {

    private final Context context;

    private FWGradientStrokeTextView titleTextView;
    private Button contactUsButton;
    private Button termsAndConditionsButton;
    private Button resetAllDataButton;
    private Button resetGameProgressionButton;
    private TextView copyrightTextView;

    public FWSettingsDialog(Context context) {
        // The BralaRix_Dialog style sets this dialog's look.
        super(context, R.style.BralaRix_Dialog);
        // The context is kept for starting activities and showing toasts from the button handlers,
        // and the reset-all handler casts it to ProfileActivity.
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.dialog_settings);

        // instance title
        this.titleTextView = (FWGradientStrokeTextView) findViewById(R.id.settings_title_text_view);
        this.titleTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        // instance contact us button and set onClickListener
        this.contactUsButton = (Button) findViewById(R.id.settings_contact_us_button);
        this.contactUsButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        this.contactUsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL , new String[]{"contact@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " - Contact Us");
                try {
                    // The chooser lets the user pick a mail app. If no activity can be started, a
                    // toast is shown instead.
                    context.startActivity(Intent.createChooser(i, "Contact us"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There are no email client installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // instance terms & conditions button and set onClickListener
        this.termsAndConditionsButton = (Button) findViewById(R.id.settings_terms_and_conditions_button);
        this.termsAndConditionsButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        this.termsAndConditionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // open webview
                Intent webview_intent = new Intent(context, WebViewActivity.class);
                // FWHelper builds the URL of the current partner's terms page from the file name
                // "terms.html".
                webview_intent.putExtra("url", FWHelper.imageUrlForCurrentPartner("terms.html"));
                context.startActivity(webview_intent);
            }
        });

        // instance reset game progression button and set onClickListener
        this.resetGameProgressionButton = (Button) findViewById(R.id.settings_reset_game_progression_button);
        // This button resets only game progress and closes the dialog, without restarting the app,
        // unlike the reset-all button below.
        this.resetGameProgressionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // reset app game progression
                FWHelper.resetGameProgression();
                dismiss();
            }
        });
        this.resetGameProgressionButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        // instance reset all data button and set onClickListener
        this.resetAllDataButton = (Button) findViewById(R.id.settings_reset_all_data_button);
        this.resetAllDataButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // reset all settings
                FWHelper.resetAllSettings();
                // restart the app
                Intent i = ((ProfileActivity) context).getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage( ((ProfileActivity) context).getBaseContext().getPackageName() );
                // The settings are reset before the launcher activity starts. If that activity is
                // already in the task, CLEAR_TOP closes the activities above it, so the app
                // returns to its entry screen.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                dismiss();
            }
        });
        this.resetAllDataButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        // instance copyright text
        this.copyrightTextView = (TextView) findViewById(R.id.settings_copyright_text_view);
        this.copyrightTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);
    }
}
