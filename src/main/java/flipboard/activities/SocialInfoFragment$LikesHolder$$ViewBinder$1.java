package flipboard.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import flipboard.util.ActivityUtil;

class SocialInfoFragment$LikesHolder$$ViewBinder$1 extends DebouncingOnClickListener {
  final SocialInfoFragment$LikesHolder$$ViewBinder this$0;
  final SocialInfoFragment.LikesHolder val$likesHolder;

  SocialInfoFragment$LikesHolder$$ViewBinder$1(SocialInfoFragment$LikesHolder$$ViewBinder socialInfoFragment$LikesHolder$$ViewBinder, SocialInfoFragment.LikesHolder likesHolder) {
    this$0 = socialInfoFragment$LikesHolder$$ViewBinder;
    val$likesHolder = likesHolder;
  }

  @Override
  public final void doClick(View p0) {
    SocialInfoFragment.LikesHolder holder = val$likesHolder;
    // sectionLink can be null when the commentary has no author section link. Such a row is also
    // made non-clickable when bound.
    if (holder.sectionLink != null) {
      ActivityUtil.openSection(holder.itemView.getContext(), holder.sectionLink, "social_card");
    }
  }
}
