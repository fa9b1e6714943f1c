/*
 * Lists a batch of conversion tasks in a ListView with their live status and forwards open, share
 * and cancel taps to a MultiConvertListener. The adapter keeps its own ArrayList of tasks;
 * setTasks, addTasks and updateTask change it inside synchronized(lock) and call
 * notifyDataSetChanged, and getItem and getItemId read it under the same lock. getView reuses rows
 * by keeping a MultiConvertViewHolder in each view's tag, and the holder's bind switches on the
 * task status to pick icons, bar color, buttons and text. Each bind attaches new
 * MultiConvertClickListener instances for the bound task, which dispatch by button id.
 */
package app.convert.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.media2.DebouncedClickListener;
import logging.Logger;
import tasks.ConvertTask;
import resources.ResourceColors;
import resources.ResourceDrawables;
import resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiConvertAdapter extends BaseAdapter {
    private MultiConvertListener listener;
    /**
     * Guards tasks in setTasks, updateTask, addTasks, getItem and getItemId; getCount and
     * findRunningTask read the list without it.
     */
    private final Object lock = new Object();
    private LayoutInflater inflater;
    private List<ConvertTask> tasks;

    /**
     * The given list is copied into a new ArrayList, so the caller's later edits to it do not
     * reach the adapter; null gives an empty list.
     */
    public MultiConvertAdapter(Context context, List<ConvertTask> tasks) {
        inflater = LayoutInflater.from(context);
        if (tasks == null) {
            this.tasks = new ArrayList<>();
        } else {
            this.tasks = new ArrayList<>(tasks);
        }
    }

    public void setTasks(List<ConvertTask> tasks) {

        synchronized (lock) {
            // null empties the current list in place, while a non-null list replaces it with a
            // fresh copy.
            if (tasks == null) {
                this.tasks.clear();
            } else {
                this.tasks = new ArrayList<>(tasks);
            }
            notifyDataSetChanged();
        }
    }

    public void setListener(MultiConvertListener listener) {
        this.listener = listener;
    }



    /**
     * Finds the entry whose processId matches by TextUtils.equals, so two null ids also match, and
     * copies six fields onto it, keeping the same object in the list. Only the first match is
     * updated, and the list is refreshed even when nothing matched.
     */
    public void updateTask(ConvertTask task) {
        synchronized (lock) {
            if (task == null) {
                return;
            }
            for (ConvertTask t : tasks) {
                // Null entries are skipped rather than compared.
                if ( t == null || !TextUtils.equals(t.processId, task.processId)) {
                    continue;

                }
                Logger.log("MultiConvertActivity", "updateProgress updated.id = " + task.processId);
                 t.durationMs = task.durationMs;
                 t.progressMs = task.progressMs;
                 t.status = task.status;
                t.outputPath = task.outputPath;
                 t.displayName = task.displayName;
                t.message = task.message;
                break;
                }
            notifyDataSetChanged();
        }

    }


    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public long getItemId(int position) {
        synchronized (lock) {
            if (position < 0 || position >= tasks.size()) {
                return -1;
            }
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiConvertViewHolder holder;

        // A new row gets its holder stored in the tag; a reused row must already carry a
        // MultiConvertViewHolder there, or the cast fails.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceLayouts.convertItem, parent, false);
            holder = new MultiConvertViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MultiConvertViewHolder)convertView.getTag();
        }
        // getItem returns null out of range, and bind then returns early, leaving the reused row
        // unchanged.
        holder.bind(getItem(position));
        return convertView;
    }
    @Override
    public ConvertTask getItem(int position) {
        synchronized (lock) {
            if (position < 0 || position >= tasks.size()) {
                return null;
            }
            return tasks.get(position);
        }
    }

    /**
     * Returns the first RUNNING task in list order, or null if none; a null entry in the list
     * would throw on ct.status.
     */
    public ConvertTask findRunningTask() {
        for (ConvertTask ct : tasks) {
            if (ct.status == ConvertTask.TaskStatus.RUNNING) {
                return ct;
            }
        }

        return null;
    }

    /**
     * Appends the given tasks as they are, with no check for a processId already present, so
     * duplicates are kept; null is ignored.
     */
    public void addTasks(List<ConvertTask> tasks) {

        synchronized (lock) {
            if (tasks == null) {
                return;
            }
            this.tasks.addAll(tasks);
            notifyDataSetChanged();
        }
    }


    public interface MultiConvertListener {
        void onItemShare(ConvertTask t);
        void onItemOpen(ConvertTask t);
        void onItemCancel(ConvertTask t);
    }


    private class MultiConvertViewHolder {
        private View itemView;
        private AppCompatTextView nameText;
        private AppCompatTextView infoText;
        private AppCompatTextView statusText;
        private FrameLayout openContainer;
        private LinearLayout resultContainer;
        private FrameLayout cancelButton;
        private FrameLayout shareButton;
        private FrameLayout openButton;
        private AppCompatImageView statusIcon;
        private FrameLayout statusBar;


        MultiConvertViewHolder(View itemView) {
            // With a null view every field stays null, and bind returns at once because itemView
            // is null.
            if (itemView == null) {
                return;
            }
            this.itemView= itemView;

            nameText = itemView.findViewById(ResourceIds.nameText);

            infoText = itemView.findViewById(ResourceIds.infoText);
            statusText = itemView.findViewById(ResourceIds.statusText);
            openContainer = itemView.findViewById(ResourceIds.openContainer);
            resultContainer = itemView.findViewById(ResourceIds.resultContainer);
            cancelButton = itemView.findViewById(ResourceIds.cancelButton);
            shareButton = itemView.findViewById(ResourceIds.itemShareButton);
            openButton = itemView.findViewById(ResourceIds.itemOpenButton);
            statusIcon = itemView.findViewById(ResourceIds.statusIcon);
            statusBar = itemView.findViewById(ResourceIds.statusBar);

            this.itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorListBackground));
            ((ImageView)shareButton.findViewById(ResourceIds.shareIcon)).setColorFilter(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorListIcon));
            ((ImageView)openButton.findViewById(ResourceIds.openIcon)).setColorFilter(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorListIcon));
            ((ImageView)cancelButton.findViewById(ResourceIds.cancelIcon)).setColorFilter(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorListIcon));
            nameText.setTextColor(ContextCompat.getColor(itemView.getContext(), ResourceColors.colorText));
        }

        void bind(ConvertTask task) {

            if (task == null || itemView == null) {
                return;
            }
            // Listeners are replaced on every bind so a reused row acts on its current task.
            openButton.setOnClickListener(new MultiConvertClickListener(task));
            shareButton.setOnClickListener(new MultiConvertClickListener(task));
            cancelButton.setOnClickListener(new MultiConvertClickListener(task));
            // Re-enabled first because a RUNNING task at 100 percent disables it, and the reused
            // row would otherwise stay disabled.
            cancelButton.setEnabled(true);
            Context c = itemView.getContext();
            nameText.setText(task.displayName);
            ConvertTask.TaskStatus status = task.status;
            // Clears text, size line and bar color that a previous task may have left on this
            // reused row.
            statusText.setText(null);
            infoText.setVisibility(View.GONE);
            statusBar.setBackgroundColor(Color.TRANSPARENT);

            // A null status throws NullPointerException here, since switching on a null enum does.
            switch (status) {
                case PENDING:
                    statusText.setVisibility(View.INVISIBLE);
                    openContainer.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    resultContainer.setVisibility(View.GONE);
                    statusIcon.setImageResource(ResourceDrawables.iconPending);
                    statusBar.setBackgroundColor(Color.parseColor("#BDC3C7"));

                    break;
                case RUNNING:
                    // Progress is the float ratio times 100, cut down to an int: progressMs 4500
                    // of durationMs 6000 gives 75 and cancel stays enabled, 6000 of 6000 gives 100
                    // and cancel is disabled; durationMs 0 or less gives 0.
                    int progress = task.durationMs > 0 ? (int)((((float)task.progressMs) / task.durationMs) * 100) : 0;
                    if (progress >= 100) {
                        cancelButton.setEnabled(false);
                    } else {
                        cancelButton.setEnabled(true);
                    }
                    statusText.setVisibility(View.INVISIBLE);
                    openContainer.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                    resultContainer.setVisibility(View.GONE);
                    statusIcon.setImageResource(ResourceDrawables.iconRunning);
                    statusBar.setBackgroundColor(Color.parseColor("#F39C12"));
                    break;
                case SUCCESS:
                    // SUCCESS hides the cancel button and shows the result container along with
                    // the formatted size of the output path.
                    statusText.setText(null);
                    statusText.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.VISIBLE);
                    openContainer.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(ResourceDrawables.iconSuccess);
                    infoText.setText(DisplayUtils.formatSize(c, task.outputPath));
                    infoText.setVisibility(View.VISIBLE);
                    statusBar.setBackgroundColor(Color.parseColor("#16A085"));
                    break;
                // FAIL, CANCEL and NO_LEFT_SPACE_ERROR do not set cancelButton or resultContainer
                // visibility, so a recycled view keeps whatever the previous binding left.
                case FAIL:
                    // The failure text is set but the view is INVISIBLE, so it keeps its space in
                    // the layout without showing.
                    statusText.setText(c.getString(ResourceStrings.failed));
                    openContainer.setVisibility(View.GONE);
                    statusText.setVisibility(View.INVISIBLE);
                    statusIcon.setImageResource(ResourceDrawables.iconFail);
                    statusBar.setBackgroundColor(Color.parseColor("#E74C3C"));
                    break;
                case CANCEL:
                    statusText.setText(c.getString(ResourceStrings.cancelled));
                    openContainer.setVisibility(View.GONE);
                    statusText.setVisibility(View.INVISIBLE);
                    statusIcon.setImageResource(ResourceDrawables.iconFail);
                    statusBar.setBackgroundColor(Color.parseColor("#E74C3C"));
                    break;
                case NO_LEFT_SPACE_ERROR:
                    statusText.setText(c.getString(ResourceStrings.noSpaceLeft));
                    // Only this branch sets the status text color and makes the status text
                    // visible.
                    statusText.setTextColor(ContextCompat.getColor(c, ResourceColors.colorListError));
                    openContainer.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(ResourceDrawables.iconFail);
                    statusBar.setBackgroundColor(Color.parseColor("#E74C3C"));
                    break;
            }
        }
    }


    /**
     * One class serves the cancel, share and open buttons, choosing the callback by the clicked
     * view's id; other ids do nothing, and a null listener turns every click into a no-op.
     */
    private class MultiConvertClickListener extends DebouncedClickListener {
        private ConvertTask task;
        private MultiConvertClickListener(ConvertTask task) {
            this.task = task;
        }

        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            if (id == ResourceIds.cancelButton) {

                if (listener != null) {
                    listener.onItemCancel(task);
                }

            } else if (id == ResourceIds.itemShareButton) {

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
