/*
 * Hands drafts to a background upload through the service intent: start writes the draft's type
 * name and JSON into the intent, and onStartCommand reads them back with DraftTypeFactory and
 * JsonParser. Each command then runs an Uploader on a new thread with the model, draft manager,
 * notification manager, system manager and retry flag.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * 后台上传草稿：每条草稿一个线程，由 Uploader 上传、通知并更新草稿箱
 */
public class DraftUploadService extends Service {

    private static final String TAG = "DraftUploadService";
    private static final String DRAFT_TYPE = "draftType";
    private static final String DRAFT_JSON = "draftJson";
    private static final String RETRY = "retry";

    public static void start(Context context, Draft draft, boolean retry) {
        try {
            Intent intent = new Intent(context, DraftUploadService.class);
            intent.putExtra(DRAFT_TYPE, draft.type().name());
            // The draft travels as JSON plus its type name because the concrete class is needed to
            // read it back; if writing fails, the service is not started and the error is only
            // logged.
            intent.putExtra(DRAFT_JSON, JsonWriter.writeValue(draft));
            intent.putExtra(RETRY, retry);
            context.startService(intent);
        } catch (JsonFormaterException e) {
            Log.e(TAG, "failed to write draft", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(DRAFT_JSON)) {
            try {
                DraftType type = DraftType.valueOf(intent.getStringExtra(DRAFT_TYPE));
                // The type name selects the class the JSON is parsed into; a parse failure is
                // logged and no thread is started.
                Draft draft = new JsonParser().getValue(intent.getStringExtra(DRAFT_JSON), DraftTypeFactory.getClazz(type));
                ZhiyueApplication application = (ZhiyueApplication) getApplication();
                new Thread(new Uploader(application.getZhiyueModel(), draft, this, application.getDraftManager(),
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE),
                        intent.getBooleanExtra(RETRY, false), application.getSystemManager())).start();
            } catch (DataParserException e) {
                Log.e(TAG, "failed to read draft", e);
            }
        }
        // START_NOT_STICKY: if the process is killed, the service is not recreated just to resume
        // these uploads.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
