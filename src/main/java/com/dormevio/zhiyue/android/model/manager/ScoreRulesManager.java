/*
 * Holds the score rules fetched through the API and copies the "dayMax" rule's score and expr
 * limits into UserSettings. The daily maxima are then read back from the settings, not from the
 * rules object. fetchScoreRules loads the rules local-first while holding a lock, stores them
 * through setScoreRules and returns them.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRules;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.IOException;

import org.apache.http.HttpException;

public class ScoreRulesManager {
    /**
     * Monitor used only by fetchScoreRules, so concurrent fetches store and return their results
     * one at a time.
     */
    Object locker = new Object();
    ZhiyueApi api;
    ScoreRules scoreRules;
    UserSettings userSettings;

    public ScoreRulesManager(ZhiyueApi api, UserSettings userSettings) {
        this.api = api;
        this.userSettings = userSettings;
    }

    public ScoreRules getScoreRules() {
        return scoreRules;
    }

    /**
     * A null value clears the cached rules but leaves the stored daily maxima unchanged, and so
     * does a rules object with no "dayMax" item.
     */
    public void setScoreRules(ScoreRules values) {
        this.scoreRules = values;
        if (values != null) {
            ScoreRuleItem scoreDayMax = values.getScoreRuleItem("dayMax");
            if (scoreDayMax != null) {
                userSettings.setScoreDayMax(scoreDayMax.getScore());
                userSettings.setExprDayMax(scoreDayMax.getExpr());
            }
        }
    }

    /**
     * Read from settings, so this returns whatever the last "dayMax" rule wrote, even after
     * scoreRules has been set to null.
     */
    public int getScoreDayMax() {
        return userSettings.getScoreDayMax();
    }

    public int getExprDayMax() {
        return userSettings.getExprDayMax();
    }

    public ScoreRules fetchScoreRules() throws NetworkUnusableException, IOException, GetClipFailedException, DataParserException, HttpException {
        synchronized (locker) {
            setScoreRules(new ScoreRules(api.getScoreRules(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST)));
            return getScoreRules();
        }
    }
}
