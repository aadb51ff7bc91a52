/*
 * Decides whether first launch asks the user to sign up before picking topics, by bucketing
 * eligible users into client experiment 241. A developer-mode preference can override the chosen
 * group. Buckets 1–10 get the sign-up-first flow, while 81–90 and 91–100 are two control groups.
 * When PseudoRandom.isInBucket matches none of the three ranges, no experiment is recorded and the
 * result is false.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public class FirstLaunchTest {
    /**
     * groupId is both the group recorded for experiment 241 and the number the developer override
     * preference holds.
     */
    private enum TestGroup {
        SIGN_UP_BEFORE_PICKING_TOPICS(1, 10, 1, true),
        CONTROL_1(81, 90, 2, false),
        CONTROL_2(91, 100, 3, false);

        int minBucket, maxBucket, groupId;
        boolean signUpBeforePickingTopics;

        TestGroup(int minBucket, int maxBucket, int groupId, boolean signUpBeforePickingTopics) {
            this.minBucket = minBucket;
            this.maxBucket = maxBucket;
            this.groupId = groupId;
            this.signUpBeforePickingTopics = signUpBeforePickingTopics;
        }

        static TestGroup fromGroupId(int group) {
            for (TestGroup g : values()) {
                if (g.groupId == group) {
                    return g;
                }
            }
            // An unknown id gives null.
            return null;
        }
    }

    public static boolean shouldSignUpBeforePickingTopics() {
        boolean shouldSignUpBeforePickingTopics = false;
        boolean signedIn = FlipboardApplication.instance.isSignedIn();
        boolean isUS = Locale.getDefault().getCountry().equals(Locale.US.getCountry());
        TestGroup abtestGroup = null;
        // Only US users who have not signed in yet are bucketed on their first launch and
        // recorded as client experiment 241.
        if (!signedIn && isUS && FlipboardManager.instance.isFirstLaunch()) {
            String uid = FlipboardManager.instance.uniqueId;
            // run experiment
            for (TestGroup group : TestGroup.values()) {
                if (PseudoRandom.isInBucket(241, uid, 100, group.minBucket, group.maxBucket)) {
                    Experiments.addClientExperiment("241", String.valueOf(group.groupId));
                    abtestGroup = group;
                    break;
                }
            }
        }

        if (abtestGroup != null) {
            shouldSignUpBeforePickingTopics = abtestGroup.signUpBeforePickingTopics;
        }

        if (FlipboardManager.instance.developerMode) {
            // override test case result
            int overrideGroup = Integer.parseInt(FlipboardManager.instance.sharedPreferences.getString("pref_key_first_launch_experiment_override", "0"));
            if (overrideGroup != 0) {
                // An override such as "1" forces sign-up-first even for signed-in or non-US users,
                // since it bypasses the eligibility check, but it records no experiment; an
                // unknown id like "5" yields null here, so the bucketed result set above stands.
                abtestGroup = TestGroup.fromGroupId(overrideGroup);
            }
        }

        if (abtestGroup != null) {
            shouldSignUpBeforePickingTopics = abtestGroup.signUpBeforePickingTopics;
        }

        return shouldSignUpBeforePickingTopics;
    }
}
