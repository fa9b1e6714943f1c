package com.galvolix.easypermissionsrequest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceFlags;

import com.galvolix.mp3cutter.R;

/**
 * Transparent activity for requesting permissions.
 */
public class PermissionsRequestActivity extends AppCompatActivity {

    /**
     * Request codes must stay distinct: 2 marks the return from the settings screen in
     * onActivityResult, and 1 marks the runtime prompt in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_APP_SETTINGS = 2;
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    /**
     * List of permissions needed in the App, it will be used for quick permissions requests.
     */
    public static final String[] requiredPermissions;

    static {
        // This is built once when the class loads. Media devices get the audio and video read
        // permissions. Other devices get read storage, plus write storage when storage is not
        // scoped or the app still runs in legacy storage mode. The || short-circuits, so
        // isExternalStorageLegacy is only called when scopedStorage is true.
        List<String> permissionList = new ArrayList<>();
        if (DeviceFlags.useMediaPermissions) {
            permissionList.add("android.permission.READ_MEDIA_AUDIO");
            permissionList.add("android.permission.READ_MEDIA_VIDEO");
        } else {
            permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
            if (!DeviceFlags.scopedStorage || Environment.isExternalStorageLegacy()) {
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
        requiredPermissions = permissionList.toArray(new String[0]);
    }

    /**
     * Opens the settings page of the current app.
     * Used when a permission has been denied and can no longer be requested from the app.
     */
    private void openAppSettings() {
        // The package URI targets this app's own details page. If no activity handles it, the
        // general settings screen is tried. If that also fails, nothing opens and the activity
        // stays open with its current result.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)
        );
        try {
            startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
        } catch (ActivityNotFoundException e) {
            // Fall back to the general settings screen.
            intent = new Intent(Settings.ACTION_SETTINGS);
            try {
                startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
            } catch (ActivityNotFoundException e1) {
                // Don't crash the application.
            }
        }
    }

    /**
     * Detects if all the permissions in the list of permissions are granted.
     *
     * @param context     this can be any Context instance.
     * @param permissions list of permissions to check.
     * @return True when all the permission are granted.
     */
    public static boolean hasPermissions(Context context, String...permissions) {
        // Returns false at the first permission that is not granted. An empty list counts as all
        // granted.
        for (String permission : permissions) {
            try {
                if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } catch (RuntimeException e) {
                // A failing permission check counts as not granted.
                return false;
            }
        }
        return true;
    }

    /**
     * Detects if all permissions needed are granted.
     *
     * @param context this can be any Context instance.
     * @return True when all the permission are granted.
     */
    public static boolean hasRequiredPermissions(Context context) {
        return hasPermissions(context, requiredPermissions);
    }

    /**
     * @param permission permission to look up.
     * @return True if the permission has been marked as denied before.
     */
    private boolean isPermissionDenied(String permission) {
        // Denial marks are kept in a private preferences file named after the package, keyed
        // "denied_" plus the permission name. A missing key reads as not denied.
        final String key = "denied_" + permission;
        final String packageName = getPackageName();
        final SharedPreferences preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Request a list of permissions to acquire access.
     *
     * @param permissions List of low level permissions.
     */
    private void requestPermissions(String[] permissions) {
        // Pass the ones passed by parameter to ask to allow / deny.
        ActivityCompat.requestPermissions(
                this,
                permissions,
                REQUEST_CODE_PERMISSIONS
        );
        // The callback method gets the result of the request.
    }

    /**
     * Shows a dialog that leads the user to the app settings.
     *
     * @param message Message definition of the permissions needed.
     */
    private void showSettingsDialog(String message) {
        // Skipped once the activity is finishing, so no dialog is attached to a closing window.
        // "Open settings" continues in onActivityResult. "Cancel" finishes with the result already
        // set.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(null)
                    .setMessage(message)
                    .setPositiveButton(R.string.request_permission_open_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings();
                        }
                    })
                    .setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Navigates to the Permissions Request Activity when the permissions needed are not granted.
     *
     * @param activity     Activity instance to be able to get current instance of the application or
     *                     even an Activity instance.
     * @param permissions  Permissions to request on the Activity.
     * @param messages     Two messages needed for the permissions: the rationale explanation, and the
     *                     text to show if the permission can only be granted from the settings.
     * @param requestCode  Code to use in the call of the parent interface.
     */
    public static void startForResult(
            Activity activity,
            String[] permissions,
            String[] messages,
            int requestCode
    ) {
        // Forces to have an instance available to run this method.
        if (activity != null)
            activity.startActivityForResult(
                    new Intent(activity, PermissionsRequestActivity.class)
                            .putExtra("permissions", permissions)
                            .putExtra("messages", messages),
                    requestCode
            );
    }

    /**
     * Same as startForResult, but the result is delivered to the fragment. A null fragment does
     * nothing.
     */
    public static void startForResultFromFragment(
            Fragment fragment,
            String[] permissions,
            String[] messages,
            int requestCode
    ){
        if (fragment != null)
            fragment.startActivityForResult(
                    new Intent(fragment.requireContext(), PermissionsRequestActivity.class)
                            .putExtra("permissions", permissions)
                            .putExtra("messages", messages),
                    requestCode
            );
    }

    /**
     * Requests the static requiredPermissions list for this device.
     */
    public static void startForRequiredPermissions(
            Activity activity,
            String[] messages,
            int requestCode
    ){
        startForResult(activity, requiredPermissions, messages, requestCode);
    }

    public static void startForRequiredPermissionsFromFragment(
            Fragment fragment,
            String[] messages,
            int requestCode
    ){
        startForResultFromFragment(fragment, requiredPermissions, messages, requestCode);
    }

    /**
     * Clear a mark by a permission.
     *
     * @param permission permission to clear denied.
     */
    private void clearDenied(String permission) {
        final String key = "denied_" + permission;
        final String packageName = getPackageName();
        final SharedPreferences preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the mark is gone before the next check in the same
        // callback.
        preferences.edit().remove(key)
                .commit();
    }

    /**
     * For all the permissions passed by parameter mark all of them as not denied.
     *
     * @param permissions List of permissions to mark as not denied.
     */
    private void clearAllDenied(String[] permissions) {
        for (String permission : permissions) {
            clearDenied(permission);
        }
    }

    /**
     * Marks the permission as denied.
     * This is because the app needs to detect by itself if the permission has been denied by the
     * user or not.
     *
     * @param permission permission to mark as denied.
     */
    private void markDenied(String permission) {
        // A simple marker of denied by the user or not.
        final String key = "denied_" + permission;
        final String packageName = getPackageName();
        final SharedPreferences preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // Written synchronously, so anyPermissionDenied sees the mark at once.
        preferences.edit().putBoolean(key, true)
                .commit();
    }

    /**
     * Iterate the list of permissions to ask rationale for them.
     *
     * @param activity    Activity instance to be able to get current instance of the application or
     *                    even an Activity instance
     * @param permissions Permissions to ask if the Permissions Rationale should be show.
     * @return True if the rationale should be shown for at least one permission.
     */
    public static boolean shouldShowRationale(Activity activity, String...permissions) {
        // Returns true as soon as one permission offers a rationale. An empty list returns false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }
        return false;
    }

    /**
     * Shows Rationale Dialog.
     *
     * @param message Message to show forcing the user to understand the usage / need of the
     *                permissions.
     */
    private void showRationaleDialog(String message) {
        // "Allow" asks the system again, so the outcome comes back through
        // onRequestPermissionsResult. "Cancel" finishes with the current result.
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(null)
                    .setMessage(message)
                    .setPositiveButton(R.string.request_permission_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Get permissions
                            String[] permissions = getIntent().getStringArrayExtra(
                                    "permissions"
                            );
                            if (permissions == null) {
                                // Ignore - close if the permissions are not provided.
                                finish();
                                return;
                            }
                            requestPermissions(permissions);
                        }
                    })
                    .setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Detect if any of the permissions has been marked as denied.
     *
     * @param permissions the list of permissions to ask.
     * @return True when at least one of the permissions has been marked as denied.
     */
    private boolean anyPermissionDenied(String[] permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission))
                return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        // Only the return from settings is handled here; other request codes do nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_APP_SETTINGS:
                // Back from the settings: report whether the permissions are granted now.
                String[] permissions = getIntent().getStringArrayExtra(
                        "permissions"
                );
                int result;
                // Checked again because the user may have changed the toggles in settings. Marks
                // are cleared on success so a later request starts fresh.
                if (hasPermissions(this, permissions)) {
                    clearAllDenied(permissions);
                    result = RESULT_OK;
                } else {
                    result = RESULT_CANCELED;
                }
                setResult(result);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity must be invisible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Defaults to canceled, so every early finish below reports cancel unless OK replaces it.
        setResult(RESULT_CANCELED);

        // Get permissions
        Intent intent = getIntent();
        String[] permissions = intent.getStringArrayExtra("permissions");
        if (permissions == null) {
            // Ignore - close if the permissions are not provided.
            finish();
            return;
        }
        // Already granted: return OK without prompting.
        if (hasPermissions(this, permissions)) {
            // All permissions are already granted.
            setResult(RESULT_OK);
            finish();
            return;
        }
        String[] messages = intent.getStringArrayExtra("messages");
        // Both messages are needed: index 0 is the rationale and index 1 the settings text. With
        // fewer, the activity closes as canceled.
        if (messages == null || messages.length < 2) {
            // Ignore - close if they don't provide at least two messages.
            finish();
            return; // Stop
        }
        // Never denied before: go straight to the system prompt. Denied before and a rationale is
        // still offered: show the rationale dialog. Denied before with no rationale: only settings
        // are left.
        boolean showRationale = shouldShowRationale(this, permissions);
        if (anyPermissionDenied(permissions)) {
            if (!showRationale) {
                // Denied before and no rationale is offered any more: only the settings can help.
                showSettingsDialog(messages[1]);
            } else {
                // Denied before: explain why the permissions are needed.
                showRationaleDialog(messages[0]);
            }
            return;
        }
        requestPermissions(permissions);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // Permissions are read from the intent, not from the callback arguments.
                String[] requestedPermissions = getIntent().getStringArrayExtra("permissions");
                if (hasPermissions(this, requestedPermissions)) {
                    // Clear denied permission list.
                    clearAllDenied(requestedPermissions);
                    setResult(RESULT_OK);
                } else {
                    // Only the first denial offers the rationale dialog.
                    boolean showRationale = !anyPermissionDenied(requestedPermissions);
                    // Mark by each denied permission.
                    for (String permission : requestedPermissions) {
                        if (hasPermissions(this, permission)) {
                            // Clear denied permissions.
                            clearDenied(permission);
                        } else {
                            // Mark as denied.
                            markDenied(permission);
                        }
                    }

                    if (showRationale && shouldShowRationale(this, requestedPermissions)) {
                        // Index 0 exists because onCreate finished when fewer than two messages
                        // were given. Returning keeps the activity open for the dialog.
                        showRationaleDialog(getIntent().getStringArrayExtra("messages")[0]);
                        return;
                    }
                    setResult(RESULT_CANCELED);
                }
                // Stop prompting the user with the permissions requests.
                finish();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onCreate and after the prompt or settings screen closes. While
        // permissions are missing the activity stays open for the pending prompt or dialog. Once
        // all are granted, marks are cleared and OK is returned.
        if (isFinishing()) return;
        String[] permissions = getIntent().getStringArrayExtra(
                "permissions"
        );
        if (permissions != null) {
            if (!hasPermissions(this, permissions)) {
                return;
            }
            clearAllDenied(permissions);
            setResult(RESULT_OK);
        }
        finish();
    }
}
