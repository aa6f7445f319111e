/*
 * Records analytics events as one growing text list in shared preferences under the key
 * "buryingpoint", each entry written as "[type,info]" and joined by commas. Each public tracking
 * method stamps its event with getTimeSlot, which is the current epoch second plus a stored
 * offset, rounded down to a 30-second step, and hands it to one of two writers. Most go through
 * saveEventAfterFirstRun, which writes nothing until the stored "isFirst" flag is false. The
 * login, register, help and a few numbered events use saveEvent, which always writes. Whichever
 * writer starts an empty list also appends a "[3,slot]" entry after the first event.
 */
package com.jalvero.phonetoken.util;

import android.content.Context;
import android.util.Log;

import com.jalvero.phonetoken.db.StatisticsStore;

// 埋点事件记录，事件以字符串形式追加保存在 SharedPreferences 中
public class BuryingPointTracker {

	/**
	 * Created by the first getInstance call and then kept; later calls return it whatever context
	 * they pass, and nothing here resets it.
	 */
	private static BuryingPointTracker instance;
	private StatisticsStore store;
	/**
	 * Passed to StatisticsStore.getInstance when the tracker is built.
	 */
	private static int storeMode = 2;
	Context context;
	/**
	 * Counts getTimeSlot calls; it only feeds the log line there.
	 */
	int callCount = 0;
	public BuryingPointTracker(Context context) {
		this.context = context;
		store = StatisticsStore.getInstance(context, storeMode);
	}

	public static BuryingPointTracker getInstance(Context context) {
		if (instance == null)
			instance = new BuryingPointTracker(context);
		return instance;
	}

	// 仅在非首次启动时记录事件
	private void saveEventAfterFirstRun(String event_type, String info) {
		// The flag defaults to true, so on a device where "isFirst" was never stored these events
		// are dropped.
		boolean firstOpen = (boolean) SharedPrefsUtil
				.get(context, "isFirst", true);
		if (!firstOpen) {
			String eventJson = (String) SharedPrefsUtil.get(context,
					"buryingpoint", "");
			// An empty string means no events yet: the first entry is followed by "[3,slot]" from
			// a second getTimeSlot call, e.g. "[30,990],[3,990]". The two slots differ if a
			// 30-second boundary passes between the calls.
			if (eventJson.equals("")) {
				eventJson = "[" + event_type + "," + info + "]";
				eventJson += ",[3," + getTimeSlot() + "]";
				eventJson = SharedPrefsUtil.put(context,
						"buryingpoint", eventJson);
			} else {
				// Later events are appended with a leading comma, so the stored string never gets
				// outer brackets, e.g. "[30,990],[3,990]" becomes "[30,990],[3,990],[31,1020]".
				eventJson += ",[" + event_type + "," + info + "]";
				eventJson = SharedPrefsUtil.put(context,
						"buryingpoint", eventJson);
			}
			Log.i("qxw", "埋点存储的数据[" + eventJson + "]");
		}
	}

	/**
	 * Same append logic as saveEventAfterFirstRun but without the isFirst check, so these events
	 * are kept even on first run.
	 */
	private void saveEvent(String event_type, String info) {
		String eventJson = (String) SharedPrefsUtil.get(context,
				"buryingpoint", "");
		if (eventJson.equals("")) {
			eventJson = "[" + event_type + "," + info + "]";
			eventJson += ",[3," + getTimeSlot() + "]";
			eventJson = SharedPrefsUtil.put(context, "buryingpoint",
					eventJson);
		} else {
			eventJson += ",[" + event_type + "," + info + "]";
			eventJson = SharedPrefsUtil.put(context, "buryingpoint",
					eventJson);
		}
		Log.i("qxw", "埋点存储的数据[" + eventJson + "]");
	}

	public void trackEvent30() {
		saveEventAfterFirstRun("30", getTimeSlot());
	}

	public void trackEvent31() {
		saveEventAfterFirstRun("31", getTimeSlot());
	}

	public void trackEvent33() {
		saveEventAfterFirstRun("33", getTimeSlot());
	}

	public void trackEvent35() {
		saveEventAfterFirstRun("35", getTimeSlot());
	}

	public void trackEvent37() {
		saveEventAfterFirstRun("37", getTimeSlot());
	}

	public void trackEvent39() {
		saveEventAfterFirstRun("39", getTimeSlot());
	}

	public void trackEvent41() {
		saveEventAfterFirstRun("41", getTimeSlot());
	}

	public void trackEvent42() {
		saveEventAfterFirstRun("42", getTimeSlot());
	}

	public void trackEvent43() {
		saveEventAfterFirstRun("43", getTimeSlot());
	}

