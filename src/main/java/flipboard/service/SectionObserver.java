package flipboard.service;

import flipboard.toolbox.Observer;

/**
 * Watches each section the user subscribes to: a section whose meta data changed, such as a placeholder that
 * became a real section, has its row saved again.
 */
public class SectionObserver implements Observer<Section, Section.Message, Object> {

    public final User user;

    public SectionObserver(User user) {
        this.user = user;
    }

    @Override
    public void update(Section section, Section.Message message, Object arg) {
        if (message == Section.Message.META_MODIFIED) {
            user.saveSection(section);
        }
    }
}
