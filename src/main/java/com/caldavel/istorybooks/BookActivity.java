/*
 * Shows a book as a swipeable gallery of pages and plays each page's audio, optionally with
 * scrolling subtitles, a karaoke track and automatic page turning. onCreate builds the views and
 * players, reads the mode flags from preferences and posts INIT_BOOK. initBook then builds the
 * BookAdapter on a worker thread, and startDownload either attaches it at once or lets the adapter
 * download and report back. Selecting a page queues PAUSE_MEDIA, a delayed MEDIA_PLAY and
 * SET_TEXT. In movie mode each completed track posts NEXT_PAGE, which moves the gallery and so
 * selects the next page. Player and view work is funnelled through mediaHandler, which runs on the
 * thread that built the activity, the main thread.
 */
package com.caldavel.istorybooks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

public class BookActivity extends Activity implements Runnable {
	private static final String TAG = "BookActivity";
	private static final String MOVIE_MODE_KEY = "moveMode";
	private static final String VOICE_MODE_KEY = "voiceMode";
	private static final String CURRENT_PAGE = "CURRENT_PAGE";
	/**
	 * How long, in milliseconds, a page without audio stays before NEXT_PAGE is posted; that
	 * message only turns the page in movie mode.
	 */
	private static final int NO_AUDIO_MEDIA_DELAY = 3000;
	/**
	 * Delay, in milliseconds, between selecting a page and its MEDIA_PLAY message.
	 */
	private static final int NORMAL_MEDIA_DELAY = 1500;
	/**
	 * Message codes for mediaHandler; each code names one case in handleMessage.
	 */
	private static final int MEDIA_PLAY = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int FIRST_PAGE = 3;
	private static final int NEXT_PAGE = 4;
	private static final int START_DOWLOAD = 5;
	private static final int INIT_BOOK = 6;
	private static final int DOWNLOAD_CANCEL = 7;
	private static final int SHOW_MEDIA_CONTROLLER = 8;
	private static final int SET_TEXT = 9;
	private static final int PAUSE_MEDIA = 10;
	private static final int DOWNLOAD_FAILED = 11;
	private static final int CLOSE_BOOK = 12;
	/**
	 * Delay, in milliseconds, before a book with zero pages is closed with the failure toast.
	 */
	private static final int ON_FAIL_DELAY = 2000;
	private PowerManager.WakeLock screenLock;
	private Library library;
	private BookAdapter adapter;
	private String bookUrl;
	private MediaPlayer mediaPlayer;
	private MediaController mediaController;
	private SubtitlePlayer subtitlePlayer;
	private AudioFocusHelper audioFocusHelper;
	private TextView text;
	private BookGallery bookGallery;
	private NavigationHider navigationHider = null;
	private boolean portrait;
	private Toast initToast = null;
	private CountDownTimer initTimer = null;
	/**
	 * Page to reselect after recreation; -1 means none was saved, and setCurrentPage then leaves
	 * the gallery's own selection.
	 */
	private int currentPage = -1;
	private boolean movieMode = false;
	/**
	 * When false the player is muted rather than stopped, so completion events, and movie-mode
	 * page turning with them, still happen.
	 */
	private boolean voiceMode = true;
	private boolean karaokeMode = false;
	/**
	 * Lets the hint that a page has a karaoke track appear once per activity instance.
	 */
	private boolean showKaraokeModeMessage = true;
	/**
	 * True from onResume to onPause; MEDIA_PLAY and SET_TEXT are ignored while false.
	 */
	private boolean active = false;
	/**
	 * Set by onPause only if it actually paused playback, so onResume resumes only in that case.
	 */
	private boolean mediaPlayerPaused = false;

