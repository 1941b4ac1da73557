/*
 * Binds city entries to list rows. The constructor attaches a CityIndexer built over the same item
 * list, populateDataForRow writes each item's display text into the row and, for CityItem entries
 * only, shows or hides the location flag view, and getSectionTextView tells the base adapter which
 * view holds the section header text.
 */
package com.drarinor.applib.functionModule.city;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarinor.applib.R;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListAdapter;

import java.util.List;

public class CityAdapter extends ContactListAdapter {

	public CityAdapter(Context context, int layout,
                       List<ContactItem> objects) {
		super(context, layout, objects);
		// The indexer receives the very list the adapter displays, so section lookups follow
		// whatever that list currently holds.
		setIndexer(new CityIndexer(objects));
	}

	@Override
	public void populateDataForRow(View view, ContactItem item, int position) {
		final View infoRowContainer = view
				.findViewById(R.id.infoRowContainer);
		final TextView infoRowItem = (TextView) infoRowContainer
				.findViewById(R.id.cityName);
		final String info = item.getDisplayInfo();
		infoRowItem.setText(info);

		// Items of any other ContactItem type leave the flag view at whatever visibility it
		// already had, since there is no else branch.
		if (item instanceof CityItem) {
			View flag = infoRowContainer
					.findViewById(R.id.tv_gps_flag);
			CityItem city = (CityItem) item;
			// A flagged city (its name matched the current city in CityData) shows the marker;
			// GONE also frees the space it would take.
			int visity = city.isFlag() ? View.VISIBLE : View.GONE;
			flag.setVisibility(visity);
		}
	}

	@Override
	public TextView getSectionTextView(View layout) {
		return (TextView) layout
				.findViewById(R.id.sectionTextView);
	}
}
