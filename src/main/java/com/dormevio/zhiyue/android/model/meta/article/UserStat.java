/*
 * Tracks a user's liked value and read and commented flags, stamping updateTime whenever a setter
 * actually changes a value so that meger can keep whichever copy changed last.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class UserStat {

	long updateTime = 0;

	int liked;

	boolean readed;

	boolean commented;

	public UserStat() {
	}

	public UserStat(int liked, boolean readed, boolean commented) {
		this.liked = liked;
		this.readed = readed;
		this.commented = commented;
	}

	public void setUpdateTime(long time) {
		updateTime = time;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public boolean isReaded() {
		return readed;
	}

	public void meger(UserStat us) {
		// Strictly newer wins: on equal times the current values stay, and all three fields are
		// copied together.
		if (us.getUpdateTime() > updateTime) {
			updateTime = us.getUpdateTime();
			liked = us.getLiked();
			readed = us.isReaded();
			commented = us.isCommented();
		}
	}

	public void setReaded(boolean readed) {
		// Setting the same value leaves updateTime untouched, so it gains no edge in a later
		// merge.
		if (this.readed != readed) {
			this.readed = readed;
			updateTime = System.currentTimeMillis();
		}
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		if (this.commented != commented) {
			this.commented = commented;
			updateTime = System.currentTimeMillis();
		}
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		if (this.liked != liked) {
			this.liked = liked;
			updateTime = System.currentTimeMillis();
		}
	}

}
