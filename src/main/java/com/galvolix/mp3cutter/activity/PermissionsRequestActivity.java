/*
 * Runs as a see-through screen that gets a list of runtime permissions for a caller and finishes
 * with RESULT_OK when all are granted, otherwise RESULT_CANCELED. Callers start it through the
 * static starters, passing "permissions" and "messages" extras. onCreate chooses between asking
 * the system directly, showing a rationale dialog (messages[0]) or a settings dialog
 * (messages[1]). The choice uses per-permission "denied_" flags, kept in SharedPreferences named
 * after the package, together with the system's rationale hint. The system request result (code
 * 1), the settings return (code 2) and onResume each check the grants again and either update the
 * flags or finish.
 */
package com.galvolix.mp3cutter.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galvolix.mp3cutter.R;

public class PermissionsRequestActivity extends AppCompatActivity {
   /**
    * Allow re-reads the permission list from the launching intent and asks the system again.
    * Cancel finishes with the default RESULT_CANCELED.
    */
   private void showPermissionRationale(String message) {
      if (!this.isFinishing()) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(null);
         builder.setMessage(message);
         builder.setPositiveButton(R.string.request_permission_allow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               String[] permissions = PermissionsRequestActivity.this.getIntent().getStringArrayExtra("permissions");
               if(permissions == null) {
                  PermissionsRequestActivity.this.finish();
               } else {
                  PermissionsRequestActivity.this.requestPermissionsFromSystem(permissions);
               }
            }
         });
         builder.setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               PermissionsRequestActivity.this.finish();
            }
         });
         // A non-cancelable dialog can only close through a button, and each button either
         // finishes or moves the flow on. A dismissed dialog would leave this see-through screen
         // open with nothing on it.
         builder.setCancelable(false);
         builder.create().show();
      }
   }

   /**
    * A permission that was never recorded reads as false.
    */
   private boolean isPermissionDenied(String permission) {
      return this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).getBoolean("denied_" + permission, false);
   }

   /**
    * Stops at the first permission with a stored denied flag. An empty array gives false. For
    * example, {A, B} where only B is flagged returns true after checking B.
    */
   private boolean anyPermissionDenied(String[] permissions) {
      boolean found = true;
      int index = 0;

      while(true) {
         if(index >= permissions.length) {
            found = false;
            break;
         }

         if(this.isPermissionDenied(permissions[index])) {
            break;
         }

         ++index;
      }

      return found;
   }

   @SuppressLint({"ApplySharedPref"})
   private void clearDeniedFlag(String permission) {
      // commit() writes synchronously, so the flag is stored before the activity can finish.
      this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).edit().remove("denied_" + permission).commit();
   }

   private void clearDeniedFlags(String[] permissions) {
      int count = permissions.length;

      for(int index = 0; index < count; ++index) {
         this.clearDeniedFlag(permissions[index]);
      }

   }

   /**
    * Used when a permission was denied before and the system no longer offers a rationale, so the
    * only way left to grant it is the app's settings page.
    */
   private void showSettingsDialog(String message) {
      if (!this.isFinishing()) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(null);
         builder.setMessage(message);
         builder.setPositiveButton(R.string.request_permission_open_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               PermissionsRequestActivity.this.openAppSettings();
            }
         });
         builder.setNegativeButton(R.string.request_permission_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               PermissionsRequestActivity.this.finish();
            }
         });
         builder.setCancelable(false);
         builder.create().show();
      }
   }

   public static void requestStoragePermissions(Activity activity, String[] messages, int requestCode) {
      startPermissionRequest(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, messages, requestCode);
   }

   /**
    * A null activity starts nothing. The result comes back to the caller's onActivityResult under
    * requestCode.
    */
   public static void startPermissionRequest(Activity activity, String[] permissions, String[] messages, int requestCode) {
      if(activity != null) {
         activity.startActivityForResult((new Intent(activity, PermissionsRequestActivity.class)).putExtra("permissions", permissions).putExtra("messages", messages), requestCode);
      }

   }

   public static void startPermissionRequest(Fragment fragment, String[] permissions, String[] messages, int requestCode) {
      if(fragment != null) {
         fragment.startActivityForResult((new Intent(fragment.requireContext(), PermissionsRequestActivity.class)).putExtra("permissions", permissions).putExtra("messages", messages), requestCode);
      }

   }

   /**
    * Request code 1 is the one onRequestPermissionsResult reacts to.
    */
   private void requestPermissionsFromSystem(String[] permissions) {
      ActivityCompat.requestPermissions(this, permissions, 1);
   }

   /**
    * Returns true at the first permission the system would explain, and false when none would or
    * the list is empty.
    */
   public static boolean shouldShowAnyRationale(Activity activity, String... permissions) {
      int count = permissions.length;
      boolean result = false;
      int index = 0;

      while(true) {
         boolean shouldShow = false;
         if(index < count) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[index])) {
               ++index;
               continue;
            }

            shouldShow = true;
         }

         result = shouldShow;
         break;
      }

      return result;
   }

   public static boolean hasStoragePermissions(Context context) {
      return hasPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
   }

   /**
    * True only when every permission is granted; an empty list gives true.
    */
   public static boolean hasPermissions(Context context, String... permissions) {
      for (String permission : permissions) {
         int status;
         try {
            status = ContextCompat.checkSelfPermission(context, permission);
         } catch (RuntimeException e) {
            // A failing check counts as not granted
            return false;
         }
         if (status != PackageManager.PERMISSION_GRANTED) {
            return false;
         }
      }
      return true;
   }

   @SuppressLint({"ApplySharedPref"})
   private void setPermissionDenied(String permission) {
      this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("denied_" + permission, true).commit();
   }

   private void openAppSettings() {
      Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", this.getPackageName(), null));
      // Falls back to the general settings screen when nothing can open the app details page.
      if(intent.resolveActivity(this.getPackageManager()) == null) {
         intent = new Intent(Settings.ACTION_SETTINGS);
      }

      // Request code 2 marks the return from settings in onActivityResult.
      this.startActivityForResult(intent, 2);
   }

   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only the settings return is handled here. Other request codes fall through with no effect.
      if(requestCode == 2) {
         String[] permissions = this.getIntent().getStringArrayExtra("permissions");
         if(hasPermissions(this, permissions)) {
            // Clearing the flags means the next request goes straight to the system dialog.
            this.clearDeniedFlags(permissions);
            resultCode = RESULT_OK;
         } else {
            resultCode = RESULT_CANCELED;
         }

         this.setResult(resultCode);
         this.finish();
      }

   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Fully transparent, so only the dialogs show over the calling screen.
      this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // Sets the default result, so every path that finishes without setting one reports
      // RESULT_CANCELED.
      this.setResult(RESULT_CANCELED);
      Intent intent = this.getIntent();
      String[] permissions = intent.getStringArrayExtra("permissions");
      if(permissions == null) {
         this.finish();
      } else {
         if(hasPermissions(this, permissions)) {
            this.setResult(RESULT_OK);
            this.finish();
         } else {
            String[] messages = intent.getStringArrayExtra("messages");
            // Both messages are required because either dialog may be needed later. With fewer,
            // the screen finishes as canceled without asking.
            if(messages != null && messages.length >= 2) {
               boolean showRationale = shouldShowAnyRationale(this, permissions);
               // A permission with no stored denial goes straight to the system. A stored denial
               // shows the rationale when the system would explain the permission, and the
               // settings dialog when it would not.
               if(this.anyPermissionDenied(permissions)) {
                  if(showRationale) {
                     this.showPermissionRationale(messages[0]);
                  } else {
                     this.showSettingsDialog(messages[1]);
                  }
               } else {
                  this.requestPermissionsFromSystem(permissions);
               }
            } else {
               this.finish();
            }
         }

      }
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if(requestCode == 1) {
         String[] requested = this.getIntent().getStringArrayExtra("permissions");
         if(hasPermissions(this, requested)) {
            this.clearDeniedFlags(requested);
            this.setResult(RESULT_OK);
         } else {
            // Read before the loop below rewrites the flags, so it means no denial had been stored
            // before this request.
            boolean firstDenial = !this.anyPermissionDenied(requested);
            int count = requested.length;

            for(int index = 0; index < count; ++index) {
               String permission = requested[index];
               // Checks each permission on its own, clearing flags for those now granted and
               // marking the rest as denied.
               if(hasPermissions(this, permission)) {
                  this.clearDeniedFlag(permission);
               } else {
                  this.setPermissionDenied(permission);
               }
            }

            // Gives exactly one rationale retry per fresh denial. For example, a first refusal
            // with no earlier flags, where the system would now explain, shows messages[0]. A
            // refusal after that retry finds the flags set and finishes as canceled.
            if(firstDenial && shouldShowAnyRationale(this, requested)) {
               // Reaching a system request required at least two messages, so index 0 exists here.
               this.showPermissionRationale(this.getIntent().getStringArrayExtra("messages")[0]);
               return;
            }

            this.setResult(RESULT_CANCELED);
         }

         this.finish();
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   /**
    * Also runs right after onCreate and on return from the system dialog or settings. It finishes
    * with RESULT_OK as soon as every permission is granted.
    */
   protected void onResume() {
      super.onResume();
      if(!this.isFinishing()) {
         String[] permissions = this.getIntent().getStringArrayExtra("permissions");
         if(permissions != null) {
            // While a grant is still missing, the screen stays open so the pending dialog or
            // request can finish.
            if(!hasPermissions(this, permissions)) {
               return;
            }

            this.clearDeniedFlags(permissions);
            this.setResult(RESULT_OK);
         }

         this.finish();
      }

   }
}