	private Handler mediaHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			try {
				switch (msg.what) {
					case MEDIA_PLAY: {
						// A MEDIA_PLAY queued before onPause can arrive later; the flag keeps it
						// from starting audio in the background.
						if (active) {
							Page page = (Page) msg.obj;
							String url = page.getAudioUrl();
							// The karaoke track replaces the normal audio only in karaoke mode; a
							// page with both URLs and karaoke mode off plays the normal track and
							// shows the hint once.
							if (page.getKaraokeUrl() != null) {
								if (karaokeMode) {
									url = page.getKaraokeUrl();
									Toast.makeText(BookActivity.this, R.string.bookKaraokeModeOnMessage, Toast.LENGTH_SHORT).show();
								} else if (showKaraokeModeMessage) {
									Toast.makeText(BookActivity.this, R.string.bookOpenKaraokeMessage, Toast.LENGTH_SHORT).show();
									showKaraokeModeMessage = false;
								}
							}
							// A null or empty URL means a silent page: NEXT_PAGE follows after
							// 3000 ms and turns the page only if movie mode is on.
							if (url != null && url.length() > 0) {
								// Reset returns the player to its idle state, which setDataSource
								// needs when a previous page's track is still loaded.
								mediaPlayer.reset();
								mediaPlayer.setDataSource(adapter.getCache().get(url).getFD());
								// Preparing synchronously lets start() be called directly below.
								mediaPlayer.prepare();

								// Only pages with lyrics get subtitles and an on-screen
								// controller; its pause, seek and start calls keep the subtitle
								// player in step with the audio.
								if (page.getLyricsUrl() != null) {
									subtitlePlayer.prepare(adapter.getCache().getFile(page.getLyricsUrl(), "book", BookAdapter.REFRESH_MILLIS), page.getLyricsOffset());
									mediaController.setMediaPlayer(new MediaController.MediaPlayerControl() {
										@Override
										public boolean canPause() {
											return true;
										}
										@Override
										public boolean canSeekBackward() {
											return true;
										}
										@Override
										public boolean canSeekForward() {
											return true;
										}
										@Override
										public int getBufferPercentage() {
											return 0;
										}
										@Override
										public int getCurrentPosition() {
											return mediaPlayer.getCurrentPosition();
										}
										@Override
										public int getDuration() {
											return mediaPlayer.getDuration();
										}
										@Override
										public boolean isPlaying() {
											return mediaPlayer.isPlaying();
										}
										@Override
										public void pause() {
											mediaPlayer.pause();
											subtitlePlayer.cancel();
										}
										@Override
										public void seekTo(int msec) {
											mediaPlayer.seekTo(msec);
											if (mediaPlayer.isPlaying()) {
												subtitlePlayer.start();
											}
										}
										@Override
										public void start() {
											// Reapplies the voice mode so a muted, or ducked to
											// 10%, player gets the right volume before it resumes.
											setVoiceMode(voiceMode, false);
											mediaPlayer.start();
											subtitlePlayer.start();
										}

										@Override
										public int getAudioSessionId() {
											return mediaPlayer.getAudioSessionId();
										}

										public void onControllerHide() {
											Log.i(TAG, "onControllerHide()...doing nothing");
										}
									});

									mediaController.setAnchorView(bookGallery);
									mediaController.setEnabled(true);
									Message m = new Message();
									m.what = SHOW_MEDIA_CONTROLLER;
									// The controller is shown through a message 500 ms later
									// rather than at this point.
									mediaHandler.sendMessageDelayed(m, 500);
								} else {
									// Without lyrics, leftover subtitles are cleared; hasParts()
									// then returns false, so touches no longer bring up the
									// controller.
									subtitlePlayer.clear();
									mediaController.setEnabled(false);
									mediaController.hide();
								}

								mediaPlayer.start();
								if (subtitlePlayer.hasParts()) {
									subtitlePlayer.start();
								}
								// Called after start so the volume follows voice mode, muting a
								// silent-mode player or requesting audio focus.
								setVoiceMode(voiceMode, false);
								// Holds the configured wake lock while audio plays; onCompletion
								// and onPause release it.
								lockScreen(true);
							} else {
								Message m = new Message();
								m.what = NEXT_PAGE;
								mediaHandler.sendMessageDelayed(m, NO_AUDIO_MEDIA_DELAY);
							}
						}
						break;
					}
					case FIRST_PAGE: {
						Log.i(TAG, "FIRST_PAGE: isLibrary(" + bookUrl + ") is " + library.isLibrary(bookUrl));
						// Suggests adding the book to the library when it is not there yet, unless
						// the intent was opened with the promo extra.
						if (!library.isLibrary(bookUrl) && !getIntent().getExtras().getBoolean("promo", false)) {
							Toast toast = Toast.makeText(BookActivity.this, R.string.addBookMessage, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						break;
					}
					case NEXT_PAGE: {
						// A NEXT_PAGE that arrives after movie mode was switched off is dropped.
						if (movieMode) {
							showNextPage();
						}
						break;
					}
					case DOWNLOAD_COMPLETE: {
						Log.i(TAG, "setting adapter of the book gallery");
						// Attaching the adapter lets the gallery select a page, which runs
						// onItemSelected and starts that page's messages.
						bookGallery.setAdapter(adapter);
						setCurrentPage();
						break;
					}
					case START_DOWLOAD: {
						startDownload();
						break;
					}
					case INIT_BOOK: {
						initBook();
						break;
					}
					case DOWNLOAD_CANCEL: {
						finish();
						break;
					}
					case DOWNLOAD_FAILED: {
						Toast.makeText(BookActivity.this, R.string.bookFailMessage, Toast.LENGTH_LONG).show();
						finish();
						break;
					}
					case CLOSE_BOOK: {
						finish();
						break;
					}
					case PAUSE_MEDIA: {
						pauseMedia();
						break;
					}
					case SHOW_MEDIA_CONTROLLER: {
						mediaController.show();
						break;
					}
					case SET_TEXT: {
						// With subtitles loaded the subtitle player drives the text view, so the
						// page text is set only when there are none.
						if (active && !subtitlePlayer.hasParts()) {
							int position = bookGallery.getSelectedItemPosition();
							Page page = (Page) adapter.getItem(position);
							text.setText(page.getText());
							// The first and last pages show no text; with 10 pages, positions 0
							// and 9 are hidden.
							text.setVisibility((position == 0 || position + 1 == adapter.getCount()) ? View.INVISIBLE : View.VISIBLE);
						}
						break;
					}
				}
			} catch (Exception e) {
				// Any failure, such as a missing cache file or a player in the wrong state, is
				// logged and only that message is dropped.
				Log.e(TAG, "FAILED TO HANDLE MESSAGE", e);
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigationHider = new NavigationHider(this);

		// Restores the page saved by onSaveInstanceState, applied later by setCurrentPage.
		if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_PAGE)) {
			currentPage = savedInstanceState.getInt(CURRENT_PAGE);
			Log.i(TAG, "restoring currentPage: " + currentPage);
		}

		library = Library.getInstance(this);
		bookUrl = getIntent().getExtras().getString("contentUrl");
		String action = getIntent().getAction();
		// Portrait layout is used when the intent action ends in _PORTRAIT or the device is
		// currently held upright.
		portrait = (action != null && action.endsWith("_PORTRAIT")) || (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		Log.i(TAG, "action is " + action + ", portrait is " + portrait + ", isLibrary(" + bookUrl + ") is " + library.isLibrary(bookUrl));
		setContentView(portrait ? R.layout.book_portrait : R.layout.book);
		text = findViewById(R.id.text);
		mediaPlayer = new MediaPlayer();
		mediaController = new MediaController(BookActivity.this);
		// The subtitle player reads positions from this same player and writes into the text view.
		subtitlePlayer = new SubtitlePlayer(mediaPlayer, text);

		// Audio focus is requested only from FROYO on; otherwise the helper stays null and
		// setVoiceMode sets full volume without asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			Log.i(TAG, "AudioFocus.SUPPORT AVAILABLE");
			audioFocusHelper = new AudioFocusHelper(this, new AudioFocusListener() {
				@Override
				public void onGain() {
					Log.i(TAG, "AudioFocus.onGain()");
					// resume playback (if any)
					if (voiceMode) {
						// Resumes from the current position, then restores full volume after any
						// ducking.
						playMedia(-1);
						setVoiceMode(voiceMode, false);
					}
				}

				@Override
				public void onLoss() {
					Log.i(TAG, "AudioFocus.onLoss()");
					// stop playback
					if (voiceMode && mediaPlayer != null && mediaPlayer.isPlaying()) {
						Message msg = new Message();
						msg.what = CLOSE_BOOK;
						mediaHandler.sendMessage(msg);
					}
				}

				@Override
				public void onLossTransient() {
					Log.i(TAG, "AudioFocus.onLossTransient()");
					// pause playback
					if (voiceMode) {
						pauseMedia();
					}
				}

				@Override
				public void onLossTransientCanDuck() {
					Log.i(TAG, "AudioFocus.onLossTransientCanDuck()");
					// lower the volume
					if (voiceMode && mediaPlayer != null && mediaPlayer.isPlaying()) {
						// Ducking lowers both channels to 10%; setVoiceMode brings them back to
						// full.
						mediaPlayer.setVolume(0.1f, 0.1f);
					}
				}
			});
		} else {
			Log.i(TAG, "AudioFocus.NO SUPPORT");
			audioFocusHelper = null;
		}
		bookGallery = findViewById(R.id.book);

		bookGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "onItemSelected(" + position + ")");

