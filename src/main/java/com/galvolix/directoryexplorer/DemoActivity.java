/*
 * Shows a layout with a folder button whose handler opens FileExplorerDialog through the platform
 * fragment manager; onDirectoryChosen, the listener method this activity implements, shows the
 * given directory's path in a toast.
 */
package com.galvolix.directoryexplorer;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import app.filepicker.FileExplorerDialog;

import java.io.File;

public class DemoActivity extends AppCompatActivity implements FileExplorerDialog.OnDirectorySelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dsd_activity_main);
    }

    @Override
    public void onDirectoryChosen(File directory) {
        Toast.makeText(getApplicationContext(), "Selected Dir: " + directory.getPath(),
                Toast.LENGTH_SHORT).show();
    }


    public void onSelectFolderClicked(View view) {
        // Clicks from views with any other id are ignored.
        if (view.getId() == R.id.select_folder) {
            FileExplorerDialog.showExplorer(getFragmentManager(), null, 0, null);
        }
    }
}
