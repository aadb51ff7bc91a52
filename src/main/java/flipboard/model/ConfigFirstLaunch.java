package flipboard.model;

import java.util.List;

/**
 * The first launch's configuration: the sections to choose from and the default sections every new user gets
 * (the topic picker has its own defaults).
 */
public class ConfigFirstLaunch {
    public List<FirstRunSection> SectionsToChooseFrom;
    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> TopicPickerDefaultSections;
}
