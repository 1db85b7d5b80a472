/*
 * Robolectric tests that drive BookActivity end to end on a six-page book written as local files,
 * whose file: URLs FileCache downloads like any other. Each test opens the activity through open,
 * which stores the movie preference first and waits for the adapter. It then turns pages with
 * media keys or flings, advances time with Host.run, and reads state through views, shadows and
 * private fields. Real download threads run alongside, so waitFor polls until their effect shows.
 * The "land" qualifier makes the landscape layout the default.
 */
package com.caldavel.istorybooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class BookActivityTest {
	/**
	 * Every audio file reports this duration to ShadowMediaPlayer, so a page's playback ends 2000
	 * ms after it starts.
	 */
	private static final int AUDIO_MILLIS = 2000;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private String bookUrl;
	private ActivityController<BookActivity> controller;
	private BookActivity activity;

	/**
	 * Six pages: the third has a karaoke track and lyrics, the fourth no audio.
	 */
	@Before
	public void writeBook() throws IOException {
		// org.json accepts single quotes, which keeps the JSON readable inside Java strings.
		bookUrl = write("book.json", "[{'image':'0.png','audio':'0.wav','text':'Cover'},"
				+ "{'image':'1.png','audio':'1.wav','text':'One'},"
				+ "{'image':'2.png','audio':'2.wav','karaoke':'2k.wav','lyrics':'2.lrc','lyricsOffset':100,'text':'Two'},"
				+ "{'image':'3.png','text':'Three'},"
				+ "{'image':'4.png','audio':'4.wav','text':'Four'},"
				+ "{'image':'5.png','audio':'5.wav','text':'End'}]");
		for (String name : new String[] {"0.png", "1.png", "2.png", "3.png", "4.png", "5.png", "0.wav", "1.wav", "2.wav", "2k.wav", "4.wav", "5.wav"}) {
			// Each file's content is just its own name; the tests check where files go and when
			// they play, not what they hold.
			write(name, name);
		}
		// With the third page's lyricsOffset of 100, these lines fall at 100 ms and 1100 ms of its
		// audio.
		write("2.lrc", "[00:00.00]sing\n[00:01.00]along\n");
		// Every data source gets the same media info: a clip of AUDIO_MILLIS with no preparation
		// delay, without real decoding.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AUDIO_MILLIS, 0));
	}

	private String write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		// A file: URI string, which URL.openConnection can read, so the book and its files need no
		// server.
		return file.toURI().toString();
	}

	private BookActivity open(Intent intent, boolean movieMode) throws InterruptedException {
		// The preference is written through a throwaway activity before BookActivity is built, so
		// it is already stored when the book opens.
		Util.setPreference(Robolectric.setupActivity(Activity.class), "BookActivity", "moveMode", movieMode);
		// setup takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(BookActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), BookActivity.class)).setup();
		activity = controller.get();
		// Waits until the gallery has an adapter or the activity is finishing, whichever the
		// book's load leads to.
		waitFor(() -> gallery().getAdapter() != null || activity.isFinishing());
		Host.run(500);
		return activity;
	}

	/**
	 * Runs the looper until the downloads, on real threads, have done what is waited for.
	 */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is 10 s. On timeout the method returns quietly, and the assertion after it
		// fails instead.
		for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
			Host.run(10);
			// Sleeping gives the download threads time to progress between looper runs.
			Thread.sleep(5);
		}
	}

	private BookActivity open() throws InterruptedException {
		return open(new Intent().putExtra("contentUrl", bookUrl), false);
	}

	private Gallery gallery() {
		return activity.findViewById(R.id.book);
	}

	private MediaPlayer player() {
		// The player is a private field, read by reflection.
		return ReflectionHelpers.getField(activity, "mediaPlayer");
	}

	private TextView text() {
		return activity.findViewById(R.id.text);
	}

	private void key(int keyCode) throws InterruptedException {
		// Each key is followed by 1000 ms of Host.run, so that page changes and delayed starts
		// settle.
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Host.run(1000);
	}

	private Menu menu() {
		Menu menu = new RoboMenu(activity);
		// onPrepareOptionsMenu is called too, so titles and visibility reflect the current state.
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	private void select(int itemId) throws InterruptedException {
		activity.onOptionsItemSelected(menu().findItem(itemId));
		Host.run(100);
	}

	private String string(int id) {
		return activity.getString(id);
	}

	@Test
	public void opensTheBookInTheLayoutForItsOrientation() throws Exception {
		open();
		// The wait toast shows while the page files download.
		assertTrue(ShadowToast.showedToast(string(R.string.pleaseWaitMessage)));
		assertEquals(6, gallery().getCount());
		assertFalse(gallery().getParent() instanceof LinearLayout);
		// The background image view has received its splash drawable.
		assertNotNull(((ImageView) activity.findViewById(R.id.bookbk)).getDrawable());
		// The last page's last file, 5.wav, is fresh only once the whole book has downloaded in
		// page order.
		waitFor(() -> new FileCache(activity).isFresh(bookUrl.replace("book.json", "5.wav"), "book", -1));
		assertTrue(new FileCache(activity).isFresh(bookUrl.replace("book.json", "5.wav"), "book", -1));

		// The OPEN_BOOK_PORTRAIT action opens the portrait layout, in which the gallery sits
		// inside a LinearLayout.
		open(new Intent("OPEN_BOOK_PORTRAIT").putExtra("contentUrl", bookUrl), false);
		assertTrue(gallery().getParent() instanceof LinearLayout);
	}

	@Test
	public void aBookThatCannotBeLoadedOrDownloadedCloses() throws Exception {
		// Nothing exists at this URL, so the book itself can't be fetched.
		bookUrl = new File(folder.getRoot(), "missing.json").toURI().toString();
		open();
		waitFor(activity::isFinishing);
		assertEquals(string(R.string.bookFailMessage), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		ShadowToast.reset();
		// This book loads, but its second page's image is missing, so the page download fails
		// instead.
		bookUrl = write("broken.json", "[{'image':'0.png'},{'image':'gone.png'}]");
		open();
		assertEquals(string(R.string.bookFailMessage), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theAddBookHintShowsOnlyForANewBookWithoutPromo() throws Exception {
		open();
		assertTrue(ShadowToast.showedToast(string(R.string.addBookMessage)));

		ShadowToast.reset();
		// A promo extra suppresses the hint.
		open(new Intent().putExtra("contentUrl", bookUrl).putExtra("promo", true), false);
		assertFalse(ShadowToast.showedToast(string(R.string.addBookMessage)));

		// Once the book is in the library, the hint is gone too.
		Library.getInstance(activity).addBookToLibary(bookUrl);
		open();
		assertFalse(ShadowToast.showedToast(string(R.string.addBookMessage)));
	}

	@Test
	public void pagesTurnBySwipeAndMediaKeysAndShowTheirText() throws Exception {
		open();
		// The cover shows no text; the text view becomes visible from page 1.
		assertEquals(View.INVISIBLE, text().getVisibility());
		// A fling with a negative horizontal velocity moves forward one page.
		gallery().onFling(null, null, -2000, 0);
		Host.run(1000);
		assertEquals(1, gallery().getSelectedItemPosition());
		assertEquals("One", text().getText().toString());
		assertEquals(View.VISIBLE, text().getVisibility());
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals(0, gallery().getSelectedItemPosition());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(1, gallery().getSelectedItemPosition());
		// From page 1, fast forward lands on the last page, 5, which hides the text again. Rewind
		// then goes back to 1, and from there to 0.
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		assertEquals(5, gallery().getSelectedItemPosition());
		assertEquals(View.INVISIBLE, text().getVisibility());
		key(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(1, gallery().getSelectedItemPosition());
		key(KeyEvent.KEYCODE_MEDIA_REWIND);
		assertEquals(0, gallery().getSelectedItemPosition());
		// Stop closes the book.
		key(KeyEvent.KEYCODE_MEDIA_STOP);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPagePlaysItsAudioAfterADelay() throws Exception {
		open();
		assertFalse(player().isPlaying());
		// Audio doesn't start on opening; it starts within this further 1100 ms.
		Host.run(1100);
		assertTrue(player().isPlaying());
		// Turning the page stops the old audio, and the new page's audio starts within 600 ms
		// after the key's own 1000 ms.
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertFalse(player().isPlaying());
		Host.run(600);
		assertTrue(player().isPlaying());
	}

	@Test
	public void movieModeTurnsThePagesAndIsKept() throws Exception {
		open(new Intent().putExtra("contentUrl", bookUrl), true);
		// 3500 ms covers the start delay, the 2000 ms clip and a margin; in movie mode, the end of
		// page 0's audio turns to page 1.
		Host.run(1000 + AUDIO_MILLIS + 500);
		assertEquals(1, gallery().getSelectedItemPosition());

		open();
		// The play key turns movie mode on for the newly opened book.
		key(KeyEvent.KEYCODE_MEDIA_PLAY);
		assertTrue((Boolean) ReflectionHelpers.getField(activity, "movieMode"));
		Host.run(1000);
		// Play/pause then pauses the audio that is playing.
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertFalse(player().isPlaying());
		// The default of true passed to getPreference shows that false was really stored under
		// "moveMode".
		select(R.id.bookOptionsMovie);
		assertFalse(Util.getPreference(activity, "BookActivity", "moveMode", true));
		// The title then offers to turn the mode on again.
		assertEquals(string(R.string.booksOptionsMovieMode), menu().findItem(R.id.bookOptionsMovie).getTitle());
	}

	@Test
	public void voiceModeMutesAndRestoresAndIsKept() throws Exception {
		open();
		Host.run(1100);
		// The first toggle mutes the narration to volume 0 and stores voiceMode as false; the
		// second toggle restores volume 1.
		select(R.id.bookOptionsVoice);
		assertEquals(0f, shadowOf(player()).getLeftVolume(), 0f);
		assertFalse(Util.getPreference(activity, "BookActivity", "voiceMode", true));
		select(R.id.bookOptionsVoice);
		assertEquals(1f, shadowOf(player()).getLeftVolume(), 0f);
		// Audio focus was requested for playback.
		assertNotNull(shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
		assertEquals(string(R.string.booksOptionsVoiceChecked), menu().findItem(R.id.bookOptionsVoice).getTitle());
	}

	@Test
	public void karaokeIsOfferedOnItsPageAndReplaysIt() throws Exception {
		open();
		// Page 0 has no karaoke, so the menu item is hidden.
		assertFalse(menu().findItem(R.id.bookOptionsKaraoke).isVisible());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		Host.run(600);
		// Reaching page 2, which has a karaoke track, announces it with a toast.
		assertEquals(string(R.string.bookOpenKaraokeMessage), ShadowToast.getTextOfLatestToast());
		assertTrue(menu().findItem(R.id.bookOptionsKaraoke).isVisible());
		// Selecting the item switches to karaoke and plays; selecting it again switches karaoke
		// off.
		select(R.id.bookOptionsKaraoke);
		assertEquals(string(R.string.bookKaraokeModeOnMessage), ShadowToast.getTextOfLatestToast());
		assertTrue(player().isPlaying());
		select(R.id.bookOptionsKaraoke);
		assertEquals(string(R.string.bookKaraokeModeOffMessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lyricsShowInStepAndTouchShowsTheController() throws Exception {
		open();
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		Host.run(600);
		// "sing" is due at 100 ms and "along" at 1100 ms, so 600 ms in shows the first and 1000 ms
		// more shows the second.
		assertEquals("sing", text().getText().toString());
		Host.run(1000);
		assertEquals("along", text().getText().toString());
		// A touch down shows the media controller.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		MediaController controller = ReflectionHelpers.getField(activity, "mediaController");
		assertTrue(controller.isShowing());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		Host.run(600);
		// Page 3 has no audio or lyrics, so its own text shows in the view.
		assertEquals("Three", text().getText().toString());
	}

	@Test
	public void theMenuAddsAndRemovesTheBook() throws Exception {
		open();
		// Adding changes the item's title to remove; selecting it again takes the book out.
		select(R.id.bookOptionsAddRemove);
		assertEquals(string(R.string.bookAddedMessage), ShadowToast.getTextOfLatestToast());
		assertTrue(Library.getInstance(activity).isLibrary(bookUrl));
		assertEquals(string(R.string.booksOptionsRemove), menu().findItem(R.id.bookOptionsAddRemove).getTitle());
		select(R.id.bookOptionsAddRemove);
		assertEquals(string(R.string.bookRemovedMessage), ShadowToast.getTextOfLatestToast());
		assertFalse(Library.getInstance(activity).isLibrary(bookUrl));
	}

	@Test
	public void audioFocusChangesPauseDuckResumeAndClose() throws Exception {
		open();
		Host.run(1100);
		// The listener that the activity registered through AudioFocusHelper is taken from the
		// last focus request and fed focus changes directly.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// Ducking lowers the volume to 0.1.
		assertEquals(0.1f, shadowOf(player()).getLeftVolume(), 0f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(player().isPlaying());
		// Regaining focus resumes playback at full volume.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(player().isPlaying());
		assertEquals(1f, shadowOf(player()).getLeftVolume(), 0f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// A permanent loss closes the book.
		Host.run(10);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theScreenStaysAwakeWhileAPagePlays() throws Exception {
		open();
		Host.run(1100);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// Masks the lock's private flags to check that it keeps the screen bright.
		assertEquals(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags") & PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
		// The lock is released once the 2000 ms clip has ended.
		Host.run(AUDIO_MILLIS);
		assertFalse(lock.isHeld());
		key(KeyEvent.KEYCODE_MEDIA_NEXT);
		Host.run(600);
		assertTrue(lock.isHeld());
		// Pausing the activity releases the lock too.
		controller.pause();
		assertFalse(lock.isHeld());
	}

	@Test
	public void rotationKeepsThePage() throws Exception {
		open();
		key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
		// recreate builds a new activity instance, as a rotation would, so the field is read
		// again.
		controller.recreate();
		activity = controller.get();
		Host.run(500);
		// From page 0, fast forward landed on page 4, and that page survives recreation.
		assertEquals(4, gallery().getSelectedItemPosition());
	}

	@Test
	public void pauseResumeStopAndDestroy() throws Exception {
		open();
		Host.run(1100);
		controller.pause();
		assertFalse(player().isPlaying());
		controller.resume();
		assertTrue(player().isPlaying());
		controller.pause().stop().destroy();
		// After destroy, the player has been released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());


		// Leaving while a page file downloads stops the rest and closes the book.
		CountDownLatch requested = new CountDownLatch(1);
		// The server counts down requested when the first request arrives and holds its answer
		// until release, so the test can stop the activity while that download is in flight.
		CountDownLatch release = new CountDownLatch(1);
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				requested.countDown();
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Once released, the server answers with a one-byte body.
			exchange.sendResponseHeaders(200, 1);
			exchange.getResponseBody().write('x');
			exchange.close();
		});
		server.start();
		String slow = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The page file URLs are absolute, so they point at the server, while the book itself is a
		// local file.
		bookUrl = write("slow.json", "[{'image':'" + slow + "0.png','audio':'" + slow + "0.wav'}]");
		controller = Robolectric.buildActivity(BookActivity.class, new Intent(RuntimeEnvironment.getApplication(), BookActivity.class).putExtra("contentUrl", bookUrl)).setup();
		activity = controller.get();
		waitFor(() -> requested.getCount() == 0);
		// The held request is for 0.png, the first file in page order; the stop lands while it is
		// in flight.
		controller.pause().stop();
		release.countDown();
		waitFor(activity::isFinishing);
		server.stop(0);
		assertTrue(activity.isFinishing());
		// 0.wav was never downloaded after the stop.
		assertFalse(new FileCache(activity).isFresh(slow + "0.wav", "book", -1));
	}

	@Test
	public void theNavigationBarHidesAfterADelay() throws Exception {
		open();
		View decor = activity.getWindow().getDecorView();
		// Clears the flags, so the hide is observed from scratch.
		decor.setSystemUiVisibility(0);
		// Resuming starts the hide countdown, whose delay NavigationHider sets to 3000 ms.
		controller.pause().resume();
		Host.run(2000);
		// The bar is not hidden at 2000 ms, and is hidden by 3500 ms.
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		Host.run(1500);
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
