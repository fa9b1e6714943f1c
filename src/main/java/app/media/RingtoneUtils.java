/*
 * Registers an audio file in the media store and makes it the default ringtone or notification
 * sound. setAsRingtone and setAsNotification follow one path: check the file, look up its row id
 * with queryAudioId, otherwise add a row with insertAudioFile, then set the default through
 * RingtoneManager and read it back to confirm. getMediaUri performs only the lookup-or-insert
 * step. The setters turn their caught exception types into false.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galvolix.mp3cutter.R;

import java.io.File;

import app.util.DisplayUtils;

public abstract class RingtoneUtils
{

	//--------------------------------------------------------------------------
	public static boolean setAsNotification(Context context, String filePath)
	{
		try
		{
			if (context == null || TextUtils.isEmpty(filePath))
				return false;

			File sourceFile = new File(filePath);
			if (!sourceFile.exists())
				return false;

			long id = queryAudioId(context, filePath);
			Uri uri;

			// queryAudioId gives -1 both for no matching row and for a failed query, and in either
			// case a new row is inserted.
			if (id > 0)
			{
				// ringtone already exists in system and has ID
				uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(filePath), id);
			}
			else
			{
				uri = insertAudioFile(context, sourceFile);
				if (uri == null)
					return false;
			}
			// set as the default sound of this type and check that it was applied
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);

			// True only if the read-back default equals the URI just set; a SecurityException, for
			// example when the app may not write system settings, reaches the catch below and
			// yields false.
			return uri.equals(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
		}
		catch (SecurityException ignore)
		{
		}
		catch (IllegalStateException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (NullPointerException e)
		{
		}

		return false;
	}

	//--------------------------------------------------------------------------
	/**
	 * The media store URI of an audio file: its row when the path is known, else a row added for
	 * it; null when it can't be added.
	 */
	public static Uri getMediaUri(Context context, String filePath)
	{
		// Unlike the setters, there is no argument check or outer catch here; only an
		// IllegalArgumentException from the insert is turned into null.
		long id = queryAudioId(context, filePath);
		if (id > 0)
			return ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(filePath), id);
		return insertAudioFile(context, new File(filePath));
	}

	//--------------------------------------------------------------------------
	private static Uri insertAudioFile(Context context, File sourceFile)
	{
		// The title is the file name with its extension and the artist is the app name; the row is
		// flagged as ringtone, notification and music, but not alarm.
		ContentValues content = new ContentValues();
		content.put(MediaStore.Audio.Media.DATA, sourceFile.getAbsolutePath());
		content.put(MediaStore.Audio.Media.TITLE, sourceFile.getName());
		content.put(MediaStore.Audio.Media.SIZE, sourceFile.length());
		content.put(MediaStore.Audio.Media.MIME_TYPE, DisplayUtils.getMimeType(sourceFile));
		content.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
		content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		content.put(MediaStore.Audio.Media.IS_ALARM, false);
		content.put(MediaStore.Audio.Media.IS_MUSIC, true);

		// getContentUriForPath picks the internal or external audio table from the path, so delete
		// and insert both target the same table.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());

		// remove any existing entry for this file before inserting it again
		try
		{
			// Deleting rows with the same DATA first leaves a single row for the path; a null from
			// insert reaches the setters as failure.
			context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sourceFile.getAbsolutePath()});
			// insert it into the database
			return context.getContentResolver().insert(uri, content);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/**
	 * Mirrors setAsNotification step for step, but with TYPE_RINGTONE for both the set and the
	 * read-back.
	 */
	public static boolean setAsRingtone(Context context, String filePath)
	{
		try
		{
			if (context == null || TextUtils.isEmpty(filePath))
				return false;

			File sourceFile = new File(filePath);
			if (!sourceFile.exists())
				return false;

			long id = queryAudioId(context, filePath);
			Uri uri;

			if (id > 0)
			{
				// ringtone already exists in system and has ID
				uri = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(filePath), id);
			}
			else
			{
				uri = insertAudioFile(context, sourceFile);
				if (uri == null)
					return false;
			}
			// set as the default sound of this type and check that it was applied
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);

			return uri.equals(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
		}
		catch (SecurityException ignore)
		{
		}
		catch (IllegalStateException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (NullPointerException e)
		{
		}

		return false;
	}

	//--------------------------------------------------------------------------
	private static long queryAudioId(Context context, String filePath)
	{
		Cursor cu = null;
		long id = -1;
		try
		{
			ContentResolver cr = context.getContentResolver();
			String absPath = new File(filePath).getAbsolutePath();
			// Both tables are searched by absolute path, so a relative path is resolved against
			// the working directory first.
			Cursor external = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{absPath}, null);
			Cursor internal = cr.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?", new String[]{absPath}, null);
			// External rows come first in the merge, so an external match wins over an internal
			// one for the same path.
			cu = new MergeCursor(new Cursor[]{external, internal});

			if (cu != null && cu.moveToFirst())
			{
				id = cu.getLong(0);
			}
			// Closed whether or not a row matched.
			cu.close();
		}
		catch (Exception ignore)
		{
			// cu is still null if either query threw, so only an already merged cursor is closed
			// here.
			if (cu != null)
				cu.close();
		}
		return id;
	}
}
