package flipboard.gui.section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate.Area;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;

/**
 * Lays a section's items out in pages: each page takes the template whose areas suit its next items best
 * (Group.score); the scores go to the log.
 */
public class Grouper {

    private static final SectionPageTemplate ONE = new SectionPageTemplate("one", new Area(0, 0, 1, 1, true));
    private static final List<SectionPageTemplate> TEMPLATES = Arrays.asList(ONE,
            new SectionPageTemplate("two", new Area(0, 0, 1, 0.5f, true), new Area(0, 0.5f, 1, 0.5f, false)),
            new SectionPageTemplate("three", new Area(0, 0, 1, 0.5f, true), new Area(0, 0.5f, 0.5f, 0.5f, false),
                    new Area(0.5f, 0.5f, 0.5f, 0.5f, false)));

    /** The page of one item that fills it. */
    public static SectionPageTemplate defaultTemplate() {
        return ONE;
    }

    /**
     * The next page, made of the first items: after the previous pages, showing the first of the sidebar groups if
     * any, as the section's cover if cover is set.
     */
    public static Group regroup(Section section, List<FeedItem> items, List<Group> previous, List<SidebarGroup> sidebarGroups,
                                int width, int height, boolean cover) {
        SectionPageTemplate best = ONE;
        float bestScore = -1;
        for (SectionPageTemplate template : TEMPLATES) {
            if (template.numberOfItems <= items.size()) {
                float score = 0;
                for (int i = 0; i < template.numberOfItems; i++) {
                    score += Group.score(width, height, template.areas.get(i), section, items.get(i), true, template.name);
                }
                score /= template.numberOfItems;
                if (score > bestScore) {
                    best = template;
                    bestScore = score;
                }
            }
        }
        int start = 0;
        for (Group group : previous) {
            start += group.items.size();
        }
        Group group = new Group(best, new ArrayList<>(items.subList(0, best.numberOfItems)), start);
        group.sidebarGroup = sidebarGroups.isEmpty() ? null : sidebarGroups.get(0);
        group.hasCover = cover;
        return group;
    }

    /** Lays all the items out in pages, each sidebar group on the next page while any is left. */
    public static List<Group> regroupAll(Section section, List<FeedItem> items, List<SidebarGroup> sidebarGroups, int width, int height) {
        List<SidebarGroup> boxes = new ArrayList<>(sidebarGroups);
        List<Group> groups = new ArrayList<>();
        for (List<FeedItem> left = items; !left.isEmpty(); ) {
            Group group = regroup(section, left, groups, boxes, width, height, false);
            if (group.sidebarGroup != null) {
                boxes.remove(0);
            }
            groups.add(group);
            left = left.subList(group.items.size(), left.size());
        }
        return groups;
    }
}
