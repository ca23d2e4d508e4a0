/*
 * Builds the fixed entry lists that several screens display, each Item pairing a drawable resource
 * id, a label and the fully qualified name of an activity class as a string, and also builds
 * placeholder info and chat-record lists. Every method is static and creates new lists and objects
 * on each call, so one caller changing a returned list does not affect later calls. Labels come
 * from the Context's string resources, apart from two literal labels, so the Context must be able
 * to resolve resources. The order of the add calls, not the order of construction, decides the
 * order callers receive.
 */
package com.mobile.pro.prokf.utils;

import android.content.Context;
import android.content.res.Resources;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.bean.ChatRecord;
import com.mobile.pro.prokf.model.InfoItem;
import com.mobile.pro.prokf.model.Item;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemUtil {
	/**
	 * Returns eight entries in the order of the add calls below; activity names are plain strings,
	 * so they are not checked when this compiles and must be kept in step with the activity
	 * classes by hand.
	 */
	public static List<Item> getCustomServerItems(Context ctx) {
		List<Item> list = new ArrayList<Item>();
		Resources res = ctx.getResources();
		Item item = new Item();
		item.setSourceid(R.drawable.lvc);
		item.setText(res.getString(R.string.custom_webchatCode));
		item.setActivityName("com.mobile.pro.prokf.activity.ChatCodeActivity");

		Item item2 = new Item();
		item2.setSourceid(R.drawable.lve);
		item2.setText(res.getString(R.string.custom_service1));
		item2.setActivityName("com.mobile.pro.prokf.activity.WelcomeWordActivity");

		Item item3 = new Item();
		item3.setSourceid(R.drawable.texticon);
		item3.setText(res.getString(R.string.custom_service3));
		item3.setActivityName("com.mobile.pro.prokf.activity.SiteVisitActivity");
		Item item4 = new Item();
		item4.setSourceid(R.drawable.kxl);
		item4.setText(res.getString(R.string.custom_service4));
		item4.setActivityName("com.mobile.pro.prokf.activity.CustomerManagerActivity");

		Item item5 = new Item();
		item5.setSourceid(R.drawable.money);
		// This label is a literal rather than a string resource, so it does not change with the
		// device locale.
		item5.setText("充值");
		item5.setActivityName("com.mobile.pro.prokf.activity.PaySelectActivity");

		Item item6 = new Item();
		item6.setSourceid(R.drawable.kxg);
		item6.setText(res.getString(R.string.custom_service7));
		item6.setActivityName("com.mobile.pro.prokf.activity.ServicePlanManagerActivity");

		Item item7 = new Item();
		item7.setSourceid(R.drawable.clock);
		item7.setText(res.getString(R.string.custom_service8));
		item7.setActivityName("com.mobile.pro.prokf.activity.SelectAgentActivity");
		// Only this entry carries parameters: a one-key map with module set to onlinetime, stored
		// on the item alongside its activity name.
		Map<String, String> map = new HashMap<>();
		map.put("module", "onlinetime");
		item7.setParamters(map);

		Item item8 = new Item();
		item8.setSourceid(R.drawable.transsource);
		item8.setText(res.getString(R.string.custom_service_trans));
		item8.setActivityName("com.mobile.pro.prokf.activity.TransSourceActivity");

		list.add(item);
		list.add(item2);
		list.add(item3);
		list.add(item4);
		list.add(item5);
		list.add(item6);
		list.add(item7);
		list.add(item8);
		return list;
	}

	/**
	 * Returns ten entries; the variables are numbered roughly in build order, but the add calls
	 * below place item5 eighth, after item8, so read the add sequence rather than the variable
	 * names to know positions.
	 */
	public static List<Item> getMeItems(Context ctx) {
		List<Item> list = new ArrayList<Item>();
		Resources res = ctx.getResources();
		Item item = new Item();
		item.setSourceid(R.drawable.lvc);
		item.setText(res.getString(R.string.me1));
		item.setActivityName("com.mobile.pro.prokf.activity.OnlineStateSettingActivity");

		Item item2 = new Item();
		item2.setSourceid(R.drawable.lvf);
		item2.setText(res.getString(R.string.me2));
		item2.setActivityName("com.mobile.pro.prokf.activity.MsgAlertSettingActivity");

		Item item3 = new Item();
		item3.setSourceid(R.drawable.lvd);
		item3.setText(res.getString(R.string.me3));
		item3.setActivityName("com.mobile.pro.prokf.activity.FavoriteActivity");

		Item item4 = new Item();
		item4.setSourceid(R.drawable.lve);
		item4.setText(res.getString(R.string.me4));
		item4.setActivityName("com.mobile.pro.prokf.activity.CommWordsTypeSettingActivity");

		Item item6 = new Item();
		item6.setSourceid(R.drawable.trans);
		item6.setText(res.getString(R.string.trans));
		item6.setActivityName("com.mobile.pro.prokf.activity.TranslateServiceActivity");

		Item item7 = new Item();
		item7.setSourceid(R.drawable.screenmsg);
		item7.setText(res.getString(R.string.me10));
		item7.setActivityName("com.mobile.pro.prokf.activity.ScreenMsgActivity");

		Item item8 = new Item();
		item8.setSourceid(R.drawable.money);
		item8.setText(res.getString(R.string.me9));
		item8.setActivityName("com.mobile.pro.prokf.activity.MyMoneyActivity");

		Item item5 = new Item();
		item5.setSourceid(R.drawable.lvg);
		item5.setText(res.getString(R.string.me5));
		item5.setActivityName("com.mobile.pro.prokf.activity.PwdEditActivity");

		Item item9 = new Item();
		item9.setSourceid(R.drawable.server_icon);
		item9.setText(res.getString(R.string.me_server));
		item9.setActivityName("com.mobile.pro.prokf.activity.NoTitleWebActivity");

		Item item10 = new Item();
		item10.setSourceid(R.drawable.lvo);
		item10.setText(res.getString(R.string.me7));
		item10.setActivityName("com.mobile.pro.prokf.activity.AboutAppActivity");

		list.add(item);
		list.add(item2);
		list.add(item3);
		list.add(item4);
		list.add(item6);
		list.add(item7);
		list.add(item8);
		list.add(item5);
		list.add(item9);
		list.add(item10);
		return list;
	}

	/**
	 * Builds five placeholder InfoItem entries whose titles and texts end in their index 0 to 4,
	 * each with a publish time taken when it is created; the same three-URL list object is passed
	 * to each entry that gets images.
	 */
	public static List<InfoItem> getHostInfoItems() {
		List<InfoItem> list = new ArrayList<InfoItem>();
		List<String> imgUrlList = new ArrayList<String>();
		imgUrlList.add("https://www.chatdesk.example/images/smschat.png");
		imgUrlList.add("https://www.chatdesk.example/images/free.jpg");
		imgUrlList.add("https://www.chatdesk.example/images/camera.jpg");
		for (int index = 0; index < 5; index++) {
			InfoItem infoItem = new InfoItem();
			infoItem.setText("内容" + index);
			infoItem.setTitle("标题" + index);
			infoItem.setPublishTime(new Date());
			// the fourth entry has no images
			if (index != 3) {
				infoItem.setImgUrl(imgUrlList);
			}
			list.add(infoItem);
		}
		return list;
	}
	/**
	 * Returns nine grid entries with fixed activity names and icons; the volunteer entry and the
	 * last entry share the work_item_8 icon.
	 */
	public static List<Item> getGridItems(Context context) {
		Resources res = context.getResources();
		List<Item> mListData = new ArrayList<Item>();
		Item propertyRepair = new Item();
		propertyRepair.setActivityName("com.mobile.pro.prokf.activity.RepairActivity");
		propertyRepair.setText(res.getString(R.string.main_grid_baoxiou));
		propertyRepair.setSourceid(R.drawable.work_item_5);

		Item propertymall = new Item();
		propertymall.setActivityName("com.mobile.pro.prokf.activity.PropertyMallProductActivity");
		propertymall.setText(res.getString(R.string.main_propertymall));
		propertymall.setSourceid(R.drawable.work_item_2);

		Item grid_baoliao = new Item();
		grid_baoliao.setActivityName("com.mobile.pro.prokf.activity.RebellionActivity");
		grid_baoliao.setText(res.getString(R.string.main_grid_baoliao));
		grid_baoliao.setSourceid(R.drawable.work_item_3);

		Item grid_wuguao = new Item();
		grid_wuguao.setActivityName("com.mobile.pro.prokf.activity.PropertyUserActivity");
		grid_wuguao.setText(res.getString(R.string.main_grid_wuguao));
		grid_wuguao.setSourceid(R.drawable.work_item_4);

		Item grid_tongzhi = new Item();
		grid_tongzhi.setActivityName("com.mobile.pro.prokf.activity.NoticeActivity");
		grid_tongzhi.setText(res.getString(R.string.main_grid_tongzhi));
		grid_tongzhi.setSourceid(R.drawable.consultation);

		Item grid_juanzeng = new Item();
		grid_juanzeng.setActivityName("com.mobile.pro.prokf.activity.DonateActivity");
		grid_juanzeng.setText(res.getString(R.string.main_grid_juanzeng));
		grid_juanzeng.setSourceid(R.drawable.work_item_7);

		Item grid_myhome = new Item();
		grid_myhome.setActivityName("com.mobile.pro.prokf.activity.HomeAlbumActivity");
		grid_myhome.setText(res.getString(R.string.main_grid_myhome));
		grid_myhome.setSourceid(R.drawable.work_item_6);

		Item grid_volunteer = new Item();
		grid_volunteer.setActivityName("com.mobile.pro.prokf.activity.Volunteerctivity");
		grid_volunteer.setText(res.getString(R.string.main_grid_volunteer));
		grid_volunteer.setSourceid(R.drawable.work_item_8);

		Item localService = new Item();
		// This entry names an activity class outside the app's package and uses a literal label
		// instead of a string resource.
		localService.setActivityName("com.alipay.mobile.nebulacore.ui.H5Activity");
		localService.setText("生活缴费");
		localService.setSourceid(R.drawable.work_item_8);

		// The grid shows these nine entries in this order, which differs from the order they are
		// built above.
		mListData.add(propertymall);
		mListData.add(grid_wuguao);
		mListData.add(grid_tongzhi);
		mListData.add(propertyRepair);
		mListData.add(grid_volunteer);
		mListData.add(grid_juanzeng);
		mListData.add(grid_baoliao);
		mListData.add(grid_myhome);
		mListData.add(localService);
		return mListData;

	}

	/**
	 * Builds 18 fake chat records, all of media type 4, that alternate direction: even indexes
	 * have creator 2 and acceptor 1, odd indexes the reverse.
	 */
	public static List<ChatRecord> TestBean() {
		List<ChatRecord> chatRecords = new ArrayList<ChatRecord>();
		for (int i = 0; i < 18; i++) {
			ChatRecord bean = new ChatRecord();
			if (i % 2 == 0) {
				bean.setAcceptId("1");
				bean.setCreatorId("2");
			} else {
				bean.setAcceptId("2");
				bean.setCreatorId("1");
			}
			// The offset is (i + 60) * i seconds after the start time from
			// DateUtil.getYesterdayStartAndEndTime(), so gaps grow with i: i = 0 gives 0 s, i = 1
			// gives 61 s, i = 2 gives 124 s and i = 17 gives 1309 s; the largest product,
			// 1,309,000 ms, fits in an int before it is added.
			bean.setCreateTime(new Date(DateUtil.getYesterdayStartAndEndTime().getStartTime() + (i + 60) * i * 1000));
			bean.setMediaType(4);
			chatRecords.add(bean);
		}
		return chatRecords;
	}
}
