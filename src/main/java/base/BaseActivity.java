package base;

import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** The screen's own options menu; false shows none. */
    public boolean createOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subclasses override createOptionsMenu instead; returning false keeps the menu from
        // showing.
        return createOptionsMenu(menu);
    }

    /** Prepares the options menu again, e.g. after its labels changed. */
    public void refreshMenu() {
        // Has onCreateOptionsMenu run again, so createOptionsMenu is called once more.
        invalidateOptionsMenu();
    }

    public void setToolbarTitle(CharSequence title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            // Without an action bar, the activity's own title is set.
            setTitle(title);
        }
    }
}
