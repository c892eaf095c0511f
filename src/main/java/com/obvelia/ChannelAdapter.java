/*
 * Supplies the tabs of a HorizontalSlideTab bar, one per channel, each inflated from slidetabitem
 * with the channel name and a background icon chosen by position and selection. The selected tab
 * is tracked only by name, in currentSelectedChannelName, and compared case-insensitively with
 * each tab's text. To repaint, every handler walks the bar's children by index, so child i must be
 * the tab for channel i. A click asks the hosting activity through channelButtonClicked whether to
 * switch, a touch gives pressed feedback, and refreshSelectedItemByManual moves the selection from
 * code.
 */
package com.obvelia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports 0; getItem and getView still index it directly.
     */
    private List<ObveLiaChannelData> channels;

    private LayoutInflater inflater;

    private Context _context;

    /**
     * Handlers call getChildAt(i) for every i below getCount and use the result without a null
     * check, so the bar must hold one child per channel before any tab is touched or refreshed.
     */
    private HorizontalSlideTab _horizontalSlideTab;

    /**
     * Starts null. A null or unmatched name makes every tab paint as unselected in getView. When
     * the activity declines a click, the handler calls equalsIgnoreCase on this name and expects
     * some tab to match, so by then it must name an existing tab.
     */
    private String currentSelectedChannelName;


    public String getCurrentSelectedChannelName() {
        return currentSelectedChannelName;
    }

    public void setCurrentSelectedChannelName(String currentSelectedChannelName) {
        this.currentSelectedChannelName = currentSelectedChannelName;
    }

    public ChannelAdapter(List<ObveLiaChannelData> _channels, Context context, HorizontalSlideTab horizontalSlideTab) {
        channels = _channels;
        inflater = LayoutInflater.from(context);
        _context = context;
        _horizontalSlideTab = horizontalSlideTab;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the bar to
     * rebuild, and the stored selection name is kept even if the new list lacks it.
     */
    public void ResetChannels(List<ObveLiaChannelData> _channels)
    {
    	this.channels = _channels;
    }
    
    public int getCount() {
        return channels != null ? channels.size() : 0;
    }

    public Object getItem(int i) {
        return channels.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * The icon depends only on the index, not the channel: positions 0 to 3 map to bookshelf,
     * bookstore, search and mine, and any other index, including -1, falls back to bookstore.
     * Example: position 2 with isSelected true gives search_sel. Reordering channels therefore
     * changes which icon each name gets.
     */
    public Drawable getImageByPositionAndStatus(int position, boolean isSelected) {
        Drawable channlIconDrawable;
        Resources resources = _context.getResources();
        switch (position) {
            case 0:
                if (isSelected) {
                    channlIconDrawable = resources.getDrawable(R.drawable.bookshelf_sel);
                } else {
                    channlIconDrawable = resources.getDrawable(R.drawable.bookshelf);
                }
                break;
            case 1:
                if (isSelected) {
                    channlIconDrawable = resources.getDrawable(R.drawable.bookstore_sel);
                } else {
                    channlIconDrawable = resources.getDrawable(R.drawable.bookstore);
                }
                break;
            case 2:
                if (isSelected) {
                    channlIconDrawable = resources.getDrawable(R.drawable.search_sel);
                } else {
                    channlIconDrawable = resources.getDrawable(R.drawable.search);
                }
                break;
            case 3:
                if (isSelected) {
                    channlIconDrawable = resources.getDrawable(R.drawable.mine_sel);
                } else {
                    channlIconDrawable = resources.getDrawable(R.drawable.mine);
                }
                break;
            default:
                if (isSelected) {
                    channlIconDrawable = resources.getDrawable(R.drawable.bookstore_sel);
                } else {
                    channlIconDrawable = resources.getDrawable(R.drawable.bookstore);
                }
                break;
        }
        return channlIconDrawable;
    }


    /**
     * A null name is ignored and leaves the current selection. Any other name is stored even if no
     * tab carries it, in which case every tab ends up unselected; Store selects a tab titled
     * STORE, since the match ignores case.
     */
    public void refreshSelectedItemByManual(String selectedName)
    {
    	if( selectedName == null)
    		return;
    	else
    	{
			currentSelectedChannelName = selectedName;
            for (int i = 0; i < this.getCount(); i++) {
                View tempView = _horizontalSlideTab.getChildAt(i);
                // Each tab is first painted unselected and the match then repaints it, so only
                // matching tabs end up selected and the previous selection need not be known.
                tempView.setBackgroundDrawable(getImageByPositionAndStatus(i, false));
                TextView tempTextView = (TextView) tempView.findViewById(R.id.channlNameView);
                tempTextView.setTextColor(0xff4c4c45);
                tempTextView.setShadowLayer(3, 0.0f, 1, 0x4bffffff);                                                        
    			if( currentSelectedChannelName.equalsIgnoreCase((String) tempTextView.getText()) )
    			{
	                tempView.setBackgroundDrawable(getImageByPositionAndStatus(i, true));
	                tempTextView.setTextColor(0xffffffff);
	                tempTextView.setShadowLayer(3, 0.0f, -1, 0x4b000000);
    			}
            }
    	}
    }
    

    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.slidetabitem, null);
        }

        TextView channlNameView = (TextView) view.findViewById(R.id.channlNameView);
        // ObveLiaSkinManager.currSkinInfo must be set before the first tab is bound.
        channlNameView.setPadding(0, (int) ObveLiaSkinManager.currSkinInfo.MainActivity_ChannelName_Offset, 0, 0);
        
        final String channelName = channels.get(i).getChannelName();
        channlNameView.setText(channelName);
        channlNameView.setTextSize(ObveLiaSkinManager.currSkinInfo.MainActivity_ChannelFontHeight);
        // equalsIgnoreCase on a null argument returns false, so before any selection every tab
        // renders unselected.
        if (channelName.equalsIgnoreCase(currentSelectedChannelName)) {
            view.setBackgroundDrawable(getImageByPositionAndStatus(i, true));
            channlNameView.setTextColor(0xffffffff);
            channlNameView.setShadowLayer(3, 0.0f, -1, 0x4b000000);
        } else {
            view.setBackgroundDrawable(getImageByPositionAndStatus(i, false));
            channlNameView.setTextColor(0xff4c4c45);
            channlNameView.setShadowLayer(3, 0.0f, 1, 0x4bffffff);
        }
        final int nowIndex = i;

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //先全部置为没有选择状态
                int i;
                // Clears all tabs before asking the activity, so during channelButtonClicked no
                // tab shows as selected.
                for (i = 0; i < getCount(); i++) {
                    View tempView = _horizontalSlideTab.getChildAt(i);
                    tempView.setBackgroundDrawable(getImageByPositionAndStatus(i, false));
                    TextView tempTextView = (TextView) tempView.findViewById(R.id.channlNameView);
                    tempTextView.setTextColor(0xff4c4c45);
                    tempTextView.setShadowLayer(3, 0.0f, 1, 0x4bffffff);
                }
                //再设置选择状态
                TextView tv = (TextView) v.findViewById(R.id.channlNameView);
                //return 0：不切换，恢复原选择项；其他值：切换到点击项
                int result = 0;
                // _context must be a ObveLiaMainActivity, or this cast throws. All tabs are
                // already cleared when this runs. A return of 0 keeps the previous selection, and
                // any other value moves it to the clicked tab.
                result = ((ObveLiaMainActivity) _context).channelButtonClicked(channels.get(nowIndex));

                // Zero means the activity declined: the loop finds the first tab whose text equals
                // the stored name, ignoring case, and restores its selected look. If none matches,
                // tempIndex stays -1 and currentSelectedView stays null, so the stored name must
                // match a tab at this point.
                if(result == 0){
                	TextView currentSelectedTextView = null;
                	View currentSelectedView = null;
                	int tempIndex = -1;
                	for( i = 0 ; i < getCount() ; i++ )
                	{
	                    View tempView = _horizontalSlideTab.getChildAt(i);
	                    TextView tempTextView = (TextView) tempView.findViewById(R.id.channlNameView);
	                    if( currentSelectedChannelName.equalsIgnoreCase((String) tempTextView.getText()) )
	                    {
	                    	tempIndex = i;
	                    	currentSelectedTextView = tempTextView;
	                    	currentSelectedView = tempView;
	                    	break;
	                    }
                	}
                	currentSelectedView.setBackgroundDrawable(getImageByPositionAndStatus(tempIndex, true));
                	currentSelectedTextView.setTextColor(0xffffffff);
                	currentSelectedTextView.setShadowLayer(3, 0.0f, -1, 0x4b000000);
                } else {
	                // v is the clicked tab, so nowIndex is its position and picks its icon.
	                v.setBackgroundDrawable(getImageByPositionAndStatus(nowIndex, true));
                	// The stored name changes only after channelButtonClicked returns, so during
                	// that call getCurrentSelectedChannelName still gives the previous tab.
                	currentSelectedChannelName = channelName;
	                tv.setTextColor(0xffffffff);
	                tv.setShadowLayer(3, 0.0f, -1, 0x4b000000);
                }
            }
        });
        
        // Gives pressed feedback on an unselected tab: ACTION_DOWN highlights it alone, and
        // ACTION_UP or ACTION_CANCEL repaints the stored selection; a click then moves it in onClick.
        view.setOnTouchListener(new View.OnTouchListener() {
			// Only unselected tabs react; touching the selected tab leaves the bar as it is.
			public boolean onTouch(View vv, MotionEvent ev) {
				TextView tempChannelNameView01 = (TextView) vv.findViewById(R.id.channlNameView);
				String tempChannelName01 = (String)tempChannelNameView01.getText();
				if( !tempChannelName01.equalsIgnoreCase(currentSelectedChannelName) )
				{
					if( ev.getAction() == MotionEvent.ACTION_DOWN )
					{
						//先全部置为没有选择状态
						int tempIndex = -1;
						// Also records the touched tab's index by name; with no break, if two tabs
						// share a name ignoring case the last one wins, so matches at 1 and 3 give
						// 3.
						for( int i = 0 ; i < getCount() ; i++ )
						{
	                        View tempView = _horizontalSlideTab.getChildAt(i);
	                        tempView.setBackgroundDrawable(getImageByPositionAndStatus(i, false));
	                        TextView tempTextView = (TextView) tempView.findViewById(R.id.channlNameView);
	                        tempTextView.setTextColor(0xff4c4c45);
	                        tempTextView.setShadowLayer(3, 0.0f, 1, 0x4bffffff);
	                        if( tempChannelName01.equalsIgnoreCase((String) tempTextView.getText()) )
	                        {
	                        	tempIndex = i;
	                        }
						}
						//再设置选择状态
						vv.setBackgroundDrawable(getImageByPositionAndStatus(tempIndex, true));
						tempChannelNameView01.setTextColor(0xffffffff);
						tempChannelNameView01.setShadowLayer(3, 0.0f, -1, 0x4b000000);
					}
					else if( ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL )
					{
						// ACTION_MOVE hits neither branch, so the pressed look stays while the
						// finger slides off, until ACTION_UP or ACTION_CANCEL arrives.
						for( int i = 0 ; i < getCount() ; i++ )
						{
	                        View tempView = _horizontalSlideTab.getChildAt(i);
	                        TextView tempChannelNameView02 = (TextView) tempView.findViewById(R.id.channlNameView);
	                        tempView.setBackgroundDrawable(getImageByPositionAndStatus(i, false));
	                        tempChannelNameView02.setTextColor(0xff4c4c45);
	                        tempChannelNameView02.setShadowLayer(3, 0.0f, 1, 0x4bffffff);
	                        String tempChannelName02 = (String)tempChannelNameView02.getText();
	                        if( tempChannelName02.equalsIgnoreCase(currentSelectedChannelName) )
	                        {
								tempView.setBackgroundDrawable(getImageByPositionAndStatus(i, true));
								tempChannelNameView02.setTextColor(0xffffffff);
	                		    tempChannelNameView02.setShadowLayer(3, 0.0f, -1, 0x4b000000);
	                        }
						}
					}
				}
				// Returning false leaves the event unconsumed, so the view's own handling
				// continues and the OnClickListener still fires on release; returning true would
				// suppress clicks.
				return false;
			}
		});
        
        return view;
    }
	
}
