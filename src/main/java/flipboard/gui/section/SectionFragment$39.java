package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.app.flipping.FlippingContainer;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

class SectionFragment$39 implements Func1 {
    final FlipboardActivity activity;
    final SectionFragment sectionFragment;

    SectionFragment$39(SectionFragment sectionFragment, FlipboardActivity flipboardActivity) {
        this.sectionFragment = sectionFragment;
        this.activity = flipboardActivity;
    }

    /**
     * Pairs each group with a page generator and keeps the input order. No pages are built here,
     * and an empty list gives an empty result.
     */
    @Override
    public Object call(Object value) {
        List list = (List) value;
        List<Pair<Group, FlippingContainer.ChildGenerator>> arrayList = new ArrayList(list.size());
        for (Group group : (List<Group>) list) {
            arrayList.add(new Pair(group, new SectionFragment$39$1(this, group)));
        }
        return arrayList;
    }
}
