package com.huawei.gateway.ui.view;

/**
 * SwipeListView Listener
 *
 */
public interface SwipeListViewListener {

    /**
     * Start of the open animation
     *
     * @param position
     * @param action
     * Rise and fall
     * @param right
     * Right press
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * Start the close animation
     *
     * @param position
     * @param right
     * Right press
     */
    void onStartClose(int position, boolean right);

    /**
     * Front view to pull out
     *
     * @param position
     * @param x
     */
    void onMove(int position, float x);

    /**
     * Scroll list notification
     */
    void onListChanged();

    /**
     * Click on the back view
     *
     * @param position
     */
    void onClickBackView(int position);

    /**
     * Items dismissed
     *
     * @param reverseSortedPositions
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * Display the front view
     *
     * @param position
     * @param toRight
     * Right press
     */
    void onOpened(int position, boolean toRight);

    /**
     * After closing the light of the event notification front view
     *
     * @param position
     * @param fromRight
     * Right press
     */
    void onClosed(int position, boolean fromRight);

    /**
     * Select
     *
     * @param position
     * @param selected
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * Multiple Select start
     */
    void onChoiceStarted();

    /**
     * Multiple Select end
     */
    void onChoiceEnded();

    /**
     * First list item reached
     */
    void onFirstListItem();

    /**
     * Last list item reached
     */
    void onLastListItem();

    /**
     * @param position
     */
    int onChangeSwipeMode(int position);

    /**
     * @param position
     */
    void onClickFrontView(int position);
}
