/*
 * First screen of the app. It fetches partners.json from the network, fills an ArrayAdapter with
 * the parsed partners and, on a tap, starts PrefetchImagesActivity with that partner's id. Only a
 * RESULT_OK from the prefetch opens PartnerActivity; any other result leaves the list showing.
 */
package com.bralarix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockListActivity;
import com.bralarix.R;
import com.bralarix.handlers.OFAsyncHttpResponseHandler;
import com.bralarix.helpers.FWHelper;
import com.bralarix.holders.PartnersListHolder;
import com.bralarix.models.Partner;
import com.bralarix.rest.FWClient;
import com.google.gson.Gson;

import java.util.Arrays;

/**
 * The start: the partners that the host lists. A row opens the prefetch of its partner, and the
 * prefetch's Start opens the map.
 */
public class PartnersListActivity extends SherlockListActivity
{
    /**
     * Holds Partner rows, filled only from the partners.json answer.
     */
    private ArrayAdapter<Partner> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<Partner>(this, R.layout.partner_list_adapter)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Rows are recycled. A new view and its holder are made only when none is given;
                // otherwise the holder kept in the tag is reused and refilled.
                if(convertView == null)
                {
                    convertView = getLayoutInflater().inflate(R.layout.partner_list_adapter, parent, false);
                    convertView.setTag(new PartnersListHolder(convertView));
                }
                ((PartnersListHolder) convertView.getTag()).setPartner(getItem(position));
                return convertView;
            }
        };
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent prefetch_intent = new Intent(PartnersListActivity.this, PrefetchImagesActivity.class);
                prefetch_intent.putExtra("partner_id", adapter.getItem(position).id);
                // Started for a result so that the map opens only after the prefetch reports
                // success.
                startActivityForResult(prefetch_intent, PrefetchImagesActivity.PREFETCH_FINISHED_REQUEST_CODE);
            }
        });

        // The list sits at the host's root, outside any partner's folder
        FWHelper.helper().partner = null;
        // DO_NOT_LOAD_FROM_CACHE means the list always comes from the network, but the handler
        // still stores the answer in FWDiskCache.
        FWClient.get("partners.json", null, FWClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, new OFAsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                // The superclass call stores the answer in the disk cache before it is parsed
                // here.
                super.onSuccess(response);
                // addAll appends and refreshes the list, so each answer adds rows rather than
                // replacing them.
                adapter.addAll(Arrays.asList(new Gson().fromJson(response, Partner[].class)));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The partner to show was set during the prefetch; this screen passes nothing with the
        // intent.
        if(requestCode == PrefetchImagesActivity.PREFETCH_FINISHED_REQUEST_CODE && resultCode == RESULT_OK)
            startActivity(new Intent(this, PartnerActivity.class));
    }
}
