package jp.co.sellerex.news.Calendar.Observer;

/**
 * Implemented by listeners that react to a height value passed through notifyHeight.
 */
public interface HeightObserver {

    /**
     * 高さの更新を通知
     * @param height 高さ
     */
    void notifyHeight(int height);
}
