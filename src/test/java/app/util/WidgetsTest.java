/*
 * Exercises the AppUtils widget helpers under Robolectric: icon tinting of a CheckableImageButton,
 * clickable and accessibility flags driven by its listeners, a night-mode icon filter and the
 * sorting of a directory listing. Before each test, setUp builds a fresh activity and a
 * MaterialComponents-themed context, and creates the TextInputLayout and the button from that
 * context. The Icon drawable records whatever tint list and mode reach it, so the tests can read
 * back what the helpers passed.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Red when checked and gray otherwise; the empty state set matches any state, so it has to come
   * last.
   */
  private static final ColorStateList CHECKED_RED = new ColorStateList(
      new int[][] {{android.R.attr.state_checked}, {}}, new int[] {Color.RED, Color.GRAY});

  private FragmentActivity activity;
  private Context themed;
  private TextInputLayout layout;
  private CheckableImageButton button;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    themed = new ContextThemeWrapper(activity,
        com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
    layout = new TextInputLayout(themed);
    button = new CheckableImageButton(themed);
  }

  /** An icon that keeps the tint list and mode that it is given. */
  static class Icon extends ColorDrawable {
    /**
     * Both fields stay null until a helper calls the matching setter, which lets a test tell that
     * no call was made.
     */
    ColorStateList tint;
    PorterDuff.Mode mode;

    @Override
    public void setTintList(ColorStateList tint) {
      this.tint = tint;
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
      this.mode = mode;
    }
  }

  @Test
  public void applyIconTintPicksTheColourForTheCombinedState() {
    AppUtils.applyIconTint(layout, button, CHECKED_RED);
    // With no drawable on the button, the call leaves it without one.
    assertNull(button.getDrawable());
    Icon icon = new Icon();
    button.setImageDrawable(icon);
    // A null list and a single-colour list both leave the icon untinted.
    AppUtils.applyIconTint(layout, button, null);
    AppUtils.applyIconTint(layout, button, ColorStateList.valueOf(Color.BLUE));
    assertNull(icon.tint);
    // A stateful list is resolved against the button's current state: gray while unchecked, then
    // red after setChecked, each as a single default colour; the drawable itself is not replaced.
    AppUtils.applyIconTint(layout, button, CHECKED_RED);
    assertEquals(Color.GRAY, icon.tint.getDefaultColor());
    button.setChecked(true);
    AppUtils.applyIconTint(layout, button, CHECKED_RED);
    assertEquals(Color.RED, icon.tint.getDefaultColor());
    assertSame(icon, button.getDrawable());
  }

  @Test
  public void applyTintedIconSetsListAndMode() {
    Icon icon = new Icon();
    button.setImageDrawable(icon);
    button.setChecked(true);
    // With a null mode the mode setter is never reached, while the list is still resolved to red
    // for the checked button.
    AppUtils.applyTintedIcon(layout, button, CHECKED_RED, null);
    assertEquals(Color.RED, icon.tint.getDefaultColor());
    assertNull(icon.mode);
    ColorStateList blue = ColorStateList.valueOf(Color.BLUE);
    // A single-colour list reaches the icon as the same instance, together with the given mode.
    AppUtils.applyTintedIcon(layout, button, blue, PorterDuff.Mode.MULTIPLY);
    assertSame(blue, icon.tint);
    assertEquals(PorterDuff.Mode.MULTIPLY, icon.mode);
  }

  @Test
  public void setClickableStateFollowsTheListeners() {
    // With no long-click listener and no click listener, every interaction flag is off and the
    // view is hidden from accessibility.
    AppUtils.setClickableState(button, null);
    assertFalse(button.isFocusable() || button.isClickable() || button.isPressable() || button.isLongClickable());
    assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, button.getImportantForAccessibility());
    // A long-click listener alone makes the view focusable and long-clickable, but not clickable
    // or pressable.
    AppUtils.setClickableState(button, v -> true);
    assertTrue(button.isFocusable() && button.isLongClickable());
    assertFalse(button.isClickable() || button.isPressable());
    assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, button.getImportantForAccessibility());
    button.setOnClickListener(v -> { });
    // A click listener alone turns clicking and pressing back on, with long-click off.
    AppUtils.setClickableState(button, null);
    assertTrue(button.isFocusable() && button.isClickable() && button.isPressable());
    assertFalse(button.isLongClickable());
  }

  @Test
  public void setThemedIconFollowsNightMode() {
    AppCompatImageButton icon = new AppCompatImageButton(themed);
    AppUtils.setThemedIcon(icon, new ColorDrawable(Color.RED), activity);
    // In day mode the icon gets a black SRC_ATOP filter; after the qualifiers switch to night, the
    // filter is white, read through the application context.
    assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    RuntimeEnvironment.setQualifiers("+night");
    AppUtils.setThemedIcon(icon, new ColorDrawable(Color.RED), RuntimeEnvironment.getApplication());
    assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
  }

  @Test
  public void listSortedPathsPutsDirectoriesFirst() throws Exception {
    // The two dot-prefixed folders are expected to be left out of the listing.
    for (String dir : new String[] {"beta", "Alpha", ".aeeBackup", ".aeeBuild"}) {
      folder.newFolder(dir);
    }
    folder.newFile("b.txt");
    folder.newFile("A.txt");
    List<String> names = Arrays.asList("Alpha", "beta", "A.txt", "b.txt");
    // With no az_order preference set, folders come before files and each part is sorted A to Z,
    // ignoring case; setting the preference to false reverses each part.
    assertEquals(names, namesOf(AppUtils.listSortedPaths(folder.getRoot().listFiles(), activity)));
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("az_order", false).commit();
    assertEquals(Arrays.asList("beta", "Alpha", "b.txt", "A.txt"),
        namesOf(AppUtils.listSortedPaths(folder.getRoot().listFiles(), activity)));

    // A null listing gives an empty list and finishes the activity.
    assertTrue(AppUtils.listSortedPaths(null, activity).isEmpty());
    assertTrue(activity.isFinishing());
  }

  private static List<String> namesOf(List<?> paths) {
    // Each entry is cast to a path string, and only its last name component is kept for
    // comparison.
    return Arrays.asList(paths.stream().map(p -> new File((String) p).getName()).toArray(String[]::new));
  }
}
