/*
 * Shared holder for a list position and a vertical scroll offset. setData updates both together,
 * then notifies observers with no argument, so observers read the new values through the getters.
 */
package jp.co.sellerex.news.Model;

public class WeekScrollModel extends CoreModel {

    private static final WeekScrollModel sModel = new WeekScrollModel();

    public static WeekScrollModel getInstance() {
        return sModel;
    }

    private int mScrollY = 0, mPosition = 0;

    public int getScrollY() {
        return mScrollY;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setData(int position, int y) {
        this.mPosition = position;
        this.mScrollY = y;
        setChanged();
        notifyObservers();
    }
}
