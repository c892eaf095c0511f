/*
 * Supplies the channel tabs of the store's top strip. Each row shows a channel name in white at
 * the skin's font size, with the selected background when its name matches
 * currentSelectedChannelName, ignoring case. A row's touch listener previews the highlight on
 * press and restores it on cancel by walking the children of the HorizontalSlideTabOfStoreTop. Its
 * click listener notifies ObveLiaMainActivity and records the new selection, so the adapter, the
 * strip and the activity share the selection only through that name field.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

// 商城顶部-频道-适配器
public class ChannelAdapterOfStoreTop extends BaseAdapter {
	private List<ObveLiaChannelData> channels;	
	private LayoutInflater inflater;
	private Context _context = null;
	/**
	 * Compared with each name ignoring case; while it is null no row is highlighted, because
	 * equalsIgnoreCase(null) returns false.
	 */
	private String currentSelectedChannelName;
	private HorizontalSlideTabOfStoreTop _horizontalSlideTabOfStoreTop = null;
	
	public String getCurrentSelectedChannelName() {
		return currentSelectedChannelName;
	}

	public void setCurrentSelectedChannelName(String currentSelectedChannelName) {
		this.currentSelectedChannelName = currentSelectedChannelName;
	}

	/**
	 * The context must be an ObveLiaMainActivity, because a click casts it to one. The strip is
	 * expected to hold one child per channel for the loops in the listeners.
	 */
	public ChannelAdapterOfStoreTop(List<ObveLiaChannelData> _channels, Context context, HorizontalSlideTabOfStoreTop horizontalSlideTabOfStoreTop) {
		channels = _channels;		
		inflater = LayoutInflater.from(context);
		_context = context;
		_horizontalSlideTabOfStoreTop = horizontalSlideTabOfStoreTop;		
	}	
	/**
	 * Only swaps the list reference; rows already built keep their text until getView runs for
	 * them again.
	 */
	public void ResetChannels(List<ObveLiaChannelData> _channels) {
		channels = _channels;
	}

	public int getCount() {
		return channels != null ? channels.size() : 0;
	}

	/**
	 * Unlike getCount, this does not guard against a null list.
	 */
	public Object getItem(int position) {
		return channels.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// A recycled row is reused as it is; its text, background and listeners are all set again
		// below, so it reflects its new position.
		if (view == null) {
			view = inflater.inflate(R.layout.slidetabitem, null);
		}		
		
		Resources resources = _context.getResources();
		final Drawable selectedBg = resources.getDrawable(R.drawable.store_top_sel);
		
		TextView channlNameView = (TextView) view.findViewById(R.id.channlNameView);
		channlNameView.setTextColor(Color.WHITE);
		
		final String channelName = channels.get(position).getChannelName();	
		channlNameView.setText(channelName);
		channlNameView.setTextSize(ObveLiaSkinManager.currSkinInfo.MainActivity_Store_Top_Channel_FontHeight);
		if (channelName.equalsIgnoreCase(currentSelectedChannelName)) {
			channlNameView.setBackgroundDrawable(selectedBg);
		} else {
			channlNameView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {												
				// Clears the background of each strip child, not the inner TextView, before the
				// clicked row gets the selected drawable.
				for (int i = 0; i < getCount(); i++) {
					_horizontalSlideTabOfStoreTop.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
				}												
				TextView tv = (TextView) v.findViewById(R.id.channlNameView);						
				ObveLiaMainActivity activity = (ObveLiaMainActivity) _context;
				activity.topChannelButtonClicked(channels.get(position), position);						
				tv.setBackgroundDrawable(selectedBg);
				// Recorded after the activity call, so during topChannelButtonClicked the getter
				// still returns the previous channel.
				currentSelectedChannelName = channelName;				
			}
		});		
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View vv, MotionEvent ev) {
				TextView tempChannelNameView01 = (TextView) vv.findViewById(R.id.channlNameView);
				String tempChannelName01 = (String) tempChannelNameView01.getText();
			
				// A row that is already selected skips both branches, so pressing it changes no
				// backgrounds here.
				if (!tempChannelName01.equalsIgnoreCase(currentSelectedChannelName)) {
					// On press, the touched channel is shown as selected before any click has
					// happened, and every other row is cleared.
					if(ev.getAction() == MotionEvent.ACTION_DOWN){
						for (int i = 0; i < getCount(); i++) {
							View tempView = _horizontalSlideTabOfStoreTop.getChildAt(i);
							TextView tempTextView = (TextView) tempView.findViewById(R.id.channlNameView);
							tempTextView.setBackgroundColor(Color.TRANSPARENT);						
							if (tempChannelName01.equalsIgnoreCase((String) tempTextView.getText())) {								
								tempTextView.setBackgroundDrawable(selectedBg);
							}
						}																		
					} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
						// On cancel, when the gesture is taken from the row, the highlight goes
						// back to the recorded selection.
						for (int i = 0; i < getCount(); i++) {
							View tempView = _horizontalSlideTabOfStoreTop.getChildAt(i);
							TextView tempChannelNameView02 = (TextView) tempView.findViewById(R.id.channlNameView);
							tempChannelNameView02.setBackgroundColor(Color.TRANSPARENT);	
							String tempChannelName02 = (String) tempChannelNameView02.getText();
							if (tempChannelName02.equalsIgnoreCase(currentSelectedChannelName)) {								
								tempChannelNameView02.setBackgroundDrawable(selectedBg);
							}
						}
					}
				}				
				// Returning false leaves the event to the view, so its click listener still fires
				// on release and sets the final highlight.
				return false;
			}
		});
		
		return view;
	}
}