	public void trackEvent44() {
		saveEventAfterFirstRun("44", getTimeSlot());
	}

	public void trackEvent46() {
		saveEvent("46", getTimeSlot());
	}

	public void trackEvent47() {
		saveEvent("47", getTimeSlot());
	}

	public void trackEvent48() {
		saveEventAfterFirstRun("48", getTimeSlot());
	}

	public void trackEvent49() {
		saveEventAfterFirstRun("49", getTimeSlot());
	}

	public void trackEvent50() {
		saveEventAfterFirstRun("50", getTimeSlot());
	}

	public void trackEvent51() {
		saveEventAfterFirstRun("51", getTimeSlot());
	}

	public void trackEvent52() {
		saveEventAfterFirstRun("52", getTimeSlot());
	}

	public void trackEvent53() {
		saveEventAfterFirstRun("53", getTimeSlot());
	}

	public void trackEvent54() {
		saveEventAfterFirstRun("54", getTimeSlot());
	}

	public void trackEvent55() {
		saveEventAfterFirstRun("55", getTimeSlot());
	}

	public void trackEvent56() {
		saveEventAfterFirstRun("56", getTimeSlot());
	}

	public void trackEvent57() {
		saveEventAfterFirstRun("57", getTimeSlot());
	}

	public void trackEvent66() {
		saveEventAfterFirstRun("66", getTimeSlot());
	}

	// 当前时间（加上保存的时间偏移）按 30 秒取整
	public String getTimeSlot() {
		// The offset comes from "date_value", defaults to 0 when unset, and is added as seconds.
		Long timeOffset = (Long) SharedPrefsUtil.get(context, "date_value",
				0L);
		// Round-trips the current time through DateUtil's "yy/MM/dd HH:mm:ss" text, so anything
		// below one second is lost.
		Long now = DateUtil.parseToSeconds(DateUtil.getCurrentTime());
		// Subtracting the remainder rounds down to a multiple of 30: offset 5 and now 1000 give
		// 1005 - 15 = 990. A negative sum keeps its sign in Java's remainder, so it rounds toward
		// zero instead.
		String timeslot = String
				.valueOf(((timeOffset + now) - ((timeOffset + now) % 30)));

		Log.i("buring", "" + callCount++);
		return timeslot;
	}

	public void trackEvent1() {
		saveEventAfterFirstRun("1", getTimeSlot());

	}

	/**
	 * The caller's string is written verbatim between the brackets, so a comma inside it adds an
	 * extra field.
	 */
	public void trackEvent(String event) {
		saveEventAfterFirstRun(event, getTimeSlot());
	}

	public void trackEvent2() {
		saveEventAfterFirstRun("2", getTimeSlot());

	}

	public void trackEvent3() {
		saveEventAfterFirstRun("3", getTimeSlot());

	}

	public void trackEvent4() {
		saveEventAfterFirstRun("4", getTimeSlot());

	}

	public void trackEvent5() {
		saveEventAfterFirstRun("5", getTimeSlot());

	}

	public void trackEvent6() {
		saveEventAfterFirstRun("6", getTimeSlot());

	}

	public void trackEvent7() {
		saveEventAfterFirstRun("7", getTimeSlot());

	}

	public void trackEvent8() {
		saveEventAfterFirstRun("8", getTimeSlot());

	}

	public void trackEvent9() {
		saveEventAfterFirstRun("9", getTimeSlot());

	}

	public void trackEvent10() {
		saveEventAfterFirstRun("10", getTimeSlot());

	}

	public void trackEvent11() {
		saveEventAfterFirstRun("11", getTimeSlot());

	}

	public void trackEvent12() {
		saveEventAfterFirstRun("12", getTimeSlot());

	}

	public void trackEvent13() {
		saveEventAfterFirstRun("13", getTimeSlot());

	}

	/**
	 * Events 16 to 21, like 46 and 47, go through saveEvent and are recorded even before the
	 * first-run flag is cleared.
	 */
	public void trackEvent16() {
		saveEvent("16", getTimeSlot());

	}

	public void trackEvent17() {
		saveEvent("17", getTimeSlot());

	}

	public void trackEvent18() {
		saveEvent("18", getTimeSlot());

	}

	public void trackEvent19() {
		saveEvent("19", getTimeSlot());

	}

	public void trackEvent20() {
		saveEvent("20", getTimeSlot());

	}

	public void trackEvent21() {
		saveEvent("21", getTimeSlot());

	}

	public void trackEvent22() {
		saveEventAfterFirstRun("22", getTimeSlot());

	}

	public void trackEvent23() {
		saveEventAfterFirstRun("23", getTimeSlot());

	}

