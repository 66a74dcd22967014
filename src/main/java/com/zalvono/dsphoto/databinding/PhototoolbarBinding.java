/*
 * Binds the phototoolbar layout: a Toolbar root containing a view with id photo_title that is
 * bound as a PhotoTitleBinding. A missing photo_title view fails here with that id's resource
 * name, while a missing child inside it fails in PhotoTitleBinding.bind. The root Toolbar is
 * exposed both as getRoot and as phototoolbar.
 */
package com.zalvono.dsphoto.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dsphoto.R;

public final class PhototoolbarBinding implements ViewBinding {
  private final Toolbar rootView;

  public final PhotoTitleBinding photoTitle;

  public final Toolbar phototoolbar;

  private PhototoolbarBinding(Toolbar rootView, PhotoTitleBinding photoTitle,
      Toolbar phototoolbar) {
    this.rootView = rootView;
    this.photoTitle = photoTitle;
    this.phototoolbar = phototoolbar;
  }

  @Override
  public Toolbar getRoot() {
    return rootView;
  }

  public static PhototoolbarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PhototoolbarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.phototoolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhototoolbarBinding bind(View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.photo_title;
      View photoTitle = rootView.findViewById(id);
      if (photoTitle == null) {
        break missingId;
      }
      // Nested binding; its own lookups of layout_title and the two TextViews run inside this call
      // and throw from it if any is absent.
      PhotoTitleBinding binding_photoTitle = PhotoTitleBinding.bind(photoTitle);

      // Same object as the root; only the cast differs.
      Toolbar phototoolbar = (Toolbar) rootView;

      return new PhototoolbarBinding((Toolbar) rootView, binding_photoTitle, phototoolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
