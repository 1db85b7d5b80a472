/*
 * Exercises Util under Robolectric. Each test starts from a fresh plain activity whose shadow
 * package manager it fills with resolvers, installed packages and launcher filters, then calls
 * Util and reads back the intents the activity started or the preferences it stored. The with
 * helper wraps the activity so two resource values can be switched per call, which lets one test
 * compare the default build with a prefixed trial build.
 */
package com.caldavel.istorybooks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * Intent action the shop path is recognised by; registering a handler for it turns that path
	 * on.
	 */
	private static final String NOOK = "com.bn.sdk.shop.details";
	private Activity activity;
	private ShadowPackageManager packages;

	@Before
	public void setUp() {
		// A new activity and package manager before every test, so resolvers and started intents
		// from one test never leak into another.
		activity = Robolectric.setupActivity(Activity.class);
		packages = shadowOf(activity.getPackageManager());
	}

	/**
	 * The activity, seen through resources where the package prefix and the trial's book count
	 * are as given.
	 */
	private Context with(final boolean prefix, final int trialBooks) {
		// The copy keeps the activity's assets, metrics and configuration, so every other id still
		// resolves as in the real resources.
		final Resources real = activity.getResources();
		final Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public boolean getBoolean(int id) {
				return id == R.bool.usePackageNamePrefixForPref ? prefix : real.getBoolean(id);
			}

			@Override
			public int getInteger(int id) {
				return id == R.integer.trialBooks ? trialBooks : real.getInteger(id);
			}
		};
		// Only getResources is replaced; preferences, the package manager and starting activities
		// still go to the activity, so started() sees what Util starts through the wrapper.
		return new ContextWrapper(activity) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	/**
	 * Each call adds count more resolvers with distinct package names, and calls add up: two calls
	 * with one each leave two handlers.
	 */
	private void handlers(Intent intent, int count) {
		for (int i = 0; i < count; i++) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "store" + i;
			info.activityInfo.name = "store" + i + ".Main";
			packages.addResolveInfoForIntent(intent, info);
		}
	}

	private Intent started() {
		// Takes the oldest started intent off the queue, so each call sees the next one, and null
		// when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void preferencesAreKeptUnderThePackagePrefix() {
		String pkg = activity.getPackageName();
		assertEquals(pkg + ".settings", Util.getPreferenceName(activity, "settings"));
		// Without the prefix the name is used as given.
		assertEquals("settings", Util.getPreferenceName(with(false, 0), "settings"));
		assertFalse(Util.containsKey(activity, "settings", "name"));
		Util.setPreference(activity, "settings", "name", "Jack");
		Util.setPreference(activity, "settings", "on", true);
		Util.setPreference(activity, "settings", "count", 3);
		Util.setPreference(activity, "settings", "time", 5L);
		assertTrue(Util.containsKey(activity, "settings", "name"));
		assertEquals("Jack", Util.getPreference(activity, "settings", "name", "none"));
		assertTrue(Util.getPreference(activity, "settings", "on", false));
		assertEquals(3, Util.getPreference(activity, "settings", "count", 0));
		assertEquals(5L, Util.getPreference(activity, "settings", "time", 0L));
		// The value lands in the prefixed preferences file, read here directly.
		assertEquals("Jack", activity.getSharedPreferences(pkg + ".settings", 0).getString("name", null));
	}

	@Test
	public void theNookShopGetsTheEanForTheBuildAndTheKindOfVisit() {
		handlers(new Intent(NOOK), 1);
		// With defaults, a ratings visit picks one EAN; the trial resources (prefix on, five trial
		// books) pick another for ratings but the default one for an upgrade, and an EAN passed in
		// wins over both.
		assertTrue(Util.showMarket(activity, Util.SHOW_MARKET_RATINGS));
		Intent intent = started();
		assertEquals(NOOK, intent.getAction());
		assertEquals("2940000000002", intent.getStringExtra("product_details_ean"));
		Util.showMarket(with(true, 5), Util.SHOW_MARKET_RATINGS);
		assertEquals("2940000000001", started().getStringExtra("product_details_ean"));
		Util.showMarket(with(true, 5), Util.SHOW_MARKET_UPGRADE);
		assertEquals("2940000000002", started().getStringExtra("product_details_ean"));
		Util.showMarket(activity, Util.SHOW_MARKET_RATINGS, "pkg", "2940000000009");
		assertEquals("2940000000009", started().getStringExtra("product_details_ean"));
	}

	@Test
	public void withoutNookTheAmazonLinkNeedsTwoHandlersElseTheMarketLink() {
		String pkg = "com.caldavel.istorybooks.halloween";
		Intent amazon = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + pkg));
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		// With no handlers nothing is started and false comes back.
		assertFalse(Util.showMarket(activity, Util.SHOW_MARKET_RATINGS));
		assertNull(started());
		handlers(market, 1);
		handlers(amazon, 1);
		// One handler for the amazon link is not enough, so the market link is used.
		assertTrue(Util.showMarket(activity, Util.SHOW_MARKET_RATINGS));
		assertEquals(market.getData(), started().getData());
		handlers(amazon, 1);
		// A second amazon handler makes two, and the amazon link is chosen.
		assertTrue(Util.showMarket(activity, Util.SHOW_MARKET_RATINGS));
		assertEquals(amazon.getData(), started().getData());
	}

	@Test
	public void anUpgradeFromTheTrialPackageOpensTheFullApp() {
		handlers(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app")), 1);
		// The .trial suffix is dropped for the upgrade, so the full app's market page opens;
		// asking for ratings with the same package returns false while only the full app's link
		// has a handler.
		assertTrue(Util.showMarket(activity, Util.SHOW_MARKET_UPGRADE, "com.example.app.trial", "1"));
		assertEquals("market://details?id=com.example.app", started().getDataString());
		assertFalse(Util.showMarket(activity, Util.SHOW_MARKET_RATINGS, "com.example.app.trial", "1"));
	}

	@Test
	public void otherAppsAreFoundAndLaunchedButNeverItself() {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"));
		handlers(view, 1);
		// The count is a minimum: one handler passes a need of 1 and fails a need of 2.
		assertTrue(Util.isIntentAvailable(activity, view, 1));
		assertFalse(Util.isIntentAvailable(activity, view, 2));

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.other";
		packages.installPackage(info);
		ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The launcher filter is what lets launchApp find a component to start.
		packages.addIntentFilterForActivity(main, launcher);
		assertTrue(Util.isAppInstalled(activity, "com.example.other"));
		assertFalse(Util.isAppInstalled(activity, "com.example.missing"));
		assertTrue(Util.launchApp(activity, "com.example.other"));
		assertEquals(main, started().getComponent());
		assertFalse(Util.launchApp(activity, "com.example.missing"));

		String self = activity.getPackageName();
		assertTrue(Util.isSelf(activity, self));
		assertTrue(Util.isAppInstalled(activity, self));
		// The app's own package counts as installed, yet launching it returns false and starts
		// nothing.
		assertFalse(Util.launchApp(activity, self));
		assertNull(started());
	}

	@Test
	public void shareAndEmailOpenAChooserWithTheGivenParts() {
		Util.share(activity, "Share with", "A book", "Read it");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("A book", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Read it", send.getStringExtra(Intent.EXTRA_TEXT));

		// A null subject leaves the extra off altogether rather than storing it empty.
		Util.sendEmail(activity, "Mail", "me@example.com", null, "Hello");
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", mail.getType());
		assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertFalse(mail.hasExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theAlcatelOneTouch8000IsTold() {
		ShadowBuild.setBrand("TCT");
		ShadowBuild.setModel("ONE TOUCH 8000E");
		// Both brand and model must match: the same brand with another model, or 8000 under
		// another brand, is general.
		assertEquals(Util.DEVICE_ALCATEL_ONETOUCH, Util.getDeviceCode());
		ShadowBuild.setModel("ONE TOUCH 7000");
		assertEquals(Util.DEVICE_GENERAL, Util.getDeviceCode());
		ShadowBuild.setBrand("other");
		ShadowBuild.setModel("8000");
		assertEquals(Util.DEVICE_GENERAL, Util.getDeviceCode());
	}

	@Test
	public void smallDevicesDecodeAtHalfSize() {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// A memory class of 127 is below the line and halves the decode; 128 decodes at full size.
		shadowOf(manager).setMemoryClass(127);
		assertEquals(2, Util.getBitmapOptions(activity).inSampleSize);
		shadowOf(manager).setMemoryClass(128);
		assertEquals(1, Util.getBitmapOptions(activity).inSampleSize);
	}
}
