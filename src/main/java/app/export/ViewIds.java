/*
 * Maps each view of the export dialog layout to its resource id, so ExportFileDialog looks them
 * all up through one class. The cancel and save entries are cast to TextView and the directory
 * chooser to Button, so the layout must use compatible view types.
 */
package app.export;

import com.galvolix.mp3cutter.R;

/**
 * Resource Ids
 */

public abstract class ViewIds {
    public static final int chooseDirButtonId = R.id.export_choose_dir;
    public static final int fileNameInputId = R.id.export_file_name;
    public static final int extensionLabelId = R.id.export_extension;
    public static final int pathLabelId = R.id.export_path;
    public static final int advancedLayoutId = R.id.export_advanced_layout;
    public static final int toggleAdvancedId = R.id.export_toggle_advanced;
    public static final int commentInputId = R.id.export_comment;
    public static final int artistInputId = R.id.export_artist;
    public static final int titleInputId = R.id.export_title;
    public static final int cancelButtonId = R.id.export_cancel;
    public static final int saveButtonId = R.id.export_save;
}
