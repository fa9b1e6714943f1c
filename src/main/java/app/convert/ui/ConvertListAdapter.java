/*
 * Shows finished conversion tasks in a RecyclerView, one row per ConvertTask in the list passed to
 * the constructor, and routes the row's share and open buttons to a ConvertListener.
 * onCreateViewHolder inflates a row and ConvertViewHolder finds and styles its views once.
 * onBindViewHolder passes through bindItem to ConvertViewHolder.bind, which resets the recycled
 * row and then fills it by the task's status and by whether the output file exists. Each bind
 * attaches new ConvertClickListener instances that hold that row's task and call the listener, if
 * one has been set, after DebouncedClickListener hands them the click.
 */
package app.convert.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.media2.DebouncedClickListener;
import tasks.ConvertTask;
import resources.ResourceColors;
import resources.ResourceDrawables;
import resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;
import app.util.DisplayUtils;

import java.io.File;
import java.util.List;

public class ConvertListAdapter extends RecyclerView.Adapter<ConvertListAdapter.ConvertViewHolder> {
    /**
     * The list passed to the constructor, kept as given, so later changes to it show up in
     * getItemCount and bind; getItemCount calls size() with no null check, while bind does check
     * for null.
     */
    private List<ConvertTask> items;
    /**
     * May stay null; both click branches check it before calling, so clicks before setListener do
     * nothing.
     */
    private ConvertListener listener;
    public ConvertListAdapter(List<ConvertTask> items) {
        this.items = items;
    }

    @Override
    public ConvertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceLayouts.convertItem, parent, false);
        return new ConvertViewHolder(view);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onBindViewHolder(ConvertViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Public, so callers can bind a holder directly; it only forwards to the holder's bind.
     */
    public void bindItem(ConvertViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setListener(ConvertListener listener) {
        this.listener = listener;
    }


    public interface ConvertListener {
        void onItemShare(ConvertTask t);
        void onItemOpen(ConvertTask t);
    }

    /**
     * Inner (non-static) so bind can read the adapter's items and the click listener can reach the
     * adapter's listener.
     */
    class ConvertViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameText;
        TextView infoText;
        FrameLayout openContainer;
        FrameLayout shareButton;
        FrameLayout openButton;
        ImageView statusIcon;
        FrameLayout missingContainer;
        TextView missingText;
        private FrameLayout statusBar;

        ConvertViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(ResourceIds.nameText);
            infoText = itemView.findViewById(ResourceIds.infoText);
            openContainer = itemView.findViewById(ResourceIds.openContainer);
            shareButton = itemView.findViewById(ResourceIds.itemShareButton);
            openButton = itemView.findViewById(ResourceIds.itemOpenButton);
            statusIcon = itemView.findViewById(ResourceIds.statusIcon);
            missingContainer = itemView.findViewById(ResourceIds.missingContainer);
            missingText = itemView.findViewById(ResourceIds.statusText);
            statusBar = itemView.findViewById(ResourceIds.statusBar);
            // The shared row layout has a cancel button, but ConvertListener has no cancel
            // callback, so it is hidden for every row.
            itemView.findViewById(ResourceIds.cancelButton).setVisibility(View.GONE);
            // Colors are set once per created view, since they do not depend on which task is
            // bound.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorSurface));
            ((ImageView)shareButton.findViewById(ResourceIds.shareIcon)).setColorFilter(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorIcon));
            ((ImageView)openButton.findViewById(ResourceIds.openIcon)).setColorFilter(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorIcon));
            ((ImageView)itemView.findViewById(ResourceIds.cancelIcon)).setColorFilter(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorIcon));
            nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorTitle));
        }
        private void bind(int position) {
            // Out-of-range positions return early, leaving whatever the recycled row showed
            // before.
            if (items == null || position < 0 || position >= items.size()) {
                return;
            }
            ConvertTask task = items.get(position);
            boolean success = task.status == ConvertTask.TaskStatus.SUCCESS;
            String name = DisplayUtils.getFileName(task.outputPath);
            nameText.setText(name);
            // Rows are recycled, so the missing-file message, size text and bar color from an
            // earlier task are cleared before the status branches set their own.
            missingContainer.setVisibility(View.GONE);
            missingText.setText(null);
            infoText.setVisibility(View.GONE);
            statusBar.setBackgroundColor(Color.TRANSPARENT);

            if (success) {
                File file = new File(task.outputPath);

                // A SUCCESS task whose output file was since deleted shows the missingFile message
                // and no open or share buttons, but still shows the success icon, bar and size
                // line.
                if (file.exists()) {
                    openContainer.setVisibility(View.VISIBLE);
                } else {
                    missingContainer.setVisibility(View.VISIBLE);
                    openContainer.setVisibility(View.GONE);
                    missingText.setText(ResourceStrings.missingFile);

                }
                statusIcon.setImageResource(ResourceDrawables.iconSuccess);
                statusBar.setBackgroundColor(Color.parseColor("#16A085"));
                infoText.setText(DisplayUtils.formatSize(itemView.getContext(), task.outputPath));
                infoText.setVisibility(View.VISIBLE);
            } else {
                // Only the no-space failure gets a message; any other non-success status shows
                // just the fail icon and bar.
                if (task.status == ConvertTask.TaskStatus.NO_LEFT_SPACE_ERROR) {
                    missingText.setTextColor(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorError));
                    missingText.setText(ResourceStrings.noSpaceLeft);
                    missingContainer.setVisibility(View.VISIBLE);
                }
                statusIcon.setImageResource(ResourceDrawables.iconFail);
                openContainer.setVisibility(View.GONE);
                statusBar.setBackgroundColor(Color.parseColor("#E74C3C"));
            }
            // New listeners are made on every bind so a recycled row always reports the task it
            // now shows, not one bound earlier.
            openButton.setOnClickListener(new ConvertClickListener(task));
            shareButton.setOnClickListener(new ConvertClickListener(task));
        }
    }

    /**
     * A single listener class serves both buttons; which callback runs depends on the clicked
     * view's id.
     */
    private class ConvertClickListener extends DebouncedClickListener {
        private ConvertTask task;
        private ConvertClickListener(ConvertTask task) {
            this.task = task;
        }

        @Override
        public void onDebouncedClick(View v) {
            // Ids other than the share and open buttons are ignored.
            int id = v.getId();
            if (id == ResourceIds.itemShareButton) {

                if (listener != null) {
                    listener.onItemShare(task);
                }

            } else if (id == ResourceIds.itemOpenButton) {

                if (listener != null) {
                    listener.onItemOpen(task);
                }
            }
        }
    }
}
