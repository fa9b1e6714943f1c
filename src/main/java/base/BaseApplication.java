package base;

import android.app.Application;

/**
 * Application base of the app; MyApp adds the project's own start-up work.
 */
public class BaseApplication extends Application {
}
