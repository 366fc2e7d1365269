/*
 * Binds one partner row: the constructor looks up the title and header views once and sets the
 * title font, then setPartner fills the title and asks the shared ImageLoader to load the
 * partner's preview image into the header view.
 */
package com.bralarix.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarix.R;
import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Partner;
import com.bralarix.utils.FWImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PartnersListHolder
{
    private TextView partnerTitleTextView;
    private ImageView partnerHeaderImageView;
    private ImageLoader imageLoader;

    public PartnersListHolder(View view)
    {
        partnerTitleTextView = (TextView)view.findViewById(R.id.partner_title_text_view);

        partnerTitleTextView.setTypeface(FWHelper.MIKADO_BOLD_FONT);

        partnerHeaderImageView = (ImageView)view.findViewById(R.id.partner_header_image_view);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(FWImageLoader.getInstance().configuration);
    }

    public void setPartner(Partner partner)
    {
        partnerTitleTextView.setText(partner.name);

        // The URL comes from Partner.preview_image(), which joins the root URL, partner id and
        // file name; displayImage loads it asynchronously.
        imageLoader.displayImage(partner.preview_image(), partnerHeaderImageView);

    }
}
