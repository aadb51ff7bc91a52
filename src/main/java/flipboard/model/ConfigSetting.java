package flipboard.model;

/**
 * The app's settings that change how it works.
 */
public class ConfigSetting {
    /** Load a user's sections, accounts, magazines and boards in the background. */
    public boolean LoadUserAsync;
    /** Show the hint that items can be flipped into magazines... */
    public boolean EnableFlipHint = true;
    /** ...once this many articles were opened since the last crash. */
    public int ArticlesOpenedBeforeDisplayingFlipHint = 5;
    /** The pages of the terms of use, the privacy policy and the account help (forgotten passwords, sign-in). */
    public String TermsOfUseURLString = "https://help.example/terms";
    public String PrivacyPolicyURLString = "https://help.example/privacy";
    public String AccountHelpURLString = "https://help.example/account";
    /** Post items leave out the bar naming the service they come from. */
    public boolean HideServiceAttribution;
}
