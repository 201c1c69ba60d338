/*
 * Robolectric tests check the generated R constants against the resources packaged with the app.
 * Every nested R class and field is resolved back through Resources, and the app label, icons,
 * themes, colors, splash attributes, dev-server settings and bundled drawable and raw files are
 * checked against fixed values. The tests share the app and res fields, and themes reads its
 * attributes through the themed helper.
 */
package co.talrotro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
  /**
   * Robolectric supplies the application, and each test instance takes these fields from it.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final Resources res = app.getResources();

  @Test
  public void everyFieldNamesThePackagedResourceOfItsTypeAndName() throws Exception {
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        // Passing null works because R fields are static ints; a field of another type would make
        // getInt throw.
        int id = field.getInt(null);
        assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
        // Entry names may contain dots, but Java field names cannot, so dots become underscores
        // before comparing; entry Theme.App.SplashScreen thus matches field
        // Theme_App_SplashScreen.
        assertEquals(field.getName(), res.getResourceEntryName(id).replace('.', '_'));
        assertEquals("co.talrotro.mobile", res.getResourcePackageName(id));
      }
    }
  }

  @Test
  public void appIdentity() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals("mobile", info.loadLabel(app.getPackageManager()).toString());
    assertEquals(R.string.app_name, info.labelRes);
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.mipmap.ic_launcher_round, info.roundIconRes);
    assertEquals(R.style.AppTheme, info.theme);
    assertNotNull(app.getDrawable(R.mipmap.ic_launcher_background));
    assertNotNull(app.getDrawable(R.mipmap.ic_launcher_foreground));
    assertNotNull(app.getDrawable(R.drawable.ic_launcher_background));
    assertEquals(0xffffffff, app.getColor(R.color.iconBackground));
  }

  @Test
  public void themes() {
    // The order of this array sets the indices read below: 0 colorPrimary, 1 editTextBackground, 2
    // splash background, 3 animated icon.
    int[] attrs = {
      android.R.attr.colorPrimary,
      android.R.attr.editTextBackground,
      android.R.attr.windowSplashScreenBackground,
      android.R.attr.windowSplashScreenAnimatedIcon
    };
    TypedArray appTheme = themed(R.style.AppTheme, attrs);
    // The default of 0 is returned when the attribute is unset, so a missing value fails the
    // comparison instead of throwing.
    assertEquals(0xff023c69, appTheme.getColor(0, 0));
    assertEquals(R.drawable.rn_edit_text_material, appTheme.getResourceId(1, 0));
    TypedArray splash = themed(R.style.Theme_App_SplashScreen, attrs);
    assertEquals(0xff023c69, splash.getColor(0, 0));
    assertEquals(R.drawable.rn_edit_text_material, splash.getResourceId(1, 0));
    assertEquals(0xffffffff, splash.getColor(2, 0));
    assertEquals(R.drawable.splashscreen_logo, splash.getResourceId(3, 0));
    assertEquals("contain", res.getString(R.string.expo_splash_screen_resize_mode));
  }

  @Test
  public void devServerAndRuntime() {
    assertEquals("localhost", res.getString(R.string.react_native_dev_server_ip));
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
    assertEquals("1.0.0", res.getString(R.string.expo_runtime_version));
  }

  @Test
  public void bundledAssets() throws Exception {
    for (Field field : R.drawable.class.getDeclaredFields()) {
      // The field name is the failure message, which identifies the drawable that did not load.
      assertNotNull(field.getName(), app.getDrawable(field.getInt(null)));
    }
    for (Field field : R.raw.class.getDeclaredFields()) {
      try (InputStream in = res.openRawResource(field.getInt(null))) {
        byte[] bytes = in.readAllBytes();
        // Every raw file is opened and read in full, so an unreadable one fails the test, but only
        // the file named keep has its content checked.
        if (field.getName().equals("keep")) {
          assertTrue(new String(bytes, StandardCharsets.UTF_8).contains("tools:keep=\"@drawable/*,@raw/*\""));
        }
      }
    }
  }

  /**
   * A fresh Theme per call keeps styles applied for one query out of the next, and force=true lets
   * the style override any existing values.
   */
  private TypedArray themed(int style, int[] attrs) {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(style, true);
    return theme.obtainStyledAttributes(attrs);
  }
}
