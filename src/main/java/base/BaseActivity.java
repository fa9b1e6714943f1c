package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /** Shows the title in the screen's action bar. */
    public void setScreenTitle(String title) {
        setTitle(title);
    }
}
