/*
 * Loads a properties file from the assets when init is called, and answers lookups with a fallback
 * default. Before init, and for keys that were not read, every lookup gets the default. Platform's
 * application must be set before init runs.
 */
package fox.core.preference;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's configuration, read from the config file that ships in the app's assets.
 */
public class ConfigPreference {
  private static final String CONFIG_FILE = "config.properties";
  private static final ConfigPreference INSTANCE = new ConfigPreference();
  private volatile Properties config = new Properties();

  public static ConfigPreference getInstance() {
    return INSTANCE;
  }

  public void init() {
    // Parsing goes into a fresh object that the volatile field then takes over. Readers on other
    // threads never see an object that load is still writing to. A failed read keeps any keys
    // parsed before the error.
    Properties loaded = new Properties();
    try (InputStream in = Platform.getInstance().getApplicationContext().getAssets()
        .open(CONFIG_FILE)) {
      loaded.load(in);
    } catch (IOException e) {
      LogHelper.err(getClass(), "cannot read " + CONFIG_FILE + ": " + e);
    }
    config = loaded;
  }

  public String getString(String key, String defValue) {
    return config.getProperty(key, defValue);
  }
}
