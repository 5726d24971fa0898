/*
 * Loads one lesson checkpoint's content before a study screen opens. For the next checkpoint it
 * asks the server for the checkpoint's version. Depending on which version segment changed, it
 * clears stale database rows, unpacked files or both. A fetch task then fills the local database
 * with any missing records while AsyncDownloadTask downloads and unpacks the checkpoint's zip
 * archive in parallel. The two paths meet through serviceData and downloadData: whichever finishes
 * second sees the other's flag at 1, starts the study activity for the checkpoint type, and calls
 * the subclass's subFinish when the finish flag is set.
 */
package com.teldaza.life.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldaza.life.R;
import com.teldaza.life.bean.DownLoadUrlBean;
import com.teldaza.life.bean.Exercise;
import com.teldaza.life.bean.ExerciseBean;
import com.teldaza.life.bean.Knowledge;
import com.teldaza.life.bean.KnowledgeBean;
import com.teldaza.life.bean.LessonBaseBean;
import com.teldaza.life.bean.LessonCheckPoint;
import com.teldaza.life.bean.Sentence;
import com.teldaza.life.bean.SentenceBean;
import com.teldaza.life.bean.TextBaseBean;
import com.teldaza.life.bean.TextBean;
import com.teldaza.life.bean.VersionBean;
import com.teldaza.life.bean.Word;
import com.teldaza.life.bean.WordBean;
import com.teldaza.life.db.LessonDataDbHelper;
import com.teldaza.life.db.UserLaterRecordDbHelper;
import com.teldaza.life.service.CourseService;
import com.teldaza.life.utils.AppLogger;
import com.teldaza.life.utils.FileUtils;
import com.teldaza.life.utils.GsonUtils;
import com.teldaza.life.utils.StudyConstantUtils;
import com.teldaza.life.utils.ThreadPoolUtil;
import com.teldaza.life.utils.UIUtils;
import com.teldaza.life.widget.HsDialog;
import com.teldaza.life.widget.StringUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

/**
 * Subclasses implement subFinish and move through checkpoints with startActivityByType or a getX
 * method. lesson and currentCheckPoint must be set before any fetch task runs, because every task
 * reads both from its background thread.
 */
public abstract class StudyBaseActivity extends BaseActivity {

    /**
     * Loading dialog shown while a fetch task runs. Each getX call replaces it, and clearDialog
     * dismisses whichever instance is current.
     */
    protected HsDialog mDialog;

    /**
     * Progress dialog of the archive download. Each AsyncDownloadTask constructor replaces it, and
     * onPostExecute sets it to null after dismissing it.
     */
    protected ProgressDialog mPDialog;

    /**
     * Download started by the most recent fetch task, or null if none has started yet;
     * cancelDownLoad and the loading dialog's cancel listener cancel it.
     */
    protected AsyncDownloadTask asyncDownLoadtask;

    /**
     * Each getX method nulls the other four task fields before starting its own, so at most one is
     * non-null while a load runs; AsyncDownloadTask.onCancelled cancels whichever one that is.
     */
    private GetWordTask getWordTask;

    private GetSentenceTask getSentenceTask;

    private GetTextTask getTextTask;

    private GetKnowledgeTask getKnowledgeTask;

    private GetTestTask getTestTask;

    /**
     * Checked right after a study activity is launched; when true, subFinish is called.
     */
    private boolean finish = false;

    /**
     * Checkpoint id written by saveUserLaterRecord; the fetch tasks take their id from
     * currentCheckPoint instead of this field.
     */
    protected String cpid;

    /**
     * Its cid, parentID and lid form the storage folder, and it is passed as the "lesson" extra to
     * every study activity.
     */
    protected LessonBaseBean lesson;

    /**
     * Position of currentCheckPoint in the StudyConstantUtils checkpoint list; written back to
     * that singleton when a study screen opens, so the next startActivityByType call moves one
     * step further.
     */
    protected int currentIndex = -1;// LessonCheckPoint index

    /**
     * -1 idle or reset after a launch, 1 database records ready, 2 fetch failed with nothing
     * cached. AsyncDownloadTask opens the study screen only when this is 1.
     */
    protected int serviceData = -1;// LessonCheckPoint data

    /**
     * 0 archive download running, 1 files present or download finished, -1 reset after a launch.
     * The fetch tasks open the study screen only when this is 1.
     */
    protected int downloadData = -1;// download data

    /**
     * Type of the current checkpoint, set by startActivityByType: 0 word, 1 sentence, 2 text, 3
     * knowledge, 4 test. AsyncDownloadTask uses it to pick which study activity to open.
     */
    protected int currentType = 0;

    protected LessonCheckPoint currentCheckPoint;

