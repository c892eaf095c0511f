/*
 * Builds the reading screen's overlay menu from one inflated layout: a top bar with back and
 * bookmark buttons, a bottom bar of five tabs, and panels for chapter progress, brightness,
 * background image and font size. User actions become numbered ProcessMenuEvent calls on the
 * owning ObveLiaBookRead. The activity pushes state back in through SetChapterProgress,
 * SetBookmarkState, settingChapterButtonStatus and ResetBottomSelected. ShowMenu keeps
 * currentMenuIndex, the visible panels and the bottom-tab highlight in step, and bottomFocusButton
 * together with SetButtonState keeps one tab lit. The class is also the delegate for the
 * background slide view and its adapter, supplying item views, images and selection handling.
 */
package com.obvelia;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talrevik.FrameworkInfo;

import java.util.ArrayList;

//定义阅读界面中设置面板
public class ObveLiaReadSettingView implements CustomButton.CustomButtonDelegate, HorizontalSlideView.HorizontalSlideViewDelegate, SettingAdapter.SettingAdapterDelegate
{
    /**
     * Opaque ARGB colour used as the selected text colour of every bottom-bar title; white is the
     * normal colour.
     */
    public final static int BOTTOM_SELECTED_ITEM_TITLE_COLOR                    = 0xffe45b00;

    /**
     * Inflated with no parent, so nothing shows until the host adds it to its own hierarchy; every
     * findViewById below searches only inside this tree.
     */
    public View contentView = null;                                         //加载出来的布局结构
    private ObveLiaBookRead bookRead  = null;                                    //用于显示阅读内容的activity
    private RelativeLayout brightSet = null;                                //屏幕亮度设置布局
    private RelativeLayout backimgSet = null;                               //背景图片设置布局
    private LinearLayout fontSet = null;                                    //字体设置布局
    private RelativeLayout progressSet = null;                              //进度信息显示布局
    private LinearLayout chapterSet = null;                                 //章节信息显示布局
    private TextView chapterProgressTextView = null;                        //显示章节进度的TextView
    private SeekBar brightSeekBar = null;                                   //亮度设置的seekbar
    private SeekBar chapterSeekBar = null;                                  //章节信息的seekbar
    private HorizontalSlideView backimgView = null;                         //背景图片的横向滑动控件
    private SettingAdapter backimgAdapter = null;                           //背景图片的横向滑动控件需要的adapter
    private ArrayList<ObveLiaChannelData> backimgDatas = null;           //背景图片列表数据

    private CustomButton backButton = null;                                 //顶部返回按钮
    private CustomButton bookmarkButton = null;                             //顶部书签按钮
    private CustomButton catalogButton = null;                              //底部目录按钮
    private CustomButton progressButton = null;                             //底部进度按钮
    private CustomButton settingButton = null;                              //底部设置按钮
    private CustomButton commentButton = null;                             //底部评论按钮
    private CustomButton moreButton = null;                             //底部更多按钮
    /**
     * Tab whose highlight SetButtonState restores when a click would leave no tab lit. Only the
     * progress or settings button is stored here; the comment and more buttons set it to null, and
     * the catalog button leaves it unchanged.
     */
    private CustomButton bottomFocusButton = null;                          //底部被选中的按钮
    private CustomButton fontDecreaseButton = null;                         //减小字体按钮
    private CustomButton fontIncreaseButton = null;                         //加大字体按钮
    private CustomButton prevChapterButton = null;                          //到上一章按钮
    private CustomButton nextChapterButton = null;                          //到下一章按钮

    /**
     * Index last passed to ShowMenu: 0 to 4 for catalog, progress, settings, comment and more, or
     * -1 when no panel is open; selectDefaultButton reads it to decide which panel to reopen.
     */
    private int currentMenuIndex = -1;                                      //當前菜單的index
    private Button clickButton = null;                                      //弹出面板中未被填充的窗口，点击后取消面板显示
    private View bottomButtonView = null;                                   //底部按钮所在的view，用于控制高度

