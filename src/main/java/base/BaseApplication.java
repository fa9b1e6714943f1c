package base;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the app; MyApp adds the project's own start-up work.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getContext returns null before the application has started.
        instance = this;
    }

    /** The running application, for settings read where no screen is at hand. */
    public static Context getContext() {
        return instance;
    }
}