    /**
     * Shows a cancellable loading dialog and starts a GetWordTask for currentCheckPoint. Must be
     * called on the main thread, since it shows a dialog and executes an AsyncTask.
     */
    protected void getWord() {
        mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog stops both the fetch and any archive download it already
                // started for this checkpoint.
                if (getWordTask != null) {
                    getWordTask.cancel(true);
                }
                if (asyncDownLoadtask != null) {
                    asyncDownLoadtask.cancel(true);
                }
            }
        });
        mDialog.show();
        // Nulling the other task fields keeps a later download cancel from reaching a task of
        // another type left over from an earlier checkpoint.
        getSentenceTask = null;
        getTextTask = null;
        getKnowledgeTask = null;
        getTestTask = null;
        getWordTask = new GetWordTask();
        getWordTask.execute();
    }

    /**
     * Same flow as getWord, but starts a GetSentenceTask; only the sentence task stays referenced
     * so that cancels reach it.
     */
    protected void getSentence() {
        mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getSentenceTask != null) {
                    getSentenceTask.cancel(true);
                }
                if (asyncDownLoadtask != null) {
                    asyncDownLoadtask.cancel(true);
                }
            }
        });
        mDialog.show();
        getWordTask = null;
        getTextTask = null;
        getKnowledgeTask = null;
        getTestTask = null;
        getSentenceTask = new GetSentenceTask();
        getSentenceTask.execute();
    }

    /**
     * Same flow as getWord, but starts a GetTextTask for the checkpoint's single text record.
     */
    protected void getText() {
        mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getTextTask != null) {
                    getTextTask.cancel(true);
                }
                if (asyncDownLoadtask != null) {
                    asyncDownLoadtask.cancel(true);
                }
            }
        });
        mDialog.show();
        getWordTask = null;
        getSentenceTask = null;
        getKnowledgeTask = null;
        getTestTask = null;
        getTextTask = new GetTextTask();
        getTextTask.execute();
    }

    /**
     * Same flow as getWord, but starts a GetKnowledgeTask; that task never starts an archive
     * download, so the dialog's download cancel only matters for a download left from earlier.
     */
    protected void getKnowledge() {
        mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getKnowledgeTask != null) {
                    getKnowledgeTask.cancel(true);
                }
                if (asyncDownLoadtask != null) {
                    asyncDownLoadtask.cancel(true);
                }
            }
        });
        mDialog.show();
        getWordTask = null;
        getSentenceTask = null;
        getTextTask = null;
        getTestTask = null;
        getKnowledgeTask = new GetKnowledgeTask();
        getKnowledgeTask.execute();
    }

    /**
     * Same flow as getWord, but starts a GetTestTask for the checkpoint's exercises.
     */
    protected void getTest() {
        mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getTestTask != null) {
                    getTestTask.cancel(true);
                }
                if (asyncDownLoadtask != null) {
                    asyncDownLoadtask.cancel(true);
                }
            }
        });
        mDialog.show();
        getWordTask = null;
        getSentenceTask = null;
        getTextTask = null;
        getKnowledgeTask = null;
        getTestTask = new GetTestTask();
        getTestTask.execute();
    }

    /**
     * Called both when a download begins and when a fetch ends, so it can run on a dialog that is
     * already dismissed; the null check covers a call made before any getX method.
     */
    protected void clearDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Background step: reconciles the version, decides whether the archive must be downloaded, and
     * fills the database from the server only when no words are stored. onPostExecute then reports
     * a failure or hands over to wordSuccess.
     */
    private class GetWordTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * True when the unpacked <cpid>/ folder already exists, which lets the archive download be
         * skipped.
         */
        private boolean isExit = false;

        /**
         * Kept so onCancelled can abort the word list request while it is blocked.
         */
        private Call call = null;

        /**
         * Words stored before any request; onPostExecute accepts them as valid data when the
         * server gave nothing.
         */
        private List<Word> words = null;

        /**
         * Parsed server reply. It stays null when no request was made, the request failed, or the
         * body was empty.
         */
        private WordBean wordBean = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            String language = MyApplication.getInstance().getLanguage();

            String cpid = currentCheckPoint.getCpid();

            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());

            // Lesson folder: <external storage>/teldaZa/life/<cid>/<parentID>/<lid>/. The
            // checkpoint's archive is unpacked into <cpid>/ beneath it.
            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/teldaZa/life/").append(lesson
                    .getCid()).append(File.separator).append(lesson.getParentID()).append(File.separator).append(lesson.getLid()).append(
                    File.separator);
            // Shares the folder with the StudyConstantUtils singleton so other code can find the
            // unpacked files.
            StudyConstantUtils.getInstance().setFloder(folder);

            isExit = new File(new StringBuilder(folder.toString()).append(cpid).append(File.separator).toString()).exists();

            words = dbHelper.queryWordTempByCpid(language, cpid);

            CourseService mService = new CourseService();

            String uid = MyApplication.getInstance().getUid();

            // Blocking network call on this background thread. Returns 0 for no change or unknown,
            // or 1, 2 or 3 for the first version segment that differs; it may also store the new
            // version.
            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);

            // Cancellation is checked between blocking steps, so a cancel from the dialog stops
            // work before more files or rows are touched.
            if (isCancelled()) {
                return false;
            }

            // Flag 1 clears both the unpacked files and the word rows, 2 only the rows, 3 only the
            // files; whatever is cleared is fetched again below. Example: local "1.2.3" and server
            // "1.3.0" give 2, so words are refetched but the existing folder is kept.
            switch (flag) {
            case 0:
                break;
            case 1:
                deleteFile(folder.toString(), cpid);
                dbHelper.clearWordByCpid(cpid);
                isExit = false;
                words = null;
                break;
            case 2:
                dbHelper.clearWordByCpid(cpid);
                words = null;
                break;
            case 3:
                deleteFile(folder.toString(), cpid);
                isExit = false;
                break;
            }

            if (isCancelled()) {
                return false;
            }
            // The download is created and executed on the main thread because its constructor and
            // onPreExecute build and show a ProgressDialog; the loading dialog is dismissed so the
            // progress dialog takes its place. downloadData stays 0 until the download's
            // onPostExecute sets it to 1.
            if (!isExit) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        clearDialog();
                        downloadData = 0;
                        asyncDownLoadtask = new AsyncDownloadTask(folder.toString(), cpid, currentCheckPoint.getAddress());
                        asyncDownLoadtask.execute();
                    }
                });

            } else {
                // Files are already present, so only the database side is still needed before the
                // screen can open.
                downloadData = 1;
            }

            if (isCancelled()) {
                return false;
            }

            // The server is asked only when nothing is cached. A checkpoint already stored
            // therefore opens without this request, and a failed version check returns 0, which
            // keeps the cache.
            if (words == null || words.size() == 0) {

                call = mService.getOkLessonCpWordListByCpid(uid, language, "YOUR_AUTH_CODE", cpid);

                try {
                    Response response = call.execute();
                    if (isCancelled()) {
                        return false;
                    }
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (isCancelled()) {
                            return false;
                        }
                        if (StringUtil.isNotEmpty(result)) {
                            wordBean = GsonUtils.getInstance().fromJson(result, WordBean.class);
                            if (wordBean != null && wordBean.isSuccess()) {
                                List<Word> temp = wordBean.getRecords();

                                if (isCancelled()) {
                                    return false;
                                }
                                if (temp != null && temp.size() > 0) {
                                    // Drops stored words whose wid is absent from the server list,
                                    // then saves the server list under cpid.
                                    deleteExcessWord(words, temp, dbHelper);
                                    dbHelper.saveWords(temp, cpid);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // An IOException leaves wordBean null; onPostExecute then decides by whether
                    // cached words exist.
                    e.printStackTrace();
                }
            }

            // True even after a network failure, because onPostExecute separates those cases;
            // false only on cancellation, which onPostExecute ignores.
            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            clearDialog();
            // Three outcomes: no reply and no cache gives a network error toast, serviceData 2 and
            // a cancelled download; a reply with success false shows the server's message and
            // cancels the download; anything else counts as success, whether the data came from
            // the server or from the cache.
            if (!isCancelled() && result) {
                if (wordBean == null && (words == null || words.size() <= 0)) {
                    cancelDownLoad();
                    serviceData = 2;
                    UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                } else {
                    if (wordBean != null) {
                        if (wordBean.isSuccess()) {
                            wordSuccess();
                        } else {
                            cancelDownLoad();
                            UIUtils.showToast(StudyBaseActivity.this, wordBean.getMessage(), Toast.LENGTH_SHORT);
                        }// end success
                    } else {
                        wordSuccess();
                    }
                }
            }
        }

        /**
         * Marks the database side ready. If the archive is already present (downloadData 1), the
         * word screen opens now; otherwise AsyncDownloadTask.onPostExecute opens it when the
         * download ends, because it then sees serviceData 1.
         */
        private void wordSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                startActivity(new Intent(getBaseContext(), StudyWordActivity.class).putExtra("lesson", lesson));
                // Storing the index lets the next startActivityByType call advance past this
                // checkpoint.
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                // Resetting both flags to -1 keeps a later callback from opening the screen a
                // second time.
                serviceData = -1;
                downloadData = -1;
                if (isFinish()) {
                    subFinish();
                }
            }
        }
    }

    /**
     * Same steps as GetWordTask for sentence records keyed by sid: version reconciliation, an
     * optional archive download, and a server fetch only when no sentences are stored.
     */
    private class GetSentenceTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * True when the unpacked <cpid>/ folder exists, so no archive download is needed.
         */
        private boolean isExit = false;

        private Call call = null;

        private List<Sentence> sentences = null;

        private SentenceBean sentenceBean = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            String language = MyApplication.getInstance().getLanguage();

            String cpid = currentCheckPoint.getCpid();

            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());

            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/teldaZa/life/").append(lesson
                    .getCid()).append(File.separator).append(lesson.getParentID()).append(File.separator).append(lesson.getLid()).append(
                    File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);

            isExit = new File(new StringBuilder(folder.toString()).append(cpid).append(File.separator).toString()).exists();

            // Cached sentences for the current language; they count as valid data in onPostExecute
            // when the server gives nothing.
            sentences = dbHelper.querySentenceByCpid(language, cpid);

            CourseService mService = new CourseService();

            String uid = MyApplication.getInstance().getUid();

            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);

            if (isCancelled()) {
                return false;
            }

            // Same mapping as for words: 1 clears files and rows, 2 only rows, 3 only files.
            switch (flag) {
            case 0:
                break;
            case 1:
                deleteFile(folder.toString(), cpid);
                dbHelper.clearSentenceByCpid(cpid);
                isExit = false;
                sentences = null;
                break;
            case 2:
                dbHelper.clearSentenceByCpid(cpid);
                sentences = null;
                break;
            case 3:
                deleteFile(folder.toString(), cpid);
                isExit = false;
                break;
            }

            if (isCancelled()) {
                return false;
            }

            // Download is started on the main thread, as in GetWordTask; the loading dialog gives
            // way to the progress dialog.
            if (!isExit) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        clearDialog();
                        downloadData = 0;
                        asyncDownLoadtask = new AsyncDownloadTask(folder.toString(), cpid, currentCheckPoint.getAddress());
                        asyncDownLoadtask.execute();
                    }
                });

            } else {
                downloadData = 1;
            }

            if (isCancelled()) {
                return false;
            }

            // The server is asked only when no sentences are cached for this checkpoint.
            if (sentences == null || sentences.size() == 0) {
                call = mService.getOkLessonCpSentenceListByCpid(uid, language, "YOUR_AUTH_CODE", cpid);
                try {
                    Response response = call.execute();
                    if (isCancelled()) {
                        if (!isCancelled())
                            cancel(true);
                        return false;
                    }
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        // Logs the whole response body through AppLogger.e.
                        AppLogger.e("GetSentenceTask ", "result:" + result);
                        if (isCancelled()) {
                            return false;
                        }
                        if (StringUtil.isNotEmpty(result)) {
                            sentenceBean = GsonUtils.getInstance().fromJson(result, SentenceBean.class);
                            if (sentenceBean != null && sentenceBean.isSuccess()) {
                                if (isCancelled()) {
                                    return false;
                                }

                                List<Sentence> temp = sentenceBean.getRecords();
                                if (temp != null && temp.size() > 0) {
                                    // Removes stored sentences whose sid is missing from the
                                    // server list before saving the new list under cpid.
                                    deleteExcessSentence(sentences, temp, dbHelper);
                                    dbHelper.saveSentences(temp, cpid);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            clearDialog();
            if (!isCancelled() && result) {
                // No reply and no cache: the download is cancelled, serviceData becomes 2 and a
                // network error is shown.
                if (sentenceBean == null && (sentences == null || sentences.size() <= 0)) {
                    cancelDownLoad();
                    serviceData = 2;
                    UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                } else {
                    if (sentenceBean != null) {
                        if (sentenceBean.isSuccess()) {
                            sentenceSuccess();
                        } else {
                            cancelDownLoad();
                            UIUtils.showToast(StudyBaseActivity.this, sentenceBean.getMessage(), Toast.LENGTH_SHORT);
                        }// end success
                    } else {
                        sentenceSuccess();
                    }
                }
            }
        }

        /**
         * Opens the sentence screen at once when the files are ready; here only serviceData is
         * reset to -1, and downloadData keeps its value.
         */
        private void sentenceSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                startActivity(new Intent(getBaseContext(), StudySentenceActivity.class).putExtra("lesson", lesson));
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                serviceData = -1;
                if (isFinish()) {
                    subFinish();
                }
            }
        }
    }

    /**
     * Loads the checkpoint's single text record, identified by tid rather than held in a list,
     * using the same version, download and fetch steps as GetWordTask.
     */
    private class GetTextTask extends AsyncTask<Void, Void, Boolean> {

        private boolean isExit = false;

        private Call call = null;

        private TextBaseBean textBaseBean = null;

        /**
         * Parsed server reply; null when no request was made or it failed.
         */
        private TextBean textBean = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            String language = MyApplication.getInstance().getLanguage();

            String cpid = currentCheckPoint.getCpid();

            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());

            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/teldaZa/life/").append(lesson
                    .getCid()).append(File.separator).append(lesson.getParentID()).append(File.separator).append(lesson.getLid()).append(
                    File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);

            isExit = new File(new StringBuilder(folder.toString()).append(cpid).append(File.separator).toString()).exists();

            // Stored text for this checkpoint, or null when none is cached.
            textBaseBean = dbHelper.queryTextByCpid(language, cpid);

            CourseService mService = new CourseService();

            String uid = MyApplication.getInstance().getUid();

            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);

            if (isCancelled()) {
                return false;
            }
            // Text rows are deleted by tid, so the null checks skip deletion when nothing is
            // stored. Flags 1 and 2 set the text to null, which forces a refetch below.
            switch (flag) {
            case 0:
                break;
            case 1:
                deleteFile(folder.toString(), cpid);
                if (textBaseBean != null) {
                    dbHelper.deleteTextByTid(textBaseBean.getTid());
                }
                isExit = false;
                textBaseBean = null;
                break;
            case 2:
                if (textBaseBean != null) {
                    dbHelper.deleteTextByTid(textBaseBean.getTid());
                }
                textBaseBean = null;
                break;
            case 3:
                deleteFile(folder.toString(), cpid);
                isExit = false;
                break;
            }

            if (isCancelled()) {
                return false;
            }

            // Same hand-off to the main thread as the other tasks.
            if (!isExit) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        clearDialog();
                        downloadData = 0;
                        asyncDownLoadtask = new AsyncDownloadTask(folder.toString(), cpid, currentCheckPoint.getAddress());
                        asyncDownLoadtask.execute();
                    }
                });

            } else {
                downloadData = 1;
            }

            if (isCancelled()) {
                return false;
            }

            // A fresh request is made only when no text is cached or the version flag discarded
            // it.
            if (textBaseBean == null) {
                call = mService.getOkLessonCpTextByCpid(uid, language, "YOUR_AUTH_CODE", cpid);
                try {
                    Response response = call.execute();
                    if (isCancelled()) {
                        if (!isCancelled())
                            cancel(true);
                        return false;
                    }
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (isCancelled()) {
                            return false;
                        }
                        if (StringUtil.isNotEmpty(result)) {
                            textBean = GsonUtils.getInstance().fromJson(result, TextBean.class);
                            if (textBean != null && textBean.isSuccess()) {
                                TextBaseBean temp = textBean.getResult();
                                if (isCancelled()) {
                                    return false;
                                }
                                if (temp != null) {
                                    // If the server's text has a different tid from the stored
                                    // one, the old row is deleted before the new text is saved
                                    // under cpid.
                                    if (textBaseBean != null) {
                                        if (!temp.getTid().equals(textBaseBean.getTid())) {
                                            dbHelper.deleteTextByTid(textBaseBean.getTid());
                                        }
                                    }
                                    dbHelper.saveText(temp, cpid);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            clearDialog();
            if (!isCancelled() && result) {
                // textBean null and no stored text means no request succeeded and nothing is
                // cached.
                if (textBean == null && textBaseBean == null) {
                    cancelDownLoad();
                    serviceData = 2;
                    UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                } else {
                    if (textBean != null) {
                        if (textBean.isSuccess()) {
                            textSuccess();
                        } else {
                            cancelDownLoad();
                            UIUtils.showToast(StudyBaseActivity.this, textBean.getMessage(), Toast.LENGTH_SHORT);
                        }// end success
                    } else {
                        textSuccess();
                    } // end != null
                }// end || textBean == null
            }// end !isCancelled()
        }
    }

    /**
     * Used only by GetTextTask, though it is declared on the activity. It follows the same launch
     * rule as wordSuccess: open the text screen only if the files are ready, otherwise leave
     * serviceData at 1 for the download task.
     */
    private void textSuccess() {
        serviceData = 1;
        if (downloadData == 1) {
            startActivity(new Intent(getBaseContext(), StudyTextActivity.class).putExtra("lesson", lesson));
            StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
            serviceData = -1;
            if (isFinish()) {
                subFinish();
            }
        }
    }

    /**
     * Loads knowledge points keyed by kid. No archive is downloaded and no folder check is made;
     * downloadData is set to 1 directly, so the knowledge screen opens as soon as the records are
     * available.
     */
    private class GetKnowledgeTask extends AsyncTask<Void, Void, Boolean> {

        private Call call = null;

        private List<Knowledge> knowledges = null;

        private KnowledgeBean knowledgeBean = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            String language = MyApplication.getInstance().getLanguage();

            String cpid = currentCheckPoint.getCpid();

            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());

            StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/teldaZa/life/").append(lesson
                    .getCid()).append(File.separator).append(lesson.getParentID()).append(File.separator).append(lesson.getLid()).append(
                    File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);

            // Cached knowledge points for the current language; accepted as valid data when the
            // server gives nothing.
            knowledges = dbHelper.queryKnowledgeByCpid(language, cpid);

            CourseService mService = new CourseService();

            String uid = MyApplication.getInstance().getUid();

            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);

            if (isCancelled()) {
                return false;
            }

            // Flags 1 and 3 still delete any unpacked folder for this checkpoint, even though this
            // task downloads no archive.
            switch (flag) {
            case 0:
                break;
            case 1:
                deleteFile(folder.toString(), cpid);
                dbHelper.clearKnowledgeByCpid(cpid);
                knowledges = null;
                break;
            case 2:
                dbHelper.clearKnowledgeByCpid(cpid);
                knowledges = null;
                break;
            case 3:
                deleteFile(folder.toString(), cpid);
                break;
            }

            // The files side counts as done, so knowledgeSuccess can launch the screen by itself.
            downloadData = 1;

            if (isCancelled()) {
                return false;
            }

            // The server is asked only when nothing is cached for this checkpoint.
            if (knowledges == null || knowledges.size() == 0) {
                call = mService.getOkLessonCpKnowledgeListByCpid(uid, language, "YOUR_AUTH_CODE", cpid);
                try {
                    Response response = call.execute();
                    if (isCancelled()) {
                        if (!isCancelled())
                            cancel(true);
                        return false;
                    }
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (isCancelled()) {
                            return false;
                        }
                        if (StringUtil.isNotEmpty(result)) {
                            knowledgeBean = GsonUtils.getInstance().fromJson(result, KnowledgeBean.class);
                            if (knowledgeBean != null && knowledgeBean.isSuccess()) {
                                List<Knowledge> temp = knowledgeBean.getRecords();
                                if (isCancelled()) {
                                    return false;
                                }
                                if (temp != null && temp.size() > 0) {
                                    // Drops stored knowledge points whose kid is missing from the
                                    // server list, then saves the list under cpid.
                                    deleteExcessKnowledge(knowledges, temp, dbHelper);
                                    dbHelper.saveKnowledges(temp, cpid);
                                }

                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            clearDialog();
            if (!isCancelled() && result) {
                // No reply and no cache: any running download is cancelled, serviceData becomes 2
                // and a network error toast is shown.
                if (knowledgeBean == null && (knowledges == null || knowledges.size() <= 0)) {
                    cancelDownLoad();
                    serviceData = 2;
                    UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                } else {
                    if (knowledgeBean != null) {
                        if (knowledgeBean.isSuccess()) {
                            knowledgeSuccess();
                        } else {
                            cancelDownLoad();
                            UIUtils.showToast(StudyBaseActivity.this, knowledgeBean.getMessage(), Toast.LENGTH_SHORT);
                        }// end success
                    } else {
                        knowledgeSuccess();
                    }
                }
            }
        }

        /**
         * downloadData is always 1 here, so this opens the knowledge screen as soon as the records
         * are ready.
         */
        private void knowledgeSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                startActivity(new Intent(getBaseContext(), StudyknowledgeActivity.class).putExtra("lesson", lesson));
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                serviceData = -1;
                if (isFinish()) {
                    subFinish();
                }
            }
        }
    }

    /**
     * Loads the checkpoint's exercises with the same version, download and fetch steps as
     * GetWordTask. A fresh server list replaces every stored exercise of the checkpoint instead of
     * deleting only the missing ids.
     */
    private class GetTestTask extends AsyncTask<Void, Void, Boolean> {

        private boolean isExit = false;

        private Call call = null;

        private List<Exercise> exercises = null;

        private ExerciseBean exerciseBean = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            String language = MyApplication.getInstance().getLanguage();

            String cpid = currentCheckPoint.getCpid();

            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());

            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/teldaZa/life/").append(lesson
                    .getCid()).append(File.separator).append(lesson.getParentID()).append(File.separator).append(lesson.getLid()).append(
                    File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);

            isExit = new File(new StringBuilder(folder.toString()).append(cpid).append(File.separator).toString()).exists();

            // Cached exercises for the current language; they count as valid data when the server
            // gives nothing.
            exercises = dbHelper.queryExerciseByCpid(language, cpid);

            CourseService mService = new CourseService();

            String uid = MyApplication.getInstance().getUid();

            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);

            if (isCancelled()) {
                return false;
            }
            // 1 clears files and exercise rows, 2 only the rows, 3 only the files.
            switch (flag) {
            case 0:
                break;
            case 1:
                deleteFile(folder.toString(), cpid);
                dbHelper.clearExerciseByCpid(cpid);
                isExit = false;
                exercises = null;
                break;
            case 2:
                dbHelper.clearExerciseByCpid(cpid);
                exercises = null;
                break;
            case 3:
                deleteFile(folder.toString(), cpid);
                isExit = false;
                break;
            }

            if (isCancelled()) {
                return false;
            }

            // Same hand-off to the main thread as the other tasks.
            if (!isExit) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        clearDialog();
                        downloadData = 0;
                        asyncDownLoadtask = new AsyncDownloadTask(folder.toString(), cpid, currentCheckPoint.getAddress());
                        asyncDownLoadtask.execute();
                    }
                });

            } else {
                downloadData = 1;
            }

            if (isCancelled()) {
                return false;
            }

            if (exercises == null || exercises.size() == 0) {
                call = mService.getOkLessonCpTestByCpid(uid, language, "YOUR_AUTH_CODE", cpid);
                try {
                    Response response = call.execute();
                    if (isCancelled()) {
                        if (!isCancelled())
                            cancel(true);
                        return false;
                    }
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        if (isCancelled()) {
                            return false;
                        }
                        if (StringUtil.isNotEmpty(result)) {
                            exerciseBean = GsonUtils.getInstance().fromJson(result, ExerciseBean.class);
                            if (exerciseBean != null && exerciseBean.isSuccess()) {
                                List<Exercise> temp = exerciseBean.getRecords();
                                if (isCancelled()) {
                                    return false;
                                }
                                if (temp != null && temp.size() > 0) {
                                    // Clears all stored exercises for cpid before saving, so the
                                    // table holds exactly the server's list.
                                    dbHelper.clearExerciseByCpid(cpid);
                                    dbHelper.saveExercises(temp, cpid);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            clearDialog();
            if (!isCancelled() && result) {
                // No reply and no cache: the download is cancelled, serviceData becomes 2 and a
                // network error is shown.
                if (exerciseBean == null && (exercises == null || exercises.size() <= 0)) {
                    cancelDownLoad();
                    serviceData = 2;
                    UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                } else {
                    if (exerciseBean != null) {
                        if (exerciseBean.isSuccess()) {
                            testSuccess();
                        } else {
                            cancelDownLoad();
                            UIUtils.showToast(StudyBaseActivity.this, exerciseBean.getMessage(), Toast.LENGTH_SHORT);
                        }// end success
                    } else {
                        testSuccess();
                    }
                }
            }
        }

        /**
         * Opens the test screen at once when the files are ready; otherwise the download task
         * opens it later, seeing serviceData 1.
         */
        private void testSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                startActivity(new Intent(getBaseContext(), StudyTestActivity.class).putExtra("lesson", lesson));
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                serviceData = -1;
                if (isFinish()) {
                    subFinish();
                }
            }
        }
    }

    /**
     * Asks the server for the checkpoint's version and compares it with cp's local version segment
     * by segment, after splitting both on dots. Returns 0 when they match, when either is empty,
     * or on any failure such as an HTTP error, an empty body, success false or an IOException.
     * When they differ, it stores the server version in the database and on cp, then returns 1, 2
     * or 3 for the first differing segment. Must run off the main thread.
     */
    private int getVersion(LessonCheckPoint cp, Call call, CourseService mService, String uid, LessonDataDbHelper mHelper) {
        call = mService.getOkLessonCheckPointVersionByCid(uid, "YOUR_AUTH_CODE", cp.getCpid());
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                if (StringUtil.isNotEmpty(result)) {
                    VersionBean versionBean = (VersionBean) GsonUtils.getInstance().fromJson(result, VersionBean.class);
                    if (versionBean != null && versionBean.isSuccess()) {
                        String versionStr = versionBean.getVersion();
                        String localVersionStr = cp.getVersion();
                        // No server version: nothing is compared or changed.
                        if (TextUtils.isEmpty(versionStr)) {
                            return 0;
                        } else if (TextUtils.isEmpty(localVersionStr)) {
                            mHelper.alterLessonDataVersionByCpid(versionStr, cp.getCpid());
                            return 0;
                        } else {
                            if (versionStr.equals(localVersionStr)) {
                                return 0;
                            } else {
                                // The new version is saved before the comparison, so the next
                                // check compares against it even if this load is later cancelled.
                                mHelper.alterLessonDataVersionByCpid(versionStr, cp.getCpid());
                                cp.setVersion(versionStr);
                                String[] versionStrs = versionStr.split("\\.");
                                String[] localVersionStrs = localVersionStr.split("\\.");
                                // Example: local "1.2.3" against server "2.0.0" gives 1, against
                                // "1.2.9" gives 3.
                                if (!versionStrs[0].equals(localVersionStrs[0])) {
                                    return 1;
                                } else if (!versionStrs[1].equals(localVersionStrs[1])) {
                                    return 2;
                                } else if (!versionStrs[2].equals(localVersionStrs[2])) {
                                    return 3;
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * For each stored word, scans the server list for the same wid; isExists stays true until a
     * match is found, and true leads to deletion. Example: stored wids {a, b, c} and server {b, c,
     * d} delete only a; d is added by the save that follows. Returns at once when nothing is
     * stored.
     */
    private void deleteExcessWord(List<Word> words, List<Word> tempWords, LessonDataDbHelper dbHelper) {
        if (words == null || words.size() <= 0) {
            return;
        }
        for (Word word : words) {
            boolean isExists = true;
            for (Word dbWord : tempWords) {
                if (dbWord.getWid().equals(word.getWid())) {
                    isExists = false;
                    break;
                }
            }
            if (isExists) {
                dbHelper.deleteWordByWid(word.getWid());
            }
        }
    }

    /**
     * Same scan by sid: each stored sentence with no match in the server list is deleted. Returns
     * at once when the stored list is null or empty.
     */
    private void deleteExcessSentence(List<Sentence> sentences, List<Sentence> tempSentences, LessonDataDbHelper dbHelper) {
        if (sentences == null || sentences.size() <= 0) {
            return;
        }
        for (Sentence sentence : sentences) {
            boolean isExists = true;
            for (Sentence dbSentence : tempSentences) {
                if (dbSentence.getSid().equals(sentence.getSid())) {
                    isExists = false;
                    break;
                }
            }
            if (isExists) {
                dbHelper.deleteSentenceBySid(sentence.getSid());
            }
        }
    }

    /**
     * Same scan by kid: each stored knowledge point with no match in the server list is deleted.
     * Returns at once when nothing is stored.
     */
    private void deleteExcessKnowledge(List<Knowledge> knowledges, List<Knowledge> tempKnowledges, LessonDataDbHelper dbHelper) {
        if (knowledges == null || knowledges.size() <= 0) {
            return;
        }
        for (Knowledge knowledge : knowledges) {
            boolean isExists = true;
            for (Knowledge dbknowledge : tempKnowledges) {
                if (dbknowledge.getKid().equals(knowledge.getKid())) {
                    isExists = false;
                    break;
                }
            }
            if (isExists) {
                dbHelper.deleteKnowledgeByKid(knowledge.getKid());
            }
        }
    }

    /**
     * Removes both <folder><cpid>/ and <folder>temp/<cpid>/ when they exist; the fetch tasks call
     * this for version flags 1 and 3.
     */
    private void deleteFile(String _folder, String cpid) {
        AppLogger.e("all deleteFile path", _folder + cpid + File.separator);
        File file = new File(_folder + cpid + File.separator);
        if (file.exists()) {
            FileUtils.deleteDir(file);
        }
        File tfile = new File(_folder + "temp" + File.separator + cpid + File.separator);
        if (tfile.exists()) {
            FileUtils.deleteDir(tfile);
        }
    }

    /**
     * Used when a fetch fails; the cancelled download's onCancelled then deletes its files,
     * cancels the current fetch task and dismisses the progress dialog.
     */
    private void cancelDownLoad() {
        if (asyncDownLoadtask != null) {
            asyncDownLoadtask.cancel(true);
        }
    }

    /**
     * Gets the archive's real URL from the service, downloads data.zip into <folder><cpid>/ under
     * a progress dialog, checks and unpacks it there, then deletes the zip. resultFlag carries the
     * outcome to onPostExecute: -1 when the URL lookup or unpacking failed, 0 when no URL or no
     * bytes came back, and above 0 for the bytes copied on success.
     */
    public class AsyncDownloadTask extends AsyncTask<Void, Integer, Boolean> {
        private final String fileName = "data.zip";

        private String cpid;

        private String _folder;

        private String address;

        /**
         * Set to false when the file host answers 403, which suppresses the error toast in
         * onPostExecute.
         */
        private boolean isExitData = true;

        private Call downCall = null;

        /**
         * Starts at -1, so a failed or empty URL lookup reaches onPostExecute as -1.
         */
        private long resultFlag = -1L;

        /**
         * Must run on the main thread; it replaces mPDialog with a new horizontal progress dialog
         * whose maximum stays 1 until downloadFile knows the length in KB.
         */
        public AsyncDownloadTask(String _folder, String cpid, String address) {

            this._folder = _folder;
            this.cpid = cpid;
            this.address = address;
            mPDialog = new ProgressDialog(StudyBaseActivity.this);
            mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPDialog.setProgress(0);
            mPDialog.setMax(1);
            mPDialog.setCanceledOnTouchOutside(false);
            // The back key and outside touches cannot close the dialog; only its Cancel button
            // can, and that triggers the cancel listener below.
            mPDialog.setCancelable(false);

            mPDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mPDialog != null && mPDialog != null) {
                        mPDialog.cancel();
                    }
                }
            });

            mPDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the background thread and leads to onCancelled,
                    // which removes partial files and cancels the fetch task.
                    AsyncDownloadTask.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // Clears any earlier unpacked or temp folder so a new archive never unpacks over old
            // files.
            deleteFile();
            if (mPDialog != null && StudyBaseActivity.this != null) {
                mPDialog.show();
                setNumberFormat();
            }
        }

        private void deleteFile() {
            File file = new File(_folder + cpid + File.separator);
            if (file.exists()) {
                boolean result = FileUtils.deleteDir(file);
                AppLogger.e("delete result", result + "");
            }

            File tfile = new File(_folder + "temp" + File.separator + cpid + File.separator);
            if (tfile.exists()) {
                FileUtils.deleteDir(tfile);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {
                return false;
            }

            CourseService mService = new CourseService();
            // address comes from the checkpoint; the reply is a DownLoadUrlBean holding the actual
            // file URL.
            downCall = mService.getOkDownLoadUrlByCpid(MyApplication.getInstance().getUid(), "YOUR_AUTH_CODE", address);
            try {
                Response response = downCall.execute();
                if (isCancelled()) {
                    if (!isCancelled())
                        cancel(true);
                    return false;
                }
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    if (StringUtil.isNotEmpty(result)) {
                        DownLoadUrlBean bean = GsonUtils.getInstance().fromJson(result, DownLoadUrlBean.class);
                        AppLogger.e("download url", "url:" + bean.getUrl());
                        if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                            // Bytes written to data.zip; 0 when the length is unknown or an
                            // IOException occurred.
                            resultFlag = downloadFile(bean.getUrl());
                            if (isCancelled()) {
                                return false;
                            }
                            // Nothing was downloaded, so unpacking is skipped and onPostExecute
                            // treats 0 as a download failure.
                            if (resultFlag == 0)
                                return true;
                            if (isCancelled()) {
                                return false;
                            }
                            // A failed unpack sets the flag to -1, which selects the
                            // decompress-failed message.
                            if (!extractFile()) {
                                resultFlag = -1;
                            }
                        } else {
                            // download data is not existed
                            resultFlag = 0;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Returns true for every outcome other than cancellation; success or failure is
            // carried by resultFlag.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed and set to null so a later download builds a fresh dialog.
            if (mPDialog != null && mPDialog.isShowing()) {
                mPDialog.dismiss();
                mPDialog = null;
            }
            if (result) {
                // Example: -1 removes the folder and shows the decompress-failed toast; 0 removes
                // it and shows the download-failed toast, unless a 403 cleared isExitData.
                // Execution then continues with the launch check below.
                if (resultFlag <= 0) {
                    deleteFile();
                    if (isExitData)
                        showErrorMsg(resultFlag);
                }
                if (isCancelled()) {
                    deleteFile();
                } else {
                    // The files side is done. If the fetch already finished (serviceData 1), the
                    // screen for currentType opens here; otherwise the fetch task's success method
                    // opens it later, seeing downloadData 1.
                    downloadData = 1;
                    if (serviceData == 1) {
                        if (currentType == 0) {
                            startActivity(new Intent(getBaseContext(), StudyWordActivity.class).putExtra("lesson", lesson));
                        } else if (currentType == 1) {
                            startActivity(new Intent(getBaseContext(), StudySentenceActivity.class).putExtra("lesson", lesson));
                        } else if (currentType == 2) {
                            startActivity(new Intent(getBaseContext(), StudyTextActivity.class).putExtra("lesson", lesson));
                        } else if (currentType == 3) {
                            startActivity(new Intent(getBaseContext(), StudyknowledgeActivity.class).putExtra("lesson", lesson));
                        } else if (currentType == 4) {
                            startActivity(new Intent(getBaseContext(), StudyTestActivity.class).putExtra("lesson", lesson));
                        }
                        StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                        serviceData = -1;
                        if (isFinish()) {
                            subFinish();
                        }
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Runs on the main thread after a cancel. It removes partial files, aborts the URL
            // request, cancels whichever fetch task is current (getX left the others null) and
            // dismisses the progress dialog.
            super.onCancelled();
            deleteFile();
            if (downCall != null) {
                downCall.cancel();
            }
            if (getWordTask != null) {
                getWordTask.cancel(true);
            }
            if (getSentenceTask != null) {
                getSentenceTask.cancel(true);
            }
            if (getTextTask != null) {
                getTextTask.cancel(true);
            }
            if (getKnowledgeTask != null) {
                getKnowledgeTask.cancel(true);
            }
            if (getTestTask != null) {
                getTestTask.cancel(true);
            }
            if (mPDialog != null) {
                mPDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (mPDialog != null) {
                if (values.length > 1) {
                    if (values[1] == -1) {
                        mPDialog.setIndeterminate(true);
                    }
                } else {
                    mPDialog.setProgress(values[0]);
                }
            }

        }

        /**
         * Opens an HttpURLConnection, reads the content length and response code, then streams the
         * body into data.zip. Returns 0 when no length is given or an IOException occurs. The
         * maximum is set in KB: 2,500,000 bytes gives a maximum of 2441.
         */
        private long downloadFile(String urlStr) {
            long bytesCopied = 0;
            File folder = new File(_folder + cpid);
            try {
                URL mUrl = new URL(urlStr);
                HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
                int length = connection.getContentLength();
                if (connection.getResponseCode() == 403) {// 文件不存在
                    // Only the toast is affected; the code goes on, and reading the body of a 403
                    // reply throws, leaving 0 bytes.
                    isExitData = false;
                }
                // With no length there is no progress maximum, so the download ends with 0 bytes.
                if (length == -1)
                    return bytesCopied;
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (mPDialog != null) {
                    mPDialog.setMax(length / 1024);
                }
                // Closed in finally so the file handle is released even when copying fails or is
                // cancelled.
                OutputStream oStream = new FileOutputStream(_folder + cpid + File.separator + fileName);
                publishProgress(0, length);
                try {
                    bytesCopied = copy(connection.getInputStream(), oStream);
                } finally {
                    oStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bytesCopied;
        }

        /**
         * Checks every entry path, then extracts the whole zip into <folder><cpid>/ with zip4j.
         * The zip is deleted in finally whether extraction worked or not. On failure the partly
         * filled folder is removed as well and false returned; on success createNoMediaFile is
         * called on the lesson folder.
         */
        private boolean extractFile() {
            String zipFileName = _folder + cpid + File.separator + fileName;
            try {
                ZipFile zipFile = new ZipFile(zipFileName);
                if (!entriesInsideFolder(zipFile, _folder + cpid + File.separator)) {
                    // Throwing here sends a rejected archive through the same cleanup as a corrupt
                    // one.
                    throw new ZipException("zip entry outside of target folder");
                }
                zipFile.extractAll(_folder + cpid + File.separator);
            } catch (ZipException e) {
                e.printStackTrace();
                File file = new File(_folder + cpid + File.separator);
                if (file.exists()) {
                    FileUtils.deleteDir(file);
                }
                return false;
            } finally {
                new File(zipFileName).delete();
            }
            new FileUtils().createNoMediaFile(_folder);
            return true;
        }

        /**
         * Resolves each entry name against destPath with getCanonicalPath, which collapses ".."
         * and symbolic links, and rejects the archive if any result lies outside the destination.
         * Example: with destination "/s/life/1/2/3/77/", entry "a/b.mp3" stays inside, while
         * "../../x" resolves to "/s/life/1/2/x" and returns false. The equals test accepts an
         * entry that resolves to the destination itself.
         */
        private boolean entriesInsideFolder(ZipFile zipFile, String destPath) throws ZipException {
            List<?> headers = zipFile.getFileHeaders();
            // A null header list leaves nothing to check.
            if (headers == null) {
                return true;
            }
            try {
                String base = new File(destPath).getCanonicalPath() + File.separator;
                for (Object header : headers) {
                    String target = new File(destPath, ((FileHeader) header).getFileName()).getCanonicalPath();
                    if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                        return false;
                    }
                }
            } catch (IOException e) {
                // A path that cannot be resolved counts as outside the folder.
                return false;
            }
            return true;
        }

        /**
         * Reads in 8 KB chunks until end of stream or cancellation, publishing the running total
         * in KB after each chunk; e.g. three chunks of 8192 bytes publish 8, 16 and 24. Closes
         * both streams in finally and returns the byte count as an int.
         */
        private int copy(InputStream input, OutputStream output) throws IOException {
            final int EOF = -1;
            int BUFFER_SIZE = 1024 * 8;
            byte[] buffer = new byte[BUFFER_SIZE];
            BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
            BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
            int n = 0;
            int count = 0;
            try {
                // Checking isCancelled on each pass lets the dialog's Cancel stop a long transfer
                // between chunks.
                while (!isCancelled()) {
                    n = in.read(buffer, 0, buffer.length);
                    if (EOF == n) {
                        break;
                    }
                    out.write(buffer, 0, n);
                    count += n;
                    publishProgress(count / 1024);
                }
                out.flush();
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return count;
        }

        /**
         * setProgressNumberFormat exists only from API 11, so older devices keep the default
         * label. The format shows e.g. "320 kb/2441 kb".
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setNumberFormat() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mPDialog.setProgressNumberFormat("%1d kb/%2d kb");
            }
        }
    }

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * On a pool thread, records the user's latest position (uid, the lesson's cid, parentID and
     * lid, and this activity's cpid field) through UserLaterRecordDbHelper. It then sends a local
     * broadcast with flag 2 so registered receivers can refresh progress.
     */
    protected void saveUserLaterRecord() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserLaterRecordDbHelper userLaterRecordDb = new UserLaterRecordDbHelper(getBaseContext());
                userLaterRecordDb.insertOrUpdateUserRecord(MyApplication.getInstance().getUid(), lesson.getCid(), lesson.getParentID(), lesson
                        .getLid(), cpid);
                Intent intent = new Intent();
                intent.setAction("com.hs.life.lesson.cpoint.progress");
                intent.putExtra("flag", 2);
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * -1 maps to the decompress-failed message; any other value, 0 included, maps to
     * download-failed.
     */
    public void showErrorMsg(long result) {
        int resid = R.string.error_download_failed;
        if (result == -1L)
            resid = R.string.error_decompress_failed;
        UIUtils.showToast(this, getString(resid), Toast.LENGTH_LONG);
    }

    /**
     * Moves to the checkpoint after the one stored in StudyConstantUtils and starts the fetch for
     * its type. The condition is the same as index < last index. Example with four checkpoints
     * (allSize 3): index -1 loads 0, index 2 loads 3, index 3 does nothing. An empty list gives
     * allSize -1, so index -1 does nothing. Unknown types update the fields but start no task.
     */
    public void startActivityByType() {
        StudyConstantUtils sc = StudyConstantUtils.getInstance();
        List<LessonCheckPoint> cps = sc.getLessonCheckPoints();
        int allSize = cps.size() - 1;
        final int index = sc.getCurrentIndex();
        if (index <= allSize && index != allSize) {
            // currentIndex is written back to the singleton only when a study screen opens, so
            // calling this again after a failed load retries the same checkpoint.
            currentIndex = index + 1;
            currentCheckPoint = cps.get(currentIndex);
            currentType = currentCheckPoint.getType();
            switch (currentType) {
            case 0:
                getWord();
                break;
            case 1:
                getSentence();

                break;
            case 2:
                getText();

                break;
            case 3:
                getKnowledge();
                break;
            case 4:
                getTest();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Called after a study screen is launched while the finish flag is true.
     */
    public abstract void subFinish();
}
