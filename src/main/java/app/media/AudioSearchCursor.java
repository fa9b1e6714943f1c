/*
 * Searches the device's audio media store for tracks whose title or display name contains a term.
 * loadCursor, the CursorQueryBase override, checks permissions first; buildSearchCursor then
 * builds one LIKE selection and runs queryExternal and queryInternal with the same arguments, each
 * sorted newest-modified first. The results are merged so all external rows come before internal
 * ones. A null return means either missing permissions or a rejected term.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.MediaStore;

import androidx.core.content.ContentResolverCompat;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;

import java.util.ArrayList;
import java.util.List;

import query.CursorQueryBase;

public class AudioSearchCursor extends CursorQueryBase
{
	/**
	 * Both projections hold the same thirteen columns in the same order, which keeps column
	 * indices identical across the two halves of the merged cursor.
	 */
	private static final String[] internalProjection;
	private static final String[] externalProjection;

	static
	{
		{
			List<String> tmp_int_list = new ArrayList<String>();
			tmp_int_list.add(MediaStore.Audio.Media._ID);
			tmp_int_list.add(MediaStore.Audio.Media.DATA);
			tmp_int_list.add(MediaStore.Audio.Media.TITLE);
			tmp_int_list.add(MediaStore.Audio.Media.DISPLAY_NAME);
			tmp_int_list.add(MediaStore.Audio.Media.ARTIST);
			tmp_int_list.add(MediaStore.Audio.Media.ALBUM);
			tmp_int_list.add(MediaStore.Audio.Media.DURATION);
			tmp_int_list.add(MediaStore.Audio.Media.DATE_MODIFIED);
			tmp_int_list.add(MediaStore.Audio.Media.IS_RINGTONE);
			tmp_int_list.add(MediaStore.Audio.Media.IS_ALARM);
			tmp_int_list.add(MediaStore.Audio.Media.IS_NOTIFICATION);
			tmp_int_list.add(MediaStore.Audio.Media.IS_MUSIC);
			tmp_int_list.add(MediaStore.Audio.Media.MIME_TYPE);

			internalProjection = tmp_int_list.toArray(new String[tmp_int_list.size()]);
		}

		{
			List<String> tmp_int_list = new ArrayList<String>();
			tmp_int_list.add(MediaStore.Audio.Media._ID);
			tmp_int_list.add(MediaStore.Audio.Media.DATA);
			tmp_int_list.add(MediaStore.Audio.Media.TITLE);
			tmp_int_list.add(MediaStore.Audio.Media.DISPLAY_NAME);
			tmp_int_list.add(MediaStore.Audio.Media.ARTIST);
			tmp_int_list.add(MediaStore.Audio.Media.ALBUM);
			tmp_int_list.add(MediaStore.Audio.Media.DURATION);
			tmp_int_list.add(MediaStore.Audio.Media.DATE_MODIFIED);
			tmp_int_list.add(MediaStore.Audio.Media.IS_RINGTONE);
			tmp_int_list.add(MediaStore.Audio.Media.IS_ALARM);
			tmp_int_list.add(MediaStore.Audio.Media.IS_NOTIFICATION);
			tmp_int_list.add(MediaStore.Audio.Media.IS_MUSIC);
			tmp_int_list.add(MediaStore.Audio.Media.MIME_TYPE);

			externalProjection = tmp_int_list.toArray(new String[tmp_int_list.size()]);
		}
	}

	/**
	 * Returns the base type so callers can hold any CursorQueryBase; the query itself waits until
	 * loadCursor.
	 */
	public static CursorQueryBase create(Context context, String searchTerm)
	{
		return new AudioSearchCursor(context, searchTerm);
	}

	//--------------------------------------------------------------------------
	private String searchTerm;

	//--------------------------------------------------------------------------
	public AudioSearchCursor(Context context, String searchTerm)
	{
		super(context);
		this.searchTerm = searchTerm;
	}

	//--------------------------------------------------------------------------
	private Cursor queryExternal(String selection, String[] args)
	{
		return getRealContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, externalProjection, selection, args, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
	}

	//--------------------------------------------------------------------------
	private Cursor queryInternal(String selection, String[] args)
	{
		// Goes through ContentResolverCompat with a null cancellation signal, so this query can't
		// be cancelled once started.
		return ContentResolverCompat.query(
				getRealContext().getContentResolver(),
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
				internalProjection,
				selection,
				args,
				MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC",
				null);
	}

	//--------------------------------------------------------------------------
	private Cursor buildSearchCursor(String searchTerm)
	{
		// A null term becomes empty, and the pattern "%%" then matches every row with a positive
		// duration.
		if (searchTerm == null)
			searchTerm = "";
		// A term containing "%" runs no query and returns null, the same result a caller sees
		// without permissions.
		if (searchTerm.contains("%"))
			return null;

		List<String> selectArgs = new ArrayList<String>();
		// Example: "rock" becomes "%rock%", matching any title or display name that contains
		// "rock".
		searchTerm = "%" + searchTerm + "%";
		// DURATION > 0 leaves out rows with zero or unknown length; the two placeholders need the
		// pattern added twice, in order.
		String selection = "(" + MediaStore.Audio.Media.DURATION + " > 0)" + " AND " + "(" +
				MediaStore.Audio.Media.TITLE + " LIKE ? OR " +
				MediaStore.Audio.Media.DISPLAY_NAME + " LIKE ?" + ")";
		selectArgs.add(searchTerm);
		selectArgs.add(searchTerm);
		String[] args = selectArgs.toArray(new String[selectArgs.size()]);

		Cursor external = queryExternal(selection, args);
		Cursor internal = queryInternal(selection, args);
		// MergeCursor takes its column names from whichever child cursor it is currently on, which
		// is why the projections must match.
		return new MergeCursor(new Cursor[]{external, internal});
	}

	//--------------------------------------------------------------------------
	@Override
	public Cursor loadCursor()
	{
		Cursor selectedCursor = null;
		// Without the permissions the list needs, no query runs and null is returned.
		if (!PermissionsRequestActivity.hasRequiredPermissions(getRealContext()))
			return null;
		selectedCursor = buildSearchCursor(searchTerm);
		return selectedCursor;
	}

}
