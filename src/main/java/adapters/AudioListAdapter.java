/*
 * Keeps the merge list as two parallel lists: the files, and one stable id per file at the same
 * index. setItems, removeAt, refresh and swapItems each change both lists in step and then call
 * notifyDataSetChanged. New ids come from a counter that only grows. getItemId and hasStableIds
 * let a dragging list follow a row by its id. getView shows each file's title, its formatted
 * duration and its extension.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvolix.mp3cutter.R;
import com.nhaarman.listviewanimations.util.Swappable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.media.AppUtils;
import audio.AudioLoader;

/**
 * The merger's files in merge order. Each item keeps its id while it is dragged to another
 * place (DynamicListView needs stable ids and Swappable to drag).
 */
public class AudioListAdapter extends BaseAdapter implements Swappable {
    private final Context context;
    private final List<AudioLoader> items = new ArrayList<>();
    /**
     * ids.get(i) is the id of items.get(i); any change to items must make the same change here, or
     * a row would report another file's id.
     */
    private final List<Long> ids = new ArrayList<>();
    /**
     * Handed to each file that was not in the list before; it is only ever incremented.
     */
    private long nextId;

    public AudioListAdapter(Context context) {
        this.context = context;
    }

    public List<AudioLoader> getItems() {
        return items;
    }

    public void setItems(List<AudioLoader> audioLoaders) {
        // The old lists are copied before clearing so that each new file can look up the id it had
        // before.
        List<AudioLoader> kept = new ArrayList<>(items);
        List<Long> keptIds = new ArrayList<>(ids);
        items.clear();
        ids.clear();
        for (AudioLoader audio : audioLoaders) {
            // indexOf matches with equals. For example, old [a:0, b:1] with nextId 2 and new [b,
            // c] gives ids [1, 2]. A file listed twice gets its old id twice.
            int old = kept.indexOf(audio);
            items.add(audio);
            ids.add(old >= 0 ? keptIds.get(old) : nextId++);
        }
        notifyDataSetChanged();
    }

    public void removeAt(int position) {
        // An out-of-range position is ignored and no change is signalled.
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        ids.remove(position);
        notifyDataSetChanged();
    }

    /** Drops the files that are gone since they were added. */
    public void refresh() {
        // Walks from the end so that removing index i does not shift the indexes still to be
        // checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!new File(items.get(i).getPath()).exists()) {
                items.remove(i);
                ids.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void swapItems(int first, int second) {
        // List.set returns the value it replaced, so this one line swaps the two files. The ids
        // are swapped the same way, so each id stays with its file.
        items.set(first, items.set(second, items.get(first)));
        ids.set(first, ids.set(second, ids.get(first)));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // An out-of-range position gives -1; ids handed out by the counter start at 0.
        return position >= 0 && position < ids.size() ? ids.get(position) : -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new row is inflated without attaching, because the
        // list adds it itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_audio_merge, parent, false);
        // Unlike getItem, this does not check the range.
        AudioLoader audio = items.get(position);
        ((TextView) row.findViewById(R.id.merge_title)).setText(audio.getTitle());
        ((TextView) row.findViewById(R.id.merge_info)).setText(
                AppUtils.formatDuration(audio.getDurationMs()) + " · " + audio.getExtension());
        return row;
    }
}
