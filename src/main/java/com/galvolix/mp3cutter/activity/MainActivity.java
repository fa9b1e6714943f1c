package com.galvolix.mp3cutter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galvolix.easypermissionsrequest.PermissionsRequestActivity;
import com.galvolix.mp3cutter.R;

import app.res2.StringIds;

/**
 * Home screen: each tool opens the audio list, which hands the chosen file to that tool by its
 * ACTION_TYPE (1 cut, 2 merge, 3 amplify, 4 convert). Without access to the device's audio the
 * list stays empty, so the permission screen asks for it first.
 */
public class MainActivity extends base.BaseActivity {
    private static final int PERMISSIONS_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindTool(R.id.tool_cut, 1);
        bindTool(R.id.tool_merge, 2);
        bindTool(R.id.tool_amplify, 3);
        bindTool(R.id.tool_convert, 4);
        // Asked only when a required permission is missing. The tool buttons stay usable
        // meanwhile.
        if (!PermissionsRequestActivity.hasRequiredPermissions(this)) {
            PermissionsRequestActivity.startForRequiredPermissions(this, new String[]{
                    getString(StringIds.permissionReadStorage),
                    getString(StringIds.permissionWriteStorage),
            }, PERMISSIONS_REQUEST);
        }
    }

    private void bindTool(int viewId, final int actionType) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTool(actionType);
            }
        });
    }

    private void openTool(int actionType) {
        Intent intent = new Intent(this, RingtoneSelect.class);
        // RingtoneSelect reads ACTION_TYPE. Its values 1 to 4 come only from bindTool.
        intent.putExtra("ACTION_TYPE", actionType);
        startActivity(intent);
    }
}
