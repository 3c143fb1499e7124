/*
 * Serialises a draft list to JSON, turning a JsonFormaterException into an IOException that keeps
 * only its message, so a write failure reaches callers as an IOException.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.List;

public class Utils {

    /**
     * 草稿列表的 json，写不出时不覆盖已存的草稿
     */
    public static String getJson(List<Draft> drafts) throws IOException {
        try {
            return JsonWriter.writeValue(drafts);
        } catch (JsonFormaterException e) {
            throw new IOException(e.getMessage());
        }
    }
}
