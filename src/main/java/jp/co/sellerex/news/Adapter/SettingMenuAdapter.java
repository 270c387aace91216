/*
 * Fills a ListView with setting labels from a string list, reusing row views through a tagged
 * ViewHolder. Rows whose label equals the company_web_site string resource get a link icon, and
 * all others hide it.
 */
package jp.co.sellerex.news.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.sellerex.news.R;

public class SettingMenuAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> menuList;
    // 自社Webサイトであることを示すためリンクアイコンを付加する設定表示名
    private String company_web_site;

    public SettingMenuAdapter(Context context, ArrayList<String> arrayList) {
        this.mContext = context;
        this.menuList = arrayList;
        // Read once here, so getView compares against the resource value that was current when the
        // adapter was built.
        this.company_web_site = mContext.getResources().getString(R.string.company_web_site);
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no ids of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.adapter_setting_menu, viewGroup, false);

            holder = new ViewHolder();

            holder.menuText = convertView.findViewById(R.id.menu_text);
            holder.linkIcon = convertView.findViewById(R.id.link_icon);
        }

        holder.menuText.setText(menuList.get(position));
        // Exact, case-sensitive match on the label. The other branch sets the icon to GONE so a
        // recycled row that had the icon loses it.
        if (menuList.get(position).equals(company_web_site)) {
            holder.linkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.linkIcon.setVisibility(View.GONE);
        }

        convertView.setTag(holder);

        return convertView;
    }

    class ViewHolder {
        TextView menuText;
        ImageView linkIcon;
    }
}