    /**
     * Reads ObveLiaSkinManager.currSkinInfo and FrameworkInfo.readPageParam throughout, so both
     * must be set before construction. The font and brightness controls reflect their values at
     * this moment.
     */
    public ObveLiaReadSettingView(ObveLiaBookRead theBookRead)
    {
        bookRead = theBookRead;
        //将布局文件加载至变量contentView
        LayoutInflater inflater = LayoutInflater.from(theBookRead);
        contentView = inflater.inflate(R.layout.obvelia_view_readsetting, null);


        //对所有的控件进行布局赋值
        backimgView = (HorizontalSlideView)contentView.findViewById(R.id.BackimgSlideView);
        if (backimgView != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backimgView.getLayoutParams();
            // Height and side margins come from the current skin; backimgSet and its button below
            // get the same height, so the row and the selector match.
            params.height = (int)ObveLiaSkinManager.currSkinInfo.ReadSetting_BackImageSelectControlHeight;
            params.setMargins((int)ObveLiaSkinManager.currSkinInfo.ReadSetting_LeftMargin, params.topMargin, (int)ObveLiaSkinManager.currSkinInfo.ReadSetting_RightMargin, params.bottomMargin);

            // With this object as delegate, the slide view's GetView calls come back to GetView in
            // this class, which forwards them to the adapter.
            backimgView.SetAdapterDelegate(this);

            //初始化背景图片数据
            backimgDatas = new ArrayList();
            if (backimgDatas != null)
            {
                // Five entries named "1" to "5", matching the five indices 0 to 4 that
                // GetItemNormalImg maps to a drawable; any extra index would get no image.
                for(int i=0; i<5; i++)
                {
                    ObveLiaChannelData settingData = new ObveLiaChannelData();
                    if (settingData != null)
                    {
                        backimgDatas.add(settingData);
                        settingData.setChannelName(String.valueOf(i+1));
                    }
                }

                if (backimgDatas.size() > 0)
                {
                    // Type 2 is the value that GetItemSelectedImg, GetItemNormalImg and
                    // ItemSelected check; items of other types get no images and send no event.
                    backimgAdapter = new SettingAdapter(bookRead, backimgDatas, 2, this, backimgView);
                    //设置当前背景图片
                    backimgAdapter.setCurrentIndex(FrameworkInfo.readPageParam.nBackImgType - 1);
                    backimgView.setAdapter(backimgAdapter);
                }
            }
        }

        brightSet = (RelativeLayout)contentView.findViewById(R.id.brightSet);
        backimgSet = (RelativeLayout)contentView.findViewById(R.id.backimgSet);
        if (backimgSet != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)backimgSet.getLayoutParams();
            params.height = (int)ObveLiaSkinManager.currSkinInfo.ReadSetting_BackImageSelectControlHeight;
        }
        Button btn = (Button)contentView.findViewById(R.id.backimgSetBtn);
        if (btn != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
            // The button covering the row takes the same skin height, so it spans exactly the
            // slide view's area.
            params.height = (int)ObveLiaSkinManager.currSkinInfo.ReadSetting_BackImageSelectControlHeight;
        }
        fontSet = (LinearLayout)contentView.findViewById(R.id.fontSet);
        progressSet = (RelativeLayout)contentView.findViewById(R.id.progressSet);

        chapterSet = (LinearLayout)contentView.findViewById(R.id.chapterSet);
        chapterProgressTextView = (TextView)contentView.findViewById(R.id.chapterprogresstextview);
        if (chapterProgressTextView != null)
        {
            chapterProgressTextView.setTextSize(ObveLiaSkinManager.currSkinInfo.ReadSetting_TextViewPercentFontHeight);
        }

        btn = (Button)contentView.findViewById(R.id.brightDecrease);
        if (btn != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
            // Only the left margin is replaced, using the same skin value as the slide view; the
            // brightIncrease button below gets the skin's right margin in the same way, and the
            // other margins stay as the layout set them.
            params.setMargins((int)ObveLiaSkinManager.currSkinInfo.ReadSetting_LeftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
        }
        btn = (Button)contentView.findViewById(R.id.brightIncrease);
        if (btn != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, (int)ObveLiaSkinManager.currSkinInfo.ReadSetting_RightMargin, params.bottomMargin);
        }
        //设置亮度滑动条
        brightSeekBar = (SeekBar)contentView.findViewById(R.id.brightSeekbar);
        if (brightSeekBar != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)brightSeekBar.getLayoutParams();
            params.setMargins((int)ObveLiaSkinManager.currSkinInfo.ReadSetting_BrightSeekBarLeftMargin, params.topMargin, (int)ObveLiaSkinManager.currSkinInfo.ReadSetting_BrightSeekBarRightMargin, params.bottomMargin);

            // The bar runs in reverse. Max is minLight and progress is minLight minus the stored
            // nLight, so moving the thumb right lowers the value sent. For example, with minLight
            // 200 and nLight 50 the thumb starts at 150, and dragging it to 180 sends 20.
            brightSeekBar.setMax(SEEBReadPageGlobalParam.minLight);
            brightSeekBar.setProgress(SEEBReadPageGlobalParam.minLight-FrameworkInfo.readPageParam.nLight);
            brightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                public void onStartTrackingTouch(SeekBar seekBar){}
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    int value = (SEEBReadPageGlobalParam.minLight-seekBar.getProgress());  //反转进度值作为亮度值

