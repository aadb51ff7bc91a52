package flipboard.gui.section;

class SectionFragment$6 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$6(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public void run() {
        // Ends the loading state. The partner banner appears only for the one partner id matched
        // below; a null id shows none.
        this.fragment.loadingView.setLoading(false);
        String f = this.fragment.section.getPartnerId();
        if (f != null && f.equals("nytimes")) {
            this.fragment.loadingView.showPartnerBanner();
        }
    }
}
