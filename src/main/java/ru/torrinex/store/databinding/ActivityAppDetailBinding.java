/*
 * Ties the app-detail layout to typed fields: inflate builds the layout and passes its root to
 * bind, which looks up twenty required views beneath a ScrollView root and hands them to the
 * private constructor. If any one of them is missing, binding stops with a NullPointerException
 * instead of returning a partly filled object, so every public field is non-null once an instance
 * exists. An instance holds nothing but these final references, and getRoot gives the caller the
 * root view to display.
 */
package ru.torrinex.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.torrinex.store.R;

public final class ActivityAppDetailBinding implements ViewBinding {
  /**
   * Kept private and typed as ScrollView, so callers reach the root only through getRoot and need
   * no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView brand;

  @NonNull
  public final LinearLayout chipsRow;

  @NonNull
  public final HorizontalScrollView chipsScroll;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView developer;

  @NonNull
  public final LinearLayout galleryRow;

  @NonNull
  public final HorizontalScrollView galleryScroll;

  @NonNull
  public final TextView galleryTitle;

  @NonNull
  public final Button homeButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button install;

  @NonNull
  public final TextView name;

  @NonNull
  public final VideoView promoVideo;

  @NonNull
  public final TextView shortDescription;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView versionInfo;

  @NonNull
  public final Button videoButton;

  @NonNull
  public final FrameLayout videoFrame;

  @NonNull
  public final TextView videoTitle;

  /**
   * Private, so bind is the only way in, and that keeps the rule that every field passed here was
   * actually found.
   */
  private ActivityAppDetailBinding(@NonNull ScrollView rootView, @NonNull Button backButton,
      @NonNull TextView brand, @NonNull LinearLayout chipsRow,
      @NonNull HorizontalScrollView chipsScroll, @NonNull TextView description,
      @NonNull TextView developer, @NonNull LinearLayout galleryRow,
      @NonNull HorizontalScrollView galleryScroll, @NonNull TextView galleryTitle,
      @NonNull Button homeButton, @NonNull ImageView icon, @NonNull Button install,
      @NonNull TextView name, @NonNull VideoView promoVideo, @NonNull TextView shortDescription,
      @NonNull TextView status, @NonNull TextView versionInfo, @NonNull Button videoButton,
      @NonNull FrameLayout videoFrame, @NonNull TextView videoTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.brand = brand;
    this.chipsRow = chipsRow;
    this.chipsScroll = chipsScroll;
    this.description = description;
    this.developer = developer;
    this.galleryRow = galleryRow;
    this.galleryScroll = galleryScroll;
    this.galleryTitle = galleryTitle;
    this.homeButton = homeButton;
    this.icon = icon;
    this.install = install;
    this.name = name;
    this.promoVideo = promoVideo;
    this.shortDescription = shortDescription;
    this.status = status;
    this.versionInfo = versionInfo;
    this.videoButton = videoButton;
    this.videoFrame = videoFrame;
    this.videoTitle = videoTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's XML layout parameters are not resolved against any container, and
    // the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so parent only supplies layout parameters; the view is added by
    // the step below. When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_app_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppDetailBinding bind(@NonNull View rootView) {
    // id always holds the id of the latest lookup, so after a break it names the first missing
    // view in the order checked below, from backButton to videoTitle. For example, if backButton
    // is found but brand is not, id is R.id.brand when the block exits.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw after it; only when all
    // twenty checks pass is the return inside reached.
    missingId: {
      id = R.id.backButton;
      // Searches the views beneath rootView and yields null when none has this id, so the root
      // view itself is never matched.
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.brand;
      TextView brand = ViewBindings.findChildViewById(rootView, id);
      if (brand == null) {
        break missingId;
      }

      id = R.id.chipsRow;
      LinearLayout chipsRow = ViewBindings.findChildViewById(rootView, id);
      if (chipsRow == null) {
        break missingId;
      }

      id = R.id.chipsScroll;
      HorizontalScrollView chipsScroll = ViewBindings.findChildViewById(rootView, id);
      if (chipsScroll == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.developer;
      TextView developer = ViewBindings.findChildViewById(rootView, id);
      if (developer == null) {
        break missingId;
      }

      id = R.id.galleryRow;
      LinearLayout galleryRow = ViewBindings.findChildViewById(rootView, id);
      if (galleryRow == null) {
        break missingId;
      }

      id = R.id.galleryScroll;
      HorizontalScrollView galleryScroll = ViewBindings.findChildViewById(rootView, id);
      if (galleryScroll == null) {
        break missingId;
      }

      id = R.id.galleryTitle;
      TextView galleryTitle = ViewBindings.findChildViewById(rootView, id);
      if (galleryTitle == null) {
        break missingId;
      }

      id = R.id.homeButton;
      Button homeButton = ViewBindings.findChildViewById(rootView, id);
      if (homeButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.install;
      Button install = ViewBindings.findChildViewById(rootView, id);
      if (install == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.promoVideo;
      VideoView promoVideo = ViewBindings.findChildViewById(rootView, id);
      if (promoVideo == null) {
        break missingId;
      }

      id = R.id.shortDescription;
      TextView shortDescription = ViewBindings.findChildViewById(rootView, id);
      if (shortDescription == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.versionInfo;
      TextView versionInfo = ViewBindings.findChildViewById(rootView, id);
      if (versionInfo == null) {
        break missingId;
      }

      id = R.id.videoButton;
      Button videoButton = ViewBindings.findChildViewById(rootView, id);
      if (videoButton == null) {
        break missingId;
      }

      id = R.id.videoFrame;
      FrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      id = R.id.videoTitle;
      TextView videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds, so a root that is not a ScrollView ends in
      // ClassCastException here instead of the missing-view error.
      return new ActivityAppDetailBinding((ScrollView) rootView, backButton, brand, chipsRow,
          chipsScroll, description, developer, galleryRow, galleryScroll, galleryTitle, homeButton,
          icon, install, name, promoVideo, shortDescription, status, versionInfo, videoButton,
          videoFrame, videoTitle);
    }
    // Reached only through a break. The result is never null; a missing view is reported with its
    // full resource name, e.g. "ru.torrinex.store:id/backButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
