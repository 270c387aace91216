/*
 * Holds one point-history row; color() returns the normal calendar text color for zero or positive
 * points and red for negative ones.
 */
package jp.co.sellerex.news.Walking.Data;

import jp.co.sellerex.news.R;

public class PointHistoryData {

    public String history_date;
    public String history_type;
    public int walking_point;

    public int color() {
        if(walking_point >= 0) {
            return R.color.calendar_text_color;
        } else {
            return R.color.red;
        }
    }

}
