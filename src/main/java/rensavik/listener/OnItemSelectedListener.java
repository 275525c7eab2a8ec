package rensavik.listener;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * New Wheel position is set
 * Wheel view is scrolled
 */
public interface OnItemSelectedListener {

    /**
     * Callback method to be invoked when current item changed
     * @param index the item index
     */
    void onItemSelected(int index);

}
