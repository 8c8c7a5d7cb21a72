// Stand-in for org.jivesoftware.smack.android.AndroidSmackInitializer (smack-android 4.4, not
// served here): the build uses Smack 4.4.8's JVM flavour (smack-java8), which this readies.
package org.jivesoftware.smack.android;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.SmackConfiguration;

public final class AndroidSmackInitializer {

    private AndroidSmackInitializer() {
    }

    /**
     * Reading the version runs Smack's one-time initialization: smack-config.xml's startup
     * classes, among them smack-java8's Java7SmackInitializer (Base64 encoders) and the
     * tcp/im/extensions providers.
     */
    public static void initialize(Context context) {
        Log.i("Smack", "Smack " + SmackConfiguration.getVersion() + " initialized");
    }
}
