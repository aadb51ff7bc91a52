package flipboard.service;

import flipboard.toolbox.Observer;

/**
 * Watches each section the user subscribes to: a section whose meta data changed, such as a placeholder that
 * became a real section, has its row saved again; a section whose service wants the user to sign in again
 * has the user asked to (ReloginTask).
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
        else if (message == Section.Message.RELOGIN_NEEDED) {
            new ReloginTask(this, section, arg).execute();
        }
    }
}
