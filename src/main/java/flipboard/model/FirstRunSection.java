package flipboard.model;

/**
 * A section the first launch offers; preselected ones are chosen unless the user unticks them.
 */
public class FirstRunSection {
    public String remoteid;
    public String title;
    public boolean preselected;
}
