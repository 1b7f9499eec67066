/*
 * Binds the add-layout view tree to typed fields. inflate loads the layout from
 * EasyFloatResources.LayoutIds and can attach it to a parent, then hands the root to bind. bind
 * finds the image and text children by id and casts the root to DefaultAddView. Both inflate
 * overloads end in bind, so a missing child shows up as a NullPointerException naming the absent
 * id.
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

import com.lzf.easyfloat.widget.DefaultAddView;

import app.floating.res.EasyFloatResources;

public final class DefaultAddViewBinding implements ViewBinding {
  @NonNull
  public final DefaultAddView rootView;

  @NonNull
  public final ImageView ivAdd;

  @NonNull
  public final TextView tvAdd;

  public DefaultAddViewBinding(@NonNull DefaultAddView rootView, @NonNull ImageView ivAdd,
      @NonNull TextView tvAdd) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.tvAdd = tvAdd;
  }

  @Override
  @NonNull
  public DefaultAddView getRoot() {
    return rootView;
  }

  @NonNull
  public static DefaultAddViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach; the parent is null here, so attachToParent must stay false
    // or addView would fail.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DefaultAddViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the root is returned and added explicitly below; passing true
    // with a null parent throws at addView.
    View root = inflater.inflate(EasyFloatResources.LayoutIds.default_add_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return DefaultAddViewBinding.bind(root);
  }

  @NonNull
  public static DefaultAddViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out with id still holding the id that was
    // not found, which the code after the block turns into the message.
    missingId: {
      id = EasyFloatResources.ViewIds.iv_add;
      ImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }
      id = EasyFloatResources.ViewIds.tv_add;
      TextView tvAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvAdd == null) {
        break missingId;
      }

      // The cast assumes the layout root is a DefaultAddView; any other root type throws
      // ClassCastException.
      return new DefaultAddViewBinding((DefaultAddView) rootView, ivAdd, tvAdd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
