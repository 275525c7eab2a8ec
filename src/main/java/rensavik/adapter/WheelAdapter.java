package rensavik.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter<T> {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    T getItem(int index);

    /**
     *  获取数组中 o 的位置 index
     * @param o 项
     * @return 返回位置
     */
    int indexOf(T o);
}
