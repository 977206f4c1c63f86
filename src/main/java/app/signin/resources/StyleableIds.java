/*
 * Pairs two three-element int arrays with index constants 0 to 2 naming each slot; for example
 * SignInButton[SignInButton_colorScheme] reads index 1 and yields 2130968738.
 */
package app.signin.resources;

public final class StyleableIds {
  public static final int[] LoadingImageView = new int[] { 2130968712, 2130968867, 2130968868 };

  public static final int LoadingImageView_circleCrop = 0;

  public static final int LoadingImageView_imageAspectRatio = 1;

  public static final int LoadingImageView_imageAspectRatioAdjust = 2;

  public static final int[] SignInButton = new int[] { 2130968668, 2130968738, 2130969035 };

  public static final int SignInButton_buttonSize = 0;

  public static final int SignInButton_colorScheme = 1;

  public static final int SignInButton_scopeUris = 2;
}
