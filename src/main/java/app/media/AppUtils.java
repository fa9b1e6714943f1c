/*
 * Static helpers for screens and media files: hiding the soft keyboard, showing a confirm dialog,
 * looking up a display title for a file path, formatting millisecond durations, opening a URL and
 * building a share intent. The path helpers rely on DisplayUtils for the media type, content URI,
 * file URI and file name, and fall back to the bare file name when the media store yields no
 * title.
 */
package app.media;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.util.DisplayUtils;

public abstract class AppUtils
{
	//--------------------------------------------------------------------------
	public static void hideKeyboard(View view, Context context)
	{
		if (view == null)
			return;
		
		// getSystemService can return null, so the hide call only runs when a manager was found.
		InputMethodManager i_im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (i_im != null)
		{
			IBinder i_window_token = view.getWindowToken();
			i_im.hideSoftInputFromWindow(i_window_token, 0);
		}
	}
	//--------------------------------------------------------------------------
	/**
	 * A message with a confirm and a cancel button; a button id of 0 leaves that button out.
	 * Nothing shows for a finishing activity.
	 */
	public static void showConfirmDialog(Activity activity, int messageId, int positiveId, DialogInterface.OnClickListener positiveClick, int negativeId, DialogInterface.OnClickListener negativeClick)
	{
		if (activity.isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(messageId);
		if (positiveId != 0)
			builder.setPositiveButton(positiveId, positiveClick);
		if (negativeId != 0)
			builder.setNegativeButton(negativeId, negativeClick);
		builder.show();
	}
	//--------------------------------------------------------------------------
	public static String getTitleForPath(Context context, String file_path)
	{
		// An empty path gives an empty string, while a null context returns the path unchanged,
		// not just its file name.
		String ret = "";
		if (TextUtils.isEmpty(file_path))
			return ret;
		if (context == null)
			return file_path;
		
		String[] projection = new String[]{MediaStore.Files.FileColumns.TITLE};
		// Non-media paths get type 0 and keep the Files projection; types 1 to 3 fall through to
		// the one shared MediaColumns projection.
		int type = DisplayUtils.isMediaFile(file_path) ? DisplayUtils.getMediaType(file_path) : 0;
		// 1 = picture, 2 = audio, 3 = video
		switch (type)
		{
			case 1:
			case 2:
			case 3:
				projection = new String[]{MediaStore.MediaColumns.TITLE};
		}
		// With no content URI the query is skipped and the file name is used directly.
		Uri uri = DisplayUtils.getContentUri(context, file_path);
		if (uri == null)
			return DisplayUtils.getFileName(file_path);
		Cursor c = null;
		try
		{
			ContentResolver cr = context.getContentResolver();
			// Matches the row whose DATA column equals the full path and reads only the first
			// column of the first row.
			c = cr.query(uri, projection, MediaStore.MediaColumns.DATA + "=?", new String[]{file_path}, null);
			if (c != null && c.moveToFirst())
				ret = c.getString(0);
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Closing in finally releases the cursor even after a swallowed query exception, which
			// leaves ret empty.
			if (c != null)
				c.close();
		}
		
		if (TextUtils.isEmpty(ret))
			return DisplayUtils.getFileName(file_path);
		return ret;
	}
	//--------------------------------------------------------------------------
	public static String formatDuration(long duration)
	{
		// Example: 3,725,000 ms gives 1 hour, minutes from 125,000 ms = 2, seconds from 5,000 ms =
		// 5, so "01:02:05"; 125,000 ms gives "02:05". Locale.ENGLISH keeps the digits ASCII.
		long hours = TimeUnit.MILLISECONDS.toHours(duration);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hours));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(duration - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));
		
		if (hours > 0)
			return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
		
		return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
	}
	//--------------------------------------------------------------------------
	public static void hideKeyboardFromActivity(Activity activity)
	{
		if (activity == null)
			return;
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from.
		if (view == null)
			return;
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	//--------------------------------------------------------------------------
	public static void openUrl(Context context, String aUrl)
	{
		if (context == null || TextUtils.isEmpty(aUrl))
			return;
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
		// NEW_TASK lets a non-Activity context, such as an application context, start the browser.
		browserIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);

        // Without a matching app the intent is dropped instead of throwing
        // ActivityNotFoundException.
        if (browserIntent.resolveActivity(context.getPackageManager()) != null)
            context.startActivity(browserIntent);
		
		return;
	}
	
	//--------------------------------------------------------------------------
	public static android.content.Intent createShareIntent(File file, Context context)
	{
		if (file == null)
			return null;
		android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND);
		Uri uri = DisplayUtils.getFileUri(new File(file.getPath()), context);
		
		String type = null;
		int type_id = DisplayUtils.getMediaType(file.getPath());
		switch (type_id)
		{
			default:
				type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
				break;
			
			case 1:
				type = "image/*";
				break;
			
			case 2:
				type = "audio/*";
				break;
			
			case 3:
				type = "video/*";
				break;
		}
		if (type == null)
			type = "*/*";
		share.setType(type);
		if (share.resolveActivity(context.getPackageManager()) == null)
			share.setType("*/*");
		
		share.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		// setFlags replaces all flags, so it must come before addFlags; in the other order the
		// read-URI grant would be wiped.
		share.setFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share.addFlags(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
				android.content.Intent.FLAG_ACTIVITY_NEW_DOCUMENT :
				android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
		return share;
	}
	
}
