/*
 * Binds a list of ArticleData to ListView rows. Each row view is inflated from adapter_article_row
 * once, and its child views are cached in a ViewHolder stored as the view's tag. On the top tab, a
 * first entry with articleId 0 is drawn as a horizontal RecyclerView of fixed menu shortcuts
 * instead of an article. Every other entry shows read text, a tab label, a formatted date and an
 * image fetched through a Volley ImageLoader. Drags in the shortcut strip are reported to the
 * MenuDraggingListenner given to setDragListener, and setList swaps in a new list and redraws.
 */
package jp.co.sellerex.news.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.Data.TopMenuData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.ImageLruCache;

public class ArticleRowAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ArticleData> articleList;
    /**
     * Decides whether the menu strip can appear and whether tab labels are hidden; it stays
     * TABID_TOP when the constructor receives null.
     */
    private int tabId = Config.TABID_TOP;

    /**
     * Built in the constructor from the caller's RequestQueue and a new ImageLruCache, and used by
     * every article row of this adapter.
     */
    private ImageLoader imageLoader;

    private MenuDraggingListenner mDragListener;

    /**
     * Receives true when the menu strip enters the dragging state and false when it moves to any
     * other scroll state.
     */
    public interface MenuDraggingListenner {
        void onDragging(boolean isDragging);
    }

    public ArticleRowAdapter(Context context, ArrayList<ArticleData> arrayList, Integer tabId, RequestQueue requestQueue) {
        this.mContext = context;
        this.articleList = arrayList;
        if (tabId != null) {
            this.tabId = tabId;
        }

        imageLoader = new ImageLoader(requestQueue, new ImageLruCache());
    }

    public void setDragListener(MenuDraggingListenner listener) {
        mDragListener = listener;
    }

    @Override
    public int getCount() {
        return articleList.size();
    }

    @Override
    public Object getItem(int i) {
        return articleList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Article ids double as row ids, so the menu placeholder row reports 0.
        return articleList.get(i).articleId;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder;

        // A recycled view already carries its ViewHolder as its tag. A new view gets a holder
        // filled from the layout, and the tag is set again at the end of the method.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.adapter_article_row, viewGroup, false);

            holder = new ViewHolder();

            holder.articleRead = convertView.findViewById(R.id.article_read);
            holder.tabName = convertView.findViewById(R.id.tab_name);
            holder.articleImg = convertView.findViewById(R.id.article_img);
            holder.releaseDay = convertView.findViewById(R.id.releaseDay);
            holder.horizontalList = convertView.findViewById(R.id.horizontal_list);
            holder.articleRow = convertView.findViewById(R.id.article_row);
        }

        ArticleData articleData = articleList.get(i);

        // Only position 0 on the top tab with articleId 0 becomes the menu strip. A position-0 row
        // with a real id, or any row on another tab, is drawn as an article.
        if (tabId == Config.TABID_TOP && i == 0 && articleData.articleId == 0) {
            holder.articleRow.setVisibility(View.GONE);
            holder.horizontalList.setVisibility(View.VISIBLE);

            // A recycled row already has the listener of its last bind.
            holder.horizontalList.clearOnScrollListeners();
            holder.horizontalList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // SCROLL_STATE_DRAGGING gives true, while idle and settling both give false,
                    // so the listener also sees the drag end when a fling follows it.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (mDragListener != null) {
                            mDragListener.onDragging(true);
                        }
                    } else {
                        if (mDragListener != null) {
                            mDragListener.onDragging(false);
                        }
                    }
                }
            });

            // Fixed entries. Types 0, 1 and 8 have no link, and type 5 appears twice.
            ArrayList<TopMenuData> list = new ArrayList<>();
            // The list and a new TopMenuAdapter are built on every bind of this row.
            list.add(new TopMenuData()
                    .setType(0)
                    .setTitle("カレンダー")
            );
            list.add(new TopMenuData()
                    .setType(1)
                    .setTitle("世界時計")
            );
            list.add(new TopMenuData()
                    .setType(3)
                    .setTitle("経営理念")
                    .setLink("https://www.company.example/company/philosophy/philosophy.html?page=company_philosophy")
            );
            list.add(new TopMenuData()
                    .setType(4)
                    .setTitle("国内拠点一覧")
                    .setLink("https://www.company.example/company/base/office.html")
            );
            list.add(new TopMenuData()
                    .setType(5)
                    .setTitle("国内グループ会社一覧")
                    .setLink("https://www.company.example/company/base/domestic.html")
            );
            list.add(new TopMenuData()
                    .setType(5)
                    .setTitle("海外グループ会社一覧")
                    .setLink("https://www.company.example/company/base/grouplist/asia.html")
            );
            list.add(new TopMenuData()
                    .setType(6)
                    .setTitle("会社概要")
                    .setLink("https://www.company.example/company/profile/top.html")
            );
            list.add(new TopMenuData()
                    .setType(7)
                    .setTitle("役員一覧")
                    .setLink("https://www.company.example/company/profile/officer/")
            );
            list.add(new TopMenuData()
                    .setType(8)
                    .setTitle("万歩計")
            );

            TopMenuAdapter topAdapter = new TopMenuAdapter(mContext, list);
            holder.horizontalList.setAdapter(topAdapter);
        } else {
            holder.articleRow.setVisibility(View.VISIBLE);
            holder.horizontalList.setVisibility(View.GONE);

            holder.articleRead.setText(articleData.articleRead);
            holder.tabName.setText(articleData.tabName);
            // tabColor holds hex digits without the leading '#', for example "FF0000" becomes
            // "#FF0000". Color.parseColor throws IllegalArgumentException for a value it cannot
            // read.
            holder.tabName.setBackgroundColor(Color.parseColor("#" + articleData.tabColor));

            //今いるタブには表示しない
            if (Config.TABID_TOP < tabId) {
                // INVISIBLE rather than GONE keeps the label's space, so the row layout keeps the
                // same shape.
                holder.tabName.setVisibility(View.INVISIBLE);
            }

            // A recycled row still shows its last article's picture until a new one is set.
            holder.articleImg.setImageDrawable(null);
            // A null or empty URL sends no request, and the row stays blank after the clear above.
            if (articleData.articleImgUrl != null && !articleData.articleImgUrl.equals("")) {
                // The listener shows R.drawable.loading until the response arrives, and
                // R.drawable.noimage if the request fails.
                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(holder.articleImg, R.drawable.loading , R.drawable.noimage);
                try {
                    // java.net.URI rejects raw brackets and spaces, so they are escaped first: "a
                    // b[1].jpg" becomes "a%20b%5b1%5d.jpg". toASCIIString then escapes any
                    // non-ASCII characters, and a URL that still fails to parse is only logged,
                    // leaving the image empty.
                    URI uri =
                            new URI(articleData.articleImgUrl.replace("[", "%5b").replace("]", "%5d").replaceAll(" ", "%20"));

                    imageLoader.get(uri.toASCIIString(), imageListener);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
            // yyyyMMdd形式で受け取った日付をyyyy/MM/dd形式で表示する
            try {
                if (articleData.releaseDay.matches("/")) {
                    holder.releaseDay.setText(articleData.releaseDay);
                } else {
                    SimpleDateFormat strToDate = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat dateToStr = new SimpleDateFormat("yyyy/MM/dd");
                    // A value the yyyyMMdd pattern cannot read throws ParseException, and the
                    // catch below shows the string as received.
                    Date date = strToDate.parse(articleData.releaseDay);
                    String result = dateToStr.format(date);
                    holder.releaseDay.setText(result);
                }
            } catch (ParseException e) {
                holder.releaseDay.setText(articleData.releaseDay);
                e.printStackTrace();
            }
        }

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Keeps the passed list by reference and redraws, so later changes to that list show after the
     * next notifyDataSetChanged.
     */
    public void setList(ArrayList<ArticleData> arrayList) {
        this.articleList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Child views are found once per inflated row so rebinding skips findViewById. The article
     * views and the menu strip share one layout and are switched by visibility.
     */
    class ViewHolder {
        TextView articleRead;
        TextView tabName;
        ImageView articleImg;
        TextView releaseDay;

        RecyclerView horizontalList;
        LinearLayout articleRow;
    }

}
