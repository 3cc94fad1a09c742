/*
 * Ties the main-screen layout to typed fields for its seven required views under a
 * ConstraintLayout root. inflate builds the layout and calls bind, which checks each view in turn
 * and either constructs the binding or throws a NullPointerException that names the first view it
 * could not find.
 */
package ru.torrinex.store.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.torrinex.store.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button authButton;

  @NonNull
  public final TextView brand;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button refresh;

  @NonNull
  public final EditText search;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView subtitle;

  /**
   * Only bind calls this, after confirming all seven views exist, so the public fields are never
   * null.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull Button authButton,
      @NonNull TextView brand, @NonNull RecyclerView recycler, @NonNull Button refresh,
      @NonNull EditText search, @NonNull TextView status, @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.authButton = authButton;
    this.brand = brand;
    this.recycler = recycler;
    this.refresh = refresh;
    this.search = search;
    this.status = status;
    this.subtitle = subtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout without a parent, so it is neither attached nor sized by any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached on purpose: parent only shapes the layout parameters, and adding happens
    // separately below. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Records the id being looked up, so if recycler is missing after authButton and brand were
    // found, the error names recycler.
    int id;
    // A failed lookup breaks to the throw below this labeled block, and full success returns from
    // inside it.
    missingId: {
      id = R.id.authButton;
      Button authButton = ViewBindings.findChildViewById(rootView, id);
      if (authButton == null) {
        break missingId;
      }

      id = R.id.brand;
      TextView brand = ViewBindings.findChildViewById(rootView, id);
      if (brand == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = R.id.refresh;
      Button refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // The root is cast only after every child is found; a root of another type throws
      // ClassCastException here.
      return new ActivityMainBinding((ConstraintLayout) rootView, authButton, brand, recycler,
          refresh, search, status, subtitle);
    }
    // A missing view throws NullPointerException naming it, e.g. "ru.torrinex.store:id/recycler";
    // null is never returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
