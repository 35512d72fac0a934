package app.compat;

import android.content.res.Configuration;

/** A helper class for {@link Configuration}. */
public abstract class ConfigurationHelper {
  /** Sets {@link Configuration#colorMode} on the given configuration. */
  public static void setColorMode(Configuration configuration, int colorMode) {
    // Writes the field in place, so the caller's configuration object itself changes.
    configuration.colorMode = colorMode;
  }
}
