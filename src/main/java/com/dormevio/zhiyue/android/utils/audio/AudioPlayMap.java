/*
 * Tracks players by file path: players register when they start and unregister when they release,
 * and recycle releases every player still registered.
 */
package com.dormevio.zhiyue.android.utils.audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个界面里正在播放的语音，按文件路径找；离开界面时全部停止
 */
public class AudioPlayMap {

	final Map<String, AudioPlayer> players = new HashMap<String, AudioPlayer>();

	public synchronized AudioPlayer get(String file) {
		return players.get(file);
	}

	synchronized void put(String file, AudioPlayer player) {
		players.put(file, player);
	}

	synchronized void remove(String file, AudioPlayer player) {
		// Only this exact instance is removed, so a late release from an older player cannot drop
		// a newer player registered under the same path.
		if (players.get(file) == player)
			players.remove(file);
	}

	public synchronized int size() {
		return players.size();
	}

	public void recycle() {
		List<AudioPlayer> all;
		synchronized (this) {
			// The players are released outside the lock because each release locks the player and
			// then calls back into this map.
			all = new ArrayList<AudioPlayer>(players.values());
			players.clear();
		}
		for (AudioPlayer player : all)
			player.release();
	}
}
