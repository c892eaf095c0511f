/*
 * Inflates every layout named in LAYOUTS inside a plain Robolectric activity and checks that each
 * id listed after it is found in the inflated tree. Layout and id names become resource ints
 * through reflection on the generated R.layout and R.id classes imported from com.velvidex. Faults
 * are gathered into one report, so a single run lists every layout that fails to inflate or lacks
 * an id, instead of stopping at the first.
 */
package com.obvelia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.velvidex.R;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	// Each packaged layout and the ids its classes look up in it.
	private static final String[] LAYOUTS = {
		"activity_main layout1",
		"obvelia_activity_login LinearLayoutLogin",
		"obvelia_activity_main mainLayout myScrollView",
		"obvelia_activity_about titleView torsario_logo torsario_version erweima weixin torsario_tel torsario_email",
		"obvelia_activity_bookdetail titleView webView",
		"obvelia_activity_recommend titleView phonenumber phonebook recommendtext recommendtextbtn1 recommendtextbtn2 recommendtextview1 recommendtextview2 sendbtn",
		"obvelia_activity_recharge_szf titleView paymoney cardmoney cardsn cardpassword cardtype recharge",
		"obvelia_activity_moresetting titleView line_of_sound line_of_auto_night off_light_time_title off_light_time_body button_sound button_mode time_default time_3 time_5 time_all",
		"obvelia_view_usermodifypassword titleView oldpassword newpassword confirmpassword modifybtn",
		"obvelia_activity_unfull_bottom contentScrollView clickButton webView",
		"obvelia_activity_unfull_center contentScrollView clickButton webView",
		"obvelia_activity_unfull_top contentScrollView clickButton webView",
		"obvelia_activity_dialog progressBarLayout progressBar progressMessageView resultMessageView messageView",
		"obvelia_download_dialog messageView progressBar",
		"select_user_contacts filter_number userContatcsListView",
		"user_contacts_item displayName userNumber",
		"doodle_view",
		"obvelia_title_view relativeLayoutTitle leftButton titleNameTextView rightButton",
		"custombutton backImageView buttonImageView buttonTextView clickButton",
		"custombuttonvertical backImageView buttonImageView buttonTextView clickButton",
		"go_back_from_menu_view cover_button",
		"book_store_main FrameLayoutStoreMain titleView store_top pull_refresh_webview FrameLayoutBottom HorizontalSlideTab1 leftArrow rightArrow",
		"book_store_left_menu",
		"book_store_right_menu",
		"left_menu_item item_title_button",
		"right_menu_login_item loginButton userInfo",
		"right_menu_item_head item_icon right_menu_item_title",
		"right_menu_item right_menu_item_content no_image_mode",
		"slidetabitem channlNameView",
		"readslideviewitem itemNormalView itemSelectView",
		"obvelia_view_bookshelf titleView editBar selectAllButton deleteButton bookshelfList",
		"bookshelf_style style_1_btn style_2_btn",
		"pull_to_refresh_header pull_to_refresh_text pull_to_refresh_progress pull_to_refresh_image",
		"bookshelf_list_item local_flag_image cover_bg cover show_update_image bookName isOver writerName last_read last_update cb start wait pause stop downloadProgress",
		"bookshelf_cover_list_item frameLayout_parent local_flag_image cover show_update_image cb start wait pause stop downloadProgress",
		"obvelia_activity_bookcatalog titleView catalog bookmark newChapter bookcatalogList bookmarkList no_data_button delete_bookmark_view read_button delete_button clear_button cancel_button",
		"bookcatalog_list_item chapterName leftLineImg freeImg",
		"bookmark_list_item chapterName bookmarkInfo bookmarkTime",
		"obvelia_activity_bookread FrameLayoutReadView LineLayout1 FrameLayoutTitleView bookmarkImgView LineLayoutReadView bottomLineLayout timeText batteryView bottomText LightView",
		"obvelia_view_readsetting readtop bottomButtonLayout backButton bookmarkButton catalogButton progressButton settingButton commentButton moreButton fontSizeDecrease fontSizeIncrease prevChapter nextChapter backimgSet BackimgSlideView backimgSetBtn brightSet brightDecrease brightSeekbar brightIncrease fontSet progressSet chapterSeekbar chapterSet chapterprogresstextview clickButton",
		"obvelia_view_userlogin titleView loginusername loginuserpassword login regist resetPassword",
		"obvelia_view_userregist titleView registpassword registbtn",
	};

	@Test
	public void eachLayoutInflatesWithTheViewsItsCodeLooksUp() throws Exception {
		// The skin is set for a 480 x 800 screen before any layout is inflated.
		ObveLiaSkinManager.InitSkin(480, 800, 0, true);
		Activity activity = Robolectric.setupActivity(Activity.class);
		StringBuilder faults = new StringBuilder();
		for (String row : LAYOUTS) {
			// Each entry is a layout name, then zero or more id names, split on single spaces. For
			// "doodle_view" names has length 1, so only its inflation is checked.
			String[] names = row.split(" ");
			View root;
			try {
				// getField throws for a name that R.layout lacks. getInt(null) reads the static
				// field's int.
				root = LayoutInflater.from(activity).inflate(R.layout.class.getField(names[0]).getInt(null), null);
			} catch (Exception e) {
				// A layout that cannot be found or inflated is reported, and its ids are skipped
				// because there is no tree to search.
				faults.append(names[0]).append(": ").append(e).append('\n');
				continue;
			}
			for (int i = 1; i < names.length; i++) {
				// An id name missing from R.id throws out of the loop and ends the test at once.
				// An id that exists but is absent from this tree is only recorded.
				if (root.findViewById(R.id.class.getField(names[i]).getInt(null)) == null) {
					faults.append(names[0]).append(" lacks ").append(names[i]).append('\n');
				}
			}
		}
		// The report must be empty. Otherwise the failure message shows every recorded line.
		assertEquals("", faults.toString());
	}
}
