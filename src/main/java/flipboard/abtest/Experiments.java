/*
 * Tracks the A/B experiment groups a user belongs to and joins them into one comma-separated id
 * string. Client-chosen experiments persist in shared preferences under "experiments_from_client".
 * Server experiment maps are saved as JSON under "experiments_from_server" and replayed at startup
 * through loadServerExperiments. Both saving and loading pass the map to applyServerExperiments,
 * which sets ExperimentFlags for recognised client-test entries and rebuilds the two in-memory
 * lists. getExperimentIds appends those two lists after the stored client list.
 */
package flipboard.abtest;

import android.content.SharedPreferences;

import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlCrashListener;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;
import flipboard.util.FlipboardUtil;

import java.security.InvalidParameterException;
import java.util.Map;

import net.hockeyapp.android.ExceptionHandler;

public class Experiments {
    /**
     * Comma-separated id_group pairs for server entries not marked client_test, built by
     * applyServerExperiments; stays null until a map with at least one such entry has been
     * applied.
     */
    private static String serverExperiments;

    /**
     * id_group pairs of client-test experiments whose flags were actually set; replaced with a
     * fresh builder on every applyServerExperiments call.
     */
    private static StringBuilder clientTestExperiments = new StringBuilder();

    /**
     * Add experiment performed on the client side.
     */
    public static void addClientExperiment(String experimentId, String experimentGroup) {
        // Throws before anything is stored, so no half-formed pair reaches the preferences.
        if (JavaUtil.isEmpty(experimentId) || JavaUtil.isEmpty(experimentGroup)) {
            throw new IllegalArgumentException("Experiment Id:" + experimentId + " or group id:" + experimentGroup + " is null or empty");
        }
        // For example, ("241", "2") gives "241_2".
        String experiment = Format.format("%s_%s", experimentId, experimentGroup);

        String existingExperiment = FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null);
        if (existingExperiment == null || existingExperiment.length() == 0) {
            existingExperiment = experiment;
        } else if (!existingExperiment.contains(experiment)) {
            existingExperiment = Format.format("%s,%s", existingExperiment, experiment);
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getExperimentIds sees the new value immediately.
        FlipboardManager.instance.sharedPreferences.edit().putString("experiments_from_client", existingExperiment).apply();
    }

    @SuppressWarnings("unchecked")
    public static void saveServerExperiments(Map<String, Object> experiments) {
        if (experiments != null) {
            // The raw map is persisted before it is applied, so loadServerExperiments can restore
            // the same groups on the next start; a null map changes nothing.
            FlipboardManager.instance.sharedPreferences.edit().putString("experiments_from_server", JsonSerializationWrapper.toJson(experiments)).apply();

            applyServerExperiments(experiments);
        }
    }

    @SuppressWarnings("unchecked")
    public static void loadServerExperiments(SharedPreferences preferences) {
        String experimentsJson = preferences.getString("experiments_from_server", null);
        if (experimentsJson != null) {
            // Parsing yields a plain Map; if non-null JSON parses to null, a warning carrying the
            // JSON is reported and no flags change.
            Map<String, Object> experiments = JsonSerializationWrapper.fromJson(experimentsJson, Map.class);
            if (experiments != null) {
                applyServerExperiments(experiments);
            } else {
                FlipboardUtil.reportError(new RuntimeException("Experiments was null, but json was not"), FlipboardUtil.ErrorSeverity.WARNING, experimentsJson);
            }
        }
    }

    /**
     * Get a comma separate list of experiments in each user.
     *
     * @return comma separate camp ids. e.g. 141_3,142_2
     */
    public static String getExperimentIds() {
        // Order is stored client experiments, then server experiments, then applied client tests,
        // with commas only between non-empty parts; "241_1", "141_3" and "230_2" give
        // "241_1,141_3,230_2", and with nothing set the result is an empty string.
        StringBuilder builder = new StringBuilder();
        String clientExperiments = FlipboardManager.instance.sharedPreferences.getString("experiments_from_client", null);
        if (clientExperiments != null && clientExperiments.length() > 0) {
            builder.append(clientExperiments);
        }

        if (serverExperiments != null) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(serverExperiments);
        }

