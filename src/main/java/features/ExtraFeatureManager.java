package features;

import com.torlabex.whatsapp.sticker.api.IFeatureService;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;

import prefs.PreferenceStore;

/**
 * The extra feature switch: a request from the plug-in turns it on or off, and the setting is kept.
 */
public final class ExtraFeatureManager {

  private static final String KEY_ENABLED = "key_extra_feature_enabled";

  private ExtraFeatureManager() {
  }

  public static void apply(IFeatureService.ExtraFeatureRequest request) {
    PreferenceStore.putBoolean(KEY_ENABLED, request.enabled);
    FeatureSwitchUtils.applyFeatureStatus(request.featureStatus);
  }

  public static boolean isSexSupportEnabled() {
    return PreferenceStore.getBoolean(KEY_ENABLED, false);
  }
}