	public void trackEvent24() {
		saveEventAfterFirstRun("24", getTimeSlot());

	}

	public void trackEvent25() {
		saveEventAfterFirstRun("25", getTimeSlot());

	}

	public void trackEvent26() {
		saveEventAfterFirstRun("26", getTimeSlot());

	}

	public void trackEvent27() {
		saveEventAfterFirstRun("27", getTimeSlot());

	}

	public void trackEvent29() {
		saveEventAfterFirstRun("29", getTimeSlot());

	}

	public void trackChangePasswordPage() {
		saveEventAfterFirstRun("trackChangePasswordPage", getTimeSlot());
	}

	public void trackChangePassword() {
		saveEventAfterFirstRun("trackChangePassword", getTimeSlot());
	}

	/**
	 * The login and register events use saveEvent, so they are stored while isFirst is still true.
	 */
	public void trackLoginPage() {
		saveEvent("trackLoginPage", getTimeSlot());
	}

	public void recordLogin() {
		saveEvent("recordLogin", getTimeSlot());
	}

	public void trackLoginVerify() {
		saveEvent("trackLoginVerify", getTimeSlot());
	}

	public void trackRegister() {
		saveEvent("trackRegister", getTimeSlot());
	}

	public void trackStolenItemsClick() {
		saveEventAfterFirstRun("trackStolenItemsClick", getTimeSlot());
	}

	public void trackStolenItemsPage() {
		saveEventAfterFirstRun("trackStolenItemsPage", getTimeSlot());
	}

	public void trackRechargeIssueClick() {
		saveEventAfterFirstRun("trackRechargeIssueClick", getTimeSlot());
	}

	public void trackRechargeIssuePage() {
		saveEventAfterFirstRun("trackRechargeIssuePage", getTimeSlot());
	}

	public void trackGameIssueClick() {
		saveEventAfterFirstRun("trackGameIssueClick", getTimeSlot());
	}

	public void trackGameIssuePage() {
		saveEventAfterFirstRun("trackGameIssuePage", getTimeSlot());
	}

	public void trackOtherIssueClick() {
		saveEventAfterFirstRun("trackOtherIssueClick", getTimeSlot());
	}

	public void trackOtherIssuePage() {
		saveEventAfterFirstRun("trackOtherIssuePage", getTimeSlot());
	}

	public void trackGameClick(String lid) {
		// The info part is "slot,lid", so this entry has three comma-separated fields, e.g.
		// "[trackGameClick,990,12]".
		saveEventAfterFirstRun("trackGameClick", getTimeSlot() + "," + lid);
	}

	public void onProfileResume() {
		saveEventAfterFirstRun("onProfileResume", getTimeSlot());
	}

	public void onUnbindClick() {
		saveEventAfterFirstRun("onUnbindClick", getTimeSlot());
	}

	public void onChangePwClick() {
		saveEventAfterFirstRun("onChangePwClick", getTimeSlot());
	}

	public void onFootPrintClick() {
		saveEventAfterFirstRun("onFootPrintClick", getTimeSlot());
	}

	public void trackUnbindResume() {
		saveEventAfterFirstRun("trackUnbindResume", getTimeSlot());
	}

	public void trackUnbind() {
		saveEventAfterFirstRun("trackUnbind", getTimeSlot());
	}

	public void trackCopyClick() {
		saveEventAfterFirstRun("trackCopyClick", getTimeSlot());
	}

	public void trackBrowseClick() {
		saveEventAfterFirstRun("trackBrowseClick", getTimeSlot());
	}

	/**
	 * Help events are recorded unconditionally via saveEvent.
	 */
	public void onHelpClick() {
		saveEvent("onHelpClick", getTimeSlot());
	}

	public void onHelpDialogShown() {
		saveEvent("onHelpDialogShown", getTimeSlot());
	}

	public void onRefreshClick() {
		saveEventAfterFirstRun("onRefreshClick", getTimeSlot());
	}

	public void onScanClick() {
		saveEventAfterFirstRun("onScanClick", getTimeSlot());
	}

	public void onScanResult() {
		saveEventAfterFirstRun("onScanResult", getTimeSlot());
	}

	public void onScanOtherResult() {
		saveEventAfterFirstRun("onScanOtherResult", getTimeSlot());
	}

	public void onQrLoginStart() {
		saveEventAfterFirstRun("onQrLoginStart", getTimeSlot());
	}

	public void onQrLoginSuccess() {
		saveEventAfterFirstRun("onQrLoginSuccess", getTimeSlot());
	}

	public void onQrLoginFailed() {
		saveEventAfterFirstRun("onQrLoginFailed", getTimeSlot());
	}

}
