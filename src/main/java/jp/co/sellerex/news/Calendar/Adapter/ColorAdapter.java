/*
 * Offers a fixed palette of eight rounded color drawables, each paired with a display name. The
 * selection is held as a position index, currentColor, and the selected cell is highlighted and
 * given focus. setCurrentColor only stores the index, so the caller must trigger a redraw for the
 * change to show.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.sellerex.news.R;

public class ColorAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private Context mContext;
	private int currentColor;
	Resources mRes;

	/**
	 * These two arrays run in parallel: index i gives the drawable and the name string for color
	 * i, so both must stay the same length.
	 */
	private Integer[] mColorArray;
	private Integer[] mColorNameArray;

	/**
	 * selectedColor is a position in the palette, 0 through 7, not a color value.
	 */
	public ColorAdapter(Context context, int selectedColor) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mRes = mContext.getResources();
		mColorArray = new Integer[] {
				R.drawable.calendar_color_1_rounded,
				R.drawable.calendar_color_2_rounded,
				R.drawable.calendar_color_3_rounded,
				R.drawable.calendar_color_4_rounded,
				R.drawable.calendar_color_5_rounded,
				R.drawable.calendar_color_6_rounded,
				R.drawable.calendar_color_7_rounded,
				R.drawable.calendar_color_8_rounded};

		mColorNameArray = new Integer[] {
				R.string.calendar_color_1,
				R.string.calendar_color_2,
				R.string.calendar_color_3,
				R.string.calendar_color_4,
				R.string.calendar_color_5,
				R.string.calendar_color_6,
				R.string.calendar_color_7,
				R.string.calendar_color_8};

		currentColor = selectedColor;
	}

	@Override
	public int getCount() {
		return mColorArray.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id at that position.
		return mColorArray[position];
	}

	// ------IDの作成-------------
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		if (convertView == null) {
			//レイアウト設定
			holder = new ViewHolder();
			// Inflated without a parent, so layout parameters from the parent are not applied.
			view = mLayoutInflater.inflate(R.layout.adapter_color_grid, null);
			holder.frame = view.findViewById(R.id.color_frame);
			holder.color_view = view.findViewById(R.id.event_color_btn);
			holder.color_name = view.findViewById(R.id.event_color_name);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		//画像リソースを指定
		holder.color_view.setBackgroundResource(mColorArray[position]);
		//色名を指定
		holder.color_name.setText(mColorNameArray[position]);
		// A recycled view may carry another position's highlight, so it is set either way.
		if (position == currentColor) {
			//選択　ハイライト
			view.setSelected(true);
			holder.frame.setSelected(true);
			// The selected cell also asks for focus, so the grid's focus follows the chosen color.
			holder.frame.requestFocus();

		} else {
			view.setSelected(false);
			holder.frame.setSelected(false);
		}
		view.setTag(holder);
		return view;
	}

	/**
	 * Stores the index without calling notifyDataSetChanged; the highlight moves on the next
	 * getView pass.
	 */
	public void setCurrentColor(int colorIndex) {
		currentColor = colorIndex;
	}

	class ViewHolder{
		LinearLayout frame;
		View color_view;
		TextView color_name;
	}
}
