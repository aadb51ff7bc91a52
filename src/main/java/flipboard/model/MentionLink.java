package flipboard.model;

/**
 * A mention of a person in a comment or post (a FlapNetwork form field; its callers add its fields).
 */
public class MentionLink {
}