                    if (bookRead != null)
                    {
                        // Code 3 goes out on every progress change, including changes made from
                        // code, not only when the finger lifts.
                        bookRead.ProcessMenuEvent(3, value, 0);
                    }
                }
                public void onStopTrackingTouch(SeekBar seekBar){}
            });
        }
        //设置章节信息滑动条
        chapterSeekBar = (SeekBar)contentView.findViewById(R.id.chapterSeekbar);
        if (chapterSeekBar != null)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)chapterSeekBar.getLayoutParams();
            params.setMargins((int)ObveLiaSkinManager.currSkinInfo.ReadSetting_ChapterSeekBarLeftMargin, params.topMargin, (int)ObveLiaSkinManager.currSkinInfo.ReadSetting_ChapterSeekBarRightMargin, params.bottomMargin);

            chapterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                public void onStartTrackingTouch(SeekBar seekBar){}
                // During a drag only the percent label follows the thumb; the jump to the new
                // position waits for onStopTrackingTouch, so the page does not move on every step.
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    int value = seekBar.getProgress();
                    if (null != chapterProgressTextView)
                    {
                        int percent = 0;
                        // Whole percent of the bar's max, truncated: progress 333 of max 1000
                        // gives 33. Max is the total count set by SetChapterProgress, and the
                        // clamp caps the label at 100.
                        percent = (value*100)/(seekBar.getMax());
                        if (percent > 100)
                            percent = 100;
                        chapterProgressTextView.setText(new StringBuilder().append(percent).append("%").toString());

                    }
                }
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    int value = seekBar.getProgress();
                    if (null != chapterProgressTextView)
                    {

                        int percent = 0;
                        percent = (value*100) / (seekBar.getMax());
                        if (percent > 100)
                            percent = 100;
                        chapterProgressTextView.setText(new StringBuilder().append(percent).append("%").toString());

                    }

                    //跳转到选定的阅读位置
                    if (bookRead != null)
                    {
                        // The raw progress, which may be 0, is stored as the read offset before
                        // the clamp below changes it.
                        bookRead.setReadConentOffset(value);
                        // The jump event always gets at least 1, so a drag to the very start sends
                        // 1. This also keeps it apart from the -2 and -1 that the chapter buttons
                        // send with the same code 4.
                        if (value<1)
                        {
                            value = 1;
                        }
                        bookRead.ProcessMenuEvent(4, value, 0);
                    }
                }
            });
        }

        //设置顶部栏的高度
        View bookReadTopBgView = contentView.findViewById(R.id.readtop);
        // The top bar is as tall as the skin's title bar. It has no null check, so the layout must
        // contain readtop.
        ViewGroup.LayoutParams topbg_param = bookReadTopBgView.getLayoutParams();
        topbg_param .height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
        bookReadTopBgView.setLayoutParams(topbg_param);

        backButton = (CustomButton)contentView.findViewById(R.id.backButton);
        if (backButton != null)
        {
            backButton.InitButton(false, true);
            backButton.SetDelegate(this);
            // The second argument picks the state an image is for: false for normal, true for
            // selected. The disable code later relies on this by swapping only the selected image.
            backButton.SetButtonImage(R.drawable.book_top_btn_back, false, false);
            backButton.SetButtonImage(R.drawable.book_top_btn_back_sel, true, false);
            backButton.SetBackImage(R.drawable.readtopbg);
            backButton.SetButtonSelected(false);
        }

        bookmarkButton = (CustomButton)contentView.findViewById(R.id.bookmarkButton);
        if (bookmarkButton != null)
        {
            bookmarkButton.InitButton(false, true);
            bookmarkButton.SetDelegate(this);
            bookmarkButton.SetButtonImage(R.drawable.bookmark_add, false, false);
            // The bookmark button gets only a normal image; SetBookmarkState later swaps it
            // between the add and delete drawables.
            bookmarkButton.SetBackImage(R.drawable.readtopbg);
            bookmarkButton.SetButtonSelected(false);
        }

        bottomButtonView = contentView.findViewById(R.id.bottomButtonLayout);

        // The bottom bar gets the same skin height as the top bar, and likewise has no null check.
        ViewGroup.LayoutParams bottom_param = bottomButtonView.getLayoutParams();
        bottom_param .height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
        bottomButtonView.setLayoutParams(bottom_param);

        // One LayoutParams object is shared by all five title views. The 4-pixel bottom margin set
        // for the catalog title therefore applies to every title, and each later gravity
        // assignment rewrites the same object.
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        catalogButton = (CustomButton)contentView.findViewById(R.id.catalogButton);
        if (catalogButton != null)
        {
            catalogButton.InitButton(false, false);
            catalogButton.SetDelegate(this);
            catalogButton.SetTitle("目录", ObveLiaSkinManager.currSkinInfo.ReadSetting_TextViewFontHeight, Color.WHITE, false);
            catalogButton.SetButtonImage(R.drawable.book_top_btn_list, false, false);
            catalogButton.SetButtonImage(R.drawable.book_top_btn_list_sel, true, false);
            catalogButton.SetButtonSelected(false);
            catalogButton.SetButtonTextColor(Color.WHITE, BOTTOM_SELECTED_ITEM_TITLE_COLOR);

            if (p!=null)
            {
                p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                p.setMargins(0, 0, 0, 4);
                catalogButton.GetTitleView().setLayoutParams(p);
            }

            ImageView im = catalogButton.getButtonImageView();
            ViewGroup.LayoutParams params = im.getLayoutParams();
            // The tab image fills the button's width and is as tall as the bar, so its drawable
            // covers the whole tab above the title.
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
            im.setLayoutParams(params);
        }

        progressButton = (CustomButton)contentView.findViewById(R.id.progressButton);
        if (progressButton != null)
        {
            progressButton.InitButton(false, false);
            progressButton.SetDelegate(this);
            progressButton.SetTitle("进度", ObveLiaSkinManager.currSkinInfo.ReadSetting_TextViewFontHeight, Color.WHITE, false);
            progressButton.SetButtonImage(R.drawable.read_process_nor, false, false);
            progressButton.SetButtonImage(R.drawable.read_process_sel, true, false);
            progressButton.SetButtonSelected(false);
            progressButton.SetButtonTextColor(Color.WHITE, BOTTOM_SELECTED_ITEM_TITLE_COLOR);

            if (p!=null)
            {
                p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                progressButton.GetTitleView().setLayoutParams(p);
            }

            ImageView im = progressButton.getButtonImageView();
            ViewGroup.LayoutParams params = im.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
            im.setLayoutParams(params);
        }

        settingButton = (CustomButton)contentView.findViewById(R.id.settingButton);
        if (settingButton != null)
        {
            settingButton.InitButton(false, false);
            settingButton.SetDelegate(this);
            settingButton.SetTitle("设置", ObveLiaSkinManager.currSkinInfo.ReadSetting_TextViewFontHeight, Color.WHITE, false);
            settingButton.SetButtonImage(R.drawable.read_setting_nor, false, false);
            settingButton.SetButtonImage(R.drawable.read_setting_sel, true, false);
            settingButton.SetButtonSelected(false);
            settingButton.SetButtonTextColor(Color.WHITE, BOTTOM_SELECTED_ITEM_TITLE_COLOR);

            if (p!=null)
            {
                p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                settingButton.GetTitleView().setLayoutParams(p);
            }

            ImageView im = settingButton.getButtonImageView();
            ViewGroup.LayoutParams params = im.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
            im.setLayoutParams(params);
        }
        //评论按钮
        commentButton = (CustomButton)contentView.findViewById(R.id.commentButton);
        if (commentButton != null)
        {
            commentButton.InitButton(false, true);
            commentButton.SetDelegate(this);
            commentButton.SetTitle("评论", ObveLiaSkinManager.currSkinInfo.ReadSetting_TextViewFontHeight, Color.WHITE, false);
            commentButton.SetButtonImage(R.drawable.read_comment_nor, false, false);
            commentButton.SetButtonImage(R.drawable.read_comment_sel, true, false);
            commentButton.SetButtonSelected(false);
            commentButton.SetButtonTextColor(Color.WHITE, BOTTOM_SELECTED_ITEM_TITLE_COLOR);

            if (p!=null)
            {
                p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                commentButton.GetTitleView().setLayoutParams(p);
            }

            ImageView im = commentButton.getButtonImageView();
            ViewGroup.LayoutParams params = im.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
            im.setLayoutParams(params);
        }

        //更多按钮
        moreButton = (CustomButton)contentView.findViewById(R.id.moreButton);
        if (moreButton != null)
        {
            moreButton.InitButton(false, true);
            moreButton.SetDelegate(this);
            moreButton.SetTitle("更多", ObveLiaSkinManager.currSkinInfo.ReadSetting_TextViewFontHeight, Color.WHITE, false);
            moreButton.SetButtonImage(R.drawable.more_button_nor, false, false);
            moreButton.SetButtonImage(R.drawable.more_button_sel, true, false);
            moreButton.SetButtonSelected(false);
            moreButton.SetButtonTextColor(Color.WHITE, BOTTOM_SELECTED_ITEM_TITLE_COLOR);

            if (p!=null)
            {
                p.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
                moreButton.GetTitleView().setLayoutParams(p);
            }

            ImageView im = moreButton.getButtonImageView();
            ViewGroup.LayoutParams params = im.getLayoutParams();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = (int)ObveLiaSkinManager.currSkinInfo.Activity_TitleBarHeight;
            im.setLayoutParams(params);
        }

        fontDecreaseButton = (CustomButton)contentView.findViewById(R.id.fontSizeDecrease);
        if (fontDecreaseButton != null)
        {
            fontDecreaseButton.InitButton(false, true);
            fontDecreaseButton.SetDelegate(this);
            fontDecreaseButton.SetButtonImage(R.drawable.fontsizedecrease, false, false);
            fontDecreaseButton.SetButtonImage(R.drawable.fontsizedecrease_sel, true, false);
            fontDecreaseButton.SetButtonSelected(false);
            // Disabled from the start when one more step down would fall below minFontHeight. For
            // example, with nFontHeight 20, step 2 and minimum 20, 18 is below 20, so the button
            // is disabled. A disabled button gets its greyed image as the selected image and is
            // put in the selected state, so that image shows.
            if ((FrameworkInfo.readPageParam.nFontHeight-SEEBReadPageGlobalParam.stepFontHeight) < SEEBReadPageGlobalParam.minFontHeight) {
                fontDecreaseButton.GetButton().setEnabled(false);
                fontDecreaseButton.SetButtonImage(R.drawable.fontsizedecrease_unenable, true, false);
                fontDecreaseButton.SetButtonSelected(true);
            }
        }
        fontIncreaseButton = (CustomButton)contentView.findViewById(R.id.fontSizeIncrease);
        if (fontIncreaseButton != null)
        {
            fontIncreaseButton.InitButton(false, true);
            fontIncreaseButton.SetDelegate(this);
            fontIncreaseButton.SetButtonImage(R.drawable.fontsizeincrease, false, false);
            fontIncreaseButton.SetButtonImage(R.drawable.fontsizeincrease_sel, true, false);
            fontIncreaseButton.SetButtonSelected(false);
            // Mirror check against maxFontHeight: with nFontHeight 30, step 2 and maximum 31, 32
            // exceeds 31 and disables the button. This reflects the value at construction only;
            // DoCustomButtonAction repeats both checks after each change.
            if ((FrameworkInfo.readPageParam.nFontHeight+SEEBReadPageGlobalParam.stepFontHeight) > SEEBReadPageGlobalParam.maxFontHeight) {
                fontIncreaseButton.GetButton().setEnabled(false);
                fontIncreaseButton.SetButtonImage(R.drawable.fontsizeincrease_unenable, true, false);
                fontIncreaseButton.SetButtonSelected(true);
            }
        }
        prevChapterButton = (CustomButton)contentView.findViewById(R.id.prevChapter);
        if (prevChapterButton != null)
        {
            prevChapterButton.InitButton(false, true);
            prevChapterButton.SetDelegate(this);
            prevChapterButton.SetButtonImage(R.drawable.changechapterbk, false, false);
            prevChapterButton.SetButtonImage(R.drawable.changechapterbk_sel, true, false);
            prevChapterButton.SetButtonSelected(false);
            // Only the previous-chapter title is centred; the next-chapter button keeps its
            // default title gravity.
            prevChapterButton.GetTitleView().setGravity(Gravity.CENTER);
        }
        nextChapterButton = (CustomButton)contentView.findViewById(R.id.nextChapter);
        if (nextChapterButton != null)
        {
            nextChapterButton.InitButton(false, true);
            nextChapterButton.SetDelegate(this);
            nextChapterButton.SetButtonImage(R.drawable.nextchapter, false, false);
            nextChapterButton.SetButtonImage(R.drawable.nextchapter_sel, true, false);
            nextChapterButton.SetButtonSelected(false);
        }

        clickButton = (Button)contentView.findViewById(R.id.clickButton);
        if (clickButton != null)
        {
            clickButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View view)
                {
                    if (bookRead != null)
                    {
                        // Code 8 carries no values.
                        bookRead.ProcessMenuEvent(8, 0, 0);
                    }
                }
            });
        }

        // Starts with every panel hidden. -1 matches no case in changButtonBgWhenSelected, so the
        // tab states set above stay as they are.
        ShowMenu(-1);
    }

    /**
     * Clears the progress and settings highlights by hand because ShowMenu(-1) hides panels
     * without touching tab states. It also sets currentMenuIndex to -1, so a later
     * selectDefaultButton opens settings; bottomFocusButton is left as it was.
     */
    public void ResetBottomSelected()
    {
        if(progressButton != null){
        progressButton.SetButtonSelected(false);
        }
        if(settingButton != null){
        settingButton.SetButtonSelected(false);
        }

        ShowMenu(-1);
    }

    /**
     * Only the normal-state image changes. A click still sends the same code 6 either way, so the
     * activity decides whether to add or remove the bookmark.
     */
    public void SetBookmarkState(boolean hasBookmark)
    {
        if (bookmarkButton != null)
        {
            if (hasBookmark)
            {
                bookmarkButton.SetButtonImage(R.drawable.bookmark_del, false, true);
            }
            else
            {
                bookmarkButton.SetButtonImage(R.drawable.bookmark_add, false, true);
            }
        }
    }

    //设置章节进度
    public void SetChapterProgress(int offset, int totalCount)
    {
        // A totalCount of 0 or less changes nothing, which also keeps the divisions here and in
        // the seek bar listener off a zero divisor.
        if (totalCount > 0)
        {
        // Truncated percent: offset 250 of 1000 gives 25. An offset beyond the total is shown as
        // 100.
        int value = (offset*100)/totalCount;
        if (null != chapterProgressTextView)
        {
            if (value>100) {
                value = 100;
            }
            chapterProgressTextView.setText(new StringBuilder().append(value).append("%").toString());
        }
        if (null != chapterSeekBar)
        {
            // Max is set before progress, because a SeekBar clips progress to its current max; an
            // offset above the old max would otherwise be cut down.
            chapterSeekBar.setMax(totalCount);
            chapterSeekBar.setProgress(offset);
        }
        }
    }
    
    
    //--------------------------------------------为背景图片的显示提供delegate--------------------------------------//
    //虚拟方法，获取对应的view
    public View GetView(HorizontalSlideView slideView, Adapter adapter, int position, View convertView, ViewGroup parent)
    {
        // A null adapter returns null, and the slide view then gets no view for that position.
        SettingAdapter theAdapter = (SettingAdapter)adapter;
        if (theAdapter != null)
        {
            return theAdapter.getView(position, convertView, parent);
        }

        return null;
    }

    /**
     * Called for the highlight image of the selected item; only the type-2 background list gets
     * one.
     */
    public Drawable GetItemSelectedImg(SettingAdapter adapter)
    {
        Resources resources = bookRead.getResources();
        if (adapter.getType()==2)
        {
            return resources.getDrawable(R.drawable.readbackimgsel);
        }
        else    //其他类型没有选中效果
        {
            return null;
        }
    }
    
    //虚拟方法，用来获取正常显示时的背景图片
    public Drawable GetItemNormalImg(SettingAdapter adapter, int itemIndex)
    {
        Drawable tempDrawable = null;
        Resources resources = bookRead.getResources();
        if (adapter.getType()==2)    //图片显示
        {
            // Indices outside 0 to 4 return null, as does any adapter not of type 2, so such items
            // have no normal image.
            switch(itemIndex)
            {
                case 0://黄色背景
                    tempDrawable = resources.getDrawable(R.drawable.readmenuyellow);
                    break;
                case 1://粉红色的背景
                    tempDrawable = resources.getDrawable(R.drawable.readmenupink);
                    break;
                case 2://白色背景
                    tempDrawable = resources.getDrawable(R.drawable.readmenuwhite);
                    break;
                case 3://蓝色的背景
                    tempDrawable = resources.getDrawable(R.drawable.readmenublue);
                    break;
                case 4://黑色的模式
                    tempDrawable = resources.getDrawable(R.drawable.readmenublack);
                    break;
                default:
                    break;
            }
        }
        return tempDrawable;
    }

    //定义item选中/取消选中时触发的动作
    public void ItemSelected(SettingAdapter adapter, int itemIndex)
    {
        // The index goes back to the 1-based type before code 5 is sent, mirroring the
        // setCurrentIndex call in the constructor: tapping index 4 sends 5.
        if (adapter.getType()==2)    //图片显示
            bookRead.ProcessMenuEvent(5, itemIndex+1, 0);
        else
            return;
    }
    
    //根据menuIndex显示相应的菜单项及隐藏其他菜单项
    private void ShowMenu(int menuIndex)
    {
        // The index is stored before any visibility change, so selectDefaultButton sees it even
        // for 0, 3 and 4, which open no panel here.
        currentMenuIndex = menuIndex;

        changButtonBgWhenSelected(menuIndex);
        switch (menuIndex)
        {
            case 1:
                if (bookRead != null && bookRead.bottomTextView != null && chapterProgressTextView != null)
                {
                        // Opening the progress panel copies the activity's bottomTextView text
                        // instead of recomputing it, so the label matches the reading view until
                        // the seek bar moves.
                        chapterProgressTextView.setText(bookRead.bottomTextView.getText());
                }
                if (progressSet != null)
                    progressSet.setVisibility(View.VISIBLE);
                if (chapterSet != null)
                    chapterSet.setVisibility(View.VISIBLE);
                if (brightSet != null)
                    brightSet.setVisibility(View.GONE);
                if (backimgSet != null)
                    backimgSet.setVisibility(View.GONE);
                if (fontSet != null)
                    fontSet.setVisibility(View.GONE);
                break;
            case 2:
                if (brightSet != null)
                    brightSet.setVisibility(View.VISIBLE);
                if (backimgSet != null)
                    backimgSet.setVisibility(View.VISIBLE);
                if (fontSet != null)
                    fontSet.setVisibility(View.VISIBLE);
                if (progressSet != null)
                    progressSet.setVisibility(View.GONE);
                if (chapterSet != null)
                    chapterSet.setVisibility(View.GONE);
                break;
            // Covers -1 as well as 0, 3 and 4: the catalog, comment and more tabs hide every panel
            // in this view.
            default:
                if (brightSet != null)
                    brightSet.setVisibility(View.GONE);
                if (backimgSet != null)
                    backimgSet.setVisibility(View.GONE);
                if (fontSet != null)
                    fontSet.setVisibility(View.GONE);
                if (progressSet != null)
                    progressSet.setVisibility(View.GONE);
                if (chapterSet != null)
                    chapterSet.setVisibility(View.GONE);
                break;
        }
    }

    //设置章节按钮可用性
    public void settingChapterButtonStatus( boolean hasPrevChapter, boolean hasNextChapter )
    {
        if( hasPrevChapter ) {
            // Neither button is null-checked, so this must run only after the constructor has
            // found both. Enabling restores both images, because disabling replaced the selected
            // image with the greyed one.
            prevChapterButton.GetButton().setEnabled(true);
            prevChapterButton.SetButtonImage(R.drawable.changechapterbk, false, false);
            prevChapterButton.SetButtonImage(R.drawable.changechapterbk_sel, true, false);
            prevChapterButton.SetButtonSelected(false);
        }
        else{
            prevChapterButton.GetButton().setEnabled(false);
            prevChapterButton.SetButtonImage(R.drawable.changechapter_unenable, true, false);
            prevChapterButton.SetButtonSelected(true);
        }
        if( hasNextChapter ) {
            nextChapterButton.GetButton().setEnabled(true);
            nextChapterButton.SetButtonImage(R.drawable.nextchapter, false, false);
            nextChapterButton.SetButtonImage(R.drawable.nextchapter_sel, true, false);
            nextChapterButton.SetButtonSelected(false);
        }
        else{
            nextChapterButton.GetButton().setEnabled(false);
            nextChapterButton.SetButtonImage(R.drawable.nextchapter_unenable, true, false);
            nextChapterButton.SetButtonSelected(true);
        }
    }

    public void changButtonBgWhenSelected(int selectedIndex)
    {

        switch(selectedIndex)
        {
            // For 0 to 4 exactly one of the five tabs ends up selected; any other index leaves all
            // five as they are. There are no null checks here, unlike the constructor, so all five
            // buttons must exist.
            case 0:  catalogButton.SetButtonSelected(true);progressButton.SetButtonSelected(false);settingButton.SetButtonSelected(false);commentButton.SetButtonSelected(false);moreButton.SetButtonSelected(false);
            break;
            case 1:  catalogButton.SetButtonSelected(false);progressButton.SetButtonSelected(true);settingButton.SetButtonSelected(false);commentButton.SetButtonSelected(false);moreButton.SetButtonSelected(false);
            break;
            case 2:   catalogButton.SetButtonSelected(false);progressButton.SetButtonSelected(false);settingButton.SetButtonSelected(true);commentButton.SetButtonSelected(false);moreButton.SetButtonSelected(false);
            break;
            case 3:   catalogButton.SetButtonSelected(false);progressButton.SetButtonSelected(false);settingButton.SetButtonSelected(false);commentButton.SetButtonSelected(true);moreButton.SetButtonSelected(false);
            break;
            case 4:   catalogButton.SetButtonSelected(false);progressButton.SetButtonSelected(false);settingButton.SetButtonSelected(false);commentButton.SetButtonSelected(false);moreButton.SetButtonSelected(true);
            break;
        }
    }
    
    //选中默认按钮（进度或设置）
    public void selectDefaultButton()
    {
        // After the constructor or ResetBottomSelected has set the index to -1, this always opens
        // settings; it reopens progress only when progress was the last panel shown.
        if(currentMenuIndex==1)
        {
            bottomFocusButton = progressButton;
            ShowMenu(1);
        }
        else
        {
            bottomFocusButton = settingButton;
            ShowMenu(2);
        }
    }
    
    //实现CustomButtonDelegate中定义的接口，响应所有菜单按钮的单击事件
    public void DoCustomButtonAction(CustomButton button, int buttonTag)
    {
        if (button == backButton)
        {
            // Back ends the activity directly, without sending any menu event.
            bookRead.finish();
        }
        //书签按钮
        else if (button == bookmarkButton)
        {
            bookRead.ProcessMenuEvent(6, 0, 0);
        }
        //目录按钮
        else if (button == catalogButton)
        {
            // Event 2 is sent before ShowMenu(0), which hides any open panel and highlights
            // catalog; bottomFocusButton keeps its earlier tab.
            bookRead.ProcessMenuEvent(2, 0, 0);
            ShowMenu(0);
        }
        //进度按钮
        else if (button == progressButton)
        {
            // Remembering the tab lets SetButtonState light it again if a second click toggles it
            // off.
            bottomFocusButton = button;
            ShowMenu(1);
        }
        //设置按钮
        else if (button == settingButton)
        {
            bottomFocusButton = button;
            ShowMenu(2);
        }    
        //评论按钮
        else if (button == commentButton)
        {
            // Clearing the focus stops SetButtonState from re-lighting an earlier tab. The panel
            // is hidden before event 7 is sent, and the more button below does the same with event
            // 9.
            bottomFocusButton = null;
            ShowMenu(3);
            bookRead.ProcessMenuEvent(7, 0, 0);
        }
        //更多按钮
        else if (button == moreButton)
        {
            bottomFocusButton = null;
            ShowMenu(4);
            bookRead.ProcessMenuEvent(9, 0, 0);
        }
        //减小字体按钮
        else if (button == fontDecreaseButton)
        {
            // A return of 1 counts as a change; any other value leaves both buttons as they were.
            // After a step down, increase is always re-enabled, and decrease is disabled if the
            // next step would cross the minimum, judged by nFontHeight as it stands after the
            // event.
            if (bookRead.ProcessMenuEvent(1, 1, 0) == 1)
            {
                if ((FrameworkInfo.readPageParam.nFontHeight-SEEBReadPageGlobalParam.stepFontHeight) < SEEBReadPageGlobalParam.minFontHeight) {
                    fontDecreaseButton.GetButton().setEnabled(false);
                    fontDecreaseButton.SetButtonImage(R.drawable.fontsizedecrease_unenable, true, false);
                    fontDecreaseButton.SetButtonSelected(true);
                }
                fontIncreaseButton.GetButton().setEnabled(true);
                fontIncreaseButton.SetButtonImage(R.drawable.fontsizeincrease, false, false);
                fontIncreaseButton.SetButtonImage(R.drawable.fontsizeincrease_sel, true, false);
                fontIncreaseButton.SetButtonSelected(false);
            }
        }
        //加大字体按钮
        else if (button == fontIncreaseButton)
        {
            // Same pattern in the other direction: on a return of 1, increase may be disabled
            // against the maximum and decrease is always re-enabled.
            if (bookRead.ProcessMenuEvent(1, 2, 0) == 1)
            {
                if ((FrameworkInfo.readPageParam.nFontHeight+SEEBReadPageGlobalParam.stepFontHeight) > SEEBReadPageGlobalParam.maxFontHeight) {
                    fontIncreaseButton.GetButton().setEnabled(false);
                    fontIncreaseButton.SetButtonImage(R.drawable.fontsizeincrease_unenable, true, false);
                    fontIncreaseButton.SetButtonSelected(true);
                }
                fontDecreaseButton.GetButton().setEnabled(true);
                fontDecreaseButton.SetButtonImage(R.drawable.fontsizedecrease, false, false);
                fontDecreaseButton.SetButtonImage(R.drawable.fontsizedecrease_sel, true, false);
                fontDecreaseButton.SetButtonSelected(false);
            }
        }
        //改变章节按钮
        else if (button == prevChapterButton)
        {
            // Uses the same code 4 as the seek bar, with -2 for previous and -1 for next; the seek
            // bar always sends 1 or more.
            bookRead.ProcessMenuEvent(4, -2, 0);
        }
        else if (button == nextChapterButton)
        {
            bookRead.ProcessMenuEvent(4, -1, 0);
        }

    }

    //实现CustomButtonDelegate中定义的接口，同步底部按钮的选中状态
    public void SetButtonState(CustomButton button, boolean isSelected)
    {
         // Only the five bottom tabs are tracked; state changes on the top, font and chapter
         // buttons are ignored here.
         if (button == progressButton || button==settingButton || button==catalogButton
             || button==commentButton || button==moreButton)
         {
             if (isSelected)    //按钮状态已经改变为选中
             {
                 // When a tab turns selected, the earlier focus tab loses its highlight unless it
                 // is the same button, so a click on the focused tab does not switch itself off.
                 if (bottomFocusButton != null) {
                     //防止本次点击的按钮去取消自己的选中状态
                     if (button != bottomFocusButton) {
                         bottomFocusButton.SetButtonSelected(false);
                     }
                 }
             }
             else    //按钮状态已经改变为取消选中
             {
               // When a tab turns unselected, for example when the focused tab is clicked again,
               // the focus tab is lit again, so progress or settings stays highlighted. With a
               // null focus nothing is restored.
               if (bottomFocusButton!=null && !bottomFocusButton.IsButtonSelected())
               {
                 bottomFocusButton.SetButtonSelected(true);
               }
             }
         }

    }
    
}
