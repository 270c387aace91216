/*
 * Lists CalendarData entries, showing each one's groupName. It highlights the entry whose
 * calendarId, in text form, equals the calendar id held in the shared CalTodayModel.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.sellerex.news.Data.CalendarData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;

public class CampanyListAdapter extends BaseAdapter{
	/**
	 * The shared model, obtained from ModelLocator. Its current calendar id decides which row is
	 * highlighted.
	 */
	CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);
	private Context mContext;
	private ArrayList<CalendarData> mCalendarList;
	
	
	public CampanyListAdapter(Context context,ArrayList<CalendarData> list){
		mContext = context;
		mCalendarList = list;
	}
	
	@Override
	public int getCount() {
		return mCalendarList.size();
	};

	
	@Override
	public Object getItem(int position) {
		return mCalendarList.get(position);
	};

	@Override
	public long getItemId(int position) {
		// Returns calendarId rather than the position, so item-click callbacks receive the
		// calendar's id directly.
		return mCalendarList.get(position).calendarId;
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		
		if (convertView != null) {// viewオブジェクトをキャッシュしておいて、再表示時に利用する
			holder = (ViewHolder) convertView.getTag();
		} else {
			// viewの設定
			convertView = layoutInflater.inflate(R.layout.adapter_campany_list, parent, false);
			holder = new ViewHolder();
			holder.campanyName = convertView.findViewById(R.id.campany_name);
		}
		
		
		
		holder.campanyName.setText(mCalendarList.get(position).groupName);
		
		// The comparison is done as strings: a calendarId of 12 highlights the row only when the
		// model holds exactly "12". Selection is set on every bind so that recycled rows do not
		// keep a stale highlight.
		if(model.getCalendarId().equals(String.valueOf( mCalendarList.get(position).calendarId))){
			holder.campanyName.setSelected(true);
		} else {
			holder.campanyName.setSelected(false);
		}
		
		convertView.setTag(holder);// viewオブジェクトをキャッシュする
		return convertView;
	}
	
	class ViewHolder {
		TextView campanyName;
		
	}
	

}
