package app.inspection;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravotro.inspectionmanager.R;
import com.dravotro.inspectionmanager.add_asset_model.FileUpload;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the attachments of the asset forms. Each item is a one-entry map of file guid to its
 * upload data. Tapping a row's delete icon takes the row out of items, which is the form's own
 * list, and tells the listener the file guid.
 */
public final class AttachmentListAdapter extends BaseAdapter {

	public interface AttachmentDeleteListener {
		void onDeleteAttachment(String id);
	}

	public ArrayList<HashMap<String, FileUpload>> items;
	private final Activity activity;
	private final AttachmentDeleteListener listener;

	public AttachmentListAdapter(Activity activity, AttachmentDeleteListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.attachment_list_item, parent, false);
		}
		final HashMap<String, FileUpload> item = items.get(position);
		final String id = item.keySet().iterator().next();
		FileUpload file = item.get(id);
		TextView name = (TextView) convertView.findViewById(R.id.attachment_name);
		name.setText(file != null && file.getName() != null ? file.getName() : id);
		convertView.findViewById(R.id.attachment_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.remove(item);
				notifyDataSetChanged();
				listener.onDeleteAttachment(id);
			}
		});
		return convertView;
	}
}
