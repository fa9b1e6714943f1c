/*
 * Adapter for a list of folders. setItems sorts the files by name, ignoring case, before handing
 * them to the base adapter. newView inflates the picker's list item layout, and bindView puts the
 * folder's name in its text1 view.
 */
package filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolix.mp3cutter.adapter.ObjectListAdapter;

import app.filepicker.LayoutIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of the folder picker: one row per folder, showing its name, in name order.
 */
public class FileListAdapter extends ObjectListAdapter<File> {

    public FileListAdapter(Context context, List<File> items) {
        // The base gets no items here; the sorted list is set right after through the overridden
        // setItems.
        super(context, null);
        setItems(items);
    }

    /**
     * Replaces the rows; null shows an empty list.
     */
    @Override
    public void setItems(List<File> items) {
        // The given list is sorted in place, so the caller's list changes order too; null becomes
        // a new empty list.
        List<File> sorted = items != null ? items : new ArrayList<File>();
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Case is ignored, so "beta" sorts before "Gamma"; equal names keep their order
                // because Collections.sort is stable.
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        super.setItems(sorted);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutIds.listItemLayout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, File folder) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(folder.getName());
    }
}
