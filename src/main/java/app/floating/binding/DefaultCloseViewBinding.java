/*
 * Builds a typed holder for the close-layout view tree, with a DefaultCloseView root plus a delete
 * icon and a delete label. Inflation reads the layout id from EasyFloatResources, adds the root to
 * the parent only on request, and then delegates to bind. bind checks the two children in order
 * (icon, then label) and stops at the first absent one. It reports that one by its resource name
 * in a NullPointerException.
 */
package app.floating.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lzf.easyfloat.widget.DefaultCloseView;

import app.floating.res.EasyFloatResources;

public final class DefaultCloseViewBinding implements ViewBinding {
  @NonNull
  public final DefaultCloseView rootView;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final TextView tvDelete;

  public DefaultCloseViewBinding(@NonNull DefaultCloseView rootView, @NonNull ImageView ivDelete,
      @NonNull TextView tvDelete) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.tvDelete = tvDelete;
  }

  @Override
  @NonNull
  public DefaultCloseView getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultCloseViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent, so the attach flag is fixed to false to avoid addView
    // on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultCloseViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done manually afterwards rather than by the inflater, so the returned view is
    // always the layout root itself.
    View root = inflater.inflate(EasyFloatResources.LayoutIds.default_close_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return DefaultCloseViewBinding.bind(root);
  }

  @NonNull
  public static DefaultCloseViewBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so when the block is left early it names exactly the child
    // that was missing.
    missingId: {
      id = EasyFloatResources.ViewIds.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }
      id = EasyFloatResources.ViewIds.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      // Succeeds only when both children exist and the root really is a DefaultCloseView,
      // otherwise the cast throws.
      return new DefaultCloseViewBinding((DefaultCloseView) rootView, ivDelete, tvDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
