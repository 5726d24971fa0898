/*
 * Prepares the next checkpoint of a lesson and opens the study screen for its type: word,
 * sentence, text, knowledge or test. startActivityByType picks the checkpoint and calls one of
 * five loader methods. Each loader shows a waiting dialog and runs a background task that checks
 * the checkpoint version with the server, clears stale database rows or files, reads cached
 * records, and fetches them from the server when none are cached. When the checkpoint's file
 * folder is missing, the task also starts AsyncDownloadTask on the UI thread, which gets a
 * download URL, saves a zip and unpacks it. The loader and the download coordinate through the
 * shared serviceData and downloadData fields: whichever finishes second opens the screen, passing
 * lesson and orgId as extras.
 */
package com.teldaza.interlife.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.teldaza.interlife.R;
import com.teldaza.interlife.bean.DownLoadUrlBean;
import com.teldaza.interlife.bean.Exercise;
import com.teldaza.interlife.bean.ExerciseBean;
import com.teldaza.interlife.bean.Knowledge;
import com.teldaza.interlife.bean.KnowledgeBean;
import com.teldaza.interlife.bean.LessonBaseBean;
import com.teldaza.interlife.bean.LessonCheckPoint;
import com.teldaza.interlife.bean.Sentence;
import com.teldaza.interlife.bean.SentenceBean;
import com.teldaza.interlife.bean.TextBaseBean;
import com.teldaza.interlife.bean.TextBean;
import com.teldaza.interlife.bean.VersionBean;
import com.teldaza.interlife.bean.Word;
import com.teldaza.interlife.bean.WordBean;
import com.teldaza.interlife.db.LessonDataDbHelper;
import com.teldaza.interlife.db.UserLaterRecordDbHelper;
import com.teldaza.interlife.service.CourseService;
import com.teldaza.interlife.utils.FileUtils;
import com.teldaza.interlife.utils.HttpUtils;
import com.teldaza.interlife.utils.StudyConstantUtils;
import com.teldaza.interlife.utils.ThreadPoolUtil;
import com.teldaza.interlife.utils.UIUtils;
import com.teldaza.interlife.utils.Utils;
import com.teldaza.interlife.widget.HsDialog;
import com.teldaza.interlife.widget.logger.Logger;
import com.squareup.okhttp.Call;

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
 * Subclasses implement subFinish. lesson and currentCheckPoint must be set before any loader runs,
 * because every background task builds its folder path and requests from them.
 */
public abstract class StudyBaseActivity extends BaseActivity {

    /**
     * Passed to each study screen as the "courseParentId" extra; nothing else in this class reads
     * it.
     */
    protected String orgId;
    /**
     * Lesson whose cid, parentID and lid make up the checkpoint folder path; it is also passed to
     * each study screen as the "lesson" extra.
     */
    protected LessonBaseBean lesson;

    /**
     * Waiting dialog shown while a loader task runs. Cancelling it cancels that loader and any
     * running download, and clearDialog dismisses it.
     */
    protected HsDialog mDialog;
    /**
     * Download progress dialog. Each AsyncDownloadTask constructor creates a new one, and
     * onPostExecute sets it back to null after dismissing it.
     */
    protected ProgressDialog mPDialog;
    /**
     * Latest download task. cancelDownLoad cancels it when a loader fails to get its data.
     */
    protected AsyncDownloadTask asyncDownLoadtask;
    /**
     * At most one loader reference is non-null at a time, because each loader method clears the
     * other four before starting its own task.
     */
    private GetWordTask getWordTask;
    private GetSentenceTask getSentenceTask;
    private GetTextTask getTextTask;
    private GetKnowledgeTask getKnowledgeTask;
    private GetTestTask getTestTask;
    /**
     * When true, subFinish runs just before the next study screen is started.
     */
    private boolean finish = false;

    /**
     * Checkpoint id written by saveUserLaterRecord. The loaders read currentCheckPoint's own cpid
     * instead.
     */
    protected String cpid;
    /**
     * Checkpoint being loaded, as chosen by startActivityByType.
     */
    protected LessonCheckPoint currentCheckPoint;
    /**
     * Position of currentCheckPoint in the StudyConstantUtils checkpoint list, and -1 until one is
     * chosen. It is copied into StudyConstantUtils only when a screen opens.
     */
    protected int currentIndex = -1;
    /**
     * Loader state: -1 means idle or reset, 1 means data is loaded and waiting for files, and 2
     * means the data failed to load. The download task opens a screen only when it finds 1 here.
     */
    protected int serviceData = -1;
    /**
     * File state: 0 while a download runs and 1 once files are present. Loader success methods
     * open a screen only when they find 1 here.
     */
    protected int downloadData = -1;
    /**
     * Type copied from currentCheckPoint: 0 word, 1 sentence, 2 text, 3 knowledge, 4 test. The
     * download task uses it to decide which screen to open.
     */
    protected int currentType = 0;

    /**
     * Text loaded by GetTextTask. When the download finishes last, the download task reads the
     * text's type here to choose between the passage and text screens.
     */
    private TextBaseBean textBaseBean = null;

