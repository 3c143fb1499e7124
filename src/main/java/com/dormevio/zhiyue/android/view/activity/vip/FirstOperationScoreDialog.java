package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRuleItem;
import com.dormevio.zhiyue.android.api.model.meta.ScoreRules;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * Show score dialog of first operation. first operation just only has score
 */
public class FirstOperationScoreDialog extends ScoreDialog {

    ZhiyueModel zhiyueModel;
    UserSettings userSettings;

    /**
     * Selects both the score-rule key and the per-user "already scored" flag. Every constant needs
     * a case in getScoreRuleItem, getUserSetting and setUserSetting.
     */
    OperationType operationType;

    public enum OperationType {
        BIND_PHONE,
        COMPLETE_VIP_INFO,
        SHARE_ARTICLE,
        SHARE_COUPON,
        SHARE_APP,
        SHARE_SHOP,
        POST,
    }


    public FirstOperationScoreDialog(Activity activity, OperationType operationType, Callback callback) {
        super(activity, callback);

        this.operationType = operationType;
        this.zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
        this.userSettings = ((ZhiyueApplication) activity.getApplication()).getUserSettings();
    }

    //get this type's rule
    private ScoreRuleItem getScoreRuleItem() {
        // These keys must match the keys of the score-rule map loaded by the scores manager.
        String ruleType = "";

        switch (operationType) {
            case BIND_PHONE:
                ruleType = "phone";
                break;
            case COMPLETE_VIP_INFO:
                ruleType = "profile";
                break;
            case POST:
                ruleType = "post";
                break;
            case SHARE_ARTICLE:
                ruleType = "shareArticle";
                break;
            case SHARE_COUPON:
                ruleType = "shareCoupon";
                break;
            case SHARE_APP:
                ruleType = "shareApp";
                break;
            case SHARE_SHOP:
                ruleType = "shareShop";
                break;
        }

        // Stays null when the rules are not loaded or lack the key. show() then returns false.
        ScoreRuleItem scoreRuleItem = null;

        ScoreRules scoreRules = zhiyueModel.getScoreRulesManager().getScoreRules();
        if (scoreRules != null && scoreRules.getScoreRuleItemMap() != null) {
            scoreRuleItem = scoreRules.getScoreRuleItemMap().get(ruleType);
        }
        return scoreRuleItem;
    }

    /**
     * True means the current user has already seen the first-time score for this type. A type with
     * no case returns true, so its dialog never shows.
     */
    private boolean getUserSetting() {
        switch (operationType) {
            case BIND_PHONE:
                return userSettings.isScoreForPhone(zhiyueModel.getUserId());
            case COMPLETE_VIP_INFO:
                return userSettings.isScoreForProfile(zhiyueModel.getUserId());
            case POST:
                return userSettings.isScoreForPost(zhiyueModel.getUserId());
            case SHARE_ARTICLE:
                return userSettings.isScoreForShareArticle(zhiyueModel.getUserId());
            case SHARE_COUPON:
                return userSettings.isScoreForShareCoupon(zhiyueModel.getUserId());
            case SHARE_APP:
                return userSettings.isScoreForShareApp(zhiyueModel.getUserId());
            case SHARE_SHOP:
                return userSettings.isScoreForShareShop(zhiyueModel.getUserId());
        }

        return true;
    }

    /**
     * Records the flag under the current user id, so later calls for the same user and type return
     * false from show().
     */
    private void setUserSetting() {
        switch (operationType) {
            case BIND_PHONE:
                userSettings.setScoreForPhone(zhiyueModel.getUserId());
                break;
            case COMPLETE_VIP_INFO:
                userSettings.setScoreForProfile(zhiyueModel.getUserId());
                break;
            case POST:
                userSettings.setScoreForPost(zhiyueModel.getUserId());
                break;
            case SHARE_ARTICLE:
                userSettings.setScoreForShareArticle(zhiyueModel.getUserId());
                break;
            case SHARE_COUPON:
                userSettings.setScoreForShareCoupon(zhiyueModel.getUserId());
                break;
            case SHARE_APP:
                userSettings.setScoreForShareApp(zhiyueModel.getUserId());
                break;
            case SHARE_SHOP:
                userSettings.setScoreForShareShop(zhiyueModel.getUserId());
                break;
        }
    }


    /**
     * The point and scoreDetails arguments are ignored. The text and score come from the rule.
     * Returns false when the rule is missing, the score is 0 or less, or the user was already
     * scored.
     */
    @Override
    public boolean show(String point, String scoreDetails) {
        ScoreRuleItem scoreRuleItem = getScoreRuleItem();
        if (scoreRuleItem == null || scoreRuleItem.getScore() <= 0) {
            return false;
        }

        boolean userSetting = getUserSetting();
        if (userSetting) {
            return false;
        }

        // The flag is written before super.show, so it is recorded even if the dialog itself does
        // not appear.
        setUserSetting();
        point = scoreRuleItem.getText();
        scoreDetails = Integer.toString(scoreRuleItem.getScore());
        return super.show(point, scoreDetails);

    }
}
