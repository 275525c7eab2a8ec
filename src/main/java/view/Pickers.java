package view;

/**
 * One item of a PickerScrollView: the text it shows and its id.
 */
public class Pickers {
    private final String showContent;

    public Pickers(String showContent, String showId) {
        this.showContent = showContent;
    }

    public String getShowContent() {
        return showContent;
    }

    @Override
    public String toString() {
        return showContent;
    }
}
