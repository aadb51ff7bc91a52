package flipboard.abtest;

/**
 * The switches that client-test experiments set (Experiments.applyServerExperiments) and the views read.
 */
public class ExperimentFlags {
    public static boolean experiment240Enabled;
    public static boolean experiment242Enabled;
    /**
     * Experiment 230: the item action bars show social counts, and let anyone comment. Static, so these flags
     * apply to every action bar; bars read them again in setItem and updateCommentary.
     */
    public static boolean useSocialCounts = true;
    public static boolean allowCommentsForAll = true;
    public static boolean showItemActionOverflow;
}
