package core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.elnolio.az.activity.AZMSGActivity;
import com.elnolio.az.network.vo.ContentsRsVo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Does the work behind the AZ message-box screen: it loads the companies (categories) and the
 * messages of the open company from the notice-board server into AZState, deletes messages, keeps
 * the recent search queries, downloads event images and opens links. Requests run on one
 * background thread; results reach the screen on the main thread.
 */
public class AZController {

    /** Intent extra: open this company's messages at once. */
    public static final String EXTRA_COMPANY_ID = "az_company_id";

    private static final String TAG = "AZController";
    /**
     * One worker thread shared by every controller runs the requests one at a time, in the order
     * they were queued.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    private final Intent intent;
    private final AZMSGActivity activity;
    private final PrefManager prefManager;
    /**
     * Results are applied on the main thread, so the lists in AZState change only there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AZController(Context context, Intent intent, AZMSGActivity activity) {
        this.context = context;
        this.intent = intent;
        this.activity = activity;
        this.prefManager = new PrefManager(context);
    }

    /**
     * This must run before prepare(), which chooses the first screen from the company id set here.
     */
    public void initialize() {
        AZState.setRunning(true);
        AZState.setController(this);
        String companyId = intent == null ? null : intent.getStringExtra(EXTRA_COMPANY_ID);
        // A missing intent or extra gives "", which means the company list opens first.
        AZState.currentCompanyId = companyId == null ? "" : companyId;
    }

    /** Shows the first screen: the company's messages when the intent named one, else the companies. */
    public void prepare() {
        if (AZState.currentCompanyId.isEmpty()) {
            activity.goCompanyListFragment();
        } else {
            activity.goMsgListFragment();
        }
    }

    public void pause() {
        LogUtil.d(TAG, "pause");
    }