				Page page = (Page) adapter.getItem(position);
				// Drops the previous page's subtitles before the new page's messages are queued, so
				// that SET_TEXT shows the new page's text.
				if (subtitlePlayer != null && subtitlePlayer.hasParts()) {
					subtitlePlayer.clear();
				}
				// The action bar prepares its menu again only when asked: karaoke is per page.
				invalidateOptionsMenu();
				if (position == 0) {
					Message msg = new Message();
					msg.what = FIRST_PAGE;
					msg.obj = page;
					mediaHandler.sendMessage(msg);
				}

				Message msg = new Message();
				msg.what = PAUSE_MEDIA;
				msg.obj = page;
				mediaHandler.sendMessage(msg);

				msg = new Message();
				msg.what = MEDIA_PLAY;
				msg.obj = page;
				mediaHandler.sendMessageDelayed(msg, NORMAL_MEDIA_DELAY);

				if (text != null) {
					msg = new Message();
					msg.what = SET_TEXT;
					msg.obj = page;
					mediaHandler.sendMessage(msg);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing
			}
		});

		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The wake lock is kept only while movie mode is going to play another page;
					// on the last page, hasNextPage is false, so it is released.
					if (!movieMode || !hasNextPage()) {
						lockScreen(false);
					}
					if (movieMode) {
						Message msg = new Message();
						msg.what = NEXT_PAGE;
						mediaHandler.sendMessageDelayed(msg, 100);
					}
				}
			});
		}

		// load preferences
		if (!getResources().getBoolean(R.bool.enableAudio)) {
			Log.i(TAG, "Audio is disabled!!!");
			voiceMode = false;
			movieMode = false;
		} else if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
			movieMode = this.getResources().getBoolean(R.bool.defaultMovieMode_tv);
		} else {
			movieMode = this.getResources().getBoolean(R.bool.defaultMovieMode);
		}
		SharedPreferences pref = getSharedPreferences(Util.getPreferenceName(this, TAG), Context.MODE_PRIVATE);
		// Stored preferences win over these defaults; persist is false so nothing is written back
		// and no page is turned now.
		setMovieMode(pref.getBoolean(MOVIE_MODE_KEY, movieMode), false);
		setVoiceMode(pref.getBoolean(VOICE_MODE_KEY, voiceMode), false);

		Message msg = new Message();
		msg.what = INIT_BOOK;
		// Posting INIT_BOOK makes initBook run after onCreate has returned.
		mediaHandler.sendMessage(msg);

		Background.set(this, findViewById(R.id.bookbk), true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Drops what super stored, so the bundle carries only the current page.
		outState.clear();
		Gallery gallery = findViewById(R.id.book);
		if (gallery != null) {
			currentPage = gallery.getSelectedItemPosition();
			Log.i(TAG, "saving currentPage: " + currentPage);
			outState.putInt(CURRENT_PAGE, currentPage);
		}
	}

	private void initBook() {
		// The wait toast is shown again every second for up to 30 seconds, until startDownload
		// sets initToast to null.
		initToast = Toast.makeText(BookActivity.this, getString(R.string.pleaseWaitMessage), Toast.LENGTH_SHORT);
		initToast.show();
		initTimer = new CountDownTimer(30000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				Log.i(TAG, "onTick->initToast is " + initToast);
				if (initToast != null) {
					initToast.show();
				}
			}
			@Override
			public void onFinish() {
				Log.i(TAG, "onFinish->initToast is " + initToast);
			}
		}.start();
		// The adapter is built on a worker thread; see run().
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			// Runs on the worker thread; the adapter field is read on the main thread only after
			// START_DOWLOAD is handled.
			adapter = new BookAdapter(BookActivity.this, bookUrl, library.isLibrary(bookUrl), portrait);
			Message msg = new Message();
			msg.what = START_DOWLOAD;
			mediaHandler.sendMessage(msg);
		} catch (Resources.NotFoundException e) {
			Log.e(TAG, "FAILED TO START DOWNLOAD", e);
			Message msg = new Message();
			msg.what = DOWNLOAD_FAILED;
			mediaHandler.sendMessage(msg);
		}
	}

	private void startDownload() {
		if (initTimer != null) {
			synchronized (initTimer) {
				// Once initToast is null, the timer's ticks stop showing the wait toast.
				initToast = null;
			}
		}
		// Nothing to fetch: the gallery gets the adapter at once, and a book with zero pages
		// closes after ON_FAIL_DELAY.
		if (adapter.getDownloadCount() == 0) {
			Log.i(TAG, "nothing to download. setting adapter of the library gallery");
			bookGallery.setAdapter(adapter);
			setCurrentPage();
			if (adapter.getCount() == 0) {
				Log.e(TAG, "Book's page count is zero. Closing activity");
				Message msg = new Message();
				msg.what = DOWNLOAD_FAILED;
				mediaHandler.sendMessageDelayed(msg, ON_FAIL_DELAY);
			}
		} else {
			// The adapter reports through mediaHandler with the given codes; with preDownloadPages
			// set to 3, the count passed is 6.
			adapter.startDownload(mediaHandler, DOWNLOAD_COMPLETE, DOWNLOAD_CANCEL, DOWNLOAD_FAILED, 2 * getResources().getInteger(R.integer.preDownloadPages));
		}
	}

	private void setCurrentPage() {
		if (currentPage != -1) {
			Log.i(TAG, "setting selection to currentPage: " + currentPage);
			bookGallery.setSelection(currentPage);
		}
		// Runs on both the immediate and the downloaded path, so navigation hiding starts once
		// pages are shown.
		navigationHider.delayedHide();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.book, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu mirrors the current modes; the movie and voice items are hidden when audio is
		// disabled.
		MenuItem movie = menu.findItem(R.id.bookOptionsMovie);
		if (movie != null) {
			movie.setIcon(movieMode ? R.drawable.moviechecked : R.drawable.movie);
			movie.setTitle(movieMode ? R.string.booksOptionsMovieModeChecked : R.string.booksOptionsMovieMode);
			movie.setChecked(movieMode);
			movie.setVisible(getResources().getBoolean(R.bool.enableAudio));
		}
		MenuItem voice = menu.findItem(R.id.bookOptionsVoice);
		if (voice != null) {
			voice.setIcon(voiceMode ? R.drawable.voicechecked : R.drawable.voice);
			voice.setTitle(voiceMode ? R.string.booksOptionsVoiceChecked : R.string.booksOptionsVoice);
			voice.setChecked(voiceMode);
			voice.setVisible(getResources().getBoolean(R.bool.enableAudio));
		}
		MenuItem addRemove = menu.findItem(R.id.bookOptionsAddRemove);
		if (addRemove != null) {
			addRemove.setVisible(getResources().getBoolean(R.bool.showCatalog));
			addRemove.setTitle(library.isLibrary(bookUrl) ? R.string.booksOptionsRemove : R.string.booksOptionsAdd);
		}
		MenuItem karaoke = menu.findItem(R.id.bookOptionsKaraoke);
		if (karaoke != null) {
			karaoke.setIcon(karaokeMode ? R.drawable.voicechecked : R.drawable.voice);

			// The karaoke item is shown only when the selected page has a karaoke track; with no
			// selection the position is -1 and the item is hidden.
			int position = bookGallery.getSelectedItemPosition();
			if (position >= 0 && position < adapter.getCount()) {
				Page page = (Page) adapter.getItem(position);
				karaoke.setVisible(page.getKaraokeUrl() != null);
				karaoke.setChecked(karaokeMode);
			} else {
				karaoke.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Checkable items are toggled first, so isChecked() below reads the new state.
		if (item.isCheckable()) {
			item.setChecked(!item.isChecked());
		}
		Log.i(TAG, "menu item[" + item.getTitle() + "]->checked:" + item.isChecked());
		// The titles follow the new state once the action bar prepares the menu again.
		invalidateOptionsMenu();
		if (item.getItemId() == R.id.bookOptionsMovie) {
			item.setIcon(item.isChecked() ? R.drawable.moviechecked : R.drawable.movie);
			setMovieMode(item.isChecked(), true);
		} else if (item.getItemId() == R.id.bookOptionsVoice) {
			item.setIcon(item.isChecked() ? R.drawable.voicechecked : R.drawable.voice);
			setVoiceMode(item.isChecked(), true);
		} else if (item.getItemId() == R.id.bookOptionsAddRemove) {
			if (library.isLibrary(bookUrl)) {
				library.removeBookFromLibrary(bookUrl);
			} else {
				library.addBookToLibary(bookUrl);
			}
			Toast.makeText(this, library.isLibrary(bookUrl) ? R.string.bookAddedMessage : R.string.bookRemovedMessage, Toast.LENGTH_SHORT).show();
			item.setChecked(false);
			// After adding or removing, the item is unchecked and false is returned.
			return false;
		} else if (item.getItemId() == R.id.bookOptionsKaraoke) {
			setKaraokeMode(item.isChecked());
		}
		return true;
	}

	private void lockScreen(boolean acquire) {
		try {
			// A lock mode of -1 means no wake lock is used.
			int lockMode = getScreenLockMode();
			if (lockMode != -1) {
				// The lock is created once and then reused.
				if (screenLock == null) {
					PowerManager pm = (PowerManager) BookActivity.this.getSystemService(Context.POWER_SERVICE);
					screenLock = pm.newWakeLock(lockMode, TAG);
				}
				if (screenLock != null) {
					if (acquire) {
						// The isHeld checks keep acquire and release balanced, which matters
						// because wake locks count references by default.
						if (!screenLock.isHeld()) {
							Log.i(TAG, "acquiring screen lock");
							screenLock.acquire();
						}
					} else {
						if (screenLock.isHeld()) {
							Log.i(TAG, "releasing screen lock");
							screenLock.release();
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "FAILED TO LOCK SCREEN", e);
		}
	}

	private int getScreenLockMode() {
		int lockMode = -1;
		// BRIGHT and DIM keep the screen on at that brightness, OFF keeps only the CPU awake, and
		// any other value disables the lock.
		if ("BRIGHT".equals(getResources().getString(R.string.screenLockMode))) {
			Log.i(TAG, "screenLockMode: BRIGHT(" + PowerManager.SCREEN_BRIGHT_WAKE_LOCK + ")");
			lockMode = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
		} else if ("DIM".equals(getResources().getString(R.string.screenLockMode))) {
			Log.i(TAG, "screenLockMode: DIM(" + PowerManager.SCREEN_DIM_WAKE_LOCK + ")");
			lockMode = PowerManager.SCREEN_DIM_WAKE_LOCK;
		} else if ("OFF".equals(getResources().getString(R.string.screenLockMode))) {
			Log.i(TAG, "screenLockMode: OFF(" + PowerManager.PARTIAL_WAKE_LOCK + ")");
			lockMode = PowerManager.PARTIAL_WAKE_LOCK;
		}
		return lockMode;
	}

	private void setVoiceMode(boolean voice, boolean persist) {
		Log.i(TAG, "setting voiceMode to " + voice);
		voiceMode = voice;
		if (mediaPlayer != null) {
			if (voiceMode) {
				// Full volume is set only if audio focus is granted or there is no helper; if
				// focus is refused, the volume is left as it was.
				if (audioFocusHelper == null || audioFocusHelper.requestFocus()) {
					mediaPlayer.setVolume(1.0f, 1.0f);
				}
			} else {
				mediaPlayer.setVolume(0.0f, 0.0f);
			}
		}
		if (persist) {
			saveOption(VOICE_MODE_KEY, voice);
		}
	}

	private void setMovieMode(boolean movie, boolean persist) {
		Log.i(TAG, "setting movieMode to " + movie);
		movieMode = movie;
		// Switching movie mode on from the menu or a play key, while nothing plays, turns one page
		// at once, and that starts the chain of page turns.
		if (persist && movie && mediaPlayer != null && !mediaPlayer.isPlaying()) {
			showNextPage();
		}
		if (persist) {
			saveOption(MOVIE_MODE_KEY, movie);
		}
	}

	private void setKaraokeMode(boolean karaoke) {
		// Repeated calls with the same value do nothing; a change replays the current page at
		// once, so MEDIA_PLAY picks the karaoke or the normal track.
		if (karaokeMode != karaoke) {
			karaokeMode = karaoke;
			Page page = (Page) adapter.getItem(bookGallery.getSelectedItemPosition());
			Message msg = new Message();
			msg.what = MEDIA_PLAY;
			msg.obj = page;
			mediaHandler.sendMessage(msg);
			if (!karaokeMode) {
				Toast.makeText(BookActivity.this, R.string.bookKaraokeModeOffMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean hasNextPage() {
		if (bookGallery != null) {
			int position = bookGallery.getSelectedItemPosition();
			// With 5 pages, position 3 returns true and position 4 returns false.
			if (position + 1 < bookGallery.getCount()) {
				return true;
			}
		}
		return false;
	}

	private void showPrevPage() {
		if (bookGallery != null) {
			int position = bookGallery.getSelectedItemPosition();
			if (position > 0) {
				// A synthetic D-pad key makes the gallery scroll as the user would, which fires
				// onItemSelected for the new page.
				bookGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
			}
		}
	}

	private void showNextPage() {
		if (bookGallery != null) {
			int position = bookGallery.getSelectedItemPosition();
			if (position + 1 < bookGallery.getCount()) {
				bookGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
			}
		}
	}

	private void showMediaController() {
		if (mediaController != null && subtitlePlayer != null && subtitlePlayer.hasParts()) {
			Log.i(TAG, "onTouchEvent: showing media controller");
			mediaController.show();
		}
	}

	protected boolean playMedia(int pos) {
		// The paused flag is cleared even when nothing starts, so a later onResume does not retry.
		mediaPlayerPaused = false;
		boolean play = false;
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			// A negative position keeps the current playback position; the method returns true
			// only if it started playback.
			if (pos >= 0) {
				mediaPlayer.seekTo(pos);
			}
			Log.i(TAG, "calling mediaPlayer.start()");
			mediaPlayer.start();
			if (subtitlePlayer.hasParts()) {
				subtitlePlayer.start();
			}
			play = true;
		}
		return play;
	}

	protected boolean pauseMedia() {
		boolean pause = false;
		// Returns true only if audio was playing; onPause stores this to decide whether to resume.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			Log.i(TAG, "calling mediaPlayer.pause()");
			mediaPlayer.pause();
			subtitlePlayer.cancel();
			pause = true;
		}
		return pause;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		showMediaController();
		// The touch is not consumed, so it continues to the normal handling.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_NEXT: {
				showNextPage();
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
				showPrevPage();
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_STOP: {
				finish();
				showMediaController();
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PAUSE: {
				pauseMedia();
				showMediaController();
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY: {
				// The first PLAY turns movie mode on, which advances a page; later presses resume
				// the current track.
				if (!movieMode) {
					setMovieMode(true, true);
				} else {
					setVoiceMode(voiceMode, false);
					playMedia(-1);
					showMediaController();
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					// PLAY_PAUSE reuses the PAUSE or PLAY case, depending on whether the player is
					// playing.
					handled = onKeyUp(KeyEvent.KEYCODE_MEDIA_PAUSE, event);
				}
				else {
					handled = onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY, event);
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
				if (bookGallery != null) {
					int selectedPosition = bookGallery.getSelectedItemPosition();
					// Jumps four pages, capped at the last; with 20 pages, position 10 goes to 14
					// and position 17 goes to 19.
					if (selectedPosition + 4 < bookGallery.getCount()) {
						bookGallery.setSelection(selectedPosition + 4, true);
					} else {
						bookGallery.setSelection(bookGallery.getCount() - 1, true);
					}
				}
				break;
			}
			case KeyEvent.KEYCODE_MEDIA_REWIND: {
				if (bookGallery != null) {
					int selectedPosition = bookGallery.getSelectedItemPosition();
					// Goes back four pages but stops at the first; position 6 goes to 2, while
					// position 4 goes to 0.
					if (selectedPosition > 4) {
						bookGallery.setSelection(selectedPosition - 4, true);
					} else {
						bookGallery.setSelection(0, true);
					}
				}
				break;
			}
			default: {
				handled = super.onKeyUp(keyCode, event);
				break;
			}
		}
		return handled;
	}

	private void saveOption(String option, boolean value) {
		SharedPreferences settings = getSharedPreferences(Util.getPreferenceName(this, TAG), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(option, value);
		// commit() writes synchronously, so the option is stored before the method returns.
		editor.commit();
	}

	@Override
	protected void onResume() {
		active = true;
		// Resumes only playback that onPause interrupted.
		if (mediaPlayerPaused) {
			playMedia(-1);
		}
		navigationHider.delayedHide();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pauses before active becomes false, gives up audio focus and releases the wake lock so
		// the screen can sleep.
		mediaPlayerPaused = pauseMedia();
		if (audioFocusHelper != null) {
			audioFocusHelper.abandonFocus();
		}
		lockScreen(false);
		active = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (initTimer != null) {
			// Cancelling the timer stops the wait toast after the activity is gone.
			initTimer.cancel();
		}
		if (mediaPlayer != null) {
			Log.i(TAG, "releasing mediaPlayer");
			// Once released, the player cannot be used again.
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (adapter != null) {
			// The adapter may still be downloading in the background, so it is told to stop when
			// the activity is no longer visible.
			adapter.stopDownload();
		}
		super.onStop();
	}
}
