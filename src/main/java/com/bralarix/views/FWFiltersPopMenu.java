/*
 * Popup menu whose items are the names of the groups on the current partner's first map, in list
 * order; with no partner, no maps or no groups the menu stays empty.
 */
package com.bralarix.views;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.bralarix.helpers.FWHelper;
import com.bralarix.models.Group;

public class FWFiltersPopMenu extends PopupMenu {
    public FWFiltersPopMenu(Context context, View anchor) {
        super(context, anchor);

        if (FWHelper.helper().partner != null
                && FWHelper.helper().partner.maps != null
                && !FWHelper.helper().partner.maps.isEmpty()
                && FWHelper.helper().partner.maps.get(0) != null
                && FWHelper.helper().partner.maps.get(0).groups != null) {

            for (Group g : FWHelper.helper().partner.maps.get(0).groups) {
                // add with only a title gives every item the same id, so selections must be told
                // apart by title or position.
                getMenu().add(g.name);
            }
        }
    }
}
