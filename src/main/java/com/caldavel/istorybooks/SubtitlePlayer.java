/*
 * Parses a lyrics file into two parallel lists, times in ms and their texts, kept sorted by time.
 * run shows the text whose time has passed and posts itself on the main looper for the next one.
 * prepare must come before start. start has to be called again after the player resumes, because
 * run stops rescheduling once the player isn't playing.
 */
package com.caldavel.istorybooks;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a page's lyrics in the text view in step with the media player. A lyrics file holds
 * timed lines, "[mm:ss.xx] text"; other lines are skipped. The page's offset, in ms, is added to
 * every time, so a line at [00:02.00] with offset 500 shows at 2.5 s of the audio.
 */
public class SubtitlePlayer implements Runnable {
	/**
	 * The groups are the minutes, the seconds with an optional fraction, and the text after the
	 * bracket.
	 */
	private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)");
	private final MediaPlayer mediaPlayer;
	private final TextView text;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Integer> times = new ArrayList<Integer>();
	private final List<String> parts = new ArrayList<String>();

	public SubtitlePlayer(MediaPlayer mediaPlayer, TextView text) {
		this.mediaPlayer = mediaPlayer;
		this.text = text;
	}

	public void prepare(File file, int offset) throws IOException {
		clear();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				Matcher m = LINE.matcher(line.trim());
				if (m.matches()) {
					// Example: "[01:02.50] hi" with offset 100 gives (1 × 60 + 2.5) × 1000 + 100 =
					// 62600 ms.
					int time = (int) Math.round((Integer.parseInt(m.group(1)) * 60 + Double.parseDouble(m.group(2))) * 1000) + offset;
					// Keeps the parts in time order.
					int i = times.size();
					// The comparison is strict, so lines with the same time keep their file order.
					while (i > 0 && times.get(i - 1) > time) {
						i--;
					}
					times.add(i, time);
					parts.add(i, m.group(3).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	public boolean hasParts() {
		return !parts.isEmpty();
	}

	/**
	 * Shows the part for the player's position now, and the next ones as their times come.
	 */
	public void start() {
		cancel();
		run();
	}

	@Override
	public void run() {
		int position = mediaPlayer.getCurrentPosition();
		int next = 0;
		// Counts the times already reached, so next is the index of the first one still to come.
		// Example: times 100 and 1100 at position 600 give next 1, so the first text shows and the
		// next run is posted 500 ms later.
		while (next < times.size() && times.get(next) <= position) {
			next++;
		}
		// Before the first time is reached, the view is blanked.
		text.setText(next > 0 ? parts.get(next - 1) : "");
		if (next < times.size() && mediaPlayer.isPlaying()) {
			handler.postDelayed(this, times.get(next) - position);
		}
	}

	public void cancel() {
		handler.removeCallbacks(this);
	}

	public void clear() {
		cancel();
		times.clear();
		parts.clear();
	}
}
