package flipboard.model.flapresponse;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * The server's answer to flipping a web page: the page's address to flip, and what it knows of the page (its images).
 */
public class FlipusResponse {
    public Flus flus;
    /** The page's data, by the page's address. */
    public Map<String, FlipData> flipData;

    public static class Flus {
        public boolean ok;
        public String url;
    }

    public static class FlipData {
        public List<FlipDataImage> images;

        /** One image of the page, in the sizes the server has it in. */
        public static class FlipDataImage {
            public String smallURL;
            public String mediumURL;
            public String largeURL;

            public String getSmallestImageUrl() {
                return smallURL != null ? smallURL : mediumURL != null ? mediumURL : largeURL;
            }
        }
    }

    /** The first page's address and data; both null when there is none. */
    public Pair<String, FlipData> getFlipData() {
        if (flipData == null || flipData.isEmpty()) {
            return new Pair<>(null, null);
        }
        Map.Entry<String, FlipData> first = flipData.entrySet().iterator().next();
        return new Pair<>(first.getKey(), first.getValue());
    }
}
