/*
 * Lets the user pick a contact to receive the ringtone whose Uri arrives as the intent's data.
 * onCreate checks that Uri. loadContacts then obtains contact permissions and starts loader 0 over
 * phone rows, and onContactsLoaded turns the cursor into a de-duplicated ContactInfo list through
 * buildContactList and hands it to ContactAdapter. A row tap reaches applyRingtone through
 * ContactSelectListener, which writes CUSTOM_RINGTONE on that contact and closes the screen on
 * success. Typing in the search box restarts the same loader with a name filter, so ringtoneUri,
 * contactAdapter and listView are shared across these steps.
 */
package com.galvolix.mp3cutter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mp3cutter.R;
import com.galvolix.mp3cutter.adapter.ObjectListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.media.AppUtils;
import base.BaseActivity;
import logging.Logger;

public class ChooseContactActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
    /**
     * buildContactList reads columns by position, so the order matters. Index 1 is CONTACT_ID, 2
     * the name, 3 the number, 4 the photo, 5 starred and 6 the custom ringtone. Reordering these
     * entries silently shifts every read.
     */
    private static final String[] PROJECTION = {
            Phone._ID,
            Phone.CONTACT_ID,
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Phone.PHOTO_URI,
            Phone.STARRED,
            Phone.CUSTOM_RINGTONE,
            Phone.HAS_PHONE_NUMBER
    };
    /**
     * hasContactsPermission requires every entry. The write permission is what lets applyRingtone
     * update the contact.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    private ContactAdapter contactAdapter;
    private ListView listView;
    /**
     * Set from the intent data in onCreate. When it is null, onCreate shows a dialog and returns
     * before loadContacts, so no list or listener is ever created.
     */
    private Uri ringtoneUri;

    /**
     * id holds CONTACT_ID (column 1), not the phone row's _ID, because applyRingtone appends it to
     * Contacts.CONTENT_URI.
     */
    private class ContactInfo {
        String displayName;
        boolean hasRingtone;
        long id;
        String phoneNumber;
        String photoUri;
        boolean starred;

        ContactInfo(long id, String displayName, String phoneNumber, boolean hasRingtone, boolean starred, String photoUri) {
            this.id = id;
            this.displayName = displayName;
            this.phoneNumber = phoneNumber;
            this.hasRingtone = hasRingtone;
            this.starred = starred;
            this.photoUri = photoUri;
        }
    }

    class ContactAdapter extends ObjectListAdapter<ContactInfo> {
        ContactSelectListener listener;

        ContactAdapter(Context context, List<ContactInfo> items) {
            super(context, items);
        }

        void setListener(ContactSelectListener listener) {
            this.listener = listener;
        }

        @Override // com.galvolix.mp3cutter.adapter.ObjectListAdapter
        public View newView(Context context, int position, ViewGroup parent) {
            // Attaches a ViewHolder as the tag. bindView casts the tag back, so every row view
            // must come from here.
            View view = LayoutInflater.from(context).inflate(R.layout.contact_row, parent, false);
            view.setTag(new ViewHolder(view));
            return view;
        }

        @Override // com.galvolix.mp3cutter.adapter.ObjectListAdapter
        public void bindView(View view, Context context, ContactInfo object) {
            // A new listener is set on every bind, so a recycled row reports the contact it
            // currently shows rather than the one it was created for.
            view.setOnClickListener(new RowClickListener(object));
            ((ViewHolder) view.getTag()).bind(object);
        }

        class ViewHolder {
            @BindView(R.id.contact_icon)
            ImageView mContactIcon;
            @BindView(R.id.row_display_name)
            TextView mDisplayName;
            @BindView(R.id.row_ringtone)
            ImageView mIconRingtone;
            @BindView(R.id.row_starred)
            ImageView mIconStarred;
            @BindView(R.id.row_phone_number)
            TextView mPhoneNumber;

            ViewHolder(View itemView) {
                ButterKnife.bind(this, itemView);
            }

            /**
             * A null info leaves the row's views as they were.
             */
            void bind(ContactInfo info) {
                if (info != null) {
                    // INVISIBLE rather than GONE keeps the icon's space, so row layout does not
                    // shift between contacts with and without a ringtone.
                    this.mIconRingtone.setVisibility(info.hasRingtone ? View.VISIBLE : View.INVISIBLE);
                    this.mDisplayName.setText(info.displayName);
                    this.mPhoneNumber.setText(info.phoneNumber);
                    String photoUri = info.photoUri;

                    // The request is tied to the activity's lifecycle. photo_contact shows while
                    // loading and also when the photo cannot be loaded.
                    Glide.with(ChooseContactActivity.this).load(photoUri).placeholder(R.drawable.photo_contact).error(R.drawable.photo_contact).into(this.mContactIcon);
                }
            }
        }

        private class RowClickListener implements View.OnClickListener {
            ContactInfo info;

            RowClickListener(ContactInfo info) {
                this.info = info;
            }

            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (ContactAdapter.this.listener != null) {
                    ContactAdapter.this.listener.onContactSelected(this.info);
                }
            }
        }
    }

    interface ContactSelectListener {
        void onContactSelected(ContactInfo info);
    }

    /**
     * Reads the cursor from its current position to the end, and a null cursor yields an empty
     * list. The first row seen for a given name and number is kept, with that row's id, photo and
     * flags. Because rows arrive sorted by DISPLAY_NAME, same-name rows are near each other, but
     * each row is still compared against the whole list.
     */
    private List<ContactInfo> buildContactList(Cursor data) {
        List<ContactInfo> list = new ArrayList<>();
        ContactInfo info;
        while (data != null && data.moveToNext()) {
            long id = data.getLong(1);
            String displayName = data.getString(2);
            String phoneNumber = data.getString(3);
            if (phoneNumber == null)
                phoneNumber = "";
            // Strips spaces and dashes before comparing, so "555-123 4567" and "5551234567" both
            // become "5551234567" and count as the same number. Other characters such as
            // parentheses stay.
            phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
            String photoUri = data.getString(4);
            int starredValue = data.getInt(5);
            boolean starred = starredValue == 1;
            String customRingtone = data.getString(6);
            boolean hasRingtone = !TextUtils.isEmpty(customRingtone);
            boolean bFound = false;

            info = null;
            // Skip rows whose name and number match an entry already in the list
            for (ContactInfo item : list) {
                if (phoneNumber.equalsIgnoreCase(item.phoneNumber) && displayName.equalsIgnoreCase(item.displayName)) {
                    Logger.log("CheckDuplicatin::", item.displayName + ", " + displayName + ", " + item.phoneNumber + ", " + phoneNumber);
                    bFound = true;
                    break;
                }
            }

            if (!bFound) {
                info = new ContactInfo(id, displayName, phoneNumber, hasRingtone, starred, photoUri);
                list.add(info);
            }
            Logger.log("ContactInfo::", id + ", " + displayName + ", " + phoneNumber + ", " + photoUri + ", " + id + ", " + starred + ", " + customRingtone);
        }
        return list;
    }

    /**
     * Updates the contact by its id and treats any updated row as success. It shows a centered
     * toast with the resource text followed by the contact name. The screen closes only on
     * success; after a failure it stays open and another row can be tapped.
     */
    private void applyRingtone(ContactInfo info) {
        if (info != null) {
            String idString = String.valueOf(info.id);
            String contactName = info.displayName;
            Uri lookupUri = Uri.withAppendedPath(Contacts.CONTENT_URI, idString);

            ContentValues values = new ContentValues();
            // ringtoneUri is non-null here, since onCreate never reaches loadContacts without it.
            values.put(Phone.CUSTOM_RINGTONE, ringtoneUri.toString());
            ContentResolver cr = getContentResolver();
            int rows = cr.update(lookupUri, values, null, null);
            boolean bSuccess = rows > 0;

            Logger.log("mRingtoneUri", ringtoneUri.toString() + ", " + bSuccess + ", " + idString);

            CharSequence text;
            if (bSuccess) {
                text = getResources().getText(R.string.success_contact_ringtone) + " " + contactName;
            } else {
                text = getResources().getText(R.string.failed_contact_ringtone) + " " + contactName;
            }
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            if (bSuccess)
                finish();
        }
    }

    /**
     * Each change of the query text restarts loader 0 with the lower-cased text under "filter";
     * submit adds nothing. Both expand and collapse are allowed.
     */
    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_edit_box));
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // If the SearchView's inner EditText is not found, no query listener is installed and
            // typing never filters the list.
            EditText textView = searchView.findViewById(R.id.search_src_text);
            if (textView != null) {
                textView.setHintTextColor(Color.LTGRAY);
                textView.setTextColor(Color.WHITE);
                textView.setFreezesText(true);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        Bundle bundle = new Bundle();
                        // Restarting loader 0 discards the previous query, so each keystroke
                        // produces a fresh cursor.
                        bundle.putString("filter", query.toLowerCase());
                        ChooseContactActivity.this.getLoaderManager().restartLoader(0, bundle, ChooseContactActivity.this);
                        return true;
                    }
                });
            }

            // Makes the search field's underline background transparent.
            View view = searchView.findViewById(R.id.search_plate);
            if (view != null) {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            menu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // listView must be found before loadContacts runs, because loadContacts sets its adapter.
        setContentView(R.layout.choose_contact);

        Intent intent = getIntent();
        ringtoneUri = intent.getData();

        setToolbarTitle(getString(R.string.choose_contact_title));

        listView = findViewById(R.id.list);

        if (ringtoneUri == null) {
            // The dialog cannot be cancelled, so its OK button, which finishes the activity, is
            // the only way out.
            new AlertDialog.Builder(this).setMessage(getString(R.string.unable_recognize_ringtone)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChooseContactActivity.this.finish();
                }
            }).setCancelable(false).create().show();
            return;
        }

        loadContacts();
    }

    /**
     * Without permissions it only requests them. onRequestPermissionsResult calls back here once
     * both are held. With permissions it builds an adapter with no items yet, wires taps to
     * applyRingtone and starts loader 0, whose result fills the adapter. A SecurityException at
     * this point closes the screen.
     */
    public void loadContacts() {
        if (!hasContactsPermission()) {
            requestContactsPermission();
        } else {
            try {
                contactAdapter = new ContactAdapter(this, null);
                contactAdapter.setListener(new ContactSelectListener() {
                    @Override
                    public void onContactSelected(ContactInfo info) {
                        ChooseContactActivity.this.applyRingtone(info);
                    }
                });
                listView.setAdapter(contactAdapter);
                getLoaderManager().initLoader(0, null, this);
            } catch (SecurityException e) {
                finish();
            }
        }
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // setupSearch looks up action_search in this menu, so it must run after the inflate.
        inflater.inflate(R.menu.select_options, menu);
        setupSearch(menu);
        return true;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String where = "(HAS_PHONE_NUMBER = 1)";
        String[] selectionArgs = null;
        String filter = null;
        if (bundle != null) {
            filter = bundle.getString("filter");
        }
        if (filter != null && filter.length() > 0) {
            where += " AND (DISPLAY_NAME LIKE ?)";
            selectionArgs = new String[]{"%" + filter + "%"};
        }
        final String finalFilter = filter;
        return new CursorLoader(this, Phone.CONTENT_URI, PROJECTION, where, selectionArgs, "DISPLAY_NAME ASC") {
            @Override
            public Cursor loadInBackground() {
                String filter = finalFilter;
                // A filter containing "%" skips the query and returns a null cursor.
                // buildContactList then produces an empty list, so typing "50%" empties the
                // screen.
                if (TextUtils.isEmpty(filter) || !filter.contains("%")) {
                    return super.loadInBackground();
                }
                return null;
            }

            @Override
            public void onContentChanged() {
                // Content changes trigger a reload only while permissions are still held.
                // Otherwise the current list stays as it is.
                if (ChooseContactActivity.this.hasContactsPermission()) {
                    super.onContentChanged();
                }
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are declared raw, so the result arrives as Object and is cast to the
        // Cursor this loader produces.
        onContactsLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter keeps only ContactInfo values copied from the cursor, so clearing its items
        // drops everything tied to the reset loader.
        contactAdapter.setItems(null);
    }

    public void onContactsLoaded(Loader<Cursor> loader, Cursor cursor) {
        // Runs on every load, including filtered reloads, so the progress view stays hidden after
        // the first result.
        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        contactAdapter.setItems(buildContactList(cursor));
    }

    @Override
    public void finish() {
        // Hides the soft keyboard for the focused view before the activity closes.
        AppUtils.hideKeyboard(getCurrentFocus(), this);
        super.finish();
    }

    private boolean hasContactsPermission() {
        return PermissionsRequestActivity.hasPermissions(this, PERMISSIONS);
    }

    private void requestContactsPermission() {
        // When a rationale is due, only the dialog's grant button goes on to request permissions.
        if (PermissionsRequestActivity.shouldShowRationale(this, PERMISSIONS)) {
            AppUtils.showConfirmDialog(this, R.string.msg_you_need_access_contacts, R.string.grant, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChooseContactActivity.this.requestPermissions();
                }
            }, R.string.cancel, null);
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // 1001 must match the request code checked in onRequestPermissionsResult, or the result is
        // treated as a refusal and the screen closes.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1001);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Anything but both permissions held after request 1001, including a denial or a different
        // request code, closes the screen.
        if (requestCode == 1001 && hasContactsPermission()) {
            loadContacts();
        } else {
            finish();
        }
    }
}