        if (clientTestExperiments != null && clientTestExperiments.length() > 0) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(clientTestExperiments);
        }

        return builder.toString();
    }

    /**
     * Apply server sent experiments
     */
    @SuppressWarnings("unchecked")
    private static synchronized void applyServerExperiments(Map<String, Object> experiments) {
        // Server pairs go to a local builder, and serverExperiments is replaced only after the
        // loop finishes.
        StringBuilder serverExperimentsBuilder = new StringBuilder();
        // Reset so client-test pairs from a previously applied map do not linger.
        clientTestExperiments = new StringBuilder();
        for (String experimentId : experiments.keySet()) {
            Map<String, Object> experiment = JavaUtil.getMap(experiments, experimentId);
            boolean clientTest = JavaUtil.getBoolean(experiment, "client_test", false);
            String groupId = JavaUtil.getString(experiment, "group");
            // An entry without a group is skipped; in developer mode an InvalidParameterException
            // is saved through the HockeyApp handler, and the loop carries on with the next entry.
            if (JavaUtil.isEmpty(groupId)) {
                if (FlipboardManager.instance.developerMode) {
                    ExceptionHandler.saveException(new InvalidParameterException("Group id is null or empty for Experiment: " + experimentId), Thread.currentThread(), new FlCrashListener());
                }
                continue;
            }

            boolean experimentPerformed = false;
            // A client-test entry is recorded only when its id and group were recognised and flags
            // were set; server entries are recorded whatever their id.
            if (clientTest) {
                switch (experimentId) {
                    case "230":
                        // Groups 1 to 4 map to the four combinations of useSocialCounts and
                        // allowCommentsForAll (group 3 means counts off, comments on); any other
                        // group turns both on and is not recorded.
                        switch (groupId) {
                            case "1":
                                ExperimentFlags.useSocialCounts = false;
                                ExperimentFlags.allowCommentsForAll = false;
                                experimentPerformed = true;
                                break;
                            case "2":
                                ExperimentFlags.useSocialCounts = true;
                                ExperimentFlags.allowCommentsForAll = false;
                                experimentPerformed = true;
                                break;
                            case "3":
                                ExperimentFlags.useSocialCounts = false;
                                ExperimentFlags.allowCommentsForAll = true;
                                experimentPerformed = true;
                                break;
                            case "4":
                                ExperimentFlags.useSocialCounts = true;
                                ExperimentFlags.allowCommentsForAll = true;
                                experimentPerformed = true;
                                break;
                            default:
                                ExperimentFlags.useSocialCounts = true;
                                ExperimentFlags.allowCommentsForAll = true;
                                experimentPerformed = false;
                                break;
                        }
                        break;
                    case "240":
                        // Experiment 240 applies only when FlipboardManager allows client
                        // experiments; groups 1 and 2 disable the flag, group 3 enables it, and
                        // any other group leaves it untouched and unrecorded.
                        if (FlipboardManager.instance.canRunClientExperiment()) {
                            if ("1".equals(groupId) || "2".equals(groupId)) {
                                ExperimentFlags.experiment240Enabled = false;
                                experimentPerformed = true;
                            } else if ("3".equals(groupId)) {
                                ExperimentFlags.experiment240Enabled = true;
                                experimentPerformed = true;
                            }
                        }
                        break;
                    case "242":
                        // Same group mapping as 240, but with no permission check.
                        if ("1".equals(groupId) || "2".equals(groupId)) {
                            ExperimentFlags.experiment242Enabled = false;
                            experimentPerformed = true;
                        } else if ("3".equals(groupId)) {
                            ExperimentFlags.experiment242Enabled = true;
                            experimentPerformed = true;
                        }
                        break;
                    default:
                        // Unknown experiment is ignored
                        break;
                }

                // For example, {"242": {"client_test": true, "group": "3"}} appends "242_3".
                if (experimentPerformed) {
                    if (clientTestExperiments.length() != 0) {
                        clientTestExperiments.append(',');
                    }
                    clientTestExperiments.append(experimentId);
                    clientTestExperiments.append('_');
                    clientTestExperiments.append(groupId);
                }
            } else {
                if (serverExperimentsBuilder.length() != 0) {
                    serverExperimentsBuilder.append(",");
                }
                serverExperimentsBuilder.append(experimentId);
                serverExperimentsBuilder.append("_");
                serverExperimentsBuilder.append(groupId);
            }
        }

        // When the map holds no server-side entries, the previous serverExperiments value is kept.
        if (serverExperimentsBuilder.length() > 0) {
            serverExperiments = serverExperimentsBuilder.toString();
        }
    }
}
