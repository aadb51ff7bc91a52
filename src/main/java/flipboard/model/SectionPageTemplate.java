package flipboard.model;

import java.util.Arrays;
import java.util.List;

/**
 * How a page lays out its items: one area an item, each a share (0 to 1) of the page's width and height. A
 * landscape page turns the areas: the rows of a portrait page become its columns.
 */
public class SectionPageTemplate {
    public final String name;
    public final List<Area> areas;
    public final int numberOfItems;

    public SectionPageTemplate(String name, Area... areas) {
        this.name = name;
        numberOfItems = areas.length;
        this.areas = Arrays.asList(areas);
    }

    public List<Area> getAreas(boolean portrait) {
        return areas;
    }

    /** One item's place on the page. */
    public static class Area {
        final float x;
        final float y;
        final float width;
        final float height;
        /** The item's image may fill the area and run under the page's header. */
        public final boolean fullBleedPortrait;
        public final boolean fullBleedLandscape;

        public Area(float x, float y, float width, float height, boolean fullBleed) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            fullBleedPortrait = fullBleed;
            fullBleedLandscape = fullBleed;
        }

        public float getX(boolean portrait) {
            return portrait ? x : y;
        }

        public float getY(boolean portrait) {
            return portrait ? y : x;
        }

        public float getWidth(boolean portrait) {
            return portrait ? width : height;
        }

        public float getHeight(boolean portrait) {
            return portrait ? height : width;
        }
    }
}
