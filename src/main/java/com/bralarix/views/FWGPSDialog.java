/*
 * Dialog about location with two buttons: one opens the system location-source settings screen,
 * and the other dismisses the dialog. When the dialog is first created, onCreate inflates the
 * layout and gives every text view and button the bold app font.
 */
package com.bralarix.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;

public class FWGPSDialog extends Dialog {
    private TextView titleTextView;
    private TextView contentTextView;
    private Button goToSettingsButton;
    private Button closeButton;

    /**
     * Kept so the settings button can start the settings activity from the context that created
     * the dialog.
     */
    private final Context context;

    public FWGPSDialog(Context context) {
        super(context, R.style.BralaRix_Dialog);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView, so every findViewById below depends on this
        // order.
        setContentView(R.layout.gps_dialog);
        titleTextView = (TextView)findViewById(R.id.gps_dialog_title_text_view);
        titleTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        contentTextView = (TextView)findViewById(R.id.gps_dialog_text_view);
        contentTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        goToSettingsButton = (Button)findViewById(R.id.gps_dialog_go_to_settings_button);
        goToSettingsButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        goToSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The dialog is not dismissed here, so it is still showing when the user returns
                // from settings.
                context.startActivity(viewIntent);
            }
        });

        closeButton = (Button)findViewById(R.id.gps_dialog_close_button);
        closeButton.setTypeface(FWHelper.MIKADO_BOLD_FONT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
