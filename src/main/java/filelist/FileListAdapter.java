package filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.filepicker.LayoutIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of the folder picker: one row per folder, showing its name, in name order.
 */
public class FileListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<File> items = new ArrayList<>();

    public FileListAdapter(Context context, List<File> items) {
        inflater = LayoutInflater.from(context);
        if (items != null) {
            setItems(items);
        }
    }

    /**
     * Replaces the rows; null shows an empty list.
     */
    public void setItems(List<File> items) {
        this.items = items != null ? items : new ArrayList<File>();
        Collections.sort(this.items, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
        View row = convertView != null ? convertView : inflater.inflate(LayoutIds.listItemLayout, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(items.get(position).getName());
        return row;
    }
}
