/*
 * Builds and owns three sp managers. The item managers are created first because the cats and
 * liked managers both take them as an argument, so all three share one SpItemManagers instance.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

public class SpManagers {
    SpCatsManager spCatsManager;
    SpItemManagers spItemsManagers;
    SpLikedManager spLikedManager;

    public SpManagers(ZhiyueApi api, AppClipManager appClipManager) {
        spItemsManagers = new SpItemManagers(api);
        spCatsManager = new SpCatsManager(api, spItemsManagers, appClipManager);
        spLikedManager = new SpLikedManager(api, spItemsManagers);
    }

    /**
     * Only the liked manager is cleared; the cats and item managers keep their state.
     */
    public void clear() {
        spLikedManager.clear();
    }

    public SpCatsManager getSpCatsManager() {
        return spCatsManager;
    }

    public SpItemManagers getSpItemsManagers() {
        return spItemsManagers;
    }

    public SpLikedManager getSpLikedManager() {
        return spLikedManager;
    }
}
