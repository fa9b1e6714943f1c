/*
 * Looks up string resources by name inside the package that owns a fixed known resource, returning
 * null when no string has that name.
 */
package app.connect;

import android.content.Context;
import android.content.res.Resources;

import common.ResourceNames;

public class StringResourceReader {
    private final Resources resources;
    private final String packageName;

    public StringResourceReader(Context context) {
        Preconditions.checkNotNull(context);
        resources = context.getResources();
        // Resolving the package from a fixed resource keeps every lookup in that package, even
        // when it differs from the context's own package.
        packageName = resources.getResourcePackageName(ResourceNames.STRING_RESOURCE);
    }

    // Returns null when no string resource with this name exists.
    public String getStringByName(String name) {
        int identifier = this.resources.getIdentifier(name, "string", this.packageName);
        // getIdentifier returns 0 when nothing matches.
        if (identifier == 0) return null;
        return resources.getString(identifier);
    }
}
