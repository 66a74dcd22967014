/*
 * Wraps the root of the document layout together with its WebView child, so callers reach that
 * child through a field instead of repeated lookups. Either inflate overload builds the view tree
 * and hands it to bind, which finds the child by ID, casts the root to FrameLayout and fails fast
 * with the missing ID's resource name.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class DocumentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WebView helpContents;

  private DocumentBinding(@NonNull FrameLayout rootView, @NonNull WebView helpContents) {
    this.rootView = rootView;
    this.helpContents = helpContents;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here while still giving parent lets the inflater apply the parent's layout
    // parameters without attaching; attachment happens below only on request, and requesting it
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.help_contents;
      WebView helpContents = rootView.findViewById(id);
      if (helpContents == null) {
        break missingId;
      }

      return new DocumentBinding((FrameLayout) rootView, helpContents);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
