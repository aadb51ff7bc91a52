package flipboard.model;

/**
 * What the server tells a first launch about its topics (its callers add its members).
 */
public class FirstLaunchTopicInfo {
}
