/*
 * Holds one TOP menu entry's type, title and link, set through chained setters, and maps the type
 * to its icon drawable.
 */
package jp.co.sellerex.news.Data;

import jp.co.sellerex.news.R;

/**
 * TOPメニューの1項目
 * type: 0 カレンダー, 1 世界時計, 3 経営理念, 4 国内拠点, 5 グループ会社, 6 会社概要, 7 役員, 8 万歩計
 */
public class TopMenuData {
    private int type;
    private String title;
    private String link;

    public TopMenuData setType(int type) {
        this.type = type;
        return this;
    }

    public TopMenuData setTitle(String title) {
        this.title = title;
        return this;
    }

    public TopMenuData setLink(String link) {
        this.link = link;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    /**
     * Type 2 and any unlisted type fall to the default, sharing the profile icon with type 6.
     */
    public int getIcon() {
        switch (type) {
            case 0:
                return R.drawable.top_menu_calendar;
            case 1:
                return R.drawable.top_menu_clock;
            case 3:
                return R.drawable.top_menu_philosophy;
            case 4:
                return R.drawable.top_menu_office;
            case 5:
                return R.drawable.top_menu_group;
            case 6:
                return R.drawable.top_menu_profile;
            case 7:
                return R.drawable.top_menu_officer;
            case 8:
                return R.drawable.top_menu_walking;
            default:
                return R.drawable.top_menu_profile;
        }
    }
}
