/*
 * Builds the first-run pager in onCreate with Continue disabled, then watches config.json. Each
 * load is parsed on the watcher's thread and handed to showTopics on the UI thread. showTopics
 * keeps the config and builds the topic adapter, whose change callback enables Continue only while
 * chosenIds holds a topic. onContinueClicked relies on both having happened; it marks, adds and
 * opens the chosen sections. onDestroy ends the watch.
 */
package flipboard.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import flipboard.app.R;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.firstrun.PickerListAdapter;
import flipboard.json.JsonSerializationWrapper;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.RemoteWatchedFile;
import flipboard.toolbox.AndroidUtil;
import flipboard.util.ActivityUtil;

/**
 * Lets a person pick the topics of their first sections. The first-run pager shows its cover page, then the
 * topics that the first-launch config (the server's config.json) offers; Continue adds the chosen ones with the
 * config's default sections to the user and opens the first of them.
 */
public class FirstLaunchCategoryPickerActivity extends FlipboardActivity {

    FirstRunView firstRunView;
    RecyclerView topicList;
    ConfigFirstLaunch config;
    PickerListAdapter adapter;
    /**
     * The watched file and its observer are kept so onDestroy can remove that same observer.
     */
    private RemoteWatchedFile configFile;
    private RemoteWatchedFile.Observer configObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_launch_category_picker);
        firstRunView = new FirstRunView(this);
        ((ViewGroup) findViewById(R.id.first_run_container)).addView(firstRunView);
        topicList = new RecyclerView(this);
        topicList.setLayoutManager(new LinearLayoutManager(this));
        firstRunView.addPage(topicList);
        firstRunView.infoView = findViewById(R.id.first_run_info);
        firstRunView.continueButton = (Button) findViewById(R.id.first_run_continue);
        firstRunView.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });
        // Off until a topic is picked, which also covers the time before the config has loaded.
        firstRunView.setButtonEnabled(false);
        configObserver = new RemoteWatchedFile.Observer() {
            @Override
            public void onLoaded(String path, byte[] data, boolean isCached) {
                // Parsing runs on the watcher's thread; only the view work is posted to the UI
                // thread.
                final ConfigFirstLaunch loaded = JsonSerializationWrapper.fromJson(data, ConfigFirstLaunch.class);
                flipboardManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showTopics(loaded);
                    }
                });
            }

            // A failed or maintenance load only logs, so the list stays empty and Continue stays
            // disabled.
            @Override
            public void onFailed(String path) {
                log.warning("no first-launch config: %s", path);
            }

            @Override
            public void onMaintenance(String path) {
                onFailed(path);
            }
        };
        configFile = flipboardManager.watchFile("config.json", configObserver);
    }

    @Override
    protected void onDestroy() {
        configFile.removeObserver(configObserver);
        super.onDestroy();
    }

    void showTopics(ConfigFirstLaunch config) {
        this.config = config;
        // Each load, cached or fresh, builds a new adapter, so picks made before a later load
        // start over.
        adapter = new PickerListAdapter(AndroidUtil.getScreenWidth(), config.SectionsToChooseFrom, new Runnable() {
            @Override
            public void run() {
                firstRunView.setButtonEnabled(!adapter.chosenIds.isEmpty());
            }
        });
        topicList.setAdapter(adapter);
        // Sets the button for the new adapter's starting picks, not only on later changes.
        firstRunView.setButtonEnabled(!adapter.chosenIds.isEmpty());
    }

    /** The chosen topics are the config's preselected sections; the user gets them and the default sections. */
    void onContinueClicked() {
        // Every offered section's flag is rewritten, so addFirstRunSections sees exactly the
        // picks. For example, offers a and b with only a chosen give a true and b false.
        for (FirstRunSection section : config.SectionsToChooseFrom) {
            section.preselected = adapter.chosenIds.contains(section.remoteid);
        }
        flipboardManager.user.addFirstRunSections(config, 0, "firstlaunch");
        flipboardManager.clearFirstLaunch();
        // Opens one chosen id. This relies on chosenIds holding at least one, which is the only
        // state in which Continue is enabled.
        ActivityUtil.openSection(this, adapter.chosenIds.iterator().next(), "firstlaunch");
        finish();
    }

    /** Opens the sign-in screen, for a person who has an account already. */
    public void onSignInClicked(View view) {
        startActivity(ActivityUtil.createLoginIntent(this, true, true, "firstlaunch"));
    }
}
