/*
 * Supplies a list view with one text row per language string and uses a view holder so recycled
 * rows skip repeated view lookups. The items list is held by reference and read on every call.
 */
package app.inspection;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;

import java.util.ArrayList;

/**
 * 
 * Adapter class for the language list
 * 
 *
 */
public final class LanguageListAdapter extends BaseAdapter {

	private Activity context;
	ArrayList<String> items;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param items
	 */
	public LanguageListAdapter(final Activity context,
			final ArrayList<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getLabel(position);
	}

	public String getLabel(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its TextView is stored in the
		// tag and reused afterwards.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) (context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.languagelist_item, null);
			holder.label = (TextView) convertView
					.findViewById(R.id.pop_up_language);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String language = items.get(position);
		holder.label.setText(language);
		return convertView;
	}

	static final class ViewHolder {
		TextView label;
	}
}
