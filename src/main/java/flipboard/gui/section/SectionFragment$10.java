package flipboard.gui.section;

import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

class SectionFragment$10 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$10(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void run() {
        // Extra items are placed first so they come before the section's own items; the combined
        // list replaces the fragment's items.
        List<FeedItem> arrayList = new ArrayList();
        if (this.fragment.extraItems != null) {
            arrayList.addAll(this.fragment.extraItems);
        }
        arrayList.addAll(this.fragment.section.getItems());
        this.fragment.setItems((List) arrayList, true);
    }
}
