/*
 * Shows one audio row per cursor row and forwards taps, by position, to two optional listener
 * interfaces. newView fixes the row's shape and hides the play and menu buttons when no button
 * listener was given. bindView fills the title and the "artist · duration" text, and attaches
 * listeners that carry the cursor position current at bind time.
 */
package com.galvolix.mp3cutter.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.galvolix.mp3cutter.R;

import app.media.AppUtils;

/**
 * Rows of the audio list over AudioSearchCursor's columns (1 path, 2 title, 4 artist,
 * 6 duration): a tap or long tap on the row, and, unless no button listener is given, a play and
 * a menu button.
 */
public class RingtonesCursorAdapter extends CursorAdapter {
    private final OnItemButtonListener buttonListener;
    private OnItemClickListener itemClickListener;

    public RingtonesCursorAdapter(Context context, Cursor cursor, OnItemButtonListener buttonListener) {
        super(context, cursor, 0);
        this.buttonListener = buttonListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.item_ringtone, parent, false);
        // Decided once per created row; buttonListener is final, so rows never need to change this
        // later.
        int buttons = buttonListener == null ? View.GONE : View.VISIBLE;
        row.findViewById(R.id.row_play).setVisibility(buttons);
        row.findViewById(R.id.row_menu).setVisibility(buttons);
        return row;
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor) {
        // Captured now because the cursor moves on; each rebind of a recycled row replaces the
        // listeners with the new position.
        final int position = cursor.getPosition();
        ((TextView) row.findViewById(R.id.row_title)).setText(cursor.getString(2));
        String artist = cursor.getString(4);
        String duration = AppUtils.formatDuration(cursor.getLong(6));
        ((TextView) row.findViewById(R.id.row_info)).setText(artist == null ? duration : artist + " · " + duration);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(v, position);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener set, the long tap is not consumed and false is returned.
                return itemClickListener != null && itemClickListener.onItemLongClick(v, position);
            }
        });
        // Skips the button listeners, since newView has already hidden those buttons.
        if (buttonListener == null) return;
        row.findViewById(R.id.row_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonListener.onPlayClick(v, position);
            }
        });
        row.findViewById(R.id.row_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonListener.onMenuClick(v, position);
            }
        });
    }

    public interface OnItemButtonListener {
        void onMenuClick(View v, int position);

        void onPlayClick(View v, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        boolean onItemLongClick(View v, int position);
    }
}