    /**
     * Starts loading word data for currentCheckPoint. serviceData is reset first so a download
     * that finishes before this task does not open a screen on a value left from an earlier
     * checkpoint.
     */
    protected void getWord() {
        mDialog = new HsDialog(StudyBaseActivity.this, R.style.pop_dialog, "", true, false);
        // The cancel listener stops both this loader and a download it may have started.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (getWordTask != null) {
                    getWordTask.cancel(true);
                }
                if (asyncDownLoadtask != null) {
                    asyncDownLoadtask.cancel(true);
                }
            }
        });
        mDialog.show();
        // Clearing the other loader references limits AsyncDownloadTask.onCancelled to cancelling
        // this loader only.
        getSentenceTask = null;
        getTextTask = null;
        getKnowledgeTask = null;
        getTestTask = null;
        serviceData = -1;
        getWordTask = new GetWordTask();
        getWordTask.execute();
    }

    /**
     * Same flow as getWord, for sentence data.
     */
    protected void getSentence() {
        mDialog = new HsDialog(StudyBaseActivity.this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
        serviceData = -1;
        getSentenceTask = new GetSentenceTask();
        getSentenceTask.execute();
    }

    /**
     * Same flow as getWord, for text data.
     */
    protected void getText() {
        mDialog = new HsDialog(StudyBaseActivity.this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
        serviceData = -1;
        getTextTask = new GetTextTask();
        getTextTask.execute();
    }

    /**
     * Same flow as getWord, for knowledge data. Its task never starts a download.
     */
    protected void getKnowledge() {
        mDialog = new HsDialog(StudyBaseActivity.this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
        serviceData = -1;
        getKnowledgeTask = new GetKnowledgeTask();
        getKnowledgeTask.execute();
    }

    /**
     * Same flow as getWord, for test exercises.
     */
    protected void getTest() {
        mDialog = new HsDialog(StudyBaseActivity.this, R.style.pop_dialog, "", true, false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
        serviceData = -1;
        getTestTask = new GetTestTask();
        getTestTask.execute();
    }

    /**
     * Does nothing when no waiting dialog was ever created.
     */
    protected void clearDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    // Compares server and local checkpoint versions: 0 = unchanged, 1/2/3 = first/second/third part differs
    private int getVersion(LessonCheckPoint cp, Call call, CourseService mService, String uid, LessonDataDbHelper mHelper) {
        // Asks the server for the checkpoint's version. It returns 0 when the request fails, when
        // the server version is empty, or when the two versions match.
        int versionFlag = 1;
        VersionBean versionBean = HttpUtils.getResult(VersionBean.class,
                mService.getOkLessonCheckPointVersionByCid(uid, MyApplication.getInstance().getProductId(), cp.getCpid()));

        if (versionBean != null && versionBean.isSuccess()) {
            String versionStr = versionBean.getVersion();
            String localVersionStr = cp.getVersion();

            if (TextUtils.isEmpty(versionStr)) {
                return 0;
            }

            // When there is no local version, the server version is stored and nothing is cleared,
            // so data fetched for the first time is kept.
            if (TextUtils.isEmpty(localVersionStr)) {
                mHelper.alterLessonDataVersionByCpid(versionStr, cp.getCpid());
                return 0;
            }

            if (versionStr.equals(localVersionStr)) {
                return 0;
            }
            // The new version is stored in the database and on cp before the parts are compared. A
            // later call for the same checkpoint therefore returns 0.
            mHelper.alterLessonDataVersionByCpid(versionStr, cp.getCpid());
            cp.setVersion(versionStr);

            String[] versionStrs = versionStr.split("\\.");
            String[] localVersionStrs = localVersionStr.split("\\.");
            if (partDiffers(versionStrs, localVersionStrs, 0)) {
                return versionFlag;
            }
            if (partDiffers(versionStrs, localVersionStrs, 1)) {
                return 2;
            }
            if (partDiffers(versionStrs, localVersionStrs, 2)) {
                return 3;
            }
        }
        return 0;
    }

    // A part missing from either version counts as differing.
    private static boolean partDiffers(String[] a, String[] b, int i) {
        // Example: server "1.4" against local "1.4.0" matches at parts 0 and 1. Part 2 is then
        // missing from the server version, so getVersion returns 3.
        if (i >= a.length || i >= b.length) {
            return true;
        }
        return !a[i].equals(b[i]);
    }

    /**
     * Loads the test exercises for currentCheckPoint, starts a file download when the folder is
     * missing, and opens the test screen once exercises and files are both ready.
     */
    private class GetTestTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Whether the checkpoint folder exists on storage. When it is false, a download is
         * started.
         */
        private boolean isExit = false;
        /**
         * Exercise request, kept so that onCancelled can cancel it while it is in flight.
         */
        private Call call = null;
        /**
         * Cached exercises read from the database. temp holds the server's records when a fetch
         * happens.
         */
        private List<Exercise> exercises = null;
        private List<Exercise> temp;
        private ExerciseBean exerciseBean = null;

        /**
         * Returns false only when the task is cancelled. A failed request still returns true, and
         * onPostExecute reports it from the null or unsuccessful bean.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            final String language = MyApplication.getInstance().getLanguage();
            final String cpid = currentCheckPoint.getCpid();
            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());
            // Files live under <external storage>/teldaZa/life/<cid>/<parentID>/<lid>/, with one
            // subfolder per cpid. The same folder is handed to StudyConstantUtils.
            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/teldaZa/life/").append(lesson.getCid()).append(File.separator).append(lesson.getParentID())
                    .append(File.separator).append(lesson.getLid()).append(File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);
            File file = new File(folder.toString() + cpid + File.separator);
            isExit = file.exists();
            CourseService mService = new CourseService();
            String uid = MyApplication.getInstance().getUid();
            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);
            if (isCancelled()) {
                return false;
            }
            // Flag 1 clears both the files and the cached exercises, 2 clears only the exercises,
            // and 3 clears only the files. Clearing the files sets isExit to false so a fresh
            // download follows.
            if (flag != 0) {
                if (flag == 1) {
                    deleteFile(folder.toString(), cpid);
                    dbHelper.clearExerciseByCpid(cpid);
                    isExit = false;
                    exercises = null;
                } else if (flag == 2) {
                    dbHelper.clearExerciseByCpid(cpid);
                    exercises = null;
                } else if (flag == 3) {
                    deleteFile(folder.toString(), cpid);
                    isExit = false;
                }
            }
            if (isCancelled()) {
                return false;
            }
            // The cache is read after the cleanup, so a cleared cache shows up here as an empty
            // list and triggers the server request below.
            exercises = dbHelper.queryExerciseByCpid(language, cpid);
            if (isCancelled()) {
                return false;
            }
            if (!isExit) {
                // The download task is built and started on the UI thread because its constructor
                // creates a ProgressDialog. The waiting dialog is dismissed because the progress
                // dialog replaces it while this task keeps fetching data.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearDialog();
                        downloadData = 0;
                        asyncDownLoadtask = new AsyncDownloadTask(folder.toString(), cpid, currentCheckPoint.getAddress());
                        asyncDownLoadtask.execute();
                    }
                });
            } else {
                // The files are already on storage, so the screen can open as soon as the data is
                // ready.
                downloadData = 1;
            }
            if (isCancelled()) {
                return false;
            }
            // The server is asked only when nothing is cached.
            if (exercises == null || exercises.size() == 0) {
                call = mService.getOkLessonCpTestByCpid(uid, language, MyApplication.getInstance().getProductId(), cpid);
                if (isCancelled()) {
                    return false;
                }
                exerciseBean = HttpUtils.getResult(ExerciseBean.class, call);
                if (isCancelled()) {
                    return false;
                }
                if (exerciseBean != null && exerciseBean.isSuccess()) {
                    temp = exerciseBean.getRecords();
                    if (isCancelled()) {
                        return false;
                    }
                    if (temp != null && temp.size() > 0) {
                        // The cached exercises are replaced only when the server list has at least
                        // one record. An empty list leaves the cache as it was.
                        dbHelper.clearExerciseByCpid(cpid);
                        dbHelper.saveExercises(temp, cpid);
                    }
                }
            }
            return true;
        }

        /**
         * Stops the exercise request if one was made.
         */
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
            if (isCancelled()) {
                return;
            }
            if (!result) {
                return;
            }
            if (exerciseBean == null && (exercises == null || exercises.size() <= 0)) {
                cancelDownLoad();
                serviceData = 2;
                UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            } else {
                if (exerciseBean != null) {
                    if (exerciseBean.isSuccess() && ((exercises != null && exercises.size() > 0) || (temp != null && temp.size() > 0))) {
                        if (isCancelled()) {
                            return;
                        }
                        testSuccess();
                    } else {
                        cancelDownLoad();
                        UIUtils.showToast(StudyBaseActivity.this, exerciseBean.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (isCancelled()) {
                        return;
                    }
                    testSuccess();
                }
            }
        }

        /**
         * Marks the data as ready. If the files are also ready, it opens the test screen now.
         * Otherwise serviceData stays 1 and AsyncDownloadTask.onPostExecute opens the screen when
         * the download ends.
         */
        private void testSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                // Reset before the screen opens so that a later download completion does not open
                // a second screen.
                serviceData = -1;
                if (isFinish()) {
                    subFinish();
                }
                if (isCancelled()) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), StudyTestActivity.class);
                intent.putExtra("lesson", lesson).putExtra("courseParentId", orgId);
                startActivity(intent);
                Utils.killBackProcess();
            }
        }
    }

    /**
     * Loads knowledge records only. Unlike the other loaders, it never checks or downloads files
     * and marks them ready at once.
     */
    private class GetKnowledgeTask extends AsyncTask<Void, Void, Boolean> {

        private Call call = null;
        private List<Knowledge> knowledges = null;
        private List<Knowledge> temp;
        private KnowledgeBean knowledgeBean = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            final String language = MyApplication.getInstance().getLanguage();
            final String cpid = currentCheckPoint.getCpid();
            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());
            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/teldaZa/life/").append(lesson.getCid()).append(File.separator).append(lesson.getParentID())
                    .append(File.separator).append(lesson.getLid()).append(File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);
            CourseService mService = new CourseService();
            String uid = MyApplication.getInstance().getUid();
            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);
            if (isCancelled()) {
                return false;
            }
            // Flag 1 removes the files and the cached knowledge, 2 removes only the cached
            // knowledge, and 3 removes only the files. None of these starts a download in this
            // task.
            if (flag != 0) {
                if (flag == 1) {
                    deleteFile(folder.toString(), cpid);
                    dbHelper.clearKnowledgeByCpid(cpid);
                    knowledges = null;
                } else if (flag == 2) {
                    dbHelper.clearKnowledgeByCpid(cpid);
                    knowledges = null;
                } else if (flag == 3) {
                    deleteFile(folder.toString(), cpid);
                }
            }
            // Lets knowledgeSuccess open the screen as soon as the data arrives, without waiting
            // for AsyncDownloadTask.
            downloadData = 1;
            if (isCancelled()) {
                return false;
            }
            // An empty cache after the cleanup above leads to the server request below.
            knowledges = dbHelper.queryKnowledgeByCpid(language, cpid);
            if (isCancelled()) {
                return false;
            }
            if (knowledges == null || knowledges.size() == 0) {
                call = mService.getOkLessonCpKnowledgeListByCpid(uid, language, MyApplication.getInstance().getProductId(), cpid);
                if (isCancelled()) {
                    return false;
                }
                knowledgeBean = HttpUtils.getResult(KnowledgeBean.class, call);
                if (isCancelled()) {
                    return false;
                }
                if (knowledgeBean != null && knowledgeBean.isSuccess()) {
                    temp = knowledgeBean.getRecords();
                    if (isCancelled()) {
                        return false;
                    }
                    if (temp != null && temp.size() > 0) {
                        deleteExcessKnowledge(knowledges, temp, dbHelper);
                        dbHelper.saveKnowledges(temp, cpid);
                    }
                }
            }
            return true;
        }

        /**
         * Stops the knowledge request if one was made.
         */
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
            if (isCancelled()) {
                return;
            }
            if (!result) {
                return;
            }
            if (knowledgeBean == null && (knowledges == null || knowledges.size() <= 0)) {
                cancelDownLoad();
                serviceData = 2;
                UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            } else {
                if (knowledgeBean != null) {
                    if (knowledgeBean.isSuccess() && ((knowledges != null && knowledges.size() > 0) || (temp != null && temp.size() > 0))) {
                        if (isCancelled()) {
                            return;
                        }
                        knowledgeSuccess();
                    } else {
                        cancelDownLoad();
                        UIUtils.showToast(StudyBaseActivity.this, knowledgeBean.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (isCancelled()) {
                        return;
                    }
                    knowledgeSuccess();
                }
            }
        }

        /**
         * Marks the data as ready and opens the knowledge screen when files are marked ready.
         * doInBackground sets that before it returns.
         */
        private void knowledgeSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                serviceData = -1;
                if (isFinish()) {
                    subFinish();
                }
                if (isCancelled()) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), StudyknowledgeActivity.class);
                intent.putExtra("lesson", lesson).putExtra("courseParentId", orgId);
                startActivity(intent);
                Utils.killBackProcess();
            }
        }
    }

    /**
     * Deletes from the database each record in knowledges whose kid does not appear in
     * tempKnowledges. Example: cached kids A, B and C against server kids B, C and D delete only
     * A. Null or empty knowledges does nothing; tempKnowledges must not be null.
     */
    private void deleteExcessKnowledge(List<Knowledge> knowledges, List<Knowledge> tempKnowledges, LessonDataDbHelper dbHelper) {
        if (knowledges != null && knowledges.size() > 0) {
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
    }

    /**
     * Loads the single text of currentCheckPoint into the shared textBaseBean field, downloading
     * files when needed. It then opens the passage or text screen according to the text's type.
     */
    private class GetTextTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Whether the checkpoint folder exists. When it is false, a download is started.
         */
        private boolean isExit = false;
        /**
         * Text request, kept so that onCancelled can cancel it.
         */
        private Call call = null;
        private TextBean textBean = null;
        /**
         * Text returned by the server, if a fetch happened.
         */
        private TextBaseBean temp;

        @Override
        protected Boolean doInBackground(Void... params) {
            final String language = MyApplication.getInstance().getLanguage();
            final String cpid = currentCheckPoint.getCpid();
            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());
            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/teldaZa/life/").append(lesson.getCid()).append(File.separator).append(lesson.getParentID())
                    .append(File.separator).append(lesson.getLid()).append(File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);
            File file = new File(folder.toString() + cpid + File.separator);
            isExit = file.exists();
            CourseService mService = new CourseService();
            String uid = MyApplication.getInstance().getUid();
            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);
            if (isCancelled()) {
                return false;
            }
            if (flag != 0) {
                if (flag == 1) {
                    deleteFile(folder.toString(), cpid);
                    // textBaseBean is an activity field that may be null or hold another
                    // checkpoint's text, so the stored text is looked up by cpid and its row
                    // removed by tid before the cache is read again.
                    textBaseBean = dbHelper.queryTextByCpid(language, cpid);
                    if (textBaseBean != null) {
                        dbHelper.deleteTextByTid(textBaseBean.getTid());
                    }
                    isExit = false;
                    textBaseBean = null;
                } else if (flag == 2) {
                    // Flag 2 drops only the stored text and keeps the files.
                    textBaseBean = dbHelper.queryTextByCpid(language, cpid);
                    if (textBaseBean != null) {
                        dbHelper.deleteTextByTid(textBaseBean.getTid());
                    }
                    textBaseBean = null;
                } else if (flag == 3) {
                    // Flag 3 drops only the files, so a fresh download follows.
                    deleteFile(folder.toString(), cpid);
                    isExit = false;
                }
            }
            if (isCancelled()) {
                return false;
            }
            // After the cleanup, textBaseBean holds this checkpoint's cached text, or null when
            // none is stored. Null triggers the server request below.
            textBaseBean = dbHelper.queryTextByCpid(language, cpid);
            if (isCancelled()) {
                return false;
            }
            // Same download start as in GetTestTask.
            if (!isExit) {
                runOnUiThread(new Runnable() {
                    @Override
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
            if (textBaseBean == null) {
                // The text request is made only when nothing is cached.
                call = mService.getOkLessonCpTextByCpid(uid, language, MyApplication.getInstance().getProductId(), cpid);
                if (isCancelled()) {
                    if (!isCancelled()) {
                        cancel(true);
                    }
                    return false;
                }
                textBean = HttpUtils.getResult(TextBean.class, call);
                if (isCancelled()) {
                    if (!isCancelled()) {
                        cancel(true);
                    }
                    return false;
                }
                if (textBean != null && textBean.isSuccess()) {
                    // The server text is saved for cpid and copied into textBaseBean, so the
                    // screen choice here and in the download task can read its type.
                    temp = textBean.getResult();
                    if (isCancelled()) {
                        return false;
                    }
                    if (temp != null) {
                        if (textBaseBean != null && !temp.getTid().equals(textBaseBean.getTid())) {
                            dbHelper.deleteTextByTid(textBaseBean.getTid());
                        }
                        dbHelper.saveText(temp, cpid);
                        textBaseBean = temp;
                    }
                }
            }
            return true;
        }

        /**
         * Stops the text request if one was made.
         */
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
            if (isCancelled()) {
                return;
            }
            if (!result) {
                return;
            }
            if (textBean == null && textBaseBean == null) {
                cancelDownLoad();
                serviceData = 2;
                UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            } else {
                if (textBean != null) {
                    if (textBean.isSuccess() && (textBaseBean != null || (temp != null))) {
                        if (isCancelled()) {
                            return;
                        }
                        textSuccess();
                    } else {
                        cancelDownLoad();
                        UIUtils.showToast(StudyBaseActivity.this, textBean.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (isCancelled()) {
                        return;
                    }
                    textSuccess();
                }
            }
        }

        /**
         * A text whose type is "plain_text" opens StudyPassageActivity. Any other type, or a null
         * textBaseBean, opens StudyTextActivity. If the files are not ready yet, AsyncDownloadTask
         * makes the same choice when it finishes.
         */
        private void textSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                serviceData = -1;
                if (isFinish()) {
                    subFinish();
                }
                if (isCancelled()) {
                    return;
                }
                if (textBaseBean != null && "plain_text".equals(textBaseBean.getType())) {
                    startActivity(new Intent(getBaseContext(), StudyPassageActivity.class).putExtra("lesson", lesson).putExtra("courseParentId",
                            orgId));
                } else {
                    startActivity(new Intent(getBaseContext(), StudyTextActivity.class).putExtra("lesson", lesson).putExtra("courseParentId",
                            orgId));
                }
                // Cleared after the screen starts, so the next text checkpoint cannot reuse this
                // text's type.
                textBaseBean = null;
                Utils.killBackProcess();
            }
        }
    }

    /**
     * Loads the sentence records for currentCheckPoint, starting a download when the folder is
     * missing, and opens the sentence screen once data and files are both ready.
     */
    private class GetSentenceTask extends AsyncTask<Void, Void, Boolean> {

        private boolean isExit = false;
        private Call call = null;
        private List<Sentence> sentences = null;
        private List<Sentence> temp;
        private SentenceBean sentenceBean = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            final String language = MyApplication.getInstance().getLanguage();
            final String cpid = currentCheckPoint.getCpid();
            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());
            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/teldaZa/life/").append(lesson.getCid()).append(File.separator).append(lesson.getParentID())
                    .append(File.separator).append(lesson.getLid()).append(File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);
            File file = new File(folder.toString() + cpid + File.separator);
            isExit = file.exists();
            CourseService mService = new CourseService();
            String uid = MyApplication.getInstance().getUid();
            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);
            if (isCancelled()) {
                return false;
            }
            // Flag 1 clears both the files and the cached sentences, 2 clears only the sentences,
            // and 3 clears only the files.
            if (flag != 0) {
                if (flag == 1) {
                    deleteFile(folder.toString(), cpid);
                    dbHelper.clearSentenceByCpid(cpid);
                    isExit = false;
                    sentences = null;
                } else if (flag == 2) {
                    dbHelper.clearSentenceByCpid(cpid);
                    sentences = null;
                } else if (flag == 3) {
                    deleteFile(folder.toString(), cpid);
                    isExit = false;
                }
            }
            if (isCancelled()) {
                return false;
            }
            // An empty cache after the cleanup above leads to the server request below.
            sentences = dbHelper.querySentenceByCpid(language, cpid);
            if (isCancelled()) {
                return false;
            }
            if (!isExit) {
                runOnUiThread(new Runnable() {
                    @Override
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
            // Server records are saved through saveSentences after deleteExcessSentence has run
            // over the cached list.
            if (sentences == null || sentences.size() == 0) {
                call = mService.getOkLessonCpSentenceListByCpid(uid, language, MyApplication.getInstance().getProductId(), cpid);
                if (isCancelled()) {
                    return false;
                }
                sentenceBean = HttpUtils.getResult(SentenceBean.class, call);
                if (isCancelled()) {
                    return false;
                }
                if (sentenceBean != null && sentenceBean.isSuccess()) {
                    if (isCancelled()) {
                        return false;
                    }
                    temp = sentenceBean.getRecords();
                    if (temp != null && temp.size() > 0) {
                        deleteExcessSentence(sentences, temp, dbHelper);
                        dbHelper.saveSentences(temp, cpid);
                    }
                }
            }
            return true;
        }

        /**
         * Stops the sentence request if one was made.
         */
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
            if (isCancelled()) {
                return;
            }
            if (!result) {
                return;
            }
            if (sentenceBean == null && (sentences == null || sentences.size() <= 0)) {
                cancelDownLoad();
                serviceData = 2;
                UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            } else {
                if (sentenceBean != null) {
                    if (sentenceBean.isSuccess() && ((sentences != null && sentences.size() > 0) || (temp != null && temp.size() > 0))) {
                        if (isCancelled()) {
                            return;
                        }
                        sentenceSuccess();
                    } else {
                        cancelDownLoad();
                        UIUtils.showToast(StudyBaseActivity.this, sentenceBean.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (isCancelled()) {
                        return;
                    }
                    sentenceSuccess();
                }
            }
        }

        /**
         * Marks the data as ready. If the files are also ready, it opens the sentence screen.
         * Otherwise the download task opens it later.
         */
        private void sentenceSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                serviceData = -1;
                if (isFinish()) {
                    subFinish();
                }
                if (isCancelled()) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), StudySentenceActivity.class);
                intent.putExtra("lesson", lesson).putExtra("courseParentId", orgId);
                startActivity(intent);
                Utils.killBackProcess();
            }
        }
    }

    /**
     * Deletes each cached sentence whose sid is missing from tempSentences. Example: cached sids 1
     * and 2 against server sids 2 and 3 delete only 1. Null or empty sentences does nothing.
     */
    private void deleteExcessSentence(List<Sentence> sentences, List<Sentence> tempSentences, LessonDataDbHelper dbHelper) {
        if (sentences != null && sentences.size() > 0) {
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
    }

    /**
     * Loads the word records for currentCheckPoint, starting a download when the folder is
     * missing, and opens the word screen once data and files are both ready.
     */
    private class GetWordTask extends AsyncTask<Void, Void, Boolean> {

        private boolean isExit = false;
        private Call call = null;
        private List<Word> words = null;
        private WordBean wordBean = null;
        private List<Word> temp;

        @Override
        protected Boolean doInBackground(Void... params) {
            final String language = MyApplication.getInstance().getLanguage();
            final String cpid = currentCheckPoint.getCpid();
            LessonDataDbHelper dbHelper = new LessonDataDbHelper(getBaseContext());
            final StringBuffer folder = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/teldaZa/life/").append(lesson.getCid()).append(File.separator).append(lesson.getParentID())
                    .append(File.separator).append(lesson.getLid()).append(File.separator);
            StudyConstantUtils.getInstance().setFloder(folder);
            File file = new File(folder.toString() + cpid + File.separator);
            isExit = file.exists();
            CourseService mService = new CourseService();
            String uid = MyApplication.getInstance().getUid();
            int flag = getVersion(currentCheckPoint, call, mService, uid, dbHelper);
            if (isCancelled()) {
                return false;
            }
            // Flag 1 clears both the files and the cached words, 2 clears only the words, and 3
            // clears only the files.
            if (flag != 0) {
                if (flag == 1) {
                    deleteFile(folder.toString(), cpid);
                    dbHelper.clearWordByCpid(cpid);
                    isExit = false;
                    words = null;
                } else if (flag == 2) {
                    dbHelper.clearWordByCpid(cpid);
                    words = null;
                } else if (flag == 3) {
                    deleteFile(folder.toString(), cpid);
                    isExit = false;
                }
            }
            if (isCancelled()) {
                return false;
            }

            // Cached words are read with queryWordTempByCpid. An empty result leads to the server
            // request below.
            words = dbHelper.queryWordTempByCpid(language, cpid);
            if (isCancelled()) {
                return false;
            }
            if (!isExit) {
                runOnUiThread(new Runnable() {

                    @Override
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
            // Server records are saved through saveWords after deleteExcessWord has run over the
            // cached list.
            if (words == null || words.size() == 0) {
                call = mService.getOkLessonCpWordListByCpid(uid, language, MyApplication.getInstance().getProductId(), cpid);
                if (isCancelled()) {
                    return false;
                }
                wordBean = HttpUtils.getResult(WordBean.class, call);
                if (isCancelled()) {
                    return false;
                }
                if (wordBean != null && wordBean.isSuccess()) {
                    temp = wordBean.getRecords();
                    if (isCancelled()) {
                        return false;
                    }
                    if (temp != null && temp.size() > 0) {
                        deleteExcessWord(words, temp, dbHelper);
                        dbHelper.saveWords(temp, cpid);
                    }
                }
            }
            return true;
        }

        /**
         * Stops the word request if one was made.
         */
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
            if (isCancelled()) {
                return;
            }
            if (!result) {
                return;
            }
            if (wordBean == null && (words == null || words.size() <= 0)) {
                cancelDownLoad();
                serviceData = 2;
                UIUtils.showToast(StudyBaseActivity.this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            } else {
                if (wordBean != null) {
                    if (wordBean.isSuccess() && ((words != null && words.size() > 0) || (temp != null && temp.size() > 0))) {
                        if (isCancelled()) {
                            return;
                        }
                        wordSuccess();
                    } else {
                        cancelDownLoad();
                        UIUtils.showToast(StudyBaseActivity.this, wordBean.getMessage(), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (isCancelled()) {
                        return;
                    }
                    wordSuccess();
                }
            }
        }

        /**
         * Marks the data as ready. Unlike the other success methods, it also resets downloadData
         * to -1 before it opens the word screen.
         */
        private void wordSuccess() {
            serviceData = 1;
            if (downloadData == 1) {
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                serviceData = -1;
                downloadData = -1;
                if (isFinish()) {
                    subFinish();
                }
                if (isCancelled()) {
                    return;
                }
                Intent intent = new Intent(getBaseContext(), StudyWordActivity.class);
                intent.putExtra("lesson", lesson).putExtra("courseParentId", orgId);
                startActivity(intent);
                Utils.killBackProcess();
            }
        }
    }

    /**
     * Deletes each cached word whose wid is missing from tempWords. Example: cached wids X and Y
     * against server wid Y delete only X. Null or empty words does nothing.
     */
    private void deleteExcessWord(List<Word> words, List<Word> tempWords, LessonDataDbHelper dbHelper) {
        if (words != null && words.size() > 0) {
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
    }

    /**
     * Downloads a checkpoint's zip into <folder><cpid>/ and unpacks it there. It then opens the
     * study screen if the loader has already finished. resultFlag ends as the positive byte count
     * on success, 0 when nothing was downloaded, or -1 when unpacking failed.
     */
    public class AsyncDownloadTask extends AsyncTask<Void, Integer, Boolean> {

        private Call downCall = null;
        /**
         * Name of the zip inside the checkpoint folder. It is deleted after extraction whether
         * extraction succeeds or not.
         */
        private final String fileName = "data.zip";
        private String _folder;
        private String cpid;
        private String address;
        private long resultFlag = -1;
        /**
         * Cleared when the file server answers 403. onPostExecute then skips the error toast and
         * carries on to open the screen.
         */
        private boolean isExitData = true;

        /**
         * Must run on the UI thread because it builds mPDialog. The bar starts with a max of 1
         * until the content length is known. The dialog cannot be closed by touch or back key; its
         * cancel button cancels the dialog, and the dialog's cancel listener cancels this task.
         */
        public AsyncDownloadTask(String _folder, String cpid, String address) {
            super();
            this._folder = _folder;
            this.cpid = cpid;
            this.address = address;
            mPDialog = new ProgressDialog(StudyBaseActivity.this);
            mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPDialog.setProgress(0);
            mPDialog.setMax(1);
            mPDialog.setCanceledOnTouchOutside(false);
            mPDialog.setCancelable(false);
            mPDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mPDialog != null && mPDialog != null) {
                        mPDialog.cancel();
                    }
                }
            });
            mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // Old files for this checkpoint are removed before the dialog shows, so extraction
            // starts from an empty folder.
            deleteFile();
            if (mPDialog != null && StudyBaseActivity.this != null) {
                mPDialog.show();
                setNumberFormat();
            }

        }

        /**
         * Removes <folder><cpid>/ and <folder>temp/<cpid>/ if they exist, and logs the result of
         * the first removal.
         */
        private void deleteFile() {

            File file = new File(_folder + cpid + File.separator);
            if (file.exists()) {
                boolean result = FileUtils.deleteDir(file);
                Logger.e(result + "");
            }
            File tfile = new File(_folder + "temp" + File.separator + cpid + File.separator);
            if (tfile.exists()) {
                FileUtils.deleteDir(tfile);
            }
        }

        /**
         * Returns false only when cancelled. A missing bean or empty URL sets resultFlag to 0. A
         * zero byte count from downloadFile returns at once with 0. A failed extraction sets -1.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            if (this.isCancelled())
                return false;
            CourseService mService = new CourseService();
            // Asks the course service for the real file URL behind the checkpoint's address.
            downCall = mService.getOkDownLoadUrlByCpid(MyApplication.getInstance().getUid(), MyApplication.getInstance().getProductId(), address);
            DownLoadUrlBean bean = HttpUtils.getResult(DownLoadUrlBean.class, downCall);
            if (this.isCancelled()) {
                if (!this.isCancelled()) {
                    this.cancel(true);
                }
                return false;
            }
            if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                resultFlag = downloadFile(bean.getUrl());
                if (this.isCancelled()) {
                    return false;
                }
                // Zero bytes means nothing was saved, so extraction is skipped and onPostExecute
                // reports the download error.
                if (resultFlag == 0) {
                    return true;
                }
                if (this.isCancelled()) {
                    return false;
                }
                // The byte count is kept on success. A failed extraction turns it into -1, which
                // selects the decompress error message.
                if (!extractFile()) {
                    resultFlag = -1;
                }
            } else {
                // With no URL, resultFlag 0 leads onPostExecute to show the download error.
                resultFlag = 0;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mPDialog != null && mPDialog.isShowing()) {
                mPDialog.dismiss();
                mPDialog = null;
            }
            if (!result) {
                return;
            }

            // Any failure removes partial files and, with its toast, stops here. The toast is
            // skipped when isExitData was cleared by a 403 answer, and the screen still opens.
            if (resultFlag <= 0) {
                deleteFile();
                if (isExitData) {
                    showErrorMsg(resultFlag);
                    return;
                }
            }
            if (this.isCancelled()) {
                deleteFile();
                return;
            }

            // Files are ready. If the loader has not finished yet, its success method sees this
            // value and opens the screen itself.
            downloadData = 1;

            // serviceData 1 means the loader finished first and is waiting for the files, so the
            // screen opens here. currentType selects which screen.
            if (serviceData == 1) {
                serviceData = -1;
                if (isFinish()) {
                    subFinish();
                }
                StudyConstantUtils.getInstance().setCurrentIndex(currentIndex);
                if (isCancelled()) {
                    return;
                }
                if (currentType == 0) {
                    startActivity(new Intent(getBaseContext(), StudyWordActivity.class).putExtra("lesson", lesson).putExtra("courseParentId",
                            orgId));
                } else if (currentType == 1) {
                    startActivity(new Intent(getBaseContext(), StudySentenceActivity.class).putExtra("lesson", lesson).putExtra("courseParentId",
                            orgId));
                } else if (currentType == 2) {
                    // Same plain_text choice as GetTextTask.textSuccess, read from the shared
                    // textBaseBean.
                    if (textBaseBean != null && "plain_text".equals(textBaseBean.getType())) {
                        startActivity(new Intent(getBaseContext(), StudyPassageActivity.class).putExtra("lesson", lesson).putExtra("courseParentId",
                                orgId));
                    } else {
                        startActivity(new Intent(getBaseContext(), StudyTextActivity.class).putExtra("lesson", lesson).putExtra("courseParentId",
                                orgId));
                    }
                    textBaseBean = null;
                } else if (currentType == 3) {
                    startActivity(new Intent(getBaseContext(), StudyknowledgeActivity.class).putExtra("lesson", lesson).putExtra("courseParentId",
                            orgId));
                } else if (currentType == 4) {
                    startActivity(new Intent(getBaseContext(), StudyTestActivity.class).putExtra("lesson", lesson).putExtra("courseParentId", orgId));
                }
                Utils.killBackProcess();
            }
        }

        @Override
        protected void onCancelled() {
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
         * Returns the number of bytes saved, or 0 when the content length is unknown or any
         * IOException occurs. Example: a length of 2,560,000 bytes sets the bar max to 2500 kb.
         */
        private long downloadFile(String urlStr) {
            OutputStream oStream = null;
            HttpURLConnection connection = null;
            int bytesCopied = 0;
            File folder = new File(_folder + cpid);
            try {
                URL mUrl = new URL(urlStr);
                connection = (HttpURLConnection) mUrl.openConnection();
                int length = connection.getContentLength();
                if (connection.getResponseCode() == 403) {
                    isExitData = false;
                }
                // An unknown length (-1) ends the download before any file is created, and the
                // caller treats the result as a failure.
                if (length == -1) {
                    return bytesCopied;
                }
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                if (mPDialog != null) {
                    mPDialog.setMax(length / 1024);
                }
                oStream = new FileOutputStream(_folder + cpid + File.separator + fileName);
                this.publishProgress(0, length);
                bytesCopied = copy(connection.getInputStream(), oStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (oStream != null) {
                    try {
                        oStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The connection is released in every case, including after an exception.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return bytesCopied;
        }

        /**
         * Unpacks data.zip into the checkpoint folder after every entry name has been checked. On
         * a ZipException, the folder is removed and false is returned. On success,
         * createNoMediaFile is called on the lesson folder, not on the checkpoint folder.
         */
        private boolean extractFile() {
            String zipFileName = _folder + cpid + File.separator + fileName;
            try {
                ZipFile zipFile = new ZipFile(zipFileName);
                checkEntryNames(zipFile, _folder + cpid + File.separator);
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
         * Throws when any entry resolves outside destPath. Example: with destPath ".../lid/42/",
         * "img/a.png" resolves to ".../lid/42/img/a.png" and passes, while "../x.png" resolves to
         * ".../lid/x.png" and is rejected. The separator in the prefix test stops a sibling such
         * as ".../lid/420" from passing. Path errors become a ZipException so extractFile's single
         * handler covers them.
         */
        private void checkEntryNames(ZipFile zipFile, String destPath) throws ZipException {
            try {
                String basePath = new File(destPath).getCanonicalPath();
                for (Object header : zipFile.getFileHeaders()) {
                    String name = ((FileHeader) header).getFileName();
                    String entryPath = new File(destPath, name).getCanonicalPath();
                    if (!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
                        throw new ZipException("invalid zip entry: " + name);
                    }
                }
            } catch (IOException e) {
                throw new ZipException(e);
            }
        }

        /**
         * Copies in 8 KB chunks until end of stream or cancellation, publishing progress in whole
         * kilobytes after each chunk. A cancelled copy returns the partial count. Example: after
         * 20,000 bytes the bar shows 19 kb.
         */
        private int copy(InputStream input, OutputStream output) throws IOException {
            int count = 0;
            int n = 0;
            byte[] buffer = new byte[8 * 1024];
            BufferedInputStream in = new BufferedInputStream(input, 8 * 1024);
            BufferedOutputStream out = new BufferedOutputStream(output, 8 * 1024);
            try {
                while (!this.isCancelled()) {
                    n = in.read(buffer, 0, 8 * 1024);
                    if (n == -1) {
                        // end of file
                        break;
                    } else {
                        out.write(buffer, 0, n);
                        count += n;
                        this.publishProgress(count / 1024);
                    }

                }
                out.flush();
            } catch (IOException e) {
                // The exception is passed on unchanged, after the finally block closes both
                // buffered streams.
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
         * Shows progress as "<copied> kb/<max> kb". The call is made only from Honeycomb on, so
         * older versions keep the default number format.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        private void setNumberFormat() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mPDialog.setProgressNumberFormat("%1d kb/%2d kb");
            }
        }
    }

    /**
     * Called just before a study screen starts, when the finish flag is set.
     */
    public abstract void subFinish();

    /**
     * -1 maps to the decompress error. Every other value, including 0, maps to the download error.
     */
    public void showErrorMsg(long result) {
        int resid = R.string.error_download_failed;
        if (result == -1) {
            resid = R.string.error_decompress_failed;
        }
        UIUtils.showToast(this, getString(resid), Toast.LENGTH_LONG);
    }

    /**
     * Cancelling runs AsyncDownloadTask.onCancelled, which deletes the partial files and dismisses
     * the progress dialog.
     */
    private void cancelDownLoad() {
        if (asyncDownLoadtask != null) {
            asyncDownLoadtask.cancel(true);
        }
    }

    /**
     * Logs the checkpoint folder path, then removes it and the matching temp folder if either
     * exists. Loaders call it from background threads when the version check requires fresh files.
     */
    private void deleteFile(String _folder, String cpid) {
        Logger.e(_folder + cpid + File.separator);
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
     * Example: with three checkpoints, allSize is 2. A stored index of -1 moves to checkpoint 0,
     * an index of 1 moves to 2, and an index of 2 or more returns without loading. The checkpoint
     * list must not be null.
     */
    public void startActivityByType() {
        StudyConstantUtils sc = StudyConstantUtils.getInstance();
        List<LessonCheckPoint> cps = sc.getLessonCheckPoints();
        int allSize = cps.size() - 1, index = sc.getCurrentIndex();
        if (index > allSize) {
            return;
        }
        if (index == allSize) {
            return;
        }
        // currentIndex is written back to StudyConstantUtils only when a screen opens. A failed
        // load therefore leaves the stored position unchanged, and the next call loads the same
        // checkpoint again.
        currentIndex = index + 1;
        currentCheckPoint = cps.get(currentIndex);
        currentType = currentCheckPoint.getType();
        // An unknown type updates currentIndex and currentCheckPoint but starts no loader.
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

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * On a pool thread, stores the current uid, the lesson's cid, parentID and lid, and the cpid
     * field as the user's record. It then sends a local broadcast with the checkpoint-progress
     * action and flag 2 to any receiver registered for that action.
     */
    protected void saveUserLaterRecord() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            
            @Override
            public void run() {
                UserLaterRecordDbHelper userLaterRecordDb = new UserLaterRecordDbHelper(getBaseContext());
                userLaterRecordDb.insertOrUpdateUserRecord(MyApplication.getInstance().getUid(), lesson.getCid(), lesson.getParentID(),
                        lesson.getLid(), cpid);
                Intent intent = new Intent();
                intent.setAction("com.hs.life.lesson.cpoint.progress");
                intent.putExtra("flag", 2);
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            }
        });
    }
    
}
