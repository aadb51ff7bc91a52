/*
 * Binds one likes row to a LikesHolder, loads its placeholder drawable and avatar size from
 * resources, and wires the row container to open the liker's section. The container click goes
 * through a debouncing listener that ignores rapid repeat clicks and reads the holder's
 * sectionLink only at click time, so it opens whatever link the adapter last bound. The unbinder
 * keeps the container so it can detach that listener, and unbinding twice throws.
 */
package flipboard.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.app.R;
import flipboard.util.ActivityUtil;

public class SocialInfoFragment$LikesHolder$$ViewBinder<T extends SocialInfoFragment.LikesHolder> implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object targetObject, Object source) {
    SocialInfoFragment.LikesHolder target = (SocialInfoFragment.LikesHolder) targetObject;
    InnerUnbinder unbinder = new InnerUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container' and method 'onClick'");
    target.container = view;
    // The unbinder needs its own reference to the container so it can remove the listener during
    // unbind.
    unbinder.container = view;
    view.setOnClickListener(new ContainerClickListener(target));
    target.avatar = finder.castView(finder.findRequiredView(source, R.id.avatar, "field 'avatar'"), R.id.avatar, "field 'avatar'");
    target.authorName = finder.castView(finder.findRequiredView(source, R.id.name, "field 'authorName'"), R.id.name, "field 'authorName'");
    target.bottomText = finder.castView(finder.findRequiredView(source, R.id.bottom_text, "field 'bottomText'"), R.id.bottom_text, "field 'bottomText'");
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.placeholder = Utils.getDrawable(res, context.getTheme(), R.drawable.content_drawer_ic_account_placeholder_off);
    // This is assigned during binding, so the holder constructor can size the avatar from it right
    // after ButterKnife.bind returns.
    target.avatarSize = res.getDimensionPixelSize(R.dimen.author_image_size);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SocialInfoFragment.LikesHolder> implements Unbinder {
    private T target;

    View container;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      // Detaching the listener means the view no longer holds the listener or, through it, the
      // holder after unbinding.
      container.setOnClickListener(null);
      container = null;
      target = null;
    }
  }

  static class ContainerClickListener extends DebouncingOnClickListener {
    final SocialInfoFragment.LikesHolder likesHolder;

    ContainerClickListener(SocialInfoFragment.LikesHolder likesHolder) {
      this.likesHolder = likesHolder;
    }

    @Override
    public final void doClick(View view) {
      SocialInfoFragment.LikesHolder holder = likesHolder;
      // Rows without an author section link do nothing when clicked; the adapter also marks such
      // rows non-clickable.
      if (holder.sectionLink != null) {
        ActivityUtil.openSection(holder.itemView.getContext(), holder.sectionLink, "social_card");
      }
    }
  }
}
