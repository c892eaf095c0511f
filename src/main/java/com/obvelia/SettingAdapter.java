/*
 * Builds the item views of a HorizontalSlideView from a channel list and tracks one selected
 * position. A delegate supplies each item's normal image and one shared selected image, and it is
 * told the selected index after every click. Only adapters of type 2 show images; other types
 * still inflate the same layout and report clicks.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 
 * @ClassName: SettingAdapter
 * @Description: 线性布局模式的Adapter
 */
class SettingAdapter extends BaseAdapter {

	public interface SettingAdapterDelegate {
		Drawable GetItemNormalImg(SettingAdapter sender, int itemIndex);

		/**
		 * 
		 * @Title: GetItemSelectedImg
		 * @Description: 得到每个item选中的图片
		 * @param sender
		 * @return
		 */
		Drawable GetItemSelectedImg(SettingAdapter sender);

		void ItemSelected(SettingAdapter sender, int nSeletedIndex);
	}

	/**
	 * inflater 负责加载Adapter需要的布局文件
	 */
	private LayoutInflater inflater = null;
	private List<ObveLiaChannelData> channels = null;
	private SettingAdapterDelegate delegate = null;
	private Drawable itemSelectedImage = null;
	/**
	 * -1 means nothing is selected, since no position equals it.
	 */
	private int currentIndex = -1;
	private int type = 0;
	private SettingAdapter theInstance = null;
	private HorizontalSlideView _horizontalSlideView = null;

	/**
	 * The selected image is fetched once, here, so the delegate must be able to answer while the
	 * adapter is still being constructed.
	 */
	public SettingAdapter(Context context, List<ObveLiaChannelData> _channels,
			int theType, SettingAdapterDelegate theDelegate,
			HorizontalSlideView horizontalSlideView) {
		this.channels = _channels;
		inflater = LayoutInflater.from(context);
		this.delegate = theDelegate;
		this.type = theType;
		this.theInstance = this;
		_horizontalSlideView = horizontalSlideView;
		if (this.delegate != null) {
			this.itemSelectedImage = delegate.GetItemSelectedImg(this);
		}

	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Only swaps the list; views already built are not refreshed by this call.
	 */
	public void ResetChannels(List<ObveLiaChannelData> _channels) {
		this.channels = _channels;
	}

	@Override
	public int getCount() {
		return this.channels != null ? this.channels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Every type has this layout; only type 2 has item images.
			convertView = inflater.inflate(R.layout.readslideviewitem, null);

			// 透明的背景
			convertView.setBackgroundColor(Color.TRANSPARENT);
			// The shared selected image is set only when a view is inflated, because a recycled
			// view already has it.
			if (type == 2) {
				if (this.delegate != null) {
					ImageView imageView = (ImageView) convertView
							.findViewById(R.id.itemSelectView);
					imageView.setBackgroundDrawable(this.itemSelectedImage);
				}

			}
		}
		Drawable channlIconDrawable = null;
		if (this.delegate != null) {
			channlIconDrawable = delegate.GetItemNormalImg(this, position);
		}

		// The normal image is set on every call because a recycled view may have shown another
		// position.
		if (type == 2) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.itemNormalView);
			imageView.setBackgroundDrawable(channlIconDrawable);

			imageView = (ImageView) convertView.findViewById(R.id.itemSelectView);

			if (position == this.currentIndex) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}

		// The click handler walks the slide view's children by index and compares each with the
		// clicked view, so child i must be the view for position i. With three items, clicking the
		// second hides the markers of items 0 and 2, shows item 1's and sets currentIndex to 1.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只在被点击的条目上显示选中标记，并记录其位置
				for (int i = 0; i < SettingAdapter.this.getCount(); i++) {
					View itemView = _horizontalSlideView.getChildAt(i);
					if (SettingAdapter.this.type == 2) {
						ImageView imageView = (ImageView) itemView
								.findViewById(R.id.itemSelectView);
						imageView.setVisibility(View.GONE);
					}
					if (itemView == v) {
						if (SettingAdapter.this.type == 2) {
							ImageView imageView = (ImageView) itemView
									.findViewById(R.id.itemSelectView);
							imageView.setVisibility(View.VISIBLE);
						}
						SettingAdapter.this.currentIndex = i;
					}
				}

				// If no child matches the clicked view, currentIndex is unchanged and the delegate
				// receives the previous index.
				if (delegate != null) {
					delegate.ItemSelected(theInstance, currentIndex);
				}
			}
		});
		return convertView;

	}

}