    /** Loads the companies with their message counts. */
    public void syncCategory() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = NotiClient.call(context, "/company/list", new JSONObject());
                final JSONArray array = answer == null ? null : answer.optJSONArray("list");
                // A failed request, or an answer without "list", only shows a toast and keeps the
                // old list. The toast is raised from the worker thread.
                if (array == null) {
                    activity.startToast(context.getString(com.telsarix.v3mobileplus.R.string.az_network_error));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared and refilled in place, so adapters that read
                        // AZState.companies see the new rows.
                        AZState.companies.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.optJSONObject(i);
                            AZState.Company company = new AZState.Company();
                            company.id = jo.optString("companyId");
                            company.name = jo.optString("companyName");
                            company.count = jo.optInt("count");
                            company.lastMessage = jo.optString("lastMessage");
                            company.lastTime = jo.optString("lastTime");
                            AZState.companies.add(company);
                        }
                        notifyListener();
                    }
                });
            }
        });
    }

    /** Loads the messages of AZState.currentCompanyId. */
    public void contentDownload() {
        // The id is read when the call is made, so a later change of the open company does not
        // alter this request.
        final String companyId = AZState.currentCompanyId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("companyId", companyId);
                } catch (JSONException e) {
                    return;
                }
                JSONObject answer = NotiClient.call(context, "/contents/list", body);
                final JSONArray array = answer == null ? null : answer.optJSONArray("list");
                if (array == null) {
                    activity.startToast(context.getString(com.telsarix.v3mobileplus.R.string.az_network_error));
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Entries that fail to parse are skipped, so the count shown can be lower
                        // than the length of the server's list.
                        AZState.contents.clear();
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                AZState.contents.add(new ContentsRsVo(array.getJSONObject(i)));
                            } catch (JSONException e) {
                                LogUtil.d(TAG, "contentDownload " + e);
                            }
                        }
                        activity.setCurrentCompanyContentCount(String.valueOf(AZState.contents.size()));
                        notifyListener();
                    }
                });
            }
        });
    }

    /** Deletes one message at the server, then reloads the open company's messages. */
    public void deleteContent(final String iMessageSendSeqno) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("iMessageSendSeqno", iMessageSendSeqno);
                } catch (JSONException e) {
                    return;
                }
                // A reload runs only after the server accepted the delete. contentDownload queues
                // behind this task on the same thread, so it runs once this task ends.
                final boolean ok = isOk(NotiClient.call(context, "/contents/delete", body));
                if (ok) {
                    contentDownload();
                } else {
                    activity.startToast(context.getString(com.telsarix.v3mobileplus.R.string.az_network_error));
                }
            }
        });
    }

    /** Deletes all messages of the open company; the result goes to deleteContentCompanyResult. */
    public void deleteAllContents() {
        final String companyId = AZState.currentCompanyId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("companyId", companyId);
                } catch (JSONException e) {
                    return;
                }
                // This uses the same path as a single delete, but sends companyId instead of a
                // message number.
                final boolean ok = isOk(NotiClient.call(context, "/contents/delete", body));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Messages are dropped locally only when the server accepted. The listener
                        // is not told; the activity handles the result.
                        if (ok) {
                            AZState.contents.clear();
                        }
                        activity.deleteContentCompanyResult(ok);
                    }
                });
            }
        });
    }

    /** Searches the messages of all companies; the matches replace AZState.contents. */
    public void search(final String query) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("query", query);
                } catch (JSONException e) {
                    return;
                }
                JSONObject answer = NotiClient.call(context, "/contents/search", body);
                // Unlike the other loads, a failed search leaves an empty list rather than a
                // toast. The progress dialog is ended either way.
                final JSONArray array = answer == null ? null : answer.optJSONArray("list");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AZState.contents.clear();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            try {
                                AZState.contents.add(new ContentsRsVo(array.getJSONObject(i)));
                            } catch (JSONException e) {
                                LogUtil.d(TAG, "search " + e);
                            }
                        }
                        activity.endPrograssDalog();
                        notifyListener();
                    }
                });
            }
        });
    }

    /** Sends the user's details (the user-info screen); true when the server accepted them. */
    public void sendUserInfo(final String name, final String phone) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    body.put("userName", name);
                    body.put("phone", phone);
                } catch (JSONException e) {
                    return;
                }
                boolean ok = isOk(NotiClient.call(context, "/user/info", body));
                activity.startToast(context.getString(ok ? com.telsarix.v3mobileplus.R.string.az_user_info_saved
                        : com.telsarix.v3mobileplus.R.string.az_network_error));
            }
        });
    }

    public void loadUrl(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the view be started from a context that is not an activity.
        view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(view);
        } catch (Exception e) {
            LogUtil.d(TAG, "loadUrl " + e);
        }
    }

    /** Downloads an event image into files/az/image under its file name (read by the image pager). */
    public void eventImageDownload(final String imageUrl) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The result of mkdirs is not checked; a missing folder shows up as a failure
                    // when the file is opened.
                    File dir = new File(context.getFilesDir(), "az/image");
                    dir.mkdirs();
                    connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                    InputStream in = connection.getInputStream();
                    // The file name is the URL's last segment without its query, so two URLs that
                    // end alike share one file. An existing file is overwritten.
                    FileOutputStream out = new FileOutputStream(new File(dir, FileUtil.getFileName(imageUrl)));
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = in.read(chunk)) != -1) {
                        out.write(chunk, 0, read);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    LogUtil.d(TAG, "eventImageDownload " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public List<RecentQueryVo> getRecentQueryList() {
        return prefManager.getRecentQueries();
    }

    public void addRecentQuery(RecentQueryVo vo) {
        prefManager.addRecentQuery(vo);
    }

    public void deleteRecentQuery(String id) {
        activity.deleteRecentQueryResult(prefManager.deleteRecentQuery(id));
    }

    /** Asks the launcher to pin a shortcut that opens this screen. */
    public void createShortCut() {
        Intent shortcutIntent = new Intent(context, activity.getClass());
        // Shortcut intents need an action. The fixed id "az_message_box" makes repeated pins refer
        // to the same shortcut.
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "az_message_box")
                .setShortLabel(context.getString(com.telsarix.v3mobileplus.R.string.az_title))
                .setIcon(IconCompat.createWithResource(context, com.telsarix.v3mobileplus.R.drawable.az_shortcut_icon))
                .setIntent(shortcutIntent)
                .build();
        // This returns false when the launcher does not support pinning.
        if (!ShortcutManagerCompat.requestPinShortcut(context, info, null)) {
            activity.startToast(context.getString(com.telsarix.v3mobileplus.R.string.az_shortcut_failed));
        }
    }

    private static boolean isOk(JSONObject answer) {
        // No answer (null) counts as a failure, the same as any code other than RESULT_OK.
        return answer != null && NotiClient.RESULT_OK.equals(answer.optString("resultCode"));
    }

    private void notifyListener() {
        AZState.Listener listener = AZState.getListener();
        // The detail screen clears the listener, so updates that arrive while it shows are
        // dropped; each list screen redraws on resume.
        if (listener != null) {
            listener.onUpdated();
        }
    }
}
